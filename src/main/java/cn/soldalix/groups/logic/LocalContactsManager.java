package cn.soldalix.groups.logic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contacts of the phone's address book as the member screens pass them on.
 */
public final class LocalContactsManager {

	private LocalContactsManager() {
	}

	/**
	 * One contact: a name and a mobile number; passed between screens as a Parcelable.
	 */
	public static final class ContactEntity implements Parcelable {

		public static final Parcelable.Creator CREATOR = new ContactEntityCreator();

		private String name;
		private String mobileNumber;

		public ContactEntity() {
		}

		ContactEntity(Parcel source) {
			name = source.readString();
			mobileNumber = source.readString();
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMobileNumber() {
			return mobileNumber;
		}

		public void setMobileNumber(String mobileNumber) {
			this.mobileNumber = mobileNumber;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeString(mobileNumber);
		}
	}
}
