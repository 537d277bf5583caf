/*
 * Shows a red "+1" in a popup that ignores touches, above a button, and animates it rising and
 * fading over DURATION ms. When the animation ends, it calls this object's run(), which dismisses
 * the popup. cancel stops the animation and dismisses the popup at once. The same popup and text
 * are reused, so each start ends any play still running.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The "+1" that rises from a like button and fades out.
 */
public class LikeAnimator implements Runnable {

    private static final long DURATION = 600;

    private final PopupWindow popup;
    private final TextView textView;
    private final int rise;

    public LikeAnimator(Context context) {
        textView = new TextView(context);
        textView.setText("+1");
        textView.setTextColor(Color.RED);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setTouchable(false);
        rise = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Plays the animation above button, in the window of parent.
     */
    public final void start(View parent, View button) {
        // A popup cannot be shown until parent is attached to a window, so the call does nothing
        // before then.
        if (parent == null || button == null || parent.getWindowToken() == null) {
            return;
        }
        cancel();
        int[] loc = new int[2];
        button.getLocationInWindow(loc);
        textView.setAlpha(1f);
        // The text starts rise pixels low and animates to 0, so it climbs by rise.
        textView.setTranslationY(rise);
        popup.setHeight(rise * 2);
        // The coordinates come from getLocationInWindow. For a button at (100, 500), 60 wide, with
        // rise 120, the popup sits at x 130, y 260, twice rise tall, ending at the button's top.
        popup.showAtLocation(parent, Gravity.NO_GRAVITY, loc[0] + button.getWidth() / 2, loc[1] - rise * 2);
        // The end action is this object, so run() dismisses the popup once the fade is done.
        textView.animate().translationY(0).alpha(0f).setDuration(DURATION).withEndAction(this);
    }

    public final void play(View parent, View button) {
        start(parent, button);
    }

    @Override
    public void run() {
        // run is also reached through cancel when nothing is showing, hence the check.
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    public final void cancel() {
        textView.animate().cancel();
        run();
    }

    /**
     * Only cancels; the popup and text stay usable for a later start.
     */
    public final void release() {
        cancel();
    }
}
