/*
 * Hosts a CookBookTableFragment that shows one recipe entry, given by a message id, a title and a
 * group number.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CookBookTableFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 食谱的详情的类别
 */
public class CookBookTable extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String msgID, String title, String groupNumber) {
        Intent i = new Intent(context, CookBookTable.class);
        i.putExtra("msg_id", msgID);
        i.putExtra("title", title);
        i.putExtra("group_number", groupNumber);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        Intent i = getIntent();
        // Added only on first creation, because the fragment manager restores the earlier fragment
        // on recreation and adding again would show two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    CookBookTableFragment.newInstance(i.getExtras())).commit();
        }
    }

}
