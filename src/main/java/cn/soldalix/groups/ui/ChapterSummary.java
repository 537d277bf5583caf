/*
 * Opens a chapter summary screen by placing a ChapterSummaryFragment in content_frame and giving
 * it every extra that newIntent set: group id, number, name and type, message type, resource
 * model, category id and category name.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ChapterSummaryFragment;
import cn.soldalix.hn.yhqjyj.R;

public class ChapterSummary extends MGBaseFragmentActivity {

    /**
     * 创建一个打开这个界面的Intent
     *
     * @param context       Context
     * @param groupId       群Id
     * @param groupNumber   群号
     * @param groupName     群名称
     * @param groupType     群类型
     * @param messageType   消息类型
     * @param resourceModel 资源模块
     * @param categoryId    分类id
     * @param categoryName  分类名称
     * @return intent
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType, String resourceModel, String categoryId, String categoryName) {
        // All eight values are stored as strings under fixed keys, so the fragment must read them
        // with these exact names; a null argument is stored as a null extra.
        Intent intent = new Intent(context, ChapterSummary.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
        intent.putExtra("resource_model", resourceModel);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // When restoring, the fragment manager has already put the earlier fragment back, so
        // returning here avoids building and adding a second one.
        if (savedInstanceState != null) return;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = ChapterSummaryFragment.newInstance(getIntent().getExtras());
        ft.add(R.id.content_frame, f).commit();
    }
}
