/*
 * Shows a set of locations as markers on a Baidu map, and tapping a marker shows that location's
 * address in a popup. onCreate reads the locations and optional message details from the
 * arguments. onViewCreated sets up the MapView and BaiduMap and registers the listeners.
 * onActivityCreated then adds one marker per location, because it needs the map that onViewCreated
 * stored. When the map finishes loading, the camera is centred on the single marker or fitted
 * around all of them, and the first location's popup is opened. The MapView's pause, resume and
 * destroy follow the fragment's own lifecycle calls.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.model.Location;
import cn.soldalix.groups.ui.SignInHistory;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class LocationMapFragment extends BaseFragment implements View.OnClickListener, BaiduMap.OnMapLoadedCallback,
        BaiduMap.OnMarkerClickListener {

    /**
     * The message id, contact name and time come from the arguments in onCreate. A non-empty msgId
     * adds the right title button, which opens the sign-in history for this message.
     */
    private String msgId;
    private String contactName;
    private long time;

    public static LocationMapFragment newInstance(Bundle data) {
        LocationMapFragment fragment = new LocationMapFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Stays null when the arguments hold no "locations" array or an empty one. Otherwise it keeps
     * the argument order, and element 0 gets the popup that opens first.
     */
    private Location[] locations;

    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Holds the markers in the order they were added. It is created lazily, so it stays null when
     * there are no locations, and onMapLoaded then frames nothing.
     */
    private List<Overlay> overlays;
    /**
     * Caches one popup per Location, so tapping a location again reuses the button built the first
     * time instead of inflating a new one.
     */
    private HashMap<Location, InfoWindow> infoWindows;

    /**
     * Records the location as selected before showing anything; onMarkerClick compares against
     * this to skip a repeat tap. The popup is anchored at location.getLatLng(), which
     * onActivityCreated set from the marker position.
     */
    private void showInfoWindow(Location location) {
        selectedLocation = location;
        InfoWindow infoWindow = null;
        if (infoWindows != null) {
            infoWindow = infoWindows.get(location);
        }
        if (infoWindow == null) {
            Button button = new Button(getActivity());
            button.setBackgroundResource(R.drawable.location_tips);
            button.setText(StringUtils.nullToEmpty(location.getAddress()));
            // getDimensionPixelSize already returns pixels, so the unit is PX to stop the size
            // from being scaled a second time.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.ts_30));
            button.setTextColor(getResources().getColor(R.color.white));
            // The third argument is the popup's vertical offset from the anchor point.
            infoWindow = new InfoWindow(button, location.getLatLng(), -47);
            if (infoWindows == null) {
                infoWindows = new HashMap<Location, InfoWindow>();
            }
            infoWindows.put(location, infoWindow);
        }
        baiduMap.showInfoWindow(infoWindow);
    }

    private Location selectedLocation;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_locations, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Removes any overlays already on the map so markers are not stacked twice on the same
        // map.
        baiduMap.clear();
        Location[] locations = this.locations;
        if (locations != null && locations.length > 0) {
            // One icon descriptor is shared by every marker.
            BitmapDescriptor location = BitmapDescriptorFactory.fromResource(R.drawable.location_arrows);
            for (Location l : locations) {
                MarkerOptions opt =
                        new MarkerOptions().position(new LatLng(l.getLatitude(), l.getLongitude())).icon(location);
                // Writes the marker position back onto the Location; showInfoWindow later anchors
                // the popup there.
                l.setLatLng(opt.getPosition());
                Marker marker = (Marker) baiduMap.addOverlay(opt);
                if (overlays == null) {
                    overlays = new ArrayList<Overlay>(locations.length);
                }
                overlays.add(marker);
                // The Location is stored in the marker's extra bundle under "location", and
                // onMarkerClick reads it back to tell which point was tapped.
                Bundle data = new Bundle(1);
                data.putParcelable("location", l);
                marker.setExtraInfo(data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            // The button exists only when msgId is non-empty, and the check is repeated here
            // before the history screen is started.
            if (!StringUtils.isEmpty(msgId)) {
                startActivity(SignInHistory.newIntent(getActivity(), msgId, contactName, time));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Baidu SDK has to be initialised before the layout holding the MapView is inflated,
        // and onCreate runs before createContentView.
        SDKInitializer.initialize(getActivity().getApplicationContext());

        Bundle data = getArguments();
        if (data != null) {
            // getParcelableArray returns Parcelable[], which cannot be cast to Location[] as a
            // whole, so each element is cast and copied one by one.
            Parcelable[] array = data.getParcelableArray("locations");
            if (array != null && array.length > 0) {
                locations = new Location[array.length];
                int i = 0;
                for (Parcelable parcelable : array) {
                    locations[i++] = (Location) parcelable;
                }
            }

            msgId = data.getString("msg_id");
            contactName = data.getString("contact_name");
            // When "time" is missing it defaults to 0.
            time = data.getLong("time", 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each reference is checked for null because onDestroy can run without the view ever
        // having been created.
        if (baiduMap != null) {
            baiduMap.clear();
        }

        if (mapView != null) {
            mapView.onDestroy();
        }

        if (infoWindows != null) {
            infoWindows.clear();
        }

    }

    @Override
    public void onMapLoaded() {
        // With one marker the map is centred on it and keeps the zoom of 18 set in onViewCreated.
        // With three markers, for example, all three positions go into the bounds and the zoom
        // changes to fit them.
        if (baiduMap != null) {
            if (overlays!= null && !overlays.isEmpty()) {
                if (overlays.size() == 1) {
                    Marker marker = (Marker) overlays.get(0);
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(marker.getPosition()));
                } else if (overlays != null && overlays.size() > 1) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Overlay o : overlays) {
                        if (o instanceof Marker) {
                            builder.include(((Marker) o).getPosition());
                        }
                    }
                    baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
                }
            }
        }

        // The first location's popup is opened after framing, whether or not any markers were
        // added.
        Location[] locations = this.locations;
        if (locations != null && locations.length > 0) {
            Location l = locations[0];
            showInfoWindow(l);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map apply its default behaviour.
        if (marker == null) {
            return false;
        }

        Bundle data = marker.getExtraInfo();
        Location l = null;
        if (data != null && data.containsKey("location")) {
            l = data.getParcelable("location");
        }
        // A tap on the location that is already selected rebuilds nothing. Returning true marks
        // the tap as handled.
        if (l != null && !l.equals(selectedLocation)) {
            showInfoWindow(l);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackButton(view, this);

        UiHelper.setTitle(this, R.string.view_locations_title);
        UiHelper.setSubtitle(this, StringUtils.nullToEmpty(contactName));

        // The map setup needs the inflated view, so it happens here rather than in onCreate.
        mapView = (MapView) view.findViewById(R.id.map);
        baiduMap = mapView.getMap();
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMarkerClickListener(this);
        // The map starts at zoom 18 and is limited to levels 3 to 19. onMapLoaded may then zoom
        // out to fit several markers.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18f));
        baiduMap.setMaxAndMinZoomLevel(19f, 3f);
        baiduMap.setBuildingsEnabled(false);
        baiduMap.getUiSettings().setScrollGesturesEnabled(true);
        baiduMap.clear();

        if (!StringUtils.isEmpty(msgId)) {
            UiHelper.setRightButton(view, R.string.sign_current_day, this);
        }
    }
}
