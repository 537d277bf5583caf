// Stand-in for Baidu map's UiSettings: the stand-in map takes no gestures, so there is nothing to
// switch.
package com.baidu.mapapi.map;

/**
 * The map's gesture switches.
 */
public final class UiSettings {

    UiSettings() {
    }

    /** The stand-in map does not pan, with or without this switch. */
    public void setScrollGesturesEnabled(boolean enabled) {
    }
}
