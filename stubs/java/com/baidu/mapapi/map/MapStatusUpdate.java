// Stand-in for Baidu map's MapStatusUpdate: a change of the map's centre, zoom or both.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * A change to apply through BaiduMap.setMapStatus: a new centre, a new zoom, or a box to fit.
 */
public final class MapStatusUpdate {

    final LatLng center;
    final Float zoom;
    final LatLngBounds bounds;

    MapStatusUpdate(LatLng center, Float zoom, LatLngBounds bounds) {
        this.center = center;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
