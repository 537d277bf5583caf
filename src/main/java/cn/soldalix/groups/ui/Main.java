/*
 * Runs the current user's home screen: a DrawerLayout with a left menu and six content frames,
 * where the public switchGroupPage picks one frame and its fragment from the group type string and
 * reshapes the title bar buttons and badges to match. Replies handed to onTransportMessage are
 * posted to messageHandler2 and handled on the main thread by handleTransportResult, which
 * branches on the header code. A Handler loop refetches notify groups every two minutes while
 * MGApp reports state 1. Loader 101 keeps contactList in step with the group table, and loader 100
 * refreshes the title for the group on screen.
 */
package cn.soldalix.groups.ui;

import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.Loader;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CourseLogic;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UnreadCounter;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.VersionCheckTask;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.list.AsyncDataLoader;
import cn.soldalix.groups.logic.list.GroupInfoLoader;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.logic.transport.data.CoverData;
import cn.soldalix.groups.logic.transport.data.MessageListResponse2;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CardMessageListFragment;
import cn.soldalix.groups.ui.fragment.CollegeCourseFragment;
import cn.soldalix.groups.ui.fragment.CourseFragment;
import cn.soldalix.groups.ui.fragment.CrmFragment;
import cn.soldalix.groups.ui.fragment.MainLeftMenuFragment;
import cn.soldalix.groups.ui.fragment.SubjectFragment;
import cn.soldalix.groups.ui.fragment.SubscriberFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.ui.view.FloatingLayer;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.ui.view.TitleBar;
import cn.soldalix.groups.util.BackInterceptor;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.util.VersionUtils;
import cn.soldalix.hn.yhqjyj.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 程序的主界面
 */
public class Main extends MGBaseFragmentActivity implements Handler.Callback, LoaderManager.LoaderCallbacks,
        DrawerLayout.DrawerListener, View.OnClickListener, TransportResponse.ResponseListener,
        ActionSheet.ActionSheetListener, FloatingLayer.FloatingLayerListener {

    /**
     * Message id for the notify-group loop: syncNotifyGroups posts it with a 120000 ms delay and
     * handleMessage either runs another sync or only posts it again.
     */
    private static final int HANDLER_REFRESH_NOTIFY = 1;

    /** 显示悬浮窗 */
    private static final int HANDLER_SHOW_FLOATING = 2;

    /** 打开侧抽屉后显示悬浮层 */
    private static final int HANDLER_SHOW_FLOATING_DELAY = 3;

    /**
     * Right title button; switchGroupPage sets its icon and visibility per group type and onClick
     * picks its action from groupType.
     */
    private ImageView rightImgBtn;
    private ImageView leftMenuBtn;
    private TextView titleText;

    /**
     * Notify button and its badge; every group change in switchGroupPage hides both.
     */
    private ImageView notifyBtn;
    private NotifyNumberView notifyNum;
    /**
     * Hint badges on the title buttons: setFloatingIndex writes the left one and
     * updateFloatingContact the right one, with -1 as the hint value and 0 to clear.
     */
    private NotifyNumberView leftNotifyNum;
    private NotifyNumberView rightNotifyNum;

    /**
     * Built in onCreate with MainDoubleTapListener; package-private, like mainFragment, so other
     * classes in this package can reach it.
     */
    GestureDetectorCompat gestureDetector;

    /**
     * Created once by showProgress and reused; a reply with code 2817 and onDestroy dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Built on the first right-button click for a type "6" group, holding action ids 0 (exit
     * course) and 1 (cancel).
     */
    private ActionSheet titlePopupMenu;

    private DrawerLayout drawerLayout;
    private View leftMenuView;
    private MainLeftMenuFragment leftMenuFragment;
    CardMessageListFragment mainFragment;
    private CourseFragment courseFragment;
    private CollegeCourseFragment collegeCourseFragment;
    private SubscriberFragment subscriberFragment;
    private SubjectFragment subjectFragment;
    private CrmFragment crmFragment;

    private FrameLayout contentFrame;
    private FrameLayout courseFrame;
    private FrameLayout collegeCourseFrame;
    private FrameLayout subscriberFrame;
    private FrameLayout subjectFrame;
    private FrameLayout crmFrame;
    /**
     * All six content frames in the order set in onCreate; showOnlyView walks this array.
     */
    private View[] contentFrames;

    /**
     * Handle of the latest loadGroupData request; each initGroupDataManager call replaces it, and
     * onDestroy cancels the one held then.
     */
    private RequestHandle unreadCache;

    private TitleBar titleBar;

    /**
     * Identity of the group on screen; switchGroupPage writes groupName on every call and the
     * other three only when the id changes.
     */
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    /**
     * Type and id saved at the end of the last group change, read at the start of the next
     * switchGroupPage call before being overwritten.
     */
    private String currentType;
    private String lastGroupId;
    /**
     * SystemClock.uptimeMillis() when the last sync started; onResume runs a sync early once
     * 120000 ms have passed since then.
     */
    private long lastActiveTime;

    private MessageService2 groupNotifyFetcher;
    /**
     * -2 means not yet read: the first syncNotifyGroups loads it from the "query_notify_groups_ts"
     * preference (0 if absent), and a successful 1031 reply later replaces it.
     */
    private long notifyGroupsTs = -2;

    /**
     * Group list given to the main and subscriber fragments; filled synchronously in onCreate,
     * then refilled in place by loader 101.
     */
    private ArrayList<DbSqlUtils.CollectItem> contactList;

    private GroupLoader groupLoader;

    /**
     * Created in onCreate on the main thread; while it is null onTransportMessage drops replies.
     */
    private Handler messageHandler2;
    /**
     * True between onStart and onStop; a version reply opens the update screen while true and
     * posts a notification otherwise.
     */
    private boolean started2;
    /**
     * Set by closeDrawerIfNeeded(false) and consumed once in the next onStop.
     */
    private boolean drawerCloseFlag;
    private FloatingLayer floatingLayer;
    /**
     * True after showFloatingLayer and false once HANDLER_SHOW_FLOATING runs; onFloatingTrigger
     * branches on it.
     */
    private boolean floatingShown;
    private int floatingIndex;
    /**
     * Created with the activity, so its messages run on the main looper through this class's
     * handleMessage.
     */
    private Handler handler = new Handler(this);

    private GroupManager groupDataManager;

    private UnreadCounter.GroupUnreadResult unreadCounts;

    /**
     * @return An Intent object to launch this class.
     */
    public static Intent createIntent(Context context, boolean showProgress) {
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing Main; adding SINGLE_TOP
        // when showProgress is false reuses that instance through onNewIntent instead of finishing
        // and recreating it.
        Intent intent =  new Intent(context, Main.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!showProgress) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    public static void init() {
    }

    /**
     * Shows only the frame that is the same object as view and hides the rest; passing null hides
     * all six, as switchGroupPage does for an empty group id.
     */
    private void showOnlyView(View view) {
        for (View frame : contentFrames) {
            if (frame == view) {
                frame.setVisibility(View.VISIBLE);
            } else {
                frame.setVisibility(View.GONE);
            }
        }
    }

    /** 差评时的后续选择对话框 */
    static void showPoorEvaluationDialog(Main main) {
        // Static and handed the Main so each button listener holds it; the title is formatted with
        // the app name, negative is the tweet choice and positive the leave choice.
        ConfirmDialog dialog = UiHelper.createConfirmDialog(main);
        dialog.setTitle(main.getString(R.string.application_evaluation_poor_title,
                main.getString(R.string.app_name)));
        dialog.setButton(Dialog.BUTTON_NEGATIVE, main.getString(R.string.application_evaluation_tweet),
                new MainTweetClickListener(main));
        dialog.setButton(Dialog.BUTTON_POSITIVE, main.getString(R.string.application_evaluation_leave),
                new MainLeaveClickListener(main));
        dialog.show();
    }

    /**
     * Synchronized so the dialog is created once; later calls only change the message, and
     * KeyboardUtils.prepareDialog runs before every show.
     */
    private synchronized void showProgress(CharSequence message) {
        if (progressDialog == null) {
            progressDialog = UiHelper.createProgressDialog(this);
        }
        progressDialog.setMessage(message);
        KeyboardUtils.prepareDialog(progressDialog);
        progressDialog.show();
    }

    /**
     * Registered for the add, join and exit group actions; reloads group data unless the
     * "group_type" extra is exactly "16", so a broadcast without that extra also reloads.
     */
    private final class GroupReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final boolean  daily = intent.hasExtra("group_type")
                    && "16".equals(intent.getStringExtra("group_type"));
            if (!daily) {
                initGroupDataManager();
            }
        }
    }

    /**
     * 同步分组的通知
     */
    private final class NotifyTask extends AsyncTask<Object, Object, Object> {

        /**
         * Runs syncNotifyGroups on a worker thread; callers start it with executeParallel so it
         * goes to the thread pool instead of queuing behind serial AsyncTasks.
         */
        @Override
        protected Object doInBackground(Object... unused) {
            syncNotifyGroups();
            return null;
        }
    }

    /**
     * Keeps the last loaded group list and reloads it when the Groups content URI changes; Main
     * builds one in onCreate and returns it as loader 101.
     */
    static final class GroupLoader extends AsyncDataLoader {

        private String userId;
        private ArrayList<DbSqlUtils.CollectItem> groups;

        private boolean contentChangedFlag;

        private Loader.ForceLoadContentObserver observer;

        public GroupLoader(Context context, String userId) {
            super(context);
            this.userId = userId;
            // Content changes arriving within 200 ms of a load are folded into one later load
            // instead of one load each.
            setUpdateThrottle(200);
        }

        @Override
        public Object loadInBackground() {
            return loadGroups();
        }

        @Override
        public void deliverResult(Object data) {
            deliverGroups((ArrayList<DbSqlUtils.CollectItem>) data);
        }

        /**
         * A reset loader clears and drops the list; otherwise the list is cached and delivered
         * only while started, so a stopped loader hands it over at the next onStartLoading.
         */
        private void deliverGroups(ArrayList<DbSqlUtils.CollectItem> list) {
            if (isReset()) {
                // An async query came in while the loader is stopped. We
                // don't need the result.
                if (list != null) {
                    list.clear();
                }
                return;
            }

            this.groups = list;

            if (isStarted()) {
                // If the Loader is currently started, we can immediately
                // deliver its results.
                super.deliverResult(list);
            }
        }

        /**
         * Starts an asynchronous load of the group list data. If a previous
         * load has been completed, the result is delivered immediately.
         *
         * Must be called from the UI thread.
         */
        @Override
        protected void onStartLoading() {
            // A cached list, such as the one set through setGroups in onCreate, is delivered at
            // once before any reload.
            if (groups != null) {
                deliverGroups(groups);
            }

            // The observer is registered once and kept until onReset; passing false watches only
            // the exact Groups URI, not URIs beneath it.
            if (observer == null) {
                //  register the observer
                observer = new ForceLoadContentObserver();
                getContext().getContentResolver().registerContentObserver(DbTables.Groups.CONTENT_URI,
                        false, observer);
            }

            // Reloads when a change was recorded while stopped or when nothing is cached yet;
            // takeContentChanged comes first so its flag is consumed even when groups is null.
            if (takeContentChanged() || groups == null) {
                // If the data has changed since the last time it was loaded
                // or is not currently available, start a load.
                forceLoad();
            }
        }

        /**
         * Must be called from the UI thread.
         */
        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        /**
         * Called when the loader is being reset; stops watching for changes
         * and releases the loaded data.
         */
        @Override
        protected void onReset() {
            // Besides unregistering, this clears the cached list in place; as onCreate hands
            // contactList to setGroups, that can be the same list object Main holds.
            super.onReset();

            // Stop monitoring for changes.
            if (observer != null) {
                getContext().getContentResolver().unregisterContentObserver(observer);
                observer = null;
            }

            // Ensure the loader is stopped
            stopLoading();

            if (groups != null) {
                groups.clear();
            }
            groups = null;
        }

        @Override
        public void onCanceled(Object data) {
            // A cancelled load's list is never delivered, so it is cleared here.
            final ArrayList<DbSqlUtils.CollectItem> list = (ArrayList<DbSqlUtils.CollectItem>) data;
            super.onCanceled(list);
            if (list != null) {
                list.clear();
            }
        }

        @Override
        public void rollbackContentChanged() {
            // Records the rollback so the next takeContentChanged reports a change and the load is
            // retried.
            super.rollbackContentChanged();
            contentChangedFlag = true;
        }

        @Override
        public boolean takeContentChanged() {
            // The non-short-circuit | always calls super so its flag is cleared too; e.g. with
            // both flags true both are reset and true is returned once, the next call returning
            // false.
            boolean r = super.takeContentChanged() | contentChangedFlag;
            contentChangedFlag = false;
            return r;
        }

        /**
         * Seeds the cache so the first onStartLoading delivers it straight away and forces a load
         * only if the content changed.
         */
        public final void setGroups(ArrayList<DbSqlUtils.CollectItem> groups) {
            this.groups = groups;
        }

        /**
         * Queries the group list for the user given at construction; the loader calls it on a
         * worker thread and onCreate calls it once on the main thread.
         */
        public final ArrayList<DbSqlUtils.CollectItem> loadGroups() {
            return GroupManager.queryGroupList(
                    getContext(), userId);
        }
    }

    /**
     * Anchors the layer on the right button with index 1; offsetX is the touch padding minus the
     * title bar's right padding, and floatingShown sends the next onFloatingTrigger to the main
     * fragment.
     */
    public final void showFloatingLayer() {
        FloatingLayer fl = getFloatingLayer();
        Resources res = getResources();
        fl.setListener(this);
        final int offsetX = res.getDimensionPixelOffset(R.dimen.title_bar_btn_padding_touch)
                - res.getDimensionPixelOffset(R.dimen.title_bar_padding_right);
        fl.show(rightImgBtn, rightImgBtn, 1, offsetX, getString(R.string.floating_layer_03));
        floatingShown = true;
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View view) {
        // Only the left menu drawer dismisses the main fragment's input panel and refreshes the
        // menu's floating badge; the keyboard is hidden for any drawer.
        if (view == leftMenuView) {
            if (mainFragment != null) {
                mainFragment.dismissInputPanel();
            }
            leftMenuFragment.refreshFloatingBadge();
        }

        View currentView = getCurrentFocus();
        if (currentView != null) {
            KeyboardUtils.hideSoftInput(this, currentView);
        }
    }

    @Override
    public void onDrawerClosed(View view) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // While a drawer animates to rest the main fragment's floating layer is dismissed, so it
        // does not stay over the moving drawer.
        if (newState == DrawerLayout.STATE_SETTLING && mainFragment != null) {
            mainFragment.dismissFloatingLayer();
        }
    }

    protected final TextView getTitleText() {
        return titleText;
    }

    protected final ImageView getRightImgBtn() {
        return rightImgBtn;
    }

    /** 创建左侧抽屉 */
    protected MainLeftMenuFragment createLeftFragment() {
        return MainLeftMenuFragment.newInstance();
    }

    /** 创建主界面 */
    protected CardMessageListFragment createMainFragment() {
        return new CardMessageListFragment();
    }

    /**
     * Created on first use; onDestroy releases and nulls it, so a later call builds a new one.
     */
    private FloatingLayer getFloatingLayer() {
        if (floatingLayer == null) {
            floatingLayer = new FloatingLayer(this, this);
        }
        return floatingLayer;
    }

    /**
     * With the "show_floating_layer_index" preference on and index 0 the badge gets -1; otherwise
     * the index itself, e.g. preference on and i 3 gives 3, preference off and i 0 gives 0.
     */
    public final void setFloatingIndex(int i) {
        floatingIndex = i;
        if (leftNotifyNum != null) {
            final boolean should = AppPreferences.getBooleanPreference(getApplicationContext(), "show_floating_layer_index");
            if (should && floatingIndex == 0) {
                leftNotifyNum.setNumber(-1);
            } else {
                leftNotifyNum.setNumber(i);
            }
        }
    }

    @Override
    public final void onFloatingTrigger() {
        // The first trigger opens the drawer and, 500 ms later, lets the left menu show its layer;
        // drawerOpening makes later triggers take the else branch, which shows the layer in the
        // main fragment only after showFloatingLayer.
        if (!floatingShown && !drawerOpening) {
            drawerOpening = true;
            drawerLayout.openDrawer(leftMenuView);
            handler.sendEmptyMessageDelayed(HANDLER_SHOW_FLOATING_DELAY, 500);
        } else {
            if (floatingShown && mainFragment != null) {
                mainFragment.showFloatingLayer(getFloatingLayer());
            }
        }
    }

    private boolean drawerOpening;

    /**
     * 同步所有分组的通知次数
     */
    protected synchronized void syncNotifyGroups() {
        // Runs on the NotifyTask worker; returning while finishing also ends the loop, because the
        // next run is posted only further down.
        if (isFinishing()) {
            return;
        }

        lastActiveTime = SystemClock.uptimeMillis();
        if (notifyGroupsTs == -2) {
            // The stored timestamp is per user, read through UserPrefs for the current user id.
            SharedPreferences pref = UserPrefs.getPrefs(this, UserInfo.getInstance().getUserId());
            notifyGroupsTs = pref.getLong("query_notify_groups_ts", 0);
        }

        if (groupNotifyFetcher == null) {
            groupNotifyFetcher = MessageService2.getInstance(getApplicationContext());
        }
        groupNotifyFetcher.fetchNotifyGroups(notifyGroupsTs, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
        // Posts the next run 120000 ms later; handleMessage turns this into a repeating two-minute
        // cycle.
        handler.sendEmptyMessageDelayed(HANDLER_REFRESH_NOTIFY, 60 * 2 * 1000);
    }

    /**
     * With now true the drawer closes with its animation; otherwise the close waits for onStop,
     * where it is also snapped shut.
     */
    public final void closeDrawerIfNeeded(boolean now) {
        if (!now) {
            drawerCloseFlag = true;
        } else if (drawerLayout != null) {
            drawerLayout.closeDrawer(leftMenuView);
        }
    }

    public final boolean isDrawerOpened() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(leftMenuView);
    }

    public final void setTitleBarFlag(boolean flag) {
        if (titleBar != null) {
            titleBar.showProgress(flag);
        }
    }

    /**
     * Runs on every onStart; when AppPreferences reports the layer should show, the four hint
     * flags are turned on and it is marked shown, then the left badge is redrawn from
     * floatingIndex.
     */
    protected void applyFloatingSettings() {
        if (AppPreferences.shouldShowFloatingLayer(this)) {
            AppPreferences.setBooleanPreference(this, "show_floating_layer_setting", true);
            AppPreferences.setBooleanPreference(this, "key_show_floating_contact", true);
            AppPreferences.setBooleanPreference(this, "show_floating_layer_index", true);
            AppPreferences.setBooleanPreference(this, "show_floating_layer_new_msg", true);
            AppPreferences.markFloatingLayerShown(this);
            if (leftNotifyNum != null) {
                setFloatingIndex(floatingIndex);
            }
        }
    }

    /**
     * Synchronized so the GroupManager is created once; each call starts a fresh loadGroupData for
     * the current user and keeps only the newest handle.
     */
    protected synchronized void initGroupDataManager() {
        if (groupDataManager == null) {
            groupDataManager = new GroupManager(getApplicationContext());
        }
        unreadCache = groupDataManager.loadGroupData(UserInfo.getInstance().getUserId());
    }

    /**
     * Stores the result, refreshes the notify badge and passes the same result to the main
     * fragment.
     */
    public final void setUnreadCounts(UnreadCounter.GroupUnreadResult results) {
        unreadCounts = results;
        refreshNotifyBadge();
        if (mainFragment != null) {
            mainFragment.applyNotifyData(results);
        }
    }

    /**
     * With no counts yet the badge reads 0; counts are looked up by the current groupNumber.
     */
    private void refreshNotifyBadge() {
        if (notifyNum != null) {
            if (unreadCounts == null) {
                notifyNum.setNumber(0);
                return;
            }
            HashMap<String, Integer> counts = unreadCounts.getCounts();
            HashMap<String, Integer> nCounts = unreadCounts.getNotifyCounts();
            Integer messageNumber = counts == null ? null : counts.get(groupNumber);
            Integer notifyNumber = nCounts == null ? null : nCounts.get(groupNumber);

            if ("2".equals(groupType)
                    || "1".equals(groupType)
                    || "12".equals(groupType)
                    || "13".equals(groupType)
                    || "14".equals(groupType)
                    || "5".equals(groupType)) {
                notifyNum.setNumber(0);
            } else {
                notifyNum.setNumber(0);
            }
        }
    }

    /**
     * The right badge shows -1 only when show is true and the "key_show_floating_contact"
     * preference is on; a right-button click turns that preference off, so afterwards it stays 0.
     */
    private void updateFloatingContact(boolean show) {
        if (rightNotifyNum != null) {
            if (show && AppPreferences.getBooleanPreference(getApplicationContext(),
                    "key_show_floating_contact")) {
                rightNotifyNum.setNumber(-1);
            } else {
                rightNotifyNum.setNumber(0);
            }
        }
    }

    @Override
    public final void onTransportMessage(TransportResponse response) {
        // Turns the reply into message 0 with the response as obj, so handleTransportResult runs
        // on messageHandler2's main thread whatever thread called this.
        if (messageHandler2 != null) {
            messageHandler2.obtainMessage(0, response).sendToTarget();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Opening the menu from the button also turns the index hint off for good and redraws the
        // left badge.
        if (id ==  R.id.title_left_img_btn) {
            drawerLayout.openDrawer(leftMenuView);
            AppPreferences.setBooleanPreference(getApplicationContext(), "show_floating_layer_index", false);
            setFloatingIndex(floatingIndex);
            if (mainFragment != null) {
                mainFragment.clearInputPanel();
            }
        } else if (id ==  R.id.title_right_img_btn) {
            // Any right-button click first turns the contact hint off, whatever the group type.
            AppPreferences.setBooleanPreference(getApplicationContext(), "key_show_floating_contact", false);
            updateFloatingContact(false);
            if ("6".equals(groupType)) {
                // The sheet is built once and reused; it is shown only when not already on screen.
                if (titlePopupMenu == null || !titlePopupMenu.isShowing()) {
                    if (titlePopupMenu == null) {
                        titlePopupMenu = new ActionSheet(this);
                        titlePopupMenu.setListener(this);
                        int index = 0;
                        titlePopupMenu.addItem(index++, getString(R.string.exit_course));
                        titlePopupMenu.addItem(index++, getString(R.string.cancel));
                    }
                    titlePopupMenu.show();
                }
            } else if ("15".equals(groupType)) {
                // The new client belongs to the CRM group shown, as from the client list's own button.
                Intent intent = CreateGroup.newIntentType2(this);
                // Long.parseLong throws NumberFormatException if groupId is not a decimal number.
                CreateGroup.putParentInfo(intent, Long.parseLong(groupId), groupName);
                CreateGroup.putParentGroupNumber(intent, groupNumber);
                startActivity(intent);
            } else if ("10".equals(groupType)) {
                startActivity(SubscriberList.newIntent(this));
            } else {
                // Other types open the in-group search only once a group number is known.
                if (groupNumber != null) {
                    startActivity(SearchInGroupBaseInfo.createIntent(this, groupId, groupNumber, groupName, groupType));
                }
            }
        }
        else if (id ==  R.id.title_notify) {
            if (groupNumber != null) {
                // Opens the notify list filtered to new entries for the current group.
                Intent intent = NotifyList.newIntent(this, groupId, groupNumber, groupName, groupType);
                NotifyList.putShowOnlyNew(intent);
                startActivity(intent);
            }
        }
    }

    @Override
    public final void onPopupItemClick(ActionSheet actionSheet, ActionSheet.ActionSheetItem item) {
        // Action 0 is the first item added, exit course: the current user's membership in
        // groupNumber supplies the numeric group id for quitGroup; with no membership or an empty
        // id nothing is sent and no progress shows.
        switch (item.getActionId()) {
            case 0:
                DbSqlUtils.GroupMember member = DbSqlUtils.GroupMember.queryMember(this,
                        groupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
                if (member != null) {
                    String id = member.getGroupId();
                    if (!StringUtils.isEmpty(id)) {
                        CourseLogic courseLogic = new CourseLogic(getApplicationContext());
                        courseLogic.quitGroup(UserInfo.getInstance().getUserId(), Long.parseLong(id), new ResponseCallback(this));
                        // The dialog stays up until a reply with code 2817 or onDestroy dismisses
                        // it.
                        showProgress(getString(R.string.group_info_exiting));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Listens through GroupManager's local registration; onDestroy unregisters the same receiver.
     */
    protected void registerGroupReceiver() {
        groupReceiver = new GroupReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.soldalix.hn.yhqjyj.action.ADD_GROUP");
        filter.addAction("cn.soldalix.hn.yhqjyj.action.JOIN_GROUP");
        filter.addAction("cn.soldalix.hn.yhqjyj.action.EXIT_GROUP");
        GroupManager.registerLocalReceiver(this, groupReceiver, filter);
    }

    private GroupReceiver groupReceiver;

    public void switchGroupPage(String groupId, String groupNumber, String groupName, String groupType, boolean refresh) {
        // When moving to a different group id from a type "11" or "17" page, the subject fragment
        // is told that previous type before the new page is applied.
        if (!StringUtils.isEmpty(currentType) && !StringUtils.isEmpty(lastGroupId) && !StringUtils.isEquals(lastGroupId, groupId)) {
            if ("11".equals(currentType) || "17".equals(currentType)) {
                if (subjectFragment != null) {
                    subjectFragment.setGroupType(currentType);
                }
            }
        }

        if (titleText != null) {
            titleText.setText(StringUtils.nullToEmpty(groupName));
        }

        // Starts from the translucent title background; types 6, 7, 11, 17 and 15 replace it with
        // the lined one.
        titleBar.setBackgroundResource(R.drawable.bg_title_bar_transculent);

        if ("6".equals(groupType)) {
            titleBar.setBackgroundResource(R.drawable.bg_title_bar_line);
            if (courseFragment != null) {
                courseFragment.switchGroup(groupId, groupNumber);
            }
        } else if ("7".equals(groupType)) {
            titleBar.setBackgroundResource(R.drawable.bg_title_bar_line);
            if (collegeCourseFragment != null) {
                collegeCourseFragment.switchGroup(groupId, groupNumber);
            }
        } else if ("11".equals(groupType) || "17".equals(groupType)) {
            titleBar.setBackgroundResource(R.drawable.bg_title_bar_line);
            if (subjectFragment != null) {
                subjectFragment.switchGroup(groupType, groupId);
            }
        } else if ("15".equals(groupType)) {
            titleBar.setBackgroundResource(R.drawable.bg_title_bar_line);
            if (crmFragment != null) {
                crmFragment.switchGroup(groupNumber, groupName);
            }
        } else if ("10".equals(groupType)) {
            // The subscriber page always gets refresh true, whatever the caller passed.
            if (subscriberFragment != null) {
                subscriberFragment.switchGroupPage(groupId, groupNumber, groupName, groupType, true, contactList);
            }
        } else {
            if (mainFragment != null) {
                mainFragment.switchGroupPage(groupId, groupNumber, groupName, groupType, refresh, contactList);
            }
        }

        // The name updates on every call; the remaining state changes only for a new id, and a
        // null id always enters this block.
        this.groupName = groupName;
        if (groupId == null || !groupId.equals(this.groupId)) {
            this.groupId = groupId;
            this.groupNumber = groupNumber;
            this.groupType = groupType;

            // Every new group hides the notify button and badge; no branch below shows them again.
            notifyBtn.setVisibility(View.GONE);
            notifyNum.setVisibility(View.GONE);
            notifyNum.setNumber(0);

            if ("6".equals(groupType)) {
                showOnlyView(courseFrame);
                // Only a manager of the course gets the more button, whose menu holds the exit
                // action.
                if (DbSqlUtils.GroupMember.isManager(this, groupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId())) {
                    rightImgBtn.setVisibility(View.VISIBLE);
                    rightImgBtn.setImageResource(R.drawable.ic_more);
                    updateFloatingContact(true);
                } else {
                    rightImgBtn.setVisibility(View.GONE);
                    updateFloatingContact(false);
                }
                UserPrefs.saveLastGroupId(this, UserInfo.getInstance().getUserId(), groupId);
            } else if ("7".equals(groupType)){
                rightImgBtn.setVisibility(View.GONE);
                notifyBtn.setVisibility(View.GONE);
                notifyNum.setVisibility(View.GONE);
                showOnlyView(collegeCourseFrame);
                updateFloatingContact(false);
                UserPrefs.saveLastGroupId(this, UserInfo.getInstance().getUserId(), groupId);
            } else if ("10".equals(groupType)) {
                showOnlyView(subscriberFrame);

                rightImgBtn.setVisibility(View.VISIBLE);
                rightImgBtn.setImageResource(R.drawable.ic_title_bar_contacts);
                UserPrefs.saveLastGroupId(this, UserInfo.getInstance().getUserId(), groupId);
                updateFloatingContact(true);
            } else if ("11".equals(groupType) || "17".equals(groupType)){
                showOnlyView(subjectFrame);

                rightImgBtn.setVisibility(View.GONE);
                notifyBtn.setVisibility(View.GONE);
                notifyNum.setVisibility(View.GONE);

                UserPrefs.saveLastGroupId(this, UserInfo.getInstance().getUserId(), groupId);
                updateFloatingContact(false);
            } else if ("15".equals(groupType)) {
                showOnlyView(crmFrame);
                notifyBtn.setVisibility(View.GONE);
                notifyNum.setVisibility(View.GONE);

                rightImgBtn.setVisibility(View.VISIBLE);
                rightImgBtn.setImageResource(R.drawable.ic_add);
                UserPrefs.saveLastGroupId(this, UserInfo.getInstance().getUserId(), groupId);
                updateFloatingContact(true);
            } else if (StringUtils.isEmpty(groupId)){
                showOnlyView(null);
                rightImgBtn.setVisibility(View.GONE);
                notifyBtn.setVisibility(View.GONE);
                notifyNum.setVisibility(View.GONE);
                updateFloatingContact(false);
            } else {
                showOnlyView(contentFrame);
                rightImgBtn.setVisibility(View.VISIBLE);
                updateFloatingContact(true);
                "5".equals(groupType);
                rightImgBtn.setImageResource(R.drawable.ic_title_bar_contacts);
                UserPrefs.saveLastGroupId(this, UserInfo.getInstance().getUserId(), groupId);
            }

            // Loader 100 restarts with the new id and number so the title is refreshed from the
            // database; with no id it is destroyed.
            if (groupId != null) {
                Bundle args = new Bundle(2);
                args.putString("group_id", groupId);
                args.putString("group_number", groupNumber);
                getSupportLoaderManager().restartLoader(100, args, this);
            } else {
                getSupportLoaderManager().destroyLoader(100);
            }

            // Kept for the first block of the next call, which compares against this id and type.
            lastGroupId = groupId;
            currentType = groupType;

            refreshNotifyBadge();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning while finishing stops the notify loop, since nothing posts the next run.
        if (isFinishing()) {
            return false;
        }

        switch (msg.what) {
            case HANDLER_REFRESH_NOTIFY:
                // In state 1 a sync runs and reposts itself; otherwise only the next tick is
                // posted, after removing any pending one so two loops never run side by side.
                if (MGApp.getState() == 1) {
                    NotifyTask task = new NotifyTask();
                    AsyncTaskCompat.executeParallel(task);
                } else {
                    handler.removeMessages(HANDLER_REFRESH_NOTIFY);
                    handler.sendEmptyMessageDelayed(HANDLER_REFRESH_NOTIFY, 60 * 2 * 1000);
                }
                break;
            case HANDLER_SHOW_FLOATING_DELAY:
                if (leftMenuFragment != null) {
                    leftMenuFragment.showFloatingLayer(getFloatingLayer());
                }
                break;
            case HANDLER_SHOW_FLOATING:
                // Clears floatingShown and shows the left-button hint with index 0 after a 500 ms
                // delay; offsetX uses the left padding here instead of the right.
                floatingShown = false;
                FloatingLayer mFloatingLayer = getFloatingLayer();
                mFloatingLayer.setDelay(500);
                mFloatingLayer.setListener(this);
                Resources res = getResources();
                final int offsetX = res.getDimensionPixelOffset(R.dimen.title_bar_btn_padding_touch)
                        - res.getDimensionPixelOffset(R.dimen.title_bar_padding_left);
                mFloatingLayer.show(leftMenuBtn, leftMenuBtn, 0, offsetX, getString(R.string.floating_layer_01));
                break;
            default:
                break;
        }
        // Returning false lets Handler go on to its own handleMessage, which does nothing by
        // default.
        return false;
    }


    protected final void handleTransportResult(TransportResponse r) {
        if (isFinishing()) {
            return;
        }

        // The header code names the request, and each branch casts r.getData() to that request's
        // response type.
        int requestCode = r.getHeader().getCode();
        switch (requestCode) {
            case 512: {
                CheckVersionUpdateResp data = (CheckVersionUpdateResp) r.getData();
                // Result code 1 counts as success; only the first entry of the version list is
                // used, and only when it has a download URI.
                if (data != null && data.getResultCode() == 1) {
                    List<CheckVersionUpdateResp.VersionInfo> versions = data.getVersions();
                    if (versions == null || versions.isEmpty()) {
                        break;
                    }

                    CheckVersionUpdateResp.VersionInfo versionInfo = versions.get(0);

                    if (StringUtils.isEmpty(versionInfo.getDownloadUri())) {
                        break;
                    }

                    // Status 5 or a visible activity opens the update screen at once; otherwise a
                    // notification is posted, e.g. a reply arriving after onStop.
                    if (versionInfo.getStatus() == 5 || started2) {
                        // 强制更新
                        Intent intent = VersionUpdate.createIntent(this, versionInfo);
                        startActivity(intent);
                    } else {
                        if (!StringUtils.isEmpty(versionInfo.getDownloadUri())) {
                            // With a current version string the title uses the formatted string
                            // resource, else the plain one; an empty description falls back to the
                            // default text.
                            String title = versionInfo.getCurrentVersion();
                            if (!StringUtils.isEmpty(title)) {
                                title = getString(R.string.version_update_title_fmt, title);
                            } else {
                                title = getString(R.string.version_update_title);
                            }

                            String desc = versionInfo.getVersionDesc();
                            if (StringUtils.isEmpty(desc)) {
                                desc = getString(R.string.version_update_desc_default);
                            }

                            Context context = getApplicationContext();
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                            builder.setTicker(title);
                            builder.setWhen(System.currentTimeMillis());
                            builder.setAutoCancel(true);
                            builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
                            builder.setContentTitle(title);
                            builder.setContentText(desc);

                            // Request code 0 with FLAG_UPDATE_CURRENT makes a later notice refresh
                            // the extras of the same PendingIntent, so the tap opens the newest
                            // version info.
                            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                                    VersionUpdate.createIntent(context, versionInfo),
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            builder.setContentIntent(contentIntent);

                            int id = R.drawable.ic_notify;
                            builder.setSmallIcon(id);

                            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                            builder.setLargeIcon(bm);

                            Notification notification = builder.build();
                            NotificationManagerCompat manager = NotificationManagerCompat.from(this);
                            // A fixed id makes each new update notice replace the previous one.
                            manager.notify(4098, notification);
                        }
                    }
                }
            }
            break;
            case 516: {
                // On result 1 a rating dialog titled with the app name opens: negative is the good
                // choice and positive the poor one.
                AvatarUploadResponse data = (AvatarUploadResponse) r.getData();
                if (data != null && data.getResultCode() == 1) {
                    ConfirmDialog dialog = UiHelper.createConfirmDialog(this);
                    dialog.setTitle(getString(R.string.application_evaluation_title, getString(R.string.app_name)));
                    dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.application_evaluation_good),
                            new MainMarketClickListener(this));
                    dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.application_evaluation_poor),
                            new MainConfirmClickListener(this));
                    dialog.show();
                }
            }
            break;
            case 1031: {
                MessageListResponse2 data = (MessageListResponse2) r.getData();
                if (data != null && data.getResultCode() == 1) {
                    // The returned ts becomes the timestamp the next syncNotifyGroups sends.
                    Long ts = data.getTs();
                    if (ts != null) {
                        notifyGroupsTs = ts;
                    }
                }
            }
            break;
            case 2817: {
                // Read into a local so the null check and dismiss act on the same dialog.
                final ProgressDialog pd = progressDialog;
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
            break;
            default:
                break;
        }
    }

    private final class MessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Unwraps the response posted by onTransportMessage; returning true marks the message
            // handled.
            TransportResponse r = (TransportResponse) msg.obj;
            handleTransportResult(r);
            return true;
        }
    }

    /**
     * An open drawer is closed first; otherwise a BackInterceptor fragment in the content frame
     * may consume the press.
     */
    private boolean onBackPressed2() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(leftMenuView)) {
            drawerLayout.closeDrawer(leftMenuView);
            return true;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return (fragment instanceof BackInterceptor) && ((BackInterceptor)fragment).onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (onBackPressed2()) {
            return;
        }
        // When nothing consumed the press the task moves to the background instead of finishing
        // this activity.
        moveTaskToBack(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        started2 = true;
        // Hint flags are rechecked each time the activity starts.
        applyFloatingSettings();
    }

    @Override
    protected void onStop() {
        super.onStop();
        started2 = false;
        // A deferred close from closeDrawerIfNeeded(false) is carried out here, once.
        if (drawerLayout != null && drawerCloseFlag) {
            drawerCloseFlag = false;
            DrawerLayout.LayoutParams mLeftLayoutParams = null;
            boolean opened = false;
            if (drawerLayout.isDrawerOpen(leftMenuView)) {
                drawerLayout.closeDrawer(leftMenuView);
                mLeftLayoutParams = (DrawerLayout.LayoutParams) leftMenuView.getLayoutParams();
                opened = true;
            }

            if (opened) {
                try {
                    // Sets DrawerLayout.LayoutParams' private onScreen fraction to 0 so the drawer
                    // counts as fully closed without waiting for its animation; if reflection
                    // fails only the trace is printed and the animated close remains.
                    Field mLeftOnScreen = DrawerLayout.LayoutParams.class.getDeclaredField("onScreen");
                    mLeftOnScreen.setAccessible(true);
                    mLeftOnScreen.setFloat(mLeftLayoutParams, 0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Id 100 builds a GroupInfoLoader from the ids in args; id 101 returns the loader built in
        // onCreate, so groupLoader must exist before initLoader(101); any other id returns null.
        AsyncDataLoader mLoader = null;
        switch (id) {
            case 100:
                String groupId = args.getString("group_id");
                String groupNumber = args.getString("group_number");
                mLoader = new GroupInfoLoader(this, groupId, groupNumber, UserInfo.getInstance().getUserId());
                break;
            case 101:
                mLoader = groupLoader;
                break;
            default:
                break;
        }
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        switch (loader.getId()) {
            case 101:
                final ArrayList<DbSqlUtils.CollectItem> groupList = (ArrayList<DbSqlUtils.CollectItem>) result;
                if (groupList != null && !groupList.isEmpty()) {
                    // Refilling in place keeps the same list object that switchGroupPage handed to
                    // the fragments; a null or empty result leaves contactList unchanged.
                    if (contactList != groupList) {
                        if (contactList != null) {
                            contactList.clear();
                        } else {
                            contactList = new ArrayList<DbSqlUtils.CollectItem>();
                        }
                        contactList.addAll(groupList);
                    }
                }
                break;
            case 100:
                // The group name from the database replaces the title; null becomes an empty
                // string.
                if (result != null) {
                    DbSqlUtils.GroupInfo2 info = (DbSqlUtils.GroupInfo2) result;

                    String groupName = info.getGroupName();
                    titleText.setText(StringUtils.nullToEmpty(groupName));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The field is cleared before cancel so the handle is cancelled only once.
        if (unreadCache != null) {
            RequestHandle handle = unreadCache;
            unreadCache = null;
            handle.cancel();
        }

        if (groupReceiver != null) {
            GroupManager.unregisterLocalReceiver(this, groupReceiver);
            groupReceiver = null;
        }

        // Only the notify loop's messages are removed from the handler here.
        if (handler != null) {
            handler.removeMessages(HANDLER_REFRESH_NOTIFY);
        }

        // The dialog, the popup and the floating layer are dismissed or released and their fields
        // nulled.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }

        if (titlePopupMenu != null) {
            titlePopupMenu.dismiss();
            titlePopupMenu = null;
        }

        if (floatingLayer != null) {
            floatingLayer.release();
            floatingLayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs a sync now once 120000 ms have passed since the last one, removing the pending tick
        // first so only one loop remains.
        if (SystemClock.uptimeMillis() - lastActiveTime >= 60 * 2 * 1000) {
            handler.removeMessages(HANDLER_REFRESH_NOTIFY);
            lastActiveTime = SystemClock.uptimeMillis();
            NotifyTask task = new NotifyTask();
            AsyncTaskCompat.executeParallel(task);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.drawable.bg_content);

        String id = UserInfo.getInstance().getUserId();
        DbSqlUtils.CachedUserInfo userInfo = DbSqlUtils.CachedUserInfo.queryByUserId(this, id);
        // A cached user with an empty name goes to SetUserInfo; with any child record the first
        // child's info editor opens instead; either way this finishes before setContentView, so
        // later callbacks see the view fields null.
        if (userInfo != null) {
            String name = userInfo.getName();
            if (StringUtils.isEmpty(name)) {
                startActivity(SetUserInfo.createIntent(this, id));
                finish();
                return;
            }

            List<DbSqlUtils.ChildInfo> children = DbSqlUtils.ChildInfo.queryChildInfos(this, id);
            if (children != null && !children.isEmpty()) {
                DbSqlUtils.ChildInfo child = children.get(0);
                if (child != null) {
                    Intent intent = SetUserInfo.createIntent(this, child.getUserId());
                    SetUserInfo.enableModifyChildrenInfo(intent);
                    startActivity(intent);
                    finish();
                    return;
                }
            }
        }

        setContentView(R.layout.main);
        findViewById(R.id.title_bar).setBackgroundResource(R.drawable.bg_title_bar_transculent);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(this);
        leftMenuView = findViewById(R.id.left_menu);
        // The left menu starts closed.
        drawerLayout.closeDrawer(leftMenuView);

        titleText = (TextView) findViewById(R.id.title_text_1);
        gestureDetector = new GestureDetectorCompat(this, new MainDoubleTapListener(this));
        findViewById(R.id.title_bar).setOnTouchListener(new MainTouchListener(this));

        leftMenuBtn = (ImageView) findViewById(R.id.title_left_img_btn);
        leftMenuBtn.setVisibility(View.VISIBLE);
        leftMenuBtn.setImageResource(R.drawable.ic_main_left_menu);
        leftMenuBtn.setOnClickListener(this);

        rightImgBtn = (ImageView) findViewById(R.id.title_right_img_btn);
        rightImgBtn.setOnClickListener(this);
        rightImgBtn.setVisibility(View.GONE);
        leftNotifyNum = (NotifyNumberView) findViewById(R.id.title_left_notify_num);
        rightNotifyNum = (NotifyNumberView) findViewById(R.id.title_right_notify_num);

        // The left badge's circle gets a right margin of 0.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) leftNotifyNum.findViewById(R.id.circle).getLayoutParams();
        lp.rightMargin = 0;

        notifyBtn = (ImageView) findViewById(R.id.title_notify);
        notifyBtn.setOnClickListener(this);
        notifyNum = (NotifyNumberView) findViewById(R.id.title_notify_num);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        if (titleBar != null) {
            titleBar.bindProgressBars();
        }

        // In debug mode on KitKat and later the status bar turns translucent, the left menu is
        // padded by its height and the title bar spacer is sized to it.
        if (AppConfig.debugMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int h = KeyboardUtils.getStatusBarHeight(this);
                if (h > 0) {
                    UiHelper.setTranslucentStatus(this);
                    leftMenuView.setBackgroundColor(Color.WHITE);
                    leftMenuView.setPadding(leftMenuView.getPaddingLeft(), leftMenuView.getPaddingTop() + h, leftMenuView.getPaddingRight(), leftMenuView.getPaddingBottom());
                    final View v = findViewById(R.id.title_bar_padding_top);
                    v.getLayoutParams().height = h;
                }
            }
        }

        // Every page fragment is created up front; the main one also receives the DrawerLayout.
        leftMenuFragment = createLeftFragment();
        mainFragment = createMainFragment();
        mainFragment.setDrawerLayout(drawerLayout);
        courseFragment = new CourseFragment();
        collegeCourseFragment = new CollegeCourseFragment();
        subscriberFragment = new SubscriberFragment();
        subjectFragment = new SubjectFragment();
        crmFragment = new CrmFragment();

        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        courseFrame = (FrameLayout) findViewById(R.id.course_frame);
        courseFrame.setVisibility(View.GONE);
        collegeCourseFrame = (FrameLayout) findViewById(R.id.college_course_frame);
        collegeCourseFrame.setVisibility(View.GONE);

        subscriberFrame = (FrameLayout) findViewById(R.id.subscriber_frame);
        subscriberFrame.setVisibility(View.GONE);
        subjectFrame = (FrameLayout) findViewById(R.id.subject_frame);
        subjectFrame.setVisibility(View.GONE);
        crmFrame = (FrameLayout) findViewById(R.id.crm_frame);
        crmFrame.setVisibility(View.GONE);

        // showOnlyView compares against this array, so a new frame must be added here to be shown
        // or hidden.
        contentFrames = new View[]{contentFrame, courseFrame, collegeCourseFrame, subscriberFrame, subjectFrame, crmFrame};

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.left_menu, leftMenuFragment);
        if (mainFragment != null) {
            ft.replace(R.id.content_frame, mainFragment);
        }
        if (courseFragment != null) {
            ft.replace(R.id.course_frame, courseFragment);
        }
        if (collegeCourseFragment != null) {
            ft.replace(R.id.college_course_frame, collegeCourseFragment);
        }
        if (subscriberFragment != null) {
            ft.replace(R.id.subscriber_frame, subscriberFragment);
        }
        if (subjectFragment != null) {
            ft.replace(R.id.subject_frame, subjectFragment);
        }
        if (crmFragment != null) {
            ft.replace(R.id.crm_frame, crmFragment);
        }
        // One transaction places each fragment in its frame.
        ft.commit();

        // The receiver and the first unread-data load start before any page is shown.
        registerGroupReceiver();
        initGroupDataManager();

        // Created before the requests below so their replies have a handler to reach.
        messageHandler2 = new Handler(new MessageCallback());

        // 检查新版本
        {
            boolean checkVersion = false;
            Calendar now = Calendar.getInstance();
            // Checks at most once per calendar day and only from 06:00: a missing or unparsable
            // "version_last_check_time" means check now.
            if (now.get(Calendar.HOUR_OF_DAY) >= 6) {
                SharedPreferences preferences = getSharedPreferences("default_v2", MODE_MULTI_PROCESS);
                String lastTime = preferences.getString("version_last_check_time", "");
                Date date = StringUtils.isEmpty(lastTime) ? null : DateUtils.parse(lastTime);
                if (date == null) {
                    checkVersion = true;
                } else {
                    SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
                    int day1 = Integer.parseInt(f.format(date));
                    int day2 = Integer.parseInt(f.format(now.getTime()));
                    // yyyyMMdd turned into an int grows with time, so any later day gives a
                    // positive difference, including across month and year ends.
                    checkVersion = day2 - day1 > 0;
                }
            }
            if (checkVersion) {
                VersionCheckTask task = new VersionCheckTask(this);
                task.checkVersion(new ResponseCallback(this));
            } else {
                boolean forceUpdate;
                SharedPreferences preferences = getSharedPreferences("default_v2", MODE_MULTI_PROCESS);
                int targetCode = preferences.getInt("version_code_new", 0);
                int currentCode = VersionUtils.getVersionCode(this);
                // Without a check, stored state alone can force the update screen: e.g. stored
                // code 12, installed 10 and status 5 open it, while status 1, the default, does
                // not.
                forceUpdate = targetCode == 0 ? false : (targetCode > currentCode);
                forceUpdate = forceUpdate && (getSharedPreferences("default_v2", MODE_MULTI_PROCESS)
                        .getInt("version_status_new", 1) == 5);
                if (forceUpdate) {
                    CheckVersionUpdateResp.VersionInfo update = AppPreferences.getVersionInfo(this);
                    if (update != null) {
                        Intent intent = VersionUpdate.createIntent(this, update);
                        startActivity(intent);
                    }
                }
            }
        }

        GroupManager groupHelper = new GroupManager(this);
        // Sends the school rating query for the current user; its reply comes back through
        // ResponseCallback.
        groupHelper.queryRatingSchool(UserInfo.getInstance().getUserId(), new ResponseCallback(this));

        showWelcomeCoverIfNeeded();

        checkRatingPrompt();

        // The group list is loaded synchronously and seeded into the loader, so contactList is
        // filled before initLoader(101) and the first delivery reuses the same list.
        groupLoader = new GroupLoader(this, UserInfo.getInstance().getUserId());
        contactList = groupLoader.loadGroups();
        groupLoader.setGroups(contactList);

        getSupportLoaderManager().initLoader(101, null, this);
    }

    /**
     * Requests the rating check under the same once-a-day rule from 06:00, keyed on
     * "rating_last_check_time".
     */
    protected void checkRatingPrompt() {
        boolean checkVersion = false;
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.HOUR_OF_DAY) >= 6) {
            SharedPreferences preferences = getSharedPreferences("default_v2",
                    MODE_MULTI_PROCESS);
            String lastTime = preferences.getString("rating_last_check_time", "");
            Date date = StringUtils.isEmpty(lastTime) ? null : DateUtils.parse(lastTime);
            if (date == null) {
                checkVersion = true;
            } else {
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
                int day1 = Integer.parseInt(f.format(date));
                int day2 = Integer.parseInt(f.format(now.getTime()));
                checkVersion = day2 - day1 > 0;
            }
        }
        if (checkVersion) {
            VersionCheckTask task = new VersionCheckTask(this);
            task.checkRating(new ResponseCallback(this));
        }
    }

    /**
     * Under the same daily rule keyed on "welcome_cover_last_time", sends the id of the last
     * cached cover item, or 0 when there is no cache, no successful result, no items or no id.
     */
    protected void showWelcomeCoverIfNeeded() {
        boolean checkVersion = false;
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.HOUR_OF_DAY) >= 6) {
            SharedPreferences preferences = getSharedPreferences("default_v2",
                    MODE_MULTI_PROCESS);
            String lastTime = preferences.getString("welcome_cover_last_time", "");
            Date date = StringUtils.isEmpty(lastTime) ? null : DateUtils.parse(lastTime);
            if (date == null) {
                checkVersion = true;
            } else {
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
                int day1 = Integer.parseInt(f.format(date));
                int day2 = Integer.parseInt(f.format(now.getTime()));
                checkVersion = day2 - day1 > 0;
            }
        }
        if (checkVersion) {
            long targetId = 0;
            CoverData coverData = CacheHelper.readCache(this, "welcomeCoverFile",
                    "welcomeCoverFile", CoverData.class);
            if (coverData != null && coverData.getResultCode() == 1) {
                List<CoverData.CoverItem> items = coverData.getItems();
                if (items != null && !items.isEmpty()) {
                    CoverData.CoverItem target = items.get(items.size() - 1);
                    if (target != null) {
                        Long id = target.getId();
                        if (id != null) {
                            targetId = id;
                        }
                    }
                }
            }

            VersionCheckTask task = new VersionCheckTask(this);
            task.fetchWelcomeCover(targetId, new ResponseCallback(this));
        }
    }
}
