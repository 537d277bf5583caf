package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

/**
 * The panels below a message input (emoticons, apps, recording): each child is one panel, shown
 * one at a time in place of the soft keyboard and as tall as the keyboard was. A child that is a
 * ViewStub is inflated when its panel is first shown.
 */
public class DetectKeyboardFooterPanel extends FrameLayout {

    private ViewStubInflateListener inflateListener;
    private ChildShowListener showListener;
    private ChildHideListener hideListener;
    private DetectKeyboardRelativeLayout keyboardLayout;
    private int currentIndex = -1;

    public DetectKeyboardFooterPanel(Context context) {
        super(context);
    }

    public DetectKeyboardFooterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setOnViewStubInflateListener(ViewStubInflateListener listener) {
        this.inflateListener = listener;
    }

    public final void setListener(ViewStubInflateListener listener) {
        this.inflateListener = listener;
    }

    public final void setOnChildShowListener(ChildShowListener listener) {
        this.showListener = listener;
    }

    public final void setOnChildHideListener(ChildHideListener listener) {
        this.hideListener = listener;
    }

    public final void setKeyboardLayout(DetectKeyboardRelativeLayout layout) {
        this.keyboardLayout = layout;
    }

    /**
     * Makes the panels as tall as the keyboard.
     */
    public final void setKeyboardHeight(int height) {
        setPanelHeight(height);
    }

    public final void setPanelHeight(int height) {
        if (height <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    /**
     * Shows the panel at index and hides the others.
     */
    public final void showPanel(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        View child = getChildAt(index);
        if (child instanceof ViewStub) {
            ViewStub stub = (ViewStub) child;
            int stubId = stub.getId();
            child = stub.inflate();
            if (inflateListener != null) {
                inflateListener.onViewStubInflated(child, stubId);
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (i != index && !(v instanceof ViewStub)) {
                v.setVisibility(GONE);
            }
        }
        child.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        currentIndex = index;
        if (showListener != null) {
            showListener.onChildShown(child, index);
        }
    }

    /**
     * Hides the open panel, unless the hide listener keeps it. Returns true when one was hidden.
     */
    public final boolean hideChildren() {
        int index = currentIndex;
        if (index < 0) {
            return false;
        }
        if (hideListener != null && !hideListener.onPanelHide(index)) {
            return false;
        }
        getChildAt(index).setVisibility(GONE);
        setVisibility(GONE);
        currentIndex = -1;
        if (hideListener != null) {
            hideListener.onChildHidden(index);
        }
        return true;
    }

    /**
     * True when the panel at index is the open one.
     */
    public final boolean canHidePanel(int index) {
        return index >= 0 && index == currentIndex;
    }

    public final boolean isPanelShown() {
        return currentIndex >= 0 && getVisibility() == VISIBLE;
    }

    public final boolean isPanelVisible() {
        return isPanelShown();
    }

    public final boolean isPanelOpen(int index) {
        return isPanelShown() && currentIndex == index;
    }

    public final int getCurrentPanelIndex() {
        return currentIndex;
    }

    public final boolean isKeyboardShowing() {
        return keyboardLayout != null && keyboardLayout.isKeyboardShown();
    }

    /**
     * The keyboard opened or closed: an open keyboard takes the place of the panels.
     */
    public final void onKeyboardChanged(boolean shown, int l, int t, int r, int b) {
        if (shown) {
            if (keyboardLayout != null) {
                setPanelHeight(keyboardLayout.getKeyboardHeight());
            }
            hideChildren();
        }
    }

    public final void onLayoutChanged(boolean changed, int l, int t, int r, int b) {
        onKeyboardChanged(isKeyboardShowing(), l, t, r, b);
    }

    /**
     * The input holding the panels was shown again: it starts with them closed.
     */
    public final void onVisible() {
        hideChildren();
    }

    public interface ViewStubInflateListener {
        /**
         * The stub with id stubId was replaced by view.
         */
        void onViewStubInflated(View view, int stubId);
    }

    /**
     * Told that the panel at index is shown. Screens name this in two ways; the default hands on
     * to the other name.
     */
    public interface ChildShowListener {

        default void onChildShown(View view, int index) {
            onChildShow(view, index);
        }

        default void onChildShow(View view, int index) {
        }
    }

    public interface ChildHideListener {
        /**
         * Asked before the panel at index is hidden; false keeps it open.
         */
        boolean onPanelHide(int index);

        void onChildHidden(int index);
    }
}
