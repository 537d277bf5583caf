/*
 * Completion callback that finishes the activity hosting the given profile fragment, and does
 * nothing if the fragment has no activity at that moment.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.util.CacheHelper;

final class ActivityFinishListener implements CacheHelper.ActionCallback {
    final UserBaseInfoFragment f;
    ActivityFinishListener(UserBaseInfoFragment fragment) {
        f = fragment;
    }
    @Override
    public void onComplete() {
        if (f.getActivity() != null) {
            f.getActivity().finish();
        }
    }
}
