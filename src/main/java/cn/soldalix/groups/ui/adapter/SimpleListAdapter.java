package cn.soldalix.groups.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list adapter over a list of items whose rows can each get a background drawable. Subclasses
 * that keep their items themselves override getCount and getItem.
 */
public abstract class SimpleListAdapter<T> extends BaseListAdapter {

    protected List<T> items;

    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sets the background of the row at position, when getItemBackground gives one.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getItemView(position, convertView, parent);
        int background = getItemBackground(position);
        if (background != 0) {
            view.setBackgroundResource(background);
        }
        return view;
    }

    /**
     * Drawable resource of the row's background, or 0 to keep the row's own.
     */
    protected int getItemBackground(int position) {
        return getBackgroundResId(position);
    }

    protected int getBackgroundResId(int position) {
        return getItemLayout(position);
    }

    protected int getItemLayout(int position) {
        return 0;
    }
}
