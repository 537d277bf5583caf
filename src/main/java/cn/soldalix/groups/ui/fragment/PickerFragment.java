/*
 * Adds only a newInstance factory to BaseSelectFragment, which attaches the given bundle as the
 * new fragment's arguments.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

public final class PickerFragment extends BaseSelectFragment {

    /**
     * 创建页面实例
     */
    public static PickerFragment newInstance(Bundle args) {
        PickerFragment f = new PickerFragment();
        f.setArguments(args);
        return f;
    }

}
