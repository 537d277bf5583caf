package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView whose clickable spans (keywords, mentions) respond to taps.
 */
public class LinkTextView extends TextView {

    public LinkTextView(Context context) {
        super(context);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A keyword, such as a topic, that searches for itself when tapped.
     */
    public static class LinkSpan extends ClickableSpan {
        private final String keyword;
        private final int color;
        private final Listener listener;

        public LinkSpan(String keyword, int color, Listener listener) {
            this.keyword = keyword;
            this.color = color;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onSearchText(keyword, widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }

        /**
         * Told that a keyword was tapped. Screens name this in two ways; the default hands on to
         * the other name.
         */
        public interface Listener {

            default void onSearchText(String keyword, View view) {
                onSearchClick(keyword, view);
            }

            default void onSearchClick(String keyword, View view) {
            }
        }
    }
}
