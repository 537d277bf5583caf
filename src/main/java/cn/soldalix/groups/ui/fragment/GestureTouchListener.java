/*
 * Routes every touch on the settings title into a GestureDetectorCompat built with
 * DoubleTapListener. The detector's return value is passed back as is, and it is true on the down
 * event because DoubleTapListener.onDown returns true.
 */
package cn.soldalix.groups.ui.fragment;

import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener {
    final SettingsFragment fragment;
    final GestureDetectorCompat gestureDetector;

    GestureTouchListener(SettingsFragment settingsFragment, GestureDetectorCompat gestureDetector) {
        this.fragment = settingsFragment;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
