package de.zalsarix.parknow.vending.billing.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.vending.billing.InAppBillingService;

import de.zalsarix.parknow.ParkNowApplication;
import de.zalsarix.parknow.vending.billing.GetBytes;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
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
    private final List<String> recordedTokens = new ArrayList<String>();
    private GetBytes shippedKey;

    @Before
    public void setUp() throws Exception {
        shippedKey = ParkNowApplication.key;
        BillingTestSupport.resetBilling();
    }

    @After
    public void tearDown() throws Exception {
        ParkNowApplication.key = shippedKey;
        for (String token : recordedTokens)
            InAppBillingService.getInstance().consumePurchase(3, app.getPackageName(), token);
        BillingTestSupport.resetBilling();
    }

    @Test
    public void withTheShippedKeyNoPurchaseIsOwned() throws Exception {
        recordPurchase(Billing.SKU_PREMIUM, newKeyPair().getPrivate());

        Billing billing = queryStore();

        assertFalse(billing.isPremiumPurchased(app));
    }

    @Test
    public void onlyAPurchaseSignedForTheKeyIsOwned() throws Exception {
        final KeyPair keys = newKeyPair();
        final String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        ParkNowApplication.key = new GetBytes() {
            public byte[] getBytes() {
                return publicKey.getBytes(StandardCharsets.UTF_8);
            }
        };
        recordPurchase(Billing.SKU_PREMIUM, keys.getPrivate());
        recordPurchase(Billing.SKU_SHARE_NFC, newKeyPair().getPrivate());

        Billing billing = queryStore();

        assertTrue(billing.isPremiumPurchased(app));
        assertFalse(billing.isSharePurchased(app));
    }

    private Billing queryStore() throws Exception {
        final Billing billing = Billing.getInstance(app);
        BillingTestSupport.runStartedBillingService(app);
        BillingTestSupport.idleUntil(() -> billing.getSKUDetails(app, Billing.SKU_PREMIUM).getDetails() != null);
        return billing;
    }

    private void recordPurchase(String sku, PrivateKey signer) throws Exception {
        String token = "token-" + sku;
        String json = new JSONObject().put("orderId", "test." + sku).put("packageName", app.getPackageName())
                .put("productId", sku).put("purchaseTime", 1400000000000L).put("purchaseState", 0)
                .put("purchaseToken", token).toString();
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signer);
        signature.update(json.getBytes(StandardCharsets.UTF_8));
        BillingTestSupport.recordOwnedPurchase(app.getPackageName(), json, Base64.getEncoder().encodeToString(signature.sign()));
        recordedTokens.add(token);
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }
}
