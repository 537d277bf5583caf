/*
 * Holds one picked image's local path and passes it between Android components as a Parcel,
 * writing and reading that single string; CREATOR rebuilds it through the Parcel constructor.
 */
package cn.soldalix.groups.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image picked for a message, by its local path.
 */
public class Image implements Parcelable {

	private String localUri;

	public Image() {
	}

	/**
	 * Reads the one string that writeToParcel writes.
	 */
	protected Image(Parcel in) {
		localUri = in.readString();
	}

	public final String getLocalUri() {
		return localUri;
	}

	public final void setLocalUri(String localUri) {
		this.localUri = localUri;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(localUri);
	}

	public static final Creator<Image> CREATOR = new Creator<Image>() {
		@Override
		public Image createFromParcel(Parcel source) {
			return new Image(source);
		}

		@Override
		public Image[] newArray(int size) {
			return new Image[size];
		}
	};
}
