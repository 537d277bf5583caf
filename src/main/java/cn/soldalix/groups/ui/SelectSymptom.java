/*
 * Hosts SymptomFragment for picking entries, with preselected ids and a title. createIntent fixes
 * select_mode at 2 and stores the group number. enablePAttendance, setData, enableExtraLeave and
 * setRemark each add one more extra to the same intent before it is started, and onCreate passes
 * every extra to the fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SymptomFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public class SelectSymptom extends MGBaseFragmentActivity {
    
    public static Intent createIntent(Context context, ArrayList<String> ids, String groupNumber, String title) {
        Intent intent = new Intent(context, SelectSymptom.class);
        // Only a non-empty id list is stored, so a missing selected_ids_in key means nothing is
        // preselected.
        if(ids != null && !ids.isEmpty()) {
            intent.putExtra("selected_ids_in", ids);
        }
        intent.putExtra("title", title);
        // select_mode is always the int 2; no helper here changes it.
        intent.putExtra("select_mode", 2);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * The flag setters only ever store true. Leaving them uncalled gives the false case, because
     * the key is simply absent.
     */
    public static void enablePAttendance(Intent intent) {
        intent.putExtra("pAttendance", true);
    }

    public static void setData(Intent intent,String data) {
        intent.putExtra("data", data);
    }

    public static void enableExtraLeave(Intent intent) {
        intent.putExtra("extra_leave", true);
    }

    public static void setRemark(Intent intent,String remark) {
        intent.putExtra("remark", remark);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, SymptomFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
