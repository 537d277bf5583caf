/*
 * Shows the homework grading screen: the message id given to newIntent travels as the msg_id
 * extra, and the whole extras bundle becomes the arguments of HomeWorkGradeFragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.HomeWorkGradeFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 作业评分
 */
public class HomeworkScore extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String msgId){
        Intent intent = new Intent(context, HomeworkScore.class);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Skipped on recreation because the fragment manager restores the previously added grading
        // fragment on its own.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.content_frame, HomeWorkGradeFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
