// Stand-in for the ipipa framework's checkable row layout (the callers also name it
// checkable.CheckableGroupLayout, widget.CheckableGroup and widget.CheckableView, and place it in
// ui.view.check and ui.view.checkable too): a LinearLayout that a ListView's choice mode can check,
// passing the state on to its check box.
package cn.ipipa.android.framework.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A row that holds a checked state, shows it in its drawable state (state_checked, for
 * backgrounds and children that duplicate their parent's state) and hands it on to the check box
 * attached to it.
 */
public class CheckableLayout extends LinearLayout implements Checkable {

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;
    private CheckBox checkBox;

    public CheckableLayout(Context context) {
        super(context);
    }

    public CheckableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Attaches the check box that shows this row's state. The row takes the clicks, so the box
     * does not take them itself.
     */
    public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
        if (checkBox != null) {
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            checkBox.setChecked(checked);
        }
    }

    public void attachCheckBox(CheckBox checkBox) {
        setCheckBox(checkBox);
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
