/*
 * Wraps screen content in a FrameLayout that watches touches through a GestureDetector and calls
 * onBackRequested on a fast rightward fling that starts within 32 dp of the left edge. Events are
 * fed to the detector while being offered for interception, so children still receive them, and
 * again in onTouchEvent when no child took the gesture.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds a screen's content and takes a quick swipe to the right, started near the left edge, as a
 * request to go back.
 */
public class PanelLayout extends FrameLayout {

    /** Told when the person swipes the panel away. */
    public interface PanelListener {
        void onBackRequested();
    }

    private final PanelListener listener;
    private final GestureDetector detector;
    private final float edgeWidth;

    public PanelLayout(Context context, PanelListener listener) {
        super(context);
        this.listener = listener;
        edgeWidth = 32 * getResources().getDisplayMetrics().density;
        detector = new GestureDetector(context, new SwipeDetector());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A gesture no child took is claimed only if it starts inside the edge strip;
            // returning false elsewhere means the rest of that gesture never reaches this view.
            return event.getX() <= edgeWidth;
        }
        detector.onTouchEvent(event);
        return true;
    }

    private final class SwipeDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The fling must be rightward, mostly horizontal (x speed over twice the y speed) and
            // longer than a quarter of the width: on a 1080-pixel panel that is more than 270
            // pixels.
            if (e1 != null && e1.getX() <= edgeWidth && velocityX > Math.abs(velocityY) * 2
                    && e2.getX() - e1.getX() > getWidth() / 4) {
                listener.onBackRequested();
                return true;
            }
            return false;
        }
    }
}
