package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.util.FileUtils;

/**
 * Runs the message update in the background and asks the notify list to refresh on success.
 */
final class NotifyRefreshTask extends AsyncTask {
    final ViewMessageFragment owner;

    NotifyRefreshTask(ViewMessageFragment viewMessageFragment) {
        this.owner = viewMessageFragment;
    }

    @Override
    protected final Object doInBackground(Object... objArr) {
        // Params must be (Context, String, file path); the file is deleted after the update,
        // whether or not it succeeded.
        Context context = (Context) objArr[0];
        String str = (String) objArr[1];
        String str2 = (String) objArr[2];
        boolean c = MessageService2.updateMessage(context, str, this.owner.msgId, str2);
        FileUtils.delete(str2);
        if (c) {
            // Sent only on success and only within the app, so listeners refresh the group named
            // by the owner's group number.
            Intent intent = new Intent("cn.soldalix.hn.yhqjyj.action.REFRESH_NOTIFY_LIST");
            intent.putExtra("group_number", this.owner.groupId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        return null;
    }
}
