/*
 * Settings screen showing the user's avatar, name, mobile number, cache size, version, and sound
 * and vibration switches. Clicks go through onClick, which opens dialogs, other activities or the
 * avatar menu. Picked images come back through onActivityResult, are cropped, and are then
 * uploaded. Network replies arrive in onMessageReceived and are told apart by request id.
 * Cache-size and clear results come from worker threads via onResult and onFinished; these post to
 * handler so that SettingsMessageCallback can update the views on the handler's thread.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.ConnectivityUtils;
import cn.ipipa.android.framework.util.PreferenceUtils;
import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.AvatarUploader;
import cn.soldalix.groups.logic.ClearManager.CacheSizeThread;
import cn.soldalix.groups.logic.ClearManager.ClearThread;
import cn.soldalix.groups.logic.ClearManager.ClearCallback;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.VersionCheckTask;
import cn.soldalix.groups.logic.database.DbSqlUtils.CachedUserInfo;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.AvatarResponse;
import cn.soldalix.groups.logic.transport.data.AvatarResponse.AvatarInfo;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.logic.transport.data.CourseSubmitInfo;
import cn.soldalix.groups.logic.transport.data.UserListRequest;
import cn.soldalix.groups.logic.transport.data.UserListRequest.UserProfile;
import cn.soldalix.groups.ui.ChangePwd;
import cn.soldalix.groups.ui.EditUserName;
import cn.soldalix.groups.ui.GroupManagerDrag;
import cn.soldalix.groups.ui.ModifyMobile;
import cn.soldalix.groups.ui.VersionUpdate;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.AvatarLoader;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.CameraUtils;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.ImagePicker;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.hn.yhqjyj.R;

import java.io.File;
import java.util.ArrayList;

public final class SettingsFragment extends BaseFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, ClearCallback,
        ActionSheet.ActionSheetListener {

    /**
     * Package-private so that SettingsMessageCallback can write the size text. Its text stays
     * empty until a size result arrives, and onClick uses that to decide whether clearing is
     * offered.
     */
    TextView cacheSizeView;

    private TextView versionText;

    private ConfirmDialog logoutDialog;

    private ConfirmDialog clearDialog;

    /**
     * Set once logout starts, so later logout calls (a second confirm tap, or a mobile change) do
     * nothing while it runs.
     */
    private boolean syncing;

    /**
     * Read from the "check_update" argument in onCreate and acted on in onActivityCreated.
     */
    private boolean checkUpdateOnStart = false;

    private ImageView avatarView;

    private TextView nameView;

    private TextView mobileView;

    /**
     * Null-checked wherever it is used. When it is null, edits update only the text views.
     */
    private CachedUserInfo userProfile;

    /**
     * Kept because ImagePicker.getImagePath needs the intent that was launched, as well as the
     * returned data, to find the chosen or captured file.
     */
    private Intent imageIntent;

    private ActionSheet avatarMenu;

    /**
     * Despite its name, this holds the avatar file id from the upload reply. Later branches use it
     * to update the profile and to load the new avatar.
     */
    private String userId;

    private ProgressDialog progressDialog;

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the fragment.
     * Posting through it moves worker-thread callbacks onto that thread.
     */
    private Handler handler = new Handler(new SettingsMessageCallback(this));

    public SettingsFragment() {
    }

    public static SettingsFragment newInstance(Bundle args) {
        SettingsFragment f = new SettingsFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Starts a CacheSizeThread with this fragment as its ClearCallback. The text handed to
     * onResult ends up in cacheSizeView through handler message 1.
     */
    final void requestUserInfo() {
        new CacheSizeThread(getActivity(), UserInfo.getInstance().getUserId(), this).start();
    }

    /**
     * Cancels notification 4098 before querying. Its ResponseCallback routes the reply to
     * onMessageReceived, whose 512 branch dismisses the progress shown here.
     */
    private void checkVersionUpdate() {
        NotificationManagerCompat.from(getActivity()).cancel(4098);
        ensureResultHandler();
        new VersionCheckTask(getActivity().getApplicationContext()).checkUpdate(new ResponseCallback(this));
        showProgress(getString(R.string.settings_checking_version_update), true);
    }

    /**
     * The dialog is built on first use and reused afterwards. onDestroyView clears it so that a
     * recreated view gets a new one tied to the current activity. The cancel button has no
     * listener, so it only closes the dialog.
     */
    private synchronized void showLogoutConfirm() {
        if (logoutDialog == null) {
            logoutDialog = UiHelper.createConfirmDialog(getActivity());
            logoutDialog.setMessageText(getString(R.string.settings_logout_confirm));
            logoutDialog.addButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            logoutDialog.addButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    new LogoutConfirmListener(this));
        }
        logoutDialog.show();
    }

    /**
     * Uses its own progressDialog rather than showProgress; onDestroyView dismisses it.
     * CacheHelper.logout reports back through LogoutFinishListener, which finishes the activity.
     */
    final synchronized void logout() {
        if (!syncing) {
            syncing = true;
            progressDialog = UiHelper.createProgressDialog(getActivity());
            KeyboardUtils.prepareDialog(progressDialog);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();

            final Activity context = getActivity();

            CacheHelper.logout(context, new LogoutFinishListener(this));
        }
    }

    private synchronized void showClearDataConfirm() {
        if (clearDialog == null) {
            clearDialog = UiHelper.createConfirmDialog(getActivity());
            clearDialog.setMessageText(getString(R.string.setting_clear_confirm_tip));
            clearDialog.addButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            clearDialog.addButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    new ClearDataConfirmListener(this));
        }
        clearDialog.show();
    }

    /**
     * Shows a non-cancelable progress message, then clears data on a ClearThread. Completion
     * arrives at onFinished, which posts message 2 to close the progress and reload the cache
     * size.
     */
    final synchronized void clearData() {
        showProgress(getString(R.string.setting_clear_data_loading), false);
        new ClearThread(getActivity(), UserInfo.getInstance().getUserId(), this).start();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings, container, false);
    }

    /**
     * Called from the worker thread, so it only posts message 2 and leaves view work to
     * SettingsMessageCallback.
     */
    @Override
    public void onFinished() {
        handler.sendEmptyMessage(2);
    }

    /**
     * Passes the size text to the handler thread as message 1 with the text in obj. This keeps the
     * TextView from being touched off its thread.
     */
    @Override
    public void onResult(String text) {
        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = text;
        handler.sendMessage(message);
    }

    @Override
    public void onMenuItemSelected(ActionSheet actionSheet, ActionSheet.ActionSheetItem item) {
        // Only the avatar menu is handled. Item ids match those added in onClick: 2 opens the
        // camera and 1 opens the gallery.
        if (actionSheet == avatarMenu) {
            switch(item.getId()) {
                case 1:
                    if (CacheHelper.checkStorage(getActivity())) { // 从相册中选择图像
                        // Gallery pick uses request code 1. The same intent is kept in imageIntent
                        // so that onActivityResult can resolve the chosen path.
                        imageIntent = CameraUtils.createPickImageIntent();
                        try {
                            startActivityForResult(imageIntent, 1);
                        } catch (Exception e) {
                            AppLogger.error("SettingsFragment", "chooseImage error", e);
                            showToastResource(R.string.action_failed);
                        }
                    }
                    break;

                case 2:
                    if (CacheHelper.checkStorage(getActivity())) { // 照相
                        // Capture writes into CameraUtils.getTempImageFile() and uses request code
                        // 0. onActivityResult later crops that same file in place.
                        File f = CameraUtils.getTempImageFile();
                        imageIntent = CameraUtils.createCaptureIntent(f.getPath());
                        try {
                            startActivityForResult(imageIntent, 0);
                        } catch (Exception e) {
                            AppLogger.error("SettingsFragment", "captureImage error", e);
                            showToastResource(R.string.action_failed);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // A reply can arrive after the fragment is detached. Without this guard, getActivity(),
        // getString() and the views would be used with no host.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequest().getRequestId()) {
            // Reads an AvatarResponse. With code 1 and a non-empty file id, it stores the id and
            // submits one UserProfile for the current user, carrying the avatar id and modify flag
            // "1", together with a CourseSubmitInfo. The inner break skips the error path below.
            // Any other outcome, such as a null body or an empty id, falls through to dismiss the
            // progress and report the error.
            case 768: {
                AvatarResponse r = (AvatarResponse) response.getData();
                if (r != null && r.getCode() == 1) {
                    AvatarInfo info = r.getAvatarInfo();
                    if (info != null && !StringUtils.isEmpty(info.getFileId())) {
                        userId = info.getFileId();
                        UserListRequest request = new UserListRequest();
                        UserProfile p = new UserProfile();
                        p.setUserId(Long.valueOf(UserInfo.getInstance().getUserId()));//用户ID
                        p.setAvatar(userId);//用户头像ID
                        p.setModifyFlag("1");
                        // Progress is closed before the profile update is sent. The follow-up
                        // reply, handled under id 6, shows only a toast and the reloaded avatar.
                        dismissProgress();
                        ArrayList<UserProfile> l = new ArrayList<UserProfile>();
                        l.add(p);
                        request.setUsers(l);
                        CourseSubmitInfo submitInfo = new CourseSubmitInfo();
                        submitInfo.setUserId(UserInfo.getInstance().getUserId());
                        submitInfo.setAvatar(userId);
                        new UserManager(getActivity()).updateUserInfo(request, submitInfo, new ResponseCallback(this));
                        break;
                    }
                }
                dismissProgress();
                UiHelper.showResponseError(this, getActivity(), response, 0);
                break;
            }

            case 6: {
                dismissProgress();
                AvatarUploadResponse r1 = (AvatarUploadResponse) response.getData();
                if (r1 == null || r1.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                } else {
                    // Loads the avatar using the file id stored in the 768 branch.
                    AvatarLoader.loadAvatar(avatarView, userId);
                    showToastResource(R.string.action_successful);
                }
                break;
            }

            // A result code of 1 means the first entry of getVersions() is opened in
            // VersionUpdate. Otherwise, a reply body with code 1 shows the no-update toast, and
            // anything else is shown as an error.
            case 512: {
                dismissProgress();
                if (response.getResultCode() == 1) {
                    CheckVersionUpdateResp res = ((CheckVersionUpdateResp) response.getData());
                    CheckVersionUpdateResp.VersionInfo vi =
                            (CheckVersionUpdateResp.VersionInfo) res.getVersions().get(0);
                    startActivity(VersionUpdate.createIntent(getActivity(), vi));
                    break;
                }
                CheckVersionUpdateResp r = (CheckVersionUpdateResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    showLongToastResource(R.string.settings_no_version_update);
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so versionText is already bound. A missing package only logs,
        // and the version line keeps its layout text.
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            PackageInfo pi = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            versionText.setText(getString(R.string.settings_version_title_format, pi.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.error("SettingsFragment", "getPackageInfo error.", e);
        }

        // Always loads the cache size. The update check runs only when the fragment was created
        // with check_update set to true.
        requestUserInfo();
        if (checkUpdateOnStart) {
            checkVersionUpdate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip all handling here and go straight to the base class.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return ;
        }
        switch (requestCode) {
            // Gallery (1) and camera (0) results share one path. The image path is resolved and
            // must exist on disk, and then a crop is launched with request code 2.
            case 1:// 从相册中获取
            case 0:// 照相
                String selectedImagePath = ImagePicker.getImagePath(getActivity(), imageIntent, data);
                if (StringUtils.isEmpty(selectedImagePath) || !(new File(selectedImagePath)).exists()) {
                    showToastResource(R.string.action_failed);
                } else {
                    File file = new File(selectedImagePath);
                    Uri p = Uri.fromFile(file);
                    // The last argument is the captured file itself for request 0, and a fresh
                    // temp file for request 1, so a gallery picture is cropped into a separate
                    // file.
                    imageIntent = CameraUtils.createCropIntent(getActivity(), p, 1, 1, 640, 640,
                            requestCode == 0 ? file : CameraUtils.getTempImageFile());
                    try {
                        startActivityForResult(imageIntent, 2);
                    } catch (ActivityNotFoundException e) {
                        AppLogger.error("SettingsFragment", "onActivityResult error", e);
                        showToastResource(R.string.action_failed);
                    }
                }
                break;

            // The cropped file must exist before upload. AvatarUploader.init runs before upload,
            // and the reply comes back to onMessageReceived, where the progress shown here is
            // dismissed.
            case 2: {
                String selectedImagePath1 = ImagePicker.getImagePath(getActivity(), imageIntent,
                        data);
                if (StringUtils.isEmpty(selectedImagePath1)
                        || !(new File(selectedImagePath1)).exists()) {
                    showToastResource(R.string.action_failed);
                } else {
                    ensureResultHandler();

                    AvatarUploader.init(getActivity());
                    AvatarUploader.upload(selectedImagePath1, null, new ResponseCallback(this));

                    showProgress(getString(R.string.uploading_avatar), false);
                }
                break;
            }

            // EditUserName returns the new name in the "text" extra. An empty or missing value
            // leaves both the profile and the view unchanged.
            case 8192: {
                if (data != null) {
                    String uName = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(uName)) {
                        if (userProfile != null) {
                            userProfile.setName(uName);
                        }
                        nameView.setText(uName);
                    }
                }
                break;
            }

            // A non-empty new mobile number is shown and then triggers logout, so the app closes
            // once CacheHelper.logout completes.
            case 8193: {
                if (data != null) {
                    String mobile = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(mobile)) {
                        if (userProfile != null) {
                            userProfile.setMobile(mobile);
                        }
                        mobileView.setText(mobile);
                        logout();
                    }
                }
                break;
            }

            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        {
            int id = buttonView.getId();
            // Both switches store "1" or "0" as strings in the current user's preferences, through
            // PreferenceUtils.apply.
            if (id == R.id.chk_is_sound_on) {
                SharedPreferences.Editor editor = UserPrefs.getPrefs(this.getActivity(), UserInfo.getInstance().getUserId()).edit();
                editor.putString("is_sound_on", isChecked ? "1" : "0");
                PreferenceUtils.apply(editor);
            } else if (id == R.id.chk_is_vibrate_on) {
                if (isChecked) {
                    // Turning vibration on plays a sample once: wait 0 ms, buzz 150 ms, pause 350
                    // ms, buzz 150 ms. The -1 means the pattern does not repeat.
                    Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(new long[]{0, 150, 350, 150}, -1);
                }
                SharedPreferences.Editor editor1 = UserPrefs.getPrefs(this.getActivity(), UserInfo.getInstance().getUserId()).edit();
                editor1.putString("is_vibrate_on", isChecked ? "1" : "0");
                PreferenceUtils.apply(editor1);
            }
        }
    }

    /**
     * Bumped by DoubleTapListener. The fourth and later double taps on the title run a quiet
     * backup.
     */
    int doubleTapCount;

    /**
     * Copies the app database MainV2.db to YuJiaoYun/tmp under the app's external files directory,
     * creating parent folders first. It returns true even when the database file is absent and
     * nothing was copied. It returns false when external storage is unavailable or the copy
     * throws. With quiet set, no toast is shown either way.
     */
    boolean backupDatabase(boolean quiet) {
        if (ConnectivityUtils.isExternalStorageAvailable()) {
            try {
                File dataFile = getActivity().getDatabasePath("MainV2.db");
                if (dataFile.exists()) {
                    File tmpFile = new File(getActivity().getExternalFilesDir(null), "YuJiaoYun/tmp");
                    tmpFile.getParentFile().mkdirs();
                    ConnectivityUtils.copyFile(dataFile, tmpFile);
                }
                if (!quiet) {
                    showToastResource(R.string.action_successful);
                }
                return true;
            } catch (Exception e) {
                AppLogger.error("SettingsFragment", "Get data failed", e);
                if (!quiet) {
                    showToastResource(R.string.action_failed);
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.reset_password_layout) {
            startActivity(ChangePwd.newIntent(getActivity()));
        } else if (id == R.id.check_update_layout) {
            checkVersionUpdate();
        } else if (id == R.id.get_data) {
            backupDatabase(false);
        } else if (id == R.id.logout) {
            showLogoutConfirm();
        } else if (id == R.id.user_avatar) {
            // The storage check runs before the menu is built. The menu is created once, with this
            // fragment as listener, and is not reopened while it is already showing.
            if (CacheHelper.checkStorage(getActivity())) {
                if (avatarMenu == null) {
                    avatarMenu = new ActionSheet(getActivity());
                    avatarMenu.setListener(this);
                    avatarMenu.setMenuTitle(getString(R.string.settings_change_avatar));
                    avatarMenu.addItem(2, getString(R.string.capture_image));
                    avatarMenu.addItem(1, getString(R.string.choose_image));
                }
                if (!avatarMenu.isMenuShowing()) {
                    avatarMenu.showMenu();
                }
            }
        } else if (id == R.id.user_name) {
            Intent lIntent = EditUserName.newIntent(getActivity(),
                    UserInfo.getInstance().getUserId());

            // Passes the current name, or "" when no profile is loaded. The result comes back
            // under request code 8192.
            EditUserName.putTextExtras(lIntent,
                    getString(R.string.user_info_modify_name_title),
                    userProfile == null ? "" : StringUtils.nullToEmpty(userProfile.getName()),
                    getString(R.string.user_info_modify_name_hint),
                    R.string.user_info_modify_empty_toast,
                    getString(R.string.user_info_modify_name_hint), 1, true, CourseSubmitFragment.pageSize);
            startActivityForResult(lIntent, 8192);
        } else if (id == R.id.user_mobile) {
            Intent intent = ModifyMobile.newIntent(getActivity(),
                    getString(R.string.user_info_modify_mobile_title),
                    UserInfo.getInstance().getUserId());
            // The result comes back under request code 8193, where a changed number leads to
            // logout.
            startActivityForResult(intent, 8193);
        } else if (id == R.id.group_manger_layout) {
            startActivity(GroupManagerDrag.createIntent(getActivity()));
        } else if (id == R.id.clear_data_layout) {
            // Clearing is offered only once a size text has arrived. Before the first onResult, or
            // when the size text is empty, a tap does nothing.
            if (cacheSizeView != null) {
                String size = cacheSizeView.getText().toString();
                if (!StringUtils.isEmpty(size)) {
                    showClearDataConfirm();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments leave checkUpdateOnStart false.
            checkUpdateOnStart = args.getBoolean("check_update", false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dialogs belong to the old view's window. They are dismissed and, for the two confirm
        // dialogs and the menu, set to null so that they are rebuilt for the next view.
        if (logoutDialog != null) {
            if (logoutDialog.isShowing()) {
                logoutDialog.dismiss();
            }
            logoutDialog = null;
        }

        if (clearDialog != null) {
            if (clearDialog.isShowing()) {
                clearDialog.dismiss();
            }
            clearDialog = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (avatarMenu != null) {
            avatarMenu.dismissMenu();
            avatarMenu = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackButton(view, this);
        UiHelper.setTitleText(this, R.string.settings_title);

        view.findViewById(R.id.reset_password_layout).setOnClickListener(this);
        view.findViewById(R.id.group_manger_layout).setOnClickListener(this);
        view.findViewById(R.id.check_update_layout).setOnClickListener(this);
        view.findViewById(R.id.logout).setOnClickListener(this);
        view.findViewById(R.id.clear_data_layout).setOnClickListener(this);
        view.findViewById(R.id.user_avatar).setOnClickListener(this);
        view.findViewById(R.id.user_name).setOnClickListener(this);
        view.findViewById(R.id.user_mobile).setOnClickListener(this);
        cacheSizeView = (TextView) view.findViewById(R.id.clear_data);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        nameView = (TextView) view.findViewById(R.id.name);
        mobileView = (TextView) view.findViewById(R.id.mobile);
        versionText = (TextView) view.findViewById(R.id.version);
        FragmentActivity context = getActivity();
        // Each box is set from saved preferences before its listener is attached. Otherwise,
        // restoring the state would call onCheckedChanged, rewrite the preference and, for
        // vibration, vibrate.
        CheckBox v = (CheckBox) view.findViewById(R.id.chk_is_sound_on);
        v.setChecked(UserPrefs.isSoundOn(context, UserInfo.getInstance().getUserId()));
        v.setOnCheckedChangeListener(this);
        v = (CheckBox) view.findViewById(R.id.chk_is_vibrate_on);
        v.setChecked(UserPrefs.isVibrateOn(context, UserInfo.getInstance().getUserId()));
        v.setOnCheckedChangeListener(this);

        // Double taps on the title text feed DoubleTapListener, whose count leads to the quiet
        // database backup.
        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getActivity(), new DoubleTapListener(this));
        view.findViewById(R.id.title_text).setOnTouchListener(new GestureTouchListener(this, gestureDetector));
    }

}
