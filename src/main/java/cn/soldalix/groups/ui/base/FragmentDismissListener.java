/*
 * Forwards a dialog's dismissal to the BaseFragment's onDismissed hook. BaseFragment attaches it
 * to its progress dialog.
 */
package cn.soldalix.groups.ui.base;

import android.content.DialogInterface;

final class FragmentDismissListener implements DialogInterface.OnDismissListener {

	final BaseFragment fragment;

	FragmentDismissListener(BaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		fragment.onDismissed();
	}
}
