package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * Root layout of a screen with a soft keyboard. From its size it works out whether the keyboard
 * is open and how tall it is, and tells its KeyboardStateListener; it also offers the listener
 * the back key before the keyboard takes it.
 */
public class DetectKeyboardRelativeLayout extends RelativeLayout {

    private KeyboardStateListener keyboardStateListener;
    private boolean keyboardShown;
    private int keyboardHeight;

    public DetectKeyboardRelativeLayout(Context context) {
        super(context);
    }

    public DetectKeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectKeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DetectKeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public final void setKeyboardStateListener(KeyboardStateListener listener) {
        this.keyboardStateListener = listener;
    }

    public final void setOnKeyboardListener(KeyboardStateListener listener) {
        this.keyboardStateListener = listener;
    }

    /**
     * Stops the layout from padding itself below a translucent status bar.
     */
    public final void disableStatusBarPadding() {
        setFitsSystemWindows(false);
        setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
    }

    public final boolean isKeyboardShown() {
        return keyboardShown;
    }

    /**
     * Height of the keyboard when it was last open, or 0.
     */
    public final int getKeyboardHeight() {
        return keyboardHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        int screenHeight = getRootView().getHeight();
        int covered = screenHeight - frame.bottom;
        // Less than a fifth of the screen is a navigation bar, not a keyboard.
        boolean shown = screenHeight > 0 && covered > screenHeight / 5;
        if (!changed && shown == keyboardShown) {
            return;
        }
        keyboardShown = shown;
        if (shown) {
            keyboardHeight = covered;
        }
        if (keyboardStateListener != null) {
            if (shown) {
                keyboardStateListener.onKeyboardHeight(covered);
            }
            keyboardStateListener.onKeyboardChanged(shown, l, t, r, b);
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (keyboardStateListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && keyboardStateListener.onKeyBack(event.getKeyCode())) {
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
