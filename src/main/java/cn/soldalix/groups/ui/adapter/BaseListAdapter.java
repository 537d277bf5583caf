package cn.soldalix.groups.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Base of the app's list adapters. A subclass gives the row view by overriding getItemView, or
 * createItemView or getView8, which older adapters name it.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    public View createItemView(int position, View convertView, ViewGroup parent) {
        return getView8(position, convertView, parent);
    }

    public View getView8(int position, View convertView, ViewGroup parent) {
        throw new UnsupportedOperationException(getClass().getName() + " gives no row view");
    }
}
