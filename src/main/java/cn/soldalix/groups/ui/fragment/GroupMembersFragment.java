/*
 * Shows a group's members either as a sectioned, searchable list or as an icon grid. It loads a
 * cached member list first, then requests a fresh one whose responses arrive through
 * onMessageReceived. Every member result passes through updateMembers, which drops locally deleted
 * ids, sorts one copy for the grid and one for the list, builds the section index and hands both
 * copies to whichever adapters exist. The list and grid are inflated lazily from view stubs on
 * first use, and both depend on myRole, which updateHeaderVisibility loads from the database
 * before the header items are built. Local broadcasts registered in onActivityCreated either
 * trigger refetches or set flags that onResume turns into closeSelf, and onDestroyView unregisters
 * them and clears the shared lists.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.ui.section.SectionIndexBuilder;
import cn.ipipa.android.framework.ui.section.SectionIndexData;
import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbTables.GroupContract;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupInfo2;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MemberCountResp;
import cn.soldalix.groups.logic.transport.data.SyncRequest;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.AddMembers;
import cn.soldalix.groups.ui.CRMClientContactList;
import cn.soldalix.groups.ui.CRMClientInfo;
import cn.soldalix.groups.ui.ClassGroupList;
import cn.soldalix.groups.ui.CourseInfoDetail;
import cn.soldalix.groups.ui.GroupInfo;
import cn.soldalix.groups.ui.GroupUnActiveMember;
import cn.soldalix.groups.ui.PersonInfo;
import cn.soldalix.groups.ui.RemoveGroupMembers;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.ItemTypeListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.ui.view.SectionIndexerView;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridAdapterBase;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.ui.view.membergrid.MemberGridItemProviderBase;
import cn.soldalix.groups.util.BackInterceptor;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.groups.util.SectionViewHolder;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment is its own listener for back-button and header clicks, list scrolling and row
 * clicks, back presses, grid layout, search text and grid cell clicks, so all these callbacks read
 * and write the same fields below.
 */
public class GroupMembersFragment extends BaseFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        BackInterceptor, MembersGridView.OnGridLaidOutListener, SearchBar.OnSearchListener,
        MemberGrid.OnItemClickListener {

    /**
     * Filled from the fragment arguments in onCreate. groupType is compared against string codes
     * throughout to choose URLs, cache keys, header items, titles and index images.
     */
    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    protected String groupType;
    /**
     * A value of 1 makes onViewCreated start in grid view; any other value starts in list view.
     */
    private int defaultShow = 0;
    /**
     * When true, buildGridItems leaves out the group-info cell (code 1).
     */
    private boolean fromDetail = false;
    /**
     * Set by initCountView once the count footer exists. Member-count requests are only sent after
     * that, because their result is shown in that footer.
     */
    private boolean footerReady = false;

    GroupManager service;
    private MemberChangeReceiver memberChangeReceiver;
    /**
     * The latest filtered member list; gridMembers and listMembers are sorted copies of it.
     * updateMembers clears a list when it is replaced, so anything still holding the old list sees
     * it emptied.
     */
    private List<UserInfo2> members;
    private List<UserInfo2> gridMembers;
    /**
     * Raw type because the list adapter and the search filter also treat non-UserInfo2 entries in
     * this list as section rows.
     */
    private List listMembers;
    private MembersGridView membersGrid;
    private MemberGridAdapter gridAdapter;
    private ExitGroupReceiver exitGroupReceiver;
    private BroadcastReceiver editNameReceiver;
    private List<MemberGridItem> gridHeaderItems;

    private View listContainer;
    private EditText searchEdit;
    private ListView listView;
    private MemberListAdapter listAdapter;
    /**
     * Ids removed by a successful delete during this view's lifetime. filterDeleted strips them
     * from every later result, including a cached or refetched list that still contains them.
     */
    private ArrayList<Long> deletedIds;
    /**
     * The same list object is handed to the list adapter, so toggling ids here changes which
     * checkboxes it draws.
     */
    protected ArrayList<Long> selectedIds;
    /**
     * While true and the list is visible, onMemberClicked toggles selection instead of opening a
     * profile; onBackPressed resets it.
     */
    private boolean selectMode;
    protected View clientContactView;
    protected View headerItemView;
    protected View addMembersView;
    protected View removeMembersView;
    protected View classInfoView;

    /* 输入框 */
    private SearchBar searchBar;
    /* 标头索引 */
    private SectionIndexerView sectionIndexer;
    /**
     * Kept so that a list view created after data has arrived can bind to the latest index instead
     * of an empty one.
     */
    private SectionIndexData sectionIndexAdapter;
    // 宫格Grid和列表listView 切换按钮
    private ImageButton switchButton;

    // 用户人数文本显示
    private TextView countText;
    /**
     * These footer views stay null until initCountView runs; updateCountView relies on countText
     * being null to skip all footer work.
     */
    private ImageView arrowImage;
    private TextView valueText;
    private View countContainer;

    // 当前用户在群组中的角色
    private String myRole;
    // 从添加成员界面返回标识
    private boolean returnedFromAdd;
    // 添加用户返回标识
    private boolean personAdded;
    // 退出群组返回标识
    private boolean groupExited;
    // 成员列表请求
    private RequestHandle pendingRequest;
    /**
     * Kept so onDestroyView can dismiss a dialog that is still showing.
     */
    private ConfirmDialog confirmDialog;

    /**
     * 按搜索关键字过滤后的用户列表
     */
    private ArrayList<UserInfo2> filteredMembers;

    /**
     * Returns a format pattern with one string slot and one numeric slot, not a finished URL.
     * requestMembers and the case-268 refetch pass it to queryWithPath along with the group number
     * and a timestamp; group type "5" uses a different path.
     */
    private String getMembersUrl(){
        if("5".equals(groupType))
            return "/rest/group/querySchoolMembers/%1$s.json?ts=%2$d&version=n";
        return "/rest/group/query/member/%1$s.json?ts=%2$d&version=n";
    }

    /**
     * Must pick the same key that the member response is cached under, because onActivityCreated
     * reads the cache with it. Group type "5" uses smembersNewKey, every other type membersNewKey.
     */
    protected String getMembersCacheKey() {
        if ("5".equals(groupType)) {
            return GroupManager.smembersNewKey(UserInfo.getInstance().getUserId(), groupNumber);
        } else {
            return GroupManager.membersNewKey(UserInfo.getInstance().getUserId(), groupNumber);
        }
    }

    protected final MemberGridExtGridView getMembersGridView() {
        return membersGrid;
    }

    /**
     * Asks for member statistics. Callers send this only when footerReady is true, and the
     * returned handle is not stored.
     */
    protected final RequestHandle requestGroupMembers() {
        return service.queryStatistics(UserInfo.getInstance().getUserId(), groupNumber,
                new ResponseCallback(this));
    }

    /**
     * Every refetch after a change passes 0; only onActivityCreated passes the cached response's
     * timestamp. Replies come back through onMessageReceived via the ResponseCallback.
     */
    protected RequestHandle requestMembers(long timestamp) {
        return service.queryWithPath(UserInfo.getInstance().getUserId(), groupType, groupNumber,
                getMembersUrl(), timestamp, new ResponseCallback(this));
    }

    protected final GroupManager getGroupManager() {
        return service;
    }

    /**
     * Sends the delete with request code 268, which onMessageReceived's case 268 handles. That
     * case also dismisses the progress message shown here.
     */
    static void deleteMembers(GroupMembersFragment fragment, long[] ids) {
        fragment.service.deleteMembers(ids, fragment.groupNumber, 268, new ResponseCallback(fragment));
        fragment.showProgress(fragment.getString(R.string.submitting_data), false);
    }

    /**
     * Removes, in place, every entry whose id is in deletedIds and returns the same list object.
     * Null or empty lists, and entries with a null id, pass through unchanged.
     */
    protected List<UserInfo2> filterDeleted(List<UserInfo2> list) {
        if (list != null && !list.isEmpty()) {
            Iterator<UserInfo2> iterator = list.iterator();
            while (iterator.hasNext()) {
                UserInfo2 userInfo2 = iterator.next();
                if (deletedIds != null && userInfo2.getId() != null && deletedIds.contains(userInfo2.getId())) {
                    iterator.remove();
                }
            }
        }
        return list;
    }

    /**
     * Single entry point for new member data, used by both the cached and the network paths and by
     * the delete result. It produces two sorted copies plus a section index, swaps them into the
     * fields and pushes them to any adapters already created. A null or empty input leaves both
     * copies null and keeps the old index.
     */
    protected void updateMembers(List<UserInfo2> list) {
        SectionIndexData newIndexAdapter = null;
        // This edits the caller's list in place, which is why handleMembersResult passes a fresh
        // copy.
        list = filterDeleted(list);

        ArrayList<UserInfo2> gridDataTemp = null;
        ArrayList<UserInfo2> listSortedData = null;
        if (list != null && !list.isEmpty()) {
            int size = list.size();

            gridDataTemp = new ArrayList<UserInfo2>(size);
            gridDataTemp.addAll(list);

            listSortedData = new ArrayList<UserInfo2>(size);
            listSortedData.addAll(list);

            // One key provider serves both sorting and the index build, so section boundaries line
            // up with the sort order.
            PinyinSortKey comparatorKeyProvider = new PinyinSortKey();
            MemberComparator comparator = new MemberComparator(comparatorKeyProvider);
            // The grid copy is sorted with user type "2" first; the list copy is then sorted with
            // the flag off.
            comparator.setTeacherFirst(true);
            Collections.sort(gridDataTemp, comparator);

            comparator.setTeacherFirst(false);
            Collections.sort(listSortedData, comparator);

            // Make adapter for list
            SectionKeyProvider keyProvider = new SectionKeyProvider();
            SectionTitleProvider titleProvider = new SectionTitleProvider();
            // Built from the list-sorted copy, using sort keys for ordering, SectionKeyProvider
            // for section letters and SectionTitleProvider for section titles.
            newIndexAdapter = SectionIndexBuilder.build(listSortedData, comparatorKeyProvider,
                    keyProvider, titleProvider, false);
        }

        // The identity checks stop a list from being cleared when the caller passes the current
        // list back in, as case 268 does with members.
        if (members != null && members != list) {
            members.clear();
        }
        if (gridMembers != null && gridMembers != gridDataTemp) {
            gridMembers.clear();
        }
        if (listMembers != null && listMembers != listSortedData) {
            listMembers.clear();
        }

        members = list;
        gridMembers = gridDataTemp;
        listMembers = listSortedData;

        // Adapters are null until their views are inflated. initListView and initGridView then
        // read listMembers and gridMembers directly, so data that arrives earlier is not lost.
        if (gridAdapter != null) {
            gridAdapter.setMembers(gridMembers);
            membersGrid.refresh();
        }
        if (listAdapter != null) {
            listAdapter.setItems(listMembers);
            listAdapter.notifyDataSetChanged();
        }
        // An empty result leaves the previous section index in place.
        if (newIndexAdapter != null) {
            sectionIndexAdapter = newIndexAdapter;
            if (sectionIndexer != null) {
                sectionIndexer.setSectionIndex(newIndexAdapter);
            }
        }
    }
    
    /**
     * Network path: when the body is missing or its code is not 1, the error is shown and the
     * member list stays as it was.
     */
    protected final void handleMembersResponse(final TransportResponse r) {
        GroupResp response = (GroupResp) r.getBody();
        if (response == null || response.getCode() != 1) {
            UiHelper.showResponseError(this, getActivity(), r, 0);
            return;
        }
        handleMembersResult(response);
    }
    
    /**
     * Also called with the cached response, hence the repeated code check. A null or empty user
     * list returns early, so the screen keeps its previous members instead of being cleared.
     * Copying into a new list stops filterDeleted from editing the response's own list.
     */
    private void handleMembersResult(final GroupResp response) {
        if (response == null || response.getCode() != 1) {
            return;
        }

        List<UserInfo2> userInfos = response.getUsers();
        if (userInfos == null || userInfos.isEmpty()) {
            return;
        }

        ArrayList<UserInfo2> members = new ArrayList<UserInfo2>();
        members.addAll(userInfos);

        updateMembers(members);
    }

    /**
     * 自定义用户排序
     */
    final class MemberComparator implements Comparator {
        /**
         * Only its static sortKey is used in compare, not this instance.
         */
        private PinyinSortKey keyGenerator;
        private boolean teacherFirst;

        public MemberComparator(PinyinSortKey generator) {
            keyGenerator = generator;
        }

        public final void setTeacherFirst(boolean firstTeacher) {
            teacherFirst = firstTeacher;
        }

        /**
         * Null entries sort last. With teacherFirst set, user type "2" comes before any other
         * type. Otherwise, and for ties, the sort-key strings decide: "01" sorts before "10LI",
         * which sorts before "10WANG", which sorts before any key starting with "30".
         */
        @Override
        public final int compare(Object lhs, Object rhs) {
            UserInfo2 l = (UserInfo2) lhs;
            UserInfo2 r = (UserInfo2) rhs;
            if (l == null) {
                return 1;
            } else if (r == null) {
                return -1;
            }

            if (teacherFirst) {
                String type1 = l.getUserType();
                String type2 = r.getUserType();
                if ("2".equals(type1) && !"2".equals(type2)) {
                    return -1;
                } else if (!"2".equals(type1) && "2".equals(type2)) {
                    return 1;
                }
            }

            return PinyinSortKey.sortKey(l).compareTo(PinyinSortKey.sortKey(r));
        }
    }

    /**
     * Sort key scheme shared by the comparator and SectionIndexBuilder; the two-digit prefix fixes
     * the group order and the upper-cased pinyin orders members within a group.
     */
    public static final class PinyinSortKey implements SectionIndexBuilder.KeyProvider {
        /**
         * User type "2" always gives "01", whatever the name. Pinyin starting with A to Z gives
         * "10" plus the upper-cased pinyin, so "li lei" becomes "10LI LEI". Null pinyin gives
         * "30", and empty pinyin or pinyin with a non-letter first character gives "30" plus the
         * pinyin.
         */
        public static String sortKey(UserInfo2 u) {
            String key;
            String name = null;
            if (u != null) {
                name = u.getPinyin();
                if (name != null) {
                    name = name.toUpperCase();
                }
            }

            if ("2".equals(u.getUserType())) {
                key = "01";
            } else if (name == null) {
                key = "30";
            } else if (name.length() <= 0) {
                key = "30" + name;
            } else {
                char first = name.charAt(0);
                if (first >= 'A' && first <= 'Z') {
                    key = "10" + name;
                } else {
                    key = "30" + name;
                }
            }
            return key;
        }

        @Override
        public final String getKey(Object o) {
            return sortKey((UserInfo2) o);
        }
    }

    /**
     * Maps a sort key to an index section: keys starting with "01" go to "*", keys starting with
     * "10" go to the character after the prefix ("10LI" gives "L"), and anything else, including
     * null, goes to "#".
     */
    public final class SectionKeyProvider implements SectionIndexBuilder.SectionProvider<UserInfo2> {
        @Override
        public final String getSection(String key) {
            return (key != null && key.startsWith("01")) ? "*" : ((key != null && key
                    .startsWith("10")) ? String.valueOf(key.charAt(2)) : "#");
        }
    }

    /**
     * Only the "*" section gets a replacement title, the list_section_teacher string. It calls the
     * fragment's getString, so the fragment must be attached while the index is built.
     */
    public final class SectionTitleProvider implements SectionIndexBuilder.TitleProvider<UserInfo2> {
        @Override
        public final String getTitle(String key, String title) {
            if ("*".equals(title)) {
                title = getString(R.string.list_section_teacher);
            }
            return title;
        }
    }

    /**
     * Draws listMembers rows. Any non-UserInfo2 entry is view type 0 and shown as a section title
     * through String.valueOf; members are type 1. In selectable mode, the row whose user id equals
     * keyword is disabled and its checkbox hidden; createListAdapter sets keyword to the current
     * user id.
     */
    public static class MemberListAdapter extends ItemTypeListAdapter {
        private LayoutInflater inflater;
        private List items;
        private boolean selectable;
        private ArrayList<Long> selectedIds;
        private String keyword;

        public MemberListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public final void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public final void setItems(List items) {
            this.items = items;
        }

        public final void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        public final boolean isSelectable() {
            return selectable;
        }

        /**
         * Clears a previously held list when a different one is passed in. onMemberClicked passes
         * back the same selectedIds object, so its selection survives the call.
         */
        public final void setSelectedIds(ArrayList<Long> selectedIds) {
            if (this.selectedIds != null && this.selectedIds != selectedIds) {
                this.selectedIds.clear();
            }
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
            // Every row reports id 0; selection and deletion work on UserInfo2.getId() instead.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            Object o = getItem(position);
            return o instanceof UserInfo2 ? 1 : 0;
        }

        /**
         * Section rows (type 0) are never enabled. Member rows are always enabled outside
         * selectable mode; inside it, every member except the one matching keyword is enabled. A
         * null member row is disabled.
         */
        @Override
        protected boolean isItemEnabled(int position, int type) {
            if (type == 1) {
                if (!selectable) {
                    return true;
                }
                UserInfo2 userInfo2 = (UserInfo2) getItem(position);
                if (userInfo2 != null) {
                    if (!StringUtils.equals(keyword,
                            userInfo2.getUserId())) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Only the first item of each type gets the bg_notify_list_item background; the rest get a
         * background without a divider.
         */
        @Override
        protected int getBackgroundRes(int positionInType, boolean first) {
            return first ? R.drawable.bg_notify_list_item
                    : R.drawable.bg_pref_item_divider_none;
        }

        /**
         * Uses the standard holder pattern: a new view stores its holder in its tag, and a
         * recycled view reads it back, so a view of one type is only ever recycled for the same
         * type.
         */
        @Override
        public final View getItemView(final int position, View convertView, ViewGroup parent,
                int type) {
            switch (type) {
                case 0: {
                    SectionViewHolder sectionHolder;
                    if (convertView == null) {
                        convertView = inflater.inflate(
                                R.layout.list_section_item, parent, false);
                        sectionHolder = new SectionViewHolder();
                        convertView.setTag(sectionHolder);
                        sectionHolder.titleView = (TextView) convertView
                                .findViewById(R.id.section_title);
                    } else {
                        sectionHolder = (SectionViewHolder) convertView.getTag();
                    }
                    // Section rows display the entry itself as text, so a section entry's toString
                    // is what the user sees.
                    sectionHolder.titleView.setText(String.valueOf(getItem(position)));
                    break;
                }
                case 1: {
                    ListViewHolder holder = null;
                    if (convertView == null) {
                        convertView = inflater.inflate(
                                R.layout.group_member_list_item, parent, false);
                        holder = new ListViewHolder();
                        convertView.setTag(holder);
                        holder.avatar = (ImageView) convertView
                                .findViewById(R.id.icon);
                        holder.nameView = (TextView) convertView
                                .findViewById(R.id.name);
                        holder.subjectsView = (TextView) convertView
                                .findViewById(R.id.subjects);
                        holder.mobileView = (TextView) convertView
                                .findViewById(R.id.mobile_num);
                        holder.checkBox = (CheckBox) convertView
                                .findViewById(R.id.checkbox);
                    } else {
                        holder = (ListViewHolder) convertView.getTag();
                    }

                    UserInfo2 userInfo2 = (UserInfo2) getItem(position);
                    if (userInfo2 != null) {
                        ImageLoader.displayAvatar(holder.avatar, userInfo2.getAvatar());
                        holder.nameView.setText(StringUtils.nullToEmpty(userInfo2
                                .getName()));
                        holder.mobileView.setText(StringUtils.nullToEmpty(userInfo2.getMobile()));
                        // User type "1" shows subjects, any other type shows the job title, both
                        // in the same TextView.
                        if("1".equals(userInfo2.getUserType()))
                            holder.subjectsView.setText(StringUtils.nullToEmpty(userInfo2.getSubjects()));
                        else
                            holder.subjectsView.setText(StringUtils.nullToEmpty(userInfo2.getJobTitle()));

                    } else {
                        // A null item cancels any pending avatar load, so a recycled view does not
                        // later receive another member's image.
                        ImageLoader.cancelDisplay(holder.avatar);
                        holder.avatar.setImageResource(R.drawable.ic_avatar_def_2);

                        holder.nameView.setText("");
                        holder.subjectsView.setText("");
                        holder.mobileView.setText("");
                    }

                    bindCheckBox(userInfo2, holder);
                    break;
                }
                default:
                    break;
            }
            return convertView;
        }

        /**
         * The checkbox is GONE unless selection is possible for a member with an id. The current
         * user's row gets INVISIBLE instead, so it keeps its space and the row stays aligned with
         * the others.
         */
        protected void bindCheckBox(UserInfo2 userInfo2, ListViewHolder holder) {
            if (!selectable || userInfo2 == null || userInfo2.getId() == null) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                if (StringUtils.equals(keyword,
                        userInfo2.getUserId())) {
                    holder.checkBox.setVisibility(View.INVISIBLE);
                } else {
                    holder.checkBox.setChecked(selectedIds != null
                            && selectedIds.contains(userInfo2.getId()));
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
            }
        }

        public final class ListViewHolder {
            public ImageView avatar;
            public TextView nameView;
            public TextView mobileView;
            public TextView subjectsView;
            public CheckBox checkBox;
        }
    }

    /**
     * 根据宫格列数设置适配器, 头部项目按整行补齐
     */
    @Override
    public final void onGridLaidOut(MembersGridView grid) {
        // Pads the header cells to whole rows once the real column count is known. Only the first
        // layout with gridAdapter set and at least one item does the work, because the listener
        // then removes itself. Columns default to 4; if the grid reports no count, 4 is also
        // forced onto the grid so the adapter's padding matches.
        int columns = 4;
        if (gridAdapter != null && grid.getCount() > 0) {
            grid.setOnGridLaidOutListener(null);
            int col = 0;
            // getNumColumns is only called on API 11 and later; getColumnCount is the fallback
            // when it is unavailable or returns 0.
            if (Build.VERSION.SDK_INT >= 11) {
                col = grid.getNumColumns();
            }
            if (col <= 0) {
                col = grid.getColumnCount();
            }
            if (col <= 0) {
                membersGrid.setNumColumns(4);
            } else {
                columns = col;
            }
            // getItemCount uses this value to round the header cells up to full rows, so the grid
            // is refreshed right after.
            gridAdapter.setColumns(columns);
            membersGrid.refresh();
        }
    }
    
    @Override
    public final boolean onGridItemClick(MemberGrid grid, int col, int position, View view, Object obj) {
        // Header cells carry either an action (1 = add, 2 = toggle delete mode) or a code (1 =
        // group info, 2 = own profile, 3 = class list). Member cells open the member, and any
        // other tap leaves delete mode. Navigation taps reset the grid mode first so delete
        // buttons are not still showing on return.
        if (obj instanceof MemberGridItem) {
            MemberGridItem item = (MemberGridItem) obj;
            int action = item.getAction();
            // 1: 添加成员
            if (action == 1) {
                membersGrid.resetMode();
                openAddMembers();
                return true;
            }
            // 2: 切换删除模式(模式位4)
            if (action == 2) {
                int old = membersGrid.getMode();
                // Bit 4 of the grid mode is the delete mode that MemberGridAdapter reads to show
                // delete buttons. Only that bit is toggled, so other mode bits are kept.
                if ((old & 4) != 0) {
                    membersGrid.resetMode();
                } else {
                    membersGrid.setMode(old | 4);
                }
                return true;
            }
            int type = item.getCode();
            if (type == 1) {
                membersGrid.resetMode();
                openGroupInfo();
                return true;
            }
            if (type == 2) {
                membersGrid.resetMode();
                startActivity(PersonInfo.newIntent(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, null, false));
                return true;
            }
            if (type == 3) {
                membersGrid.resetMode();
                startActivity(ClassGroupList.newIntent(getActivity(), groupNumber, groupId, groupName));
            }
        } else {
            if (obj instanceof UserInfo2) {
                onMemberClicked((UserInfo2) obj, view);
                return true;
            }
            if ((membersGrid.getMode() & 4) != 0) {
                membersGrid.resetMode();
            }
        }
        return false;
    }

    /**
     * Selection toggling happens only when the list view is visible and selectMode is on; every
     * other click, including grid clicks, opens PersonInfo for the member. A member with a null id
     * cannot be selected.
     */
    protected synchronized void onMemberClicked(UserInfo2 userInfo2, View memberView) {
        // 只有选择用户的模式
        if ((listView != null && listView.getVisibility() == View.VISIBLE) && selectMode) {
            final Long id = userInfo2.getId();
            if (id == null) {
                return;
            }

            if (selectedIds == null) {
                selectedIds = new ArrayList<Long>();
            }
            boolean selected;
            if (selectedIds.contains(id)) {
                selectedIds.remove(id);
                selected = false;
            } else {
                selectedIds.add(id);
                selected = true;
            }

            boolean updateCheckboxOnly = false;
            // When the clicked view is a list row, its checkbox is updated directly and the
            // adapter is not told to redraw. For any other view the whole list is notified so the
            // checkbox reflects the new selection.
            Object tag = memberView.getTag();
            if (tag instanceof MemberListAdapter.ListViewHolder) {
                MemberListAdapter.ListViewHolder h = (MemberListAdapter.ListViewHolder) tag;
                h.checkBox.setChecked(selected);
                updateCheckboxOnly = true;
            }

            if (listAdapter != null) {
                listAdapter.setSelectedIds(selectedIds);
                if (!updateCheckboxOnly) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // 进入用户详细信息界面
            startActivity(PersonInfo.newIntent(getActivity(), userInfo2.getUserId(), groupNumber, userInfo2.getName(), false));
        }
    }

    /**
     * Reacts to the exit-group and exit-client broadcasts only for this fragment's group number.
     * It just sets groupExited; onResume does the closing.
     */
    private final class ExitGroupReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            String number = intent.getStringExtra("group_number");
            if (!StringUtils.equals(number, groupNumber)) {
                return;
            }
            groupExited = true;
        }
    }

    /**
     * Any member add, delete, edit or mobile change refetches the full list with timestamp 0, and
     * refetches counts when the footer exists. An add also sets personAdded, which onResume uses
     * unless this fragment started the add itself.
     */
    private final class MemberChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }

            requestMembers(0L);
            if (footerReady) {
                requestGroupMembers();
            }

            String action = intent.getAction();
            if ("cn.soldalix.hn.yhqjyj.action.ADD_PERSON".equals(action)) {
                personAdded = true;
            }
        }
    }

    /**
     * Only acts on a rename of this group: it stores the new name and posts a ReloadRunnable
     * through switchButton, so it runs on the UI thread. switchButton must already exist, which
     * onViewCreated ensures.
     */
    private final class EditGroupNameReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }

            String number = intent.getStringExtra("group_number");
            if (!StringUtils.equals(number, groupNumber)) {
                return;
            }

            groupName = intent.getStringExtra("group_name");
            switchButton.post(new ReloadRunnable(GroupMembersFragment.this));
        }
    }

    /**
     * Arguments read in onCreate: group_id, group_number, group_name, group_type, default_show and
     * from_detail.
     */
    public static GroupMembersFragment newInstance(Bundle bundle) {
        GroupMembersFragment fragment = new GroupMembersFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Overridable layout. It must contain list_view_stub and grid_view_stub, or initListView and
     * initGridView silently do nothing.
     */
    protected int getLayoutResId() {
        return R.layout.group_members;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }
    
    /**
     * Dispatches on the response header code. Responses for a detached fragment are dropped after
     * the base class has seen them.
     */
    @Override
    protected void onMessageReceived(final TransportResponse r) {
        super.onMessageReceived(r);

        if (!isAdded()) {
            return;
        }

        ResponseHeader h = r.getHeader();
        switch (h.getCode()) {
            // Code 261 is treated as a member-list response.
            case 261:
                handleMembersResponse(r);
                break;

            // Result of a deleteMembers call. On success, the deleted ids are recorded, the
            // current list is filtered again, the grid is redrawn and the full list is refetched.
            // On failure, an error is shown and local data is left unchanged.
            case 268: {
                dismissProgress();
                GroupResp response = (GroupResp) r.getBody();
                if (response != null && response.getCode() == 1) {
                    if (selectedIds != null) {
                        selectedIds.clear();
                    }

                    // The header extra carries the ids that were sent, as a GroupManager.IdList;
                    // ids already recorded are skipped so deletedIds holds no duplicates.
                    long[] ids = ((GroupManager.IdList) h.getExtra()).getIds();
                    if (deletedIds == null) {
                        deletedIds = new ArrayList<Long>();
                    }
                    for (long id : ids) {
                        if (!deletedIds.contains(id)) {
                            deletedIds.add(Long.valueOf(id));
                        }
                    }

                    // Passing the current members list runs filterDeleted on it in place; the
                    // identity checks in updateMembers stop it from being cleared.
                    updateMembers(members);
                    if (membersGrid != null) {
                        // Setting the unchanged mode and refreshing redraws the grid, so the
                        // removed members' cells disappear while delete mode stays on.
                        int mode = membersGrid.getMode();
                        membersGrid.setMode(mode);
                        membersGrid.refresh();
                    }

                    if (pendingRequest != null) {
                        RequestHandle previous = pendingRequest;
                    }
                    // Refetches with timestamp 0, and the new handle replaces pendingRequest.
                    pendingRequest = service.queryWithPath(UserInfo.getInstance().getUserId(), groupType,
                            groupNumber, getMembersUrl(), 0L, new ResponseCallback(this));
                    break;
                }
                UiHelper.showResponseError(this, getActivity(), r, 0);
                break;
            }

            // Member counts; ignored unless the count footer exists. A failed response hides the
            // footer and clears its text.
            case 286:
                if (countText != null) {
                    MemberCountResp response = (MemberCountResp) r.getBody();
                    if (response != null && response.getCode() == 1) {
                        updateCountView(response);
                        break;
                    }
                    countContainer.setVisibility(View.GONE);
                    countText.setText("");
                }
                break;

            // A successful body's message id is used as the mid parameter of an unactive-member
            // report page opened in ViewWebPage. A null id does nothing, and a failed body shows
            // the error.
            case 1045: {
                SyncRequest request = (SyncRequest) r.getBody();
                if (request != null && request.getCode() == 1) {
                    Long memberId = request.getMsgId();
                    if (memberId != null) {
                        String url = UrlBuilder.formatUrl("/rest/group/report/unActive?userId=%1$s&mid=%2$s",
                                UserInfo.getInstance().getUserId(), String.valueOf(memberId));
                        startActivity(ViewWebPage.newIntent(getActivity(), null, url));
                    }
                    break;
                }
                UiHelper.showResponseError(this, getActivity(), r, 0);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Fills the count footer from a count response, used for both cached and network results.
     * Group type "2" joins up to three formatted counts (member, parent, student), while other
     * types show one person count. Counts that are null or 0 add no text.
     */
    private void updateCountView(MemberCountResp response) {
        if (this.countText == null) {
            return;
        }
        MemberCountResp.CountInfo info = response.getCountInfo();
        if (info == null) {
            countContainer.setVisibility(View.GONE);
            this.countText.setText("");
        } else {
            Integer countAll = info.getMemberCount();
            Integer countUnActive = info.getUnActiveCount();
            StringBuilder countText = new StringBuilder();
            if ("2".equals(groupType)) { // 如果是班级群
                Integer countParent = info.getParentCount();
                Integer countStudent = info.getStudentCount();
                // 职员人数字符串
                if (countAll != null && countAll > 0) {
                    countText.append(getString(R.string.group_teacher_count_fmt, countAll));
                }
                // 家长人数字符串
                if (countParent != null && countParent > 0) {
                    countText.append(getString(R.string.group_parent_count_fmt, countParent));
                }
                // 学生人数字符串
                if (countStudent != null && countStudent > 0) {
                    countText.append(getString(R.string.group_student_count_fmt, countStudent));
                }

                if (countText.length() > 0) {
                    // Drops the last character of the joined class-group text when any count was
                    // appended.
                    countText.deleteCharAt(countText.length() - 1);
                }
            } else {
                if (countAll != null && countAll > 0) {
                    countText.append(getString(R.string.group_person_count_fmt, countAll));
                }
            }

            // 如果有未激活的用户个数
            if (countUnActive != null && countUnActive > 0) {
                // A positive unactive count shows its text and arrow and makes the whole footer
                // clickable through UnactiveMemberClickListener.
                valueText.setText(getString(R.string.group_un_active_count_fmt, countUnActive));
                valueText.setVisibility(View.VISIBLE);
                this.countText.setGravity(Gravity.LEFT);
                countContainer.setOnClickListener(new UnactiveMemberClickListener(this));
                arrowImage.setVisibility(View.VISIBLE);
            } else {
                // With no unactive members, the count text stretches across the row and is
                // centred, and the value text and arrow are hidden.
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                l.weight = 1.0F;

                valueText.setText("");
                valueText.setVisibility(View.GONE);
                this.countText.setLayoutParams(l);
                this.countText.setGravity(Gravity.CENTER);

                countContainer.setVisibility(View.GONE);
                arrowImage.setVisibility(View.GONE);
            }
            // 判断是否都显示对应的内容
            if (countText.length() <= 0
                    && (countUnActive == null || countUnActive == 0)) {
                // The footer is hidden only when no count text was built and the unactive count is
                // null or 0; otherwise it is shown, overriding the GONE set above. For example,
                // group type "2" with member count 3, parent count 0, student count 5 and unactive
                // 0 joins two strings, the else branch hides the footer, and this line shows it
                // again.
                countContainer.setVisibility(View.GONE);
            } else {
                countContainer.setVisibility(View.VISIBLE);
                this.countText.setText(countText.toString());
            }
        }
    }

    /**
     * Grid data: header cells come first, padded with blank cells to whole rows, followed by
     * members. headerCount is written only by getItemCount, so getGridItem and getGridItemView use
     * the value from the last count call.
     */
    public class MemberGridAdapter extends MemberGridAdapterBase {
        private LayoutInflater inflater;
        private List<UserInfo2> members;
        private List<MemberGridItem> headerItems;
        private View.OnClickListener deleteListener;

        private String currentUserId;
        private int headerCount;
        private int columns;

        public MemberGridAdapter(Context context, String userId) {
            inflater = LayoutInflater.from(context);
            currentUserId = userId;
        }

        public final void setDeleteListener(View.OnClickListener listener) {
            deleteListener = listener;
        }

        public final void setMembers(List<UserInfo2> members) {
            this.members = members;
        }

        public final void setHeaderItems(List<MemberGridItem> items) {
            headerItems = items;
        }

        public final void setColumns(int columns) {
            this.columns = columns;
        }

        /**
         * With no members, the count is just the number of header items, with no padding.
         * Otherwise, headers are rounded up to whole rows. For example, 5 header items and 4
         * columns give ceil(1.25) = 2 rows, so headerCount is 8 and the count is members plus 8,
         * with positions 5 to 7 blank. While columns is still 0, members are counted but
         * headerCount keeps its previous value.
         */
        @Override
        public final int getItemCount() {
            int count = members != null ? members.size() : 0;
            if (count <= 0 && headerItems != null) {
                headerCount = headerItems.size();
                count = headerCount;
            } else if (headerItems != null && !headerItems.isEmpty() &&
                    columns > 0) {
                float rate = ((float) headerItems.size()) / columns;
                int rowCount = (int) Math.ceil(rate);
                count += headerCount = rowCount * columns;
            }
            return count;
        }

        /**
         * Positions below the real header size return header items, positions from headerCount
         * onward return members shifted by headerCount, and padding positions in between return
         * null.
         */
        @Override
        public final Object getGridItem(int position) {
            if (headerCount > 0 && position < headerItems.size()) {
                return headerItems.get(position);
            } 

            if(position >= headerCount) {
                return members.get(position - headerCount);
            }

            return null;
        }

        /**
         * Header and padding cells never show a delete button. Member cells show one only in
         * delete mode (bit 4) and never for the current user's own cell.
         */
        @Override
        public View getGridItemView(View convertView, ViewGroup parent,
                final int position) {
            GridViewHolder h = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.members_grid_item_del,
                        parent, false);
                h = new GridViewHolder();
                convertView.setTag(h);
                h.icon = (ImageView) convertView.findViewById(R.id.icon);
                h.nameView = (TextView) convertView.findViewById(R.id.name);
                h.deleteView = (ImageView) convertView.findViewById(R.id.delete);

                if (h.deleteView != null) {
                    h.deleteView
                            .setImageResource(R.drawable.ic_grid_item_delete);
                    // The delete listener is attached only when a view is first inflated, so it
                    // must be set before the grid first draws; initGridView calls
                    // setDeleteListener before setGridAdapter.
                    if (deleteListener != null) {
                        h.deleteView.setOnClickListener(deleteListener);
                    }
                }
            } else {
                h = (GridViewHolder) convertView.getTag();
            }

            // Padding cells show a transparent image and no text, so the partial header row looks
            // empty.
            if (headerCount > 0 && position < headerCount) {
                if (position < headerItems.size()) {
                    MemberGridItem menu = headerItems.get(position);
                    ImageLoader.cancelDisplay(h.icon);
                    h.icon.setImageResource(menu.getIconRes());
                    h.nameView.setText(StringUtils.nullToEmpty(menu.getTitle()));
                } else {
                    ImageLoader.cancelDisplay(h.icon);
                    h.icon.setImageResource(R.drawable.transparent);
                    h.nameView.setText("");
                }

                if (h.deleteView != null) {
                    h.deleteView.setVisibility(View.GONE);
                }
            } else {
                UserInfo2 userInfo2 = (UserInfo2) getGridItem(position);
                if (userInfo2 != null) {
                    h.nameView.setText(StringUtils.nullToEmpty(userInfo2
                            .getName()));
                    ImageLoader.displayAvatar(h.icon, userInfo2.getAvatar());

                    if (h.deleteView != null) {
                        if (deleteListener != null) {
                            // The member is stored in the delete view's tag; onClick's R.id.delete
                            // case reads it back to find whom to delete.
                            h.deleteView.setTag(userInfo2);
                        }
                        // 删除模式(模式位4)下, 除自己外显示删除按钮
                        boolean show = (getGridMode() & 4) != 0
                                && !StringUtils.equals(
                                        userInfo2.getUserId(), currentUserId);
                        if (show) {
                            h.deleteView.setVisibility(View.VISIBLE);
                        } else {
                            h.deleteView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    h.nameView.setText("");
                    ImageLoader.cancelDisplay(h.icon);
                    h.icon.setImageResource(R.drawable.ic_avatar_def_2);

                    if (h.deleteView != null) {
                        h.deleteView.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }

        protected final LayoutInflater getInflater() {
            return inflater;
        }

        public class GridViewHolder {
            public ImageView icon;
            public TextView nameView;
            public ImageView deleteView;
        }
    }

    /**
     * Supplies the grid_item layout and icons for two indices, 0 (add) and 1 (delete). Any other
     * index throws IllegalArgumentException.
     */
    public static final class GridIconProvider extends MemberGridItemProviderBase {
        @Override
        protected final int layoutResId() {
            return R.layout.grid_item;
        }

        @Override
        protected final int iconForIndex(int index) {
            switch (index) {
                case 0:
                    return R.drawable.ic_grid_add;
                case 1:
                    return R.drawable.ic_grid_del;
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * Runs after onViewCreated, so a list or grid may already exist and will receive the cached
     * data through updateMembers. The cached member and count responses are shown first, then
     * fresh data is requested, and finally the three broadcast receivers are registered.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 从缓存获取并设置群组名称
        GroupInfo2 group = GroupInfo2.query(getActivity(), GroupContract.CONTENT_URI, groupNumber,
                UserInfo.getInstance().getUserId());
        // The stored group name overrides the one from the arguments, and is used only when a row
        // is found.
        if(group != null){
            groupName = group.getName();
        }
        setActionTitle(groupName);
        ensureResultHandler();

        String userId = UserInfo.getInstance().getUserId();
        // The service must exist before the requests below and before any receiver fires, since
        // all of them go through it.
        service = new GroupManager(getActivity().getApplicationContext());

        // 加载用户缓存列表数据
        Long timestamp = null;
        String cacheKey = getMembersCacheKey();
        // A cached member response also supplies the timestamp sent with the first request;
        // without a cache, 0 is sent.
        GroupResp response = CacheHelper.readCache(getActivity(), userId, cacheKey, GroupResp.class);
        if (response != null) {
            timestamp = response.getTimestamp();
            handleMembersResult(response);
        }

        // 加载用户状态统计信息缓存
        cacheKey = GroupManager.memberCountKey(UserInfo.getInstance().getUserId(), groupNumber);
        MemberCountResp countResponse = CacheHelper.readCache(getActivity(), userId, cacheKey,
                MemberCountResp.class);
        // A cached count is used only if its code is 1; otherwise the footer stays hidden until
        // the network response.
        if (countResponse != null && countResponse.getCode() == 1) {
            updateCountView(countResponse);
        }

        // 请求群组成员列表, 人数统计等数据
        pendingRequest = requestMembers(timestamp != null ? timestamp.longValue() : 0L);
        // footerReady is already true if onViewCreated inflated the list; when the screen starts
        // in grid mode, counts are not requested here.
        if (footerReady) {
            requestGroupMembers();
        }

        // 监听退出群组和退出客户事件
        exitGroupReceiver = new ExitGroupReceiver();
        IntentFilter exitFilter = new IntentFilter();
        exitFilter.addAction("cn.soldalix.hn.yhqjyj.action.EXIT_GROUP");
        exitFilter.addAction("cn.soldalix.hn.yhqjyj.action.EXIT_CLIENT");
        // Registered through GroupManager's local registration, and removed with its matching
        // unregister call in onDestroyView.
        GroupManager.registerLocalReceiver(getActivity(), exitGroupReceiver, exitFilter);

        // 监听成员变更事件
        memberChangeReceiver = new MemberChangeReceiver();
        IntentFilter memberFilter = new IntentFilter();
        memberFilter.addAction("cn.soldalix.hn.yhqjyj.action.ADD_PERSON");
        memberFilter.addAction("cn.soldalix.hn.yhqjyj.action.DELETE_PERSON");
        memberFilter.addAction("cn.soldalix.hn.yhqjyj.action.EDIT_PERSON_INFO");
        memberFilter.addAction("cn.soldalix.hn.yhqjyj.action.MODIFY_MOBILE");
        GroupManager.registerLocalReceiver(getActivity(), memberChangeReceiver, memberFilter);

        editNameReceiver = new EditGroupNameReceiver();
        GroupManager.registerLocalReceiver(getActivity(), editNameReceiver,
                new IntentFilter("cn.soldalix.hn.yhqjyj.action.EDIT_GROUP_NAME"));
    }

    /**
     * Builds only the view chosen by defaultShow; the other is inflated when the switch button is
     * first used. The switch button is created here but hidden, so the user cannot switch views
     * until something makes it visible.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackButton(view, this);

        switchButton = UiHelper.setRightImageButton(view, R.drawable.ic_switch_to_grid, this);
        // 根据默认的提示显示列表或者宫格
        if (defaultShow == 1) {
            // Loads myRole before initGridView's buildGridItems needs it to decide the add and
            // delete cells.
            updateHeaderVisibility();
            initGridView();
            switchButton.setImageResource(R.drawable.ic_switch_to_list);
        } else {
            initListView();
        }

        // 默认隐藏宫格和列表的切换按钮
        switchButton.setVisibility(View.GONE);
    }
    
    /**
     * Loads myRole once and caches it in the field; every later call reuses the cached value. In
     * the TO_B app version, a role other than "1" hides the add-members header. That only has an
     * effect once addMembersView exists, so calls made before addHeaderItems just load the role.
     */
    protected void updateHeaderVisibility() {
        // 根据用户角色作出对应的处理
        if (myRole == null) {
            String userId = UserInfo.getInstance().getUserId();
            myRole = GroupMember.queryRole(getActivity(), groupNumber, userId, userId);
        }

        // B版本下角色不是"1"时隐藏添加用户的选项
        if ((myRole != null) && (addMembersView != null) && AppConfig.version == Versions.TO_B) {
            if (!"1".equals(myRole)) {
                addMembersView.setVisibility(View.GONE);
            }
        }

        if (listView != null) {
            listView.getVisibility();
        }
    }
    
    /**
     * 创建宫格适配器
     */
    protected MemberGridAdapter createGridAdapter() {
        // Protected so a subclass can supply its own adapter; initGridView sets headers, members
        // and the delete listener on whatever this returns.
        MemberGridAdapter adapter = new MemberGridAdapter(
                getActivity(), UserInfo.getInstance().getUserId());
        return adapter;
    }

    /**
     * 添加列表头部项目
     * @param inflater
     * @param iconRes
     * @param title
     * @param type
     * @return
     */
    private View addHeaderItem(LayoutInflater inflater, int iconRes, CharSequence title, String type) {
        // Each item sits inside its own LinearLayout, and the inner item is returned, so later
        // setVisibility calls on it hide the item while its wrapper stays in the list.
        LinearLayout itemContainer = new LinearLayout(getActivity());
        View item = inflater.inflate(R.layout.group_member_header_item, itemContainer, false);
        ImageView icon = (ImageView) item.findViewById(R.id.icon);
        icon.setImageResource(iconRes);
        TextView titleText = (TextView) item.findViewById(R.id.title);
        titleText.setText(title);
        item.setTag(R.id.tag_obj, type);
        itemContainer.addView(item);

        item.setOnClickListener(this);
        // Added as non-selectable, so a tap does not reach onItemClick; it arrives at onClick
        // through the item's own listener, with the type string stored under R.id.tag_obj.
        listView.addHeaderView(itemContainer, null, false);
        return item;
    }

    /**
     * keyword is set to the current user id, so the adapter can recognise the user's own row in
     * selectable mode.
     */
    protected MemberListAdapter createListAdapter() {
        MemberListAdapter adapter = new MemberListAdapter(
                getActivity());
        adapter.setKeyword(UserInfo.getInstance().getUserId());
        return adapter;
    }

    /**
     * Needs myRole already loaded and must run before listView.setAdapter, because older Android
     * versions only accept header and footer views before an adapter is set; initListView keeps
     * that order.
     */
    protected void addHeaderItems() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if ("16".equals(groupType)) { // 客户联系人项目
            clientContactView = addHeaderItem(inflater, R.drawable.ico_customer_contacts,
                    getString(R.string.crm_client_info_contacts), "client_contact");
        }

        // Each header item is added only for the group types or roles shown, and its field stays
        // null otherwise, which is why later code null-checks these fields.
        if ("2".equals(groupType)) {
            // 班级信息项目
            classInfoView = addHeaderItem(inflater, R.drawable.ic_group_members_list_information, 
                    getString(R.string.class_group_info_title),"class_group_info");
        }

        // 角色为"1"或群组类型不是"2"和"18"时显示添加项目
        if ("1".equals(myRole) || (!"2".equals(groupType) && !"18".equals(groupType))) {
            // 添加群组成员项目
            addMembersView = addHeaderItem(inflater, R.drawable.ic_group_members_list_add,
                    getString("16".equals(groupType)?R.string.group_members_add_client_members:
                        R.string.group_members_add_members), "add_members");
            
            UiHelper.setBackground(addMembersView, R.drawable.bg_pref_item_divider_none);
        }

        // 角色为"1"时在列表底部显示删除成员项目
        if ("1".equals(myRole)) {
            String removeText = getString("16".equals(groupType)?R.string.group_members_remove_client_members:
                R.string.group_members_remove_members);
            LinearLayout itemContainer = new LinearLayout(getActivity());
            View item = inflater.inflate(R.layout.group_member_header_item, itemContainer, false);
            ImageView icon = (ImageView) item.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.ic_grid_del);
            TextView titleText = (TextView) item.findViewById(R.id.title);
            titleText.setText(removeText);
            item.setTag(R.id.tag_obj, "remove_members");
            itemContainer.addView(item);
            item.setOnClickListener(this);
            listView.addFooterView(itemContainer, null, false);
            removeMembersView = item;
        }
    }

    /**
     * 初始化人数统计文本框
     */
    protected void initCountView() {
        // Adds the count row as a list footer, hidden until updateCountView has text for it, and
        // then sets footerReady so count requests start being sent.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout itemContainer = new LinearLayout(getActivity());
        countContainer = inflater.inflate(R.layout.pref_item_a, itemContainer,
                false);
        countText = (TextView) countContainer.findViewById(R.id.key);
        arrowImage = (ImageView) countContainer.findViewById(R.id.arrow);
        // When isValueVisible returns false, valueText stays null and the arrow is hidden.
        if (isValueVisible()) {
            // 未激活人数文本框
            valueText = (TextView) countContainer.findViewById(R.id.value);
            UiHelper.setBackground(countContainer, R.drawable.bg_pref_item_divider_none);
        } else {
            countContainer.findViewById(R.id.arrow).setVisibility(View.GONE);
        }
        itemContainer.addView(countContainer);
        countContainer.setVisibility(View.GONE);
        listView.addFooterView(itemContainer, null, false);
        footerReady = true;
    }

    /**
     * Reads the arguments and deletes the cache file at the path given by membersKey or
     * smembersKey. The cache read in onActivityCreated uses the different membersNewKey and
     * smembersNewKey names.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            groupId = data.getString("group_id");
            groupNumber = data.getString("group_number");
            groupName = data.getString("group_name");
            groupType = data.getString("group_type");
            defaultShow = data.getInt("default_show");
            fromDetail = data.getBoolean("from_detail");
        }

        if (groupNumber != null) {
            String cacheFileName = null;
            if ("5".equals(groupType)) {
                cacheFileName = GroupManager.smembersKey(UserInfo.getInstance()
                        .getUserId(), groupNumber);
            } else {
                cacheFileName = GroupManager.membersKey(UserInfo.getInstance()
                        .getUserId(), groupNumber);
            }

            File f = new File(cacheFileName);
            if (f.exists()) {
                f.delete();
            }
        }
    }
    
    /**
     * Consumes the back press only to leave select mode: it clears the selection, redraws the list
     * without checkboxes, shows the switch button again and restores the title. Otherwise it
     * returns false so normal back handling runs.
     */
    @Override
    public final boolean onBackPressed() {
        boolean result = false;
        if (selectMode) {
            selectMode = false;
            switchButton.setVisibility(View.VISIBLE);
            if (selectedIds != null) {
                selectedIds.clear();
            }
            if (listAdapter != null) {
                listAdapter.setSelectable(false);
                listAdapter.notifyDataSetChanged();
            }
            setActionTitle(groupName);
            result = true;
        }
        return result;
    }

    /**
     * Handles the title buttons, delete buttons on grid cells, list header items and the
     * unactive-count tip.
     */
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;

            case R.id.delete:
                // The tag is the member set by MemberGridAdapter. A member with a null id gets no
                // confirmation dialog.
                UserInfo2 userInfo2 = (UserInfo2) v.getTag();
                if (userInfo2 == null) {
                    return;
                }
                final Long memberId = userInfo2.getId();
                if (memberId != null) {
                    confirmDialog = UiHelper.createConfirmDialog(getActivity());
                    String name = StringUtils.nullToEmpty(userInfo2.getName());
                    confirmDialog.setMessageText(getString(R.string.group_members_delete_confirm_msg, name));
                    confirmDialog.setActionButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                    // The positive button gets a DeleteMemberListener2 carrying the member id;
                    // cancelling does nothing.
                    confirmDialog.setActionButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                            new DeleteMemberListener2(this, memberId));
                    confirmDialog.show();
                }
                break;

            // grid列表切换按钮
            case R.id.title_right_img_btn:
                // Whether the list is currently showing decides the direction of the switch. Each
                // view is created on first use, and later switches only change visibility.
                final boolean isListMode = (listContainer != null
                        && (listContainer.getVisibility() == View.VISIBLE));
                if (isListMode) { // 列表模式, 切换到宫格模式
                    initGridView();
                    membersGrid.setVisibility(View.VISIBLE);

                    if (listContainer != null) {
                        listContainer.setVisibility(View.GONE);
                    }

                    switchButton.setImageResource(R.drawable.ic_switch_to_list);
                    // The keyboard is hidden because the search field goes out of view.
                    KeyboardUtils.hideSoftInput(getActivity(), getView());
                } else {  // 宫格模式, 切换到列表模式
                    initListView();
                    listContainer.setVisibility(View.VISIBLE);

                    if (membersGrid != null) {
                        membersGrid.setVisibility(View.GONE);
                    }

                    switchButton.setImageResource(R.drawable.ic_switch_to_grid);
                    // Clearing a leftover search restores the full list.
                    if (searchEdit.length() > 0) {
                        searchEdit.setText("");
                    }
                }
                break;
                // 列表编辑添加群成员
            case R.id.title_right_btn:
                // Reacts only while the button is visible.
                if (v.getVisibility() == View.VISIBLE) {
                    openAddMembers();
                }
                break;

            case R.id.item:
                String tag = (String) v.getTag(R.id.tag_obj);
                if ("group_info".equals(tag)) {
                    openGroupInfo();
                } else if ("my_info".equals(tag)) {
                    startActivity(PersonInfo.newIntent(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, null, false));
                } else if ("add_members".equals(tag)) {
                    openAddMembers();
                } else if ("class_group_info".equals(tag)) {
                    startActivity(ClassGroupList.newIntent(getActivity(), groupNumber, groupId, groupName));
                } else if ("client_contact".equals(tag)) {
                    startActivity(CRMClientContactList.newIntent(getActivity(), groupId, groupNumber, groupName));
                } else if ("remove_members".equals(tag)) {
                    // The list passed to RemoveGroupMembers holds the current user's id as its
                    // only entry.
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(UserInfo.getInstance().getUserId());
                    startActivity(RemoveGroupMembers.buildIntent(getActivity(), groupId, groupNumber, groupName, groupType,list));
                }
                break;

            case R.id.tip_item:
                startActivity(GroupUnActiveMember.newIntent(getActivity(), groupNumber, groupName));
                break;
        }
    }

    /**
     * Request code 1 is the add-members screen started by openAddMembers. Setting returnedFromAdd
     * stops onResume from closing the screen over the personAdded flag that the add broadcast
     * sets. Non-OK results and other request codes go to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1:
                finishWithResult(data);
                returnedFromAdd = true;
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected final List<UserInfo2> getMembers() {
        return members;
    }

    /**
     * Does nothing without a groupId. The user ids of the current members are passed to
     * AddMembers, or null when the list is empty; the result comes back with request code 1.
     */
    private void openAddMembers() {
        if (groupId != null) {
            ArrayList<String> roles = null;
            if (members != null && !members.isEmpty()) {
                roles = new ArrayList<String>();
                for (UserInfo2 u : members) {
                    roles.add(u.getUserId());
                }
            }

            startActivityForResult(AddMembers.newIntent(getActivity(), groupId, groupNumber, groupName, groupType, roles), 1);
        }
    }

    /**
     * Group types "12", "13" and "14" open CourseInfoDetail, "16" opens CRMClientInfo, and every
     * other type opens GroupInfo.
     */
    private void openGroupInfo(){
        if("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType)){
            startActivity(CourseInfoDetail.newIntent(getActivity(), groupId, groupNumber, groupType));
        }else if("16".equals(groupType)){ // 客户信息
            startActivity(CRMClientInfo.newIntent(getActivity(), groupId, groupNumber));
        } else {
            startActivity(GroupInfo.createIntent(getActivity(), groupId, groupNumber));
        }
    }

    protected final ListView getListView() {
        return listView;
    }

    /**
     * Subclasses can return false to drop the unactive-count value text from the footer.
     */
    protected boolean isValueVisible() {
        return true;
    }

    /**
     * Inflates the list once; a non-null listContainer means it is already built. It returns
     * quietly when the view or stub is missing.
     */
    private synchronized void initListView() {
        if (listContainer == null) {
            View view = getView();
            if (view == null) {
                return;
            }

            ViewStub listStub = (ViewStub) view.findViewById(R.id.list_view_stub);
            if (listStub == null) {
                return;
            }

            listContainer = listStub.inflate();

            listView = (ListView) listContainer.findViewById(R.id.list);
            listView.setOnItemClickListener(this);
            listView.setOnScrollListener(this);

            // The search bar is moved out of the stub layout and into the list as its first
            // header, so it scrolls with the rows. It needs AbsListView.LayoutParams to be a list
            // header.
            View searchBarContainer = listContainer.findViewById(R.id.search_bar_layout);
            ViewGroup parent = (ViewGroup) searchBarContainer.getParent();
            parent.removeView(searchBarContainer);
            searchBarContainer.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            listView.addHeaderView(searchBarContainer, null, false);
            // updateHeaderVisibility loads myRole before addHeaderItems reads it. initCountView
            // then adds the count footer after any remove-members footer. All of this happens
            // before setAdapter.
            updateHeaderVisibility();
            addHeaderItems();
            initCountView();

            searchBar = (SearchBar) listContainer.findViewById(R.id.search_bar);
            searchBar.setOnSearchListener(this);
            searchEdit = searchBar.getEditText();

            sectionIndexer = (SectionIndexerView) listContainer.findViewById(R.id.section_indexer);
            int indexRes = R.drawable.section_indexer;
            // Group types "2", "5", "6", "12", "13" and "14" use a different index image than the
            // rest.
            if ("2".equals(groupType) ||
                    "12".equals(groupType) ||
                    "13".equals(groupType) ||
                    "14".equals(groupType)||
                    "6".equals(groupType) ||
                    "5".equals(groupType)) {
                indexRes = R.drawable.section_indexer_class;
            }
            sectionIndexer.setImageResource(indexRes);
            TextView indexTextView = (TextView) listContainer.findViewById(R.id.indexer_text);
            sectionIndexer.setIndicator(new SectionIndexerView.TextIndicator(indexTextView));

            listAdapter = createListAdapter();
            // listMembers may still be null here; updateMembers supplies it later.
            listAdapter.setItems(listMembers);
            listView.setAdapter(listAdapter);
            // If no data has arrived yet, an empty index is bound, and updateMembers later passes
            // the real one to sectionIndexer.
            if (sectionIndexAdapter == null) {
                sectionIndexAdapter = new SectionIndexData();
            }
            sectionIndexer.bind(sectionIndexAdapter, listView);
        }
    }

    /**
     * Inflates the grid once; a non-null membersGrid means it is already built. The delete
     * listener is set before setGridAdapter so the first cells get it.
     */
    private synchronized void initGridView() {
        if (membersGrid == null) {
            View view = getView();
            if (view == null) {
                return;
            }

            ViewStub gridStub = (ViewStub) view.findViewById(R.id.grid_view_stub);
            if (gridStub == null) {
                return;
            }
            View gridContainer = gridStub.inflate();
            membersGrid = (MembersGridView) gridContainer.findViewById(R.id.grid);
            membersGrid.setOnGridItemClickListener(this);
            membersGrid.setItemProvider(new GridIconProvider());

            gridAdapter = createGridAdapter();
            List<MemberGridItem> headerItems = buildGridItems();
            gridAdapter.setHeaderItems(headerItems);
            gridHeaderItems = headerItems;

            // 有头部项目时, 布局完成后根据列数补齐头部
            if (headerItems != null && !headerItems.isEmpty()) {
                // The layout listener is needed only when header cells exist, because it exists
                // only to pad them to full rows.
                membersGrid.setOnGridLaidOutListener(this);
            }
            // gridMembers may be null until the first updateMembers call.
            gridAdapter.setMembers(gridMembers);
            gridAdapter.setDeleteListener(this);
            membersGrid.setGridAdapter(gridAdapter);
            updateHeaderVisibility();
        }
    }
    
    /**
     * The group-info cell (unless fromDetail) and the my-info cell carry codes; the add and delete
     * cells carry actions. For example, with fromDetail false, group type "2" and role "1", the
     * cells are group info, my info, class info, add and delete, which is 5 cells and pads to 8
     * with 4 columns.
     */
    protected List<MemberGridItem> buildGridItems() {
        List<MemberGridItem> headerItems = new ArrayList<MemberGridItem>();
        if (!fromDetail) {
            MemberGridItem groupInfo = new MemberGridItem();
            groupInfo.setIconRes(R.drawable.ic_contacts);
            if("2".equals(groupType)){
                groupInfo.setTitle(getString(R.string.group_members_class_info));
            }else if("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType)){
                groupInfo.setTitle(getString(R.string.group_members_course_info));
            }else if("16".equals(groupType)){ // 客户信息
                groupInfo.setTitle(getString(R.string.group_members_crm_client_info));
            } else {
                groupInfo.setTitle(getString(R.string.group_members_group_info));
            }
            // 1: 群组信息
            groupInfo.setCode(1);
            headerItems.add(groupInfo);
        }

        MemberGridItem myInfo = new MemberGridItem();
        myInfo.setIconRes(R.drawable.ic_my_in_panel);
        myInfo.setTitle(getString(R.string.group_members_my_info));
        // 2: 我的信息
        myInfo.setCode(2);
        headerItems.add(myInfo);

        if ("2".equals(groupType)) {
            MemberGridItem classInfo = new MemberGridItem();
            classInfo.setIconRes(R.drawable.bg_group_members_information);
            classInfo.setTitle(getString(R.string.class_group_info_title));
            // 3: 班级信息
            classInfo.setCode(3);
            headerItems.add(classInfo);
        }

        if ("1".equals(myRole) || (!"2".equals(groupType) && !"18".equals(groupType))) {
            MemberGridItem add = new MemberGridItem();
            // 1: 添加成员
            add.setAction(1);
            add.setIconRes(R.drawable.ic_grid_add);
            headerItems.add(add);
        }

        if ("1".equals(myRole)) {
            MemberGridItem delete = new MemberGridItem();
            // 2: 删除成员
            delete.setAction(2);
            delete.setIconRes(R.drawable.ic_grid_del);
            headerItems.add(delete);
        }
        return headerItems;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    /**
     * Hides the keyboard as soon as the user starts dragging the list.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            if (searchEdit != null) {
                KeyboardUtils.hideSoftInputFromToken(getActivity(),
                        searchEdit.getWindowToken());
            }
        }
    }

    /**
     * Filters a copy of listMembers and never changes listMembers itself, so clearing the search
     * can restore it. Section entries are always removed. A member stays if the upper-cased text
     * is found in the upper-cased name, pinyin or job title, or in the mobile number as written.
     * Searching "li" therefore matches pinyin "Li Lei". While a search is active, the index, the
     * headers and the count footer are hidden.
     */
    @Override
    public final void onSearchTextChanged(String text) {
        ArrayList<UserInfo2> members = null;
        if (listMembers != null && !listMembers.isEmpty()) {
            members = new ArrayList<UserInfo2>();
            members.addAll(listMembers);

            Iterator iterator = members.iterator();
            String upperText = text.toUpperCase();
            while (iterator.hasNext()) {
                Object user = iterator.next();
                if (!(user instanceof UserInfo2)) {
                    iterator.remove();
                } else {
                    UserInfo2 userInfo2 = (UserInfo2) user;
                    String userName = userInfo2.getName();
                    String mobile = userInfo2.getMobile();
                    String jobCategory = userInfo2.getJobTitle();
                    String namePinyin = userInfo2.getPinyin();
                    if (((userName == null) || (!userName.toUpperCase().contains(upperText)))
                            && (namePinyin == null || !namePinyin.toUpperCase().contains(
                                    upperText))
                            && (mobile == null || !mobile.contains(upperText))
                            && (jobCategory == null || !jobCategory.toUpperCase().contains(
                                    upperText))) {
                        iterator.remove();
                    }
                }
            }
        }

        if (listAdapter != null) {
            listAdapter.setItems(members);
            listAdapter.notifyDataSetChanged();
        }

        // Each new filter result replaces the previous one, and the old copy is cleared.
        if (filteredMembers != null && filteredMembers != members) {
            filteredMembers.clear();
        }
        filteredMembers = members;

        if (listContainer.getVisibility() == View.VISIBLE) {
            sectionIndexer.setVisibility(View.GONE);
        }
        if (clientContactView != null) {
            clientContactView.setVisibility(View.GONE);
        }
        if (headerItemView != null) {
            headerItemView.setVisibility(View.GONE);
        }
        if (addMembersView != null) {
            addMembersView.setVisibility(View.GONE);
        }
        if (countContainer != null) {
            countContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the unfiltered listMembers and shows the hidden headers again. The add item
     * reappears only under the same version and role rule updateHeaderVisibility applies. The
     * count footer reappears only if it has count text or unactive text.
     */
    @Override
    public final void onSearchCleared() {
        if (listAdapter != null) {
            listAdapter.setItems(listMembers);
            listAdapter.notifyDataSetChanged();
        }

        if (listContainer.getVisibility() == View.VISIBLE) {
            sectionIndexer.setVisibility(View.VISIBLE);
        }
        if (clientContactView != null) {
            clientContactView.setVisibility(View.VISIBLE);
        }
        if (headerItemView != null) {
            headerItemView.setVisibility(View.VISIBLE);
        }
        if (addMembersView != null) {
            if(AppConfig.version != Versions.TO_B || "1".equals(myRole)){
                addMembersView.setVisibility(View.VISIBLE);
            }
        }

        if (countContainer != null && (countText.length() > 0
                || (valueText != null && valueText.length() > 0))) {
            countContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Header and footer views were added as non-selectable and section rows are disabled by the
     * adapter, so the clicked item is expected to be a member. onSelectionChanged runs after every
     * click, whether or not selection mode is on.
     */
    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        onMemberClicked((UserInfo2) parent.getItemAtPosition(position), view);
        onSelectionChanged();
    }

    /**
     * Empty hook for subclasses, called after each list row click.
     */
    protected void onSelectionChanged() {

    }

    /**
     * Closes on a pending exit of this group, or when a member was added by a flow this fragment
     * did not start and get an OK result from.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (groupExited) {
            closeSelf();
        } else if (personAdded && !returnedFromAdd) {
            closeSelf();
        }
    }

    /**
     * Unregisters the three receivers registered in onActivityCreated, dismisses any open confirm
     * dialog, and clears all member, selection, deletion and grid header lists. The same list
     * objects are still referenced by the adapters.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (memberChangeReceiver != null) {
            GroupManager.unregisterLocalReceiver(getActivity(),
                    memberChangeReceiver);
            memberChangeReceiver = null;
        }
        if (exitGroupReceiver != null) {
            GroupManager.unregisterLocalReceiver(getActivity(),
                    exitGroupReceiver);
            exitGroupReceiver = null;
        }

        if (editNameReceiver != null) {
            GroupManager.unregisterLocalReceiver(getActivity(),
                    editNameReceiver);
            editNameReceiver = null;
        }

        if (pendingRequest != null) {
            RequestHandle previous = pendingRequest;
        }
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }

        if (members != null) {
            members.clear();
        }
        if (gridMembers != null) {
            gridMembers.clear();
        }
        if (listMembers != null) {
            listMembers.clear();
        }
        if (deletedIds != null) {
            deletedIds.clear();
        }
        if (selectedIds != null) {
            selectedIds.clear();
        }
        if (gridHeaderItems != null) {
            gridHeaderItems.clear();
        }
    }
    
    /**
     * A grid header cell. Navigation cells set code (1 = group info, 2 = my info, 3 = class list),
     * while add and delete cells set action and leave code at 0. onGridItemClick checks action
     * first.
     */
    protected final class MemberGridItem {
        private int iconRes;
        private String title;
        private int code;
        // 1: 添加, 2: 删除
        private int action = 0;

        public final int getAction() {
            return action;
        }

        public final void setAction(int action) {
            this.action = action;
        }

        public final void setTitle(String title) {
            this.title = title;
        }

        public final int getIconRes() {
            return iconRes;
        }

        public final void setIconRes(int res) {
            iconRes = res;
        }

        public final String getTitle() {
            return title;
        }

        public final void setCode(int code) {
            this.code = code;
        }

        public final int getCode() {
            return code;
        }
    }
    
    protected void setActionTitle(String groupName) {
        UiHelper.setTitle(this, getString(R.string.group_info_members));
        UiHelper.setSubtitle(this, StringUtils.nullToEmpty(groupName));
    }
}
