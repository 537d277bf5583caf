/*
 * Reports only height changes of this RelativeLayout to a single listener; a change of width alone
 * is not passed on.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that reports changes of its height, such as when the soft keyboard opens.
 */
public class KnownSizeChangeRelativeLayout extends RelativeLayout {

    /**
     * One listener at a time: setting another replaces it, and null stops the reports.
     */
    private SizeChangeListener sizeChangeListener;

    public KnownSizeChangeRelativeLayout(Context context) {
        super(context);
    }

    public KnownSizeChangeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KnownSizeChangeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setSizeChangeListener(SizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On the first layout oldh is 0, so the listener first hears (h, 0).
        if (sizeChangeListener != null && h != oldh) {
            sizeChangeListener.onSizeChanged(h, oldh);
        }
    }

    public interface SizeChangeListener {
        /**
         * The height changed from oldHeight to height.
         */
        void onSizeChanged(int height, int oldHeight);
    }
}
