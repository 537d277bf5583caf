/*
 * Posted by LoginFragment.onSizeChanged when the window is too short for the partial shift; it
 * sets only the content view's top padding, to basePadding - contentOffset.
 */
package cn.soldalix.groups.ui.fragment;

	final class ResetPaddingRunnable implements Runnable {
                final LoginFragment fragment;

		ResetPaddingRunnable(LoginFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			fragment.contentView.setPadding(fragment.contentView
					.getPaddingLeft(), fragment.basePadding
					- fragment.contentOffset, fragment.contentView
					.getPaddingRight(), fragment.contentView
					.getPaddingBottom());
		}
	}
