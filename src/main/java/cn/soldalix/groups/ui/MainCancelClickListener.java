/*
 * Dialog click listener holding a Main, whose click does nothing beyond what the dialog itself
 * does.
 */
package cn.soldalix.groups.ui;

import android.content.DialogInterface;

final class MainCancelClickListener implements DialogInterface.OnClickListener {
    final Main main;

    MainCancelClickListener(final Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
