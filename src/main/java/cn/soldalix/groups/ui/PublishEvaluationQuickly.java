/*
 * Hosts the quick evaluation-publishing screen: newIntent stores group number and name, message
 * type and the user list as JSON, and onCreate fills the frame with a fragment from
 * QuickSelectEncourageFragment.newQuickInstance; back presses go to UiHelper first.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.QuickSelectEncourageFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 快速发布评价界面
 */
public class PublishEvaluationQuickly extends MGBaseFragmentActivity
{

    /**
     * Unlike PublishEvaluation, no group id is stored here, and the user list is always serialized
     * into "text".
     */
    public static Intent newIntent(Context context, String name, String groupNumber,
            String messageType, ArrayList<UserInfo2> userInfos2s) {
        Intent intent = new Intent(context, PublishEvaluationQuickly.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", name);
        intent.putExtra("message_type", messageType);
        String json = JsonHelper.getGson().toJson(userInfos2s);
        intent.putExtra("text", json);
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
        // Runs on every creation, and replace keeps a single fragment in the frame even after
        // recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, QuickSelectEncourageFragment.newQuickInstance(getIntent().getExtras())).commit();
    }

}
