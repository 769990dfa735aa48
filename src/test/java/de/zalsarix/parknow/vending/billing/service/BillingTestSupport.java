package de.zalsarix.parknow.vending.billing.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import com.android.vending.billing.InAppBillingService;

/** Test support for the billing tests: the system's part and a fresh Billing per test. */
public final class BillingTestSupport {

    private BillingTestSupport() {}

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
