package de.zalsarix.parknow.vending.billing.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.security.KeyPair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A purchase counts as owned only if its signature verifies against the app's billing key. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseSignatureTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        BillingTestSupport.resetBilling();
    }

    @After
    public void tearDown() throws Exception {
        BillingTestSupport.forgetPurchases(app);
    }

    @Test
    public void withTheShippedKeyNoPurchaseIsOwned() throws Exception {
        BillingTestSupport.recordSignedPurchase(app, Billing.SKU_PREMIUM, BillingTestSupport.newStoreKeys().getPrivate());

        Billing billing = BillingTestSupport.queryStore(app, Billing.SKU_PREMIUM);

        assertFalse(billing.isPremiumPurchased(app));
    }

    @Test
    public void onlyAPurchaseSignedForTheKeyIsOwned() throws Exception {
        final KeyPair keys = BillingTestSupport.newStoreKeys();
        BillingTestSupport.trustStoreKey(keys.getPublic());
        BillingTestSupport.recordSignedPurchase(app, Billing.SKU_PREMIUM, keys.getPrivate());
        BillingTestSupport.recordSignedPurchase(app, Billing.SKU_SHARE_NFC, BillingTestSupport.newStoreKeys().getPrivate());

        Billing billing = BillingTestSupport.queryStore(app, Billing.SKU_PREMIUM);

        assertTrue(billing.isPremiumPurchased(app));
        assertFalse(billing.isSharePurchased(app));
    }
}
