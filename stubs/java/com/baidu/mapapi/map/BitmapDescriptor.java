// Stand-in for Baidu map's BitmapDescriptor: names the drawable a marker is drawn with.
package com.baidu.mapapi.map;

/**
 * A marker icon: a drawable resource of the app, which the MapView draws.
 */
public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
