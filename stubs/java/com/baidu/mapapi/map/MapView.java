// Stand-in for Baidu map's MapView: a plain view that draws its map's markers and shows its info
// window over a flat background; it loads no tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows a BaiduMap: each marker's icon with its bottom centre on the marker's point, and the info
 * window's view above its point. Tells the map's callback once it is first laid out, and the
 * marker listener of taps on a marker's icon.
 */
public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private final int defaultIconSize;
    private boolean loaded;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultIconSize = Math.round(24 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDF));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing runs in the background to pause. */
    public void onPause() {
    }

    /** Nothing runs in the background to resume. */
    public void onResume() {
    }

    /** Nothing is held outside the view to release. */
    public void onDestroy() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        InfoWindow window = map.infoWindow;
        if (window != null) {
            View v = window.view;
            float[] p = map.toScreen(window.position);
            int l = Math.round(p[0] - v.getMeasuredWidth() / 2f);
            int b = Math.round(p[1]) + window.yOffset;
            v.layout(l, b - v.getMeasuredHeight(), l + v.getMeasuredWidth(), b);
        }
        if (!loaded && map.loadedCallback != null) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    map.loadedCallback.onMapLoaded();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay o : map.overlays) {
            if (o instanceof Marker) {
                Marker m = (Marker) o;
                Drawable icon = iconOf(m);
                if (icon != null) {
                    icon.setBounds(iconBounds(m, icon));
                    icon.draw(canvas);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && map.markerClickListener != null) {
            for (int i = map.overlays.size() - 1; i >= 0; i--) {
                Overlay o = map.overlays.get(i);
                if (o instanceof Marker) {
                    Marker m = (Marker) o;
                    Rect r = iconBounds(m, iconOf(m));
                    if (r.contains((int) event.getX(), (int) event.getY())) {
                        return map.markerClickListener.onMarkerClick(m);
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private Drawable iconOf(Marker marker) {
        return marker.icon == null ? null : getResources().getDrawable(marker.icon.resourceId);
    }

    private Rect iconBounds(Marker marker, Drawable icon) {
        int w = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : defaultIconSize;
        int h = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : defaultIconSize;
        float[] p = map.toScreen(marker.position);
        int l = Math.round(p[0] - w / 2f);
        int b = Math.round(p[1]);
        return new Rect(l, b - h, l + w, b);
    }
}
