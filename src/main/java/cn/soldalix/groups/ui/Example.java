/*
 * Hosts one of two message-detail fragments in the shared content_frame layout, chosen from the
 * launching intent. Callers build the intent with createIntent and may then mark it with
 * markCommonExample or putGroupType; onCreate passes the whole extras bundle unchanged to
 * whichever fragment it picks.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CommonExampleFragment;
import cn.soldalix.groups.ui.fragment.ExampleFragment;
import cn.soldalix.hn.yhqjyj.R;

public class Example extends MGBaseFragmentActivity {

    /**
     * 创建 intent
     * @param context 上下文
     * @param msgId   消息id
     * @param categoryId 消息分类id
     * @return  arguments {@link ExampleFragment#newInstance(android.os.Bundle)}
     */
    public static Intent createIntent(Context context, String msgId, String categoryId, String title) {
        Intent i = new Intent(context, Example.class);
        i.putExtra("msg_id", msgId);
        i.putExtra("category_id", categoryId);
        i.putExtra("title", title);
        return i;
    }

    /**
     * Any call selects CommonExampleFragment; an intent without this flag reads as 0 in onCreate
     * and gets ExampleFragment.
     */
    public static void markCommonExample(Intent i) {
        i.putExtra("common_example", 1);
    }

    public static void putGroupType(Intent i, String groupType) {
        i.putExtra("group_type", groupType);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when UiHelper.handleBackPressed returns false.
        if(!UiHelper.handleBackPressed(this))
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Intent i = getIntent();
        int commonExample = i.getIntExtra("common_example", 0);
        // On recreation the fragment manager restores the fragment already in content_frame, so
        // adding it only on first launch avoids a second copy.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, commonExample == 0 ? ExampleFragment.newInstance(i.getExtras()) :
                    CommonExampleFragment.newInstance(i.getExtras()))
                    .commit();
        }
    }
}
