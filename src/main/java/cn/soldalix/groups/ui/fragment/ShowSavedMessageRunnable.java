/*
 * Posted from LoginFragment.onActivityCreated to show a stored kick-out message once the fragment
 * is set up. The dialog is stored in the fragment's loadingDialog2 field, which onDestroyView
 * dismisses, and its OK button is wired to SavedMessageClickListener.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

	final class ShowSavedMessageRunnable implements Runnable {
		final LoginFragment fragment;
		ShowSavedMessageRunnable(LoginFragment fragment) {
			this.fragment = fragment;
		}

	@Override
	public void run() {
			// Does nothing if the fragment was detached before this posted task ran; a null or
			// empty message likewise means there is nothing to show.
			if (fragment.isAdded()) {
			            String message = AppPreferences.getKickOutMessage(fragment.getActivity());
				if (StringUtils.isEmpty(message)) {
				   return;
				}
				fragment.loadingDialog2 = UiHelper.createDialog(fragment.getActivity());
				UiHelper.applyDialogStyle(fragment.loadingDialog2);
				fragment.loadingDialog2.setTitle(R.string.tip);
				fragment.loadingDialog2.setMessage(message);
				fragment.loadingDialog2.setButton(DialogInterface.BUTTON_POSITIVE, fragment.getString(R.string.ok), new SavedMessageClickListener(fragment));
				fragment.loadingDialog2.show();
			}
		}
	}
