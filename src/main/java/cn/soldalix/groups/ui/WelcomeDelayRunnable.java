/*
 * Runnable that calls Welcome.launchNextScreen again for its Welcome; launchNextScreen posts it
 * for each delayed retry.
 */
package cn.soldalix.groups.ui;

final class WelcomeDelayRunnable implements Runnable {

    final Welcome welcome;

    WelcomeDelayRunnable(final Welcome welcome) {
        this.welcome = welcome;
    }

    @Override
    public void run() {
        Welcome.launchNextScreen(welcome);
    }
}
