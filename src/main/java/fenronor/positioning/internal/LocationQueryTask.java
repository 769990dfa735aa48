/*
 * Fetches the response for the stored coordinates off the main thread and parses it into a
 * GeoAddress, yielding null when the fetch returns null or an empty body.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.reversegeocoding.GeoAddress;

import android.os.AsyncTask;

public class LocationQueryTask extends AsyncTask {

    private final double lat, lng;

    public LocationQueryTask(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        String response = LocationQuery.fetchLocation(lat,lng);

        if(response == null || response.length() == 0)
        {
            return null;
        }

        GeoAddress address = GeoAddressParser.parseAddress(response);

        return address;

    }
}
