/*
 * Posted task that resets GroupMembersFragment's action title to its group name, skipped once the
 * fragment is no longer added.
 */
package cn.soldalix.groups.ui.fragment;

final class ReloadRunnable implements Runnable {
    private final GroupMembersFragment fragment;

    ReloadRunnable(GroupMembersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            fragment.setActionTitle(fragment.groupName);
        }
    }
}
