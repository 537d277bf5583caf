/*
 * Holds a map point's latitude, longitude and address, and carries it between Android components
 * as a Parcelable. writeToParcel writes the two doubles and then the address. The Parcel
 * constructor reads them back in that same order, so the two methods must change together.
 * getLatLng and setLatLng convert to and from the Baidu map LatLng.
 */
package cn.soldalix.groups.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

/**
 * A point shown on the map: its coordinates and the address written beside it.
 */
public class Location implements Parcelable {

	private double latitude;
	private double longitude;
	private String address;

	public Location() {
	}

	/**
	 * Called by CREATOR. Fields are read in the order writeToParcel wrote them; reading the
	 * doubles in another order would silently swap latitude and longitude.
	 */
	protected Location(Parcel in) {
		latitude = in.readDouble();
		longitude = in.readDouble();
		address = in.readString();
	}

	public final double getLatitude() {
		return latitude;
	}

	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public final double getLongitude() {
		return longitude;
	}

	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public final String getAddress() {
		return address;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Builds a new LatLng on each call, so changes to the returned object do not reach this one.
	 */
	public final LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}

	/**
	 * Copies only the coordinates and leaves the address as it was; a null point throws
	 * NullPointerException.
	 */
	public final void setLatLng(LatLng point) {
		this.latitude = point.latitude;
		this.longitude = point.longitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(address);
	}

	public static final Creator<Location> CREATOR = new Creator<Location>() {
		@Override
		public Location createFromParcel(Parcel source) {
			return new Location(source);
		}

		@Override
		public Location[] newArray(int size) {
			return new Location[size];
		}
	};
}
