/*
 * Hides the leave form's date picker if it is showing; TeacherLeaveFragment posts this to the
 * picker whenever the keyboard height changes.
 */
package cn.soldalix.groups.ui.fragment;

import android.view.View;

final class HidePickerTask3 implements Runnable {

    final TeacherLeaveFragment owner;

    HidePickerTask3(TeacherLeaveFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        if (owner.mPicker != null && owner.mPicker.getVisibility() == View.VISIBLE) {
            owner.mPicker.setVisibility(View.GONE);
        }
    }
}
