/*
 * Hosts StudentShoeInfoFragment in content_frame. newIntent carries a contact id, a group number
 * and a shoe size, and onCreate forwards those extras on first creation.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.StudentShoeInfoFragment;
import cn.soldalix.hn.yhqjyj.R;

public class StudentShoeInfo extends MGBaseFragmentActivity {
    /**
     * The shoe size travels as a String under the generic text key, the same key
     * SubscriberDetail.putTextExtra writes, and not as a number.
     */
    public static Intent newIntent(Context context, String contact_id, String groupNumber, String shoeSize) {
        Intent i = new Intent(context, StudentShoeInfo.class);
        i.putExtra("contact_id", contact_id);
        i.putExtra("group_number", groupNumber);
        i.putExtra("text", shoeSize);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        // On recreation the restored fragment stays and no new one is added.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.content_frame, StudentShoeInfoFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
