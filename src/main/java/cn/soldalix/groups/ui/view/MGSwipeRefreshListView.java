package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.hn.yhqjyj.R;

/**
 * A ListView inside a SwipeRefreshLayout. Pulling down calls the listener's onRefresh; scrolling
 * near the end, while load-more is enabled, calls its onLoadMore once until the load completes.
 */
public class MGSwipeRefreshListView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {

    /** Told when the list is pulled down or scrolled to its end. */
    public interface OnRefreshListener {
        void onRefresh(MGSwipeRefreshListView view);

        void onLoadMore(MGSwipeRefreshListView view);
    }

    /** The same listener under the name some screens use. */
    public interface RefreshListener extends OnRefreshListener {
        /** A pull down reaches the screens that name it onRefreshTop or onRefresh(). */
        default void onRefresh(MGSwipeRefreshListView view) {
            onRefreshTop(view);
            onRefresh();
        }

        default void onRefreshTop(MGSwipeRefreshListView view) {
        }

        default void onRefresh() {
        }
    }

    private final ListView listView;
    private TextView footer;
    private OnRefreshListener listener;
    private AbsListView.OnScrollListener scrollListener;
    private boolean loadMoreEnabled;
    private boolean loadingMore;
    private boolean noMore;
    private int preloadCount;
    private CharSequence loadMoreText;

    public MGSwipeRefreshListView(Context context) {
        this(context, null);
    }

    public MGSwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        listView.setId(android.R.id.list);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnScrollListener(this);
        super.setOnRefreshListener(this);
        loadMoreText = context.getString(R.string.loading_more);
    }

    public ListView getListView() {
        return listView;
    }

    public ListView getRefreshableView() {
        return listView;
    }

    public int getHeaderViewsCount() {
        return listView.getHeaderViewsCount();
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        listView.setOnItemClickListener(l);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        scrollListener = l;
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        listener = l;
    }

    public void setRefreshListener(RefreshListener l) {
        listener = l;
    }

    public void setListener(RefreshListener l) {
        listener = l;
    }

    /** Turns pull-to-refresh on or off. */
    public void setRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setCanRefresh(boolean enabled) {
        setEnabled(enabled);
    }

    /** Turns load-more on or off; turning it on clears an earlier "no more data". */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        noMore = false;
        if (enabled) {
            setupFooter();
            footer.setText(loadMoreText);
        }
        if (footer != null) {
            footer.setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    public void setCanLoadMore(boolean enabled) {
        setLoadMoreEnabled(enabled);
    }

    /** Adds the footer row that shows load-more progress, once. */
    public void setupFooter() {
        if (footer == null) {
            footer = new TextView(getContext());
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            footer.setPadding(padding, padding, padding, padding);
            footer.setGravity(Gravity.CENTER);
            footer.setText(loadMoreText);
            footer.setVisibility(loadMoreEnabled ? VISIBLE : GONE);
            listView.addFooterView(footer, null, false);
        }
    }

    public void setLoadMoreText(CharSequence text) {
        loadMoreText = text;
        if (footer != null && !noMore) {
            footer.setText(text);
        }
    }

    /** Load-more starts when no more than this many rows are left below the visible ones. */
    public void setPreloadCount(int count) {
        preloadCount = count;
    }

    public void setMode(int count) {
        setPreloadCount(count);
    }

    public void setListMode(int count) {
        setPreloadCount(count);
    }

    /** Ends a pull-to-refresh. */
    public void onRefreshComplete() {
        setRefreshing(false);
    }

    public void stopRefresh() {
        setRefreshing(false);
    }

    public void stopRefreshing() {
        setRefreshing(false);
    }

    /** Ends a load-more, so the next scroll to the end may start another. */
    public void onLoadMoreComplete() {
        loadingMore = false;
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    /** Ends both a refresh and a load-more. */
    public void stopLoading() {
        setRefreshing(false);
        loadingMore = false;
    }

    public void resetState() {
        stopLoading();
        noMore = false;
        if (footer != null) {
            footer.setText(loadMoreText);
        }
    }

    /** Shows that the list has no more rows to load; load-more stays quiet until enabled again. */
    public void showNoMoreData() {
        loadingMore = false;
        noMore = true;
        setupFooter();
        footer.setText(R.string.ui_blocks_b_no_more_data);
        footer.setVisibility(VISIBLE);
    }

    public void showNoMore() {
        showNoMoreData();
    }

    @Override
    public void onRefresh() {
        if (listener != null) {
            listener.onRefresh(this);
        } else {
            setRefreshing(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (loadMoreEnabled && !noMore && !loadingMore && listener != null && totalItemCount > 0
                && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - preloadCount) {
            loadingMore = true;
            listener.onLoadMore(this);
        }
    }
}
