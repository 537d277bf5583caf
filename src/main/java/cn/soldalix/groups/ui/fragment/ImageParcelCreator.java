/*
 * Parcelable creator that rebuilds ViewImagesFragment.Image objects through their Parcel
 * constructor and allocates Image arrays of the requested size.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageParcelCreator
	implements Parcelable.Creator
{

	@Override
	public final Object createFromParcel(Parcel parcel)
	{
		return new ViewImagesFragment.Image(parcel);
	}

	@Override
	public final Object[] newArray(int i)
	{
		return new ViewImagesFragment.Image[i];
	}
}
