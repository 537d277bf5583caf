/*
 * Handler callback that scrolls the owning fragment's scrollView to its bottom when a message
 * arrives, if the view exists; returning false lets the Handler's own handleMessage still run.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ScrollToBottomCallback
    implements Handler.Callback
{

    final PublishMessageFragment owner;

    ScrollToBottomCallback(PublishMessageFragment p0)
    {
        super();
        owner = p0;
    }

    public final boolean handleMessage(Message message)
    {
        if(owner.scrollView != null)
            owner.scrollView.fullScroll(View.FOCUS_DOWN);
        return false;
    }
}
