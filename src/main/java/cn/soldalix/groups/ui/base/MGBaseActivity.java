/*
 * Base activity that keeps users signed in. In onCreate, an activity that does not skip the login
 * check and finds no user id opens the login screen, broadcasts FINISH_ACTIVITIES and finishes
 * itself. Otherwise it registers a FinishReceiver for that broadcast, but only if it applies the
 * login check. It always registers a KickOutForwarder with MGApp. A KICK_OUT intent goes through
 * the forwarder and MessageHandler to dispatchMessage, which opens the login screen and finishes
 * every receiving activity. Activities that skip the check have no receiver, so they survive the
 * broadcast. onDestroy unregisters whatever onCreate registered.
 */
package cn.soldalix.groups.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.IntentHandler;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.util.AppLogger;

import java.lang.ref.WeakReference;

@SuppressLint("Registered")
public class MGBaseActivity extends ListenerActivity {

    /**
     * Starts the login intent from MGApp first and then broadcasts the finish request. The login
     * screen is launched before the other activities close.
     */
    static void backToLogin(Context context) {
        AppLogger.log("MGBaseActivity", "backToLogin " + context.getClass().getSimpleName());
        context.startActivity(MGApp.getInstance().getLoginIntent(context));
        finishActivities(context);
    }

    /**
     * Uses LocalBroadcastManager on the application context, so only receivers in this process
     * registered with it can hear the broadcast. Delivery is asynchronous, which means the
     * activities finish after this method returns.
     */
    public static void finishActivities(Context context) {
        AppLogger.log("MGBaseActivity", "finishActivities");
        Intent finishIntent = new Intent("cn.soldalix.hn.yhqjyj.action.FINISH_ACTIVITIES");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(finishIntent);
    }

    /**
     * Treats a user id that StringUtils.isEmpty reports as empty as the logged-out state.
     */
    public static boolean isLoggedOut() {
        return StringUtils.isEmpty(UserInfo.getInstance().getUserId());
    }

    /**
     * Created during construction on the main thread. That binds the Handler to the main Looper,
     * so dispatchMessage always runs there.
     */
    private final MessageHandler messageHandler = new MessageHandler(this);
    private KickOutForwarder kickOutForwarder;
    private FinishReceiver finishReceiver;

    private boolean started;
    private boolean resumed;

    public MGBaseActivity() {
    }

    /**
     * Only message 1 is handled. The action is checked again, and nothing happens if this activity
     * is already finishing, so a kick-out that arrives during teardown does not start the login
     * screen a second time.
     */
    final void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Intent intent = (Intent) msg.obj;
                if ("cn.soldalix.hn.yhqjyj.action.KICK_OUT".equals(intent.getAction()) && !isFinishing()) {
                    startActivity(MGApp.getInstance().getLoginIntent(this));
                    finishActivities(this);
                }
                break;
        }
    }

    /**
     * Returning true lets the screen open with no user id, and it also stops the FinishReceiver
     * from being registered.
     */
    protected boolean skipsLoginCheck() {
        return false;
    }

    public final boolean isStarted() {
        return started;
    }

    public final boolean isActivityResumed() {
        return resumed;
    }

    /**
     * For the power key, returning false without calling super keeps the event away from this
     * activity's views and key callbacks.
     */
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
        // MGApp is initialized before isLoggedOut reads UserInfo.
        MGApp.getInstance().ensureInitialized();

        boolean skipsLoginCheck = skipsLoginCheck();
        if (!skipsLoginCheck && isLoggedOut()) {
            // 当前未登入
            backToLogin(this);
            // 直接finish
            finish();
        } else {
            if (!skipsLoginCheck) {
                finishReceiver = new FinishReceiver(this);
                LocalBroadcastManager.getInstance(getApplicationContext())
                        .registerReceiver(finishReceiver, new IntentFilter("cn.soldalix.hn.yhqjyj.action" +
                                                                                                                         ".FINISH_ACTIVITIES"));
            }

            // The forwarder is created once per instance and registered for the KICK_OUT action.
            // It stays registered until onDestroy.
            if (kickOutForwarder == null) {
                kickOutForwarder = new KickOutForwarder(messageHandler);
            }
            MGApp.registerIntentHandler(kickOutForwarder, "cn.soldalix.hn.yhqjyj.action.KICK_OUT");
        }
    }

    @Override
    protected void onDestroy() {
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
        // started and resumed follow the lifecycle and are set after super. Each change is also
        // reported to MGApp, which gets this activity on start and resume.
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

    /**
     * Holds the activity through a WeakReference, so a receiver that is still registered does not
     * keep a collected activity alive. A cleared reference is ignored. MGBaseFragmentActivity also
     * uses this class.
     */
    static final class FinishReceiver extends BroadcastReceiver {

        private WeakReference<Activity> activityRef;

        public FinishReceiver(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            Activity activity = activityRef.get();
            if (activity != null) {
                AppLogger.log("MGBaseActivity", "finishing " + activity.getClass().getSimpleName());
                activity.finish();
            }
        }
    }

    /**
     * Turns each KICK_OUT intent into message 1 on the activity's Handler. dispatchMessage then
     * runs on that Handler's thread, whatever thread handleIntent was called on.
     */
    private final static class KickOutForwarder extends IntentHandler {

        private Handler handler;

        public KickOutForwarder(Handler handler) {
            this.handler = handler;
        }

        @Override
        protected final void handleIntent(Intent intent) {
            handler.obtainMessage(1, intent).sendToTarget();
        }
    }

    private static final class MessageHandler extends Handler {

        private MGBaseActivity activity;

        public MessageHandler(MGBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void handleMessage(Message msg) {
            activity.dispatchMessage(msg);
        }
    }
}
