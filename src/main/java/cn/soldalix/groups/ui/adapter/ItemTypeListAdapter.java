package cn.soldalix.groups.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * A list of two row types (0 and 1, say section titles and items). Rows are made per type, enabled
 * per type, and get a background by their place in the run of rows of their type.
 */
public abstract class ItemTypeListAdapter extends BaseListAdapter {

    /**
     * The row at position, of the given type.
     */
    public abstract View getItemView(int position, View convertView, ViewGroup parent, int type);

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = getItemView(position, convertView, parent, type);
        int start = position;
        while (start > 0 && getItemViewType(start - 1) == type) {
            start--;
        }
        boolean hasNext = position + 1 < getCount() && getItemViewType(position + 1) == type;
        int background = getBackgroundRes(position - start, hasNext);
        if (background != 0) {
            view.setBackgroundResource(background);
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return isItemEnabled(position, getItemViewType(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    protected boolean isItemEnabled(int position, int type) {
        return true;
    }

    /**
     * Background drawable of a row, given its index within its run of same-type rows and whether
     * a row of the same type follows; 0 keeps the row's own.
     */
    protected int getBackgroundRes(int positionInType, boolean hasNext) {
        return 0;
    }
}
