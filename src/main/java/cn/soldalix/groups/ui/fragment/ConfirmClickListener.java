/*
 * Dialog button handler that closes the owning PublishExampleFragment when the back-confirmation
 * dialog built in shouldInterceptBack is confirmed; it keeps only that fragment reference.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    /**
     * 包含的fragment对象
     */
    final PublishExampleFragment fragment;

    /**
     * 构造方法
     *
     * @param fragment fragment对象
     */
    ConfirmClickListener(PublishExampleFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.closeSelf();
    }
}
