/*
 * Touch listener that hands every touch event to Main's gestureDetector and returns the detector's
 * result as the consumed flag.
 */
package cn.soldalix.groups.ui;

import android.view.MotionEvent;
import android.view.View;

final class MainTouchListener implements View.OnTouchListener {
    final Main main;

    MainTouchListener(final Main main) {
        this.main = main;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return main.gestureDetector.onTouchEvent(event);
    }
}
