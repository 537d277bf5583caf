/*
 * Shows and edits the signed-in user's profile: avatar, name, mobile, and the parent, teacher and
 * student sections. On start it fills the screen first from a database record, then from a cached
 * user-info response, and then requests fresh data whose reply arrives in onMessageReceived.
 * Changing the avatar runs a chain of activity results and server replies: pick or capture, crop,
 * upload, a reply carrying the new URL, a profile update, and a final reply that shows the new
 * avatar. mChooseImageIntent and mAvatarUrl carry state between those steps. Name and mobile are
 * edited in other activities and their results come back through onActivityResult.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.AvatarUploader;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.transport.data.AvatarResponse;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.CourseSubmitInfo;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.data.UserInfoResponse;
import cn.soldalix.groups.logic.transport.data.UserListRequest;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.EditUserName;
import cn.soldalix.groups.ui.ModifyMobile;
import cn.soldalix.groups.ui.Settings;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.ui.view.ParentBaseInfoView;
import cn.soldalix.groups.ui.view.StudentBaseInfoView;
import cn.soldalix.groups.ui.view.TeacherBaseInfoView;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.CameraUtils;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.ImagePicker;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息页面
 * 
 */
public final class UserBaseInfoFragment extends BaseFragment implements View.OnClickListener, ActionSheet.ActionSheetListener {

    /**
     * Intent of the last picker, camera or crop launch. ImagePicker reads it together with the
     * result data to find the image path, so it is reassigned before each launch.
     */
    private Intent mChooseImageIntent;
    /**
     * Set only by loadUserInfo and never cleared, so only the first call to that method takes
     * effect.
     */
    private boolean mIsLoading;
    private ActionSheet mActionSheet;
    private ImageView mAvatarView;
    private TextView mNameView;
    private TextView mMobileView;
    /**
     * URL returned for the uploaded avatar, kept until the later reply that confirms the profile
     * update so that it can be shown then.
     */
    private String mAvatarUrl;

    /**
     * Record read from the local database, possibly null. Name and mobile edits update it, so the
     * name editor opens with the latest name.
     */
    private DbSqlUtils.CachedUserInfo mUserInfo;

    private ProgressDialog mProgressDialog;
    private ParentBaseInfoView mParentInfoView;
    private TeacherBaseInfoView mTeacherInfoView;
    private StudentBaseInfoView mStudentInfoView;

    public static UserBaseInfoFragment newInstance(Bundle bundle) {
        UserBaseInfoFragment f = new UserBaseInfoFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Shows a wait dialog and calls CacheHelper.logout, whose completion callback,
     * ActivityFinishListener, finishes the host activity. It runs after the mobile number changes.
     */
    private synchronized void loadUserInfo() {
        if (!mIsLoading) {
            mIsLoading = true;
            mProgressDialog = UiHelper.createProgressDialog(getActivity());
            KeyboardUtils.setup(mProgressDialog);
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.show();
            CacheHelper.logout(getActivity(), new ActivityFinishListener(this));
        }
    }

    /**
     * A null body hides all three role sections. Otherwise avatar, name and mobile are replaced
     * only by non-empty values, so values already shown from the cache stay when the reply lacks
     * them. The student section shows only the first student and is hidden when the list is null
     * or empty.
     */
    private void bindUserInfo(UserInfoResponse.UserInfoBody userInfo) {
        if (null == userInfo) {
            mParentInfoView.setVisibility(View.GONE);
            mTeacherInfoView.setVisibility(View.GONE);
            mStudentInfoView.setVisibility(View.GONE);
        } else {
            String avatar = userInfo.getAvatar();
            if (!StringUtils.isEmpty(avatar)) {
                ImageLoader.loadAvatar(mAvatarView, avatar);
            }

            String name = userInfo.getName();
            if (!StringUtils.isEmpty(name)) {
                mNameView.setText(StringUtils.nullToEmpty(name));
            }

            String mobile = userInfo.getMobile();
            if (!StringUtils.isEmpty(mobile)) {
                mMobileView.setText(StringUtils.nullToEmpty(mobile));
            }

            mParentInfoView.setData(this, userInfo.getParentInfo());
            mTeacherInfoView.setData(this, userInfo.getTeacherInfo(), UserInfo.getInstance().getUserId());
            List<UserInfo2> list = userInfo.getStudents();
            if (list != null && !list.isEmpty()) {
                mStudentInfoView.setVisibility(View.VISIBLE);
                UserInfo2 userInfo2 = list.get(0);
                mStudentInfoView.setData(this, userInfo2.getId(), userInfo2.getName(), userInfo2.getGroupId(),
                        UserInfo.getInstance().getUserId());
            } else {
                mStudentInfoView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_base_info, container, false);
    }

    @Override
    public void onActionSheetItemClick(ActionSheet actionSheet, ActionSheet.ActionSheetItem item) {
        // Ignores sheets other than the one built in onClick. Item 1 opens the picker with request
        // code 1; item 2 opens the camera with request code 0, writing to the temp image file. Any
        // exception from the launch, such as no app that can handle it, shows a failure toast.
        if (actionSheet == mActionSheet) {
            switch (item.getId()) {
                case 1: // 相册
                    if (CacheHelper.checkStorage(getActivity())) {
                        mChooseImageIntent = CameraUtils.createPickImageIntent();
                        try {
                            startActivityForResult(mChooseImageIntent, 1);
                        } catch (Exception e) {
                            showToastResource(R.string.action_failed);
                        }
                    }
                    break;
                case 2: // 拍照
                    if (CacheHelper.checkStorage(getActivity())) {
                        mChooseImageIntent = CameraUtils.createCaptureIntent(CameraUtils.getTempImageFile().getPath());
                        try {
                            startActivityForResult(mChooseImageIntent, 0);
                        } catch (Exception e) {
                            showToastResource(R.string.action_failed);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Replies can arrive after the fragment is detached, and the handlers below need its
        // activity and resources.
        if (!isAdded()) {
            return;
        }
        // Request 11 brings a UserInfoResponse, 768 an AvatarResponse holding an avatar URL, and 6
        // an AvatarUploadResponse after the profile update; a null body or any code other than 1
        // counts as failure.
        switch (response.getRequestInfo().getRequestId()) {
            case 11: // 获取个人信息
                UserInfoResponse r = (UserInfoResponse) response.getData();
                if (null == r || r.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                } else {
                    bindUserInfo(r.getUserInfo());
                }
                break;
            // Only a reply with code 1 and a non-empty URL goes on to the profile update; every
            // other reply closes the progress dialog and reports the error.
            case 768:
                AvatarResponse ar = (AvatarResponse) response.getData();
                if (null == ar || ar.getCode() != 1) {
                    dismissProgress();
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                } else {
                    AvatarResponse.AvatarInfo avatar = ar.getAvatarInfo();
                    if (avatar == null || StringUtils.isEmpty(avatar.getUrl())) {
                        dismissProgress();
                        UiHelper.showResponseError(this, getActivity(), response, 0);
                    } else {
                        // The URL is kept for the 6 reply, which shows it. The same user id and
                        // URL go into both a one-element UserListRequest and a CourseSubmitInfo,
                        // and both are passed to updateUserInfo.
                        mAvatarUrl = avatar.getUrl();
                        UserListRequest ulr = new UserListRequest();
                        UserListRequest.UserProfile profile = new UserListRequest.UserProfile();
                        profile.setId(Long.valueOf(UserInfo.getInstance().getUserId()));
                        profile.setAvatar(mAvatarUrl);
                        profile.setType("1");
                        dismissProgress();
                        ArrayList<UserListRequest.UserProfile> list = new ArrayList<UserListRequest.UserProfile>();
                        list.add(profile);
                        ulr.setUsers(list);
                        CourseSubmitInfo uploadAvatarInfo = new CourseSubmitInfo();
                        uploadAvatarInfo.setUserId(UserInfo.getInstance().getUserId());
                        uploadAvatarInfo.setAvatar(mAvatarUrl);
                        ensureResultHandler();
                        new UserManager(getActivity()).updateUserInfo(ulr, uploadAvatarInfo, new ResponseCallback(this));
                    }
                }
                break;
            case 6:
                // Closes the progress dialog on either outcome; on success it reloads the avatar
                // view from the mAvatarUrl that the 768 branch stored.
                dismissProgress();
                AvatarUploadResponse aur = (AvatarUploadResponse) response.getData();
                if (aur == null || aur.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                } else {
                    ImageLoader.loadAvatar(mAvatarView, mAvatarUrl);
                    showToastResource(R.string.action_successful);
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shows data in three stages: the local database record, then a cached user-info response
        // used only when its code is 1, then a fresh request whose reply is handled under request
        // 11.
        String userId = UserInfo.getInstance().getUserId();
        mUserInfo = DbSqlUtils.CachedUserInfo.load(getActivity(), userId);
        if (mUserInfo != null) {
            ImageLoader.loadAvatar(mAvatarView, mUserInfo.getAvatar());
            mNameView.setText(StringUtils.nullToEmpty(mUserInfo.getName()));
            mMobileView.setText(StringUtils.nullToEmpty(mUserInfo.getMobile()));
        }

        String key = UserManager.getUserInfoCacheKey(userId);
        UserInfoResponse r = CacheHelper.readCache(getActivity(), userId, key, UserInfoResponse.class);
        if (r != null && r.getCode() == 1) {
            bindUserInfo(r.getUserInfo());
        }
        // ensureResultHandler is called before every request this class starts a ResponseCallback
        // for.
        ensureResultHandler();
        new UserManager(getActivity()).getUserInfo(userId, new ResponseCallback(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK, and any request code not listed below, go to the
        // superclass.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1: // 选择图片
            // Picked and captured images both go to cropping with request code 2. A captured photo
            // is cropped back into its own file, and a picked one into the temp image file.
            case 0: { // 拍照
                // mChooseImageIntent still holds the picker or camera intent at this point; an
                // empty path or a missing file ends with a failure toast.
                String path = ImagePicker.getImagePath(getActivity(), mChooseImageIntent, data);
                if (StringUtils.isEmpty(path) || !new File(path).exists()) {
                    showToastResource(R.string.action_failed);
                } else {
                    File src = new File(path);
                    mChooseImageIntent = CameraUtils.createCropIntent(getActivity(), Uri.fromFile(src),
                            1, 1, 640, 640, (requestCode == 0) ? src : CameraUtils.getTempImageFile());
                    try {
                        startActivityForResult(mChooseImageIntent, 2);
                    } catch (ActivityNotFoundException e) {
                        showToastResource(R.string.action_failed);
                    }
                }
                break;
            }
            case 2: { // 裁剪
                // mChooseImageIntent is now the crop intent, so the path resolved here is the crop
                // output.
                String path = ImagePicker.getImagePath(getActivity(), mChooseImageIntent, data);
                if (StringUtils.isEmpty(path) || !new File(path).exists()) {
                    showToastResource(R.string.action_failed);
                } else {
                    ensureResultHandler();
                    // Uploads the cropped file; the reply comes back through onMessageReceived,
                    // and the progress dialog stays up until that chain closes it.
                    AvatarUploader.init(getActivity());
                    AvatarUploader.upload(path, null, new ResponseCallback(this));
                    showProgress(getString(R.string.uploading_avatar), false);
                }
                break;
            }
            // Result of the name editor: a non-empty text extra updates both the cached record and
            // the label, and empty or missing text changes nothing.
            case 8192: {
                if (data != null) {
                    String s = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(s)) {
                        if (mUserInfo != null) {
                            mUserInfo.setName(s);
                        }
                        mNameView.setText(s);
                    }
                }
                break;
            }
            // Result of the mobile editor: after it updates the record and the label, it calls
            // loadUserInfo, which logs out and finishes the activity.
            case 8193: {
                if (data != null) {
                    String s = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(s)) {
                        if (mUserInfo != null) {
                            mUserInfo.setMobile(s);
                        }
                        mMobileView.setText(s);
                        loadUserInfo();
                    }
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.user_avatar:
                // The action sheet is built once and reused. Its item ids 2 and 1 are the ones
                // onActionSheetItemClick maps to camera and picker, and it opens only when the
                // storage check passes and it is not already showing.
                if (CacheHelper.checkStorage(getActivity())) {
                    if (mActionSheet == null) {
                        mActionSheet = new ActionSheet(getActivity());
                        mActionSheet.setListener(this);
                        mActionSheet.setTitle(getString(R.string.settings_change_avatar));
                        mActionSheet.addItem(2, getString(R.string.capture_image));
                        mActionSheet.addItem(1, getString(R.string.choose_image));
                    }
                    if (!mActionSheet.isShowing()) {
                        mActionSheet.show();
                    }
                }
                break;
            case R.id.user_name: {
                // Opens the name editor seeded with the cached name, or an empty string when there
                // is no record; its result comes back under request code 8192.
                Intent i = EditUserName.newIntent(getActivity(), UserInfo.getInstance().getUserId());
                EditUserName.putTextExtras(i, getString(R.string.user_base_info_modify_name_title),
                        mUserInfo == null ? "" : StringUtils.nullToEmpty(mUserInfo.getName()),
                        getString(R.string.user_base_info_name_hint),
                        R.string.user_base_info_name_hint, getString(R.string.user_base_info_name_hint), 1, true, CourseSubmitFragment.pageSize);
                startActivityForResult(i, 8192);

                break;
            }
            case R.id.user_mobile: {
                // Its result comes back under request code 8193.
                Intent intent = ModifyMobile.newIntent(getActivity(), getString(R.string.user_info_modify_mobile_title), UserInfo.getInstance().getUserId());
                startActivityForResult(intent, 8193);
                break;
            }
            case R.id.setting_item:
                Intent intent = Settings.createIntent(getActivity());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Wires the clickable rows to onClick and looks up the views that onActivityCreated and
        // bindUserInfo fill; it runs before onActivityCreated, so those fields are set in time.
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackButton(view, this);
        UiHelper.setTitle(this, R.string.user_base_info_title);

        View userAvatar = view.findViewById(R.id.user_avatar);
        userAvatar.setOnClickListener(this);

        View userMobile = view.findViewById(R.id.user_mobile);
        userMobile.setOnClickListener(this);

        View userNameView = view.findViewById(R.id.user_name);
        userNameView.setOnClickListener(this);

        View settingItemView = view.findViewById(R.id.setting_item);
        settingItemView.setOnClickListener(this);

        mAvatarView = (ImageView) view.findViewById(R.id.avatar);
        mNameView = (TextView) view.findViewById(R.id.name);
        mMobileView = (TextView) view.findViewById(R.id.mobile);

        mParentInfoView = (ParentBaseInfoView) view.findViewById(R.id.parent_view);
        mTeacherInfoView = (TeacherBaseInfoView) view.findViewById(R.id.teacher_view);
        mStudentInfoView = (StudentBaseInfoView) view.findViewById(R.id.student_info_view);
    }

}
