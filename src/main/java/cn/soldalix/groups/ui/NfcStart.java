/*
 * Handles an NFC tag discovery without showing anything: if a user is signed in, the tag id is
 * turned into an uppercase hex string and sent from a background task, and the activity finishes
 * at once. When the reply lists related users, the first one that passes the group and role checks
 * opens PublishEvaluationQuickly for that user, provided the same user is still signed in. The
 * task holds the application context, not the finished activity.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.TagSender;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.RelationResp;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.ui.base.MGBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * NFC Activity
 */

public class NfcStart extends MGBaseActivity {

    @Override
    protected final boolean skipsLoginCheck() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();

        // Both the tech-discovered action and a signed-in account are required; otherwise nothing
        // is sent.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(i.getAction())
                && UserInfo.getInstance().getCurrentAccount() != null) {
            byte[] id = i.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            if (id != null && id.length > 0) {
                NfcTagTask task = new NfcTagTask(getApplicationContext(), id, UserInfo.getInstance().getUserId());
                // executeParallel runs the task on the thread pool executor instead of the serial
                // default, so the send does not queue behind other AsyncTasks.
                AsyncTaskCompat.executeParallel(task);
            }
        }
        // Reached on every path, so this activity never stays on screen; the task carries on after
        // it finishes.
        finish();
    }

    /**
     * Each of the first length bytes becomes two hex digits and the result is uppercased at the
     * end; for bytes 0x0A and 0xFF the output is 0AFF, since %02x prints a byte's unsigned value.
     */
    static String bytesToHex(byte[] bytes, int length) {
        String result = "";
        for (int i = 0; i < length; i++) {
            result += String.format("%02x", bytes[i + 0x0]);
        }
        return result.toUpperCase();
    }

    static final class NfcTagTask extends AsyncTask implements TransportResponse.ResponseListener {

        private Context context;
        /**
         * Nfc tag id
         */
        private byte[] tagId;

        /**
         * user id, for send
         */
        private String userId;

        public NfcTagTask(Context context, byte[] tagId, final String userId) {
            this.context = context;
            this.tagId = tagId;
            this.userId = userId;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void onResult(TransportResponse response) {
            RelationResp relationResp = (RelationResp) response.getData();

            if (relationResp != null && relationResp.getCode() == 1) {
                List<UserInfo2> userInfos = relationResp.getRelations();
                if (userInfos != null && !userInfos.isEmpty()) {
                    // The id carried by the request payload is compared with the user signed in
                    // now, so a reply that arrives after an account change is dropped.
                    String userId = (String) response.getRequest().getPayload();
                    for (UserInfo2 userInfo : userInfos) {
                        // Return, not continue: once the signed-in user differs, no remaining
                        // entry is processed.
                        if (UserInfo.getInstance().getCurrentAccount() == null
                                || !StringUtils.isEqual(UserInfo.getInstance().getUserId(), userId)) {
                            return;
                        }
                        if (userInfo != null
                                && !StringUtils.isEmpty(userInfo.getUserId())
                                && !StringUtils.isEmpty(userInfo.getName())) {
                            String groupId = userInfo.getGroupId();
                            if (!StringUtils.isEmpty(groupId)
                                    && DbSqlUtils.CollectItem.exists(context, groupId, "1005", userId, "1")) {
                                String role = DbSqlUtils.GroupMember.getRole(context, groupId, userId, userId);
                                // Only roles "1" and "2" qualify; any other value, including null,
                                // moves on to the next entry.
                                if ("1".equals(role)
                                        || "2".equals(role)) {
                                    if (UserInfo.getInstance().getCurrentAccount() != null
                                            && StringUtils.isEqual(UserInfo.getInstance().getUserId() ,userId)) {
                                        ArrayList<UserInfo2> usersList = new ArrayList<UserInfo2>(1);
                                        usersList.add(userInfo);
                                        Intent startIntent = PublishEvaluationQuickly.newIntent(context, userInfo.getGroupName(), groupId, "1005", usersList);
                                        // NEW_TASK is required because this context is the
                                        // application context, not an activity; CLEAR_TOP drops
                                        // any activities above an existing instance.
                                        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(startIntent);
                                    }
                                    // Stops after the first user with a qualifying role, even when
                                    // the signed-in check just above failed, so each reply opens
                                    // at most one screen.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs on the background thread; this task is the listener, so onResult handles the
            // reply.
            String id = bytesToHex(tagId, tagId.length);
            new TagSender(context).send(id, userId, this);
            return null;
        }
    }
}
