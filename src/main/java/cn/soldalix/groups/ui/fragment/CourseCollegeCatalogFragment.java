/*
 * Lists the entries of one college category and opens either a course or the category's scores
 * from it. onCreate reads the category id and title from the arguments. onViewCreated builds the
 * title bar and the list with its adapter, so it has to run before any entries are shown.
 * onActivityCreated first shows a cached reply, if there is one, and then asks the server with
 * request code 3075. onMessageReceived takes only that reply, caches it under a key made from the
 * subclass and the category, and refreshes the list.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import cn.soldalix.groups.ui.CollegeCourseInfo;
import cn.soldalix.groups.ui.CollegeCourseScore;
import cn.soldalix.groups.ui.adapter.ChapterListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 教务的目录: the entries of the college category "category_id", read from getRequestUrl (cached
 * first); a tap opens the entry's course, and the title button the category's scores.
 */
public class CourseCollegeCatalogFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Read in onCreate. When it is empty, onActivityCreated neither reads the cache nor sends a
     * request, so the list stays empty.
     */
    private String categoryId;
    private String title;
    private ChapterListAdapter adapter;
    /**
     * The entries shown last, from the cache or from a reply. With paging on, the next reply is
     * added after them.
     */
    private ArrayList<MemberItem> items;
    /**
     * The ts of the last cache or reply. It reaches the URL only when paging is on; otherwise the
     * URL always gets 0.
     */
    private long timestamp;

    public static CourseCollegeCatalogFragment newInstance(Bundle args) {
        CourseCollegeCatalogFragment f = new CourseCollegeCatalogFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * With paging, a request asks only for the entries since the last reply (its ts) and adds them
     * to the list; without it every request loads the whole list.
     */
    protected boolean isPagingEnabled() {
        return false;
    }

    /** The address of the entries; %1$s takes the category id and %2$d the ts. */
    protected String getRequestUrl() {
        return "/rest/college/query/catalog/%1$s.json?ts=%2$d";
    }

    /**
     * The simple class name keeps subclasses apart. Category "12" here gives
     * "college_catalog_CourseCollegeCatalogFragment_12", and a subclass gets its own key for the
     * same category.
     */
    private String getCacheKey() {
        return String.format("college_catalog_%1$s_%2$s", getClass().getSimpleName(), categoryId);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        categoryId = args.getString("category_id");
        title = args.getString("title");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, StringUtils.nullToEmpty(title));
        UiHelper.setBackButton(view, this);
        UiHelper.setRightTextButton(view, R.string.college_course_score_title, this);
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
        if (StringUtils.isEmpty(categoryId)) {
            return;
        }
        String userId = UserInfo.getInstance().getUserId();
        ResourceListResponse cached = CacheHelper.readCache(getActivity(), userId, getCacheKey(), ResourceListResponse.class);
        // A cached reply counts only with code 1, the same success code onMessageReceived checks.
        // A missing ts counts as 0.
        if (cached != null && cached.getCode() == 1) {
            timestamp = cached.getTimestamp() == null ? 0 : cached.getTimestamp();
            showItems(cached.getItems());
        }
        ensureResultHandler();
        ResponseHeader header = new ResponseHeader();
        // onMessageReceived matches this request code to pick out this reply from the others.
        header.setRequestCode(3075);
        // With paging off, as here, the ts passed is 0. Each visit therefore asks for the whole
        // list, even after a cached one was shown.
        String url = UrlBuilder.formatUrl(getRequestUrl(), categoryId, isPagingEnabled() ? timestamp : 0L);
        com.android.volley.i r = new com.android.volley.i(getActivity().getApplicationContext(), 0, url, null,
                header, new ResponseCallback(this), ResourceListResponse.class);
        MGApp.getRequestQueue().add(r);
    }

    private void showItems(ArrayList<MemberItem> list) {
        items = list;
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Replies that arrive after the fragment has left its activity, and replies to other
        // requests, are ignored.
        if (!isAdded() || response.getHeader().getRequestCode() != 3075) {
            return;
        }
        ResourceListResponse r = (ResourceListResponse) response.getData();
        // A missing reply or a code other than 1 shows the error and keeps the list as it was,
        // cached entries included.
        if (r == null || r.getCode() != 1) {
            UiHelper.showResponseError(this, getActivity(), response, 0);
            return;
        }
        // A reply without items gives an empty list, which clears the entries shown.
        ArrayList<MemberItem> list = r.getItems() == null ? new ArrayList<MemberItem>() : r.getItems();
        if (isPagingEnabled() && items != null) {
            // Old entries go first: shown [A, B] and a reply of [C] give [A, B, C]. setData puts
            // the merged list back into the reply, so the cache holds all three.
            list.addAll(0, items);
            r.setData(list);
        }
        // A reply without a ts keeps the earlier one.
        timestamp = r.getTimestamp() == null ? timestamp : r.getTimestamp();
        // The whole reply is cached, so the next visit shows it before the server answers.
        CacheHelper.saveCache(getActivity(), UserInfo.getInstance().getUserId(), getCacheKey(), r);
        showItems(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MemberItem item = (MemberItem) parent.getItemAtPosition(position);
        // Entries without an id open nothing.
        if (item == null || item.getId() == null) {
            return;
        }
        startActivity(CollegeCourseInfo.newIntent(getActivity(), String.valueOf(item.getId()), categoryId,
                item.getName()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            // The scores belong to the whole category, not to a tapped entry.
            startActivity(CollegeCourseScore.newIntent(getActivity(), categoryId,
                    getString(R.string.college_course_score_title), null));
        }
    }
}
