/*
 * Fans each reported Location out to an injected list of LocationSink instances, and when
 * constructed records one active Measurement for the DataUploader held by the injected
 * ScanReporterHolder, through that uploader's client.
 */
package fenronor.positioning.internal;

import android.location.Location;
import android.support.annotation.NonNull;
import android.util.Pair;

import java.util.List;

import javax.inject.Inject;

/**
 * Dispatches location events to all sinks
 */
public final class LocationDispatcher {

    private final LocationDbHelper locationComponent;
    public final List<LocationSink> listeners;
    private final ScanReporterHolder reporterHolder;

    @Inject
    public LocationDispatcher(LocationDbHelper locationComponent, List<LocationSink> listeners, ScanReporterHolder reporterHolder) {
        super();
        this.locationComponent = locationComponent;
        this.listeners = listeners;
        this.reporterHolder = reporterHolder;
        // The reporter is read once here, so the holder must already contain it; the Measurement
        // is keyed by the uploader's runtime class name.
        final DataUploader uploader = this.reporterHolder.reporter;
        final Measurement.Builder task = new Measurement.Builder(uploader.getClass().getName(), uploader);
        task.active = true;
        task.pairs.add(new Pair<>(2L, 3600000L));
        task.expiryWindow = 86400000L;
        uploader.client.record(task.build());
    }

    /**
     * Called to signal new location.
     * @param location new location
     */
    public final void onLocation(@NonNull Location location) {
        // Sinks run one after another on the caller's thread, in list order, so an exception from
        // one sink stops delivery to the rest.
        for (LocationSink listener : this.listeners) {
            listener.handleLocation(location);
        }
    }
}
