/*
 * Runs VScreenInspectionFragment in a fullscreen, titleless window that keeps the display on.
 * newIntent fixes the role and check_msg extras alongside the caller's ids, back presses go first
 * to UiHelper, and onCreate replaces content_frame's fragment every time it runs.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.view.WindowManager;

import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.VScreenInspectionFragment;
import cn.soldalix.hn.yhqjyj.R;

public class VScreenInspection extends MGBaseFragmentActivity {

    /**
     * msgId names the channel watched (the screen's id as text) and groupNumber the screen's group.
     */
    public static Intent newIntent(Context context, String msgId, long clazzId, String groupNumber) {
        // clazzId is stored under vscreen_id as a long, so it must be read back as a long.
        Intent intent = new Intent(context, VScreenInspection.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("vscreen_id", clazzId);
        // Every Intent built here carries role 2 and check_msg false, whatever the caller passes;
        // these two keys have no parameters.
        intent.putExtra("role", 2);
        intent.putExtra("check_msg", false);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // A true result from the helper consumes the press and keeps the Activity open; false
        // falls through to the default back behaviour.
        if (UiHelper.handleBackPressed(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView. Requesting a feature after content
        // is set throws, so this call has to stay above that line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        //保持屏幕常亮 display wake lock
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.content_frame);
        final FragmentManager fm = getSupportFragmentManager();
        // There is no savedInstanceState guard, so after recreation replace discards any restored
        // fragment and installs one rebuilt from the original extras.
        fm.beginTransaction().replace(R.id.content_frame, VScreenInspectionFragment.newInstance(getIntent().getExtras())).commit();
    }
}
