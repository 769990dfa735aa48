/*
 * Runs one HTTP lookup off the main thread: the query carries the location's latitude and
 * longitude, a value from the mode settings and a value from the endpoint config, and the raw
 * response goes back to the callback with the same location and config.
 */
package fenronor.positioning.internal;

import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;

final class LocationFetchTask extends AsyncTask {

    private Location location;
    private ModeEntry config;
    private Callback callback;
    private EndpointConfig request;


    /**
     * Lets the caller match each response to the location and config that produced it.
     */
    public interface Callback {
        void onResult(String result, Location location, ModeEntry config);
    }


     public LocationFetchTask (String url,  Location location, ModeEntry config, Callback callback) {
        this.location = location;
        this.config = config;
        this.callback = callback;
        // Reads config.settings, so config must not be null.
        this.request = new EndpointConfig(url, config.settings.apiKey);
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        Uri.Builder uriBuilder = Uri.parse(request.name)
                .buildUpon()
                .appendQueryParameter(EndpointConfig.decodeChars(-22, (byte) 21, (short) 0, 443574231, 1154452763).intern(), String.valueOf(location.getLatitude()))
                .appendQueryParameter(EndpointConfig.decodeChars(-22, (byte) -35, (short) 0, 443574231, 1154452766).intern(), String.valueOf(location.getLongitude()))
                .appendQueryParameter(EndpointConfig.decodeChars(-22, (byte) -55, (short) 0, 443574237, 1154452770).intern(), String.valueOf(config.settings.requestValue))
                .appendQueryParameter(EndpointConfig.decodeChars(-22, (byte) 107, (short) 0, 443574241, 1154452773).intern(), request.value);

        return HttpClientHelper.fetchWithTimeout(uriBuilder.build().toString(), 90 * 1000);
    }


    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute((String) result);
        // onPostExecute runs on the main thread, so the callback does too.
        callback.onResult((String)result, location, config);
    }
}
