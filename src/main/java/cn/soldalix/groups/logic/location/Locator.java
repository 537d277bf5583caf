/*
 * Forwards each geocoded fix from LocationClient to the listener given at construction, with the
 * request number that requestLocation returned; calls arrive on the main thread from the geocoding
 * task.
 */
package cn.soldalix.groups.logic.location;

import android.content.Context;

/**
 * A LocationClient that reports to a LocationApi.LocationListener.
 */
public final class Locator extends LocationClient {

	private final LocationApi.LocationListener listener;

	public Locator(Context context, LocationApi.LocationListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onLocation(int requestId, LocationApi.LocationResult result) {
		listener.onLocationUpdated(requestId, result);
	}
}
