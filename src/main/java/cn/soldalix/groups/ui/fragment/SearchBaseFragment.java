package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.location.LocationApi;
import cn.soldalix.groups.logic.location.PoiSearcher;
import cn.soldalix.groups.logic.transport.data.LocationInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * Base of the place searches: the title bar (title from the "title" argument), the point the
 * search is around, and a first search around the device's own position. Subclasses lay out and
 * show the results of doSearch.
 */
public abstract class SearchBaseFragment extends BaseFragment implements View.OnClickListener,
        LocationApi.LocationListener {

    /**
     * The searcher of the last doSearch; subclasses create it there.
     */
    protected PoiSearcher searcher;

    private LocationInfo location;

    protected abstract int getLayoutId();

    /**
     * Searches around newLocation; with clearInput, or without a location, around the device's
     * position, which is reported to onLocationUpdated first.
     */
    protected abstract void doSearch(boolean clearInput, LocationInfo newLocation);

    /**
     * The point the results are around; null until the device is located or a point is set.
     */
    protected final LocationInfo currentLocation() {
        return location;
    }

    protected final void setLocation(LocationInfo location) {
        this.location = location;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackButton(view, this);
        Bundle args = getArguments();
        String title = args != null ? args.getString("title") : null;
        UiHelper.setTitle(this, StringUtils.isEmpty(title) ? getString(R.string.screens_msg_location_title) : title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        doSearch(true, null);
    }

    @Override
    public void onLocationUpdated(int requestId, LocationApi.LocationResult result) {
        LocationInfo info = new LocationInfo();
        info.setLatitude(String.valueOf(result.getLatitude()));
        info.setLongitude(String.valueOf(result.getLongitude()));
        info.setAddress(result.getAddress());
        setLocation(info);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }
}
