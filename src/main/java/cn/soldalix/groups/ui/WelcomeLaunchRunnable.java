package cn.soldalix.groups.ui;

/**
 * Posted 1.5 s after Welcome starts; it routes on to the main or login screen.
 */
final class WelcomeLaunchRunnable implements Runnable {

    final Welcome welcome;

    WelcomeLaunchRunnable(final Welcome welcome) {
        this.welcome = welcome;
    }

    @Override
    public void run() {
        // A splash already closed, for example by the system, routes nowhere.
        if (!welcome.isFinishing()) {
            Welcome.launchNextScreen(welcome);
        }
    }
}
