package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The extra entries of a message card (its options), one row each with title and subtitle. The
 * listener gives the texts of each entry and hears which was tapped.
 */
public class ExtraItemView extends LinearLayout {

    public ExtraItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExtraItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public final void setItems(List<?> items, Item.Listener listener) {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            addView(new Item(getContext(), String.valueOf(i), items.get(i), listener));
        }
    }

    /**
     * One entry: its title over its subtitle.
     */
    public static final class Item extends TextView implements View.OnClickListener {
        private final String itemId;
        private final Listener listener;

        Item(Context context, String itemId, Object item, Listener listener) {
            super(context);
            this.itemId = itemId;
            this.listener = listener;
            String title = listener.getItemTitle(item);
            String subtitle = listener.getItemSubtitle(item);
            setText(subtitle != null && subtitle.length() > 0 ? title + "\n" + subtitle : title);
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onNoopItem(itemId);
        }

        public interface Listener {
            String getItemTitle(Object item);

            String getItemSubtitle(Object item);

            /**
             * The entry at index itemId was tapped.
             */
            void onNoopItem(String itemId);
        }
    }
}
