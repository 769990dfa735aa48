/*
 * Holds the process-wide in-app billing state: one lazily created instance owns the billing
 * helper, the setup and query flags, and a map from four product ids to display tiles. The first
 * getInstance call builds the helper from an assembled public key and starts BillingService, which
 * calls startSetup and queryInventoryAsync and then fills the tiles with store details and
 * purchases. startSetup merges concurrent requests into one helper setup and replays a successful
 * result to later callers, while queryInventoryAsync lets only one query run at a time. The
 * purchase checks read the tiles, and broadcasts tell the app when tile data changed or a query
 * failed.
 */
package de.zalsarix.parknow.vending.billing.service;

import android.content.Context;
import android.content.Intent;
import android.text.util.Linkify;
import android.widget.TextView;

import de.zalsarix.parknow.ParkNowApplication;
import de.zalsarix.parknow.R;
import de.zalsarix.parknow.tool.CameraUtil;
import de.zalsarix.parknow.vending.SkuDetailsExtended;
import de.zalsarix.parknow.vending.billing.google.IabHelper;
import de.zalsarix.parknow.vending.billing.google.IabResult;
import de.zalsarix.parknow.vending.billing.google.Inventory;
import de.zalsarix.parknow.vending.billing.google.SkuDetails;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Billing {
    public static final String SKU_PREMIUM = "premium";
    public static final String SKU_SHARE_NFC = "share_nfc";
    public static final String SKU_DASH_CLOCK = "dash_clock";
    public static final String SKU_AR = "augmented_reality";

    /**
     * Intent actions of the broadcasts sent after the tiles change and after a failed inventory
     * query.
     */
    public static final String ACTION_BILLING_UPDATED = "com.example.parknow.billing.ACTION_BILLING_UPDATED";
    public static final String ACTION_BILLING_ERROR = "com.example.parknow.billing.ACTION_BILLING_ERROR";

    private static final Logger log = LoggerFactory.getLogger(Billing.class);
    /**
     * Bytes placed before the application key when the public key is assembled.
     */
    private static final byte[] keyPrefix = {};

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static Billing instance;
    /**
     * Tiles by product id, built on first use by setupSKUMap.
     */
    private Map<String, SkuDetailsExtended> mapSKUs;
    private IabHelper iabHelper;
    /**
     * Result of the last finished setup, replayed to later callers once setup has succeeded.
     */
    private IabResult setupResult;
    /**
     * True between starting the helper setup and its callback.
     */
    private boolean setupOngoing;
    /**
     * Stays true once any setup has succeeded, so the helper is never set up twice after that.
     */
    private boolean setupFinishedWithSuccess;
    /**
     * Collects the callers of the setup that is currently running.
     */
    private SetupListener setupListener;
    /**
     * Blocks a second inventory query until the running one reports back.
     */
    private boolean queryInventoryOngoing;

    private Billing() {}

    /**
     * Builds the helper with the public key made of the prefix bytes, the application key bytes
     * and the postfix bytes, joined in that order.
     */
    private static IabHelper createIabHelper(Context context) {
        IabHelper tmpIABHelper;

        // assemble the public key from prefix, application key and postfix
        String key = new Object() {
            public String get() {
                byte[] keyPostfix = {};
                // The buffer is the sum of the three lengths; for example 2 prefix bytes, 5 key
                // bytes and 1 postfix byte give 8 bytes, and bytePointer ends at 8 after the three
                // loops.
                byte[] key = new byte[keyPrefix.length + ParkNowApplication.key.getBytes().length + keyPostfix.length];

                int bytePointer = 0;
                for (int i = 0; i < keyPrefix.length; i++)
                    key[bytePointer++] = keyPrefix[i];

                for (int i = 0; i < ParkNowApplication.key.getBytes().length; i++)
                    key[bytePointer++] = ParkNowApplication.key.getBytes()[i];

                for (int i = 0; i < keyPostfix.length; i++)
                    key[bytePointer++] = keyPostfix[i];

                try {
                    // UTF-8 is a charset every Java platform must support, so the null fallback
                    // below is not reached in practice.
                    return new String(key, "utf-8");
                } catch (UnsupportedEncodingException e) {}

                return null;
            }
        }.get();

        // Create the helper, passing it our context and the public key to verify signatures with
        tmpIABHelper = new IabHelper(context.getApplicationContext(), key);

        // enable debug logging (for a production application, you should set this to false).
        tmpIABHelper.enableDebugLogging(true);

        log.debug("IabHelper has been created");

        return tmpIABHelper;
    }

    /**
     * Later calls ignore the context and return the same object.
     */
    public static Billing getInstance(Context context) {
        if(instance == null) {
            // Assigned before the helper is built and the service started, so any getInstance call
            // made by the started service gets this same instance.
            instance = new Billing();

            // Create the helper, passing it our context and the public key to verify signatures with
            instance.iabHelper = createIabHelper(context);

            // ask for all available SKU details
            instance.requeryPlayStore(context);
        }


        return instance;
    }

    /**
     * Three cases: a setup that already succeeded answers the listener at once with the stored
     * result, a running setup adds the listener to its collector, and otherwise a new collector
     * starts the helper setup. After a failure neither flag is set, so the next call starts setup
     * again.
     */
    public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {

        log.debug("Requesting In App Billing Setup");

        // finished already with success?
        if(setupFinishedWithSuccess) {

            log.debug("In App Billing Setup has already finished with success!");

            listener.onIabSetupFinished(setupResult);
            return;
        }

        // ongoing?
        if(setupOngoing) {

            log.debug("In App Billing Setup has already been started and is ongoing!");

            setupListener.addListener(listener);
            return;
        } else {
            // start the setup / inform the care-takers
            log.debug("Initiating In App Billing Setup");

            setupListener = new SetupListener(listener);

            // Set before starting the helper so a call arriving during setup joins this run
            // instead of starting a second one.
            setupOngoing = true;
            iabHelper.startSetup(setupListener);
        }
    }

    /**
     * While a query runs, further calls return at once and their listener is never called.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skuIds, IabHelper.QueryInventoryFinishedListener listener) {
        log.debug("Requesting In App Billing QueryInventory");

        // ongoing?
        if(queryInventoryOngoing) {

            log.debug("In App Billing QueryInventory is already going on. Current call is ignored!");

            return;
        } else {
            // start the query
            log.debug("Initiating In App Billing QueryInventory");

            // Cleared by QueryInventoryListener before the caller's listener runs.
            queryInventoryOngoing = true;
            iabHelper.queryInventoryAsync(querySkuDetails, skuIds, new QueryInventoryListener(listener));
        }
    }

    public IabHelper getIabHelper() {
        return this.iabHelper;
    }

    /**
     * The started service refreshes setup, details and purchases in the background and broadcasts
     * the outcome.
     */
    public void requeryPlayStore(Context context) {
        Intent queryServiceIntent = new Intent(context, BillingService.class);
        context.startService(queryServiceIntent);
    }

    /**
     * Builds one tile per product id from string and drawable resources; two of the four tiles
     * override behaviour.
     */
    private void setupSKUMap(Context context) {
        mapSKUs = new HashMap<String, SkuDetailsExtended>();

        SkuDetailsExtended tile;

        // Premium
        tile = new SkuDetailsExtended(context.getString(R.string.sku_premium_title), context.getString(R.string.sku_category_premium), context.getString(R.string.sku_premium_description), R.drawable.ic_action_star_0, 999);
        mapSKUs.put(SKU_PREMIUM, tile);

        // Share feature
        tile = new SkuDetailsExtended(context.getString(R.string.sku_share_title), context.getString(R.string.sku_category_extension), context.getString(R.string.sku_share_description), R.drawable.ic_action_share);
        mapSKUs.put(SKU_SHARE_NFC, tile);

        // DashClock
        tile = new SkuDetailsExtended(context.getString(R.string.sku_dashclock_title), context.getString(R.string.sku_category_extension), context.getString(R.string.sku_dashclock_description), R.drawable.ic_action_clock) {
            @Override
            public void setupDescription(TextView tvDescription) {
                Linkify.TransformFilter lf = new Linkify.TransformFilter() {
                    public final String transformUrl(final Matcher match, String url) {
                        return "https://play.google.com/store/apps/details?id=net.nurik.roman.dashclock";
                    }
                };

                Linkify.addLinks(tvDescription, Pattern.compile("DashClock"), "", null, lf);
            }
        };
        mapSKUs.put(SKU_DASH_CLOCK, tile);

        // Augmented Reality
        tile = new SkuDetailsExtended(context.getString(R.string.sku_ar_title), context.getString(R.string.sku_category_extension), context.getString(R.string.sku_ar_description), R.drawable.ic_action_eye_open) {
            @Override
            public boolean isAvailable(Context context) {
                return CameraUtil.hasRearCamera(context);
            }
        };
        mapSKUs.put(SKU_AR, tile);
    }

    public void broadcastSkusUpdated(Context context) {
        context.sendBroadcast(new Intent(Billing.ACTION_BILLING_UPDATED));
    }

    public void broadcastQueryError(Context context) {
        context.sendBroadcast(new Intent(Billing.ACTION_BILLING_ERROR));
    }

    /**
     * True only once an inventory refresh has attached a purchase to the premium tile; before that
     * it yields false.
     */
    public boolean isPremiumPurchased(Context context) {
        return this.getSKUDetails(context, SKU_PREMIUM).getPurchase() != null;
    }

    public boolean isSharePurchased(Context context) {
        return this.getSKUDetails(context, SKU_SHARE_NFC).getPurchase() != null;
    }

    public boolean isDashClockPurchased(Context context) {
        return this.getSKUDetails(context, SKU_DASH_CLOCK).getPurchase() != null;
    }

    public boolean isAugmentedRealityPurchased(Context context) {
        return this.getSKUDetails(context, SKU_AR).getPurchase() != null;
    }

    /**
     * Returns a fresh copy of the ids, in no fixed order since the map is a HashMap.
     */
    public List<String> getAllSKUIds(Context context) {
        if(mapSKUs == null)
            setupSKUMap(context);

        return new ArrayList<String>(mapSKUs.keySet());
    }

    /**
     * Expects the details to carry one of the registered ids; it stores the new store details on
     * that tile and returns the tile.
     */
    public SkuDetailsExtended getSKUDetails(Context context, SkuDetails newSkuDetails) {
        SkuDetailsExtended tile;
        if(mapSKUs == null)
            setupSKUMap(context);

        tile = mapSKUs.get(newSkuDetails.getSku());
        tile.setDetails(newSkuDetails);

        return tile;
    }

    /**
     * Returns null for an id that has no tile.
     */
    public SkuDetailsExtended getSKUDetails(Context context, String sku) {
        if(mapSKUs == null)
            setupSKUMap(context);

        return mapSKUs.get(sku);
    }

    /**
     * Wraps the caller's listener so the query flag is cleared before that listener runs.
     */
    private class QueryInventoryListener implements IabHelper.QueryInventoryFinishedListener {
        private final IabHelper.QueryInventoryFinishedListener listener;

        public QueryInventoryListener(IabHelper.QueryInventoryFinishedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Cleared first so the wrapped listener may start a new query right away.
            queryInventoryOngoing = false;
            listener.onQueryInventoryFinished(result, inventory);
        }
    }

    /**
     * Passes one helper setup result on to every caller that joined while it ran.
     */
    private class SetupListener implements IabHelper.OnIabSetupFinishedListener {

        private final List<IabHelper.OnIabSetupFinishedListener> listeners = new ArrayList<IabHelper.OnIabSetupFinishedListener>();

        public SetupListener(IabHelper.OnIabSetupFinishedListener listener) {
            listeners.add(listener);
        }

        public void addListener(IabHelper.OnIabSetupFinishedListener listener) {
            listeners.add(listener);
        }

        @Override
        public void onIabSetupFinished(IabResult result) {
            log.debug("In App Billing Setup finished with result "+result.isSuccess());

            // Flags change before any listener runs, so a listener calling startSetup sees the
            // finished state instead of joining this finished run.
            setupOngoing = false;
            setupResult = result;

            if(result.isSuccess())
                setupFinishedWithSuccess = true;

            // Listeners are called in the order they joined.
            for (IabHelper.OnIabSetupFinishedListener listener : listeners)
                listener.onIabSetupFinished(result);
        }
    }
}
