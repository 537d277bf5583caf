/*
 * Posted by LoginFragment.onSizeChanged when the window height is back at its recorded value; it
 * restores the content view's top padding to basePadding and shows the footer bar again.
 */
package cn.soldalix.groups.ui.fragment;

import android.view.View;

	final class ShowFooterRunnable implements Runnable {
                final LoginFragment fragment;

		ShowFooterRunnable(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
		        fragment.contentView.setPadding(fragment.contentView
					.getPaddingLeft(), fragment.basePadding,
					fragment.contentView.getPaddingRight(), fragment.contentView
							.getPaddingBottom());
			fragment.footerBar.setVisibility(View.VISIBLE);
		}
	}
