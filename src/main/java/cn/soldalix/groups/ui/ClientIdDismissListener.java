package cn.soldalix.groups.ui;

import android.content.DialogInterface;

/**
 * The app cannot talk to its server without a client id, so however the dialog goes away the
 * splash finishes and nothing is launched.
 */
final class ClientIdDismissListener implements DialogInterface.OnDismissListener {

    final Welcome welcome;

    ClientIdDismissListener(final Welcome welcome) {
        this.welcome = welcome;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        welcome.finish();
    }
}
