package cn.soldalix.groups.ui.view;

/**
 * A recording in progress, as its listener hears of it.
 */
public interface RecordEvent {

    /** Told about the steps of a recording; onRecordStarting may refuse to start. */
    interface Listener {
        boolean onRecordStarting(RecordEvent record);

        void onRecordStart(RecordEvent record);

        void onRecordTick(RecordEvent record, long duration);

        void onRecordEnd(RecordEvent record);

        void onRecordReset(RecordEvent record);
    }
}
