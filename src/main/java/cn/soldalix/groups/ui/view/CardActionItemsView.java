package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * A row of action buttons under a message card. Removed buttons go to a view cache that the rows
 * of a list share, and new ones are taken from it first.
 */
public class CardActionItemsView extends LinearLayout {

    private ArrayList<View> viewCache;

    public CardActionItemsView(Context context) {
        super(context);
    }

    public CardActionItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setViewCache(ArrayList<View> viewCache) {
        this.viewCache = viewCache;
    }

    /**
     * Removes every button, keeping them in the view cache.
     */
    public final void removeAllItems() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            removeViewAt(i);
            if (viewCache != null && child instanceof TextView) {
                viewCache.add(child);
            }
        }
    }

    /**
     * Adds a button titled title that calls listener, and returns it.
     */
    public final View addItem(String title, View.OnClickListener listener) {
        TextView item = null;
        if (viewCache != null) {
            for (int i = viewCache.size() - 1; i >= 0; i--) {
                if (viewCache.get(i) instanceof TextView) {
                    item = (TextView) viewCache.remove(i);
                    break;
                }
            }
        }
        if (item == null) {
            item = new TextView(getContext());
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    getResources().getDisplayMetrics());
            item.setPadding(padding, padding, padding, padding);
            item.setGravity(Gravity.CENTER);
            item.setBackgroundResource(android.R.drawable.list_selector_background);
        }
        item.setId(R.id.action_item);
        item.setText(title);
        item.setOnClickListener(listener);
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return item;
    }
}
