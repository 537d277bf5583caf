/*
 * Lists the versions merged under one subject of a group and opens a version's units on tap. A
 * cached response keyed by user, group number and category is shown first when its code is 1, then
 * querySubjectMergeVersion runs and its reply, matched by request code 1288, replaces the list.
 * Both the cached and the fresh response are read through getList.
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
import cn.soldalix.groups.ui.MergeCourseUnit;
import cn.soldalix.groups.ui.adapter.ChapterListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * 学业的汇总: the versions merged under one subject ("category_id") of the group's outline, cached
 * first; a tap opens the units of that version.
 */
public final class CourseCategorySummaryFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private String groupId;
    private String groupNumber;
    private String groupName;
    /**
     * From "category_id"; it names the subject in both the cache key and the request.
     */
    private String categoryId;
    private String categoryName;
    private ChapterListAdapter adapter;

    public static CourseCategorySummaryFragment newInstance(Bundle args) {
        CourseCategorySummaryFragment f = new CourseCategorySummaryFragment();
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
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        categoryId = args.getString("category_id");
        categoryName = args.getString("category_name");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subject name is the title and the group name the subtitle; nulls show as empty.
        UiHelper.setTitle(this, StringUtils.nullToEmpty(categoryName));
        UiHelper.setSubTitle(this, StringUtils.nullToEmpty(groupName));
        UiHelper.setBackButton(view, this);
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new ChapterListAdapter(getActivity());
        adapter.initialize();
        UiHelper.setupListView(listView, getActivity(), -1, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = UserInfo.getInstance().getUserId();
        ResourceListResponse r = CacheHelper.readCache(getActivity(), userId,
                CategoryTransport.categorySummaryName(userId, groupNumber, categoryId), ResourceListResponse.class);
        // A cached reply with a code other than 1 is skipped and the list waits for the server.
        if (r != null && r.getCode() == 1) {
            showItems(r.getList());
        }
        ensureResultHandler();
        // The reply to this request comes back through onMessageReceived below.
        new CategoryTransport(getActivity()).querySubjectMergeVersion(userId, groupNumber, categoryId,
                new ResponseCallback(this));
    }

    private void showItems(List<MemberItem> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Replies after detach or with another request code are ignored.
        if (!isAdded() || response.getHeader().getRequestCode() != 1288) {
            return;
        }
        ResourceListResponse r = (ResourceListResponse) response.getData();
        // A failed reply shows the error and leaves any cached rows in place.
        if (r == null || r.getCode() != 1) {
            UiHelper.showResponseError(this, getActivity(), response, 0);
            return;
        }
        showItems(r.getList());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MemberItem item = (MemberItem) parent.getItemAtPosition(position);
        // Rows without an item or without an id do nothing.
        if (item == null || item.getId() == null) {
            return;
        }
        // The units screen gets the group id, not the number, plus the version id as a string and
        // its name.
        startActivity(MergeCourseUnit.newIntent(getActivity(), groupId, String.valueOf(item.getId()), item.getName()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }
}
