/*
 * Shows the update dialog for the version info passed in, or closes at once when there is no
 * download link. The title and message come from the version info, with string-resource fallbacks.
 * OK opens the link in a viewer. Any dismissal of the dialog finishes the activity, and onDestroy
 * detaches that listener before closing a dialog that is still showing.
 */
package cn.soldalix.groups.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * Tells the user about a new version and opens its download link. A version with status 5 is a
 * forced update: the dialog offers no cancel and cannot be backed out of.
 */
public class VersionUpdate extends MGBaseFragmentActivity implements DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener {

    private CheckVersionUpdateResp.VersionInfo versionInfo;
    private ConfirmDialog dialog;

    public static Intent createIntent(Context context, CheckVersionUpdateResp.VersionInfo versionInfo) {
        return new Intent(context, VersionUpdate.class).putExtra("version_info", versionInfo);
    }

    @Override
    protected final boolean skipsLoginCheck() {
        // Returning true skips the login check, so the update prompt can appear before the user
        // has signed in.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        versionInfo = (CheckVersionUpdateResp.VersionInfo) getIntent().getSerializableExtra("version_info");
        // Without a download link there is nothing for OK to open, so the screen closes with no
        // dialog.
        if (versionInfo == null || StringUtils.isEmpty(versionInfo.getDownloadUri())) {
            finish();
            return;
        }

        String version = versionInfo.getCurrentVersion();
        // The title falls back to the plain title when the version is empty. A version such as
        // "2.1" is put into the formatted title instead.
        String title = StringUtils.isEmpty(version) ? getString(R.string.version_update_title)
                : getString(R.string.version_update_title_fmt, version);
        String desc = versionInfo.getVersionDesc();
        if (StringUtils.isEmpty(desc)) {
            desc = getString(R.string.version_update_desc_default);
        }

        dialog = UiHelper.createConfirmDialog(this);
        dialog.setTitle(title);
        dialog.setMessage(desc);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), this);
        // Status 5 gets no cancel button, and setCancelable(false) stops back presses from closing
        // the dialog.
        if (versionInfo.getStatus() == 5) {
            dialog.setCancelable(false);
        } else {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), this);
        }
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // Only the positive button needs work here. Closing by either button ends in onDismiss.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.getDownloadUri())));
            } catch (ActivityNotFoundException e) {
                // If no app can open the link, the error is only logged and the dialog closes as
                // usual.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface d) {
        // However the dialog goes away, the activity finishes with it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            // The listener is cleared first so that dismissing here does not call finish again on
            // an activity that is already being destroyed.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }
}
