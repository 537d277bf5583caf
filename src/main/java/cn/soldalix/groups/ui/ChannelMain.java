/*
 * Full-screen two-panel screen that keeps the display on: the left container gets a
 * BaseInspectionFragment and the right a ChannelRightFragment, both built from the same extras
 * (message id, group id, group number). The left fragment is given the right panel's FrameLayout
 * and the right fragment is given the left fragment, so the two are wired to each other here.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.BaseInspectionFragment;
import cn.soldalix.groups.ui.fragment.ChannelRightFragment;
import cn.soldalix.hn.yhqjyj.R;

public class ChannelMain extends MGBaseFragmentActivity {

    private FrameLayout rightPanel;

    public static Intent newIntent(Context context, String msgId, String groupId, String groupNumber) {
        Intent intent = new Intent(context, ChannelMain.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which Android enforces with an
        // exception, so this order must be kept.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.channel_main);

        rightPanel = (FrameLayout) findViewById(R.id.channel_right);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        BaseInspectionFragment f = BaseInspectionFragment.newInstance(getIntent().getExtras());
        f.setRightPanel(rightPanel);
        ft.add(R.id.channel_left, f).commit();

        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        ChannelRightFragment ref = ChannelRightFragment.newInstance(getIntent().getExtras());
        // Two separate transactions are committed, and each cross-reference is set on its fragment
        // before that fragment's commit.
        ref.setInspectionFragment(f);
        ft.add(R.id.channel_right, ref).commit();
    }
}
