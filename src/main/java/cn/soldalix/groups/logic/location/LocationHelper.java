package cn.soldalix.groups.logic.location;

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
}
