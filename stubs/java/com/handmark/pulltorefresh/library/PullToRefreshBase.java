// Stand-in for handmark's PullToRefreshBase under the obfuscated member names the code calls: a
// vertical layout around a scrolling view that asks its listener for a refresh when the view is
// pulled down at its top, or up at its end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Holds the refreshable view under a progress indicator that shows while a refresh runs. A drag
 * of more than 48dp down while the view is at its top calls the listener's a(); with Mode.BOTH, a
 * drag as far up at the view's end calls its b(). The caller ends the refresh with i().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls start a refresh. */
    public enum Mode {
        PULL_FROM_START, BOTH
    }

    /** Hears a pull from the start (a()) and from the end (b()). */
    public interface d {
        void a();

        void b();
    }

    private final T refreshableView;
    private final ProgressBar indicator;
    private final float pullDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private d listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pullDistance = 48 * context.getResources().getDisplayMetrics().density;
        indicator = new ProgressBar(context);
        indicator.setVisibility(GONE);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(indicator, indicatorParams);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the view that scrolls, from the layout's attributes. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view shows its first item at its top. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the view shows its last item at its bottom. */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    /** Sets the refresh listener. */
    public void a(d listener) {
        this.listener = listener;
    }

    /** Sets which pulls start a refresh. */
    public void a(Mode mode) {
        this.mode = mode;
    }

    /** Which pulls start a refresh. */
    public Mode f() {
        return mode;
    }

    /** Whether a refresh runs. */
    public boolean e() {
        return refreshing;
    }

    /** Shows that a refresh runs, one the caller started itself. */
    public void g() {
        setRefreshing(true);
    }

    /** Ends the refresh that runs. */
    public void i() {
        setRefreshing(false);
    }

    /** A set-up call of the original library; the stand-in has no setting for it. */
    public void l() {
    }

    /** A set-up call of the original library; the stand-in has no setting for it. */
    public void B() {
    }

    private void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        indicator.setVisibility(refreshing ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && listener != null) {
                    float dy = event.getY() - downY;
                    if (dy > pullDistance && isReadyForPullStart()) {
                        setRefreshing(true);
                        listener.a();
                    } else if (dy < -pullDistance && mode == Mode.BOTH && isReadyForPullEnd()) {
                        setRefreshing(true);
                        listener.b();
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }
}
