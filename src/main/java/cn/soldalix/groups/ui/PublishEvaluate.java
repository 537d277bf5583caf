/*
 * Hosts the evaluation-publishing screen: newIntent stores group and message fields, serializes
 * the user list to JSON under "text" and keeps any preselected ids, onCreate adds an
 * EncourageSelectFragment from those extras once, and back presses reach UiHelper before the
 * default handling.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.EncourageSelectFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 发布评价界面
 */
public class PublishEvaluate extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String groupId, String name, String groupNumber, String messageType, ArrayList<UserInfo2> userInfos2s, ArrayList<String> selectedId) {
        Intent intent = new Intent(context, PublishEvaluate.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", name);
        intent.putExtra("message_type", messageType);

        // A null or empty user list adds no "text" extra at all, so the reader finds the key
        // missing rather than an empty JSON array; with two users the extra holds a two-element
        // JSON array.
        if (userInfos2s != null && !userInfos2s.isEmpty()) {
            String json = JsonHelper.getGson().toJson(userInfos2s);
            intent.putExtra("text", json);
        }
        // Preselected ids are stored only when present, as an ArrayList of strings under
        // "selected_ids_in".
        if (selectedId != null && !selectedId.isEmpty()) {
            intent.putExtra("selected_ids_in", selectedId);
        }
        return intent;
    }

    @Override
    public void onBackPressed() {
        if (!UiHelper.handleBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, EncourageSelectFragment.newInstance(getIntent().getExtras())).commit();
        }
    }

}
