/*
 * Shows a titled list of items loaded for one group and lets the user pick one of them. onCreate
 * reads the group fields from the arguments. onActivityCreated then calls loadMembers, which first
 * shows any cached response and then asks CategoryTransport for fresh data. The reply reaches
 * onMessageReceived and replaces the rows through showMembers. Tapping an item either returns it
 * to the caller as JSON in select mode or opens SearchMessage with chat parameters built from the
 * group and that item.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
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
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.TextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 栏目列表页面
 *   
 */
public class GroupSearchFragment2 extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /** 列表 */
    private ListView listView;

    /** 列表适配器 */
    private TextListAdapter<ResourceListResponse.MemberItem> adapter;

    /**
     * 创建页面实例
     */
    public static GroupSearchFragment2 newInstance(Bundle args) {
        GroupSearchFragment2 f = new GroupSearchFragment2();
        f.setArguments(args);
        return f;
    }

    /**
     * 群组ID
     */
    private String groupId;

    /**
     * 群组号
     */
    private String groupNumber;

    /** 群组类型 */
    private String groupType;

    /**
     * 群组名称
     */
    private String groupName;

    /**
     * 查看请求
     */
    private RequestHandle loadRequest;

    /**
     * Set from the "select" argument; when true, a tap returns the item to the caller instead of
     * opening a search page.
     */
    private boolean selectMode;

    /**
     * 返回列表项布局
     */
    protected int getItemLayout() {
        // Not final, so a subclass can supply another row layout; it is read once, when the
        // adapter is first built.
        return R.layout.pref_item_a;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);

        UiHelper.setBackButton(view, this);
        UiHelper.setTitle(this, R.string.main_right_menu_school_column);

        listView.setOnItemClickListener(this);
    }

    /**
     * The first response builds the adapter and attaches it to the list; later responses reuse the
     * adapter and only swap its items. listView must therefore already be set in onViewCreated
     * before any call.
     */
    protected final void showMembers(ResourceListResponse resp) {
        if (adapter == null) {
            adapter = new TextListAdapter<ResourceListResponse.MemberItem>(getActivity(), getItemLayout(), false);
            adapter.setTextConverter(new ItemTextConverter());
            adapter.setItems(resp.getItems());
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(resp.getItems());
            adapter.notifyDataSetChanged();
        }
    }

    protected void loadMembers(String key) {
        // Cached data is shown right away if present, and a network query is always started
        // afterwards; both the cache key and the query use the current user id and groupNumber.
        String userId = UserInfo.getInstance().getUserId();
        String cacheKey = CategoryTransport.getCacheKey(userId, groupNumber);
        ResourceListResponse resp = CacheHelper.readCache(getActivity(), userId, cacheKey, ResourceListResponse.class);
        if (resp != null) {
            if (resp.getLastUpdateTime() != null) {
                resp.getLastUpdateTime().longValue();
            }
            showMembers(resp);
        }

        // Prepares result handling before the ResponseCallback for this fragment is created and
        // the request is sent.
        ensureResultHandler();
        loadRequest = new CategoryTransport(getActivity().getApplicationContext())
                .querySchoolColumns(userId, groupNumber, new ResponseCallback(this));
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Replies can arrive after the fragment is detached; without this check, showMembers would
        // work on a list and activity that may already be gone.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequest().getType()) {
            // Both request types carry a ResourceListResponse. Only code 1 counts as success;
            // anything else, including a null body, goes to the shared error display.
            case 1285:
            case 1292: {
                ResourceListResponse resp = (ResourceListResponse) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showMembers(resp);
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here rather than in onCreate because showMembers needs the list view that
        // onViewCreated looks up.
        loadMembers(groupNumber);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments every group field stays null and selectMode stays false.
        if (args != null) {
            groupType = args.getString("group_type");
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            selectMode = args.getBoolean("select", false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadRequest != null) {
            RequestHandle requestHandle = loadRequest;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter at the tapped position; items without an id are ignored.
        ResourceListResponse.MemberItem item = (ResourceListResponse.MemberItem) parent.getItemAtPosition(position);
        if (item != null) {
            Long mid = item.getId();
            if (mid != null) {
                if (selectMode) {
                    Intent intent = new Intent();
                    intent.putExtra("text", item.toJson());
                    finishWithResult(intent);
                } else {
                    // The item's name and its id, as a string, go into the chat parameters
                    // together with fixed source and message type values, and the parameters then
                    // build the SearchMessage intent.
                    ChatFragment.ChatParams builder = new ChatFragment.ChatParams(groupId, groupNumber, groupType, groupName, item.getName(), String.valueOf(mid));
                    builder.setSourceType(5);
                    builder.setMessageType("1011");
                    Intent intent = SearchMessage.createIntent(getActivity(), builder);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Shows each item's name, or an empty string when the name is null.
     */
    final class ItemTextConverter implements TextListAdapter.TextConverter {
        @Override
        public final CharSequence convert(Object item) {
            return StringUtils.nullToEmpty(((ResourceListResponse.MemberItem) item).getName());
        }
    }
}
