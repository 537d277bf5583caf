/*
 * Hosts another evaluation-publishing screen: newIntent stores group fields and the user list as
 * JSON under "text", onCreate adds a SelectEncourageFragment from those extras on first creation,
 * and back presses are offered to UiHelper first.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SelectEncourageFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 发布评价界面
 */
public class PublishEvaluation extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String groupId, String name, String groupNumber, String messageType, ArrayList<UserInfo2> userInfos2s) {
        Intent intent = new Intent(context, PublishEvaluation.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", name);
        intent.putExtra("message_type", messageType);
        // Unlike PublishEvaluate, the list is serialized with no null or empty check, so "text" is
        // always written, and an empty list becomes an empty JSON array.
        String json = JsonHelper.getGson().toJson(userInfos2s);
        intent.putExtra("text", json);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // The default back step runs only when UiHelper reports that it did not handle the press.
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
                    .add(R.id.content_frame, SelectEncourageFragment.newInstance(getIntent().getExtras())).commit();
        }
    }

}
