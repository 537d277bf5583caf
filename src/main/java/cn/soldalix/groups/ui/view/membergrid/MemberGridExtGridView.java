package cn.soldalix.groups.ui.view.membergrid;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link MemberGrid} as tall as all its rows, for use inside a scrolling parent.
 */
public class MemberGridExtGridView extends MemberGrid {

    public MemberGridExtGridView(Context context) {
        super(context);
    }

    public MemberGridExtGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
