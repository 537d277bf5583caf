/*
 * Lets the user pick members of one group, shown by category, and returns the picks as JSON.
 * onCreate reads the group, an optional preselection and the display options. onViewCreated builds
 * the title bar, the list and an optional select-all header. onActivityCreated shows a cached
 * response, then requests newer data using the cached timestamp. Each response with code 1 goes
 * through loadMembers, which rebuilds the rows and reconciles the selection before
 * updateSelectionUi syncs the header and adapter; confirming returns selectedMembers through
 * finishWithResult.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.adapter.GroupMemberAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SelectGroupMembersFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String groupId;
    private String groupNumber;
    private String groupName;

    private ListView listView;
    private GroupMemberAdapter adapter;

    /**
     * Created on first use; onViewCreated, loadMembers and updateSelectionUi all share this one
     * instance.
     */
    private GroupMemberAdapter getAdapter() {
        if (null == adapter) {
            adapter = new GroupMemberAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * allMembers holds only real members, without category rows, and its size is the "all" in the
     * select-all check. selectedIds holds member ids as strings and selectedMembers the matching
     * objects; every handler changes both lists together.
     */
    private ArrayList<GroupInfo2> allMembers;
    private ArrayList<String> selectedIds;
    private ArrayList<GroupInfo2> selectedMembers;
    private String toastMessage;
    private View selectAllView;
    private CheckBox selectAllCheckBox;
    private TextView selectAllText;

    /**
     * allSelected is recomputed in updateSelectionUi. selectAll, from "select_all", selects every
     * member on each load. showHeader comes from "header_view".
     */
    private boolean allSelected;
    private boolean selectAll;
    private boolean showHeader = true;
    private String title;

    public static SelectGroupMembersFragment newInstance(Bundle args) {
        SelectGroupMembersFragment f = new SelectGroupMembersFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Responses that arrive after the fragment is detached are dropped, since loading ends in
        // view and adapter updates. Only a response with request code 270 and response code 1 is
        // loaded.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequest().getCode()) {
            case 270: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    loadMembers(resp);
                }
                break;
            }
        }
    }

    /**
     * Groups members by category in order of first appearance, and puts a new GroupInfo2 holding
     * only the category name before each group. Members with an empty category appear nowhere.
     * Example: A(X), B(Y), C(X), D(no category) give rows [X, A, C, Y, B] and allMembers [A, C,
     * B].
     */
    private void loadMembers(GroupResp resp) {
        if (resp == null || resp.getCode() != 1) {
            return;
        }
        List<GroupInfo2> allResources = resp.getGroups();
        if ((allResources != null) && !allResources.isEmpty()) {
            LinkedHashMap<String, ArrayList<GroupInfo2>> cates = new LinkedHashMap<>();
            String commonCate = null;
            for (GroupInfo2 g : allResources) {
                commonCate = g.getCategory();

                if (StringUtils.isEmpty(commonCate)) {
                    continue;
                }

                if (!cates.containsKey(commonCate)) {
                    cates.put(commonCate, new ArrayList<GroupInfo2>());
                }
                cates.get(commonCate).add(g);
            }

            // If no member has a category, allMembers, the rows and the selection all keep their
            // previous state.
            if (!cates.isEmpty()) {
                ArrayList<GroupInfo2> clz = new ArrayList<>();
                Set<Map.Entry<String, ArrayList<GroupInfo2>>> entrySet = cates.entrySet();
                Iterator<Map.Entry<String, ArrayList<GroupInfo2>>> iterator = entrySet.iterator();
                allMembers = new ArrayList<>();
                while (iterator.hasNext()) {
                    Map.Entry<String, ArrayList<GroupInfo2>> e = iterator.next();
                    String key = e.getKey();
                    GroupInfo2 cls = new GroupInfo2();
                    clz.add(cls);
                    cls.setName(key);
                    clz.addAll(e.getValue());
                    allMembers.addAll(e.getValue());
                }
                if (!clz.isEmpty()) {
                    // With selectAll, any earlier selection is discarded and every member is
                    // selected on each load, so this happens for the cached load and again for the
                    // network one.
                    if (selectAll) {
                        if (selectedIds == null) {
                            selectedIds = new ArrayList<>();
                        }
                        if (selectedMembers == null) {
                            selectedMembers = new ArrayList<>();
                        }
                        selectedMembers.clear();
                        selectedIds.clear();
                        for (GroupInfo2 m : allMembers) {
                            selectedMembers.add(m);
                            selectedIds.add(String.valueOf(m.getId()));
                        }
                    } else if (selectedIds != null) {
                        if (selectedMembers == null) {
                            selectedMembers = new ArrayList<>();
                        }
                        selectedMembers.clear();
                        for (String memberId : selectedIds) {
                            for (GroupInfo2 m : allMembers) {
                                if (StringUtils.equals(memberId, String.valueOf(m.getId()))) {
                                    selectedMembers.add(m);
                                }
                            }
                        }
                        selectedIds.clear();
                        for (GroupInfo2 m : selectedMembers) {
                            selectedIds.add(String.valueOf(m.getId()));
                        }
                    }
                    cates.clear();
                    getAdapter().setItems(clz);
                    // updateSelectionUi touches the header views only when showHeader is true.
                    updateSelectionUi();
                }
            }
        }
    }

    /**
     * Header views are touched only when the header was inflated. "All selected" is decided by
     * count alone: 3 ids for 3 members shows un_select_all and a checked box.
     */
    private void updateSelectionUi() {
        allSelected = selectedIds != null && !selectedIds.isEmpty() && selectedIds.size() == allMembers.size();
        if (showHeader) {
            // The header stays hidden until at least one member has been loaded.
            if (allMembers == null || allMembers.isEmpty()) {
                selectAllView.setVisibility(View.GONE);
            } else {
                selectAllView.setVisibility(View.VISIBLE);
            }
            selectAllText.setText(allSelected ? R.string.un_select_all : R.string.select_all);
            selectAllCheckBox.setChecked(allSelected);
        }

        // The adapter gets the current selectedIds and is redrawn; this is how the row check marks
        // follow the selection.
        GroupMemberAdapter adapter = getAdapter();
        adapter.setSelectedIds(selectedIds);
        adapter.notifyDataSetChanged();
    }

    /**
     * The cache key combines the user id and the group number. A cached response with code 1 is
     * shown at once, and the network request is sent whether or not the cache was used.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 预先显示缓存数据
        String schoolClassKey = GroupManager.schoolClassKey(UserInfo.getInstance().getUserId(), groupNumber);
        GroupResp resp = CacheHelper.readCache(getActivity(), UserInfo.getInstance().getUserId(), schoolClassKey, GroupResp.class);
        // Stays 0 when there is no usable cache or when the cached response carries no timestamp;
        // this value goes to querySchoolSubGroups.
        long timestamp = 0;
        if (resp != null && resp.getCode() == 1) {
            if (resp.getTimestamp() != null) {
                timestamp = resp.getTimestamp();
            }
            loadMembers(resp);
        }
        // 网络请求更新
        ensureResultHandler();
        new GroupManager(
                getActivity().getApplicationContext()).querySchoolSubGroups(groupNumber, UserInfo.getInstance().getUserId(),
                false, timestamp, new ResponseCallback(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                // Confirm returns data only when something is selected. selectedMembers become the
                // groups of a new GroupResp, whose JSON goes in the "text" extra, and "select_all"
                // is added only when every member is selected. With nothing selected, the optional
                // "ex_toast" message is shown and the screen stays open.
                if (selectedIds != null && !selectedIds.isEmpty()) {
                    GroupResp result = new GroupResp();
                    result.setGroups(selectedMembers);
                    Intent data = new Intent();
                    data.putExtra("text", result.toJson());
                    if (allSelected) {
                        data.putExtra("select_all", true);
                    }
                    finishWithResult(data);
                } else if (!StringUtils.isEmpty(toastMessage)) {
                    showToast(toastMessage);
                }
                break;
            case R.id.group:
                // The select-all row toggles. When all members are selected it clears both lists;
                // otherwise it appends each member not yet selected and keeps the earlier picks
                // first. Example: members 1, 2, 3 with ["2"] selected become ["2", "1", "3"].
                if (allSelected) {
                    if (selectedIds != null) {
                        selectedIds.clear();
                    }
                    if (selectedMembers != null) {
                        selectedMembers.clear();
                    }
                } else {
                    if (null == selectedIds) {
                        selectedIds = new ArrayList<>();
                    }
                    if (selectedMembers == null) {
                        selectedMembers = new ArrayList<>();
                    }
                    if (allMembers != null && !allMembers.isEmpty()) {
                        for (GroupInfo2 m : allMembers) {
                            String id1 = String.valueOf(m.getId());
                            if (!selectedIds.contains(id1)) {
                                selectedIds.add(id1);
                                selectedMembers.add(m);
                            }
                        }
                    }
                }
                updateSelectionUi();
                break;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackButton(view, this);
        UiHelper.setRightButton(view, R.drawable.ic_ok, this);
        UiHelper.setSubTitle(this, StringUtils.emptyIfNull(groupName));
        // The default notice-person title is used when no "title" argument is given.
        if (StringUtils.isEmpty(title)) {
            UiHelper.setTitle(this, getString(R.string.select_school_notice_person_title));
        } else {
            UiHelper.setTitle(this, title);
        }

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // Multiple choice mode is set on the list, but the selection that is shown and returned
        // comes from selectedIds.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        // The header is optional through "header_view".
        if (showHeader) {
            // The header is added as non-selectable, so its taps reach onClick through R.id.group
            // rather than onItemClick. It starts hidden until updateSelectionUi finds members.
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.select_all_view, listView, false);
            selectAllView = header.findViewById(R.id.group);
            selectAllView.setOnClickListener(this);
            selectAllCheckBox = (CheckBox) header.findViewById(R.id.checkbox);
            selectAllText = (TextView) header.findViewById(R.id.text);
            selectAllText.setText(R.string.select_all);
            selectAllView.setVisibility(View.GONE);
            UiHelper.setBackground(selectAllView, R.drawable.bg_input_line_divider_none);
            listView.addHeaderView(header, null, false);
        }

        listView.setAdapter(getAdapter());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        // A missing "selected_ids_in" leaves selectedIds null, which means no preselection.
        // "header_view" defaults to true and "select_all" to false.
        if (args.containsKey("selected_ids_in")) {
            selectedIds = args.getStringArrayList("selected_ids_in");
        }
        if (args.containsKey("ex_toast")) {
            toastMessage = args.getString("ex_toast");
        }
        showHeader = args.getBoolean("header_view", true);
        selectAll = args.getBoolean("select_all");
        title = args.getString("title");

        // An empty group number finishes the host activity right away.
        if (StringUtils.isEmpty(groupNumber)) {
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headerViewsCount = 0;
        if (parent instanceof ListView) {
            headerViewsCount = ((ListView) parent).getHeaderViewsCount();
        }
        // Header positions are skipped. Any other tap toggles that row's id in selectedIds and the
        // same object in selectedMembers, then refreshes the header and adapter. Example: tapping
        // member 7 twice first adds "7" and then removes it.
        if (position - headerViewsCount < 0) {
            return;
        }
        GroupInfo2 str = (GroupInfo2) parent.getItemAtPosition(position);
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        if (selectedMembers == null) {
            selectedMembers = new ArrayList<>();
        }
        String userId = String.valueOf(str.getId());
        if (selectedIds.contains(userId)) {
            selectedIds.remove(userId);
            selectedMembers.remove(str);
        } else {
            selectedIds.add(userId);
            selectedMembers.add(str);
        }
        updateSelectionUi();
    }
}
