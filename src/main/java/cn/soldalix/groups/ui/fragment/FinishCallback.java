/*
 * Closes the hosting activity of a SetUserInfoFragment once the exit confirmation in CacheHelper
 * reports that it has finished.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.util.CacheHelper;

final class FinishCallback implements CacheHelper.ActionCallback {

    private final SetUserInfoFragment fragment;

    FinishCallback(SetUserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        fragment.getActivity().finish();
    }

}
