/*
 * Searches points of interest near a location and lets the user pick one, returning its
 * coordinates and name to the caller. doSearch resets paging and starts a new PoiSearcher, which
 * either fetches the device location or searches near a given location from page 0. Results arrive
 * in showResults, which appends each page to poiList and refreshes the single PoiAdapter.
 * onLoadMore asks for the next page near the current location, and load-more stays on only while
 * full pages of 20 keep arriving. Tapping a row ends the screen with longitude, latitude and
 * address extras.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.ui.adapter.BaseListAdapter;
import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.location.PoiSearcher;
import cn.soldalix.groups.logic.location.listener.PoiSearchListener;
import cn.soldalix.groups.logic.transport.data.LocationInfo;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.hn.yhqjyj.R;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索位置信息
 */
public final class LocationSearchFragment extends SearchBaseFragment implements  AdapterView.OnItemClickListener, PoiSearchListener,MGSwipeRefreshListView.OnRefreshListener {

    /**
     * 下拉刷新的ListView
     */
    private MGSwipeRefreshListView listView;

    /**
     * 适配器
     */
    private PoiAdapter adapter;

    /**
     * poi列表
     */
    private List<PoiInfo> poiList;

    /**
     * 下一页的页数
     */
    private int pageIndex = 0;



    /**
     * 创建Fragment实例
     */
    public static LocationSearchFragment newInstance(Bundle data) {
       // The bundle is stored as the fragment's arguments so it is kept if the fragment is
       // recreated.
       LocationSearchFragment f = new LocationSearchFragment();
       f.setArguments(data);
       return f;

    }

    /**
     * 显示搜索结果
     *
     * @param infos 查询结果
     */
    @Override
    public void showResults(List<PoiInfo> infos) {
        // Loading stops before the check, so an empty or null page also ends the loading
        // indicator.
        listView.stopLoading();
        if (infos != null && !infos.isEmpty()) {
            // A page of fewer than 20 is taken as the last one: for example, 20 results keep
            // load-more on, then a page of 7 is appended and load-more turns off with the no-more
            // notice.
            if (infos.size() < 20) {
                listView.setCanLoadMore(false);
                listView.showNoMoreData();
            } else {
                listView.setCanLoadMore(true);
            }
            // The list is created on the first non-empty page and kept across pages, and the
            // adapter is given the same list each time.
            if (poiList == null) {
                poiList = new ArrayList<PoiInfo>();
            }
            poiList.addAll(infos);
            PoiAdapter adapter = getAdapter();
            adapter.setItems(poiList);
            adapter.notifyDataSetChanged();
        } else {
            // An empty or null page ends paging without touching the items already shown.
            listView.setCanLoadMore(false);
            listView.showNoMoreData();
        }
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView mgSwipeRefreshListView) {
        // 不处理下拉刷新
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView mgSwipeRefreshListView) {
        // Load-more needs earlier results and a current location with both coordinates; otherwise
        // nothing is requested. The coordinates are parsed as doubles, so non-numeric text throws.
        if (poiList != null && !poiList.isEmpty()) {
            final LocationInfo info = currentLocation();
            if (info != null && !StringUtils.isEmpty(info.getLatitude()) && !StringUtils.isEmpty(info.getLongitude())) {
                double lt = Double.parseDouble(info.getLatitude());
                double lg = Double.parseDouble(info.getLongitude());
                // Pre-increment: after page 0 the first load-more asks for page 1, and pageIndex
                // keeps the last page requested.
                searcher.searchNearby(lt, lg, ++pageIndex);
            }
        }
    }

    /**
     * 获取适配器
     *
     * @return 适配器对象
     */
    private PoiAdapter getAdapter() {
        // Created lazily once; onViewCreated and showResults both use this same instance.
        if (adapter == null) {
            adapter = new PoiAdapter(getActivity());
        }
        return adapter;

    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        // Pull-to-refresh is off, and load-more starts off until showResults receives a full page.
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);
        listView.setPreloadCount(10);
        listView.setLoadMoreText(getString(R.string.location_loading_more_tip));
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        ((ListView) listView.getRefreshableView()).setAdapter(getAdapter());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_location_base;
    }


    @Override
    protected void doSearch(boolean clearInput, LocationInfo newLocation) {
        // A new search starts again from the first page with an empty list.
        pageIndex = 0;
        // Items already on screen are cleared and the adapter is notified, so old results do not
        // mix with the new search.
        if (poiList != null) {
            poiList.clear();
            getAdapter().notifyDataSetChanged();
        }
        // A fresh searcher is made for each search, with this fragment passed for both listener
        // arguments.
        searcher = new PoiSearcher(getActivity(), this, this);
        searcher.init();
        // When the input is cleared or no location is given, the searcher is asked for the device
        // location; otherwise the given location is stored and searched from page 0.
        if (clearInput || newLocation == null) {
            searcher.requestLocation();
        } else {
            setLocation(newLocation);
            double lt = Double.parseDouble(newLocation.getLatitude());
            double lg = Double.parseDouble(newLocation.getLongitude());
            searcher.searchNearby(lt, lg, pageIndex);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // 判断是否是HeaderView
        if (adapterView instanceof ListView) {
            final ListView listView = (ListView) adapterView;
            // Header rows give a negative index once the header count is subtracted, and are
            // ignored; the raw position still goes to getItemAtPosition, which counts headers
            // itself.
            final int itemCount = position - listView.getHeaderViewsCount();
            if (itemCount < 0) {
                return;
            }
        }

        // 得到位置信息
        PoiInfo poiInfo = (PoiInfo) adapterView.getItemAtPosition(position);

        if (poiInfo != null) {
            // A point of interest without a location is ignored; otherwise the result carries
            // longitude and latitude as doubles and the name as the address.
            LatLng latLng = poiInfo.location;
            if (latLng != null) {
                Intent data = new Intent();
                data.putExtra("longitude", latLng.longitude);
                data.putExtra("latitude", latLng.latitude);
                data.putExtra("address", poiInfo.name);
                finishWithResult(data);
            }
        }
    }

    /**
     * 适配器
     */
    public final class PoiAdapter extends BaseListAdapter {

        /**
         * 构造方法
         *
         * @param context Context
         */
        public PoiAdapter(Context context) {
            super(context);
        }

        /**
         * 创建一个新的视图
         *
         * @param holder {@link #newHolder()}的返回对象
         * @param parent 父视图
         * @return 生成的视图对象
         */
        @Override
        public View newView(ListItemHolder holder, ViewGroup parent) {
           // Each row view is inflated once per holder, and its two text views are cached on the
           // holder for bindView.
           final ViewHolder viewHolder = (ViewHolder) holder;
            View view = getInflater().inflate(R.layout.position_info_list_item, parent, false);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.content = (TextView) view.findViewById(R.id.content);
            return view;
        }

        /**
         * 创建一个新的holder
         *
         * @return 新的holder对象
         */
        @Override
        public ListItemHolder newHolder() {
            return new ViewHolder();
        }

        /**
         * 数据的绑定
         *
         * @param holder   视图信息的holder。
         * @param itemData 节点的数据对象
         * @param position 位置
         */
        @Override
        public void bindView(ListItemHolder holder, Object itemData, int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            PoiInfo poiInfo = (PoiInfo) itemData;
            // A missing name or address shows as empty text.
            viewHolder.title.setText(StringUtils.nullToEmpty(poiInfo.name));
            viewHolder.content.setText(StringUtils.nullToEmpty(poiInfo.address));
        }

        /**
         * UI 信息的 ListItem 持有对象
         */
        public final class ViewHolder implements ListItemHolder {
            TextView title;
            TextView content;
        }
    }
}
