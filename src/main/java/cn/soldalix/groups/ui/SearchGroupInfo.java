/*
 * Hosts SearchGroupInfoFragment in content_frame with the launch intent's extras as its arguments.
 * createIntent stores the group id, number and name, plus an integer select_type. putText can add
 * a school record converted to a JSON string under text, so the record travels as a plain string
 * extra.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.logic.transport.data.SchoolResponse;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SearchGroupInfoFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SearchGroupInfo extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName, int selectType) {
        Intent intent = new Intent(context, SearchGroupInfo.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("select_type", selectType);
        return intent;
    }


    /**
     * info must be non-null because toJson is called on it directly. A second call replaces the
     * earlier text value, since extras keep one value per key.
     */
    public static void putText(Intent intent, SchoolResponse.SchoolInfo2 info) {
        intent.putExtra("text", info.toJson());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added only on a fresh start, so a restored activity keeps the fragment
        // state it already had.
        if (savedInstanceState == null) {
            ft.add(R.id.content_frame, SearchGroupInfoFragment.newInstance(getIntent().getExtras()));
            ft.commit();
        }
    }

}
