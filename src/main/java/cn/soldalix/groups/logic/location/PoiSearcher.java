package cn.soldalix.groups.logic.location;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;

import cn.soldalix.groups.logic.location.listener.PoiSearchListener;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the places around a point, a page of 20 at a time, from the platform's geocoder; can
 * first find the device's own place, which it reports to the location listener and then
 * searches around.
 */
public final class PoiSearcher {

	private static final int PAGE_SIZE = 20;

	private final Context context;
	private final PoiSearchListener listener;
	private final LocationApi.LocationListener locationListener;
	private Locator locator;

	public PoiSearcher(Context context, PoiSearchListener listener, LocationApi.LocationListener locationListener) {
		this.context = context.getApplicationContext();
		this.listener = listener;
		this.locationListener = locationListener;
	}

	public void init() {
		locator = new Locator(context, new LocationApi.LocationListener() {
			@Override
			public void onLocationUpdated(int requestId, LocationApi.LocationResult location) {
				locator.stop();
				locationListener.onLocationUpdated(requestId, location);
				searchNearby(location.getLatitude(), location.getLongitude(), 0);
			}
		});
	}

	public void requestLocation() {
		locator.start();
		locator.requestLocation();
	}

	/**
	 * Page page (from 0) of the places around the point; an empty page ends the list.
	 */
	public void searchNearby(final double latitude, final double longitude, final int page) {
		new AsyncTask<Void, Void, List<PoiInfo>>() {
			@Override
			protected List<PoiInfo> doInBackground(Void... params) {
				List<Address> found = LocationClient.lookUp(context, latitude, longitude, PAGE_SIZE * (page + 1));
				List<PoiInfo> infos = new ArrayList<PoiInfo>();
				for (int i = PAGE_SIZE * page; i < found.size(); i++) {
					Address a = found.get(i);
					PoiInfo info = new PoiInfo();
					info.name = a.getFeatureName();
					info.address = LocationClient.describe(a);
					info.location = new LatLng(a.hasLatitude() ? a.getLatitude() : latitude,
							a.hasLongitude() ? a.getLongitude() : longitude);
					infos.add(info);
				}
				return infos;
			}

			@Override
			protected void onPostExecute(List<PoiInfo> infos) {
				listener.showResults(infos);
			}
		}.execute();
	}
}
