/*
 * Connects one Android LocationManager provider to the start and stop lifecycle of ProviderBase.
 * isAvailable needs three things: a permission, an entry in getAllProviders matching an expected
 * decoded name, and the provider called providerName being enabled. After the base class confirms
 * availability, start casts the candidate to GpsFix and requests updates for the holder's
 * listener. stop removes updates for the holder's listener. LocationManager removes updates by
 * listener object, so the holder must return the same listener in start and stop.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;

import java.util.Iterator;
import java.util.List;

/**
 * The base class for location based providers.
 */
public abstract class LocationProviderBase extends ProviderBase {

    private static int counter5;

    private static int state = 1;

    /**
     * Key material for BlowfishCipher.processBlock. decodeString clones it on every call, so the
     * shared array stays the same whatever processBlock does to its copy.
     */
    private static int[] keys = {};

    private Context context;

    private LocationManager locationManager;

    private ListenerHolder<LocationListener> listenerHolder;

    /**
     * The provider name passed to isProviderEnabled and requestLocationUpdates, and written into
     * the log entries.
     */
    private String providerName;


    /**
     * Instantiates a new location provider base.
     *
     * @param context          the context, for checking the permissions
     * @param locationManager  the location manager, for requesting updating location
     * @param listenerHolder   the listener holder
     * @param providerName     the provider name
     */
    public LocationProviderBase(Context context, LocationManager locationManager,
                                ListenerHolder<LocationListener> listenerHolder, String providerName) {

        this.context = context;
        this.locationManager = locationManager;
        this.listenerHolder = listenerHolder;
        this.providerName = providerName;
    }


    /**
     * Checks if provider is available.
     *
     * @return true, if provider is available
     */
    @Override
    public final boolean isAvailable() {
        // Returns true only when all three conditions in the comment below hold. Every other path
        // falls through to the final false.
        int tempc = state + 117;
        counter5 = tempc % 128;

        // Requires the permission, a listed provider with the matching name and the provider being enabled
        if (AppUtils.hasPermission(context, decodeString(new int[]{}, 39).intern())) {
            tempc = counter5 + 21;
            state = tempc % 128;
            // contains becomes true only through break found. Leaving the noProviders block,
            // either by break or by running out of entries, sets it to false.
            boolean contains;
            found:
            {
                noProviders:
                {
                    String expectedName;
                    List<String> list;
                    if (tempc % 2 == 0) {
                        expectedName = decodeString(new int[]{}, 5).intern();
                        list = locationManager.getAllProviders();
                        // A null provider list counts as no match instead of throwing.
                        if (list == null) {
                            break noProviders;
                        }
                    } else {
                        expectedName = decodeString(new int[]{}, 3).intern();
                        list = locationManager.getAllProviders();
                        if (list == null) {
                            break noProviders;
                        }
                    }
                    Iterator<String> iterator = list.iterator();
                    // A matching name is not enough. getProvider must return non-null and the
                    // provider's own getName must equal expectedName; otherwise the search
                    // continues with the next entry.
                    while (iterator.hasNext()) {
                        String elements = iterator.next();
                        if (elements.equals(expectedName)) {
                            tempc = state + 51;
                            counter5 = tempc % 128;
                            LocationProvider provider;
                            if (tempc % 2 != 0) {
                                provider = locationManager.getProvider(elements);
                                ((LocationProviderBase) null).superHashCode();
                                if (provider == null) {
                                    continue;
                                }
                            } else {
                                provider = locationManager.getProvider(elements);
                                if (provider == null) {
                                    continue;
                                }
                            }
                            tempc = state + 109;
                            counter5 = tempc % 128;
                            if (tempc % 2 == 0) {
                                if (!provider.getName().equals(expectedName)) {
                                    continue;
                                }
                            } else {
                                boolean equals = provider.getName().equals(expectedName);
                                ((LocationProviderBase) null).superHashCode();
                                if (!equals) {
                                    continue;
                                }
                            }
                            contains = true;
                            break found;
                        }
                    }
                }
                contains = false;
            }
            // The list search uses expectedName, but the enabled check uses providerName; both
            // must succeed.
            if (contains && locationManager.isProviderEnabled(providerName)) {
                tempc = counter5 + 109;
                state = tempc % 128;
                return true;
            }
        }
        tempc = counter5 + 63;
        state = tempc % 128;
        if (tempc % 2 == 0) {
            int tempz = 42 / 0;
            return false;
        }

        return false;
    }


    /**
     * Returns the base class's availability verdict. Updates are requested only after the base
     * start succeeds, so an unavailable provider never gets a listener.
     */
    @Override
    public final boolean start(Candidate candidate) {
        int tempc = counter5 + 49;
        state = tempc % 128;
        //If the provider is not available
        //	return false
        boolean up = super.start(candidate);
        if (!up) {
            tempc = counter5 + 47;
            state = tempc % 128;
            if (tempc % 2 == 0) {
                up = true;
            }
            tempc = state + 93;
            counter5 = tempc % 128;
            if (tempc % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            return up;
        }
        // The candidate must be a GpsFix. Its timestamp is passed as the minimum time in
        // milliseconds and its accuracy as the minimum distance in meters.
        GpsFix gpsFix = (GpsFix) candidate;

        //Request location updates
        locationManager.requestLocationUpdates(providerName, gpsFix.timestamp, gpsFix.accuracy,
                listenerHolder.getListener());

        AppLogger.getInstance().log(ServiceLoggingSettings.LogType.PROVIDERS, providerName,
                decodeString(new int[]{}, 12).intern());

        return true;
    }

    @Override
    public final boolean stop() {

        // Updates are removed only while the base check still finds the provider available. If the
        // provider became unavailable, the listener stays registered and false is returned.
        if (super.stop()) {
            //Remove location updates
            locationManager.removeUpdates(listenerHolder.getListener());

            AppLogger.getInstance().log(ServiceLoggingSettings.LogType.PROVIDERS, providerName,
                    decodeString(new int[]{}, 14).intern());

            int tempc = counter5 + 73;
            state = tempc % 128;
            if (tempc % 2 == 0) {
                ((LocationProviderBase) null).superHashCode();
            }
            return true;
        }

        //The provider is not available
        int tempc = state + 111;
        counter5 = tempc % 128;
        if (tempc % 2 != 0) {
            int tempz = 58 / 0;
        }
        return false;
    }


    /**
     * Decodes an obfuscated string from the given encoded blocks.
     *
     * @param encodedData the encoded data
     * @param outLength   the length of the result
     * @return the string
     */
    private static String decodeString(int[] encodedData, int outLength) {
        // Decrypts pairs of ints into chars and returns the first outLength of them.
        int tempc = counter5 + 125;
        state = tempc % 128;
        char[] destBlock;
        int outSize;
        // Each int yields two chars, so the odd branch sizes the buffer at twice the int count.
        // For example, 4 ints give 8 chars.
        if (tempc % 2 == 0) {
            destBlock = new char[4];
            outSize = encodedData.length / 1;
        } else {
            destBlock = new char[4];
            outSize = encodedData.length << 1;
        }
        char[] outBuffer = new char[outSize];
        int[] keysCloned = keys.clone();
        // Each step takes two ints and splits each into its high and low 16 bits, forming a
        // four-char block. The block is decrypted in place and written at twice the int index, so
        // ints 2 and 3 fill chars 4 to 7.
        for (int destBlockSize = 0; destBlockSize < encodedData.length; destBlockSize += 2) {
            tempc = counter5 + 109;
            state = tempc % 128;

            //place encoded block in start
            destBlock[0] = (char) (encodedData[destBlockSize] >> 16);
            destBlock[1] = (char) (encodedData[destBlockSize]);
            destBlock[2] = (char) (encodedData[destBlockSize + 1] >> 16);
            destBlock[3] = (char) (encodedData[destBlockSize + 1]);

            //Decrypt current block
            BlowfishCipher.processBlock(destBlock, keysCloned, false);

            int blockShift = destBlockSize << 1;
            outBuffer[blockShift] = destBlock[0];
            outBuffer[blockShift + 1] = destBlock[1];
            outBuffer[blockShift + 2] = destBlock[2];
            outBuffer[blockShift + 3] = destBlock[3];
        }
        // outLength cuts the decrypted buffer down to the string's real length, dropping whatever
        // the last block adds beyond it.
        return new String(outBuffer, 0, outLength);
    }

    /**
     * Calls the inherited hashCode through super, so any override in a subclass is bypassed.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
