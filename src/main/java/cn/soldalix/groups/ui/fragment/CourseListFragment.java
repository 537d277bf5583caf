/*
 * Shows one level of a category hierarchy and lets the user move down through it. onCreate reads
 * the type, category id and title. onActivityCreated shows cached items, then queries either the
 * top-level categories (when there is no category id) or the children of that category, passing
 * the cached timestamp. onMessageReceived handles request codes 1280 and 1281 by replacing the
 * adapter's items. A tap works out the next level's type from the current one and opens either the
 * course catalog or another AddCourse screen, both under request code 24576. A successful result
 * with data is passed up through finishWithResult, so a choice made at any depth goes back through
 * each level.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.ui.AddCourse;
import cn.soldalix.groups.ui.CourseCatalog;
import cn.soldalix.groups.ui.adapter.ChapterListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * 资源列表Fragment
 */
public class CourseListFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Handle of the most recent category query. It is cleared when the view is destroyed.
     */
    private  RequestHandle request;

    private ListView listView;

    private String type;

    private String categoryId;

    /**
     * Set on every accepted item tap, before the next screen opens, so that subclasses can see
     * which item was chosen.
     */
    protected MemberItem currentItem;

    private CategoryTransport courseService;

    private ChapterListAdapter adapter;
    private String title;

    private CategoryTransport getService() {
        if (courseService == null) {
            courseService = new CategoryTransport(getActivity().getApplicationContext());
        }
        return courseService;
    }

    private ChapterListAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ChapterListAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * 创建一个列表资源Fragment
     */
    public static CourseListFragment newInstance(Bundle data) {
        CourseListFragment f = new CourseListFragment();
        f.setArguments(data);
        return f;
    }

    /**
     * Hook that subclasses can override to open a different screen. It receives the next-level
     * type worked out in onItemClick.
     */
    protected Intent createIntent(Context context, String extra) {
        return AddCourse.newIntent(getActivity(), extra);
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    protected final String getType() {
        return type;
    }

    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }
        ResponseHeader responseHeader = response.getHeader();
        int requestCode = responseHeader.getRequestCode();
        switch (requestCode) {
        case 1280:
        case 1281:
            ResourceListResponse r = (ResourceListResponse) response.getData();
            // A null reply or a code other than 1 shows an error. Code 1 with an empty list leaves
            // the current items in place.
            if (r != null && r.getCode() == 1) {
                List<MemberItem> items = r.getItems();
                if (items != null && !items.isEmpty()) {
                    showItems(items);
                }
            } else {
                UiHelper.showResponseError(this, getActivity(), response, 0);
            }
            break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = UserInfo.getInstance().getUserId();
        String categoryId = this.categoryId;
        String type = this.type;
        // The choice of cache key follows the same rule, empty category id or not, as the choice
        // of query below, so the cache and the request match.
        String note = StringUtils.isEmpty(categoryId) ? CategoryTransport.getCategoryCacheKey(userId, type)
                : CategoryTransport.getChildCategoryCacheKey(userId, type, categoryId);
        Context context = getActivity().getApplicationContext();
        ResourceListResponse r = CacheHelper.readCache(context, userId, note, ResourceListResponse.class);
        long timeStamp = 0;
        // Unlike the network path, the cached code is not checked. Any cached items are shown, and
        // the timestamp is reused.
        if (r != null) {
            timeStamp = r.getTimestamp() == null ? 0 : r.getTimestamp();
            List<MemberItem> items = r.getItems();
            if (items != null && !items.isEmpty()) {
                showItems(items);
            }
        }
        ensureResultHandler();
        if (StringUtils.isEmpty(categoryId)) {
            request = getService().queryCategory(userId, timeStamp, type, new ResponseCallback(this));
        } else {
            request = getService().queryChildCategoryTyped(userId, timeStamp, type, categoryId, new ResponseCallback(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            // Only an OK result that carries data for request code 24576 is passed up. An OK
            // result with data under another code is ignored, and every other result goes to the
            // superclass.
            if (resultCode == Activity.RESULT_OK && data != null) {
                switch (requestCode) {
                    case 24576:
                        finishWithResult(data);
                        break;
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_img_btn:
            getActivity().onBackPressed();
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        type = data.getString("type");
        categoryId = data.getString("category_id");
        title = data.getString("title");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (request != null) {
            RequestHandle r = request;
            request = null;
        }
    }

    private void showItems(List<MemberItem> items) {
        getAdapter().setItems(items);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            int headerViewCount = ((ListView) parent).getHeaderViewsCount();
            // Ignores taps on header rows, whose positions are lower than the header count.
            if (position - headerViewCount < 0) {
                return;
            }
        }

        MemberItem item = (MemberItem) parent.getItemAtPosition(position);
        if (item == null || item.getId() == null) {
            return;
        }
        // 根据当前类型确定下一级的类型
        String type = "7";
        String currentType = this.type;
        if ("5".equals(currentType)) {
            type = "7";
        } else if ("7".equals(currentType)) {
            type = "8";
        } else if ("8".equals(currentType)) {
            type = "9";
        } else if ("47".equals(currentType)) {
            type = "48";
        }

        currentItem = item;
        // Traces: current "8" gives next "9" and opens the catalog. Current "48" keeps the
        // fallback "7" but still opens the catalog because of its own current type. Current "5"
        // gives "7" and opens AddCourse for type "7".
        if ("9".equals(type) || "48".equals(currentType)) {
            openCatalog(title, item);
        } else {
            Intent intent = createIntent(getActivity(), type);
            prepareIntent(intent, type, title, item.getName());
            AddCourse.putCategoryId(String.valueOf(item.getId()), intent);
            if (intent != null) {
                startActivityForResult(intent, 24576);
            }
        }
    }

    /**
     * The catalog title is built from this fragment's title and the item's name, with the name
     * shown as empty when it is null.
     */
    protected void openCatalog(String title, MemberItem item) {
        startActivityForResult(CourseCatalog.newIntent(getActivity(),
                        String.valueOf(item.getId()),
                        getString(R.string.join_course_title_fmt, this.title, StringUtils.nullToEmpty(item.getName()))),
                24576);
    }


    /**
     * Default version only sets the title from the course name. Subclasses also receive the next
     * type and the group name.
     */
    protected void prepareIntent(Intent intent, String assistType, String groupName, String courseName) {
        AddCourse.putTitle(StringUtils.nullToEmpty(courseName), intent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackButton(view, this);
        UiHelper.setTitle(this, StringUtils.nullToEmpty(title));
        listView = (ListView) view.findViewById(R.id.list);
        // The click listener and list setup are in place before the adapter is attached, so the
        // first rows drawn can already be tapped.
        listView.setOnItemClickListener(this);
        UiHelper.setupListView(listView, getActivity(), -1, null);
        listView.setAdapter(getAdapter());
    }

}
