/*
 * Lists the units under one subject of the user's outline and opens the collected messages of a
 * tapped unit. onActivityCreated calls requestData, which first shows any cached answer and then
 * asks the server; the answer comes back in onMessageReceived and replaces the items through
 * showItems. The subject, message type and group details are read from the arguments in onCreate
 * and passed on unchanged when a unit is opened. requestData is protected so subclasses can list
 * other categories with the same cache-then-network flow.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.ChapterSummary;
import cn.soldalix.groups.ui.adapter.ChapterListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * The chapters (units) of one outline item of the group's collected messages of a type; a tap
 * opens the messages collected under that chapter. Subclasses list other categories of the item
 * through requestData.
 */
public class ChapterSummaryFragment2 extends BaseFragment implements AdapterView.OnItemClickListener {

    private String groupId;
    private String groupNumber;
    /**
     * groupName and groupType take no part in the query; they are only passed on to ChapterSummary
     * on a tap.
     */
    private String groupName;
    private String groupType;
    private String messageType;
    private String subjectId;
    private ChapterListAdapter adapter;

    public static ChapterSummaryFragment2 newInstance(Bundle bundle) {
        ChapterSummaryFragment2 f = new ChapterSummaryFragment2();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Created lazily so onViewCreated and showItems share one adapter, whichever of them runs
     * first.
     */
    private ChapterListAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ChapterListAdapter(getActivity());
            adapter.initialize();
        }
        return adapter;
    }

    /**
     * 先显示缓存，再请求数据: the units of subCategory for the group category, of message type.
     */
    protected void requestData(String groupId, String category, String subCategory, String type) {
        // The key is built from all four parameters, so a cached answer is reused only for the
        // same group, category, subcategory and type.
        String key = CategoryTransport.categoryQueryUnitName(groupId, category, subCategory, type);
        ResourceListResponse r = CacheHelper.readCache(getActivity(), groupId, key, ResourceListResponse.class);
        // Only a cached answer with status 1 is shown; the request is sent either way, and its
        // answer replaces these items.
        if (r != null && r.getStatus() == 1) {
            showItems(r.getItems());
        }
        ensureResultHandler();
        new CategoryTransport(getActivity().getApplicationContext()).queryCategoryUnit(groupId, category,
                subCategory, type, new ResponseCallback(this));
    }

    /**
     * Final so subclasses show their own results through the same adapter and list.
     */
    protected final void showItems(List<MemberItem> items) {
        ChapterListAdapter a = getAdapter();
        a.setItems(items);
        a.notifyDataSetChanged();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_view, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        groupId = data.getString("group_id");
        groupNumber = data.getString("group_number");
        groupName = data.getString("group_name");
        groupType = data.getString("group_type");
        messageType = data.getString("message_type");
        subjectId = data.getString("subject_id");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.list);
        UiHelper.setupListView(listView, getActivity(), -1, null);
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(this);
    }

    /**
     * Requests with the user's id in the group id slot, the group number as the category and the
     * subject id as the subcategory.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The user's id owns the cache, as with the outline lists before this screen.
        requestData(UserInfo.getInstance().getUserId(), groupNumber, subjectId, messageType);
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }
        // Both request codes carry a resource list, so one branch shows either; other codes are
        // ignored.
        switch (response.getHeader().getRequestCode()) {
            // units, and the knowledge points of ClassSearchFragment
            case 1290:
            case 1291: {
                ResourceListResponse r = (ResourceListResponse) response.getData();
                // A failed answer leaves any cached items on screen and only shows the error.
                if (r == null || r.getStatus() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                showItems(r.getItems());
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MemberItem item = (MemberItem) parent.getItemAtPosition(position);
        // Items without an id are skipped, since the opened screen gets the id as a string.
        if (item == null || item.getId() == null) {
            return;
        }
        // The tapped unit's id and name go on as the chapter, together with all six values read in
        // onCreate.
        startActivity(ChapterSummary.newIntent(getActivity(), groupId, groupNumber, groupName, groupType,
                messageType, subjectId, String.valueOf(item.getId()), item.getName()));
    }
}
