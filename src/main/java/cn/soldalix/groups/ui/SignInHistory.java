/*
 * Launches an Activity whose whole content is SignInHistoryFragment. newIntent puts a message id,
 * contact name and long time into the Intent, and onCreate passes that Intent's extras Bundle to
 * the fragment inside content_frame.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SignInHistoryFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SignInHistory extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String msgId,String contactName,long time){
        Intent intent = new Intent(context, SignInHistory.class);
        intent.putExtra("msg_id",msgId);
        intent.putExtra("contact_name",contactName);
        // time uses the long overload, so the value must be read back as a long; an int read would
        // not find it and would return the default instead.
        intent.putExtra("time",time);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        Fragment f = SignInHistoryFragment.newInstance(getIntent().getExtras());
        // There is no savedInstanceState check, so replace also runs after recreation and swaps
        // out any restored fragment for one rebuilt from the same extras.
        fm.beginTransaction().replace(R.id.content_frame, f).commit();
    }
}
