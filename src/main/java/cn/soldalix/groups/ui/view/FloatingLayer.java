package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A dimmed layer over the screen with a tip below a view, shown to guide a new user. A tap
 * anywhere closes it and tells the listener.
 */
public class FloatingLayer implements View.OnClickListener {

    private final Context context;
    private final Handler handler = new Handler();
    private FloatingLayerListener listener;
    private PopupWindow popup;
    private long delay;

    public FloatingLayer(Context context, FloatingLayerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public final void setListener(FloatingLayerListener listener) {
        this.listener = listener;
    }

    /**
     * The next show waits this many milliseconds.
     */
    public final void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * Shows text below target over the window of anchor. side 0 aligns the tip with the target's
     * left edge, 1 with its right edge; offsetX moves it inwards.
     */
    public final void show(final View anchor, final View target, final int side, final int offsetX,
                           final String text) {
        long wait = delay;
        delay = 0;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNow(anchor, target, side, offsetX, text);
            }
        }, wait);
    }

    void showNow(View anchor, View target, int side, int offsetX, String text) {
        if (anchor.getWindowToken() == null) {
            return;
        }
        dismiss();
        FrameLayout layer = new FrameLayout(context);
        layer.setBackgroundColor(0x99000000);
        layer.setOnClickListener(this);

        TextView tip = new TextView(context);
        tip.setText(text);
        tip.setTextColor(Color.WHITE);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int[] loc = new int[2];
        target.getLocationInWindow(loc);
        View root = anchor.getRootView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = loc[1] + target.getHeight();
        if (side == 0) {
            lp.gravity = Gravity.START | Gravity.TOP;
            lp.leftMargin = loc[0] + offsetX;
        } else {
            lp.gravity = Gravity.END | Gravity.TOP;
            lp.rightMargin = root.getWidth() - loc[0] - target.getWidth() + offsetX;
        }
        layer.addView(tip, lp);

        popup = new PopupWindow(layer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.showAtLocation(root, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onFloatingTrigger();
        }
    }

    private void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }

    /**
     * Closes the layer and drops a show still waiting.
     */
    public final void release() {
        handler.removeCallbacksAndMessages(null);
        dismiss();
    }

    public interface FloatingLayerListener {
        /**
         * The user tapped the layer.
         */
        void onFloatingTrigger();
    }
}
