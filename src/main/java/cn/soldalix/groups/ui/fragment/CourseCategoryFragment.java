/*
 * Shows the chapter list of one group and opens a summary screen for the tapped chapter. The group
 * fields are read from the fragment arguments in onCreate. onActivityCreated then calls loadData,
 * which first fills the adapter from a cached response and then sends a network query. That reply
 * arrives in onMessageReceived and replaces the list through setData. Both paths share the single
 * lazily created adapter, so a fresh reply simply overwrites whatever the cache showed.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.CourseCategorySummary;
import cn.soldalix.groups.ui.adapter.ChapterListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * 课程
 */
public class CourseCategoryFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Single adapter shared by the list view and setData; it is only reached through getAdapter,
     * so it is created and initialised once.
     */
    private ChapterListAdapter adapter;
    private ListView listView;
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;

    public static CourseCategoryFragment newInstance(Bundle args) {
        CourseCategoryFragment f = new CourseCategoryFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Builds the adapter on first use and calls init exactly once, so onViewCreated and setData
     * get the same instance whichever runs first.
     */
    private ChapterListAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ChapterListAdapter(getActivity());
            adapter.init();
        }
        return adapter;
    }

    /**
     * 返回标题
     *
     * @return 标题
     */
    protected String getTitle() {
        return getString(R.string.course_title);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so the fragment must be created with a bundle,
        // as newInstance does; missing keys just leave the fields null.
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, getTitle());
        // A null group name becomes an empty subtitle instead of failing.
        UiHelper.setSubTitle(this, StringUtils.nullToEmpty(groupName));
        UiHelper.setBackButton(view, this);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        UiHelper.setupListView(listView, getActivity(), -1, null);
        listView.setAdapter(getAdapter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UserInfo user = UserInfo.getInstance();

        // Loading starts here, after onViewCreated has attached the adapter, so setData always has
        // a list to update.
        loadData(user.getUserId(), groupNumber);
    }

    /**
     * 获取数据。
     * <p/>always query sub merge outline</p>
     */
    protected void loadData(String userId, String groupNumber) {
        // Cached data is shown first so the list is not empty while the request runs; a cache miss
        // or a cached code other than 1 just skips this step.
        String key = CategoryTransport.versionSummaryName(userId, groupNumber);
        ResourceListResponse classMemberResponse = CacheHelper.readCache(getActivity(),
                UserInfo.getInstance().getUserId(), key, ResourceListResponse.class);
        if (classMemberResponse != null && classMemberResponse.getCode() == 1) {
            List<MemberItem> list = classMemberResponse.getList();
            setData(list);
        }

        // The request is sent every time, even after a cache hit, so a cached list is always
        // followed by a fresh one.
        ensureResultHandler();
        CategoryTransport transport = new CategoryTransport(getActivity());
        transport.querySubjectMergeOutline(userId, groupNumber, new ResponseCallback(this));
    }

    /**
     * 设置数据
     *
     * @param list 数据
     */
    protected final void setData(List<MemberItem> list) {
        // Replaces the adapter's list and redraws the rows; the list is passed to the adapter as
        // given, null included.
        ChapterListAdapter adapter = getAdapter();
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        // Replies can arrive after the fragment is detached; they are dropped before any UI or
        // getActivity use.
        if (!isAdded()) {
            return;
        }
        super.onMessageReceived(response);
        switch (response.getRequestInfo().getRequestId()) {
            case 1287:
            // Both request ids carry a ResourceListResponse; code 1 is the only success value, and
            // anything else, or no data, shows the generic error.
            case 1289: {
                ResourceListResponse r = (ResourceListResponse) response.getData();
                if (r != null && r.getCode() == 1) {
                    List<MemberItem> list = r.getList();
                    setData(list);
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView list = (ListView) parent;
            // Positions below the header count belong to header views; with one header, position 0
            // gives 0 - 1 = -1 and is ignored.
            if (position - list.getHeaderViewsCount() < 0) {
                return;
            }
        }
        MemberItem item = (MemberItem) parent.getItemAtPosition(position);
        // Rows without an id cannot be opened, since the id is passed on as a string.
        if (item == null || item.getId() == null) {
            return;
        }
        // The summary screen receives all four group fields plus the chapter id and name.
        startNextPage(CourseCategorySummary.newIntent(getActivity(),
                groupId, groupNumber, groupName, groupType, String.valueOf(item.getId()), item.getName()));
    }

    /**
     * 返回组ID
     *
     * @return 组ID
     */
    protected final String getGroupId() {
        return groupId;
    }

    /**
     * 返回组编号
     *
     * @return 组编号
     */
    protected final String getGroupNumber() {
        return groupNumber;
    }

    /**
     * 返回组名称
     *
     * @return 组名称
     */
    protected final String getGroupName() {
        return groupName;
    }

    /**
     * 返回组类别
     *
     * @return 组类别
     */
    protected final String getGroupType() {
        return groupType;
    }
}
