/*
 * Each item is a String array. TitleAdapter shows element 0 as the title, and element 1 is written
 * into the row's value text, with null shown as empty text.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.hn.yhqjyj.R;

/**
 * Rows of pref_item with a name (key) and its value (value), one per {name, value} pair.
 */
public class KeyValueAdapter extends TitleAdapter<String[]> {

    public KeyValueAdapter(Context context) {
        super(context, R.layout.pref_item, false);
    }

    @Override
    protected CharSequence getTitle(Object item) {
        return ((String[]) item)[0];
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        View view = super.getItemView(position, convertView, parent);
        // An array with fewer than two elements throws ArrayIndexOutOfBoundsException here.
        String value = ((String[]) getItem(position))[1];
        ((TextView) view.findViewById(R.id.value)).setText(value == null ? "" : value);
        return view;
    }
}
