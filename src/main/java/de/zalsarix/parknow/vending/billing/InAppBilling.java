/*
 * Gives an activity a thin front end to in-app billing, where each method fetches the shared
 * Billing instance for that activity and delegates to its setup or its helper. prepareInAppBilling
 * reports through a listener whether the shared setup succeeded. Purchase flows are launched under
 * one fixed request code. The activity forwards its results through onActivityResult so the shared
 * helper can match them. A purchased item can then be consumed asynchronously.
 */
package de.zalsarix.parknow.vending.billing;

import android.app.Activity;
import android.content.Intent;

import de.zalsarix.parknow.R;
import de.zalsarix.parknow.tool.Dialogs;
import de.zalsarix.parknow.vending.billing.google.IabHelper;
import de.zalsarix.parknow.vending.billing.google.IabResult;
import de.zalsarix.parknow.vending.billing.google.Purchase;
import de.zalsarix.parknow.vending.billing.service.Billing;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In-App-Billing access class to provide functionality across all components of the app
 */
public class InAppBilling {

    private final Logger log = LoggerFactory.getLogger(InAppBilling.class);
    /**
     * Listener of the latest prepareInAppBilling call; the setup callback reads this field when
     * setup finishes, so overlapping calls all report to whichever listener was set last.
     */
    private OnIABPrepareFinishedListener prepareListener;

    /**
     * Request code under which every purchase flow from this class is launched.
     */
    private static final int RC_REQUEST = 10001;
    private final Activity activity;

    public InAppBilling(Activity activity) {
        this.activity = activity;
    }

    /**
     * Initializes In-App-Billing and informs the given listener whether the setup succeeded.
     */
    public void prepareInAppBilling(OnIABPrepareFinishedListener listener) {
        prepareListener = listener;

        log.debug("Starting In-App-Billing setup");
        // Setup is shared through the singleton, so if it already succeeded this callback runs at
        // once with the stored result, and if it is still running the callback is queued to run
        // when it ends.
        Billing.getInstance(this.activity).startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                log.debug("In-App-Billing setup finished.");

                if (!result.isSuccess()) {
                    log.error("Problem setting up in-app billing: " + result);
                    // The dialog text is the unexpected-error string formatted with the setup
                    // result.
                    Dialogs.showOkDialog(activity, "BillingSetupErrorDlg", activity.getResources().getString(R.string.shop_error_unexpected, result));

                    // A null listener is allowed; the outcome is then only logged.
                    if(prepareListener != null)
                        prepareListener.onFinished(false);
                    return;
                }

                log.debug("In-App-Billing setup successful.");
                if(prepareListener != null)
                    prepareListener.onFinished(true);
            }
        });
    }

    public void destroy() {
    }

    /**
     * Forwards an activity result from the activity to in-app-billing
     * @see IabHelper#handleActivityResult
     */
    public boolean onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Returns whatever the shared helper reports for this result.
        return Billing.getInstance(activity).getIabHelper().handleActivityResult(requestCode, resultCode, data);
    }

    public void showSkuInPlayStoreDialog(String skuIdentifier, IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener) {

        Billing.getInstance(activity).getIabHelper().launchPurchaseFlow(activity, skuIdentifier, RC_REQUEST,
            purchaseFinishedListener, "");
    }

    public boolean verifyDeveloperPayload(Purchase p) {
        boolean verified = true;

        /*
         * TODO: verify that the developer payload of the purchase is correct.
         */

        return verified;
    }

    public void consumeSku(Purchase purchasedSku, IabHelper.OnConsumeFinishedListener consumeFinishedListener) {
        // The listener hears about the consumption once the helper finishes it asynchronously.
        Billing.getInstance(activity).getIabHelper().consumeAsync(purchasedSku, consumeFinishedListener);
    }

    /**
     * Receives true only when the shared setup finished with a successful result.
     */
    public interface OnIABPrepareFinishedListener {
        public void onFinished(boolean hasBeenPreparedSuccessfully);
    }
}
