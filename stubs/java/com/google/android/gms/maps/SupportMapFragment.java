/* Stand-in for Google Maps' SupportMapFragment (not served in a support-library build). */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a plain map (a grid with the markers, Web Mercator projection around the camera) and
 * hands its GoogleMap to the getMapAsync callbacks on the main thread once its view exists.
 */
public class SupportMapFragment extends Fragment {

    private static final double TILE_SIZE = 256.0;

    private GoogleMap map;
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PlainMapView view = new PlainMapView(inflater.getContext());
        map = new GoogleMap(view);
        view.map = map;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : pendingCallbacks) {
            deliver(callback);
        }
        pendingCallbacks.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            deliver(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap readyMap = map;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(readyMap);
            }
        });
    }

    private static double worldSize(float zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    /** World pixel x of a longitude at a zoom. */
    private static double worldX(double longitude, float zoom) {
        return (longitude + 180.0) / 360.0 * worldSize(zoom);
    }

    /** World pixel y of a latitude at a zoom. */
    private static double worldY(double latitude, float zoom) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    /**
     * The place dx, dy pixels from the camera target.
     */
    static LatLng offsetToLatLng(LatLng target, float zoom, float dx, float dy) {
        double size = worldSize(zoom);
        double x = worldX(target.longitude, zoom) + dx;
        double y = worldY(target.latitude, zoom) + dy;
        double longitude = x / size * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * y / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }

    private static final class PlainMapView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private GoogleMap map;

        PlainMapView(Context context) {
            super(context);
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(232, 228, 220));
            if (map == null) {
                return;
            }
            float centreX = getWidth() / 2f;
            float centreY = getHeight() / 2f;
            paint.setColor(Color.rgb(255, 255, 255));
            paint.setStrokeWidth(2f);
            // The grid lines are fixed to the view and follow neither the camera nor the zoom,
            // unlike Google Maps, whose tiles move and scale with the camera.
            for (int i = 0; i <= 8; i++) {
                canvas.drawLine(getWidth() * i / 8f, 0, getWidth() * i / 8f, getHeight(), paint);
                canvas.drawLine(0, getHeight() * i / 8f, getWidth(), getHeight() * i / 8f, paint);
            }
            LatLng target = map.getCameraTarget();
            float zoom = map.getZoom();
            paint.setTextSize(32f);
            for (Marker marker : map.getMarkers()) {
                float x = centreX + (float) (worldX(marker.getPosition().longitude, zoom) - worldX(target.longitude, zoom));
                float y = centreY + (float) (worldY(marker.getPosition().latitude, zoom) - worldY(target.latitude, zoom));
                paint.setColor(Color.rgb(219, 68, 55));
                canvas.drawCircle(x, y - 20f, 16f, paint);
                if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                    paint.setColor(Color.BLACK);
                    canvas.drawText(marker.getTitle(), x - paint.measureText(marker.getTitle()) / 2f, y - 48f, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Any finger lift counts as a tap, a drag included, and touch never moves the camera,
            // unlike Google Maps, where a drag pans the map and only a tap reaches onMapClick.
            if (event.getAction() == MotionEvent.ACTION_UP && map != null) {
                map.onTap(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
            }
            return true;
        }
    }
}
