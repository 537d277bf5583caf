// Stand-in for Baidu map's BitmapDescriptorFactory: makes marker icons from drawable resources.
package com.baidu.mapapi.map;

/**
 * Makes marker icons.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
