// Stand-in for Baidu map's PoiInfo: a place found by a search, with its name, address and point.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * A point of interest.
 */
public class PoiInfo {

    public String name;
    public String address;
    public LatLng location;
}
