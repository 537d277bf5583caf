package cn.soldalix.groups.ui;

final class OVStartDelayRunnable implements Runnable {
    final OVStart start;

    OVStartDelayRunnable(final OVStart start) {
        this.start = start;
    }

    @Override
    public void run() {
        // Deferred step that shows the pending start tip.
        OVStart.showStartTip(start);
    }

}
