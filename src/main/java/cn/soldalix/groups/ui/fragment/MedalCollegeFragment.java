/*
 * Shows the medal list of one item in one group as name and value pairs in a KeyValueAdapter.
 * onActivityCreated first shows any cached ResourceListResponse stored under a key built from the
 * user, the group and the item. It then asks the server for the list, tagging the request with
 * code 4614. onMessageReceived accepts only that code, saves a reply whose code is 1 under the
 * same cache key and replaces the rows. The cache therefore holds the last successful reply, and a
 * failed request leaves the cached rows showing.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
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
 * 奖状: the medals of "contact_id" (titled "contact_name") in the group "group_number": an
 * evaluation item's from the evaluation pages, a student's from the person card, a group's own ones
 * with "group_type" 18; each with the date it was given. The cached list shows first, then the
 * server's.
 */
public final class MedalCollegeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * From "contact_id"; it is part of both the cache key and the request path.
     */
    private String itemId;
    private String itemName;
    private String groupNumber;
    /**
     * From "group_type"; a null value is sent as an empty type parameter.
     */
    private String type;
    private KeyValueAdapter adapter;

    public static MedalCollegeFragment newInstance(Bundle args) {
        MedalCollegeFragment f = new MedalCollegeFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Example: user "u1", group "g2" and item "c3" give "medal_u1_g2_c3"; the read in
     * onActivityCreated and the save in onMessageReceived build the same key.
     */
    private String getCacheKey(String userId) {
        return String.format("medal_%1$s_%2$s_%3$s", userId, groupNumber, itemId);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Read without a null check, so arguments must be supplied.
        itemId = args.getString("contact_id");
        itemName = args.getString("contact_name");
        groupNumber = args.getString("group_number");
        type = args.getString("group_type");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, StringUtils.nullToEmpty(itemName));
        UiHelper.setBackButton(view, this);
        ListView listView = (ListView) view.findViewById(R.id.list);
        View empty = view.findViewById(R.id.empty_view);
        // The list falls back to this view whenever the adapter has no rows.
        UiHelper.setEmptyIcon(empty, R.drawable.ico_evaluation);
        UiHelper.setEmptyText(empty, R.string.empty_evaluate_title);
        listView.setEmptyView(empty);
        adapter = new KeyValueAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = UserInfo.getInstance().getUserId();
        // The cache is read before the request goes out, so earlier data shows while the server is
        // asked.
        ResourceListResponse cached = CacheHelper.readCache(getActivity(), userId, getCacheKey(userId),
                ResourceListResponse.class);
        if (cached != null) {
            showItems(cached.getItems());
        }
        // Prepared before ResponseCallback(this) is created; replies come back through
        // onMessageReceived.
        ensureResultHandler();
        ResponseHeader header = new ResponseHeader();
        // The same code is checked in onMessageReceived to pick out this reply.
        header.setRequestCode(4614);
        // Example: group "g2", item "c3", user "u1" and type "18" give
        // "/rest/evaluate/query/medal/g2/c3.json?userId=u1&type=18".
        String url = UrlBuilder.formatUrl("/rest/evaluate/query/medal/%1$s/%2$s.json?userId=%3$s&type=%4$s",
                groupNumber, itemId, userId, StringUtils.nullToEmpty(type));
        MGApp.getRequestQueue().add(new com.android.volley.i(getActivity().getApplicationContext(), 0, url, null,
                header, new ResponseCallback(this), ResourceListResponse.class));
    }

    /**
     * A row per medal: its name and the date it was given.
     */
    private void showItems(List<MemberItem> items) {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        // A null item list yields no rows, so the empty view shows.
        if (items != null) {
            for (MemberItem m : items) {
                // The name goes in the key column and getValue in the value column.
                rows.add(new String[]{m.getName(), m.getValue()});
            }
        }
        adapter.setItems(rows);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // A reply that arrives after the fragment is detached, or one for another request code, is
        // ignored.
        if (!isAdded() || response.getHeader().getRequestCode() != 4614) {
            return;
        }
        ResourceListResponse r = (ResourceListResponse) response.getData();
        // Any code other than 1 counts as failure; the cache is left untouched and the rows stay
        // as they were.
        if (r == null || r.getCode() != 1) {
            UiHelper.showResponseError(this, getActivity(), response, 0);
            return;
        }
        String userId = UserInfo.getInstance().getUserId();
        // Saved before showing, so the next visit starts from this reply.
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
