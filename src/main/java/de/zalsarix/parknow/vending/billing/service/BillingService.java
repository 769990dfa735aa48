/*
 * Runs one inventory refresh in the background and then stops itself. On start it asks Billing for
 * setup; after a successful setup it queries details for every registered product id, copies each
 * found detail and verified purchase into the matching tile, broadcasts an update and stops. A
 * failed query broadcasts an error before stopping, while a failed setup only stops. It cannot be
 * bound.
 */
package de.zalsarix.parknow.vending.billing.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import de.zalsarix.parknow.vending.SkuDetailsExtended;
import de.zalsarix.parknow.vending.billing.google.IabHelper;
import de.zalsarix.parknow.vending.billing.google.IabResult;
import de.zalsarix.parknow.vending.billing.google.Inventory;
import de.zalsarix.parknow.vending.billing.google.Purchase;
import de.zalsarix.parknow.vending.billing.google.SkuDetails;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingService extends Service {

    private final Logger log = LoggerFactory.getLogger(BillingService.class);
    private boolean queryInProgress;

    /**
     * Last step of the service's work; both paths end in stopSelf.
     */
    private final IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            log.debug("In-App-Billing query inventory finished.");

            // map the skus to the app
            Billing billing = Billing.getInstance(getApplicationContext());

            // A failed query leaves every tile as it was.
            if (result.isFailure()) {
                log.error("In-App-Billing failed to query inventory: " + result);
                billing.broadcastQueryError(getApplicationContext());

                BillingService.this.stopSelf();
                return;
            }

            log.debug("In-App-Billing query inventory was successful.");

            SkuDetailsExtended sku;

            // Walks the app's registered ids, not the inventory, so products the store returns but
            // the app has no tile for are skipped.
            for (String skuId : billing.getAllSKUIds(getApplicationContext())) {
                // find the new SKU Details object
                SkuDetails newSkuDetails = inventory.getSkuDetails(skuId);

                log.debug("Found SKU with id " + skuId + ": " +(inventory.getSkuDetails(skuId) != null));

                // Ids missing from the inventory keep their previous details and purchase.
                if (newSkuDetails != null) {
                    // get the internal SKU Details which contains more information UIwise
                    sku = billing.getSKUDetails(getApplicationContext(), newSkuDetails);

                    Purchase purchase = inventory.getPurchase(skuId);
                    // A tile gets a purchase only when the inventory holds one that passes
                    // verifyDeveloperPayload; with none, any purchase set earlier stays on the
                    // tile.
                    if (purchase != null && verifyDeveloperPayload(purchase))
                        sku.setPurchase(purchase);
                } else
                    log.warn("Unable to find SKU Id "+skuId+" in IAB query result!");
            }

            log.debug("In-App-Billing sending broadcast that billing information has been updated.");
            // Receivers of the update action can read the refreshed tiles through Billing.
            Billing.getInstance(getApplicationContext()).broadcastSkusUpdated(getApplicationContext());

            log.info("In-App-Billing initial inventory query finished.");

            // kill the service
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        log.debug("In-App-Billing service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.debug("In-App-Billing service started");

        // avoid double query in progress
        if (queryInProgress)
            return START_NOT_STICKY;

        this.setupBilling();

        // If the process is killed before the service stops, the system restarts it and delivers
        // this intent again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        log.debug("In-App-Billing destroying helper.");

        super.onDestroy();
        queryInProgress = false;
    }

    /**
     * Setup is shared through Billing, so once setup has succeeded a new start goes straight to
     * the inventory query.
     */
    private void setupBilling() {
        log.debug("Starting In-App-Billing setup");
        Billing.getInstance(this.getApplicationContext()).startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                log.debug("In-App-Billing setup finished.");

                if (!result.isSuccess()) {
                    log.error("Problem setting up in-app billing: " + result);

                    // A failed setup stops the service without any broadcast.
                    stopSelf();
                    return;
                }

                log.debug("In-App-Billing setup successful. Querying inventory.");

                Billing billing = Billing.getInstance(getApplicationContext());
                // If another query is still running this call is ignored, and the running query's
                // listener decides what follows.
                billing.queryInventoryAsync(true, billing.getAllSKUIds(getApplicationContext()), gotInventoryListener);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public boolean verifyDeveloperPayload(Purchase p) {
        boolean verified = true;

        /*
         * TODO: verify that the developer payload of the purchase is correct.
         */

        return verified;
    }
}
