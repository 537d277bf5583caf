/*
 * Password change screen that runs ChangePwdFragment with the launching intent's extras. newIntent
 * starts it with no extras, while newIntentWithCredentials supplies account name, old password and
 * token, which makes skipsLoginCheck return true.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ChangePwdFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 修改密码界面
 */
public class ChangePwd extends MGBaseFragmentActivity {

    /**
     * 创建一个可以用来打开修改密码界面的Intent
     *
     * @param context 上下文
     * @return Intent
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, ChangePwd.class);
        return intent;
    }

    public static Intent newIntentWithCredentials(Context context, String accountName, String oldPwd, String token) {
        Intent intent = new Intent(context, ChangePwd.class)
                .putExtra("account_name", accountName)
                .putExtra("old_pwd", oldPwd)
                .putExtra("token", token);
        return intent;
    }

    @Override
    protected final boolean skipsLoginCheck() {
        Intent intent = getIntent();
        // True only when both account_name and token are present, as newIntentWithCredentials
        // always sets; old_pwd is not required. An intent from newIntent has neither, so this
        // returns false.
        return intent.hasExtra("account_name") && intent.hasExtra("token");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (savedInstanceState == null) {
            // For an intent from newIntent, getExtras returns null because no extras were put, and
            // that null is what newInstance receives.
            ft.add(R.id.content_frame, ChangePwdFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
