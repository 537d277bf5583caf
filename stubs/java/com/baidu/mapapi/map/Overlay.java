// Stand-in for Baidu map's Overlay: something drawn on the map, carrying the caller's extra data.
package com.baidu.mapapi.map;

import android.os.Bundle;

/**
 * A thing on the map, with a bundle the caller may attach to it.
 */
public class Overlay {

    private Bundle extraInfo;

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
