/*
 * Shows the notifications of one category, given by the "category_id" argument, in a
 * pull-to-refresh list. Loader 0, a NotifyListLoader, supplies the rows to NotifyAdapter, while
 * NotifyManager requests pages from the server. onViewCreated sends the first request, pull to
 * refresh sends "down" and load more sends "up", each with the stored nextPage. Reply code 3075
 * stops the refresh indicator, passes the creation time of the last returned item to the loader,
 * asks the loader to reload, and updates nextPage and hasMore. onLoadFinished passes hasMore to
 * the adapter to choose the background of the last row.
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
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.ipipa.android.framework.ui.adapter.BaseListAdapter;
import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.logic.NotifyManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.list.NotifyListLoader;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.NotifyItem;
import cn.soldalix.groups.logic.transport.data.NotifyResponse;
import cn.soldalix.groups.ui.CollegeCourseInfo;
import cn.soldalix.groups.ui.Example;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class NotifyListFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener, MGSwipeRefreshListView.OnRefreshListener {

    private NotifyManager requester;

    /**
     * Created on the first request with the application context, then reused for every page
     * request.
     */
    private NotifyManager getRequester() {
        if (requester == null) {
            requester = new NotifyManager(getActivity().getApplicationContext());
        }
        return requester;
    }

    /**
     * 创建通知列表实例
     *
     * @param arguments 参数
     * @return 通知列表实例
     */
    public static NotifyListFragment newInstance(Bundle arguments) {
        NotifyListFragment f = new NotifyListFragment();
        f.setArguments(arguments);
        return f;
    }

    private NotifyAdapter adapter;

    /**
     * Assigned in onViewCreated before the first request is sent, so onMessageReceived can use it
     * for every reply.
     */
    private MGSwipeRefreshListView pullListView;

    private NotifyAdapter getNotifyAdapter() {
        if (adapter == null) {
            adapter = new NotifyAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the MGSwipeRefreshListView with id R.id.pull_list.
        return inflater.inflate(R.layout.pref_pull_list_view, container, false);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final void onRefresh(MGSwipeRefreshListView pullToRefreshListView) {
        ensureResultHandler();
        String uId = UserInfo.getInstance().getUserId();
        // Sends the same nextPage as load more, but with the direction "down"; until a reply sets
        // it, nextPage is 0.
        getRequester().queryNotifyList(uId, categoryId, nextPage, "down", new ResponseCallback(this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Replies can arrive after the fragment is detached; this check keeps the UI calls below
        // from running then.
        if (!isAdded()) {
            return;
        }

        switch (response.getHead().getCode()) {
            case 3075: {
                // The indicator is stopped before the status check, so a failed reply also ends
                // the refresh.
                pullListView.stopRefresh();
                NotifyResponse notifyResponse = (NotifyResponse) response.getData();
                if (notifyResponse != null && notifyResponse.getStatus() == 1) {
                    List<NotifyItem> beans = notifyResponse.getItems();
                    if (beans != null && !beans.isEmpty()) {
                        // Only the last item of the page is used. Its time reaches the loader only
                        // if it parses, is positive and the loader already exists.
                        NotifyItem latest = beans.get(beans.size() - 1);
                        String createTime = latest.getCreateTime();
                        Date d = DateUtils.parse(createTime);
                        if (d != null) {
                            long l = d.getTime();
                            if (listLoader != null && l > 0) {
                                listLoader.setLastTime(l);
                                // After the time is set, the loader is told that its content
                                // changed, so it queries again.
                                listLoader.onContentChanged();
                            }
                        }
                    }
                    // A null next page turns load more off; otherwise the value is kept. For
                    // example, a reply whose next page is 2 makes the next "down" or "up" request
                    // send 2.
                    if (notifyResponse.getNextPage() == null) {
                        this.pullListView.setLoadMoreEnabled(false);
                        hasMore = false;
                    } else {
                        hasMore = true;
                        nextPage = notifyResponse.getNextPage();
                    }
                    this.pullListView.setLoadMoreEnabled(hasMore);
                }
                break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onLoadMore(MGSwipeRefreshListView pullToRefreshListView) {
        ensureResultHandler();
        String uId = UserInfo.getInstance().getUserId();
        // This is the same request as onRefresh, with the direction "up".
        getRequester().queryNotifyList(uId, categoryId, nextPage, "up", new ResponseCallback(this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    /** 类别标识 */
    private String categoryId;

    /** 标题 */
    private String title;

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // category_id is required, and an empty one finishes the hosting activity; title may be
        // missing and is displayed through toDisplayString.
        categoryId = bundle.getString("category_id");
        title = bundle.getString("title");
        if (StringUtils.isEmpty(categoryId)) {
            getActivity().finish();
        }
    }

    /** 列表数据Loader */
    private NotifyListLoader listLoader;

    /** 是否有下一页 */
    private boolean hasMore = true;

    /** 下一页 */
    private int nextPage;

    /**
     * {@inheritDoc}
     */
    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0: {
                // The first call builds the loader for this category and user. After onDestroyView
                // destroys it, the same instance is returned and marked changed, so it reloads.
                if (listLoader == null) {
                    listLoader = new NotifyListLoader(getActivity(), categoryId, UserInfo.getInstance().getUserId());
                } else {
                    listLoader.onContentChanged();
                }
                return listLoader;
            }
        }
        // Any other id gets no loader.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Id 0 matches initLoader in onViewCreated; the listLoader field keeps the instance for
        // reuse.
        getLoaderManager().destroyLoader(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // Positions below the header count are header rows and are ignored.
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }
        NotifyListLoader.Item item = (NotifyListLoader.Item) parent.getItemAtPosition(position);
        if (item != null) {
            // The type is compared as text. "1013" opens the Example screen with a fixed title,
            // and any other type opens CollegeCourseInfo with the item's own title.
            String type = String.valueOf(item.getType());
            if ("1013".equals(type)) {
                startActivity(Example.createIntent(getActivity(),
                        item.getId(), categoryId, getString(R.string.example_detail_title)));
            } else {
                startActivity(CollegeCourseInfo.newIntent(getActivity(),
                        item.getId(), categoryId, item.getTitle()));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 0: {
                NotifyAdapter adapter = getNotifyAdapter();
                // A null result empties the list instead of keeping the old rows.
                if (data == null) {
                    adapter.setItems(null);
                } else {
                    adapter.setItems((List<NotifyListLoader.Item>) data);
                }
                adapter.notifyDataSetChanged();
                // Passes the current paging state, so the background of the last row reflects
                // whether another page exists.
                adapter.setLastItem(hasMore);
                break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onLoaderReset(Loader loader) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiHelper.setBackButton(view, this);

        pullListView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);

        UiHelper.setTitle(this, StringUtils.toDisplayString(title));

        UiHelper.setupListView((ListView) pullListView.getListView(), getActivity(), -1, null);
        pullListView.setOnRefreshListener(this);
        pullListView.setOnItemClickListener(this);
        pullListView.setAdapter(getNotifyAdapter());
        // Both gestures start enabled; a reply without a next page later turns load more off.
        pullListView.setLoadMoreEnabled(true);
        pullListView.setPullRefreshEnabled(true);

        // The loader shows stored rows while the request below fetches the first page.
        getLoaderManager().initLoader(0, null, this);

        ensureResultHandler();
        String uId = UserInfo.getInstance().getUserId();
        // nextPage keeps its value across view recreation, so this first request sends 0 only on
        // the fragment's first view.
        getRequester().queryNotifyList(uId, categoryId, nextPage, "down", new ResponseCallback(this));
    }

    /**
     * Draws each NotifyListLoader.Item. The first attachment, if there is one, decides the icon,
     * the time text and the video progress; otherwise the item type decides the icon and an answer
     * summary. Every row shows the title.
     */
    private final class NotifyAdapter extends BaseListAdapter {
        public NotifyAdapter(Context context) {
            super(context);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View createItemView(ListItemHolder holder, ViewGroup parent) {
            NotifyViewHolder c = (NotifyViewHolder) holder;
            View view = getInflater().inflate(R.layout.notify_list_item, parent, false);
            c.iconView = (ImageView) view.findViewById(R.id.icon);
            c.titleView = (TextView) view.findViewById(R.id.title);
            c.contentView = (TextView) view.findViewById(R.id.content);
            c.timeView = (TextView) view.findViewById(R.id.time);
            c.itemView = view.findViewById(R.id.item);
            return view;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ListItemHolder newViewHolder() {
            return new NotifyViewHolder();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void bindView(ListItemHolder holder, Object item, int position) {
            NotifyViewHolder c = (NotifyViewHolder) holder;
            NotifyListLoader.Item n = (NotifyListLoader.Item) item;
            ArrayList<DbSqlUtils.CourseAttachment> attachments = n.getAttachments();
            // Only the first attachment is looked at; a null one gets the generic icon and an
            // empty time.
            if (attachments != null && !attachments.isEmpty()) {
                DbSqlUtils.CourseAttachment attachment = attachments.get(0);
                if (attachment == null) {
                    c.iconView.setImageResource(R.drawable.ic_other_square);
                    c.timeView.setText("");
                } else {
                    String name = attachment.getFileName();
                    String timeText = attachment.getTimeText();
                    int downloadStatus = attachment.getDownloadStatus();
                    // The icon is chosen by the extension of the attachment's file name.
                    String extension = CacheHelper.getExtension(name);
                    c.iconView.setImageResource(CacheHelper.getFileIcon(extension));
                    if (StringUtils.isEmpty(timeText)) {
                        c.timeView.setText("");
                    } else {
                        // Status 100 shows the downloaded text instead of the time; any other
                        // status parses timeText as a number and formats it.
                        if (100 == downloadStatus) {
                            c.timeView.setText(R.string.chat_file_status_download_ok);
                        } else {
                            long l = Long.parseLong(timeText);
                            c.timeView.setText(CacheHelper.formatTime(l));
                        }
                    }
                    // 显示播放状态
                    if ("mp4".equals(extension) || "3gp".equals(extension)) {
                        // Only for mp4 and 3gp files: zero played shows the unwatched text,
                        // otherwise the played share of the duration is shown.
                        long played = attachment.getPlayed();
                        if (played == 0) {
                            c.contentView.setText(R.string.un_look_video_fmt);
                        } else {
                            long d = attachment.getDuration();
                            if (d != 0) {
                                // played and duration are compared directly; for example, 45000 of
                                // 90000 gives 50, and a played value past the duration is capped
                                // at 100. A zero duration clears the text instead.
                                int p = (int) ((played * 100) / d);
                                if (p > 100) {
                                    p = 100;
                                }
                                // 已播放时长，不足一秒按一秒显示
                                int totalSeconds = (int) Math.ceil(played / 1000f);
                                // For example, a played value of 3723500 rounds up to 3724
                                // seconds, giving hours 1, rest 124, minutes 2 and seconds 4,
                                // shown as "1:02:04"; 45000 gives "00:45".
                                int hours = totalSeconds / 60 / 60;
                                int rest = totalSeconds - hours * 60 * 60;
                                int minutes = rest / 60;
                                int seconds = rest - minutes * 60;
                                if (hours == 0 && minutes == 0 && seconds == 0) {
                                    seconds = 1;
                                }
                                // The hours part appears only when it is not zero.
                                String playedText = hours > 0
                                        ? String.format("%d:%02d:%02d", hours, minutes, seconds)
                                        : String.format("%02d:%02d", minutes, seconds);
                                c.contentView.setText(NotifyListFragment.this.getString(R.string.video_percent_fmt, playedText, p + "%"));
                            } else {
                                c.contentView.setText("");
                            }
                        }
                    } else {
                        c.contentView.setText("");
                    }
                }
            } else {
                String type = String.valueOf(n.getType());
                // Items of type "1013" without attachments show the example icon. When answered
                // equals 1, they show the right and total counts; otherwise they show only the
                // total.
                if ("1013".equals(type)) {
                    c.iconView.setImageResource(R.drawable.ic_example_square);
                    c.timeView.setText("");

                    int answered = n.getAnswered();
                    int right = n.getRightCount();
                    int count = n.getTotalCount();
                    if (1 == answered) {
                        c.contentView.setText(NotifyListFragment.this.getString(R.string.answer_example_fmt, right, count));
                    } else {
                        c.contentView.setText(NotifyListFragment.this.getString(R.string.un_answer_fmt, count));
                    }
                } else {
                    c.iconView.setImageResource(R.drawable.ic_other_square);
                    c.timeView.setText("");
                    c.contentView.setText("");
                }
            }
            c.titleView.setText(StringUtils.toDisplayString(n.getTitle()));
            // With 10 rows and no further page, position 9 gets the background without a divider;
            // while another page exists, every row keeps the normal background.
            UiHelper.setBackground(c.itemView, (!lastItem && getCount() == position + 1) ? R.drawable.bg_pref_item_divider_none : R.drawable.bg_notify_list_item);
        }

        /**
         * Set from hasMore in onLoadFinished; true means another page exists.
         */
        private boolean lastItem;

        /**
         * 设置是否还有下一页
         *
         * @param lastItem 还有下一页时为 true，此时最后一项也使用普通背景
         */
        public void setLastItem(boolean lastItem) {
            this.lastItem = lastItem;
        }

        /**
         * Keeps the row views found in createItemView so that bindView does not search for them
         * again.
         */
        public final class NotifyViewHolder implements ListItemHolder {
            public ImageView iconView;
            public TextView titleView;
            public TextView contentView;
            public TextView timeView;
            public View itemView;
        }
    }
}
