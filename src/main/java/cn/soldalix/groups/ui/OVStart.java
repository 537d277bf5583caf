/*
 * Runs the main screen in a guest mode built on Main: it fills in an empty user id when nobody is
 * signed in, supplies guest fragments, turns several base class hooks into no-ops and queries a
 * client version instead. After creation it posts a runnable to the main thread, and showStartTip
 * can show a one-button dialog that onDestroy dismisses.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.ClientVersionManager;
import cn.soldalix.groups.logic.TipManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.fragment.CardMessageListFragment;
import cn.soldalix.groups.ui.fragment.GuestHeaderFragment;
import cn.soldalix.groups.ui.fragment.ImageHiddenFragment;
import cn.soldalix.groups.ui.fragment.MainLeftMenuFragment;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

public class OVStart extends Main {
    private TextView titleView;
    private ClientVersionManager sessionManager;
    ConfirmDialog confirmDialog;

    @Override
    public final void switchGroupPage(String groupId, String groupNumber, String groupName, String groupType, boolean refresh) {
        // Base switching runs first; the title and the right image button are then adjusted on
        // every switch.
        super.switchGroupPage(groupId, groupNumber, groupName, groupType, refresh);
        // titleView stays null until super.onCreate has returned, so a switch made during base
        // creation skips this step.
        if (groupName == null && titleView != null) {
            titleView.setText(R.string.app_name);
        }
        ImageView imgView = getRightImgBtn();
        imgView.setVisibility(View.GONE);
    }

    @Override
    protected final boolean skipsLoginCheck() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so the field is set if the base class calls
        // initGroupDataManager while it is creating.
        sessionManager = new ClientVersionManager(getApplicationContext());
        // A guest has no user id: the tour's groups are stored and read under the empty one.
        if (!UserInfo.checkLogin()) {
            UserInfo.getInstance().setUserId("");
        }
        super.onCreate(savedInstanceState);
        titleView = getTitleText();
        if (null != titleView && 0 >= titleView.length()) {
            titleView.setText(R.string.app_name);
        }
        // Posting defers the runnable until onCreate and the current main-thread message have
        // finished.
        new Handler().post(new OVStartDelayRunnable(this));
    }

    /**
     * 有待提示的信息时，弹出提示对话框
     */
    static void showStartTip(OVStart start) {
        // A finishing activity is skipped, since a dialog shown then would outlive its window.
        if (!start.isFinishing()) {
            String tip = TipManager.getStartTip(start);
            if (!StringUtils.isEmpty(tip)) {
                // Kept in the field so onDestroy can dismiss it; an empty or null tip shows
                // nothing.
                start.confirmDialog = UiHelper.createConfirmDialog(start);
                UiHelper.applyDialogStyle(start.confirmDialog);
                start.confirmDialog.setTitle(R.string.tip);
                start.confirmDialog.setMessage(tip);
                start.confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, start.getString(R.string.ok),
                        new OVStartTipOkListener(start));
                start.confirmDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing avoids the leaked-window error Android raises
        // when an activity is destroyed with a dialog open.
        if (null != confirmDialog && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Empty bodies here and in the similar hooks below turn those base class steps into no-ops for
     * this activity.
     */
    @Override
    protected final void showWelcomeCoverIfNeeded() {
    }

    @Override
    protected final void checkRatingPrompt() {
    }

    @Override
    protected final void registerGroupReceiver() {
    }

    @Override
    protected final MainLeftMenuFragment createLeftFragment() {
        return GuestHeaderFragment.newInstance();
    }

    @Override
    protected final CardMessageListFragment createMainFragment() {
        return new ImageHiddenFragment();
    }

    @Override
    protected final void applyFloatingSettings() {
    }

    @Override
    protected final synchronized void initGroupDataManager() {
        // Uses the current user id, which for a guest is the empty string set in onCreate.
        sessionManager.queryExclusiveVersion(UserInfo.getInstance().getUserId());
    }

    @Override
    protected final synchronized void syncNotifyGroups() {
    }

    /**
     * 创建启动 Intent
     *
     * @param context context
     * @return intent
     */
    public static Intent getStartIntent(Context context) {
        final Intent intent = new Intent(context,
                OVStart.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing OVStart, handing it this intent after
        // clearing whatever sits above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
