// Stand-in for Google Play services maps (play-services-maps MapView). The served AAR needs the Google Play
// services app on the device, which no machine here has.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * A plain view with no map tiles. It draws the markers and the my-location dot of its GoogleMap
 * where they lie relative to the camera, in the Web Mercator scale of the camera's zoom.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Hands the map to the callback on the main thread, after this call returns, as the real map does.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(232, 229, 222));
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        for (Marker marker : map.getMarkers()) {
            float[] p = toScreen(marker.getPosition());
            paint.setColor(Color.rgb(200, 40, 40));
            canvas.drawCircle(p[0], p[1], 10 * getResources().getDisplayMetrics().density, paint);
            if (marker.getTitle() != null) {
                canvas.drawText(marker.getTitle(), p[0] + 14 * getResources().getDisplayMetrics().density, p[1], paint);
            }
        }
        if (map.getMyLocation() != null) {
            float[] p = toScreen(new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude()));
            paint.setColor(Color.rgb(30, 110, 230));
            canvas.drawCircle(p[0], p[1], 7 * getResources().getDisplayMetrics().density, paint);
        }
    }

    private float[] toScreen(LatLng point) {
        LatLng target = map.getCameraTarget();
        double worldSize = 256 * Math.pow(2, map.getCameraZoom()) * getResources().getDisplayMetrics().density;
        double dx = (mercatorX(point) - mercatorX(target)) * worldSize;
        double dy = (mercatorY(point) - mercatorY(target)) * worldSize;
        return new float[]{(float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy)};
    }

    private static double mercatorX(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
