/*
 * Opens PraxisListFragment2 for one chapter in a group. createIntent stores the chapter id and
 * name, the group number and any preselected ids. enableMySelf and setType can add the IS_MY_SELF
 * flag and a type string to the same intent, and onCreate forwards all extras as the fragment
 * arguments.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PraxisListFragment2;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public class SelectPraxisList extends MGBaseFragmentActivity {
    
    public static Intent createIntent(Context ctx, String toId,String toName,String number,ArrayList<String> ids) {
        Intent intent =  new Intent(ctx, SelectPraxisList.class)
        .putExtra("chapter_id", toId)
        .putExtra("chapter_name", toName)
                .putExtra("group_number", number);
        // selected_ids_in is added only for a non-empty list.
        if (ids != null && !ids.isEmpty()) {
            intent.putExtra("selected_ids_in", ids);
        }
        return intent;
    }

    /**
     * The key is upper-case IS_MY_SELF, unlike the lower-case my_self that SelectPraxisType
     * writes. Bundle keys are case-sensitive, so the reader must use this exact spelling.
     */
    public static void enableMySelf(Intent intent) {
        intent.putExtra("IS_MY_SELF", true);
    }

    public static void setType(Intent intent,String type) {
        intent.putExtra("type", type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, PraxisListFragment2.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
