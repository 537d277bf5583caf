package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of an ExpandTextLayout. It tells the layout after each layout pass, so the layout can
 * offer "full text" only when the text is longer than the collapsed lines.
 */
public class ExpandTextView extends TextView {

    private Runnable onLaidOut;

    public ExpandTextView(Context context) {
        super(context);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final void setOnLaidOut(Runnable onLaidOut) {
        this.onLaidOut = onLaidOut;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (onLaidOut != null) {
            post(onLaidOut);
        }
    }
}
