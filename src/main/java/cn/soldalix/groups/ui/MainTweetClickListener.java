package cn.soldalix.groups.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.soldalix.hn.yhqjyj.R;

/**
 * "Tell us" in the poor-rating dialog: opens a mail composer whose subject names the app, so the
 * user can write what is wrong.
 */
final class MainTweetClickListener implements DialogInterface.OnClickListener {
    final Main main;

    MainTweetClickListener(final Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, main.getString(R.string.application_evaluation_poor_title,
                main.getString(R.string.app_name)));
        try {
            main.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
