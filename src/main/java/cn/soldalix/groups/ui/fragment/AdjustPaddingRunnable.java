/*
 * Posted by LoginFragment.onSizeChanged with the new window height as offset. It sets only the
 * content view's top padding, to basePadding - buttonOffset + offset, for example 40 - 400 + 300 =
 * -60.
 */
package cn.soldalix.groups.ui.fragment;

	final class AdjustPaddingRunnable implements Runnable {
                final LoginFragment fragment;
			final int offset;

		AdjustPaddingRunnable(LoginFragment fragment,int offset) {
			this.fragment = fragment;
			this.offset = offset;
		}

		@Override
		public void run() {
			fragment.contentView.setPadding(fragment.contentView
					.getPaddingLeft(), fragment.basePadding
					- fragment.buttonOffset + offset,
					fragment.contentView.getPaddingRight(),
					fragment.contentView.getPaddingBottom());
		}
	}
