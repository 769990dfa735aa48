package de.zalsarix.parknow;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import de.zalsarix.parknow.ar.ARActivity;
import de.zalsarix.parknow.persistence.ParkingLocationsDao;
import de.zalsarix.parknow.service.AppProcess;
import de.zalsarix.parknow.service.ParkingLocation;
import de.zalsarix.parknow.service.ServiceHub;
import de.zalsarix.parknow.timepicker.ParkTimePickerDialog;
import de.zalsarix.parknow.tool.UIStrings;
import de.zalsarix.parknow.vending.ShopActivity;
import de.zalsarix.parknow.vending.billing.service.Billing;
import de.zalsarix.parknow.vending.billing.service.BillingTestSupport;

import java.security.KeyPair;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParkNowActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppProcess.app();
        AppProcess.newProcess();
        BillingTestSupport.resetBilling();
        // The drawer loads its list in AsyncTasks: run them at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppProcess.acceptTermsOfUse();
    }

    @After
    public void tearDown() throws Exception {
        BillingTestSupport.forgetPurchases(app);
    }

    private void park(double lat, double lon, String address, long startedAt) {
        ParkingLocation location = new ParkingLocation();
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAddress(address);
        location.setReceivedAt(new Date(startedAt));
        location.setStartedAt(new Date(startedAt));
        ServiceHub.getInstance(app).updateParkingEvent(app, location);
    }

    private ParkNowActivity start(Intent intent) {
        ParkNowActivity activity = Robolectric.buildActivity(ParkNowActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(ParkNowActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredParkingWithItsAddress() {
        park(52.5163, 13.3777, "Pariser Platz 1, Berlin", System.currentTimeMillis() - 3_600_000L);

        ParkNowActivity activity = start(null);

        assertEquals("Pariser Platz 1, Berlin", activity.getActionBar().getSubtitle());
        assertEquals("Pariser Platz 1, Berlin", text(activity, R.id.text1));
        assertTrue(text(activity, R.id.text2).contains(new UIStrings(app).createDurationString(3_600_000L, false, false)));
    }

    @Test
    public void aGeoIntentSetsTheParkingLocation() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:52.52,13.40")));

        ParkingLocation parking = ServiceHub.getInstance(app).getParkingLocation();
        assertEquals(52.52, parking.getLatitude(), 1e-9);
        assertEquals(13.40, parking.getLongitude(), 1e-9);

        // The form that carries the place in its query.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=48.1,11.5(Car)")));
        parking = ServiceHub.getInstance(app).getParkingLocation();
        assertEquals(48.1, parking.getLatitude(), 1e-9);
        assertEquals(11.5, parking.getLongitude(), 1e-9);
    }

    @Test
    public void theHistoryDrawerReparksAPlaceAndDeletesOneWithUndo() {
        long now = System.currentTimeMillis();
        park(52.50, 13.40, "Old place", now - 7_200_000L);
        park(52.53, 13.45, "New place", now - 3_600_000L);
        ParkNowActivity activity = start(null);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle();
        ListView list = (ListView) activity.findViewById(R.id.drawer_list);

        // Newest first: row 1 is the old place.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        idle();
        assertEquals("Old place", ServiceHub.getInstance(app).getParkingLocation().getAddress());

        // The re-parked place is now the newest; delete the other one.
        assertEquals("New place", ((TextView) list.getChildAt(1).findViewById(R.id.text1)).getText().toString());
        list.getChildAt(1).findViewById(R.id.btnDelete).performClick();
        idle();
        assertEquals(1, new ParkingLocationsDao().getCursor(app).getCount());

        activity.findViewById(com.cocosw.undobar.R.id.undobar_button).performClick();
        idle();
        assertEquals(2, new ParkingLocationsDao().getCursor(app).getCount());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aParkingTimeEndIsSetFromThePickerAndCanBeUnset() {
        park(52.52, 13.40, "Here", System.currentTimeMillis());
        ParkNowActivity activity = start(null);

        shadowOf(activity).clickMenuItem(R.id.action_parktime);
        idle();
        ParkTimePickerDialog picker = (ParkTimePickerDialog) activity.getFragmentManager().findFragmentByTag("ParkTimePicker");
        TimePicker timePicker = (TimePicker) picker.getView().findViewById(R.id.time_picker);
        timePicker.setCurrentHour(23);
        timePicker.setCurrentMinute(45);
        picker.getView().findViewById(R.id.done_button).performClick();
        idle();

        ServiceHub hub = ServiceHub.getInstance(app);
        assertTrue(hub.isParkTimeEndActive());
        Calendar end = Calendar.getInstance();
        end.setTime(hub.getParkTimeEnd());
        assertEquals(23, end.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, end.get(Calendar.MINUTE));
        assertTrue(hub.getParkTimeEnd().after(new Date()));
        assertTrue(activity.findViewById(R.id.text3).isShown());

        shadowOf(activity).clickMenuItem(R.id.action_parktime);
        idle();
        assertFalse(hub.isParkTimeEndActive());
        assertFalse(activity.findViewById(R.id.text3).isShown());
    }

    @Test
    public void dismissClearsTheParking() {
        park(52.52, 13.40, "Here", System.currentTimeMillis());
        ParkNowActivity activity = start(null);

        activity.findViewById(R.id.btnDismissLocation).performClick();
        idle();

        assertNull(ServiceHub.getInstance(app).getParkingLocation());
        assertFalse(activity.findViewById(R.id.box_info).isShown());
        assertEquals(app.getString(R.string.app_parking_no_info), text(activity, R.id.text));
    }

    @Test
    public void useCurrentPositionMovesTheParking() {
        park(52.52, 13.40, "Here", System.currentTimeMillis());
        ParkNowActivity activity = start(null);
        View button = activity.findViewById(R.id.btnUseCurrentPos);
        assertFalse(button.isEnabled());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5205);
        fix.setLongitude(13.4050);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        button.performClick();
        idle();

        ParkingLocation parking = ServiceHub.getInstance(app).getParkingLocation();
        assertEquals(52.5205, parking.getLatitude(), 1e-9);
        assertEquals(13.4050, parking.getLongitude(), 1e-9);
        assertEquals(8, parking.getAccuracy(), 0);
        assertNull(parking.getAddress());
    }

    @Test
    public void afterDrivingOffTheDepartureIsShownAndNoParking() {
        park(52.52, 13.40, "Here", System.currentTimeMillis() - 3_600_000L);
        ParkingLocation departure = new ParkingLocation();
        departure.setLatitude(52.53);
        departure.setLongitude(13.41);
        departure.setStartedAt(new Date());
        ServiceHub.getInstance(app).updateDepartureEvent(app, departure);

        ParkNowActivity activity = start(null);

        assertEquals(app.getString(R.string.app_parking_departed), text(activity, R.id.text));
        assertFalse(activity.findViewById(R.id.box_info).isShown());
    }

    @Test
    public void theStoredParkingIsShownAfterARestartWithDetectionPaused() throws Exception {
        park(52.52, 13.40, "Here", System.currentTimeMillis());
        ServiceHub.getInstance(app).setEnabledByUser(app, false);
        AppProcess.newProcess();

        ParkNowActivity activity = start(null);

        assertFalse(ServiceHub.getInstance(app).isEnabled());
        assertTrue(ServiceHub.getInstance(app).isParking());
        assertEquals("Here", text(activity, R.id.text1));
    }

    @Test
    public void aPremiumPurchaseOpensTheArFinder() throws Exception {
        KeyPair keys = BillingTestSupport.newStoreKeys();
        BillingTestSupport.trustStoreKey(keys.getPublic());
        BillingTestSupport.recordSignedPurchase(app, Billing.SKU_PREMIUM, keys.getPrivate());
        BillingTestSupport.queryStore(app, Billing.SKU_PREMIUM);
        ParkNowActivity activity = parkAndStartWithRearCamera();

        activity.findViewById(R.id.btnAR).performClick();

        assertEquals(ARActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theArFinderStaysClosedWhileUnpaid() {
        ParkNowActivity activity = parkAndStartWithRearCamera();

        activity.findViewById(R.id.btnAR).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotEquals(ARActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ShopActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Billing.SKU_AR, next.getStringExtra(ShopActivity.KEY_SELECTED_SKU));
    }

    private ParkNowActivity parkAndStartWithRearCamera() {
        Camera.CameraInfo rear = new Camera.CameraInfo();
        rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, rear);
        park(52.52, 13.40, "Here", System.currentTimeMillis());
        return start(null);
    }
}
