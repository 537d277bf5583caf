// Stand-in for the ipipa framework's ui.adapter.BaseListAdapter (a caller also names it
// ui.adapter.SimpleListAdapter): a list adapter that holds its items and binds each row through a
// view holder.
package cn.ipipa.android.framework.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;

/**
 * Holds a list of items and makes one row per item: a new row gets a holder and a view, which the
 * row keeps in its tag; every row is then bound to its item. Subclasses override one method of
 * each step, under whichever of its names they use: createHolder, createViewHolder, newHolder or
 * newViewHolder; createView, newView or createItemView; bindView or bindItemView.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private List<?> items;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /** Shows these items from now on; the adapter keeps the list itself, not a copy. */
    public void setItems(List<?> items) {
        this.items = items;
    }

    public void setData(List<?> items) {
        setItems(items);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemHolder holder;
        View view = convertView;
        if (view == null) {
            holder = createHolder();
            view = createView(holder, parent);
            view.setTag(holder);
        } else {
            holder = (ListItemHolder) view.getTag();
        }
        bindView(holder, getItem(position), position);
        return view;
    }

    /** Makes the holder of a new row. */
    public ListItemHolder createHolder() {
        return createViewHolder();
    }

    public ListItemHolder createViewHolder() {
        return newHolder();
    }

    public ListItemHolder newHolder() {
        return newViewHolder();
    }

    /** The last name of the holder step: a subclass that overrides none gets rows without one. */
    public ListItemHolder newViewHolder() {
        return null;
    }

    /** Makes the view of a new row and fills the holder's fields from it. */
    public View createView(ListItemHolder holder, ViewGroup parent) {
        return newView(holder, parent);
    }

    public View newView(ListItemHolder holder, ViewGroup parent) {
        return createItemView(holder, parent);
    }

    /** The last name of the view step; every subclass overrides one of the three. */
    public View createItemView(ListItemHolder holder, ViewGroup parent) {
        throw new UnsupportedOperationException(getClass().getName() + " makes no row view");
    }

    /** Shows the item in the row that the holder belongs to. */
    public void bindView(ListItemHolder holder, Object item, int position) {
        bindItemView(holder, item, position);
    }

    /** The last name of the bind step: a subclass that overrides none shows rows unbound. */
    public void bindItemView(ListItemHolder holder, Object item, int position) {
    }
}
