/*
 * Badge that shows nothing, a dot or a number. init reads the NOTIFY_NUMBER_VIEW attributes. When
 * the inflate flag is true, which is the default, it inflates a layout into itself, binds the
 * count and circle views at once, and applies optional drawables. Otherwise those children must
 * come from XML and are bound in onFinishInflate. setNumber switches between the three states.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.hn.yhqjyj.R;
import cn.soldalix.hn.yhqjyj.res.CountEditTextStyleable;

/**
 * 提示红点或数字
 */
public class NotifyNumberView extends LinearLayout {

    private TextView countView;
    private ImageView circleView;
    private boolean inflated;

    public NotifyNumberView(Context context) {
        super(context);
        init(context, null);
    }

    @SuppressWarnings("UnusedDeclaration")
    public NotifyNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void bindViews() {
        countView = (TextView) findViewById(R.id.count);
        circleView = (ImageView) findViewById(R.id.circle);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, CountEditTextStyleable.NOTIFY_NUMBER_VIEW);
        // Indexes 0 to 3 are positions in the NOTIFY_NUMBER_VIEW array: inflate flag, layout,
        // count background, circle image.
        inflated = array.getBoolean(0, true);
        if (inflated) {
            int layout = array.getResourceId(1, R.layout.notify_number_view_inner);
            Drawable countIcon = array.getDrawable(2);
            Drawable circleIcon = array.getDrawable(3);
            // Recycled before inflating, once the drawables have been read; the else branch
            // recycles as well.
            array.recycle();
            inflate(context, layout, this);
            bindViews();
            if (countIcon != null) {
                countView.setBackgroundDrawable(countIcon);
            }
            if (circleIcon != null) {
                circleView.setImageDrawable(circleIcon);
            }
        } else {
            array.recycle();
        }
    }

    /**
     * 0 hides the whole view; a negative number shows only the dot; 1 to 99 show the digits;
     * larger values show "...", so 150 shows "...". Requires the child views to be bound already.
     */
    public final void setNumber(int number) {
        if (number == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            if (number < 0) {
                circleView.setVisibility(VISIBLE);
                countView.setVisibility(GONE);
            } else {
                circleView.setVisibility(GONE);
                countView.setVisibility(VISIBLE);
                if (number <= 99) {
                    countView.setText(String.valueOf(number));
                } else {
                    countView.setText("...");
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children declared in XML exist only after inflation, so the views are bound here when
        // init did not inflate its own layout.
        if (!inflated) {
            bindViews();
        }
    }
}
