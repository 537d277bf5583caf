/*
 * Hosts a ChatFragment for a group or one-to-one chat and passes it every launch extra. The static
 * builders write the chat user id, type and name. The optional helpers add flags to an intent that
 * is already built, so they are called after newIntent or newIntentWithExtras and before the
 * intent is started.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ChatFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 群聊天或者单独聊天的入口
 */
public class Chat extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String userId, String type, String nickname) {
        return new Intent(context, Chat.class).putExtra("chat_user_id", userId).
                putExtra("chat_type", type).
                putExtra("chat_user_name", nickname);
    }

    /**
     * Changes the given intent in place and returns nothing.
     */
    public static void disableRemark(Intent intent) {
        intent.putExtra("enable_remark", false);
    }

    public static void enableOnlineServer(Intent intent) {
        intent.putExtra("online_server", true);
    }

    public static Intent newIntentWithExtras(Context context, String userId, String type,
            String nickname, String chatUserAvatar, String groupNumber, String sessionId, boolean fromPrivateMsg) {
        // Starts from newIntent so the three base keys are always present, then adds the group
        // number, avatar, session id and private-message flag.
        Intent intent = newIntent(context, userId, type, nickname);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("chat_user_avatar", chatUserAvatar);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("from_private_msg", fromPrivateMsg);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // When UiHelper.handleBackPressed returns true, the default back behaviour is skipped.
        if (!UiHelper.handleBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        // After recreation the fragment manager restores the existing ChatFragment, so a new one
        // is added only on first creation; adding it again would stack two copies.
        if (savedInstanceState == null) {
            Intent i = getIntent();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    ChatFragment.newInstance(i.getExtras())).commit();
        }
    }
}
