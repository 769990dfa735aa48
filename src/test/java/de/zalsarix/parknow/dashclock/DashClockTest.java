package de.zalsarix.parknow.dashclock;

import static de.zalsarix.parknow.service.AppProcess.app;
import static de.zalsarix.parknow.service.AppProcess.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.android.vending.billing.InAppBillingService;
import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import java.lang.reflect.Field;
import java.security.KeyPair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;

import de.zalsarix.parknow.ParkNowActivity;
import de.zalsarix.parknow.R;
import de.zalsarix.parknow.service.AppProcess;
import de.zalsarix.parknow.service.FenronorReceiver;
import de.zalsarix.parknow.service.ServiceHub;
import de.zalsarix.parknow.vending.billing.service.Billing;
import de.zalsarix.parknow.vending.billing.service.BillingTestSupport;

/**
 * The extension as DashClock sees it (the test binds it and takes the host's side), and its
 * component switched by the purchase state.
 */
@RunWith(RobolectricTestRunner.class)
public class DashClockTest {

	private static final int DASHCLOCK_UID = 10077;

	/** What the extension last published to the host. */
	private ExtensionData published;

	private final IExtensionHost host = new IExtensionHost.Stub() {
		@Override
		public void publishUpdate(ExtensionData data) {
			published = data;
		}

		@Override
		public void addWatchContentUris(String[] contentUris) {
		}

		@Override
		public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {
		}

		@Override
		public void removeAllWatchContentUris() {
		}
	};

	@Before
	public void newProcess() throws Exception {
		BillingTestSupport.resetBilling();
		AppProcess.newProcess();
		AppProcess.acceptTermsOfUse();
		AppProcess.setGpsEnabled(true);
		ServiceHub.getInstance(app());
		idle();
	}

	@After
	public void forgetPurchases() throws Exception {
		BillingTestSupport.forgetPurchases(app());
	}

	@Test
	public void theExtensionFollowsThePurchase() throws Exception {
		final KeyPair keys = BillingTestSupport.newStoreKeys();
		BillingTestSupport.trustStoreKey(keys.getPublic());
		BillingTestSupport.recordSignedPurchase(app(), Billing.SKU_DASH_CLOCK, keys.getPrivate());

		queryStore();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, extensionState());

		// Refunded: the next process's query finds no purchase.
		InAppBillingService.getInstance().consumePurchase(3, app().getPackageName(), "token-" + Billing.SKU_DASH_CLOCK);
		BillingTestSupport.resetBilling();
		queryStore();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, extensionState());
	}

	@Test
	public void publishesTheCurrentParkingToTheHost() throws Exception {
		final IExtension extension = bindAsDashClock();
		extension.onInitialize(host, false);
		assertFalse(published.visible());

		// While the screen is on, a detected parking is published at once.
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		app().sendBroadcast(new Intent(FenronorReceiver.PARKING_EVENT).setPackage(app().getPackageName())
				.putExtra("Lat", 52.52).putExtra("Long", 13.405).putExtra("Accuracy", 8f).putExtra("Duration", 60L));
		idle();

		assertTrue(published.visible());
		assertEquals(app().getString(R.string.dashclock_status_parked), published.status());
		assertEquals("52.5200000, 13.4050000", published.expandedBody());
		assertEquals(ParkNowActivity.class.getName(), published.clickIntent().getComponent().getClassName());
	}

	/** Billing asks the store at its first use; the broadcast it sends then reaches DashClockBillingReceiver. */
	private static void queryStore() throws Exception {
		BillingTestSupport.queryStore(app(), Billing.SKU_DASH_CLOCK);
		idle();
	}

	private static int extensionState() {
		return app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), ParkNowDashClockExtension.class));
	}

	/**
	 * DashClock's part: it binds the extension by its action and is let in by its signature.
	 */
	private IExtension bindAsDashClock() throws Exception {
		final Field signature = DashClockExtension.class.getDeclaredField("DASHCLOCK_SIGNATURE");
		signature.setAccessible(true);
		final PackageInfo dashClock = new PackageInfo();
		dashClock.packageName = "net.nurik.roman.dashclock";
		dashClock.signatures = new Signature[] { (Signature) signature.get(null) };
		shadowOf(app().getPackageManager()).installPackage(dashClock);
		shadowOf(app().getPackageManager()).setPackagesForUid(DASHCLOCK_UID, dashClock.packageName);
		ShadowBinder.setCallingUid(DASHCLOCK_UID);

		final Intent bind = new Intent(DashClockExtension.ACTION_EXTENSION)
				.setComponent(new ComponentName(app(), ParkNowDashClockExtension.class));
		final ServiceController<ParkNowDashClockExtension> service = Robolectric.buildService(ParkNowDashClockExtension.class, bind).create();
		return IExtension.Stub.asInterface(service.get().onBind(bind));
	}
}
