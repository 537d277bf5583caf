/*
 * Negative-button listener for PublishMeetingFragment's over-a-week confirmation dialog; its empty
 * onClick leaves endTime and the picker as they were.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

final class CancelClickListener
    implements DialogInterface.OnClickListener
{

    final PublishMeetingFragment owner;

    CancelClickListener(PublishMeetingFragment p0)
    {
        super();
        this.owner = p0;
    }

    public final void onClick(DialogInterface dialoginterface, int i1)
    {
    }
}
