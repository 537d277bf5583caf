package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A CountEditTextView with a tip line above the edit box.
 */
public class CountEditTextTipView extends CountEditTextView {

    private final TextView tipView;

    public CountEditTextTipView(Context context) {
        this(context, null);
    }

    public CountEditTextTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tipView = new TextView(context);
        tipView.setVisibility(GONE);
        addView(tipView, 0);
    }

    /**
     * An empty tip hides the line.
     */
    public final void setTip(String tip) {
        tipView.setText(tip);
        tipView.setVisibility(tip == null || tip.length() == 0 ? GONE : VISIBLE);
    }
}
