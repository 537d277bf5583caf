package cn.soldalix.groups.ui.view;

/**
 * Closes the recording popup of a RecordImageButton, taking its too-short warning away.
 */
final class HideHintRunnable implements Runnable {

    private final RecordImageButton button;

    HideHintRunnable(RecordImageButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        if (button.volumePopup != null && button.volumePopup.isShowing()) {
            button.volumePopup.dismiss();
        }
    }
}
