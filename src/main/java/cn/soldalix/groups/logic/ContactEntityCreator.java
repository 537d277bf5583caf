/*
 * Parcelable creator that rebuilds LocalContactsManager.ContactEntity objects from a Parcel and
 * allocates typed arrays of them.
 */
package cn.soldalix.groups.logic;

import android.os.Parcel;
import android.os.Parcelable;

final class ContactEntityCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel source) {
        return new LocalContactsManager.ContactEntity(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocalContactsManager.ContactEntity[size];
    }

}
