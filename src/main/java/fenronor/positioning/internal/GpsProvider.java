/*
 * Adapts the system GPS status feed to ProviderBase. isAvailable checks a permission and then
 * looks for a named location provider that is also enabled. start and stop first ask the base
 * class, and only on its approval attach or detach the GpsStatusForwarder's inner listener on the
 * LocationManager. Every string it needs comes from decode, which reads the static decodeTable.
 * The static counters counter2 and counter4 are shared by most methods and by all instances, and
 * their parity picks between pairs of branches.
 */
package fenronor.positioning.internal;

import android.content.Context;
import android.location.LocationManager;
import android.location.LocationProvider;

import java.util.Iterator;
import java.util.List;

public final class GpsProvider extends ProviderBase {
    /**
     * counter2 and counter4 stay within 0..127: each step adds a constant to one of them and
     * stores the sum modulo 128 in the other.
     */
    private static int counter2;
    private static int counter4 = 1;
    /**
     * Inputs to decode: each output char mixes a table entry with the index times decodeKey and
     * the key char.
     */
    private static char[] decodeTable;
    private static long decodeKey;

    static {
        decodeTable = new char[]{};
        decodeKey = -3957252821844339238L;
    }

    private Context context;
    private LocationManager locationManager;
    /**
     * Its inner listener field is the object that gets registered with the LocationManager.
     */
    private GpsStatusForwarder listener;

    public GpsProvider(Context context, LocationManager locationManager1, GpsStatusForwarder gpsStatusListener) {
        this.context = context;
        this.locationManager = locationManager1;
        this.listener = gpsStatusListener;
    }

    /**
     * Returns true only when Context.checkCallingOrSelfPermission gives 0
     * (PackageManager.PERMISSION_GRANTED); any Throwable thrown during the check also yields
     * false.
     */
    private boolean hasPermission(String permission) {
        int step = counter2 + 35;
        counter4 = step % 128;
        int branch = step % 2 == 0 ? 1 : 0;
        try {
            if (branch != 1) {
                if (context.checkCallingOrSelfPermission(permission) != 0) {
                    return false;
                }
            } else {
                int permissionResult = context.checkCallingOrSelfPermission(permission);
                int length = ((Object[]) null).length;
                if ((permissionResult == 0 ? 0 : 1) != 0) {
                    return false;
                }
            }
        } catch (Throwable throwable) {
            return false;
        }
        int after = counter2 + 35;
        counter4 = after % 128;
        int afterParity = after % 2;
        return true;
    }

    /**
     * Returns true only when the decoded permission is held, a provider with the target name
     * exists, and a decoded provider name is enabled.
     */
    @Override
    public final boolean isAvailable() {
        int step = counter4 + 7;
        counter2 = step % 128;
        int parity = step % 2;
        // Without the permission the method falls straight through to false, without querying the
        // LocationManager.
        if (hasPermission(decode('\u2d4e', 39, 0).intern())) {
            int branch = counter2 + 45;
            counter4 = branch % 128;
            int found;
            // found ends as 1 only if the loop breaks out of search; a null provider list or an
            // exhausted iterator leaves through noProviders and sets it to 0.
            search: {
                noProviders: {
                    String targetName;
                    List<String> allProviders;
                    // The name searched for comes from decode, with arguments chosen by counter
                    // parity.
                    if ((branch % 2 == 0 ? 0 : 1) != 0) {
                        targetName = decode('\u9c77', 3, 39).intern();
                        allProviders = locationManager.getAllProviders();
                        if (allProviders == null) {
                            break noProviders;
                        }
                    } else {
                        targetName = decode('\u9c77', 5, 104).intern();
                        allProviders = locationManager.getAllProviders();
                        if (allProviders == null) {
                            break noProviders;
                        }
                    }
                    // Each listed name equal to the target is looked up with getProvider; a null
                    // provider is skipped and the search goes on.
                    Iterator<String> iterator = allProviders.iterator();
                    while ((iterator.hasNext() ? 0 : 1) != 1) {
                        int next = counter2 + 123;
                        counter4 = next % 128;
                        String name;
                        if ((next % 2 == 0 ? 56 : 80) != 56) {
                            name = iterator.next();
                            if (!name.equals(targetName)) {
                                continue;
                            }
                        } else {
                            name = iterator.next();
                            boolean equals = name.equals(targetName);
                            int zero = 31 / 0;
                            if (!equals) {
                                continue;
                            }
                        }
                        int lookup = counter2 + 57;
                        counter4 = lookup % 128;
                        LocationProvider provider;
                        if (lookup % 2 == 0) {
                            provider = locationManager.getProvider(name);
                            int zero = 4 / 0;
                            if (provider == null) {
                                continue;
                            }
                        } else {
                            provider = locationManager.getProvider(name);
                            if (provider == null) {
                                continue;
                            }
                        }
                        // The provider object's own name must match as well before it counts as
                        // found.
                        if (provider.getName().equals(targetName)) {
                            found = 1;
                            break search;
                        }
                    }
                }
                found = 0;
            }
            // An existing provider is not enough: isProviderEnabled is then queried with another
            // decoded name, also picked by parity.
            if (found != 0) {
                int check = counter2 + 75;
                counter4 = check % 128;
                if ((check % 2 == 0 ? 53 : 96) != 96
                        ? (locationManager.isProviderEnabled(decode('\u9c77', 2, 26).intern()) ? 1 : 0) != 0
                        : locationManager.isProviderEnabled(decode('\u9c77', 3, 39).intern())) {
                    int done = counter2 + 89;
                    counter4 = done % 128;
                    int doneParity = done % 2;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Defers to ProviderBase.start; only when that returns true is the forwarder's inner listener
     * attached via addGpsStatusListener and true returned. Otherwise nothing is registered with
     * the LocationManager.
     */
    @Override
    public final boolean start(Candidate2 request) {
        boolean started = super.start(request);
        boolean result = false;
        if ((!started ? 1 : 0) != 0) {
            int step = counter2 + 71;
            counter4 = step % 128;
            boolean value = (step % 2 == 0 ? 43 : 18) != 18 ? true : result;
            int after = counter2 + 91;
            counter4 = after % 128;
            int afterParity = after % 2;
            return value;
        }
        this.locationManager.addGpsStatusListener(this.listener.listener);
        return true;
    }

    /**
     * Mirrors start: the listener is detached only if ProviderBase.stop returns true; otherwise
     * false is returned and the LocationManager is left untouched.
     */
    @Override
    public final boolean stop() {
        if ((!super.stop() ? 34 : 55) != 55) {
            int step = counter2 + 57;
            counter4 = step % 128;
            if (step % 2 == 0) {}
            return false;
        }
        this.locationManager.removeGpsStatusListener(this.listener.listener);
        int step = counter4 + 47;
        counter2 = step % 128;
        int parity = step % 2;
        return true;
    }

    /**
     * The decoded name is interned, so repeated calls return the same String instance.
     */
    @Override
    public final String getName() {
        int step = counter4 + 1;
        counter2 = step % 128;
        int parity = step % 2;
        String name = decode('\0', 9, 42).intern();
        int after = counter2 + 35;
        counter4 = after % 128;
        int afterParity = after % 2;
        return name;
    }

    /**
     * Fills a char array of the given length. On one branch each char is decodeTable[offset +
     * index] XOR (index * decodeKey) XOR key; the long result is narrowed to its low 16 bits. The
     * other branch, chosen by counter parity, combines the values differently and advances index
     * by six.
     */
    private static String decode(char key, int length, int offset) {
        int step = counter2 + 29;
        counter4 = step % 128;
        int parity = step % 2;
        char[] chars = new char[length];
        int index = 0;
        // The loop ends once index reaches length, so length zero yields an empty string.
        while ((index < length ? 0 : 1) != 1) {
            int branch = counter4 + 113;
            counter2 = branch % 128;
            if ((branch % 2 != 0 ? 45 : 97) != 97) {
                chars[index] = (char) (int) ((decodeTable[offset >>> index] ^ index / decodeKey) * key);
                index += 6;
            } else {
                chars[index] = (char) (int) (decodeTable[offset + index] ^ index * decodeKey ^ key);
                index++;
            }
            int after = counter4 + 11;
            counter2 = after % 128;
            int afterParity = after % 2;
        }
        return new String(chars);
    }
}
