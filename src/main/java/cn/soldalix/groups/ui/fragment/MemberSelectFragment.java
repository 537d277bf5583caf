/*
 * Shows a grid of a group's members and reports each member tap to an EncourageSelectFragment,
 * which can refuse a tap and tracks the selection on its side. The host must call setInputs before
 * the first member tap, because onMemberClick calls the callback without a null check.
 * onActivityCreated paints cached members and then asks CategoryTransport for the range after the
 * cached last-update time. Replies with id 1280 repaint the grid through showMembers, and a touch
 * scroll hides the keyboard of the host's input field.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.ui.adapter.MemberGridAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员选择框
 */

public final class MemberSelectFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener,
        MemberGrid.GridItemClickListener {
    protected MemberGridExtGridView gridView;
    protected MemberGridAdapter adapter;
    private View emptyView;
    private String groupNumber;
    private EditText inputView;
    /**
     * Consulted before every toggle and told about each one that goes through.
     */
    private EncourageSelectFragment callback;
    /**
     * Set through setInputs and used in both the cache key and the query, so it must be in place
     * before onActivityCreated.
     */
    private String type;
    /**
     * Created on the first accepted tap; holds member ids as strings and is shared with the
     * adapter to mark the selected cells.
     */
    private ArrayList<String> selectedIds;

    public static MemberSelectFragment newInstance(Bundle bundle) {
        MemberSelectFragment fragment = new MemberSelectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evaluate_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (MemberGridExtGridView) view.findViewById(R.id.grid);
        gridView.setOnScrollListener(this);
        gridView.setOnMemberClickListener(this);
        emptyView = view.findViewById(R.id.empty_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fixed "4", the group number and the type are the same values passed to the query
        // below, so the cached entry matches the request.
        String categoryId = CategoryTransport.getCacheKey(UserInfo.getInstance().getUserId(), "4", groupNumber, type);

        ResourceListResponse response = CacheHelper.readCache(getActivity(), UserInfo.getInstance().getUserId(), categoryId, ResourceListResponse.class);
        // The cached timestamp is sent only when the cache also holds a non-empty member list;
        // otherwise 0 is sent.
        long lastUpdateTime = 0;
        if (response != null) {
            List<ResourceListResponse.MemberItem> list = response.getItems();
            if (response.getLastUpdateTime() != null && list != null && !list.isEmpty()) {
                lastUpdateTime = response.getLastUpdateTime();
            }
            // A cached list is painted even when it is empty, which shows the empty view.
            showMembers(list);
        }
        ensureResultHandler();
        new CategoryTransport(getActivity().getApplicationContext()).queryCategoryRange(UserInfo.getInstance().getUserId(), lastUpdateTime,"4", groupNumber, type, new ResponseCallback(this));
    }

    public void setInputs(EditText inputView, EncourageSelectFragment
            callback, String type) {
        this.inputView = inputView;
        this.callback = callback;
        this.type = type;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Only a touch-driven scroll hides the keyboard; other scroll states are ignored.
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if (inputView != null) {
                    KeyboardUtils.hideSoftInput(inputView.getContext(), inputView.getWindowToken());
                }

                break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public boolean onMemberClick(MemberGrid grid, int column, int row, View view, Object item) {
        if (item instanceof ResourceListResponse.MemberItem) {
            ResourceListResponse.MemberItem memberItem = ((ResourceListResponse.MemberItem) item);
            Long id = memberItem.getId();
            if (id != null) {
                String stringId = String.valueOf(id);

                // The callback is asked even when the tap would remove an id that is already
                // selected, so a false answer blocks removal as well as addition.
                if (!callback.canAddItem(stringId)) {
                    return false;
                }


                if (selectedIds == null) {
                    selectedIds = new ArrayList<String>();
                }
                // Tapping toggles the id: with {"5"} selected, tapping 5 leaves {} and tapping 8
                // then leaves {"8"}.
                if (selectedIds.contains(stringId)) {
                    selectedIds.remove(stringId);
                } else {
                    selectedIds.add(stringId);
                }
                callback.toggleItem(stringId, memberItem);
                adapter.setSelectedIds(selectedIds);
                gridView.refresh();
            }
        }
        return false;

    }

    /**
     * A null or empty list only shows the empty view and leaves the grid's previous items in
     * place. The adapter is created once and refilled afterwards.
     */
    private synchronized void showMembers(List<ResourceListResponse.MemberItem> list) {
        if (list != null && !list.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new MemberGridAdapter(getActivity(), UserInfo.getInstance().getUserId());
                adapter.setListener(this);
                adapter.setItems(list);
                gridView.setGridAdapter(adapter);
            } else {
                adapter.setItems(list);
                gridView.refresh();
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 1280:
                ResourceListResponse resp = (ResourceListResponse) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showMembers(resp.getItems());
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Read in onCreate, before onActivityCreated uses it for the cache key and the query.
        groupNumber = args.getString("group_number");
    }

    @Override
    public void onClick(View v) {

    }
}
