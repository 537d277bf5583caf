/*
 * Lets the user choose who can see a message: public, private, or a partial audience of picked
 * members or groups. The choices are shown as a checklist with a section break. onActivityCreated
 * builds the fixed rows and restores the last choice and partial selection from UserPrefs, keyed
 * by user id, group number and message type. Tapping the partial row opens a member or group
 * picker, and onActivityResult parses its JSON result, saves it and attaches it to the selected
 * row. The confirm button saves the chosen row and finishes with its result text. The items list
 * and selectedItem are shared by the click, result and refresh paths.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.ui.view.widget.CheckableLayout;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MemberSelection;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.data.VisibilityItem;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.SelectNoticeGroup;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class VisibilityRangeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    private String messageType;

    private ListView listView;
    private VisibilityAdapter adapter;
    /**
     * This is the same list instance the adapter holds. refreshSelection rewrites its check marks,
     * so it must be filled by onActivityCreated before any tap.
     */
    private List<VisibilityItem> items;
    /**
     * Holds the row last tapped or restored. Picker results are attached to it, and the confirm
     * button saves it. If the stored key matches none of the built rows, it stays the object
     * loaded from UserPrefs, which is not in items.
     */
    private VisibilityItem selectedItem;

    /**
     * Each row with an empty key is drawn as a section divider (view type 0). Every other row is a
     * checkable entry (type 1) whose value text shows a count of picked users or groups.
     */
    private final class VisibilityAdapter extends BaseListAdapter {

        private LayoutInflater inflater;
        private List<VisibilityItem> items;
        private Context context;
        private String messageType;

        public VisibilityAdapter(Context context, String messageType) {
            this.context = context;
            this.messageType = messageType;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final View getItemView(int position, View convertView, ViewGroup parent) {
            // getViewTypeCount returns 2, so a recycled convertView always comes from a row of the
            // same type. That makes the getTag cast in case 1 hold.
            int type = getItemViewType(position);
            ItemViewHolder holder = null;
            switch (type) {
                // A section row only inflates its layout, and nothing is bound to it.
                case 0: {
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                    }
                    break;
                }
                case 1: {
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.select_list_item_a, parent, false);
                        holder = new ItemViewHolder();
                        holder.rowView = convertView.findViewById(R.id.group);
                        holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
                        holder.keyText = (TextView) convertView.findViewById(R.id.key);
                        holder.valueText = (TextView) convertView.findViewById(R.id.value);
                        holder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow);
                        ((CheckableLayout)holder.rowView).setCheckBox(holder.checkBox);
                        convertView.setTag(holder);
                    } else {
                        holder = (ItemViewHolder) convertView.getTag();
                    }

                    VisibilityItem item = (VisibilityItem) getItem(position);
                    holder.keyText.setText(StringUtils.nullToEmpty(item.getTitle()));
                    // A recycled view may still show another row's count and arrow. Non-expandable
                    // rows clear both so that stale values do not show through.
                    if (!item.isExpandable()) {
                        holder.valueText.setText("");
                        holder.arrowIcon.setVisibility(View.GONE);
                    } else {
                        holder.arrowIcon.setVisibility(View.VISIBLE);
                        MemberSelection s = item.getMemberSelection();
                        if (s != null) {
                            // When messageType is "5" or "9", the row counts groups. Otherwise it
                            // counts users. For example, three users shows group_info_count_fmt
                            // with 3.
                            if (!"5".equals(messageType) && !"9".equals(messageType)) {
                                List<UserInfo2> values = s.getUsers();
                                if (values != null && !values.isEmpty()) {
                                    holder.valueText.setText(context.getString(R.string.group_info_count_fmt, values.size()));
                                } else {
                                    holder.valueText.setText("");
                                }
                            } else {
                                List<GroupInfo2> values = s.getGroups();
                                if (values != null && !values.isEmpty()) {
                                    holder.valueText.setText(context.getString(R.string.group_count_fmt, values.size()));
                                } else {
                                    holder.valueText.setText("");
                                }
                            }
                        }
                    }
                    holder.checkBox.setChecked(item.isChecked());

                    // The last row and any row followed by a section get no divider. For example,
                    // with [public, private, section, partial], public gets the check-list
                    // divider. Private is followed by the section, and partial is last, so both
                    // get none.
                    int bgResId;
                    int itemCount = getCount();
                    if (position == itemCount - 1) {
                        bgResId = R.drawable.bg_pref_item_divider_none;
                    } else {
                        if (getItemViewType(position + 1) == 0) {
                            bgResId = R.drawable.bg_pref_item_divider_none;
                        } else {
                            bgResId = R.drawable.bg_check_list_item_divider;
                        }
                    }
                    UiHelper.setBackground(holder.rowView, bgResId);
                    break;
                }
            }
            return convertView;
        }

        public final void setItems(List<VisibilityItem> items) {
            this.items = items;
        }

        @Override
        public final int getCount() {
            // A null list yields zero rows, so no row is drawn before setItems supplies data.
            return items == null ? 0 : items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final int getItemViewType(int position) {
            int type; // 0: Section, 1: Item
            VisibilityItem item = (VisibilityItem) getItem(position);
            // The blank VisibilityItem added between the private and partial rows has no key, so
            // it becomes the section row.
            if (StringUtils.isEmpty(item.getKey())) {
                type = 0;
            } else {
                type = 1;
            }
            return type;
        }

        @Override
        public final int getViewTypeCount() {
            return 2;
        }

        /**
         * Section rows are disabled, so the ListView never reports a tap on them. That keeps the
         * keyless item out of onItemClick.
         */
        @Override
        public final boolean isEnabled(int position) {
            int type = getItemViewType(position);
            return type != 0;
        }

        public final class ItemViewHolder {
            public View rowView;
            public TextView keyText;
            public TextView valueText;
            public ImageView arrowIcon;
            public CheckBox checkBox;
        }
    }

    /**
     * The adapter is created lazily, so onViewCreated, onActivityCreated and the result paths all
     * share one instance whichever of them runs first.
     */
    private VisibilityAdapter ensureAdapter() {
        if (adapter == null) {
            // The adapter shows group counts when this value is "5" or "9".
            adapter = new VisibilityAdapter(getActivity(), groupType);
        }
        return adapter;
    }

    /**
     * The arguments must hold "group_id", "group_number", "group_name", "group_type" and
     * "message_type", which onCreate reads. A null bundle makes onCreate throw.
     */
    public static VisibilityRangeFragment newInstance(Bundle arguments) {
        VisibilityRangeFragment f = new VisibilityRangeFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        VisibilityAdapter adapter = ensureAdapter();
        // The saved choice is restored here. When none was saved, the key falls back to
        // "visual_public", so the public row starts checked.
        selectedItem = UserPrefs.getVisualRange(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, messageType);
        String selectedKey;
        if (selectedItem == null) {
            selectedKey = "visual_public";
        } else {
            selectedKey = selectedItem.getKey();
        }
        // The rows are built in a fixed order: public, private, a keyless section, then partial.
        // Only the row whose key equals selectedKey is checked, and it replaces selectedItem.
        List<VisibilityItem> items = new ArrayList<VisibilityItem>();

        VisibilityItem item = new VisibilityItem();
        item.setKey("visual_public");
        item.setTitle(getString(R.string.message_visual_public));
        item.setExpandable(false);
        if (StringUtils.isEqual(selectedKey, item.getKey())) {
            item.setChecked(true);
            selectedItem = item;
        } else {
            item.setChecked(false);
        }
        items.add(item);

        item = new VisibilityItem();
        item.setKey("visual_private");
        item.setTitle(getString(R.string.message_visual_private));
        item.setExpandable(false);
        if (StringUtils.isEqual(selectedKey, item.getKey())) {
            item.setChecked(true);
            selectedItem = item;
        } else {
            item.setChecked(false);
        }
        items.add(item);

        item = new VisibilityItem();
        items.add(item);

        item = new VisibilityItem();
        item.setKey("private_part_publish");
        item.setTitle(getString(R.string.message_visual_part_publish));
        item.setExpandable(true);
        if (StringUtils.isEqual(selectedKey, item.getKey())) {
            item.setChecked(true);
            selectedItem = item;
        } else {
            item.setChecked(false);
        }
        // The partial row's saved "cc" selection is restored so its member or group count shows
        // immediately. When nothing was saved, the row keeps no selection.
        MemberSelection selection = UserPrefs.getMemberSelection(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, messageType, "cc", "private_part_publish");
        if (selection != null) {
            item.setMemberSelection(selection);
        }
        items.add(item);
        this.items = items;

        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, and results without data, go to the base class. An OK result that
        // arrives while selectedItem is null is dropped.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (selectedItem != null) {
                String selectedKey = selectedItem.getKey();
                switch (requestCode) {
                    // Request 1 is the member picker started from onItemClick. Its "text" extra is
                    // expected to hold a JSON array of users.
                    case 1: {
                        String text = data.getStringExtra("text");
                        if (StringUtils.isEmpty(text)) {
                            // Empty text clears the selection. A MemberSelection with no users is
                            // stored on the row and saved over the earlier one, so the count
                            // disappears.
                            MemberSelection s = new MemberSelection();
                            s.setUsers(null);
                            ensureAdapter().notifyDataSetChanged();

                            selectedItem.setMemberSelection(s);
                            UserPrefs.saveMemberSelection(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, messageType, "cc", selectedKey, s);
                            return;
                        }

                        // The TypeToken subclass supplies the generic list type, so Gson builds
                        // UserInfo2 elements rather than untyped maps.
                        Type type = new MemberListTypeToken(this).getType();
                        List<UserInfo2> users = null;
                        try {
                            users = JsonHelper.getGson().fromJson(text, type);
                        } catch (Exception e) {
                            // 不是有效的 JSON 时按空列表处理
                        }
                        // A non-empty list is saved and then checks the selected row through
                        // refreshSelection. An empty or unparseable list stores an empty selection
                        // but only redraws, leaving the check marks as they were.
                        if (users != null && !users.isEmpty()) {
                            MemberSelection s = new MemberSelection();
                            s.setUsers(users);
                            UserPrefs.saveMemberSelection(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, messageType, "cc", selectedKey, s);

                            selectedItem.setMemberSelection(s);
                            refreshSelection();
                        } else {
                            MemberSelection s = new MemberSelection();
                            s.setUsers(null);
                            UserPrefs.saveMemberSelection(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, messageType, "cc", selectedKey, s);

                            selectedItem.setMemberSelection(s);
                            ensureAdapter().notifyDataSetChanged();
                        }
                        break;
                    }
                    // Request 2 is the group picker. Its "text" is parsed by GroupResp.parse, and
                    // a null result is handled like empty text.
                    case 2: {
                        String text = data.getStringExtra("text");
                        if (StringUtils.isEmpty(text)) {
                            MemberSelection s = new MemberSelection();
                            s.setGroups(null);
                            selectedItem.setMemberSelection(s);
                            ensureAdapter().notifyDataSetChanged();
                            UserPrefs.saveMemberSelection(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, messageType, "cc", selectedKey, s);
                            return;
                        }

                        GroupResp resp = GroupResp.parse(text);
                        if (resp == null) {
                            MemberSelection s = new MemberSelection();
                            s.setGroups(null);
                            selectedItem.setMemberSelection(s);
                            ensureAdapter().notifyDataSetChanged();
                            UserPrefs.saveMemberSelection(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, messageType, "cc", selectedKey, s);
                            return;
                        } else {
                            List<GroupInfo2> groups = resp.getGroups();

                            // As with users, only a non-empty group list moves the check mark to
                            // this row. Otherwise an empty selection is stored and the list is
                            // just redrawn.
                            if (groups != null && !groups.isEmpty()) {
                                MemberSelection s = new MemberSelection();
                                s.setGroups(groups);
                                selectedItem.setMemberSelection(s);
                                UserPrefs.saveMemberSelection(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, messageType, "cc", selectedKey, s);

                                refreshSelection();
                            } else {
                                MemberSelection s = new MemberSelection();
                                s.setGroups(null);
                                selectedItem.setMemberSelection(s);
                                ensureAdapter().notifyDataSetChanged();
                                UserPrefs.saveMemberSelection(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, messageType, "cc", selectedKey, s);
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                // After onActivityCreated, selectedItem is never null, because it either keeps the
                // restored item or is set to a matching row. Before that, the confirm button does
                // nothing.
                if (selectedItem != null) {
                    UserPrefs.saveVisualRange(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, messageType, selectedItem);
                    Intent intent = new Intent();
                    intent.putExtra("text", selectedItem.getResultText());
                    finishWithResult(intent);
                }
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        messageType = bundle.getString("message_type");
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (parent instanceof ListView) {
            // Header views give positions below the header count. They are skipped so that only
            // adapter rows are cast to VisibilityItem.
            if (position - ((ListView)parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        VisibilityItem item = (VisibilityItem) parent.getItemAtPosition(position);

        // The row is set before any picker opens, so onActivityResult attaches the picker's result
        // to this row.
        selectedItem = item;

        // Public and private rows just move the check mark. The expandable row opens a picker and
        // becomes checked only when the picker returns a non-empty selection.
        if (!item.isExpandable()) {
            refreshSelection();
        } else {
            // groupType picks between the member picker (request 1) and the group picker (request
            // 2), the same test the adapter uses for its count. For example, group_type "5" opens
            // SelectNoticeGroup and expects its result under request 2.
            if (!"5".equals(groupType) && !"9".equals(groupType)) {
                ArrayList<String> selectedIds = null;
                MemberSelection s = item.getMemberSelection();
                if (s != null) {
                    List<UserInfo2> users = s.getUsers();
                    if (users != null && !users.isEmpty()) {
                        // Duplicate ids are dropped while order is kept, so users with ids [a, b,
                        // a] give [a, b]. selectedIds stays null when nothing was picked before.
                        selectedIds = new ArrayList<String>();
                        for (UserInfo2 user : users) {
                            String t = user.getUserId();
                            if (!selectedIds.contains(t)) {
                                selectedIds.add(t);
                            }
                        }
                    }
                }

                ArrayList<String> hiddenIds = new ArrayList<String>();
                // The current user's id is sent as the only hidden id, and the select-all option
                // is turned off for this picker.
                hiddenIds.add(UserInfo.getInstance().getUserId());
                Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, true, selectedIds, hiddenIds);
                GroupMembers.putShowSelectAll(intent, false);
                startActivityForResult(intent, 1);
            } else {
                ArrayList<String> selectedIds = null;
                MemberSelection s = item.getMemberSelection();
                if (s != null) {
                    List<GroupInfo2> groups = s.getGroups();
                    if (groups != null && !groups.isEmpty()) {
                        selectedIds = new ArrayList<String>();
                        for (GroupInfo2 group : groups) {
                            // Group ids are turned into strings and de-duplicated in the same way,
                            // so the group picker receives the earlier choice as a string list.
                            String t = String.valueOf(group.getId());
                            if (!selectedIds.contains(t)) {
                                selectedIds.add(t);
                            }
                        }
                    }
                }
                Intent intent = SelectNoticeGroup.createIntent(getActivity(), groupId, groupName, groupNumber, selectedIds, false);
                SelectNoticeGroup.setTitle(intent, getString(R.string.message_visual_part_publish));
                SelectNoticeGroup.hideHeaderView(intent);
                startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * 刷新选择项
     */
    private void refreshSelection() {
        // Every row is unchecked except the one matching the selected key, so at most one row is
        // checked. If the key matches no row, all rows end up unchecked.
        if (selectedItem != null) {
            String selectedKey = selectedItem.getKey();
            for (VisibilityItem item : items) {
                if (StringUtils.isEqual(selectedKey, item.getKey())) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }
            }
            VisibilityAdapter adapter = ensureAdapter();
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackButton(view, this);
        UiHelper.setRightButton(view, R.drawable.ic_ok, this);

        UiHelper.setTitle(this, getString(R.string.message_visual_range));
        UiHelper.setSubtitle(this, StringUtils.nullToEmpty(groupName));

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // The same lazily built adapter is attached whether or not onActivityCreated has filled it
        // yet. Its later notifyDataSetChanged call redraws this list.
        listView.setAdapter(ensureAdapter());
    }

}
