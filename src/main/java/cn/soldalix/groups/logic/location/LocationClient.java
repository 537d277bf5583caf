package cn.soldalix.groups.logic.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Finds where the device is through the platform's LocationManager: once started, each
 * requestLocation asks the best enabled provider for one fix (the last known one is reported at
 * once when there is one), geocodes it and reports it. Without permission or provider nothing is
 * reported.
 */
public abstract class LocationClient {

	private final Context context;
	private final LocationManager manager;
	private boolean started;
	private int requestId;
	private LocationListener pending;

	protected LocationClient(Context context) {
		this.context = context.getApplicationContext();
		this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
		if (pending != null && manager != null) {
			manager.removeUpdates(pending);
			pending = null;
		}
	}

	/**
	 * Asks for the current place; returns the request's number, or -1 when it could not be asked.
	 */
	@SuppressLint("MissingPermission")
	public int requestLocation() {
		if (!started || manager == null) {
			return -1;
		}
		final int id = ++requestId;
		try {
			String provider = manager.getBestProvider(new Criteria(), true);
			if (provider == null) {
				return -1;
			}
			Location last = manager.getLastKnownLocation(provider);
			if (last != null) {
				geocode(id, last);
			}
			if (pending != null) {
				manager.removeUpdates(pending);
			}
			pending = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					manager.removeUpdates(this);
					pending = null;
					if (started) {
						geocode(id, location);
					}
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			manager.requestSingleUpdate(provider, pending, Looper.getMainLooper());
			return id;
		} catch (SecurityException e) {
			return -1;
		}
	}

	private void geocode(final int id, final Location location) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				List<Address> found = lookUp(context, location.getLatitude(), location.getLongitude(), 1);
				return found.isEmpty() ? null : describe(found.get(0));
			}

			@Override
			protected void onPostExecute(String address) {
				if (started) {
					onLocation(id, new LocationApi.LocationResult(location.getLatitude(), location.getLongitude(),
							address));
				}
			}
		}.execute();
	}

	/**
	 * Addresses near a point, up to max; empty when the geocoder has none.
	 */
	static List<Address> lookUp(Context context, double latitude, double longitude, int max) {
		try {
			if (Geocoder.isPresent()) {
				List<Address> list = new Geocoder(context).getFromLocation(latitude, longitude, max);
				if (list != null) {
					return list;
				}
			}
		} catch (IOException e) {
			// the geocoder service is unreachable: no address
		}
		return java.util.Collections.emptyList();
	}

	/**
	 * The address lines of an address, joined.
	 */
	static String describe(Address address) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			sb.append(address.getAddressLine(i));
		}
		return sb.length() > 0 ? sb.toString() : address.getFeatureName();
	}

	/**
	 * A fix was found and geocoded.
	 */
	protected abstract void onLocation(int requestId, LocationApi.LocationResult result);
}
