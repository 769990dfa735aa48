package fenronor.positioning.internal;

import android.content.Context;
import android.content.Intent;

import org.w3c.dom.Node;

public final class LocationSender implements Runnable {
    private static int counter = 1;
    private static int counterBase;
    private static int key = 166;
    private Context context;
    private double altitude;
    private double latitude;
    private double accuracy;
    private double longitude;
    private LocationReporter owner;

    public LocationSender(LocationReporter owner, double latitude, double longitude, double altitude, double accuracy, Context context) {
        this.owner = owner;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.context = context;
    }

    @Override
    public final void run() {
        counter = (counterBase + 29) % 128;
        String lat = Double.toString(latitude);
        String lon = Double.toString(longitude);
        String alt = Double.toString(altitude);
        String acc = Double.toString(accuracy);
        decodeString(269, 1, 7, true, "").intern();
        String response = HttpClientHelper.buildQueryAndGet(lat, lon, alt, acc,
                decodeString(276, 2, 4, true, "").intern());
        int value = 0;
        if (response != null) {
            counter = (counterBase + 67) % 128;
            if (!response.equals("")) {
                XmlDocumentReader xml = new XmlDocumentReader(response);
                if (xml.document != null) {
                    Node item = xml.document.getElementsByTagName(
                            XmlDocumentReader.unscramble("").intern()).item(0);
                    Node child = item.getFirstChild();
                    value = Integer.valueOf(child.getNodeValue()).intValue();
                }
            }
        }
        Intent intent = new Intent(Constants.broadcastAction);
        intent.putExtra(decodeString(271, 7, 10, true, "").intern(), value);
        context.sendBroadcast(intent);
    }

    /**
     * Shifts each character of {@code encoded} by {@code offset} and {@code key},
     * rotates the result by {@code rotation} and optionally reverses it.
     */
    private static String decodeString(int offset, int rotation, int length, boolean reverse, String encoded) {
        counter = (counterBase + 75) % 128;
        char[] encrypted = encoded != null ? encoded.toCharArray() : null;
        char[] decrypted = new char[length];
        int index = 0;
        while (index < length) {
            int step = counterBase + 5;
            counter = step % 128;
            if (step % 2 == 0) {
                decrypted[index] = (char) (encrypted[index] * offset);
                decrypted[index] -= key;
                index += 102;
                continue;
            }
            decrypted[index] = (char) (encrypted[index] + offset);
            decrypted[index] -= key;
            index++;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decrypted, 0, copy, 0, length);
            int split = length - rotation;
            System.arraycopy(copy, 0, decrypted, split, rotation);
            System.arraycopy(copy, rotation, decrypted, 0, split);
        }
        char[] result;
        if (reverse) {
            counter = (counterBase + 111) % 128;
            result = new char[length];
            for (int pos = 0; pos < length; pos++) {
                result[pos] = decrypted[length - pos - 1];
                counter = (counterBase + 27) % 128;
            }
        } else {
            result = decrypted;
        }
        return new String(result);
    }
}
