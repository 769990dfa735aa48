package fenronor.positioning.internal;

import android.location.Location;

public final class LocationSample {
    private static int counterBase;
    private static int counter = 1;
    private static int[] keys = {};
    public Location location;
    double latitude, longitude, altitude;
    public float bearing, speed;
    public long fixTime;
    long accuracy, timestamp;
    public long elapsedTime;

    public LocationSample(double latitude, double longitude, double altitude, long accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude  = altitude;
        this.accuracy  = accuracy;

        this.timestamp = System.currentTimeMillis();
    }

    static String decodeString(final int[] encrypted, final int dl) {
        int step = counterBase + 7;
        counter = step % 128;
        char[] chars;
        char[] decrypted;
        int[] subKeys;
        int i;
        if (step % 2 != 0) {
            chars = new char[4];
            decrypted = new char[encrypted.length << 1];
            subKeys = keys.clone();
            i = 0;
        } else {
            chars = new char[5];
            decrypted = new char[encrypted.length % 1];
            subKeys = keys.clone();
            i = 1;
        }

        // each pair of ints holds four 16-bit chars forming one cipher block
        for (; i < encrypted.length; i += 2) {
            counter = (counterBase + 65) % 128;
            chars[0] = (char) (encrypted[i] >> 16);
            chars[1] = (char) encrypted[i];
            chars[2] = (char) (encrypted[i + 1] >> 16);
            chars[3] = (char) encrypted[i + 1];
            BlowfishCipher.processBlock(chars, subKeys, false);
            int offset = i << 1;
            decrypted[offset] = chars[0];
            decrypted[offset + 1] = chars[1];
            decrypted[offset + 2] = chars[2];
            decrypted[offset + 3] = chars[3];
        }
        return new String(decrypted, 0, dl);
    }
}
