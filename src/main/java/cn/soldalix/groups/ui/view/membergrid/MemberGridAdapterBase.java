package cn.soldalix.groups.ui.view.membergrid;

import android.view.View;
import android.view.ViewGroup;

/**
 * The items of a {@link MemberGrid}. The grid adds its add and remove cells after them and reads
 * its mode back through {@link #getMode()}, so an adapter can show delete buttons in delete mode.
 */
public abstract class MemberGridAdapterBase {

    private MemberGrid grid;

    /**
     * The number of items. A subclass overrides this or getItemCount, which some adapters name it.
     */
    public int getCount() {
        return getItemCount();
    }

    public int getItemCount() {
        throw new UnsupportedOperationException(getClass().getName() + " gives no item count");
    }

    /**
     * The item at position. A subclass overrides this or getGridItem.
     */
    public Object getItem(int position) {
        return getGridItem(position);
    }

    public Object getGridItem(int position) {
        throw new UnsupportedOperationException(getClass().getName() + " gives no items");
    }

    /**
     * The cell of the item at position. A subclass overrides this or getItemView, getView4, getView5
     * or getGridItemView, which older adapters name it.
     */
    public View getView(View convertView, ViewGroup parent, int position) {
        return getItemView(convertView, parent, position);
    }

    public View getItemView(View convertView, ViewGroup parent, int position) {
        return getView4(convertView, parent, position);
    }

    public View getView4(View convertView, ViewGroup parent, int position) {
        return getView5(convertView, parent, position);
    }

    public View getView5(View convertView, ViewGroup parent, int position) {
        return getGridItemView(convertView, parent, position);
    }

    public View getGridItemView(View convertView, ViewGroup parent, int position) {
        throw new UnsupportedOperationException(getClass().getName() + " gives no cell view");
    }

    /** The mode of the grid showing this adapter, 0 while it is not shown. */
    public int getMode() {
        return grid != null ? grid.getMode() : 0;
    }

    public int getFlags() {
        return getMode();
    }

    public int getGridMode() {
        return getMode();
    }

    final void attach(MemberGrid grid) {
        this.grid = grid;
    }
}
