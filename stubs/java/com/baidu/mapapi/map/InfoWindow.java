// Stand-in for Baidu map's InfoWindow: a caller's view shown above a point of the map.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * A view whose bottom centre stands at a point, moved up by -yOffset pixels (a negative offset
 * lifts it).
 */
public final class InfoWindow {

    final View view;
    final LatLng position;
    final int yOffset;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
    }
}
