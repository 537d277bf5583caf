/*
 * Shows a group's members under a panel of group app entries, and swaps to contact and message
 * search results while the search box has text. onCreate copies the group fields from the base
 * class, onViewCreated builds the list with its header and footer rows, and onActivityCreated
 * shows cached responses before requesting fresh ones. Every request is answered through
 * onMessageReceived, which dispatches on the response header type to handleMembersResult,
 * updateSummary, the SMS grid or the topic list. Local broadcast receivers refetch data or set
 * groupChanged, which onResume turns into a reload. Group types 5, 8, 9 and 10 take a separate
 * path throughout: they load through queryManagers and keep the server's order, while other types
 * are sorted and section-indexed.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ipipa.android.framework.ui.section.SectionIndexData;
import cn.ipipa.android.framework.ui.index.SectionIndexes;
import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.TopicManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.model.ChatOption;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MemberCountResp;
import cn.soldalix.groups.logic.transport.data.SmsGridData;
import cn.soldalix.groups.logic.transport.data.TopicListResp;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.AddMembers;
import cn.soldalix.groups.ui.CRMClientContactList;
import cn.soldalix.groups.ui.CRMClientInfo;
import cn.soldalix.groups.ui.CRMClientList;
import cn.soldalix.groups.ui.ClassGroupList;
import cn.soldalix.groups.ui.ClassRatingMain;
import cn.soldalix.groups.ui.CourseInfoDetail;
import cn.soldalix.groups.ui.CourseVersionSummary;
import cn.soldalix.groups.ui.GroupImages;
import cn.soldalix.groups.ui.GroupInfo;
import cn.soldalix.groups.ui.GroupManagers;
import cn.soldalix.groups.ui.GroupTimeTable;
import cn.soldalix.groups.ui.GroupUnActiveMember;
import cn.soldalix.groups.ui.NotifyList;
import cn.soldalix.groups.ui.PersonInfo;
import cn.soldalix.groups.ui.PersonSpace;
import cn.soldalix.groups.ui.RemoveGroupMembers;
import cn.soldalix.groups.ui.ResourceVersionSummary;
import cn.soldalix.groups.ui.SchoolInfo;
import cn.soldalix.groups.ui.SchoolSmsManager;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.SelectColumn;
import cn.soldalix.groups.ui.StudentEvaluateResult;
import cn.soldalix.groups.ui.SubscriberDetail;
import cn.soldalix.groups.ui.TeacherEvaluateResult;
import cn.soldalix.groups.ui.TopicList;
import cn.soldalix.groups.ui.VScreenList;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.SimpleListAdapter;
import cn.soldalix.groups.ui.view.AppsEntryPanel;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.ContactView;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.SectionIndexerView;
import cn.soldalix.groups.ui.view.SmsGridView;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 群组成员
 */
public final class GroupMembersFragment2 extends SearchMessageFragment
        implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, AppsEntryViewPager.OnTargetSelectedListener,
        ContactView.OnContactClickListener {
    /**
     * The group as this screen names it; the base classes name it as messages do (tenantId the
     * id, groupId the number, title the name, subtitle the type).
     */
    private String groupId;
    /**
     * Key for every query, cache key and started screen here; ExitGroupReceiver compares incoming
     * broadcasts against it.
     */
    String groupNumber;
    String groupName;
    /**
     * Type code that selects most branches in this class, from which query loads the members to
     * which entries the apps panel shows.
     */
    private String groupType;
    /**
     * Holds the handle returned by the latest topic query in loadMembers.
     */
    private RequestHandle requestHandle;
    private ViewStub membersListViewStub;
    private ListView membersListView;
    /**
     * Shown in place of the member list while searching; setChromeHidden shows it and
     * afterTextChanged hides it again.
     */
    private FrameLayout messageListFrame;
    private AppsEntryPanel appsPanel;

    private LayoutInflater layoutInflater;

    /**
     * Unsorted copy of the last member response; setChromeHidden hands it to the contact filter
     * and onClick collects its user ids for AddMembers.
     */
    private List<UserInfo2> members;
    /**
     * List currently given to the adapter: the same object as members for types 5, 8, 9 and 10,
     * otherwise a sorted copy.
     */
    private List sortedMembers;
    private GroupMembersFragment.MemberListAdapter membersAdapter;
    /**
     * Section index built from the sorted members; onViewCreated starts it empty if no response
     * has arrived yet.
     */
    private SectionIndexData indexerAdapter;
    private SectionIndexerView sectionIndexer;
    private SmsGridView smsGrid;

    /**
     * Next topic page to request, set to the loaded page plus one after a non-empty topic
     * response.
     */
    private int pageNumber;
    private TopicManager memberLoader;

    private View summaryItem;
    private TextView summaryKey;
    private TextView summaryValue;
    private ImageView summaryArrow;
    /**
     * Set when an ADD_PERSON broadcast arrives for a group outside types 5, 8, 9 and 10.
     */
    private boolean needsRefresh;
    private ExitGroupReceiver exitGroupReceiver;
    private PersonChangeReceiver personReceiver;
    private ManagerRefreshReceiver managerReceiver;
    /**
     * Set by ExitGroupReceiver for this group and consumed by onResume, which reloads and clears
     * it.
     */
    private boolean groupChanged;
    private ContactView contactView;

    /**
     * Picks the company rather than the school info label for the type 5 group info entry.
     */
    private boolean isCompany = false;

    private MGSwipeRefreshListView refreshListView;
    /**
     * Topics from every loaded page, in load order; a page 1 response clears it before appending.
     */
    private ArrayList<TopicListResp.Topic> searchResults;
    private SimpleListAdapter<TopicListResp.Topic> memberAdapter;

    /**
     * Inflates a header row against a throwaway LinearLayout so the row gets layout params, then
     * adds that wrapper as a non-selectable header. The tag is read back in onClick to pick the
     * action, and the row itself is returned so the caller can change its background.
     */
    private View addHeaderItem(LayoutInflater inflater, int res, CharSequence title, String tag) {
        final LinearLayout itemGroup = new LinearLayout(getActivity());
        final View v = inflater.inflate(R.layout.group_member_header_item, itemGroup, false);
        final ImageView icon = (ImageView) v.findViewById(R.id.icon);
        icon.setImageResource(res);

        final TextView titleTextView = (TextView) v.findViewById(R.id.title);
        titleTextView.setText(title);
        v.setTag(R.id.tag_obj, tag);

        itemGroup.addView(v);

        v.setOnClickListener(this);
        // Non-selectable, so taps reach only the row's own click listener and never onItemClick.
        membersListView.addHeaderView(itemGroup, null, false);
        return v;
    }

    /**
     * Same construction as addHeaderItem, but always with the delete icon and placed below the
     * members as a footer; used for the remove-members row.
     */
    private View addFooterItem(LayoutInflater inflater, CharSequence title, String tag) {
        final LinearLayout itemGroup = new LinearLayout(getActivity());
        final View v = inflater.inflate(R.layout.group_member_header_item, itemGroup, false);
        final ImageView icon = (ImageView) v.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_grid_del);

        final TextView titleTextView = (TextView) v.findViewById(R.id.title);
        titleTextView.setText(title);
        v.setTag(R.id.tag_obj, tag);

        itemGroup.addView(v);

        v.setOnClickListener(this);
        membersListView.addFooterView(itemGroup, null, false);
        return v;
    }

    /**
     * @return an instance of GroupMembersFragment2
     */
    public static GroupMembersFragment2 newInstance(Bundle data) {
        // getCardAdapter later reads the group_id, group_number, group_name and group_type keys
        // from this bundle.
        GroupMembersFragment2 f = new GroupMembersFragment2();
        f.setArguments(data);
        return f;
    }

    /**
     * 处理群成员列表的返回
     *
     * @param resp 请求的响应对象
     */
    @SuppressWarnings("unchecked")
    private void handleMembersResult(GroupResp resp) {
        // Checked again here because onActivityCreated passes cached responses straight in without
        // the check onMessageReceived makes.
        if (resp == null || resp.getCode() != 1) {
            return;
        }
        List<UserInfo2> l = resp.getRelations();
        // An empty or missing list returns early, so the members already on screen stay as they
        // are.
        if (l == null || l.isEmpty()) {
            return;
        }

        // The fragment keeps its own list, so the clear() on the next call empties this copy and
        // not the response's list.
        ArrayList<UserInfo2> memCopy = new ArrayList<UserInfo2>();
        memCopy.addAll(l);
        List sortedMembers = null;
        // These types keep the server's order and get no section index.
        if ("5".equals(groupType)
                || "9".equals(groupType)
                || "8".equals(groupType)
                || "10".equals(groupType)) {
            sortedMembers = memCopy;
        } else {
            if (!memCopy.isEmpty()) {
                sortedMembers = new ArrayList(memCopy.size());
                sortedMembers.addAll(memCopy);
                // One key provider serves both the sort and the index build, so sections line up
                // with the sorted order.
                SortKeyProvider sortKeyProvider = new SortKeyProvider();
                MemberComparator comp = new MemberComparator(sortKeyProvider);
                // Turns off the user-type tie-break, leaving order to the sort keys alone; the
                // "01" key prefix already puts user type 2 first.
                comp.resetSpecialOrder();
                Collections.sort(sortedMembers, comp);
                // Example: pinyins "wang" and "li", a user type 2 member, and pinyin "123" get
                // keys "10WANG", "10LI", "01" and "30123", so the order is the type 2 member, li,
                // wang, 123, in sections "*", "L", "W" and "#".
                SectionIndexData sidx = SectionIndexes.build(sortedMembers, sortKeyProvider, new SectionIndexProvider(), new SectionTitleFormatter(), false);
                // When the build returns null, the previous index stays in use.
                if (sidx != null) {
                    indexerAdapter = sidx;
                    if (sectionIndexer != null) {
                        sectionIndexer.setIndexData(sidx);
                    }
                }
            }
        }
        // The old lists are emptied in place before the fields point at the new ones; the adapter
        // is switched to the new sorted list just below.
        if (members != null && members != memCopy) {
            members.clear();
        }
        if (this.sortedMembers != null && this.sortedMembers != sortedMembers) {
            this.sortedMembers.clear();
        }
        members = memCopy;
        this.sortedMembers = sortedMembers;
        // The adapter is created on demand, so a result that arrives before the view exists is
        // still kept and shows once onViewCreated attaches this adapter.
        GroupMembersFragment.MemberListAdapter adapter = getMembersAdapter();
        if (adapter != null) {
            adapter.setItems(sortedMembers);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新群组信息的概要
     *
     * @param resp 请求的响应对象
     */
    private void updateSummary(MemberCountResp resp) {
        // summaryKey is set only in onViewCreated; before that there is no row to update.
        if (summaryKey == null) {
            return;
        }
        // Both callers pass only responses with code 1, so resp itself is non-null here.
        MemberCountResp.Counts result = resp.getCounts();
        if (result == null) {
            summaryItem.setVisibility(View.GONE);
            summaryKey.setText("");
            return;
        }

        Integer totalNum = result.getTotal();
        Integer unActiveNum = result.getUnActiveCount();
        StringBuilder summary = new StringBuilder();
        // For type 2 the total is shown as the teacher count, followed by parent and student
        // counts; each part appears only when its count is positive.
        if ("2".equals(groupType)) {
            Integer teacherNum = totalNum;
            Integer parentNum = result.getParentCount();
            Integer studentNum = result.getStudentCount();
            if (teacherNum != null && teacherNum > 0) {
                summary.append(getString(R.string.group_teacher_count_fmt, teacherNum));
            }
            if (parentNum != null && parentNum > 0) {
                summary.append(getString(R.string.group_parent_count_fmt, parentNum));
            }
            if (studentNum != null && studentNum > 0) {
                summary.append(getString(R.string.group_student_count_fmt, studentNum));
            }
            // Removes the last character of the joined text, so whatever the final appended format
            // ends with is dropped.
            if (summary.length() > 0) {
                summary.deleteCharAt(summary.length() - 1);
            }
        } else {
            if (totalNum != null && totalNum > 0) {
                summary.append(getString(R.string.group_person_count_fmt, totalNum));
            }
        }
        // A positive inactive count shows the value and arrow, lets the key wrap its text on the
        // left, and makes the row open the inactive member list.
        if (unActiveNum != null && unActiveNum > 0) {
            summaryValue.setText(getString(R.string.group_un_active_count_fmt, unActiveNum));
            summaryArrow.setVisibility(View.VISIBLE);
            summaryKey.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            summaryValue.setVisibility(View.VISIBLE);
            summaryKey.setGravity(Gravity.LEFT);

            summaryItem.findViewById(R.id.item).setOnClickListener(new UnActiveMemberClickListener(this));

        } else {
            // Without inactive members, the key fills the row centred and the row takes no clicks.
            summaryArrow.setVisibility(View.GONE);
            summaryValue.setVisibility(View.GONE);
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            summaryKey.setLayoutParams(l);
            summaryKey.setGravity(Gravity.CENTER_HORIZONTAL);

            summaryItem.findViewById(R.id.item).setOnClickListener(null);
        }

        // The row is shown when there is count text or a nonzero inactive count; otherwise it is
        // hidden.
        if (summary.length() > 0 || (unActiveNum != null && unActiveNum != 0)) {
            summaryItem.setVisibility(View.VISIBLE);
            summaryKey.setText(summary.toString());
        } else {
            summaryItem.setVisibility(View.GONE);
        }
    }

    /**
     * Created once and reused for every response; onViewCreated attaches this same instance to the
     * list. The current user's id goes in as the adapter's keyword.
     */
    private GroupMembersFragment.MemberListAdapter getMembersAdapter() {
        if (membersAdapter == null) {
            membersAdapter = new GroupMembersFragment.MemberListAdapter(getActivity());
            membersAdapter.setKeyword(UserInfo.getInstance().getUserId());
        }
        return membersAdapter;
    }

    /**
     * Cached after the first call, using the activity attached at that time.
     */
    private LayoutInflater getInflater() {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(getActivity());
        }
        return layoutInflater;
    }

    /**
     * Called once from onActivityCreated for every group type; onDestroyView unregisters both
     * receivers.
     */
    private void registerReceivers() {
        //退群
        exitGroupReceiver = new ExitGroupReceiver();
        IntentFilter exitFilter = new IntentFilter();
        // Both the group-exit and client-exit actions mark this screen for reload.
        exitFilter.addAction("cn.soldalix.hn.yhqjyj.action.EXIT_GROUP");
        exitFilter.addAction("cn.soldalix.hn.yhqjyj.action.EXIT_CLIENT");
        GroupManager.registerLocalReceiver(getActivity(), exitGroupReceiver, exitFilter);
        //添加联系人
        personReceiver = new PersonChangeReceiver();
        IntentFilter personFilter = new IntentFilter();
        // Any change to a person's record refetches the member list.
        personFilter.addAction("cn.soldalix.hn.yhqjyj.action.ADD_PERSON");
        personFilter.addAction("cn.soldalix.hn.yhqjyj.action.DELETE_PERSON");
        personFilter.addAction("cn.soldalix.hn.yhqjyj.action.EDIT_PERSON_INFO");
        personFilter.addAction("cn.soldalix.hn.yhqjyj.action.MODIFY_MOBILE");
        GroupManager.registerLocalReceiver(getActivity(), personReceiver, personFilter);
    }

    /**
     * 分页加载列表
     */
    private void loadMembers(int pageNumber) {
        // The loader is built once from the application context, so it does not keep the activity
        // alive.
        if (memberLoader == null) {
            memberLoader = new TopicManager(getActivity().getApplicationContext());
        }

        if (pendingRequest != null) {
            RequestHandle pending = pendingRequest;
        }
        // requestSeq is incremented before sending; onMessageReceived drops topic responses whose
        // tag carries an older sequence, so only the newest request updates the list.
        requestHandle = memberLoader.queryTopics(null, groupNumber, ++requestSeq, pageNumber, new ResponseCallback(this));
    }

    /**
     * Empties the message search results shown under the search box.
     */
    private void clearSearchResults() {
        // Setting a null list empties the base adapter; without an adapter there is nothing to
        // clear.
        if (adapter != null) {
            adapter.setItems((ArrayList) null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the list after the group changed, as onActivityCreated first loaded it.
     */
    private void reloadMembers() {
        // Cleared first so the next onResume does not reload again.
        groupChanged = false;
        if ("5".equals(groupType)
                || "10".equals(groupType)
                || "8".equals(groupType)
                || "9".equals(groupType)) {
            // Types 5, 10, 8 and 9 refetch through queryManagers; other types refetch the member
            // list and statistics. Both pass timestamp 0 instead of a cached one.
            searchMembers(0);
        } else {
            queryMemberPage(0);
            setupAdapter();
        }
    }

    /**
     * The inflated layout must hold the members list stub, apps_panel, apps_panel_wrapper and
     * message_list_frame that onViewCreated looks up.
     */
    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.search_in_group, container, false);
        return result;
    }

    /**
     * 搜索群组成员信息
     *
     * @param timestamp 时间戳
     */
    protected final RequestHandle searchMembers(long timestamp) {
        // Used for types 5, 8, 9 and 10; onActivityCreated passes the cached response's timestamp,
        // the receivers and reloadMembers pass 0. The reply is handled in onMessageReceived.
        String userId = UserInfo.getInstance().getUserId();
        GroupManager manager = new GroupManager(getActivity().getApplicationContext());

        return manager.queryManagers(userId, groupNumber, timestamp, new ResponseCallback(this));
    }

    /**
     * Called from the contact search header; opens the same person screen as tapping a member row.
     */
    @Override
    public final void onContactClick(UserInfo2 contact) {
        if (contact != null) {
            startActivity(PersonInfo.newIntent(getActivity(), contact.getUserId(), groupNumber, contact.getName(), false));
        }
    }

    @Override
    public final void onTargetSelected(Object target) {
        // Built-in entries arrive as ChatOption and are dispatched on their id; every other target
        // must be a collected app, since the else branch casts it to CollectItem.
        if (target != null && groupNumber != null) {
            if (target instanceof ChatOption) {
                ChatOption item = (ChatOption) target;
                String id = item.getId();

                // Types 12, 13 and 14 use a summary path built from the group number. Other types
                // need the report id from the local group row, and nothing opens without one.
                // Example: type 1 with report id "r7" and group "g1" gives the path built from
                // "/rest/statistics/report/%1$s" with "r7", followed by "?groupId=g1".
                if ("__vitality_indices".equals(id)) {// 活跃指数
                    if (!StringUtils.isEmpty(groupNumber)) {
                        String path;
                        if ("12".equals(groupType)
                                || "13".equals(groupType)
                                || "14".equals(groupType)) {
                            path = UrlBuilder.buildUrl("/rest/subjectmerge/query/data/summary/%1$s", groupNumber);
                        } else {
                            DbSqlUtils.GroupInfo2 group = DbSqlUtils.GroupInfo2.query(getActivity(), DbTables.GroupContract.CONTENT_URI, groupNumber, UserInfo.getInstance().getUserId());
                            if (group == null || StringUtils.isEmpty(group.getReportId())) {
                                return;
                            }
                            path = UrlBuilder.buildUrl("/rest/statistics/report/%1$s", group.getReportId());
                            if (!"5".equals(groupType)) {
                                path += "?groupId=" + groupNumber;
                            }
                        }

                        if (!StringUtils.isEmpty(path)) {
                            Intent intent = ViewWebPage.newIntent(getActivity(), getString(R.string.group_vitality_indices), path);
                            if ("12".equals(groupType)
                                    || "13".equals(groupType)
                                    || "14".equals(groupType)) {
                                // Only the course types 12, 13 and 14 open the page as featured.
                                ViewWebPage.setFeatured(intent);
                            }
                            startActivity(intent);
                        }
                    }
                } else if ("__class_schedule".equals(id)) {// 课表
                    startActivity(GroupTimeTable.newIntent(getActivity(), groupId, groupNumber, groupName, false));
                } else if ("__my".equals(id)) {// 我
                    // Opens the current user's space only when the local database has the user's
                    // member row for this group.
                    DbSqlUtils.GroupMember member = DbSqlUtils.GroupMember.query(getActivity(), groupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
                    if (member != null) {
                        startActivity(PersonSpace.newIntent(getActivity(),
                                member.getUserId(), groupNumber, groupId, groupName, member.getName(), member.getAvatar(), groupType));
                    }
                } else if ("__topic".equals(id)) {// 话题
                    startActivity(TopicList.newIntent(getActivity(), groupId, groupNumber, groupName, groupType));
                } else if ("__notification".equals(id)) {// 通知
                    startActivity(NotifyList.newIntent(getActivity(), groupId, groupNumber, groupName, groupType));
                } else if ("__images".equals(id)) {// 图片
                    startActivity(GroupImages.createIntent(getActivity(), groupId, groupNumber, groupName, groupType));
                } else if ("__files".equals(id)) {
                    // File search uses mode 6 on the message search screen.
                    SearchOptions options = new SearchOptions(groupId, groupNumber, groupType, groupName);
                    options.setMode(6);
                    startActivity(SearchMessage.createIntent(getActivity(), options));
                } else if ("__group_info".equals(id)) {// 群信息
                    // The info screen depends on the type: course details for 12 to 14, client
                    // info for 16, school info for 5, subscriber details for 8 to 10, and the
                    // general group info for the rest.
                    if ("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType)) {
                        startActivity(CourseInfoDetail.newIntent(getActivity(), groupId, groupNumber, groupType));
                    } else {
                        if ("16".equals(groupType)) {
                            startActivity(CRMClientInfo.newIntent(getActivity(), groupId, groupNumber));
                        } else if ("5".equals(groupType)) {
                            startActivity(SchoolInfo.buildIntent(getActivity(), groupId, groupName));
                        } else if ("10".equals(groupType)
                                || "9".equals(groupType)
                                || "8".equals(groupType)) {
                            startActivity(SubscriberDetail.newIntent(getActivity(), groupId, groupNumber));
                        } else {
                            startActivity(GroupInfo.createIntent(getActivity(), groupId, groupNumber));
                        }
                    }
                } else if ("__client_contact".equals(id)) {// 客户联系人
                    startActivity(CRMClientContactList.newIntent(getActivity(), groupId, groupNumber, groupName));
                } else if ("__class_group".equals(id)) {// 班级组
                    startActivity(ClassGroupList.newIntent(getActivity(), groupNumber, groupId, groupName));
                } else if ("__EVALUATE".equals(id)) {// 点评
                    // Roles "4" and "3" see the student evaluation result and role "2" the teacher
                    // one; any other role, or no member row, opens nothing.
                    DbSqlUtils.GroupMember member = DbSqlUtils.GroupMember.query(getActivity(), groupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
                    if (member != null) {
                        String r = member.getRole();
                        if ("4".equals(r)
                                || "3".equals(r)) {
                            startActivity(StudentEvaluateResult.newIntent(getActivity(), UserInfo.getInstance().getUserId(), member.getName(), groupId, groupNumber, groupName));
                        } else if ("2".equals(r)) {
                            startActivity(TeacherEvaluateResult.newIntent(getActivity(), UserInfo.getInstance().getUserId(), member.getName(), groupId, groupNumber, groupName));
                        }
                    }
                } else if ("__class_rating".equals(id)) {// 班级评分
                    startActivity(ClassRatingMain.newIntent(getActivity(), groupId, groupNumber));
                } else if ("__manager".equals(id)) {// 管理员
                    startActivity(SchoolSmsManager.createIntent(getActivity(), groupNumber, groupId, groupName, groupType));
                } else if ("__course".equals(id)) {// 课程的相关功能
                    startActivity(CourseVersionSummary.newIntent(getActivity(), groupId, groupNumber, groupName, groupType));
                }
            } else {
                DbSqlUtils.CollectItem item = (DbSqlUtils.CollectItem) target;
                String appCode = item.getAppCode();
                // 分类栏目
                if ("1011".equals(appCode)) {
                    startActivity(SelectColumn.createIntent(getActivity(), groupId, groupNumber, groupType, groupName));
                } else if ("1056".equals(appCode)) {
                    String userId = UserInfo.getInstance().getUserId();
                    if (!"1".equals(DbSqlUtils.GroupMember.queryRole(getActivity(), groupNumber, userId, userId))) {
                        showLongToastResource(R.string.permission_denied_not_manager);

                    } else if (!CacheHelper.isNetworkAvailable(getActivity())) {
                        showLongToastResource(R.string.network_broken);
                    } else {
                        startActivity(VScreenList.newIntent(getActivity(), item.getAppName(), groupNumber, groupName));
                    }
                } else if ("1062".equals(appCode)) {// 客户管理
                    startActivity(CRMClientList.newIntentWithAppName(getActivity(), groupId, groupNumber, groupName, item.getAppName()));
                } else if (("1047".equals(appCode) || "1072".equals(appCode))
                        && UserPrefs.isVisible(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, appCode)) {
                    startActivity(ResourceVersionSummary.buildIntent(getActivity(), groupId, groupNumber, groupName, groupType, appCode));
                } else {
                    // Any other collected app opens message search in mode 2, filtered by its app
                    // code.
                    SearchOptions options = new SearchOptions(groupId, groupNumber, groupType, groupName);
                    options.setMode(2);
                    options.setTypeCode(item.getAppCode());
                    startActivity(SearchMessage.createIntent(getActivity(), options));
                }
            }
        }
    }

    /**
     * Reacts only when the box becomes empty: the member list, indexer and SMS grid come back, and
     * the message frame and search results go away.
     */
    @Override
    public final void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            return;
        }
        showFooter();

        messageListFrame.setVisibility(View.GONE);
        membersListView.setVisibility(View.VISIBLE);
        if (sectionIndexer != null) {
            sectionIndexer.setVisibility(View.VISIBLE);
        }
        if (smsGrid != null) {
            smsGrid.setVisibility(View.VISIBLE);
        }

        clearSearchResults();

        // The progress bar returned by hideFooter is hidden if still showing, so no load-more
        // spinner from the search stays on screen.
        ProgressBar loadMoreProgressBar = hideFooter();
        if (loadMoreProgressBar != null) {
            if (loadMoreProgressBar.getVisibility() == View.VISIBLE) {
                loadMoreProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Built from the fragment arguments in mode 0; without arguments it returns empty options.
     */
    @Override
    protected final SearchOptions getCardAdapter() {
        SearchOptions options = new SearchOptions();
        Bundle data = getArguments();
        if (data != null) {
            options.setOwnerId(data.getString("group_id"));
            options.setGroupId(data.getString("group_number"));
            options.setTitle(data.getString("group_name"));
            options.setSubtitle(data.getString("group_type"));
            options.setMode(0);
        }
        return options;
    }

    /**
     * Left empty, so this screen shows no floating tips.
     */
    @Override
    protected final void showFloatingTips() {

    }

    /**
     * Asks GroupManager.queryStatistics for this group; the reply comes back through
     * onMessageReceived.
     */
    protected final RequestHandle setupAdapter() {
        String userId = UserInfo.getInstance().getUserId();
        GroupManager manager = new GroupManager(getActivity());
        return manager.queryStatistics(userId, groupNumber, new ResponseCallback(this));
    }

    /**
     * When the base class reports true, the member views are swapped for the message frame and the
     * contact header is filled from members and filtered by the trimmed search text.
     */
    @Override
    protected final boolean setChromeHidden() {
        boolean result = super.setChromeHidden();
        if (result) {
            membersListView.setVisibility(View.GONE);
            if (sectionIndexer != null) {
                sectionIndexer.setVisibility(View.GONE);
            }
            if (smsGrid != null) {
                smsGrid.setVisibility(View.GONE);
            }
            messageListFrame.setVisibility(View.VISIBLE);

            String text = loadVisibleAttachments().getText().toString().trim();
            contactView.setMembers(members);
            contactView.filter(text);
        }

        return result;
    }

    /**
     * Type 5 reads from the school members path and every other type from the general member path;
     * both fill in the group number and the timestamp.
     */
    protected final RequestHandle queryMemberPage(long timestamp) {
        String userId = UserInfo.getInstance().getUserId();
        String url;
        if ("5".equals(groupType)) {
            url = "/rest/group/querySchoolMembers/%1$s.json?ts=%2$d&version=n";
        } else {
            url = "/rest/group/query/member/%1$s.json?ts=%2$d&version=n";
        }

        GroupManager manager = new GroupManager(getActivity());
        return manager.queryWithPath(userId, groupType, groupNumber, url, timestamp, new ResponseCallback(this));
    }

    /**
     * Responses can arrive after the fragment is detached; isAdded guards the getString and
     * getActivity calls below.
     */
    @Override
    public final void onMessageReceived(TransportResponse jsonResp) {
        super.onMessageReceived(jsonResp);
        if (isAdded()) {
            ResponseHeader reqHeader = jsonResp.getHeader();
            switch (reqHeader.getType()) {
                // Types 261 and 264 are both member lists and are handled the same way.
                case 261:
                    GroupResp resp = (GroupResp) jsonResp.getData();
                    if (resp == null || resp.getCode() != 1) {
                        UiHelper.showResponseError(this, getActivity(), jsonResp, 0);
                    } else {
                        handleMembersResult(resp);
                    }
                    break;

                case 264:
                    GroupResp resp31 = (GroupResp) jsonResp.getData();
                    if (resp31 == null || resp31.getCode() != 1) {
                        UiHelper.showResponseError(this, getActivity(), jsonResp, 0);
                    } else {
                        handleMembersResult(resp31);
                    }
                    break;

                // SMS grid data is applied only with code 1 and only if the grid exists.
                case 281:
                    SmsGridData result = (SmsGridData) jsonResp.getData();
                    if (result != null) {
                        if (result.getCode() == 1) {
                            if (smsGrid != null) {
                                smsGrid.setSmsInfos(result.getSmsInfos());
                            }
                        }
                    }
                    break;

                // Code 1 fills the summary; any other reply hides the row and clears its text.
                case 286:
                    if (summaryKey == null) {
                        break;
                    }
                    MemberCountResp infos = (MemberCountResp) jsonResp.getData();
                    if (infos != null && infos.getCode() == 1) {
                        updateSummary(infos);
                    } else {
                        summaryItem.setVisibility(View.GONE);
                        summaryKey.setText("");
                    }
                    break;
                // Page 1 clears the old topics and saves the response in the background under
                // "topic_cache_<group>_<user>". Empty data stops paging, and on later pages
                // showNoMore is called first. Non-empty data is appended and pageNumber moves on.
                // The final size check then decides paging: fewer than 20 topics turns load-more
                // off. Example: page 2 with 20 topics sets pageNumber 3 and keeps paging; page 3
                // with 7 turns it off.
                case 1536:
                    TopicManager.RequestTag tag = (TopicManager.RequestTag) reqHeader.getTag();
                    if (tag.getSequence() == requestSeq) {
                        refreshListView.stopRefresh();
                        TopicListResp resultResp = (TopicListResp) jsonResp.getData();
                        if (resultResp != null && resultResp.getCode() == 1) {
                            List<TopicListResp.Topic> data = resultResp.getTopics();
                            int loadPageNumber = tag.getPage();
                            if (loadPageNumber == 1) {
                                if (searchResults != null) {
                                    searchResults.clear();
                                }
                                AsyncTaskCompat.executeParallel(new SaveTopicCacheTask(),
                                        getActivity().getApplicationContext(), resultResp,
                                        String.format("topic_cache_%1$s_%2$s", groupNumber, UserInfo.getInstance().getUserId()),
                                        UserInfo.getInstance().getUserId());
                            }
                            if (data == null || data.isEmpty()) {
                                if (loadPageNumber == 1) {
                                    refreshListView.setCanLoadMore(false);
                                } else {
                                    refreshListView.setCanLoadMore(true);
                                    refreshListView.showNoMore();
                                }
                            } else {
                                if (searchResults == null) {
                                    searchResults = new ArrayList<TopicListResp.Topic>();
                                }
                                searchResults.addAll(data);
                                pageNumber = loadPageNumber + 1;
                                refreshListView.setCanLoadMore(true);
                            }
                            memberAdapter.setItems(searchResults);
                            memberAdapter.notifyDataSetChanged();

                            if (data == null || data.size() < 20) {
                                refreshListView.setCanLoadMore(false);
                            } else {
                                refreshListView.setCanLoadMore(true);
                            }
                        } else {
                            UiHelper.showResponseError(this, getActivity(), jsonResp, 0);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The contact view header is added before the base class adds its own headers, so it sits
     * above them; it stays hidden until searching starts.
     */
    @Override
    protected final void addHeader() {
        final View header = LayoutInflater.from(getActivity()).inflate
                (R.layout.search_contact_view, getRawList(), false);
        contactView = (ContactView) header.findViewById(R.id.contact_view);
        getRawList().addHeaderView(header, getRawList(), false);
        contactView.setVisibility(View.GONE);
        contactView.setOnContactClickListener(this);

        super.addHeader();
    }

    /**
     * When the base class marks the fragment finished nothing loads. ensureResultHandler is called
     * before any request is sent.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!finished) {
            ensureResultHandler();
            if ("5".equals(groupType)
                    || "10".equals(groupType)
                    || "8".equals(groupType)
                    || "9".equals(groupType)) {
                if ("5".equals(groupType)
                        || "10".equals(groupType)
                        || "8".equals(groupType)
                        || "9".equals(groupType)) {
                    // Cached managers are shown first, then a fresh request is sent with the
                    // cached timestamp, or 0 when nothing is cached.
                    String userId = UserInfo.getInstance().getUserId();
                    String key = GroupManager.managersKey(UserInfo.getInstance().getUserId(), groupNumber);
                    GroupResp cachedResp = CacheHelper.readCache(getActivity(), userId, key, GroupResp.class);
                    Long timestamp = null;

                    if (cachedResp != null) {
                        timestamp = cachedResp.getTimestamp();
                        handleMembersResult(cachedResp);
                    }
                    searchMembers(timestamp != null ? timestamp : 0);

                    // Registered at most once; onDestroyView nulls the field so a recreated view
                    // registers it again.
                    if (managerReceiver == null) {
                        managerReceiver = new ManagerRefreshReceiver();
                        IntentFilter managerFilter = new IntentFilter();
                        managerFilter.addAction("cn.soldalix.hn.yhqjyj.action.GET_MANAGERS");
                        GroupManager.registerLocalReceiver(getActivity(), managerReceiver, managerFilter);
                    }
                }
                registerReceivers();
            } else {
                registerReceivers();

                //取缓存出来显示
                String userId = UserInfo.getInstance().getUserId();
                // Shows the cached member list at once, then the cached counts below, before the
                // fresh requests go out.
                String key = "5".equals(groupType) ? GroupManager.smembersNewKey(UserInfo.getInstance().getUserId(), groupNumber) : GroupManager.membersNewKey(UserInfo.getInstance().getUserId(), groupNumber);
                GroupResp cachedResp = CacheHelper.readCache(getActivity(), userId, key, GroupResp.class);
                Long timestamp = null;

                if (cachedResp != null) {
                    timestamp = cachedResp.getTimestamp();
                    handleMembersResult(cachedResp);
                }

                String key2 = GroupManager.memberCountKey(UserInfo.getInstance().getUserId(), groupNumber);
                MemberCountResp c2 = CacheHelper.readCache(getActivity(), userId, key2, MemberCountResp.class);
                // Cached counts are applied only if the saved response had code 1.
                if (c2 != null && c2.getCode() == 1) {
                    updateSummary(c2);
                }

                //进入之后刷新
                queryMemberPage(timestamp != null ? timestamp : 0);
                setupAdapter();
            }
            // Collected apps from the local database go to the base class through loadCollects and
            // are merged into the apps panel below.
            ArrayList<DbSqlUtils.CollectItem> collItems = GroupManager.queryGroupApps(getActivity(),
                    groupNumber, null, UserInfo.getInstance().getUserId());
            loadCollects(groupId, groupNumber, groupName, groupType, false, collItems);

            // Only the listed types get built-in entries; any other type's panel holds only
            // collected apps.
            ArrayList groupAppItems = new ArrayList();
            if ("1".equals(groupType)
                    || "2".equals(groupType)
                    || "12".equals(groupType)
                    || "13".equals(groupType)
                    || "14".equals(groupType)
                    || "5".equals(groupType)
                    || "10".equals(groupType)
                    || "8".equals(groupType)
                    || "9".equals(groupType)
                    || "19".equals(groupType)
                    || "16".equals(groupType)) {
                if ("2".equals(groupType)) {
                    groupAppItems.add(ChatOption.create("__group_info", getString(R.string.group_members_class_info), R.drawable.ico_class_information));
                } else if ("16".equals(groupType)) {
                    groupAppItems.add(ChatOption.create("__group_info", getString(R.string.group_members_crm_client_info), R.drawable.ico_class_information));
                    groupAppItems.add(ChatOption.create("__client_contact", getString(R.string.group_members_crm_client_info), R.drawable.ico_search_customer_contacts));
                } else if ("19".equals(groupType)) {
                    groupAppItems.add(ChatOption.create("__group_info", getString(R.string.activity_group_info_title), R.drawable.ico_class_information));
                } else if ("12".equals(groupType)
                        || "13".equals(groupType)
                        || "14".equals(groupType)) {
                    groupAppItems.add(ChatOption.create("__group_info", getString(R.string.group_members_course_info), R.drawable.ico_class_information));
                } else if ("5".equals(groupType)) {

                    if (!isCompany) {
                        groupAppItems.add(ChatOption.create("__group_info", getString(R.string.group_members_school_info), R.drawable.ico_class_information));
                    } else {
                        groupAppItems.add(ChatOption.create("__group_info", getString(R.string.group_members_company_info), R.drawable.ico_class_information));
                    }

                    groupAppItems.add(ChatOption.create("__manager", getString(R.string.school_group_manager_title), R.drawable.bg_sms));
                } else if ("10".equals(groupType)
                        || "8".equals(groupType)
                        || "9".equals(groupType)) {
                    groupAppItems.add(ChatOption.create("__group_info", getString(R.string.group_members_subscriber_info), R.drawable.ico_class_information));
                    groupAppItems.add(ChatOption.create("__manager", getString(R.string.school_group_manager_title), R.drawable.bg_sms));
                } else if ("1".equals(groupType)) {
                    groupAppItems.add(ChatOption.create("__group_info", getString(R.string.group_members_group_info), R.drawable.ico_class_information));
                }

                //课程的相关内容显示
                ArrayList<String> courseColumnCodes = new ArrayList<String>();
                courseColumnCodes.add("1031");
                courseColumnCodes.add("1029");
                courseColumnCodes.add("1030");
                courseColumnCodes.add("1012");
                courseColumnCodes.add("1043");
                courseColumnCodes.add("1052");
                courseColumnCodes.add("1053");
                courseColumnCodes.add("1054");
                if (DbSqlUtils.CollectItem.hasAnyApp(getActivity(), groupNumber, courseColumnCodes, UserInfo.getInstance().getUserId())) {
                    groupAppItems.add(ChatOption.create("__course", getString(R.string.course_title), R.drawable.bg_course_column));
                }
                groupAppItems.add(ChatOption.create("__vitality_indices", getString(R.string.vitality_indices), R.drawable.ico_summarize));

                if ("2".equals(groupType)) {
                    // 点评
                    groupAppItems.add(ChatOption.create("__EVALUATE", getString(R.string.evaluate_app_title), R.drawable.bg_search_evaluation));

                    groupAppItems.add(ChatOption.create("__class_schedule", getString(R.string.main_right_menu_class_schedule), R.drawable.ic_class_schedule_in_panel));
                }
                groupAppItems.add(ChatOption.create("__notification", getString(R.string.main_right_menu_filter_notification), R.drawable.ico_search_remind));

                // The my-space entry needs the current user's member row; type 5 also needs one of
                // three apps with status "1".
                if (DbSqlUtils.GroupMember.query(getActivity(), groupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId()) != null) {
                    if (!"5".equals(groupType)) {
                        groupAppItems.add(ChatOption.create("__my", getString(R.string.main_right_menu_filter_my), R.drawable.ic_my_in_panel));
                    } else {
                        String[] ids = new String[]{"1016", "1011", "1049"};
                        if (DbSqlUtils.CollectItem.hasAnyAppWithStatus(getActivity(), groupNumber, ids, UserInfo.getInstance().getUserId(), "1")) {
                            groupAppItems.add(ChatOption.create("__my", getString(R.string.main_right_menu_filter_my), R.drawable.ic_my_in_panel));
                        }
                    }
                }

                groupAppItems.add(ChatOption.create("__topic", getString(R.string.main_right_menu_filter_topic), R.drawable.ic_topic_in_panel));

                // Course types 12, 13 and 14 get no image or file entries.
                if (!"12".equals(groupType)
                        && !"13".equals(groupType)
                        && !"14".equals(groupType)) {
                    groupAppItems.add(ChatOption.create("__images", getString(R.string.main_right_menu_filter_image), R.drawable.ic_images_in_panel));
                    groupAppItems.add(ChatOption.create("__files", getString(R.string.main_right_menu_filter_file), R.drawable.ic_files_in_panel));
                }
            }


            if (collItems != null && !collItems.isEmpty()) {
                // Collected apps follow the built-in entries, so built-ins come first in the
                // panel.
                groupAppItems.addAll(collItems);
                collItems.clear();

                // The loop stops after the first removal. Removing from a list inside a for-each
                // loop throws ConcurrentModificationException on the next step.
                // The built-in entries are ChatOptions; only the collected apps are checked.
                for (Object o : groupAppItems) {
                    if (o instanceof DbSqlUtils.CollectItem && "1019".equals(((DbSqlUtils.CollectItem) o).getAppCode())) {
                        groupAppItems.remove(o);
                        break;
                    }
                }
            }

            // An empty list hides the panel; with four entries or fewer the pager is shrunk to
            // 120dp.
            if (groupAppItems.isEmpty()) {
                appsPanel.setVisibility(View.GONE);
            } else {
                if (groupAppItems.size() <= 4) {
                    ViewGroup.LayoutParams params = appsPanel.getViewPager().getLayoutParams();
                    params.height = KeyboardUtils.dpToPx(getActivity(), 120.0F);
                    appsPanel.getViewPager().setLayoutParams(params);
                }
            }

            // The pager and the panel get the same list, and the pager starts on its first page.
            appsPanel.getViewPager().setCurrentItem(0);
            appsPanel.getViewPager().setItems(groupAppItems, R.layout.group_compound_info_apps_grid_view, false);
            appsPanel.setItems(groupAppItems);

            KeyboardUtils.hideSoftInput(loadVisibleAttachments().getContext(), loadVisibleAttachments().getWindowToken());
        }

    }

    /**
     * Codes 100 and 101 come back from AddMembers and RemoveGroupMembers. Non-OK results for them
     * also go to super. Either way the members and statistics are then refetched from timestamp 0,
     * whatever the result. All other codes go to super only.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK && (requestCode == 100 || requestCode == 101)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case 100:
            case 101: {
                queryMemberPage(0);
                setupAdapter();
            }
            break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public final void onClick(View v) {
        int viewId = v.getId();
        // Rows from addHeaderItem and addFooterItem share this id; their tag chooses the action.
        if (viewId == R.id.item) {
            String tag = (String) v.getTag(R.id.tag_obj);
            if ("add_members".equals(tag)) {
                if (groupId != null) {
                    ArrayList<String> l = null;
                    // The current member ids go along so AddMembers knows who is already in the
                    // group; the list is null when no members are loaded.
                    if (members != null && !members.isEmpty()) {
                        l = new ArrayList<String>();
                        for (UserInfo2 gm : members) {
                            l.add(gm.getUserId());
                        }
                    }

                    startActivityForResult(AddMembers.newIntent(getActivity(), groupId, groupNumber, groupName, groupType, l), 100);
                }

            } else if ("remove_members".equals(tag)) {
                // The selection sent to RemoveGroupMembers starts with the current user's id.
                ArrayList<String> selectMembers = new ArrayList<String>();
                selectMembers.add(UserInfo.getInstance().getUserId());
                startActivityForResult(RemoveGroupMembers.buildIntent(getActivity(), groupId, groupNumber, groupName, groupType, selectMembers), 101);
            } else if ("__class_group".equals(tag)) {// 班级组

                startActivity(ClassGroupList.newIntent(getActivity(), groupNumber, groupId, groupName));

            } else if ("__addManager".equals(tag) || "__removeManager".equals(tag)) {// 管理员

                startActivity(GroupManagers.createIntent(getActivity(), groupId, groupNumber, groupName, groupType));

            }
        } else if (viewId == R.id.tip_item) {
            startActivity(GroupUnActiveMember.newIntent(getActivity(), groupNumber, groupName));
        } else {
            super.onClick(v);
        }
    }

    /**
     * Unregisters every receiver that was set up. Only managerReceiver is reset to null, because
     * onActivityCreated registers it only when the field is null.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (requestHandle != null) {
            RequestHandle handle = requestHandle;
        }
        if (searchResults != null) {
            searchResults.clear();
        }
        //退群
        if (exitGroupReceiver != null) {
            GroupManager.unregisterLocalReceiver(getActivity(), exitGroupReceiver);
        }
        if (personReceiver != null) {
            GroupManager.unregisterLocalReceiver(getActivity(), personReceiver);
        }
        if (managerReceiver != null) {
            GroupManager.unregisterLocalReceiver(getActivity(), managerReceiver);
            managerReceiver = null;
        }
    }

    /**
     * The topic list and the member list share this listener. A tapped topic's name becomes a mode
     * 1 keyword search. For member rows, getItemAtPosition goes through the header-wrapping
     * adapter, so p counts the header rows and still gives back the member.
     */
    @Override
    public final void onItemClick(AdapterView<?> l, View view, int p, long id) {
        if (refreshListView != null
                && l == refreshListView.getListView()) {
            TopicListResp.Topic item = (TopicListResp.Topic)
                    l.getItemAtPosition(p);
            if (item != null) {
                String code = item.getName();
                if (!StringUtils.isEmpty(code)) {
                    SearchOptions options = new SearchOptions(groupId, groupNumber, groupType, groupName);
                    options.setMode(1);
                    options.setKeyword(code);
                    startActivity(SearchMessage.createIntent(getActivity(), options));
                }
            }
        } else if (membersListView != null
                && l == membersListView) {
            UserInfo2 m = (UserInfo2) l.getItemAtPosition(p);
            if (m != null) {
                startActivity(PersonInfo.newIntent(getActivity(), m.getUserId(), groupNumber, m.getName(), false));
            }
        }
    }

    /**
     * A reload flagged by ExitGroupReceiver while the screen was in the background runs here.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (groupChanged) {
            reloadMembers();
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The group fields are copied from the base class here, before onViewCreated and
     * onActivityCreated read them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = tenantId;
        groupNumber = getGroupNumber();
        groupName = title;
        groupType = subtitle;
    }

    /**
     * Headers go in order: spacer, apps panel, section title, optional class group row,
     * add-members row. The remove row and then the summary row follow as footers. The adapter is
     * set only after all of them, since older Android versions require headers and footers to be
     * added before setAdapter.
     */
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (!finished) {
            membersListViewStub = (ViewStub) view.findViewById(R.id.members_list_view_stub);
            View stubView = membersListViewStub.inflate();
            membersListView = (ListView) stubView.findViewById(R.id.list);
            membersListView.setOnItemClickListener(this);
            UiHelper.hideInputOnScroll(membersListView, loadVisibleAttachments());

            View space = new View(getActivity());
            space.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.page_padding_top));
            membersListView.addHeaderView(space, null, false);

            appsPanel = (AppsEntryPanel) view.findViewById(R.id.apps_panel);
            appsPanel.getViewPager().setOnTargetSelectedListener(this);
            appsPanel.getViewPager().setViewBinder(new ChatOption.ViewBinder());
            View appsPanelWrapper = view.findViewById(R.id.apps_panel_wrapper);
            ViewGroup appsPanelWrapperParent = (ViewGroup) appsPanelWrapper.getParent();
            // A view can have only one parent, so the wrapper is detached from the layout before
            // it becomes a list header.
            appsPanelWrapperParent.removeView(appsPanelWrapper);
            // ListView children need AbsListView layout params; params from the original parent
            // would not fit.
            appsPanelWrapper.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            membersListView.addHeaderView(appsPanelWrapper, null, false);

            LayoutInflater inflater = getInflater();
            View sectionItem = inflater.inflate(R.layout.list_section_item, membersListView, false);
            TextView sectionTitle = (TextView) sectionItem.findViewById(R.id.section_title);
            // Types 5, 10, 8 and 9 title the member section as managers, all others as contacts.
            if ("5".equals(groupType)
                    || "10".equals(groupType)
                    || "8".equals(groupType)
                    || "9".equals(groupType)) {
                sectionTitle.setText(getString(R.string.school_manager));
            } else {
                sectionTitle.setText(getString(R.string.app_contact));
            }
            membersListView.addHeaderView(sectionItem, membersListView, false);

            if ("2".equals(groupType)) {
                addHeaderItem(inflater, R.drawable.ic_group_members_list_information, getString(R.string.class_group_info_title), "__class_group");
            }

            String myRole = DbSqlUtils.GroupMember.queryRole(getActivity(), groupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());

            // In client groups the add row appears for role "1" or when m_group_is_invite is not
            // true; only role "1" gets the remove footer.
            if ("16".equals(groupType)) {// 客户群
                if ("1".equals(myRole) ||
                        !DbSqlUtils.ExtraValue.isTrue(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, "m_group_is_invite")) {
                    View addMembersView = addHeaderItem(inflater, R.drawable.ic_group_members_list_add, getString(R.string.group_members_add_client_members), "add_members");
                    UiHelper.setBackground(addMembersView, R.drawable.bg_pref_item_divider_none);
                }

                if ("1".equals(myRole)) {
                    addFooterItem(inflater, getString(R.string.group_members_remove_client_members), "remove_members");
                }
            } else if (!"5".equals(groupType)
                    && !"10".equals(groupType)
                    && !"8".equals(groupType)
                    && !"9".equals(groupType)) {
                boolean isInvite;
                // Type 2 allows adding only when the stored value is exactly "true"; other types
                // allow it when isTrue reports false. Example: with the value "true", a type 2
                // non-manager sees the add row and a type 1 non-manager does not.
                if ("2".equals(groupType)) {
                    DbSqlUtils.ExtraValue extraValue = DbSqlUtils.ExtraValue.query(getActivity(), groupNumber, "m_group_is_invite", UserInfo.getInstance().getUserId());
                    isInvite = extraValue != null && "true".toLowerCase().equals(extraValue.getValue());
                } else {
                    isInvite = !DbSqlUtils.ExtraValue.isTrue(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, "m_group_is_invite");
                }

                if ("1".equals(myRole)
                        || isInvite) {
                    View addMembersView = addHeaderItem(inflater, R.drawable.ic_group_members_list_add, getString(R.string.group_members_add_members), "add_members");
                    UiHelper.setBackground(addMembersView, R.drawable.bg_pref_item_divider_none);
                }

                if ("1".equals(myRole)) {
                    addFooterItem(inflater, getString(R.string.group_members_remove_members), "remove_members");
                }
            }

            // An empty index makes sure indexer data exists before the first sorted response.
            if (indexerAdapter == null) {
                indexerAdapter = new SectionIndexData();
            }

            LayoutInflater inflater2 = LayoutInflater.from(getActivity());
            // The summary row gets a wrapper so it has layout params, and it stays hidden until
            // updateSummary has counts to show.
            LinearLayout flag = new LinearLayout(getActivity());
            summaryItem = inflater2.inflate(R.layout.pref_item_a, flag, false);
            summaryKey = (TextView) summaryItem.findViewById(R.id.key);
            summaryValue = (TextView) summaryItem.findViewById(R.id.value);

            summaryArrow = (ImageView) summaryItem.findViewById(R.id.arrow);
            summaryArrow.setVisibility(View.GONE);

            UiHelper.setBackground(summaryItem, R.drawable.bg_pref_item_divider_none);
            flag.addView(summaryItem);
            summaryItem.setVisibility(View.GONE);
            membersListView.addFooterView(flag, null, false);
            membersListView.setAdapter(getMembersAdapter());

            // The fragment watches the search box so afterTextChanged can restore the member list.
            loadVisibleAttachments().addTextChangedListener(this);

            messageListFrame = (FrameLayout) view.findViewById(R.id.message_list_frame);
        }
    }

    /**
     * The "*" section from SectionIndexProvider gets the teacher title; every other section keeps
     * its own title.
     */
    public final class SectionTitleFormatter implements SectionIndexes.SectionTitleGetter<UserInfo2> {

        @Override
        public final String getSectionTitle(String sectionName, String originTitle) {
            return "*".equals(originTitle) ? getString(R.string.list_section_teacher) : originTitle;
        }
    }

    /**
     * Null members sort after non-null ones. The user-type 2 check runs only while specialFirst is
     * set; otherwise the order comes from the sort keys alone.
     */
    final class MemberComparator implements Comparator {

        public MemberComparator(SortKeyProvider sortKeyProvider) {
            this.keyProvider = sortKeyProvider;
        }

        private boolean specialFirst;
        private SortKeyProvider keyProvider;

        public void resetSpecialOrder() {
            specialFirst = false;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            UserInfo2 u1 = (UserInfo2) lhs;
            UserInfo2 u2 = (UserInfo2) rhs;
            if (u1 != null) {
                if (u2 != null) {
                    if (specialFirst) {
                        String t1 = u1.getUserType();
                        String t2 = u2.getUserType();
                        if ("2".equals(t1)
                                && !"2".equals(t2)) {
                            return -1;
                        }
                        if (!"2".equals(t1)
                                && "2".equals(t2)) {
                            return 1;
                        }
                    }
                    // Keys from SortKeyProvider start with "01", "10" or "30", so user type 2
                    // comes first, then letter pinyins, then the rest.
                    return keyProvider.sortKey(u1).compareTo(keyProvider.sortKey(u2));
                }
                return -1;
            }
            return 1;
        }
    }

    /**
     * Builds the key that drives both sorting and sectioning: "01" for user type 2, "10" plus the
     * uppercased pinyin when it starts with A to Z, otherwise "30" plus the pinyin, or just "30"
     * when there is none. Example: pinyin "li" gives "10LI" and pinyin "3d" gives "303D".
     */
    public static final class SortKeyProvider implements SectionIndexes.SortKeyGetter {

        public static String sortKey(UserInfo2 ui) {
            String key = null;
            if (ui != null) {
                key = ui.getPinyin();
                if (key != null) {
                    key = key.toUpperCase();
                }
            }

            // 教师排在前面,普通成员排在后面
            return "2".equals(ui.getUserType()) ?
                    ("01") : ((key == null) ? "30" : (
                    ((key.length() <= 0)
                            ? ("30" + key)
                            : ((key.charAt(0) >= 'A'
                            && key.charAt(0) <= 'Z')
                            ? ("10" + key)
                            : ("30" + key)))));
        }

        @Override
        public final String getSortKey(Object item) {
            return sortKey((UserInfo2) item);
        }
    }

    public final class SectionIndexProvider implements SectionIndexes.SectionNameGetter<UserInfo2> {

        /**
         * Maps keys back to sections: "01" becomes "*", "10" keys use their first pinyin letter
         * ("10LI" gives "L"), and every other key becomes "#".
         */
        @Override
        public final String getSectionName(String sortKey) {
            if (sortKey != null && sortKey.startsWith("01")) {
                return "*";
            }
            if (sortKey != null && sortKey.startsWith("10")) {
                return String.valueOf(sortKey.charAt(2));
            }
            return "#";
        }
    }

    /**
     * 处理成员变化的广播通知
     */
    private final class PersonChangeReceiver extends BroadcastReceiver {
        /**
         * Types 5, 10, 8 and 9 refetch their managers; other types refetch members and statistics,
         * and an ADD_PERSON action also sets needsRefresh.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                if ("5".equals(groupType)
                        || "10".equals(groupType)
                        || "8".equals(groupType)
                        || "9".equals(groupType)) {
                    searchMembers(0);
                } else {
                    //进入之后刷新
                    queryMemberPage(0);
                    setupAdapter();
                    if ("cn.soldalix.hn.yhqjyj.action.ADD_PERSON".equals(intent.getAction())) {
                        needsRefresh = true;
                    }
                }
            }
        }
    }

    /**
     * 处理退群通知
     */
    private final class ExitGroupReceiver extends BroadcastReceiver {
        /**
         * Only flags the reload when the exited group matches this one; onResume performs it.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {

            if (!isAdded()) {
                return;
            }
            String groupNumber = intent.getStringExtra("group_number");
            if (StringUtils.isEqual(groupNumber, GroupMembersFragment2.this.groupNumber)) {
                groupChanged = true;
            }
        }
    }

    /**
     * 管理员变化
     */
    private final class ManagerRefreshReceiver extends BroadcastReceiver {
        /**
         * Refetches the managers from timestamp 0 while the fragment is attached.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                searchMembers(0);
            }
        }
    }

    /**
     * Params arrive in the order passed by executeParallel: context, topic response, cache key,
     * user id. The save runs off the main thread.
     */
    private final class SaveTopicCacheTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object... params) {
            Context context = (Context) params[0];
            TopicListResp resp = (TopicListResp) params[1];
            String cacheKey = (String) params[2];
            String userId = (String) params[3];
            CacheHelper.saveCache(context, userId, cacheKey, resp);
            return null;
        }
    }
}
