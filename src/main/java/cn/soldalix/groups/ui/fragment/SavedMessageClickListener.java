/*
 * Positive-button handler of the kick-out message dialog built by ShowSavedMessageRunnable; it
 * clears the stored kick-out message through AppPreferences, using the fragment's activity.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

import cn.soldalix.groups.logic.AppPreferences;

final class SavedMessageClickListener implements DialogInterface.OnClickListener{
			final LoginFragment fragment;
			SavedMessageClickListener(LoginFragment fragment){
				this.fragment = fragment;
			}
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppPreferences.clearKickOutMessage(fragment.getActivity());
			}
		}
