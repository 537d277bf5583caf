/*
 * Shows the chapter items for one group, message type and catalog, and opens a summary screen for
 * the tapped item. onCreate copies the group fields from the arguments, and onViewCreated attaches
 * a lazily created adapter to the list. onActivityCreated first fills that adapter from a cached
 * response, then sends a fresh outline request; a successful reply (code 1289) replaces the items.
 * setCatalogId has to be called before onActivityCreated, because the cache key, the request and
 * the item intent all read catalogId, and onCreate does not read it from the arguments.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.ui.ChapterSummary;
import cn.soldalix.groups.ui.adapter.ChapterListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.hn.yhqjyj.R;

public final class ChapterItemListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    private String messageType;

    private ListView listView;
    private ChapterListAdapter chapterAdapter;
    /**
     * Kept only in this field and not in the arguments bundle; setCatalogId is the only way to set
     * it.
     */
    private String catalogId;

    /**
     * Created lazily, so onViewCreated and showChapters share the same adapter whichever runs
     * first. initialize is called once, when the adapter is created.
     */
    private ChapterListAdapter getChapterAdapter() {
        if (chapterAdapter == null) {
            chapterAdapter = new ChapterListAdapter(getActivity());
            chapterAdapter.initialize();
        }
        return chapterAdapter;
    }

    public static ChapterItemListFragment newInstance(Bundle args) {
        ChapterItemListFragment f = new ChapterItemListFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Used for both the cached list and the network reply. Whichever arrives later replaces the
     * items shown.
     */
    private void showChapters(List<ResourceListResponse.MemberItem> items) {
        ChapterListAdapter adapter = getChapterAdapter();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_view, container, false);
    }

    public final void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    @Override
    protected final void onMessageReceived(TransportResponse response) {
        // The isAdded check runs before super.onMessageReceived, so a detached fragment skips the
        // base handling as well.
        if (!isAdded()) {
            return;
        }
        super.onMessageReceived(response);
        switch (response.getHeader().getCode()) {
            // outline range request
            case 1289: {
                ResourceListResponse rlr = (ResourceListResponse) response.getData();
                if (rlr != null && rlr.getStatusCode() == 1) {
                    List<ResourceListResponse.MemberItem> items = rlr.getItems();
                    showChapters(items);
                } else {
                    // A failed reply shows the error but leaves whatever the cache already put in
                    // the list.
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String userId = UserInfo.getInstance().getUserId();
        final String groupNumber1 = this.groupNumber;
        final String messageType1 = this.messageType;
        final String catalogId1 = this.catalogId;
        // The key is built from the same four values passed to queryOutlineRange below, so the
        // cached read and the request describe the same query.
        final String key = CategoryTransport.categoryQueryOutlineName(userId, groupNumber1, messageType1, catalogId1);
        ResourceListResponse rlr = CacheHelper.readCache(getActivity(), userId,
                key, ResourceListResponse.class);
        // Cached data is shown only when its status code is 1; otherwise the list stays as it is
        // until the reply arrives.
        if (rlr != null && rlr.getStatusCode() == 1) {
            List<ResourceListResponse.MemberItem> items = rlr.getItems();
            showChapters(items);
        }
        ensureResultHandler();
        CategoryTransport t = new CategoryTransport(getActivity().getApplicationContext());
        // The request is sent even when the cache already filled the list, so fresh data replaces
        // cached data once it arrives.
        t.queryOutlineRange(userId, groupNumber1, messageType1, catalogId1, new ResponseCallback(this));
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle data = getArguments();
        // Expects the non-null bundle given to newInstance. The five strings become null if their
        // keys are missing.
        groupId = data.getString("group_id");
        groupNumber = data.getString("group_number");
        groupName = data.getString("group_name");
        groupType = data.getString("group_type");
        messageType = data.getString("message_type");
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // clicks on header rows are ignored
        if (parent instanceof ListView) {
            // Header rows come before the items. For example, with one header, position 0 gives 0
            // - 1 = -1 and is ignored, while position 1 is the first item.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        // getItemAtPosition takes the raw position, headers included, so no header offset is
        // subtracted here.
        ResourceListResponse.MemberItem item = (ResourceListResponse.MemberItem)parent.getItemAtPosition(position);
        if (item == null || item.getId() == null) {
            return;
        }

        Intent intent = ChapterSummary.newIntent(getActivity(), groupId, groupNumber, groupName, groupType, messageType,
                catalogId, String.valueOf(item.getId()), item.getName());
        startActivity(intent);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView)view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        UiHelper.setupListView(listView, getActivity(), -1, null);
        listView.setAdapter(getChapterAdapter());
    }
}
