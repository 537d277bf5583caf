/*
 * Shows the course list of one category, fed from two sides. A CourseLoader with id 1 delivers the
 * rows to onLoadFinished, while CourseLogic requests for pages of courses answer in
 * onMessageReceived. A successful reply does not fill the list itself: it hands the oldest update
 * time to the loader and marks its content changed, so the loader reloads and the adapter follows.
 * The page and hasMore fields carry paging state between replies, pull-to-refresh and load-more.
 * For type 2 the rows are regrouped into a favourites section and an own-courses section, each led
 * by a header row that the adapter draws differently.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CourseLogic;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.list.CourseLoader;
import cn.soldalix.groups.logic.list.CourseLoader.CourseItem;
import cn.soldalix.groups.logic.database.DbSqlUtils.CourseAttachment;
import cn.soldalix.groups.logic.transport.data.CourseResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.CourseInfo;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class CourseListFragment2 extends BaseFragment implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener, MGSwipeRefreshListView.RefreshListener {
    private String categoryId;
    private CourseAdapter adapter;
    /**
     * Last list delivered by the loader, before any type 2 regrouping.
     */
    private ArrayList<CourseItem> courseItems;
    /**
     * List mode from the arguments; 2 switches off load-more and turns on section grouping.
     */
    private int type;
    /**
     * Handle of the most recent refresh or load-more request.
     */
    private RequestHandle request;
    private MGSwipeRefreshListView listView;
    private CourseLoader courseLoader;
    private CourseLogic logic;
    /**
     * Page number sent with the next request: reset to 0 on refresh and advanced to the server's
     * next page after each successful reply.
     */
    private int page = 0;
    /**
     * True while the last successful reply reported a next page; it drives load-more and the
     * divider under the last row.
     */
    private boolean hasMore = true;

    /**
     * Built once, on the application context, for the refresh and load-more requests.
     */
    private CourseLogic getLogic() {
        if (logic == null) {
            logic = new CourseLogic(getActivity().getApplicationContext());
        }
        return logic;
    }

    /**
     * Packs the category id and type into arguments that onActivityCreated reads back.
     */
    public static CourseListFragment2 newInstance(String categoryId, int type) {
        CourseListFragment2 f = new CourseListFragment2();
        Bundle args = new Bundle();
        args.putString("category_id", categoryId);
        args.putInt("type", type);
        f.setArguments(args);
        return f;
    }


    /**
     * 获取适配器。
     *
     * @return 适配器
     */
    private CourseAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CourseAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pull_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the view is looked up here; everything that needs the arguments is done in
        // onActivityCreated.
        listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        categoryId = arguments.getString("category_id");
        type = arguments.getInt("type", 0);
        // Type 2 only turns load-more off; pull refresh is explicitly enabled only in the other
        // branch.
        if (2 == type) {
            listView.setLoadMoreEnabled(false);
        } else {
            listView.setLoadMoreEnabled(true);
            listView.setPullRefreshEnabled(true);
        }

        listView.setRefreshListener(this); //上下拉刷新的监听
        listView.setOnItemClickListener(this); //item 点击的监听
        listView.setAdapter(getAdapter());

        // The loader is started before the first request so its rows can appear while the request
        // is in flight.
        getLoaderManager().initLoader(1, null, this);
        ensureResultHandler();

        CourseLogic logic = new CourseLogic(getActivity().getApplicationContext());
        // The first page is requested with page 0 and direction "up", the same direction load-more
        // uses.
        logic.getCourseList(UserInfo.getInstance().getUserId(), categoryId, type, page, "up",
                new ResponseCallback(this));
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch (id) {
            case 1:
                // onDestroyView destroys loader 1, so initLoader asks again when the view is
                // rebuilt; the existing loader keeps its category and type and is only flagged
                // changed so it reloads. Any other id returns null.
                if (courseLoader == null) {
                    courseLoader = new CourseLoader(getActivity(), categoryId, type, UserInfo.getInstance().getUserId());
                } else {
                    courseLoader.onContentChanged();
                }
                loader = courseLoader;
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 1:
                CourseAdapter adapter = getAdapter();
                // A null result clears the list.
                if (data == null) {
                    adapter.setItems(null);
                    adapter.notifyDataSetChanged();
                    return;
                }

                // For type 2, each row goes into an own group (creator is the current user) and a
                // favourite group (favorite == 1). A row matching both appears in both sections,
                // and a row matching neither is not shown. Example: A own and favourite, B
                // favourite, C neither gives [favourites header, A, B, own header, A].
                courseItems = (ArrayList<CourseItem>) data;
                if (2 == type) {
                    if (courseItems.isEmpty()) {
                        adapter.setItems(courseItems);
                        adapter.notifyDataSetChanged();
                    } else {
                        ArrayList<CourseItem> allCourseItems1 = new ArrayList<CourseItem>();
                        ArrayList<CourseItem> noAllCourseItems2 = new ArrayList<CourseItem>();
                        // 将数据分组
                        for (CourseItem courseItem : courseItems) {
                            // 自己上传的课程
                            if (StringUtils.isEqual(courseItem.getCreatorId(), UserInfo.getInstance().getUserId())) {
                                allCourseItems1.add(courseItem);
                            }
                            // 收藏
                            if (1 == courseItem.getFavorite()) {
                                noAllCourseItems2.add(courseItem);
                            }
                        }

                        ArrayList<CourseItem> showCourseItems = new ArrayList<CourseItem>();
                        // 拼课程
                        if (!noAllCourseItems2.isEmpty()) {
                            // Header rows are CourseItems with only a title; their empty id is
                            // what makes the adapter render them as section headers and disable
                            // clicks on them.
                            CourseItem tmp = new CourseItem();
                            tmp.setTitle(getString(R.string.course_tab_collect));
                            showCourseItems.add(tmp);
                            showCourseItems.addAll(noAllCourseItems2);
                        }
                        if (!allCourseItems1.isEmpty()) {
                            CourseItem tmp = new CourseItem();
                            tmp.setTitle(getString(R.string.course_tab_my_self));
                            showCourseItems.add(tmp);
                            showCourseItems.addAll(allCourseItems1);
                        }

                        // The divider under the last row follows hasMore, that is, whether another
                        // page may come.
                        adapter.setShowDivider(hasMore);
                        adapter.setItems(showCourseItems);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    adapter.setShowDivider(hasMore);
                    adapter.setItems(courseItems);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with onCreateLoader: the loader is torn down with the view and reused on the next
        // initLoader.
        getLoaderManager().destroyLoader(1);
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 2818:
                // Refresh state is ended before the reply is checked, so the spinner stops on
                // failure too; a failed reply changes nothing else and shows no error.
                listView.onRefreshComplete();
                CourseResponse courseResponse = (CourseResponse) response.getData();
                if (null != courseResponse && courseResponse.getCode() == 1) {
                    List<CourseResponse.CourseEntry> courseEntries = courseResponse.getCourses();
                    // Finds the oldest update time in the page: start at Long.MAX_VALUE and keep
                    // the smaller parsed value, skipping unparsable dates. Example: entries at
                    // 5000 and 3000 ms give 3000; a null or empty list keeps 0.
                    long timestamp = 0;
                    if (null != courseEntries && !courseEntries.isEmpty()) {
                        timestamp = Long.MAX_VALUE;
                        for (CourseResponse.CourseEntry entry : courseEntries) {
                            Date d = DateUtils.parse(entry.getUpdateTime());
                            if (d != null) {
                                if (timestamp > d.getTime()) {
                                    timestamp = d.getTime();
                                }
                            }
                        }
                        // no entry had a parsable date
                        if (timestamp == Long.MAX_VALUE) {
                            timestamp = 0;
                        }
                    }

                    // Only a positive time is handed to the loader, which is then forced to reload
                    // and deliver rows to onLoadFinished.
                    if (courseLoader != null && timestamp > 0) {
                        courseLoader.setMinTime(timestamp);
                        courseLoader.onContentChanged();
                    }

                    //检查是否需要加载更多
                    hasMore = (courseResponse.getNextPage() != null);
                    if (hasMore) {
                        page = courseResponse.getNextPage().intValue();
                    }
                    listView.setLoadMoreEnabled(hasMore);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView l = (ListView) parent;
            // Skips header views; with one header, position 0 gives -1. Section rows never get
            // here because isEnabled returns false for them.
            if (position - l.getHeaderViewsCount() < 0) {
                return;
            }
        }
        CourseItem item = (CourseItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        // The course screen receives the course id, the category, the list type and the title.
        startActivity(CourseInfo.newIntent(getActivity(), item.getId(), categoryId, type, item.getTitle()));
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
        ensureResultHandler();
        // A refresh always starts again from page 0 with direction "down"; the reply then moves
        // page on to the next page again.
        page = 0;
        if (null != request) {
            RequestHandle previous = request;
        }
        request = getLogic().getCourseList(UserInfo.getInstance().getUserId(), categoryId, type, page, "down",
                new ResponseCallback(this));
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        ensureResultHandler();
        if (null != request) {
            RequestHandle previous = request;
        }
        // Load-more asks for the page stored by the last successful reply.
        request = getLogic().getCourseList(UserInfo.getInstance().getUserId(), categoryId, type, page, "up",
                new ResponseCallback(this));
    }

    /**
     * Adapter over a flat list that mixes section header rows and course rows; getItemViewType
     * tells them apart by an empty id.
     */
    private final class CourseAdapter extends BaseListAdapter {
        private ArrayList<CourseItem> items;
        /**
         * Set from hasMore; decides whether the very last row draws a divider.
         */
        private boolean showDivider;
        private LayoutInflater inflater;

        public CourseAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public void setItems(ArrayList<CourseItem> items) {
            this.items = items;
        }

        public void setShowDivider(boolean showDivider) {
            this.showDivider = showDivider;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            // Both layouts are recycled separately because getViewTypeCount reports two types, so
            // a convertView always carries the holder that matches its type.
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    SectionViewHolder holder1;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder1 = new SectionViewHolder();
                        holder1.title = (TextView) convertView.findViewById(R.id.section_title);
                        convertView.setTag(holder1);
                    } else {
                        holder1 = (SectionViewHolder) convertView.getTag();
                    }

                    CourseItem item = (CourseItem) getItem(position);
                    holder1.title.setText(StringUtils.nullToEmpty(item.getTitle()));
                    break;
                case 1:
                    CourseViewHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.course_message_item, parent, false);
                        holder = new CourseViewHolder();
                        holder.item = convertView.findViewById(R.id.item);
                        holder.icon = (ImageView) convertView.findViewById(R.id.icon_wrapper);
                        holder.content = (TextView) convertView.findViewById(R.id.course_content);
                        holder.fileSize = (TextView) convertView.findViewById(R.id.file_size);
                        holder.fromName = (TextView) convertView.findViewById(R.id.course_from_name);
                        holder.schoolName = (TextView) convertView.findViewById(R.id.course_school_name);
                        holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
                        convertView.setTag(holder);
                    } else {
                        holder = (CourseViewHolder) convertView.getTag();
                    }

                    CourseItem cosItem = (CourseItem) getItem(position);
                    // Only the first attachment is shown; no attachments or a null first entry
                    // fall back to the generic icon and an empty size.
                    ArrayList<CourseAttachment> c = cosItem.getAttachments();
                    if (c == null || c.isEmpty()) {
                        holder.icon.setImageResource(R.drawable.ic_other_square);
                        holder.fileSize.setText("");
                    } else {
                        CourseAttachment item0 = c.get(0);
                        if (item0 != null) {
                            String filePath = item0.getFileName();
                            String fileSize = item0.getFileSize();
                            int status = item0.getDownloadStatus();
                            // The icon is picked from the file name's extension.
                            holder.icon.setImageResource(CacheHelper.getFileIcon(CacheHelper.getExtension(filePath)));
                            if (StringUtils.isEmpty(fileSize)) {
                                holder.fileSize.setText("");
                            } else {
                                // A download status of 100 shows the download-complete text
                                // instead of the size. Otherwise the size string must be a decimal
                                // integer, since Long.parseLong throws on anything else.
                                if (100 == status) {
                                    holder.fileSize.setText(R.string.chat_file_status_download_ok);
                                } else {
                                    holder.fileSize.setText(CacheHelper.formatFileSize(Long.parseLong(fileSize)));
                                }
                            }
                        } else {
                            holder.icon.setImageResource(R.drawable.ic_other_square);
                            holder.fileSize.setText("");
                        }
                    }

                    // 设置评分
                    holder.ratingBar.setRating(cosItem.getRating());
                    holder.fromName.setText(StringUtils.nullToEmpty(cosItem.getFromName()));
                    holder.schoolName.setText(StringUtils.nullToEmpty(cosItem.getSchoolName()));
                    holder.content.setText(StringUtils.nullToEmpty(cosItem.getTitle()));
                    final int bgResId;
                    // The row background sets the divider: the last row gets one only when more
                    // pages may follow, and a row followed by a section header gets none. Example:
                    // rows [header, A, B, header, C] with showDivider false give A a divider, and
                    // B and C none.
                    if (position == items.size() - 1) {
                        if (!showDivider) {
                            bgResId = R.drawable.bg_pref_item_divider_none;
                        } else {
                            bgResId = R.drawable.bg_pref_item_course_divider;
                        }
                    } else {
                        int t = getItemViewType(position + 1);
                        if (t == 0) {
                            bgResId = R.drawable.bg_pref_item_divider_none;
                        } else {
                            bgResId = R.drawable.bg_pref_item_course_divider;
                        }
                    }
                    holder.item.setBackgroundResource(bgResId);
                    break;
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            CourseItem item = (CourseItem) getItem(position);
            // A present item with an empty id is a section header; a null item counts as a course
            // row.
            if (item != null && StringUtils.isEmpty(item.getId())) {
                return 0;
            }
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two values getItemViewType can return, or view recycling would mix
            // the layouts.
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            // Section headers are not clickable, so onItemClick only sees course rows.
            return getItemViewType(position) != 0;
        }

        private final class SectionViewHolder {
            private TextView title;
        }

        private final class CourseViewHolder {
            private View item;
            private ImageView icon;
            private TextView content;
            private TextView fromName;
            private TextView schoolName;
            private TextView fileSize;
            private RatingBar ratingBar;
        }
    }
}
