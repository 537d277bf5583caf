package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the user guide. Dragging on past the last page by more than the exceed distance tells
 * the listener, which usually closes the guide.
 */
public class GuideViewPager extends ViewPager {

    private GuideViewPagerListener listener;
    private int pageCount;
    private int exceedDistance;
    private float downX;
    private boolean exceeded;

    public GuideViewPager(Context context) {
        super(context);
    }

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public final void setExceedDistance(int exceedDistance) {
        this.exceedDistance = exceedDistance;
    }

    public final void setListener(GuideViewPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                exceeded = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!exceeded && listener != null && pageCount > 0 && getCurrentItem() == pageCount - 1
                        && downX - ev.getX() > exceedDistance) {
                    exceeded = true;
                    if (listener.onPageExceeded()) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface GuideViewPagerListener {
        /**
         * The user dragged past the last page; returns true when handled.
         */
        boolean onPageExceeded();
    }
}
