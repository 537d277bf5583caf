/*
 * Runnable that PublishCompactFragment.onKeyboardHeight posts to the date picker; when it runs, it
 * hides the picker if it is still visible.
 */
package cn.soldalix.groups.ui.fragment;

final class PickerHideTask implements Runnable {
    final PublishCompactFragment fragment;
    PickerHideTask(PublishCompactFragment publishcompactfragment)
    {
        fragment = publishcompactfragment;
    }
    public final void run()
    {
        // 0 and 8 are the View.VISIBLE and View.GONE constants. The null check covers a fragment
        // whose picker is not yet bound.
        if(fragment.datePicker != null && fragment.datePicker.getVisibility() == 0)
            fragment.datePicker.setVisibility(8);
    }
}
