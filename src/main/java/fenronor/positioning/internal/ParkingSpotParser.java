/*
 * Fetches nearby parking spots off the main thread and broadcasts them. doInBackground builds a
 * request from the auth token, coordinates and an optional app id, sends it through
 * HttpClientHelper with a timeout argument of 30000, and returns the raw response paired with the
 * caller's Intent. onPostExecute then splits the response into records, turns each into an
 * RTParkingSpot, attaches the list to that Intent and broadcasts it through the stored Context.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.util.RTParkingSpot;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;

public final class ParkingSpotParser extends AsyncTask<Object, Integer, Object[]> {

    private static int[] keySchedule = {};
    private Context context;

    public ParkingSpotParser(Context context) {
        this.context = context;
    }

    @Override
    protected final Object[] doInBackground(Object[] params) {
        double latitude = ((Double) params[0]);
        double longitude = ((Double) params[1]);
        String authToken = (String) params[2];
        long appId = (Long) params[3];
        Intent intent = (Intent) params[4];
        String command = decode(new int[]{}, 31).intern() + authToken + decode(new int[]{}, 32).intern() +
                latitude + decode(new int[]{}, 7).intern() + longitude;
        // An app id of zero means none, so that segment is left out.
        if (appId != 0L) {
            command += decode(new int[]{}, 11).intern() + appId;
        }
        // Every space in the finished command, including any inside the token, becomes an
        // underscore.
        command = command.replace(' ', '_');
        String baseUrl = HttpClientHelper.baseUrl;
        decode(new int[]{}, 8).intern();
        String serverResponse = HttpClientHelper.fetchConcatWithTimeout(baseUrl,
                command, 30000);
        // The Intent rides along so onPostExecute can fill and send it once the request finishes.
        return new Object[] { serverResponse, intent };
    }

    @Override
    protected final void onPostExecute(Object[] result) {
        super.onPostExecute(result);
        Object[] results = (Object[]) result;
        String jsonInfo = (String) results[0];
        ArrayList<RTParkingSpot> parkingSpots = new ArrayList<>();
        // Only the first segment of this split is used below.
        String[] spotsEntries = jsonInfo.split(decode(new int[]{}, 3).intern());
        String spaceString = decode(new int[]{}, 3).intern();
        // An empty response yields no spots, but the Intent is still broadcast with an empty list.
        if (spotsEntries.length > 0 && !jsonInfo.equals("")) {
            String[] infoArray = spotsEntries[0].split(spaceString);
            // Starting at 1 skips the first field of the segment; each later field is one spot
            // record.
            for (int i = 1; i < infoArray.length; ++i) {
                String separator = decode(new int[]{}, 3).intern();
                String[] spotInfo = infoArray[i].split(separator);
                // A record needs at least ten fields: latitude, longitude, user and system report
                // counts, four flags where any nonzero value means true, validity and minutes
                // since taken. A short or unparsable record is dropped on its own without stopping
                // the loop.
                try {
                    double lat = Double.parseDouble(spotInfo[0]);
                    double lon = Double.parseDouble(spotInfo[1]);
                    int userReports = Integer.valueOf(spotInfo[2]);
                    int systemReports = Integer.valueOf(spotInfo[3]);
                    boolean onlyUserReported = Integer.parseInt(spotInfo[4]) == 0 ? false : true;
                    boolean hasEnoughReports = Integer.parseInt(spotInfo[5]) == 0 ? false : true;
                    boolean withReport = Integer.parseInt(spotInfo[6]) == 0 ? false : true;
                    boolean isTaken = Integer.parseInt(spotInfo[7]) == 0 ? false : true;
                    int validity = Integer.valueOf(spotInfo[8]);
                    // The minutes value is parsed as an int and widened to long, so a number
                    // beyond int range fails that record.
                    long takenTimeMinutesAgo = Integer.valueOf(spotInfo[9]);
                    RTParkingSpot spot = new RTParkingSpot(lat, lon, userReports, systemReports, onlyUserReported, hasEnoughReports,
                            withReport, isTaken, validity, takenTimeMinutesAgo);
                    parkingSpots.add(spot);
                } catch (Exception ignored) {
                }
            }
        }
        Intent intent = (Intent) results[1];
        // Receivers must read the list under this same extra key.
        intent.putParcelableArrayListExtra(decode(new int[]{}, 5).intern(), parkingSpots);
        this.context.sendBroadcast(intent);
    }

    // Decodes an obfuscated string constant, four characters per block.
    private static String decode(int[] data, int length) {
        char[] block = new char[4];
        // Each int packs two 16-bit chars, high half first, so the buffer holds two chars per int
        // and length trims it afterwards.
        char[] result = new char[data.length << 1];
        // Each call works on its own copy of the key schedule, so the shared array is never passed
        // to BlockCipher.apply.
        int[] keys = keySchedule.clone();
        // Ints are consumed in pairs, so data needs an even length.
        for (int i = 0; i < data.length; i += 2) {
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >> 16);
            block[3] = (char) data[i + 1];
            BlockCipher.apply(block, keys, false);
            int offset = i << 1;
            result[offset] = block[0];
            result[offset + 1] = block[1];
            result[offset + 2] = block[2];
            result[offset + 3] = block[3];
        }
        return new String(result, 0, length);
    }
}
