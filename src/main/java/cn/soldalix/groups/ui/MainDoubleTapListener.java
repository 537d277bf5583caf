/*
 * Gesture listener that, on a double tap, scrolls Main's message list fragment to the top when
 * that fragment exists.
 */
package cn.soldalix.groups.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.soldalix.groups.ui.fragment.CardMessageListFragment;

final class MainDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    final Main main;

    MainDoubleTapListener(final Main main) {
        this.main = main;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        CardMessageListFragment fragment = main.mainFragment;
        if (fragment != null) {
            fragment.scrollToTop();
        }

        // Returns the SimpleOnGestureListener default of false, so the tap is not reported as
        // consumed.
        return super.onDoubleTap(e);
    }
}
