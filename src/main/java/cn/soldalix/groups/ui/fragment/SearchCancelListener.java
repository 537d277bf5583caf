/*
 * Cancel listener that JoinGroupFragment attaches to its search progress dialog. It holds the
 * fragment and the RequestHandle that GroupManager.queryGroup returned for that search.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

import cn.soldalix.groups.util.RequestHandle;

final class SearchCancelListener implements DialogInterface.OnCancelListener{

			final JoinGroupFragment fragment;
			final RequestHandle searchTask;

			SearchCancelListener(JoinGroupFragment fragment ,RequestHandle searchTask){
				this.fragment = fragment;
				this.searchTask = searchTask;
			}
			@Override
			public void onCancel(DialogInterface dialog) {
				RequestHandle task = this.searchTask;
			}
		}
