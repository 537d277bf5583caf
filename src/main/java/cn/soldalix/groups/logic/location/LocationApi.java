package cn.soldalix.groups.logic.location;

/**
 * What a location request reports: the point found and the address there.
 */
public class LocationApi {

	/** Hears each location a Locator finds, with the number of the request. */
	public interface LocationListener {
		void onLocationUpdated(int requestId, LocationResult location);
	}

	/** A point and the address the geocoder gives for it (null when it gives none). */
	public static class LocationResult {

		private final double latitude;
		private final double longitude;
		private final String address;

		public LocationResult(double latitude, double longitude, String address) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.address = address;
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public String getAddress() {
			return address;
		}
	}
}
