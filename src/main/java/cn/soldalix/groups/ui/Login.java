/*
 * Entry screen for signing in: if login data already exists it starts a session and jumps to the
 * main screen, otherwise it shows LoginFragment and clears pending notifications. newIntent and
 * newTaskIntent differ only in their flags, both built on createIntent.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.NotifyDispatcher;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.LoginFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 登录
 */
public class Login extends MGBaseFragmentActivity {
	/**
	 * 创建 Intent
	 * 
	 * @param context
	 *            上下文信息
	 *            
	 * @return Intent
	 */
	public static Intent newIntent(Context context) {
		// setFlags replaces any flags with CLEAR_TOP alone, so an existing Login lower in the task
		// has everything above it removed and, without SINGLE_TOP, is itself recreated.
		return createIntent(context).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/**
	 * 创建 Intent，复用栈顶已有的登录页
	 *
	 * @param context
	 *            上下文信息
	 * @return Intent
     */
	public static Intent newTaskIntent(Context context) {
		// addFlags keeps flags already set; with SINGLE_TOP plus CLEAR_TOP an existing Login
		// receives the intent instead of being recreated.
		return createIntent(context).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, Login.class);
	}

	@Override
	protected final boolean skipsLoginCheck() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 如果已有登录数据，则启动系统页面。否则登录
		boolean loggedIn = DbSqlUtils.LoginChecker.isLoggedIn(this);
		if (loggedIn) {
			// The session is set up before the main intent starts, and finish() removes Login so
			// back does not return to it.
			MGApp.initSession();
            startActivity(MGApp.createMainIntent(this, true));
			finish();
		} else {
			setContentView(R.layout.content_frame);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// The notification clearing below sits outside this check, so it also runs when the
			// activity is recreated.
			if (savedInstanceState == null) {
				fragmentTransaction.add(R.id.content_frame, LoginFragment.newInstance()).commit();
			}
			// 当打开登录界面时，清理通知。
			NotifyDispatcher.clearNotifications(this);
			NotificationManagerCompat.from(this).cancel(4101);
		}
	}
}
