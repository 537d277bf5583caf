/*
 * Holds one recorded voice clip's local path and length, and carries them between Android
 * components as a Parcel. writeToParcel writes the path and then the length, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package cn.soldalix.groups.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recorded voice clip of a message: its local path and its length.
 */
public class Audio implements Parcelable {

	private String localUri;
	private long duration;

	public Audio() {
	}

	/**
	 * The reads must follow writeToParcel's order, string then long; swapping either side would
	 * misread the parcel.
	 */
	protected Audio(Parcel in) {
		localUri = in.readString();
		duration = in.readLong();
	}

	public final String getLocalUri() {
		return localUri;
	}

	public final void setLocalUri(String localUri) {
		this.localUri = localUri;
	}

	public final long getDuration() {
		return duration;
	}

	public final void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(localUri);
		dest.writeLong(duration);
	}

	public static final Creator<Audio> CREATOR = new Creator<Audio>() {
		@Override
		public Audio createFromParcel(Parcel source) {
			return new Audio(source);
		}

		@Override
		public Audio[] newArray(int size) {
			return new Audio[size];
		}
	};
}
