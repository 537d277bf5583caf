/*
 * FragmentActivity twin of MGBaseActivity. It shares that class's logged-out check, login
 * redirect, finish broadcast and FinishReceiver, and it has its own kick-out forwarder and Handler
 * that call dispatchMessage. It differs in one way: shouldRegisterFinishReceiver decides whether
 * to register the receiver, and by default it follows skipsLoginCheck. onDestroy undoes the
 * registrations, and the start and resume callbacks keep the flags and MGApp up to date.
 */
package cn.soldalix.groups.ui.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import cn.soldalix.groups.IntentHandler;
import cn.soldalix.groups.MGApp;

@SuppressLint("Registered")
public class MGBaseFragmentActivity extends ListenerFragmentActivity {


    /**
     * Handles only message 1. For a KICK_OUT intent on an activity that is not finishing, it
     * starts the login screen and broadcasts the request to finish all activities.
     */
    final void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Intent intent = (Intent) msg.obj;
                if ("cn.soldalix.hn.yhqjyj.action.KICK_OUT".equals(intent.getAction()) && !isFinishing()) {
                    startActivity(MGApp.getInstance().getLoginIntent(this));
                    MGBaseActivity.finishActivities(this);
                }
                break;
        }
    }

    /**
     * True lets this screen open without a user id. By default it also turns off the finish
     * receiver.
     */
    protected boolean skipsLoginCheck() {
        return false;
    }

    /**
     * Subclasses can override this to listen for the finish broadcast even when they skip the
     * login check, or to opt out of it while still checking.
     */
    protected boolean shouldRegisterFinishReceiver() {
        return !skipsLoginCheck();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 屏蔽电源键
        if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MGApp.getInstance().ensureInitialized();

        boolean skipsLoginCheck = skipsLoginCheck();
        if (!skipsLoginCheck && MGBaseActivity.isLoggedOut()) {
            // 当前未登入
            MGBaseActivity.backToLogin(this);
            // 直接finish
            finish();
        } else {
            // Runs only on the logged-in path. A logged-out activity registers nothing, because it
            // is already finishing.
            if (shouldRegisterFinishReceiver()) {
                finishReceiver = new MGBaseActivity.FinishReceiver(this);
                LocalBroadcastManager.getInstance(getApplicationContext())
                        .registerReceiver(finishReceiver, new IntentFilter("cn.soldalix.hn.yhqjyj.action" +
                                                                                                                         ".FINISH_ACTIVITIES"));
            }

            // The forwarder is registered on each onCreate of this instance and unregistered in
            // onDestroy.
            if (kickOutForwarder == null) {
                kickOutForwarder = new FragmentKickOutForwarder(messageHandler);
            }
            MGApp.registerIntentHandler(kickOutForwarder, "cn.soldalix.hn.yhqjyj.action.KICK_OUT");
        }
    }

    @Override
    protected void onDestroy() {
        // Each registration is undone only if it was made, and the fields are then cleared so they
        // cannot be released twice.
        super.onDestroy();
        if (kickOutForwarder != null) {
            MGApp.unregisterIntentHandler(kickOutForwarder);
            kickOutForwarder = null;
        }
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Flags are updated after super. MGApp is told about pause and stop transitions, and it
        // receives this activity on resume and start.
        resumed = false;
        MGApp.getInstance().activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        MGApp.getInstance().activityResumed(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        MGApp.getInstance().activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        MGApp.getInstance().activityStopped();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        MGApp.getInstance().userInteracted();
    }

    public final boolean isStarted() {
        return started;
    }

    public final boolean isActivityResumed() {
        return resumed;
    }

    /**
     * Built when the activity is constructed, which happens on the main thread, so kick-out
     * messages are handled there.
     */
    private final FragmentMessageHandler messageHandler = new FragmentMessageHandler(this);
    private FragmentKickOutForwarder kickOutForwarder;
    private MGBaseActivity.FinishReceiver finishReceiver;
    private boolean started;
    private boolean resumed;

    /**
     * Posts each received intent as message 1 to the Handler, which then calls dispatchMessage.
     */
    private final static class FragmentKickOutForwarder extends IntentHandler {

        private Handler handler;

        public FragmentKickOutForwarder(Handler handler) {
            this.handler = handler;
        }

        @Override
        protected final void handleIntent(Intent intent) {
            handler.obtainMessage(1, intent).sendToTarget();
        }
    }

    /**
     * Hands every message to the activity's dispatchMessage, which acts only on what 1.
     */
    private static final class FragmentMessageHandler extends Handler {

        private MGBaseFragmentActivity activity;

        public FragmentMessageHandler(MGBaseFragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void handleMessage(Message msg) {
            activity.dispatchMessage(msg);
        }
    }
}
