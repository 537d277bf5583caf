package cn.soldalix.groups.ui;

import android.content.DialogInterface;

/**
 * The OK button of the missing-client-id dialog: it closes the dialog, and ClientIdDismissListener
 * then ends the splash.
 */
final class ClientIdConfirmListener implements DialogInterface.OnClickListener {

    final Welcome welcome;

    ClientIdConfirmListener(final Welcome welcome) {
        this.welcome = welcome;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
