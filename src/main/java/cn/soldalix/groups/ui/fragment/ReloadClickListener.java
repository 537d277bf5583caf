/*
 * Cancel-button handler for the manager delete dialog. It reruns updateGridButtons for the
 * signed-in user, which sets a manager's grid to mode 2 or 3 and so drops delete bit 4.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

import cn.soldalix.groups.logic.UserInfo;

final class ReloadClickListener implements DialogInterface.OnClickListener {
    private final GroupManagersFragment fragment;

    ReloadClickListener(GroupManagersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.updateGridButtons(UserInfo.getInstance().getUserId());
    }

}
