/*
 * Runnable that opens the soft keyboard, with an implicit request, for whichever view inside the
 * owner fragment holds focus; it does nothing when the fragment has no view, nothing is focused,
 * or no input method manager is returned.
 */
package cn.soldalix.groups.ui.fragment;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardTask
    implements Runnable
{

    final PublishMessageFragment owner;

    ShowKeyboardTask(PublishMessageFragment p0)
    {
        super();
        owner = p0;
    }

    public final void run()
    {
        View view = owner.getView();
        if(view == null)
            return;
        View view1 = view.findFocus();
        if(view1 == null)
            return;
        InputMethodManager imm = (InputMethodManager)owner.getActivity().getSystemService("input_method");
        if(imm != null)
            imm.showSoftInput(view1, InputMethodManager.SHOW_IMPLICIT);
    }
}
