/*
 * Counts double taps on the settings title. Once three have been counted, each further double tap
 * quietly copies the database through backupDatabase(true). onDown returns true so the detector
 * keeps receiving the rest of the gesture.
 */
package cn.soldalix.groups.ui.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    final SettingsFragment fragment;

    DoubleTapListener(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // doubleTapCount starts at 0. Taps one to three raise it to 3, so the fourth tap is the
        // first to pass this test; nothing here resets it.
        if (fragment.doubleTapCount > 2) {
            fragment.backupDatabase(true);
            return true;
        } else {
            ++fragment.doubleTapCount;
            return super.onDoubleTap(e);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }
}
