// Stand-in for the Google Maps SDK's map, which no reachable registry serves. It renders nothing
// but a plain colour for each map type; it keeps the state that the app reads back (camera, type,
// markers, listeners) and calls the listeners as a map would: camera idle after a move, a tap on
// its view as a map click, or as a marker click when the tap lands on a marker.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2, MAP_TYPE_TERRAIN = 3, MAP_TYPE_HYBRID = 4;
    private static final int[] TYPE_COLORS = {Color.LTGRAY, 0xFFECEFF1, 0xFF1B5E20, 0xFFD7CCC8, 0xFF4A148C};
    /** Pixels around a marker that still count as a tap on it. */
    private static final float MARKER_RADIUS = 48;

    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnPoiClickListener { void onPoiClick(PointOfInterest poi); }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 3, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean indoorEnabled = true, myLocationEnabled;
    private float touchX = Float.NaN, touchY = Float.NaN;
    private OnCameraIdleListener cameraIdleListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnPoiClickListener poiClickListener;

    GoogleMap(View view) {
        this.view = view;
        view.setBackgroundColor(TYPE_COLORS[mapType]);
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchX = event.getX();
                touchY = event.getY();
            }
            return false;
        });
        view.setOnClickListener(v -> onTap());
    }

    /** A tap without a touch point (a click from the keyboard) lands in the middle of the map. */
    private void onTap() {
        float x = Float.isNaN(touchX) ? view.getWidth() / 2f : touchX;
        float y = Float.isNaN(touchY) ? view.getHeight() / 2f : touchY;
        touchX = touchY = Float.NaN;
        for (Marker marker : new ArrayList<>(markers)) {
            float[] point = toScreen(marker.getPosition());
            if (Math.hypot(point[0] - x, point[1] - y) <= MARKER_RADIUS) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
                    moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
                return;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(fromScreen(x, y));
    }

    /** Pixels for one radian of longitude at the camera's zoom (Web Mercator, 256 px tiles). */
    private double scale() {
        return 256 * Math.pow(2, camera.zoom) / (2 * Math.PI);
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private float[] toScreen(LatLng latLng) {
        double x = Math.toRadians(latLng.longitude - camera.target.longitude) * scale();
        double y = (mercatorY(camera.target.latitude) - mercatorY(latLng.latitude)) * scale();
        return new float[] {(float) (view.getWidth() / 2f + x), (float) (view.getHeight() / 2f + y)};
    }

    private LatLng fromScreen(float x, float y) {
        double lng = camera.target.longitude + Math.toDegrees((x - view.getWidth() / 2f) / scale());
        double my = mercatorY(camera.target.latitude) - (y - view.getHeight() / 2f) / scale();
        return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(my)) - Math.PI / 2), lng);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        // As on a real map, the camera reports idle once the move is done.
        handler.post(() -> {
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options.getPosition());
        markers.add(marker);
        return marker;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        view.setBackgroundColor(TYPE_COLORS[type]);
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnPoiClickListener(OnPoiClickListener listener) {
        poiClickListener = listener;
    }
}
