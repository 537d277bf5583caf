/*
 * Lets the user pick one unit of a subject version. onActivityCreated shows any cached unit list
 * at once, then asks CategoryTransport for units newer than the cache's timestamp, and
 * onMessageReceived replaces the list only when the reply carries items. The arguments read in
 * onCreate feed both the cache key and the query, and the adapter made in onViewCreated receives
 * both lists, so the lifecycle order onCreate, onViewCreated, onActivityCreated is relied on. A
 * tap on a unit ends the screen with that unit's id and name through finishWithResult.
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
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.adapter.ChapterListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * 选择单元: picks a unit of the subject version "category_id" (for the group "group_number"); the
 * cached units show first, then the server's. The unit comes back as "category_id" and
 * "category_name".
 */
public final class SelectCourseUnitFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * From "group_number"; part of both the cache key and the unit query, and may be null.
     */
    private String groupNumber;
    /**
     * From "category_id"; when null or empty, onActivityCreated neither reads the cache nor
     * queries, so the list stays empty.
     */
    private String versionId;
    /**
     * Optional title; null or empty falls back to the default "select unit" string.
     */
    private String title;
    /**
     * Created in onViewCreated; showItems writes into it, so it must exist before the cached or
     * server list arrives.
     */
    private ChapterListAdapter adapter;

    public static SelectCourseUnitFragment newInstance(Bundle args) {
        SelectCourseUnitFragment f = new SelectCourseUnitFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starter's extras may be missing altogether.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        groupNumber = args.getString("group_number");
        versionId = args.getString("category_id");
        title = args.getString("title");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (StringUtils.isEmpty(title)) {
            UiHelper.setTitle(this, R.string.screens_course_select_unit_title);
        } else {
            UiHelper.setTitle(this, title);
        }
        UiHelper.setBackButton(view, this);
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new ChapterListAdapter(getActivity());
        UiHelper.setupListView(listView, getActivity(), -1, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isEmpty(versionId)) {
            return;
        }
        String userId = UserInfo.getInstance().getUserId();
        // A timestamp of 0 asks for the whole list; a valid cache replaces it, so the server can
        // send only what changed since then.
        long ts = 0;
        ResourceListResponse r = CacheHelper.readCache(getActivity(), userId,
                CategoryTransport.categorySubName(userId, groupNumber, versionId), ResourceListResponse.class);
        // Code 1 marks a successful response; with no cache or a cached failure, ts stays 0 and
        // the list stays empty until the reply.
        if (r != null && r.getCode() == 1) {
            ts = r.getTimestamp() == null ? 0 : r.getTimestamp();
            showItems(r.getItems());
        }
        // Called before the request goes out; the request's ResponseCallback is bound to this
        // fragment, whose replies reach onMessageReceived.
        ensureResultHandler();
        new CategoryTransport(getActivity()).querySubjectUnit(userId, ts, groupNumber, versionId,
                new ResponseCallback(this));
    }

    private void showItems(List<MemberItem> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Replies to other requests (any code other than 1282) are not for this list, and a reply
        // after the fragment is detached must not touch its views.
        if (!isAdded() || response.getHeader().getRequestCode() != 1282) {
            return;
        }
        ResourceListResponse r = (ResourceListResponse) response.getData();
        // A null body or a code other than 1 shows the error, and any cached list already on
        // screen stays.
        if (r == null || r.getCode() != 1) {
            UiHelper.showResponseError(this, getActivity(), response, 0);
            return;
        }
        // Nothing new since the cached ts comes back empty.
        if (r.getItems() != null && !r.getItems().isEmpty()) {
            showItems(r.getItems());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item, or one without an id, has nothing to return, so the tap is ignored.
        MemberItem item = (MemberItem) parent.getItemAtPosition(position);
        if (item == null || item.getId() == null) {
            return;
        }
        Intent data = new Intent();
        // The id goes back as text, e.g. 42 becomes "42", under the same key the version id came
        // in.
        data.putExtra("category_id", String.valueOf(item.getId()));
        data.putExtra("category_name", item.getName());
        finishWithResult(data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            // The title's back button behaves like the system back key and returns no result.
            getActivity().onBackPressed();
        }
    }
}
