package cn.soldalix.groups.logic.location;

import android.content.Context;

/**
 * Location for the message screens, which check a sign-out against the place it asks for: their
 * listeners hear a status (0 found) and the result.
 */
public final class LocationHelper extends LocationApi {

	private LocationHelper() {
	}

	/** Hears the result of a locate request. */
	public interface LocationListener {
		void onLocationResult(int status, LocationResult result);
	}

	public interface OnLocationResultListener extends LocationListener {
	}

	/**
	 * Starts a client that reports each place found to the listener; stop it when done.
	 */
	public static LocationClient locate(Context context, final LocationListener listener) {
		LocationClient client = new LocationClient(context) {
			@Override
			protected void onLocation(int requestId, LocationResult result) {
				listener.onLocationResult(0, result);
			}
		};
		client.start();
		client.requestLocation();
		return client;
	}
}
