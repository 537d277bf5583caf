/*
 * Lets the user pick members from several groups, shown under section names, and returns them all
 * as one JSON list. onCreate restores an earlier selection from the "text" argument into
 * selectedMembers, keyed by section key. onActivityCreated shows cached groups and then queries
 * fresh ones; both paths go through applyMemberList, which builds the flat list of header and
 * group rows for SectionAdapter. Tapping a group opens GroupMembers for multi-select, and its
 * result replaces that group's entry in selectedMembers. The OK button shows the running count
 * and, when tapped, merges all entries into one list for the caller.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MemberSectionPickerFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Always reached through getAdapter, which creates it on first use with the current activity.
     */
    private SectionAdapter adapter;

    private SectionAdapter getAdapter() {
        if (adapter == null) {
            adapter = new SectionAdapter(getActivity());
        }
        return adapter;
    }

    /** 群ID */
    private String groupId;

    /** 群号 */
    private String groupNumber;

    /** 所有的分组 */
    private ArrayList<GroupInfo2> sections;

    /** 选中的成员 */
    private HashMap<String, ArrayList<UserInfo2>> selectedMembers;

    /**
     * 是否允许 不选择 直接确认
     */
    private boolean allowEmpty;

    /**
     * 不允许为空时显示的提示消息
     */
    private String toastText;

    /**
     * updateOkButton keeps its label in step with the selection.
     */
    private Button okButton;

    private ListView listView;

    /**
     * Number of the group whose member screen was opened last. onActivityResult files the returned
     * members under this key, so it must be set before startActivityForResult.
     */
    private String currentSectionKey;

    /**
     * 按分组选择成员。
     *
     * @param args 页面参数
     */
    public static MemberSectionPickerFragment newInstance(Bundle args) {
        MemberSectionPickerFragment f = new MemberSectionPickerFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiHelper.setTitle(this, getString(R.string.select_comment_group_title));
        UiHelper.setBackButton(view, this);
        okButton = (Button) view.findViewById(R.id.title_right_btn);
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // The adapter is attached here even when it is empty, so data applied later by
        // applyMemberList only needs notifyDataSetChanged.
        listView.setAdapter(getAdapter());
        // Shows the count of any members restored in onCreate, which has already run by this
        // point.
        updateOkButton();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = UserInfo.getInstance().getUserId();
        String schoolCacheName = GroupManager.getSchoolGroupsCacheKey(userId, groupNumber);
        GroupResp resp = CacheHelper.readCache(getActivity(), userId, schoolCacheName, GroupResp.class);
        // Stays 0 unless a successful cached response carries an update time; the value is then
        // passed to querySchoolSubGroups.
        long dateTime = 0L;
        if (resp != null) {
            if (resp.getCode() == 1) {
                if (resp.getLastUpdateTime() != null) {
                    dateTime = resp.getLastUpdateTime();
                }
                // Cached groups are shown before the network query, and the reply later rebuilds
                // the rows through the same method.
                applyMemberList(resp);
            }
        }

        ensureResultHandler();
        new GroupManager(getActivity().getApplicationContext())
                .querySchoolSubGroups(groupNumber, UserInfo.getInstance().getUserId(), false, dateTime, new ResponseCallback(this));
    }

    /**
     * Builds adapter rows from a successful response. Groups are bucketed by section name in
     * first-seen order, and groups without a section name are dropped. Each bucket becomes a
     * header row followed by its groups: groups A and B in section X and C in section Y give the
     * rows [X, A, B, Y, C], while sections keeps only A, B and C.
     */
    private void applyMemberList(GroupResp t) {
        if (t == null || t.getCode() != 1) {
            return;
        }

        List<GroupInfo2> groups = t.getGroups();
        if (groups != null && !groups.isEmpty()) {
            // LinkedHashMap keeps the sections in the order in which their first group appears in
            // the response.
            Map<String, ArrayList<GroupInfo2>> members = new LinkedHashMap<>();
            // 按分组名归类群组
            for (GroupInfo2 group : groups) {
                String section = group.getSectionName();
                if (StringUtils.isEmpty(section)) {
                    continue;
                }

                if (!members.containsKey(section)) {
                    members.put(section, new ArrayList<GroupInfo2>());
                }
                members.get(section).add(group);
            }

            // If no group has a section name, the adapter keeps whatever rows it showed before.
            if (members.isEmpty()) {
                return;
            }

            // 生成分组列表: 每个分组前插入一个只有名称的标题项
            ArrayList<GroupInfo2> changedGroups = new ArrayList<>();

            sections = new ArrayList<>();

            for (Map.Entry<String, ArrayList<GroupInfo2>> entry : members.entrySet()) {
                // 分组名
                String sectionName = entry.getKey();

                // The header has a name but no number, which is how SectionAdapter tells header
                // rows apart from group rows.
                GroupInfo2 header = new GroupInfo2();
                changedGroups.add(header);
                header.setName(sectionName);
                changedGroups.addAll(entry.getValue());
                sections.addAll(entry.getValue());
            }

            if (!changedGroups.isEmpty()) {
                members.clear();
                SectionAdapter adapter = getAdapter();
                adapter.setSections(changedGroups);
                // The current selection is handed over as well, so group rows can show the counts
                // restored in onCreate.
                adapter.setSelectedMembers(selectedMembers);
                adapter.notifyDataSetChanged();
                updateOkButton();
            }
        }
    }

    /**
     * 更新确定按钮的情况
     */
    private void updateOkButton() {
        if (selectedMembers == null || selectedMembers.isEmpty()) {
            okButton.setText(R.string.ok);
            return;
        }

        // Sums the members of every group: lists of 2 and 3 give 5 for the counted label. Null or
        // empty lists add nothing, so a map holding only empty entries falls back to the plain
        // label.
        int size = 0;

        ArrayList<UserInfo2> tmp;
        for (Map.Entry<String, ArrayList<UserInfo2>> entry : selectedMembers.entrySet()) {
            tmp = entry.getValue();
            if (tmp != null && !tmp.isEmpty()) {
                size += tmp.size();
            }
        }

        if (size <= 0) {
            okButton.setText(R.string.ok);
        } else {
            okButton.setText(getString(R.string.ok_with_count, size));
        }
    }

    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Replies that arrive after the fragment is detached are dropped, since applyMemberList
        // would update this page's views.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequest().getType()) {
            case 270: {
                GroupResp ret = (GroupResp) response.getData();
                // A failed reply is ignored, and the cached rows stay in place.
                if (ret != null && ret.getCode() == 1) {
                    applyMemberList(ret);
                }

                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results change the selection, and only for request code 1, the GroupMembers
        // screen started in onItemClick.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1:
                if (data != null) {

                    if (selectedMembers == null) {
                        selectedMembers = new HashMap<>();
                    }

                    // The group's previous selection is removed first, so a result without members
                    // leaves that group with nothing selected.
                    if (selectedMembers.containsKey(currentSectionKey)) {
                        selectedMembers.remove(currentSectionKey);
                    }

                    String strJson = data.getStringExtra("text");

                    if (!StringUtils.isEmpty(strJson)) {
                        Type t = new TypeToken<ArrayList<UserInfo2>>() {
                        }.getType();
                        ArrayList<UserInfo2> userInfos = null;
                        try {
                            // Parse errors leave userInfos null, so nothing is stored for this
                            // group.
                            userInfos = JsonHelper.getGson().fromJson(strJson, t);
                        } catch (Exception e) {
                            // ignore
                        }
                        if (userInfos != null && !userInfos.isEmpty()) {
                            for (UserInfo2 userInfo : userInfos) {
                                // Each member is tagged with the group number, so that a list
                                // passed back in through the "text" argument can be split into
                                // groups again in onCreate.
                                userInfo.setSectionKey(currentSectionKey);
                            }

                            selectedMembers.put(currentSectionKey, userInfos);
                            SectionAdapter adapter = getAdapter();
                            adapter.setSelectedMembers(selectedMembers);
                            adapter.notifyDataSetChanged();
                            updateOkButton();
                        }
                    } else {
                        // When the result has no text, the group stays removed, and the row and
                        // the button are refreshed to show that.
                        SectionAdapter adapter = getAdapter();
                        adapter.setSelectedMembers(selectedMembers);
                        adapter.notifyDataSetChanged();
                        updateOkButton();
                    }
                }
                break;
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn: {
                // Confirming with nothing selected either shows the toast text, if one was given,
                // or, when allowEmpty is set, finishes with an intent that has no "text" extra.
                if (selectedMembers == null || selectedMembers.isEmpty()) {
                    if (!allowEmpty) {
                        if (!StringUtils.isEmpty(toastText)) {
                            showToast(toastText);
                        }
                    } else {
                        finishWithResult(new Intent());
                    }
                } else {
                    ArrayList<UserInfo2> tmp;

                    // Merges the members of every group into one list; the order across groups
                    // follows HashMap iteration and is not fixed.
                    ArrayList<UserInfo2> all = new ArrayList<>();

                    for (Map.Entry<String, ArrayList<UserInfo2>> entry : selectedMembers.entrySet()) {
                        tmp = entry.getValue();
                        if (tmp != null && !tmp.isEmpty()) {
                            all.addAll(tmp);
                        }
                    }

                    // The entries may all be empty lists, so the same empty-selection rules apply
                    // again after merging.
                    if (all.isEmpty()) {
                        if (!allowEmpty) {
                            if (!StringUtils.isEmpty(toastText)) {
                                showToast(toastText);
                            }
                        } else {
                            finishWithResult(new Intent());
                        }
                    } else {
                        // The merged list goes back as JSON under "text", the same key and format
                        // that onCreate reads, so the caller can pass it in again to reopen the
                        // page with this selection.
                        String strJson = JsonHelper.getGson().toJson(all);
                        Intent intent = new Intent();
                        intent.putExtra("text", strJson);
                        finishWithResult(intent);
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        allowEmpty = args.getBoolean("allowEmpty", false);

        // Without the "toast" key, toastText stays null, and an empty confirmation then shows
        // nothing.
        if (args.containsKey("toast")) {
            toastText = args.getString("toast");// 未选择成员时的提示
        }

        String strJson = args.getString("text");
        // Restores an earlier selection: each member is filed under its section key, and JSON that
        // fails to parse is ignored.
        if (!StringUtils.isEmpty(strJson)) {
            Type t = new TypeToken<ArrayList<UserInfo2>>() {
            }.getType();
            ArrayList<UserInfo2> userInfos = null;
            try {
                userInfos = JsonHelper.getGson().fromJson(strJson, t);
            } catch (Exception e) {
                // ignore
            }
            if (userInfos != null && !userInfos.isEmpty()) {
                selectedMembers = new HashMap<>();

                String section;

                ArrayList<UserInfo2> sectionMembers;

                for (UserInfo2 userInfo : userInfos) {
                    section = userInfo.getSectionKey();
                    // Members without a section key cannot be matched to a group row, so they are
                    // dropped.
                    if (StringUtils.isEmpty(section)) {
                        continue;
                    }

                    if (!selectedMembers.containsKey(section)) {
                        sectionMembers = new ArrayList<>();
                        selectedMembers.put(section, sectionMembers);
                    }

                    selectedMembers.get(section).add(userInfo);
                }
            }
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on list header views are skipped, because their positions come before the adapter
        // rows.
        if ((parent instanceof ListView) && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        GroupInfo2 section = (GroupInfo2) parent.getItemAtPosition(position);
        if (section != null) {
            // 已经选中成员的，传入选中成员的ID
            ArrayList<String> oids = null;
            ArrayList<UserInfo2> userInfos;
            // 选中的成员有数据，并且已经有选中某个分组的成员
            if (selectedMembers != null && !selectedMembers.isEmpty() && selectedMembers.containsKey(section.getNumber())) {
                userInfos = selectedMembers.get(section.getNumber());
                if (userInfos != null && !userInfos.isEmpty()) {
                    // Collects the distinct user ids of members already chosen in this group and
                    // passes them to GroupMembers; if there are none, oids stays null.
                    oids = new ArrayList<>();
                    String oid;
                    for (UserInfo2 userInfo : userInfos) {
                        oid = userInfo.getUserId();
                        if (!oids.contains(oid)) {
                            oids.add(oid);
                        }
                    }
                }
            }

            // Saved for onActivityResult, which files the returned members under this group
            // number.
            currentSectionKey = section.getNumber();

            Intent intent = GroupMembers.createMultiSelectIntentWithType(getActivity(), String.valueOf(section.getId()),
                    section.getNumber(), section.getName(), true,
                    oids, null,
                    section.getGroupType());
            // Both flags are set on the intent before it is started with request code 1, the code
            // that onActivityResult matches.
            GroupMembers.markAllowEmpty(intent);
            GroupMembers.putShowSelectAll(intent, true);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Shows the flat rows from applyMemberList using two view types: type 0 for header rows and
     * type 1 for group rows. The selection map it holds is the fragment's own map, so changes to
     * that map appear after notifyDataSetChanged.
     */
    private final class SectionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public SectionAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        private List<GroupInfo2> sections;

        public void setSections(ArrayList<GroupInfo2> sections) {
            this.sections = sections;
        }

        private HashMap<String, ArrayList<UserInfo2>> selectedMembers;

        public void setSelectedMembers(HashMap<String, ArrayList<UserInfo2>> selectedMembers) {
            this.selectedMembers = selectedMembers;
        }

        @Override
        public int getCount() {
            return sections == null ? 0 : sections.size();
        }

        @Override
        public Object getItem(int position) {
            return sections == null ? null : sections.get(position);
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
        public boolean isEnabled(int position) {
            // Header rows are disabled, so the list does not pass their clicks on to onItemClick.
            return getItemViewType(position) != 0;
        }

        // 没有群号的是分组标题
        @Override
        public int getItemViewType(int position) {
            // Headers built by applyMemberList have no number and therefore get type 0; any row
            // with a number gets type 1.
            return StringUtils.isEmpty(((GroupInfo2) getItem(position)).getNumber()) ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            int type = getItemViewType(position);
            SectionHolder sectionHolder;
            ItemHolder itemHolder;
            GroupInfo2 section = (GroupInfo2) getItem(position);
            switch (type) {
                case 0:
                    // A recycled convertView always has the same view type, so its tag holds the
                    // matching holder.
                    if (convertView == null) {
                        view = inflater.inflate(R.layout.list_section_item, parent, false);
                        sectionHolder = new SectionHolder();
                        sectionHolder.titleView = ((TextView) view.findViewById(R.id.section_title));
                        view.setTag(sectionHolder);
                    } else {
                        view = convertView;
                        sectionHolder = (SectionHolder) view.getTag();
                    }

                    sectionHolder.titleView.setText(StringUtils.nullToEmpty(section.getName()));
                    break;
                case 1:
                     if (convertView == null) {
                        view = inflater.inflate(R.layout.pref_item_a, parent, false);
                        itemHolder = new ItemHolder();
                        itemHolder.itemView = view.findViewById(R.id.item);
                        itemHolder.keyView = (TextView) view.findViewById(R.id.key);
                        itemHolder.valueView = (TextView) view.findViewById(R.id.value);
                        itemHolder.arrowView = (ImageView) view.findViewById(R.id.arrow);
                        view.setTag(itemHolder);
                    } else {
                        view = convertView;
                        itemHolder = (ItemHolder) view.getTag();
                    }

                    itemHolder.keyView.setText(StringUtils.nullToEmpty(section.getName()));
                    String sectionKey = section.getNumber();
                    // 选择了该群组的成员
                    if (selectedMembers != null && selectedMembers.containsKey(sectionKey)) {
                        ArrayList<UserInfo2> userInfos = selectedMembers.get(sectionKey);
                        if (userInfos != null && !userInfos.isEmpty()) {
                            itemHolder.valueView.setText(context.getString(R.string.publish_notice_members_fmt, userInfos.size()));
                        } else {
                            itemHolder.valueView.setText("");
                        }
                    } else {
                        itemHolder.valueView.setText("");
                    }

                    // 设置背景
                    UiHelper.setBackground(itemHolder.itemView, position == getCount() - 1 ? R.drawable.bg_pref_item_divider_none :
                            getItemViewType(position + 1) == 0 ? R.drawable.bg_pref_item_divider_none : R.drawable.bg_pref_item_divider);
                    // The background set just above drops the divider for the last row and for any
                    // row followed by a header, so dividers only separate groups within one
                    // section.
                    break;
                default:
                    view = convertView;
                    break;
            }

            return view;
        }

        /**
         * Header row view stored as the row's tag.
         */
        final class SectionHolder {
            TextView titleView;
        }

        /**
         * Group row views stored as the row's tag.
         */
        final class ItemHolder {
            View itemView;
            TextView keyView;
            TextView valueView;
            ImageView arrowView;
        }
    }
}
