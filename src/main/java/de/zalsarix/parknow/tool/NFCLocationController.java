/*
 * Shares the current parking spot over Android Beam and opens spots beamed from another device.
 * onCreate must run first to fetch the NFC adapter; onStart and onStop then register and clear the
 * push callback. When a beam starts, the callback checks for a premium or share purchase. Without
 * one, it sends the user to the shop and beams nothing; with one, it builds a maps URL from the
 * service hub's parking data and wraps it in a MIME record plus an application record. Incoming
 * NDEF_DISCOVERED intents go the other way: the first record's payload is parsed as a URI and
 * handed to ExternalLocationController.
 */
package de.zalsarix.parknow.tool;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import de.zalsarix.parknow.ParkNowActivity;
import de.zalsarix.parknow.ParkNowApplication;
import de.zalsarix.parknow.R;
import de.zalsarix.parknow.service.ParkingLocation;
import de.zalsarix.parknow.service.ServiceHub;
import de.zalsarix.parknow.vending.ShopActivity;
import de.zalsarix.parknow.vending.billing.service.Billing;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The NFCLocationController handles all the functionality of NFC inside Android Beam
 */
public class NFCLocationController {

    /**
     * Serves as context for the adapter, billing, service hub, toast and shop launch.
     */
    private final ParkNowActivity activity;

    private final Logger log = LoggerFactory.getLogger(NFCLocationController.class);

    /**
     * Null until onCreate, and stays null on devices without NFC; every method that uses it checks
     * for null first.
     */
    private NfcAdapter nfcAdapter;

    /**
     * Type of the record that carries the maps URL.
     */
    private static final String MIME_TYPE = "application/vnd.example.parkingnow.webbeam";

    public NFCLocationController(ParkNowActivity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        // getDefaultAdapter returns null on devices without NFC, which turns push registration and
        // intent handling into no-ops.
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
    }

    public void onStart() {
        enablePush();
    }

    public void enablePush() {
        if (nfcAdapter != null)
            nfcAdapter.setNdefPushMessageCallback(ndefMessageCallback, activity);
    }

    public void disablePush() {
        if (nfcAdapter != null)
            nfcAdapter.setNdefPushMessageCallback(null, activity);
    }

    public void onStop() {
        disablePush();
    }

    /**
     * The NFC stack invokes this when a beam is about to start; returning null sends nothing.
     */
    private final NfcAdapter.CreateNdefMessageCallback ndefMessageCallback = new NfcAdapter.CreateNdefMessageCallback() {

        @Override
        public NdefMessage createNdefMessage(NfcEvent event) {
            Billing billing = Billing.getInstance(activity);
            // Either purchase unlocks sharing; this branch runs only when both are missing.
            if (!billing.isPremiumPurchased(activity)
                    && !billing.isSharePurchased(activity)) {
                // The toast and activity start are posted to the UI thread, so the callback can
                // run from any thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast
                                .makeText(activity, R.string.sku_share_needsunlock_toast, Toast.LENGTH_LONG)
                                .show();
                        Intent shopIntent = new Intent(activity, ShopActivity.class);
                        // Preselects the NFC share item in the shop.
                        shopIntent.putExtra("sku_selected", "share_nfc");
                        activity.startActivity(shopIntent);
                    }
                });
                ((ParkNowApplication) activity.getApplication()).getDefaultGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("nfc_callback")
                        .setLabel("Enter shop to buy NFC Share")
                        .build());
                return null;
            } else {
                ServiceHub serviceHub = ServiceHub.getInstance(activity);
                ParkingLocation parkingLocation = serviceHub.getParkingLocation();
                // Only an active parking with a known location is shared; otherwise nothing is
                // beamed.
                if (serviceHub.isParking() && parkingLocation != null) {
                    String url = String.format(Locale.US, "http://maps.google.com/maps?q=%1$,.6f,%2$,.6f",
                            parkingLocation.getLatitude(),
                            parkingLocation.getLongitude());
                    if (serviceHub.isParkTimeEndActive()) {
                        Date endOfParking = serviceHub.getParkTimeEnd();
                        if (endOfParking != null) {
                            // Appends the park end time as epoch milliseconds, and only when a
                            // time limit is active and its date is set.
                            url = String.format(Locale.US, "%1$s&parkte=%2$d", url, endOfParking.getTime());
                        }
                    }
                    String note = parkingLocation.getNote();
                    if (note != null && !note.isEmpty()) {
                        try {
                            // Percent-encodes the note so spaces and '&' cannot break the query,
                            // e.g. "Level 2 & B" becomes "Level+2+%26+B".
                            note = URLEncoder.encode(note, "UTF-8");
                            url += "&parkn=" + note;
                        } catch (UnsupportedEncodingException ex) {
                            // If encoding fails, the note is dropped and the rest of the URL is
                            // still sent.
                            log.warn(ex.getLocalizedMessage(), ex);
                        }
                    }

                    // The URL is ASCII-only here, since the note is percent-encoded and the
                    // numbers are formatted in Locale.US.
                    NdefRecord webMessage = new NdefRecord(
                            NdefRecord.TNF_MIME_MEDIA,
                            MIME_TYPE.getBytes(Charset.forName("US-ASCII")),
                            new byte[0],
                            url.getBytes(Charset.forName("US-ASCII")));
                    // The Android Application Record makes the receiving device hand the message
                    // to this package.
                    NdefRecord appMessage = NdefRecord.createApplicationRecord(activity.getPackageName());

                    // The URL record comes first, which is the record handleIntent reads back.
                    return new NdefMessage(new NdefRecord[]{
                            webMessage, appMessage
                    });
                }
                return null;
            }
        }
    };

    public void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * Returns true only when the intent was an NDEF discovery and was consumed.
     */
    public boolean handleIntent(Intent intent) {
        if (nfcAdapter != null && NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            // handle the action
            Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            // Only the first message and its first record are read, which matches the order built
            // in the callback; the payload bytes are decoded with the platform default charset.
            NdefMessage message = (NdefMessage) rawMessages[0];
            String receivedString = new String(message.getRecords()[0].getPayload());
            ExternalLocationController externalLocationController = new ExternalLocationController(activity);
            // Parsing and applying the received location is left to ExternalLocationController.
            externalLocationController.getGoogleMapsLocation(Uri.parse(receivedString));
            return true;
        }
        return false;
    }
}
