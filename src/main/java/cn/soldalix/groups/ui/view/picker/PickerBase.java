package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.soldalix.hn.yhqjyj.R;

/**
 * A panel that a screen shows in its layout to pick a value: a bar with cancel and OK above the
 * platform pickers that the subclass adds. The buttons are reported to the picker listener, which
 * reads the value back from the subclass.
 */
public abstract class PickerBase extends LinearLayout implements View.OnClickListener {

    /**
     * Told when the person cancels or confirms the pick; a screen implements onPickerCancel and
     * onPickerConfirm or the names other screens give them.
     */
    public interface PickerListener {
        default void onPickerCancel() {
            onPickerCancelled();
        }

        default void onPickerCancelled() {
            onPickerDismissed();
        }

        default void onPickerDismissed() {
        }

        default void onPickerConfirm() {
            onPickerConfirmed();
        }

        default void onPickerConfirmed() {
            onDatePicked();
        }

        default void onDatePicked() {
        }

        /**
         * True lets the picker hide itself when cancelled.
         */
        default boolean canDismiss() {
            return false;
        }
    }

    private final Button cancelButton;
    private PickerListener pickerListener;

    public PickerBase(Context context) {
        this(context, null);
    }

    public PickerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        cancelButton = new Button(context);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(this);
        bar.addView(cancelButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button okButton = new Button(context);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(this);
        bar.addView(okButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPickerListener(PickerListener l) {
        pickerListener = l;
    }

    @Override
    public void onClick(View v) {
        if (pickerListener == null) {
            return;
        }
        if (v == cancelButton) {
            if (pickerListener.canDismiss()) {
                setVisibility(GONE);
            }
            pickerListener.onPickerCancel();
        } else {
            pickerListener.onPickerConfirm();
        }
    }
}
