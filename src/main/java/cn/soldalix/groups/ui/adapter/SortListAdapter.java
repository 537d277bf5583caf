/*
 * Shows a list of group entries as one name per row and lets a DragListView reorder them through
 * move. Each move reorders the list and redraws it. Afterwards getItems returns the same list
 * object in its new order.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import cn.soldalix.groups.logic.list.GroupListLoader2;
import cn.soldalix.groups.ui.view.DragListView;

/**
 * The groups in the order the user arranges them by dragging, one name per row.
 */
public class SortListAdapter extends BaseListAdapter implements DragListView.DragAdapter {

    private final LayoutInflater inflater;
    private ArrayList<GroupListLoader2.GroupEntry> items;

    public SortListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list is stored as given, not copied, so move reorders the caller's own list.
     */
    public final void setItems(ArrayList<GroupListLoader2.GroupEntry> items) {
        this.items = items;
    }

    /**
     * The entries in their current order.
     */
    public final ArrayList<GroupListLoader2.GroupEntry> getItems() {
        return items;
    }

    @Override
    public void move(int from, int to) {
        // The index to applies to the list after the removal. Example: [A, B, C] with move(0, 2)
        // removes A to give [B, C], then adds it at 2 to give [B, C, A]. An index out of range
        // throws IndexOutOfBoundsException.
        items.add(to, items.remove(from));
        notifyDataSetChanged();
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

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_1 is a TextView, which is why the cast below works.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(items.get(position).getName());
        return convertView;
    }
}
