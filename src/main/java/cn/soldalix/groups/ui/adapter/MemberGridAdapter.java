/*
 * Feeds a MemberGrid with MemberItem cells built from grid_item_select. getView loads the icon
 * through ImageLoader, sets the name and ticks the check box when the item's id, as a string, is
 * in selectedIds. Each check box carries its position and its parent as tags, so onClick can flip
 * the tick and call the OnItemClickListener with the grid, the position, the value 2, the box and
 * the item. Items, selection and listener are held as given and can be replaced at any time.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridAdapterBase;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.hn.yhqjyj.R;

/**
 * Choices shown in a MemberGrid, each with icon, name and a check box ticked when its id is
 * selected. A tap on the check box is reported like a tap on the cell.
 */
public class MemberGridAdapter extends MemberGridAdapterBase implements View.OnClickListener {

    private final LayoutInflater inflater;
    private List<ResourceListResponse.MemberItem> items;
    private List<String> selectedIds;
    private MemberGrid.OnItemClickListener listener;

    /**
     * The choices are the same for every user; userId, the current user, is not consulted.
     */
    public MemberGridAdapter(Context context, String userId) {
        this.inflater = LayoutInflater.from(context);
    }

    public final void setItems(List<ResourceListResponse.MemberItem> items) {
        this.items = items;
    }

    public final void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    /**
     * Both listener setters write the same field, so whichever runs last wins.
     */
    public final void setListener(MemberGrid.OnItemClickListener listener) {
        this.listener = listener;
    }

    public final void setOnItemClickListener(MemberGrid.OnItemClickListener listener) {
        this.listener = listener;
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
    public View getView(View convertView, ViewGroup parent, int position) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_select, parent, false);
        }
        ResourceListResponse.MemberItem item = items.get(position);
        ImageLoader.displayIcon((ImageView) convertView.findViewById(R.id.icon), item.getIcon());
        ((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        // An item with a null id is never ticked, even though String.valueOf(null) would give
        // "null".
        checkBox.setChecked(selectedIds != null && item.getId() != null
                && selectedIds.contains(String.valueOf(item.getId())));
        // The position goes under tag_obj and the parent under the plain tag. onClick reads both,
        // and it calls the listener only when that parent is a MemberGrid.
        checkBox.setTag(R.id.tag_obj, position);
        checkBox.setTag(parent);
        checkBox.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag(R.id.tag_obj);
        // The tick follows the selection, which the listener changes.
        ((CheckBox) v).setChecked(!((CheckBox) v).isChecked());
        if (listener != null && v.getTag() instanceof MemberGrid) {
            listener.onGridItemClick((MemberGrid) v.getTag(), position, 2, v, getItem(position));
        }
    }
}
