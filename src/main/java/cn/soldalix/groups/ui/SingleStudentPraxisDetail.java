/*
 * Hosts PraxisAnswerResultFragment in content_frame. newIntent stores a message id, contact id and
 * subtitle as extras, and onCreate hands the whole extras Bundle to the fragment, adding it only
 * on first creation.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.PraxisAnswerResultFragment;
import cn.soldalix.hn.yhqjyj.R;

public class SingleStudentPraxisDetail extends MGBaseFragmentActivity {
    /**
     * The string keys are the only link to the fragment's arguments, because onCreate forwards the
     * extras unchanged; renaming a key here changes what the fragment receives.
     */
    public static Intent newIntent(Context context, String msgId,String contactId,String subTitle){
        Intent intent = new Intent(context, SingleStudentPraxisDetail.class);
        intent.putExtra("msg_id",msgId);
        intent.putExtra("contact_id",contactId);
        intent.putExtra("sub_title",subTitle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();

        Fragment f = PraxisAnswerResultFragment.newInstance(getIntent().getExtras());
        // Skipping the add on recreation lets the restored fragment stay as the single child of
        // content_frame.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.content_frame, f).commit();
        }
    }

}
