/*
 * Searches subscriber accounts page by page and lets the user subscribe, unsubscribe or open a
 * subscriber's detail. Every search goes through search(), which increments requestId. The reply,
 * code 3586, is applied only if its echoed id still matches, so stale replies are dropped. A
 * page-1 reply replaces the shared subscribers list, while later pages append to it and advance
 * page. A row's add button stores its subscriber in selectedSubscriber. It then either sends a
 * subscribe request or, for an already subscribed entry, shows an ActionSheet whose first item
 * sends an unsubscribe. The reply, code 3585, flips the local flag. An OK result from the detail
 * screen is forwarded to this fragment's caller.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;
import cn.ipipa.android.framework.ui.adapter.BaseListAdapter;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.SubscriberRequest;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.ResponseData;
import cn.soldalix.groups.ui.SubscriberDetail;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

public final class SubscriberSearchFragment extends BaseFragment implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        MGSwipeRefreshListView.RefreshListener, SearchBar.OnSearchListener, ActionSheet.ActionSheetListener {

    private MGSwipeRefreshListView refreshListView;

    private SubscriberAdapter adapter;

    /**
     * The fragment is passed as the click listener for every row's add button, so those clicks
     * reach onClick with the row's subscriber in the view tag.
     */
    private SubscriberAdapter getAdapter() {
        if (adapter == null) {
            adapter = new SubscriberAdapter(getActivity(), this);
        }
        return adapter;
    }

    private SubscriberRequest searchRequest;

    /**
     * Holds results accumulated across pages. It stays null until the first non-empty page and is
     * cleared on each page-1 reply.
     */
    private List<GroupInfo2> subscribers;

    private EditText searchText;

    /**
     * The next page to request. It is reset to 1 for a new keyword or a refresh, and set to the
     * replied page plus one after a non-empty page.
     */
    private int page = 1;

    /**
     * Incremented before each request is sent. Only the reply carrying the latest value is
     * applied.
     */
    private int requestId = 0;

    /**
     * Set in onClick from the tapped row's tag. The action sheet and the 3585 reply both read it
     * to know which subscriber to change.
     */
    private GroupInfo2 selectedSubscriber;

    /**
     * 对话框
     */
    private ActionSheet dialog;

    public static SubscriberSearchFragment newInstance(Bundle bundle) {
        SubscriberSearchFragment f = new SubscriberSearchFragment();
        f.setArguments(bundle);
        return f;
    }

    private View emptyView;

    private void setEmptyVisibility(int visibility) {
        if (emptyView != null) {
            emptyView.setVisibility(visibility);
        }
    }

    /**
     * The keyword of the latest search. It is set when a request is sent and again from a
     * successful reply. Load-more reuses it, and onSearchTextChanged compares against it.
     */
    private String keyword;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_subscriber, container, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.title_left_img_btn == id) {
            getActivity().onBackPressed();
        } else if (R.id.add == id) {
            // bindView puts each row's GroupInfo2 into its add button tag.
            selectedSubscriber = (GroupInfo2) v.getTag();
            if (selectedSubscriber != null) {
                // Only a flag of exactly 1 counts as subscribed. A null or other value falls
                // through to a direct subscribe request.
                if (selectedSubscriber.getIsSubscribe() != null && 1 == selectedSubscriber.getIsSubscribe()) {
                    // The sheet is built once with items 0 and 1 and then reused. It is not shown
                    // again while already visible.
                    if (dialog == null || !dialog.isShowing()) {

                        if (dialog == null) {
                            dialog = new ActionSheet(getActivity());
                            dialog.setListener(this);
                            dialog.addItem(0, getString(R.string.subscriber_cancel));
                            dialog.addItem(1, getString(R.string.cancel));
                        }

                        dialog.show();
                    }
                    // Returning here ensures a subscribed entry never sends the subscribe request
                    // below.
                    return;
                }

                ensureResultHandler();
                SubscriberRequest request = new SubscriberRequest(getActivity().getApplicationContext());
                // Sends action "1". Its reply comes back as code 3585.
                request.changeSubscribe(selectedSubscriber.getNumber(), UserInfo.getInstance().getUserId(), "1", new ResponseCallback(this));
                showProgress(getString(R.string.group_info_add), true);
            }
        }
    }

    @Override
    public void onActionItemClick(ActionSheet actionSheet, ActionSheet.ActionSheetItem item) {
        if (dialog == actionSheet) {
            int id = item.getId();
            // Only item 0 sends a request. Item 1 does nothing here.
            switch (id) {
                case 0:
                    if (selectedSubscriber != null) {
                        ensureResultHandler();
                        SubscriberRequest request = new SubscriberRequest(getActivity().getApplicationContext());
                        // Sends action "d". Like the subscribe request, its reply arrives as code
                        // 3585.
                        request.changeSubscribe(selectedSubscriber.getNumber(), UserInfo.getInstance().getUserId(), "d", new ResponseCallback(this));
                        showProgress(getString(R.string.group_info_exiting), true);
                    }
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are ignored; the adapter position already includes them.
        if (!(parent instanceof ListView) || position - ((ListView) parent).getHeaderViewsCount() >= 0) {
            GroupInfo2 subscriber = (GroupInfo2) parent.getItemAtPosition(position);
            if (subscriber != null) {
                Intent intent = SubscriberDetail.newIntent(getActivity(),
                        String.valueOf(subscriber.getId()),
                        subscriber.getNumber());
                // The detail screen receives the full subscriber data as JSON in addition to its
                // id and number.
                SubscriberDetail.putTextExtra(intent, subscriber.toJson4());
                startActivityForResult(intent, DETAIL_REQUEST);
            }
        }
    }

    private static final int DETAIL_REQUEST = 0x7000;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries data is forwarded, which closes the search. Cancelled or
        // empty results go to the superclass.
        if (Activity.RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                case DETAIL_REQUEST:
                    finishWithResult(data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onMessageReceived(TransportResponse response) {
        // Unlike the other fragments here, the superclass is notified only while the fragment is
        // attached.
        if (isAdded()) {
            super.onMessageReceived(response);
            ResponseHeader header = response.getHeader();
            int code = header.getCode();
            switch (code) {
                // search result page
                case 3586: {
                    ResponseData rd = (ResponseData) response.getData();
                    // The header extra echoes the page, keyword and request id of the request this
                    // reply answers.
                    SubscriberRequest.SubscriberPage sp = (SubscriberRequest.SubscriberPage) header.getExtra();
                    int requestId = sp.getRequestId();
                    // Example: typing quickly sends ids 4 and 5. If the reply for 4 arrives after
                    // 5 was sent, it fails this check and is dropped, and the refresh indicator is
                    // left for the reply to 5.
                    if (this.requestId == requestId) {
                        refreshListView.stopRefreshing();
                        if (rd != null && rd.getStatus() == 1) {
                            keyword = sp.getKeyword();
                            int page = sp.getPage();
                            // A first page replaces earlier results. Later pages append to them.
                            if (page == 1 && subscribers != null) {
                                subscribers.clear();
                            }
                            List<GroupInfo2> list = rd.getList();
                            if (list != null && !list.isEmpty()) {
                                if (subscribers == null) {
                                    subscribers = new ArrayList<GroupInfo2>();
                                }
                                subscribers.addAll(list);
                                this.page = page + 1;
                                refreshListView.setLoadMoreEnabled(true);
                                // A page with no cursor or fewer than 20 entries is treated as the
                                // last. For example, 20 entries with a cursor keep load-more on,
                                // while 12 entries turn it off.
                                if (rd.getCursor() == null || list.size() < 20) {
                                    refreshListView.setLoadMoreEnabled(false);
                                    refreshListView.stopLoadMore();

                                }
                                setEmptyVisibility(View.GONE);
                            } else {
                                // An empty first page disables load-more. An empty later page
                                // re-enables it and stops the loading indicator.
                                if (page == 1) {
                                    refreshListView.setLoadMoreEnabled(false);
                                } else {
                                    refreshListView.setLoadMoreEnabled(true);
                                    refreshListView.stopLoadMore();
                                }
                                // The empty view is shown only for an empty first page; a later
                                // empty page leaves the earlier results in view.
                                if (page == 1) {
                                    setEmptyVisibility(View.VISIBLE);
                                }
                            }

                            // Runs for empty pages too. After an empty first page, this hands the
                            // adapter the just-cleared list, so old rows disappear.
                            SubscriberAdapter adapter = getAdapter();
                            adapter.setItems(subscribers);
                            adapter.notifyDataSetChanged();
                        } else {
                            UiHelper.showResponseError(this, getActivity(), response, 0);
                        }
                    }
                    break;
                }
                // subscribe state changed
                case 3585: {
                    dismissProgress();
                    ResponseData rd = (ResponseData) response.getData();
                    if (rd != null && rd.getStatus() == 1) {
                        // The local flag is changed only when results are loaded. A successful
                        // reply with no list just hides the progress dialog.
                        if (selectedSubscriber != null && subscribers != null && !subscribers.isEmpty()) {

                            // Flips the flag the same way onClick chose the request: 1 becomes 0,
                            // and null or any other value becomes 1.
                            if (selectedSubscriber.getIsSubscribe() != null && 1 == selectedSubscriber.getIsSubscribe()) {
                                selectedSubscriber.setIsSubscribe(0);
                            } else {
                                selectedSubscriber.setIsSubscribe(1);
                            }
                            String groupNumber = selectedSubscriber.getNumber();
                            for (GroupInfo2 group : subscribers) {
                                // Only the first entry with a matching number is updated.
                                if (StringUtils.isSame(group.getNumber(), groupNumber)) {
                                    group.setIsSubscribe(selectedSubscriber.getIsSubscribe());
                                    break;
                                }
                            }
                            SubscriberAdapter adapter = getAdapter();
                            adapter.setItems(subscribers);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        UiHelper.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiHelper.setBackButton(view, this);
        UiHelper.setTitle(this, getString(R.string.search_subscriber_title));
        SearchBar searchBar = (SearchBar) view.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);

        // The search bar is moved out of the layout and into the list as a header so it scrolls
        // with the results. It must be detached from its parent first, and list children need
        // AbsListView layout params.
        View head = view.findViewById(R.id.search_bar_layout);
        ((ViewGroup) head.getParent()).removeView(head);
        head.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        refreshListView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        ((ListView) refreshListView.getListView()).addHeaderView(head, null, false);

        // Pull-to-refresh stays off. Load-more stays off until a reply with a full page turns it
        // on.
        refreshListView.setRefreshEnabled(false);
        refreshListView.setLoadMoreEnabled(false);
        refreshListView.setOnItemClickListener(this);
        refreshListView.setListener((MGSwipeRefreshListView.RefreshListener) this);
        searchText = (EditText) view.findViewById(R.id.text);
        searchText.setHint(R.string.search_subscriber_hint);
        refreshListView.setAdapter(getAdapter());

        emptyView = view.findViewById(R.id.empty_view);
        // The empty view shows until a non-empty page hides it.
        setEmptyVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchTextChanged(String newText) {
        // Empty text always triggers a search, even when the current keyword is already empty.
        // Non-empty text searches only when it differs from the current keyword.
        if (StringUtils.isEmpty(newText) || !newText.equals(keyword)) {
            page = 1;
            keyword = newText;
            search(newText, page);
        }
    }

    private void search(String newText, int page) {
        if (searchRequest == null) {
            searchRequest = new SubscriberRequest(getActivity());
        }
        // The counter is incremented before sending, so this request becomes the only one whose
        // reply will be applied.
        searchRequest.search(newText, page, ++requestId, new ResponseCallback(this));
        keyword = newText;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureResultHandler();
        // The first load lists results for an empty keyword, starting at page 1.
        search("", page);
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at page 1 with an empty keyword, whatever was typed.
        page = 1;
        search("", page);
    }

    @Override
    public void onRefreshTop(MGSwipeRefreshListView listView) {
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView listView) {
        // Continues the last searched keyword from the next page. Reaching here from an earlier
        // keyword's list is prevented because keyword and page are reset together in
        // onSearchTextChanged.
        search(keyword, page);
    }

    /**
     * Binds GroupInfo2 rows. The add-button listener is attached once per inflated view, and the
     * button's tag is replaced on every bind so recycled rows point at their current subscriber.
     */
    public static final class SubscriberAdapter extends BaseListAdapter {

        private View.OnClickListener clickListener;

        public SubscriberAdapter(Context context, View.OnClickListener clickListener) {
            super(context);
            this.clickListener = clickListener;
        }

        @Override
        public View newView(ListItemHolder holder, ViewGroup parent) {
            ViewHolder vh = (ViewHolder) holder;
            View v = getInflater().inflate(R.layout.subscriber_list_item, parent, false);
            vh.bindViews(v);
            if (clickListener != null) {
                vh.addButton.setOnClickListener(clickListener);
            }
            return v;
        }

        @Override
        public ListItemHolder newHolder() {
            return new ViewHolder();
        }

        @Override
        public void bindView(ListItemHolder holder, Object item, int position) {
            ViewHolder vh = (ViewHolder) holder;
            GroupInfo2 subscriber = (GroupInfo2) item;
            ImageLoader.display(vh.icon, subscriber.getLogo());
            vh.title.setText(StringUtils.nullToEmpty(subscriber.getName()));
            vh.content.setText(StringUtils.nullToEmpty(subscriber.getDescription()));
            vh.addButton.setTag(subscriber);
            // The check mark appears only for a flag of exactly 1. A null or other value shows the
            // add icon.
            if (subscriber.getIsSubscribe() != null){
                if (1 == subscriber.getIsSubscribe()){
                    vh.addButton.setImageResource(R.drawable.ic_yes);
                }else {
                    vh.addButton.setImageResource(R.drawable.ic_subscriber_add);
                }
            }else {
                vh.addButton.setImageResource(R.drawable.ic_subscriber_add);
            }

        }

        public static final class ViewHolder implements ListItemHolder {
            private ImageView icon;
            private TextView title;
            private TextView content;
            private ImageView addButton;

            public void bindViews(View view) {
                icon = (ImageView) view.findViewById(R.id.icon);
                title = (TextView) view.findViewById(R.id.title);
                content = (TextView) view.findViewById(R.id.content);
                addButton = (ImageView) view.findViewById(R.id.add);
            }
        }
    }

}
