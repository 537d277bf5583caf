/*
 * Member picker for one group that either returns a single tapped member at once or collects
 * several and returns them when the tick button is pressed. Arguments read in onCreate set the
 * mode: select_type chooses both the server query and the cache key, filter_ids and
 * show_user_types trim the list in filterDeleted, and max_count caps the selection. The selection
 * is kept twice, as numeric ids in the parent's selectedIds and as user id strings in
 * selectedIds2. The string list is shared by reference with both adapters and decides what is
 * returned, while openGroupInfo keeps the select-all header in step with it.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.ui.view.widget.CheckableLayout;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MemberSelectFragment2 extends GroupMembersFragment {
    /**
     * 0 falls through to the parent's query and cache key; 1 to 7 choose specific queries, and 3
     * also changes the layout, title and right button.
     */
    private int selectType = 0;
    /**
     * User ids of the chosen members; both adapters hold this same list, so changes made in place
     * show on their next redraw.
     */
    protected ArrayList<String> selectedIds2;
    private MemberGridAdapter gridAdapter;
    private MemberListAdapter listAdapter2;
    private boolean multiSelect;
    /**
     * Members from the latest updateMembers call in multi-select mode; openGroupInfo and
     * select-all work from this list.
     */
    private List<UserInfo2> loadedMembers;
    private TextView selectAllText;
    private CheckBox selectAllCheckBox;
    private View selectAllView;
    /**
     * Mirrors the select-all checkbox and is sent as select_all on submit.
     */
    private boolean allSelected;
    private boolean selectAllOnLoad;

    private boolean showSelectAll = true;
    /**
     * Users with these ids are dropped in filterDeleted.
     */
    private ArrayList<String> filterIds;
    //显示的用户类型
    private ArrayList<String> showUserTypes;

    private int maxCount = Integer.MAX_VALUE;//可以选择的最大人数
    /**
     * String resource for the limit message, formatted with maxCount; 0 means the limit is
     * enforced without a message.
     */
    private int maxCountErrorRes;
    /**
     * Whether submitting with nothing selected finishes the screen instead of calling submit.
     */
    private boolean allowEmpty = false;
    public static MemberSelectFragment2 newInstance40(Bundle b) {
        MemberSelectFragment2 af = new MemberSelectFragment2();
        af.setArguments(b);
        return af;
    }

    public MemberSelectFragment2() {
    }

    /**
     * Returns members in getMembers order, not selection order, and null when nothing is selected
     * or nothing matches; e.g. members A, B, C with selection C, A give A, C. Iteration runs over
     * a copy, which is cleared afterwards, leaving the list from getMembers as it was.
     */
    protected  final ArrayList<UserInfo2> getSelectedMembers() {
        ArrayList<UserInfo2> userInfoList = null;
        if (selectedIds2 == null || selectedIds2.isEmpty()) {
            return null;
        }

        List<UserInfo2> list = getMembers();
        if (list != null && !list.isEmpty()) {
            ArrayList<UserInfo2> memberList = new ArrayList<UserInfo2>();
            memberList.addAll(list);
            for (UserInfo2 user2 : memberList) {
                String user2Id = user2.getUserId();
                if (selectedIds2.contains(user2Id)) {
                    if (userInfoList == null) {
                        userInfoList = new ArrayList<UserInfo2>();
                    }
                    userInfoList.add(user2);
                }
            }
            memberList.clear();
        }
        return userInfoList;
    }

    @Override
    protected final RequestHandle requestMembers(long date) {
        // Each select type has its own query, and type 5 takes no date. getMembersCacheKey uses
        // the same grouping, so the two must change together.
        if (selectType == 1) {
            return getGroupManager().queryApprovers(UserInfo.getInstance().getUserId(), groupNumber, date, new ResponseCallback(this));
        } else if (selectType == 2) {
            return getGroupManager().queryDelegaters(UserInfo.getInstance().getUserId(), groupNumber, date, new ResponseCallback(this));
        } else if (selectType == 3 || selectType == 6 || selectType == 7) {
            return getGroupManager().queryAccountList(UserInfo.getInstance().getUserId(), groupNumber, date, new ResponseCallback(this));
        } else if (selectType == 4) {
            return getGroupManager().queryChildren(UserInfo.getInstance().getUserId(), groupNumber, date, new ResponseCallback(this));
        } else if (selectType == 5) {
            return getGroupManager().queryActivityMembers(UserInfo.getInstance().getUserId(), groupNumber, new ResponseCallback(this));
        }
        return super.requestMembers(date);
    }

    @Override
    protected  List<UserInfo2> filterDeleted(List<UserInfo2> orgList) {
        // Filtering runs only when the parent's result is non-empty and at least one of the two
        // filters has entries.
        List<UserInfo2> result = super.filterDeleted(orgList);
        if (result != null && !result.isEmpty()
                && (filterIds != null && !filterIds.isEmpty() || showUserTypes != null && !showUserTypes.isEmpty())) {
            Iterator<UserInfo2> iterator = result.iterator();
            while (iterator.hasNext()) {
                UserInfo2 user = iterator.next();
                // A user is removed if null, if its id is in filterIds, or if showUserTypes is set
                // and lacks its type; e.g. with filterIds [u1] and types ["2"], u1 goes, u2 of
                // type "1" goes, and u3 of type "2" stays.
                if (user != null && (filterIds == null || !filterIds.contains(user.getUserId()))) {
                    if (showUserTypes != null && !showUserTypes.contains(user.getUserType())) {
                        iterator.remove();
                    }
                } else {
                    iterator.remove();
                }
            }
        }
        return result;
    }

    @Override
    protected final synchronized void onMemberClicked(UserInfo2 user2, View view) {
        if (user2 == null) {
            return;
        }
        // The numeric id is toggled first, before the user id checks below can return early.
        Long id = user2.getId();
        if (selectedIds == null) {
            selectedIds = new ArrayList<Long>();
        }

        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }

        String userId = user2.getUserId();
        if (StringUtils.isEmpty(userId)){
            return;
        }

        boolean selected;

        // In single-select the earlier choice is cleared, so a tap adds the user instead of
        // toggling it off, unless max_count blocks it.
        if (!multiSelect && selectedIds2 != null) {
            selectedIds2.clear();
        }

        if (selectedIds2 != null && selectedIds2.contains(userId)) {
            selectedIds2.remove(userId);
            selected = false;
        } else {
            if (selectedIds2 == null) {
                selectedIds2 = new ArrayList<String>();
            }
            // At the limit a new pick is refused: with max_count 3 and three chosen, a fourth tap
            // adds nothing to selectedIds2 and shows the message if a resource was given.
            if (selectedIds2.size() >= maxCount) {
                if (maxCountErrorRes !=0) {
                    showToast(getString(maxCountErrorRes, maxCount));
                }
                return;
            }
            selectedIds2.add(userId);
            selected = true;
        }

        final MemberGridAdapter gridAdapter2 = gridAdapter;
        if (gridAdapter2 != null) {
            // The grid is handed the list again because selectedIds2 may have just been created
            // above; only a visible grid is refreshed.
            gridAdapter2.setSelectedIds(selectedIds2);
            final MemberGridExtGridView membersGrid = getMembersGridView();
            if (membersGrid != null && membersGrid.getVisibility() == View.VISIBLE) {
                membersGrid.refresh();
            }
        }

        final MemberListAdapter listAdapter2 = this.listAdapter2;
        if (listAdapter2 != null && multiSelect) {
            listAdapter2.setSelectedIds2(selectedIds2);
            final ListView listView = getListView();
            if (listView != null && listView.getVisibility() == View.VISIBLE) {
                boolean invalidate = false;
                final Object tag = view.getTag();
                // When the tapped row's holder is at hand its checkbox is set directly, instead of
                // rebinding the whole list.
                if (tag instanceof MemberListAdapter.ListViewHolder) {
                    ((MemberListAdapter.ListViewHolder) tag).checkBox.setChecked(selected);
                    invalidate = true;
                }

                if (!invalidate) {
                    listAdapter2.notifyDataSetChanged();
                }
            }
        }

        // Single-select ends here, returning the member's JSON as text together with the group
        // number.
        if (!multiSelect) {
            Intent data = new Intent();
            data.putExtra("text", user2.toJson());
            data.putExtra("group_number", groupNumber);
            finishWithResult(data);
        } else {
            // Multi-select stays open and refreshes the select-all header.
            openGroupInfo();
        }
    }

    //设置按钮状态
    private void openGroupInfo() {

        // Without a select-all header (show_select_all false) the method stops here, so the list
        // adapter is not refreshed by it either.
        if(selectAllView != null) {
            selectAllView.setVisibility(View.VISIBLE);
        } else {
            return;
        }

        // When every loaded member is selected, the header offers un-select; e.g. four loaded
        // members all inside a selection of five give 4 == 4 and allSelected true. Selected ids
        // outside loadedMembers are not counted.
        if (selectedIds2 != null && !selectedIds2.isEmpty()) {
            int selectedLoaded = 0;
            for (UserInfo2 user2 : loadedMembers) {
                if (selectedIds2.contains(user2.getUserId())) {
                    selectedLoaded++;
                }
            }
            if (selectedLoaded > 0 && selectedLoaded == loadedMembers.size()) {
                selectAllText.setText(R.string.un_select_all);
                selectAllCheckBox.setChecked(true);
                allSelected = true;
            } else {
                selectAllText.setText(R.string.select_all);
                selectAllCheckBox.setChecked(false);
                allSelected = false;
            }
        } else {
            selectAllText.setText(R.string.select_all);
            selectAllCheckBox.setChecked(false);
            allSelected = false;
        }
        listAdapter2.setSelectedIds2(selectedIds2);
        listAdapter2.notifyDataSetChanged();
    }

    /**
     * text carries the members as a Gson JSON array, or an empty string for null; the given list
     * is cleared after serializing, so callers must not reuse it.
     */
    protected void returnSelection(ArrayList<UserInfo2> userInfo2List, boolean allSelected){
        Intent data = new Intent();
        if (userInfo2List != null) {
            data.putExtra("text", JsonHelper.getGson().toJson(userInfo2List));
            userInfo2List.clear();
        } else {
            data.putExtra("text", "");
        }

        data.putExtra("select_all", allSelected);
        finishWithResult(data);
    }

    @Override
    protected void onMessageReceived(final TransportResponse response) {
        super.onMessageReceived(response);
        // After the parent has handled the response, nothing more is done once the fragment is
        // detached.
        if (!isAdded()) {
            return;
        }

        final int what = response.getRequest().getRequestType();
        // These request types go to handleMembersResponse; any other type is left to what the
        // parent already did.
        switch (what) {
            case 267:
            case 277:
            case 282:
            case 283:
            case 289:
                handleMembersResponse(response);
                break;
            default:
                break;
        }
    }

    @Override
    protected void setActionTitle(String title) {
        // Type 3 shows a fixed title and uses the given title as the subtitle.
        if (selectType == 3) {
            UiHelper.setTitle(this, getString(R.string.select_group_to_view_members_title));
            UiHelper.setSubtitle(this, StringUtils.emptyIfNull(title));
        } else {
            super.setActionTitle(title);
        }
    }

    @Override
    protected final void updateHeaderVisibility() {
    }

    @Override
    protected final GroupMembersFragment.MemberGridAdapter createGridAdapter() {
        // The field keeps the adapter so that taps and loads can push selectedIds2 into it later.
        gridAdapter = new MemberGridAdapter(getActivity(), UserInfo.getInstance().getUserId(), multiSelect);
        gridAdapter.setSelectedIds(selectedIds2);
        return gridAdapter;
    }

    @Override
    protected final GroupMembersFragment.MemberListAdapter createListAdapter() {
        listAdapter2 = new MemberListAdapter(getActivity());
        // The list shows checkboxes only in multi-select mode.
        listAdapter2.setSelectable(multiSelect);
        if (multiSelect) {
            listAdapter2.setSelectedIds2(selectedIds2);
        }
        return listAdapter2;
    }

    @Override
    protected final List<MemberGridItem> buildGridItems() {
        return null;
    }

    @Override
    protected final String getMembersCacheKey() {
        // Must match requestMembers: each select type caches under its own key, with types 3, 6
        // and 7 sharing the account list key.
        if (selectType == 1) {
            return GroupManager.approvalsKey(UserInfo.getInstance().getUserId(), groupNumber);
        } else if (selectType == 2) {
            return GroupManager.workKey(UserInfo.getInstance().getUserId(), groupNumber);
        } else if (selectType == 3 || selectType == 6 || selectType == 7) {
            return GroupManager.accountListFileKey(UserInfo.getInstance().getUserId(), groupNumber);
        } else if (selectType == 4) {
            return GroupManager.childListFileKey(UserInfo.getInstance().getUserId(), groupNumber);
        } else if (selectType == 5) {
            return GroupManager.activityGroupMembersKey(UserInfo.getInstance().getUserId(), groupNumber);
        }
        return super.getMembersCacheKey();
    }

    /**
     * Opens the screen that takes the selection over, in this one's place.
     */
    protected final void launchActivity(Intent intent) {
        startNextPage(intent);
    }

    /**
     * Readies the screen for the answer to a request it sends before submitting.
     */
    protected final void prepareSubmit() {
        ensureResultHandler();
    }

    /**
     * Hook run when an empty selection is submitted with allowEmpty false; the screen stays open.
     * A subclass overrides this or getMembersUrl, which others name it.
     */
    protected void submit() {
        getMembersUrl();
    }

    protected void getMembersUrl() {
    }

    final class MemberGridAdapter extends GroupMembersFragment.MemberGridAdapter {

        private boolean multiSelect;
        private ArrayList<String> selectedIds;

        public MemberGridAdapter(Context mContext, String userId, boolean multiSelect) {
            super(mContext, userId);
            this.multiSelect = multiSelect;
        }

        @Override
        public final View getView(View convertView, ViewGroup parent, int position) {

            // Views are inflated once and reused through the holder tag; the checkbox is handed to
            // CheckableLayout and made non-clickable, so it only shows the state set below.
            View view = convertView;

            GridViewHolder holder;
            if (view == null) {
                view = getInflater().inflate(R.layout.grid_item_select, parent, false);
                holder = new GridViewHolder();
                view.setTag(holder);
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                ((CheckableLayout) view).setCheckBox(holder.checkBox);
                holder.checkBox.setClickable(false);
            } else {
                holder = (GridViewHolder) view.getTag();
            }

            final UserInfo2 info = (UserInfo2) getGridItem(position);
            if (info != null) {
                holder.nameView.setText(StringUtils.emptyIfNull(info.getName()));
                ImageLoader.displayImage(holder.icon, info.getAvatar());

                // Checked state comes from the shared selectedIds2 list, by user id.
                if (selectedIds != null && selectedIds.contains(info.getUserId())) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                // Empty slots clear the name, cancel any pending image load on the reused view and
                // show the default avatar.
                holder.nameView.setText("");
                ImageLoader.cancelDisplay(holder.icon);
                holder.icon.setImageResource(R.drawable.ic_avatar_def_2);
                holder.checkBox.setChecked(false);
            }
            return view;
        }

        public final class GridViewHolder extends GroupMembersFragment.MemberGridAdapter.GridViewHolder {
            public CheckBox checkBox;
        }

        public final void setSelectedIds(ArrayList<String> selectedIds) {
            this.selectedIds = selectedIds;
        }
    }

    final class MemberListAdapter extends GroupMembersFragment.MemberListAdapter {

        private ArrayList<String> selectedIds;

        public MemberListAdapter(Context mContext) {
            super(mContext);
        }

        /**
         * Hides the box for rows without a user id, matching isItemEnabled.
         */
        @Override
        final protected void bindCheckBox(UserInfo2 info2, final GroupMembersFragment.MemberListAdapter.ListViewHolder holder) {
            if (!isSelectable() || info2 == null || info2.getUserId() == null) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setChecked(selectedIds != null && selectedIds.contains(info2.getUserId()));
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected final boolean isItemEnabled(int position, int type) {
            // Only member rows (type 1) that have a user id can be tapped; other row types are
            // disabled.
            if (type == 1) {
                final UserInfo2 info = (UserInfo2) getItem(position);
                return info != null && info.getUserId() != null;
            }
            return false;
        }

        public final void setSelectedIds2(ArrayList<String> selectedIds) {
            this.selectedIds = selectedIds;
        }
    }



    @Override
    protected void addHeaderItems() {
        // The header starts hidden and is shown by openGroupInfo in multi-select mode. It is added
        // as not selectable so the list does not treat it as an item, and taps on it reach onClick
        // through the R.id.group listener.
        if (showSelectAll) {
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View view = inflater.inflate(R.layout.select_all_view, getListView(), false);
            selectAllView = view.findViewById(R.id.group);
            selectAllView.setOnClickListener(this);
            selectAllCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
            selectAllText = (TextView) view.findViewById(R.id.text);
            selectAllText.setText(R.string.select_all);
            selectAllView.setVisibility(View.GONE);
            UiHelper.setBackground(selectAllView, R.drawable.bg_input_line_divider_none);
            getListView().addHeaderView(view, null, false);
        }
    }

    @Override
    protected final void updateMembers(List<UserInfo2> members) {
        // The parent update runs first; then in multi-select mode the loaded members are recorded.
        super.updateMembers(members);

        if (multiSelect) {
            loadedMembers = members;
            // With select_all set, every loaded user id is added once, on each load; e.g. a
            // selection [u1] with loaded u1 and u2 becomes [u1, u2].
            if (selectAllOnLoad && loadedMembers != null && !loadedMembers.isEmpty()) {
                if (selectedIds2 == null) {
                    selectedIds2 = new ArrayList<String>();
                }
                for (UserInfo2 user2 : loadedMembers) {
                    String userId = user2.getUserId();
                    if (!selectedIds2.contains(userId)) {
                        selectedIds2.add(userId);
                    }
                }

                if (gridAdapter != null) {
                    gridAdapter.setSelectedIds(selectedIds2);
                    listAdapter2.notifyDataSetChanged();
                }
            }
            // Runs on every multi-select load, so the header also reflects ids pre-selected
            // through selected_ids_in.
            openGroupInfo();
        }
    }

    @Override
    protected int getLayoutResId() {
        // Type 3 uses its own layout.
        if(3 == selectType){
            return R.layout.sub_group_members;
        }
        return super.getLayoutResId();
    }

    /**
     * The picker shows no member count; its footer is what addFooterViews adds.
     */
    @Override
    protected void initCountView() {
        addFooterViews();
    }

    protected void addFooterViews() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both lists are emptied when the view is destroyed.
        if (selectedIds2 != null) {
            selectedIds2.clear();
        }
        if( filterIds != null ) {
            filterIds.clear();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        //选择全体人员
        if (id == R.id.group) {
            // Select-all toggles: when all are selected both lists are cleared; otherwise every
            // loaded member's numeric id and user id are added without duplicates.
            if (allSelected) {
                if (selectedIds2 != null) {
                    selectedIds2.clear();
                }
                if (selectedIds != null) {
                    selectedIds.clear();
                }
            } else {
                if (selectedIds2 == null) {
                    selectedIds2 = new ArrayList<String>();
                }
                if (selectedIds == null) {
                    selectedIds = new ArrayList<Long>();
                }
                if (loadedMembers != null && !loadedMembers.isEmpty()) {
                    for (UserInfo2 userInfo2 : loadedMembers) {
                        String userId = userInfo2.getUserId();
                        if (!selectedIds2.contains(userId)) {
                            selectedIds2.add(userId);
                        }
                        long id2 = userInfo2.getId();
                        if (!selectedIds.contains(id2)) {
                            selectedIds.add(id2);
                        }
                    }
                }
            }
            openGroupInfo();
            onSelectionChanged();

        } else if (id == R.id.title_right_img_btn) { //多选，提交
            //先判断是否允许提交空数据
            if (selectedIds2 == null || selectedIds2.isEmpty()) {
                // An empty submit with allowEmpty returns text "" and select_all false for types 1
                // and 2, and an empty Intent for the other types; without allowEmpty, submit()
                // runs and the screen stays open.
                if(allowEmpty) {
                    if (2 == selectType || 1 == selectType) {
                        returnSelection(null, false);
                    } else {
                        finishWithResult(new Intent());
                    }
                } else {
                    submit();
                }
                return;
            }

            // Selected members are gathered in getMembers order, as in getSelectedMembers; if none
            // of the selected ids is in the current list, the tap does nothing.
            List<UserInfo2> list = getMembers();
            if (list == null || list.isEmpty()) {
                return;
            }

            ArrayList<UserInfo2> userInfoList = null;
            ArrayList<UserInfo2> memberList = new ArrayList<UserInfo2>();
            memberList.addAll(list);
            for (UserInfo2 user2 : memberList) {
                String user2Id = user2.getUserId();
                if (selectedIds2.contains(user2Id)) {
                    if (userInfoList == null) {
                        userInfoList = new ArrayList<UserInfo2>();
                    }
                    userInfoList.add(user2);
                }
            }
            memberList.clear();

            if (userInfoList == null || userInfoList.isEmpty()) {
                return;
            }
            returnSelection(userInfoList, allSelected);
        } else if (id == R.id.title_right_btn) {
            // Type 3's right text button opens the group chat, passing "2" as the type argument;
            // only single-panel layouts also finish with an empty result.
            if (3 == selectType) {
                if (groupNumber == null) {
                    return;
                }
                if (!isDualPanel()) {
                    startActivity(Chat.newIntent(getActivity(), groupNumber, "2", groupName));
                    finishWithResult(new Intent());
                } else {
                    startActivity(Chat.newIntent(getActivity(), groupNumber, "2", groupName));
                }
            } else {
                super.onClick(v);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys leave the defaults: single-select, type 0, no limit, no message, empty
        // submit not allowed, and the select-all header shown.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("selected_ids_in")) {
                selectedIds2 = args.getStringArrayList("selected_ids_in");
            }
            if (args.containsKey("filter_ids")) {
                filterIds = args.getStringArrayList("filter_ids");
            }
            multiSelect = args.getBoolean("multi_select", false);
            selectType = args.getInt("select_type", 0);
            selectAllOnLoad = args.getBoolean("select_all", false);
            showUserTypes = args.getStringArrayList("show_user_types");
            showSelectAll = args.getBoolean("show_select_all", true);
            maxCount = args.getInt("max_count", Integer.MAX_VALUE);
            maxCountErrorRes = args.getInt("max_count_error_msg", 0);
            allowEmpty = args.getBoolean("allowEmpty", false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Type 3 shows a group chat text button unless group chat is disabled for this group, and
        // hides the tick. Multi-select shows a tick that submits. Single-select needs no button
        // because a tap returns at once.
        if (selectType == 3) {
            if (!DbSqlUtils.ExtraValue.isGroupChatDisabled(getActivity(), UserInfo.getInstance().getUserId(), groupNumber)) {
                UiHelper.setRightTextButton(getView(), R.string.group_chat, this);
            }
            view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
        } else if (multiSelect) {
            UiHelper.setRightImageButton(getView(), R.drawable.ic_ok, this);
        } else {
            View rightBtn = view.findViewById(R.id.title_right_img_btn);
            rightBtn.setVisibility(View.GONE);
        }
    }
}
