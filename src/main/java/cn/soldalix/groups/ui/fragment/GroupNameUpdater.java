/*
 * Writes the fragment's current group name into its title text when run, but only while the
 * fragment is still added; a null name shows as empty.
 */
package cn.soldalix.groups.ui.fragment;

import cn.ipipa.android.framework.util.StringUtils;

final class GroupNameUpdater implements Runnable {
    final GroupInfoFragment receiver;

    GroupNameUpdater(GroupInfoFragment receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.isAdded()) {
            receiver.titleText.setText(StringUtils.emptyIfNull(receiver.groupName));
        }
    }
}
