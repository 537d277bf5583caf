package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;

/**
 * The members grid of a group screen: a {@link MemberGridExtGridView} (as tall as its rows) that
 * reports each layout, so the screen can read the number of columns it got.
 */
public class MembersGridView extends MemberGridExtGridView {

    /** Told after the grid has laid out its cells. */
    public interface OnGridLaidOutListener {
        void onGridLaidOut(MembersGridView grid);
    }

    private OnGridLaidOutListener laidOutListener;

    public MembersGridView(Context context) {
        super(context);
    }

    public MembersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGridLaidOutListener(OnGridLaidOutListener l) {
        laidOutListener = l;
    }

    /** Leaves delete mode, keeping the other mode bits. */
    public void resetMode() {
        setMode(getMode() & ~MODE_DELETE);
    }

    /** The number of cells in the first row as laid out, 0 before layout. */
    public int getColumnCount() {
        int count = getChildCount();
        if (count == 0) {
            return 0;
        }
        int top = getChildAt(0).getTop();
        int columns = 1;
        while (columns < count && getChildAt(columns).getTop() == top) {
            columns++;
        }
        return columns;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (laidOutListener != null) {
            laidOutListener.onGridLaidOut(this);
        }
    }
}
