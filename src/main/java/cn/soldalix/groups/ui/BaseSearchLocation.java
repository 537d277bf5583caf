package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.fragment.LocationSearchFragment;

/**
 * 选择位置: the places around the device (or a chosen point); the one tapped is returned as
 * "longitude", "latitude" and "address". An optional "title" extra names the screen.
 */
public class BaseSearchLocation extends BaseLocation {

    public static Intent createIntent(Context context) {
        return new Intent(context, BaseSearchLocation.class);
    }

    @Override
    protected Fragment createFragment(Bundle extras) {
        return LocationSearchFragment.newInstance(extras);
    }
}
