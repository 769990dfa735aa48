package de.zalsarix.parknow.vending.billing.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import com.android.vending.billing.InAppBillingService;

import de.zalsarix.parknow.ParkNowApplication;
import de.zalsarix.parknow.vending.billing.GetBytes;

/** Test support for the billing tests: the system's part and a fresh Billing per test. */
public final class BillingTestSupport {

    private static final GetBytes SHIPPED_KEY = ParkNowApplication.key;
    private static final List<String> recordedTokens = new ArrayList<String>();

    private BillingTestSupport() {}

    public static KeyPair newStoreKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /** Billing checks purchases against this store key instead of the shipped one until forgetPurchases. */
    public static void trustStoreKey(PublicKey storeKey) {
        final String encoded = Base64.getEncoder().encodeToString(storeKey.getEncoded());
        ParkNowApplication.key = new GetBytes() {
            public byte[] getBytes() {
                return encoded.getBytes(StandardCharsets.UTF_8);
            }
        };
    }

    /** The store's part: a purchase of the SKU that it holds for the app, signed as the store signs it. */
    public static void recordSignedPurchase(Application app, String sku, PrivateKey storeKey) throws Exception {
        String token = "token-" + sku;
        String json = new JSONObject().put("orderId", "test." + sku).put("packageName", app.getPackageName())
                .put("productId", sku).put("purchaseTime", 1400000000000L).put("purchaseState", 0)
                .put("purchaseToken", token).toString();
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(storeKey);
        signature.update(json.getBytes(StandardCharsets.UTF_8));
        recordOwnedPurchase(app.getPackageName(), json, Base64.getEncoder().encodeToString(signature.sign()));
        recordedTokens.add(token);
    }

    /** Undoes the two above: the store forgets the purchases, the shipped key is back and Billing starts anew. */
    public static void forgetPurchases(Application app) throws Exception {
        for (String token : recordedTokens)
            InAppBillingService.getInstance().consumePurchase(3, app.getPackageName(), token);
        recordedTokens.clear();
        ParkNowApplication.key = SHIPPED_KEY;
        resetBilling();
    }

    /** Billing asks the store at its first use; runs that until the SKU's details are in. */
    public static Billing queryStore(Application app, String sku) throws Exception {
        final Billing billing = Billing.getInstance(app);
        runStartedBillingService(app);
        idleUntil(() -> billing.getSKUDetails(app, sku).getDetails() != null);
        return billing;
    }

    /** Drops the Billing singleton, so the next getInstance builds its helper anew. */
    public static void resetBilling() throws Exception {
        Field instance = Billing.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The one way to make the store own a purchase, kept among the tests: writes it into the store
     * stand-in's table of owned purchases. The JSON needs "productId" and "purchaseToken".
     */
    @SuppressWarnings("unchecked")
    public static void recordOwnedPurchase(String packageName, String purchaseJson, String signature) throws Exception {
        Field field = InAppBillingService.class.getDeclaredField("owned");
        field.setAccessible(true);
        Map<String, Map<String, String[]>> owned = (Map<String, Map<String, String[]>>) field.get(InAppBillingService.getInstance());
        JSONObject o = new JSONObject(purchaseJson);
        synchronized (InAppBillingService.getInstance()) {
            owned.computeIfAbsent(packageName, k -> new LinkedHashMap<>())
                    .put(o.getString("productId"), new String[] {purchaseJson, signature, o.getString("purchaseToken")});
        }
    }

    /** Does the system's part: runs each BillingService start the app asked for. */
    public static void runStartedBillingService(Application app) {
        ServiceController<BillingService> service = Robolectric.buildService(BillingService.class).create();
        Intent intent;
        int startId = 0;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            if (BillingService.class.getName().equals(intent.getComponent().getClassName()))
                service.withIntent(intent).startCommand(0, ++startId);
    }

    /** Runs the main looper until the condition holds; billing answers from its own thread. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        fail("billing did not answer in time");
    }
}
