/*
 * An AsyncTask that scores each POI by how well the location's accuracy circle overlaps its
 * polygon. Scoring runs in doInBackground from the fields set in the constructor, and the execute
 * parameters are ignored. onPostExecute then hands the map and the location's fix time to the
 * ResultListener on the main thread. POIs with no hits are left out of the map.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.api.poi.POI;

import android.location.Location;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PoiScoreTask extends AsyncTask<Object, Object, Object> {

    @Override
    protected final void onPostExecute(Object mResult) {
        super.onPostExecute(mResult);
        // The result is always the HashMap built by doInBackground, so the cast holds.
        listener.onResult((Map<POI, Float>) mResult, mLocation.getTime());
    }

    public interface ResultListener {
        public void onResult(Map<POI, Float> result, long time);
    }

    private PoiCache owner;

    private final Location mLocation;
    private final List<POI> mPois;

    private final ResultListener listener;

    public PoiScoreTask(PoiCache owner, Location location, List<POI> pois, ResultListener listener) {
        this.owner = owner;
        this.mLocation = location;
        this.mPois = pois;
        this.listener = listener;
    }

    // Scores each POI by how many of 16 points on the accuracy circle fall inside its polygon,
    // with the location itself counting 4; the score is the sum divided by 20.
    @Override
    protected final Object doInBackground(Object[] params) {
        Location location = mLocation;
        List<POI> pois = mPois;
        HashMap<POI, Float> map = new HashMap<POI, Float>();
        // accuracy in kilometres converted to degrees
        double radDegrees = ((float) location.getAccuracy() / 1000) * 0.0090437173295711;
        double locLatitude = location.getLatitude();
        double locLongitude = location.getLongitude();
        for (POI poi : pois) {
            int hits = 0;
            for (int i = 0; i < 16; ++i) {
                // Angles step by π/8, so i from 0 to 15 visits 16 points spaced 22.5° apart. At i
                // = 4 the whole offset is in longitude.
                double latDeviation = radDegrees * Math.cos(Math.PI / 8 * i);
                double longDeviation = radDegrees * Math.sin(Math.PI / 8 * i);
                Point point = new Point(locLatitude + latDeviation, locLongitude + longDeviation);
                if (poi.getPolygon().contains(point)) hits++;
            }
            if (poi.getPolygon().contains(new Point(location.getLatitude(), location.getLongitude())))
                hits += 4;
            // Float division keeps the fraction. Eight ring hits plus the centre give (8 + 4) / 20
            // = 0.6, and all twenty give 1.0.
            if (hits != 0) map.put(poi, hits / 20f);
        }
        return map;
    }
}
