package cn.soldalix.groups.ui.view;

/**
 * Hooks a screen puts on a RecordImageButton.
 */
public final class RecordHooks {

    private RecordHooks() {
    }

    /**
     * Asked before a recording starts (true refuses it) and told its length when the user stops
     * it. Screens implement these under the names of RecordEvent.Listener; the defaults hand on.
     */
    public interface StartInterceptor extends RecordEvent.Listener {

        default boolean intercept(RecordEvent record) {
            return onRecordStarting(record);
        }

        default void onRecordDone(RecordEvent record, long duration) {
            onRecordTick(record, duration);
        }
    }
}
