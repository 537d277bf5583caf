package cn.soldalix.groups.ui;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.database.DbSqlUtils;

/**
 * Posted first by Welcome: with a stored login the session is loaded while the cover shows, so
 * the main screen opened by the launch finds the user ready.
 */
final class WelcomeStartRunnable implements Runnable {

    final Welcome welcome;

    WelcomeStartRunnable(final Welcome welcome) {
        this.welcome = welcome;
    }

    @Override
    public void run() {
        if (!welcome.isFinishing() && DbSqlUtils.LoginChecker.isLoggedIn(welcome)) {
            MGApp.initSession();
        }
    }
}
