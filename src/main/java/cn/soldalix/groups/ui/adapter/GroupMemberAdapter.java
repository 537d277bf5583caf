/*
 * Renders a flat list of GroupInfo2 entries as category headers and member rows. getItemViewType
 * splits them by whether getId() is null, getItemView inflates list_section_item or
 * select_list_item per type, and isEnabled lets only member rows be tapped. The caller supplies
 * the list and the selected ids, and each member's check box is ticked when the string form of its
 * id is in that selection.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.hn.yhqjyj.R;

/**
 * Members grouped under their categories. A row without an id is a category title; the others
 * are members with a check box ticked when their id is selected.
 */
public class GroupMemberAdapter extends BaseListAdapter {

    private final LayoutInflater inflater;
    /**
     * Held as given and null until setItems; getCount then reports 0 rows.
     */
    private List<GroupInfo2> items;
    private List<String> selectedIds;

    public GroupMemberAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public final void setItems(List<GroupInfo2> items) {
        this.items = items;
    }

    public final void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks a null id (a header) and 1 any other. Both values stay below the count of
        // 2, as ListView requires for recycling convertView per type.
        return items.get(position).getId() == null ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 1;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        GroupInfo2 item = items.get(position);
        // Because recycling is per type, a convertView reaching this branch is always a section
        // row, and below always a member row.
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_section_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.section_title)).setText(item.getName());
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(item.getName());
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        // Ids are compared as text: an id of 42 matches the entry "42" in selectedIds. A null
        // selection ticks nothing.
        checkBox.setChecked(selectedIds != null && selectedIds.contains(String.valueOf(item.getId())));
        return convertView;
    }
}
