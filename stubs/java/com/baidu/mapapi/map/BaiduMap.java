// Stand-in for Baidu map's BaiduMap: keeps the markers, the shown info window and the centre and
// zoom of its MapView, which draws them on a plain background (no tiles).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;

/**
 * The map a MapView shows: its overlays, the one info window open, and the view's centre and zoom
 * (a Web Mercator zoom level, 256 pixels for the world at level 0).
 */
public final class BaiduMap {

    /** Hears that the map is first shown. */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /** Hears a tap on a marker; returns whether it handled the tap. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final ArrayList<Overlay> overlays = new ArrayList<Overlay>();
    InfoWindow infoWindow;
    OnMapLoadedCallback loadedCallback;
    OnMarkerClickListener markerClickListener;
    LatLng center = new LatLng(0, 0);
    float zoom = 12f;
    private float maxZoom = 21f;
    private float minZoom = 3f;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The stand-in map draws no buildings, with or without this switch. */
    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
        setZoom(zoom);
    }

    /** Adds a marker for the options and returns it. */
    public Overlay addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options.position, options.icon);
        overlays.add(marker);
        view.invalidate();
        return marker;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        overlays.clear();
        showInfoWindow(null);
    }

    /** Shows the info window in place of the one shown before. */
    public void showInfoWindow(InfoWindow window) {
        if (infoWindow != null) {
            view.removeView(infoWindow.view);
        }
        infoWindow = window;
        if (window != null) {
            view.addView(window.view);
        }
        view.invalidate();
    }

    /** Applies a change of centre or zoom, or fits a box into the view as it is sized now. */
    public void setMapStatus(MapStatusUpdate update) {
        if (update.center != null) {
            center = update.center;
        }
        if (update.zoom != null) {
            setZoom(update.zoom);
        }
        if (update.bounds != null) {
            fit(update.bounds);
        }
        view.requestLayout();
        view.invalidate();
    }

    private void fit(LatLngBounds bounds) {
        LatLng ne = bounds.northeast;
        LatLng sw = bounds.southwest;
        center = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
        double width = worldX(ne.longitude) - worldX(sw.longitude);
        double height = worldY(sw.latitude) - worldY(ne.latitude);
        double fitted = maxZoom;
        if (width > 0 && view.getWidth() > 0) {
            fitted = Math.min(fitted, log2(view.getWidth() / width));
        }
        if (height > 0 && view.getHeight() > 0) {
            fitted = Math.min(fitted, log2(view.getHeight() / height));
        }
        setZoom((float) fitted);
    }

    private void setZoom(float zoom) {
        this.zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    /** Where the point falls in the view, as {x, y} pixels. */
    float[] toScreen(LatLng point) {
        double scale = Math.pow(2, zoom);
        float x = (float) ((worldX(point.longitude) - worldX(center.longitude)) * scale) + view.getWidth() / 2f;
        float y = (float) ((worldY(point.latitude) - worldY(center.latitude)) * scale) + view.getHeight() / 2f;
        return new float[] {x, y};
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360 * 256;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
