package cn.soldalix.groups.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MainMarketClickListener implements DialogInterface.OnClickListener {
    final Main main;

    MainMarketClickListener(final Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Uri uri = Uri.parse("market://details?id=" + main.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The flag is required when the context may not be an activity task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            main.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
