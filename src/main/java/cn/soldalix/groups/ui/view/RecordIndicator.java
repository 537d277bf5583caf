package cn.soldalix.groups.ui.view;

/**
 * A record button that reports the steps of its recording to a listener.
 */
public interface RecordIndicator {

    void setIndicatorListener(Listener l);

    /** Told about the steps of a recording; onRecordCancel returns true when it cancelled it. */
    interface Listener {
        void onRecordStart(RecordIndicator indicator);

        void onRecordTick(RecordIndicator indicator, long duration);

        boolean onRecordCancel(RecordIndicator indicator);

        void onRecordEnd(RecordIndicator indicator);

        void onRecordReset(RecordIndicator indicator);
    }
}
