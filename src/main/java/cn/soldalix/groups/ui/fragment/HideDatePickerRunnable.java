/*
 * Hides the AddPersonFragment's date picker when run; nothing happens if the picker is absent or
 * already hidden.
 */
package cn.soldalix.groups.ui.fragment;

import android.view.View;

final class HideDatePickerRunnable implements Runnable {

    final AddPersonFragment f;

    HideDatePickerRunnable(AddPersonFragment f) {
        this.f = f;
    }

    @Override
    public void run() {
        if (f.mDatePicker != null && f.mDatePicker.getVisibility() == View.VISIBLE) {
            f.mDatePicker.setVisibility(View.GONE);
        }
    }
}
