/*
 * Lists a contact's prize exchanges in one group, from the cache first. onActivityCreated draws
 * any cached response at once, then queues a request tagged with code 4612. onMessageReceived
 * takes only that reply and, on success, saves it under the same cache key before redrawing. Both
 * paths end in showItems, which replaces the adapter's rows, so the server's list supersedes the
 * cached one.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换记录: the prizes a contact ("contact_id") exchanged points for in the group "group_number",
 * each with the points it cost. The cached list shows first, then the server's.
 */
public final class ExchangeRecordFragment extends BaseFragment implements View.OnClickListener {

    private String contactId;
    private String groupNumber;
    private KeyValueAdapter adapter;

    public static ExchangeRecordFragment newInstance(Bundle args) {
        ExchangeRecordFragment f = new ExchangeRecordFragment();
        f.setArguments(args);
        return f;
    }

    private String getCacheKey(String userId) {
        // One cache entry per user, group and contact: user u1, group g2 and contact c3 give
        // exchange_record_u1_g2_c3, so accounts and contacts never share a list.
        return String.format("exchange_record_%1$s_%2$s_%3$s", userId, groupNumber, contactId);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        contactId = args.getString("contact_id");
        groupNumber = args.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.screens_course_exchange_record_title);
        UiHelper.setBackButton(view, this);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        UiHelper.setEmptyText(view.findViewById(R.id.empty_view), R.string.screens_course_exchange_record_empty);
        adapter = new KeyValueAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = UserInfo.getInstance().getUserId();
        ResourceListResponse cached = CacheHelper.readCache(getActivity(), userId, getCacheKey(userId),
                ResourceListResponse.class);
        // With nothing cached, the list keeps its empty view until the server replies.
        if (cached != null) {
            showItems(cached.getItems());
        }
        ensureResultHandler();
        ResponseHeader header = new ResponseHeader();
        // The code travels in the header given to the request and is checked in onMessageReceived
        // to pick out this reply.
        header.setRequestCode(4612);
        // The group goes in the path; the user and the contact go in the query string.
        String url = UrlBuilder.formatUrl("/rest/prize/query/record/%1$s.json?userId=%2$s&contactId=%3$s",
                groupNumber, userId, contactId);
        MGApp.getRequestQueue().add(new com.android.volley.i(getActivity().getApplicationContext(), 0, url, null,
                header, new ResponseCallback(this), ResourceListResponse.class));
    }

    /**
     * A row per exchange: the prize and the points it cost.
     */
    private void showItems(List<MemberItem> items) {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        if (items != null) {
            for (MemberItem m : items) {
                // A null score leaves the second cell null instead of being formatted; a null list
                // yields no rows, which clears the adapter.
                rows.add(new String[]{m.getName(), m.getScore() == null ? null
                        : getString(R.string.evaluate_exchange_prize_count_fmt, m.getScore())});
            }
        }
        // The rows replace the adapter's contents rather than being added to them.
        adapter.setItems(rows);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Replies to other requests, and replies that arrive after the fragment is detached, are
        // ignored.
        if (!isAdded() || response.getHeader().getRequestCode() != 4612) {
            return;
        }
        ResourceListResponse r = (ResourceListResponse) response.getData();
        // Success is code 1; on failure, any cached rows stay on screen under the error.
        if (r == null || r.getCode() != 1) {
            UiHelper.showResponseError(this, getActivity(), response, 0);
            return;
        }
        String userId = UserInfo.getInstance().getUserId();
        // Saved before it is shown, so the next visit starts from this list.
        CacheHelper.saveCache(getActivity(), userId, getCacheKey(userId), r);
        showItems(r.getItems());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }
}
