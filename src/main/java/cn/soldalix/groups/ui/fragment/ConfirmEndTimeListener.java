/*
 * Positive-button listener for the dialog PublishMeetingFragment shows when a chosen end lies more
 * than seven days after the start; it keeps the picked date from dialog creation and, on click,
 * hides the shared picker, commits that date as endTime and shows it formatted.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;
import android.view.View;

import cn.soldalix.groups.util.DateUtils;

import java.util.Date;

/**
 * 显示结束确认窗口的listener
 */
final class ConfirmEndTimeListener
    implements DialogInterface.OnClickListener
{

    final PublishMeetingFragment owner;
    final Date selectedDate;

    ConfirmEndTimeListener(PublishMeetingFragment p0, Date date)
    {
        super();
        owner = p0;
        selectedDate = date;
    }

    public final void onClick(DialogInterface dialoginterface, int i1)
    {
        owner.datePicker.setVisibility(View.GONE);
        owner.endTime = selectedDate;
        owner.endTimeText.setText(DateUtils.formatDateTime(owner.getActivity(), owner.endTime.getTime()));
    }
}
