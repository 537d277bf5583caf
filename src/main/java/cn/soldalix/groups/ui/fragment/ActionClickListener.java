package cn.soldalix.groups.ui.fragment;

import android.view.View;

/**
 * Forwards every click to AddGroupEntryFragment.createGroup for the held fragment.
 */
final class ActionClickListener implements View.OnClickListener {
        final AddGroupEntryFragment fragment;

		ActionClickListener(AddGroupEntryFragment fragment) {
			this.fragment = fragment;
		}

        @Override
        public void onClick(View v) {
            AddGroupEntryFragment.createGroup(fragment);
        }
	}
