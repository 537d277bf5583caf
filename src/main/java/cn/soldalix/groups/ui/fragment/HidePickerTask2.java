/*
 * Runnable posted to the meeting date picker from onKeyboardHeight; it hides the picker only when
 * the picker exists and is visible.
 */
package cn.soldalix.groups.ui.fragment;

import android.view.View;

final class HidePickerTask2 implements Runnable{

    final PublishMeetingFragment owner;

    HidePickerTask2(PublishMeetingFragment p0)
    {
        super();
        owner = p0;
    }

    public final void run()
    {
        if(owner.datePicker != null && owner.datePicker.getVisibility() == View.VISIBLE)
            owner.datePicker.setVisibility(View.GONE);
    }
}
