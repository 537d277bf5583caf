package cn.soldalix.groups.ui.fragment;

final class ReloadRunnable implements Runnable {
    private final GroupMembersFragment.EditGroupNameReceiver host;

    ReloadRunnable(GroupMembersFragment.EditGroupNameReceiver host) {
        this.host = host;
    }

    @Override
    public void run() {
        // This runs later, when the fragment may be detached. The title is only set while it is
        // added.
        if (host.fragment.isAdded()) {
            host.fragment.setActionTitle(host.fragment.groupName);
        }
    }
}
