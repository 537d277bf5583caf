/*
 * Hides the live fragment's date-hour picker if it is showing; the fragment posts this task to the
 * picker whenever a keyboard height is reported.
 */
package cn.soldalix.groups.ui.fragment;

import android.view.View;

final class HidePickerLiveTask implements Runnable {
    final PublishLiveFragment fragment;

    HidePickerLiveTask(PublishLiveFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void run() {
        if (fragment.datePicker != null && fragment.datePicker.getVisibility() == View.VISIBLE) {
            fragment.datePicker.setVisibility(View.GONE);
        }
    }
}
