// Stand-in for Baidu map's LatLng: a point given by latitude and longitude in degrees.
package com.baidu.mapapi.model;

/**
 * A geographical point in degrees.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
