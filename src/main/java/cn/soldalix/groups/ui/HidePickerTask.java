/*
 * Runnable that hides the owning leave form's date picker if it is showing; that form posts it to
 * the picker when the soft keyboard reports its height.
 */
package cn.soldalix.groups.ui;

import android.view.View;

final class HidePickerTask implements Runnable {

    final PublishLeaveFragment owner;

    HidePickerTask(PublishLeaveFragment owner) {

        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.datePicker != null && owner.datePicker.getVisibility() == View.VISIBLE) {
            owner.datePicker.setVisibility(View.GONE);
        }
    }
}
