/*
 * Shows and edits one subscription account's profile, such as its avatar, name, description,
 * campus line, member permissions and managers. It also lets the user follow or cancel it.
 * onCreate reads the group id and number from the arguments, and onViewCreated binds the views and
 * calls refreshGroupInfo. That method fills the screen from the local GroupEntity when the user is
 * subscribed; otherwise it uses the arguments' "text" payload and a server fetch. User actions go
 * through onClick and the ActionSheet callback in onItemClick, which send requests with a
 * ResponseCallback on this fragment. The replies come back to onMessageReceived keyed by request
 * id. Avatar changes chain through onActivityResult (pick or capture, then crop, then upload) and
 * two server replies.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.AvatarUploader;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.SubscriberRequest;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbTables.GroupContract;
import cn.soldalix.groups.logic.database.DbSqlUtils.ExtraValue;
import cn.soldalix.groups.logic.db.model.GroupEntity;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.transport.data.AvatarResponse;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.CourseSubmitInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.ResponseData;
import cn.soldalix.groups.logic.transport.data.UserListRequest;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.EditGroupInfoField;
import cn.soldalix.groups.ui.GroupManagers;
import cn.soldalix.groups.ui.GroupSwitch;
import cn.soldalix.groups.ui.MemberPermissionManager;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.ui.view.ManagerAvatarsBar;
import cn.soldalix.groups.ui.view.PersonInfoEditView;
import cn.soldalix.groups.util.AppLogger;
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
 * Acts as the click listener for its own rows and for all three action sheets, so onClick and
 * onItemClick dispatch on view id and on sheet identity.
 */
public final class SubscriberDetailFragment extends BaseFragment implements View.OnClickListener, ActionSheet.ActionSheetListener {

    /**
     * Created lazily on the first avatar row tap and reused afterwards.
     */
    private ActionSheet avatarPicker;
    /**
     * Keeps the last pick, capture or crop intent, because onActivityResult hands it to
     * ImagePicker.getImagePath with the returned data to find the image path.
     */
    private Intent imageIntent;
    private String groupId;
    private String groupNumber;
    /**
     * Holds the avatar URL from the upload reply (request 768) until the group avatar update reply
     * (request 263) succeeds; only then is it shown and copied into avatarUrl.
     */
    private String pendingSubscriberNumber;
    /**
     * Used by the full-screen viewer on avatar tap; when empty, the default cover drawable is
     * shown instead.
     */
    private String avatarUrl;

    private View exitView;
    private TextView exitText;
    private ActionSheet exitPicker;

    private ImageView avatarArrow;
    private ImageView nameArrow;
    private ImageView infoArrow;
    private ImageView campusArrow;

    private ImageView avatarImage;
    private TextView nameText;
    private TextView numberText;
    private TextView infoText;
    private View avatarItem;
    private View nameItem;
    private View infoItem;
    private View campusLayout;
    private TextView campusNameText;
    /**
     * "1" or "3" blanks the campus line in both binding paths; "1" with an empty campus line also
     * shows the waiting title in onViewCreated.
     */
    private String authStatus; // 认证状态
    /**
     * When true and the campus line is empty, onViewCreated leaves the campus row's clickability
     * and arrow as they are.
     */
    private boolean campusFlag;

    /**
     * Set by refreshGroupInfo from whether a local entity exists; decides whether tapping the exit
     * view subscribes or opens the cancel sheet.
     */
    private boolean isSubscribed = false;

    /**
     * Server or argument copy of the account, used when no local entity exists; it supplies the
     * number for subscribing and names for the managers screen.
     */
    private GroupInfo2 subscriberInfo;
    /**
     * Local copy, set only when the user is already subscribed.
     */
    private GroupEntity groupEntity;

    //成员权限
    private View memberNewItem;
    private View memberCommentItem;
    private TextView memberNewValueText;
    private TextView memberCommentValueText;
    private ImageView memberNewArrow;
    private ImageView memberCommentArrow;

    private String newMemberPermission;//新成员权限：1表示允许，2表示禁止
    private String commentPermission;//评论权限：1表示允许，2表示禁止

    private View managersLayout;
    private ManagerAvatarsBar managerAvatarsBar;

    private TextView subTitleText;

    private PersonInfoEditView personInfoEdit;

    /**
     * A single sheet serves both permission rows; permissionKey and pickedPermissionView record
     * which row the current selection belongs to.
     */
    private ActionSheet permissionPicker;
    private String permissionKey;
    private TextView pickedPermissionView;

    public SubscriberDetailFragment() {
    }

    /**
     * The arguments must carry "group_id", because onCreate closes the activity without it. They
     * may also carry "group_number" and a "text" payload parsed as GroupInfo2.
     */
    public static SubscriberDetailFragment newInstance(Bundle args) {

        SubscriberDetailFragment f = new SubscriberDetailFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Maps the stored extra value to the screen's "1"/"2" form: an empty value or "TRUE" in any
     * case gives "1" (allowed), and anything else gives "2". For example, null gives "1" and
     * "false" gives "2".
     */
    private static String getPermissionFlag(Context context, String userId, String key, String groupNumber) {
        String permissionFlag = ExtraValue.getValue(context, userId, key, groupNumber);
        if (StringUtils.isEmpty(permissionFlag) || "TRUE".equalsIgnoreCase(permissionFlag)) {
            return "1";
        } else {
            return "2";
        }
    }

    /**
     * Needs the views from onViewCreated, because it writes to them directly; it also runs again
     * when an edit screen returns (request 1). Nothing happens when groupId is empty.
     */
    private void refreshGroupInfo() {
        if (!StringUtils.isEmpty(groupId)) {
            GroupEntity entity = GroupEntity.find(
                    getActivity(), GroupContract.subscriberType, groupId, UserInfo.getInstance().getUserId());
            // No local row for this user means the account is not followed, so the exit view
            // becomes a subscribe button and fresh data is fetched.
            if (entity == null) {
                isSubscribed = false;
                exitText.setText(getString(R.string.subscriber_title));
                // The reply arrives in onMessageReceived under id 274, which is the id passed
                // here, and it rebinds the views with the server copy.
                new GroupManager(getActivity().getApplicationContext())
                        .requestGroup(274, groupNumber, UserInfo.getInstance().getUserId(),
                                new ResponseCallback(this));
                // The "text" argument lets the screen show data at once, before the server reply
                // arrives; the server reply then overwrites it.
                Bundle args = getArguments();
                if (args.containsKey("text")) {
                    String text = args.getString("text");
                    if (!StringUtils.isEmpty(text)) {
                        subscriberInfo = GroupInfo2.parse(text);
                        bindSubscriberInfo(subscriberInfo);
                        personInfoEdit.init(this, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId(), groupNumber, "9");
                    }
                }
            } else {
                groupEntity = entity;
                isSubscribed = true;
                exitText.setText(getString(R.string.subscriber_cancel));
                groupNumber = entity.getNumber();

                avatarUrl = entity.getAvatar();
                ImageLoader.displayAvatar(avatarImage, avatarUrl);
                nameText.setText(StringUtils.nullToEmpty(entity.getName()));
                numberText.setText(StringUtils.nullToEmpty(entity.getNumber()));
                subTitleText.setText(StringUtils.nullToEmpty(entity.getName()));
                infoText.setText(StringUtils.nullToEmpty(entity.getDescription()));

                // Role "1" marks the current user as a manager of this account; a missing member
                // row counts as not a manager.
                GroupMember groupMember = GroupMember.find(getActivity(), groupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
                boolean isSubManage = false;
                if (groupMember != null) {
                    isSubManage = "1".equals(groupMember.getRole());//管理员
                }
                //判断管理员
                if (isSubManage) {
                    avatarArrow.setVisibility(View.VISIBLE);
                    nameArrow.setVisibility(View.VISIBLE);
                    infoArrow.setVisibility(View.VISIBLE);

                    avatarItem.setOnClickListener(this);
                    nameItem.setOnClickListener(this);
                    infoItem.setOnClickListener(this);
                } else {
                    avatarArrow.setVisibility(View.GONE);
                    nameArrow.setVisibility(View.GONE);
                    infoArrow.setVisibility(View.GONE);
                }


                // The permission rows are clickable for any subscribed user, whatever the role.
                memberNewItem.setOnClickListener(this);
                memberCommentItem.setOnClickListener(this);

                // The permission rows display local extra values; on-screen changes are later sent
                // to the server from onItemClick.
                newMemberPermission = getPermissionFlag(getActivity(), UserInfo.getInstance().getUserId(), "m_group_is_new", groupNumber);
                if ("1".equals(newMemberPermission)) {
                    memberNewValueText.setText(getString(R.string.member_permission_arrow));
                } else {
                    memberNewValueText.setText(getString(R.string.member_permission_un_arrow));
                }

                commentPermission = getPermissionFlag(getActivity(), UserInfo.getInstance().getUserId(), "m_group_is_review", groupNumber);
                if ("1".equals(commentPermission)) {
                    memberCommentValueText.setText(getString(R.string.member_permission_arrow));
                } else {
                    memberCommentValueText.setText(getString(R.string.member_permission_un_arrow));
                }


                // The manager avatars bar is only loaded for a subscribed account.
                if (managerAvatarsBar != null) {
                    managerAvatarsBar.load(groupNumber, UserInfo.getInstance().getUserId());
                }
                personInfoEdit.init(this, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId(), groupNumber, "9");

                // 本地有全网公众号数据,判断是否是认证公众号
                authStatus = entity.getAuthStatus();
                // For auth status "1" or "3" the campus line is cleared. Otherwise it joins school
                // and campus with a space, for example "North School" and "East" give "North
                // School East". With an empty campus it shows just the school, or an empty string
                // when the school is null.
                if (!("1".equals(authStatus) || "3".equals(authStatus))) {
                    String name = entity.getSchoolName();
                    String campusText = null;
                    String school = entity.getCampusName();
                    if (!StringUtils.isEmpty(school)) {
                        campusText = String.format("%s %s", StringUtils.nullToEmpty(name), school);
                    } else {
                        campusText = StringUtils.nullToEmpty(name);
                    }
                    campusNameText.setText(campusText);
                } else {
                    campusNameText.setText("");
                }
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.subscriber_detail, container, false);
    }

    @Override
    public void onItemClick(ActionSheet actionSheet, ActionSheet.ActionSheetItem item) {
        if (exitPicker == actionSheet) {
            switch (item.getId()) {
                // Id 0 is "cancel subscription"; id 1 is the plain cancel item and does nothing.
                case 0:
                    ensureResultHandler();
                    new SubscriberRequest(getActivity().getApplicationContext())
                            .updateSubscription(groupNumber, UserInfo.getInstance().getUserId(), "d", new ResponseCallback(this));
                    showProgress(getString(R.string.group_info_exiting), true);
                    break;
            }
        } else if (actionSheet == avatarPicker) {
            // Item ids are crossed with request codes: id 2 (choose image) starts request 3, and
            // id 3 (capture) starts request 2. onActivityResult relies on this when it picks the
            // crop output file.
            switch (item.getId()) {
                case 2: {
                    if (CacheHelper.checkStorage(getActivity())) {
                        imageIntent = CameraUtils.createPickImageIntent();
                        // Any failure to start the picker, such as no app to handle it, is logged
                        // and shown as a failed action instead of crashing.
                        try {
                            startActivityForResult(imageIntent, 3);
                        } catch (Exception e) {
                            AppLogger.error("SubscriberDetailFragment", "chooseImage error", e);
                            showToastResource(R.string.action_failed);
                        }
                    }
                }
                break;
                case 3: {
                    if (CacheHelper.checkStorage(getActivity())) {
                        // The camera writes into the shared temp image file, which
                        // onActivityResult later reads back through imageIntent.
                        imageIntent = CameraUtils.createCaptureIntent(CameraUtils.getTempImageFile().getPath());
                        try {
                            startActivityForResult(imageIntent, 2);
                        } catch (Exception e) {
                            AppLogger.error("SubscriberDetailFragment", "captureImage error", e);
                            showToastResource(R.string.action_failed);
                        }
                    }
                    break;
                }
            }
        } else if (actionSheet == permissionPicker) {
            // Stays null if the item id is neither 0 nor 1, and the empty check below then skips
            // the server update.
            String flag = null;
            switch (item.getId()) {
                case 0: {
                    flag = "true";
                    // The label and cached value change before the server confirms. A failed
                    // update only shows an error (request 285), so the screen can show a value the
                    // server rejected.
                    pickedPermissionView.setText(getString(R.string.member_permission_arrow));
                    if (pickedPermissionView == memberNewValueText) {
                        newMemberPermission = "1";
                    } else if (pickedPermissionView == memberCommentValueText) {
                        commentPermission = "1";
                    }
                    break;
                }
                case 1: {
                    flag = "false";
                    pickedPermissionView.setText(getString(R.string.member_permission_un_arrow));
                    if (pickedPermissionView == memberNewValueText) {
                        newMemberPermission = "2";
                    } else if (pickedPermissionView == memberCommentValueText) {
                        commentPermission = "2";
                    }
                    break;
                }
            }
            // Sends a single metadata entry with the permission key and the "true"/"false" string.
            if (!StringUtils.isEmpty(flag)) {
                ExtraValue extra = ExtraValue.find(getActivity(), groupNumber, permissionKey, UserInfo.getInstance().getUserId());

                GroupResp groupResp = new GroupResp();

                MetaData metaData = new MetaData();
                // When a local extra row already exists, its id is sent so that row is updated;
                // otherwise the entry goes without an id.
                if (extra != null) {
                    metaData.setId(Long.parseLong(extra.getId()));
                }
                metaData.setGroupNumber(groupNumber);
                metaData.setKey(permissionKey);
                metaData.setValue(flag);

                List<MetaData> items = new ArrayList<MetaData>();
                items.add(metaData);
                groupResp.setMetaDataList(items);

                ensureResultHandler();
                showProgress(getString(R.string.submitting_data), false);
                new GroupManager(getActivity().getApplicationContext())
                        .updateGroup(groupResp, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
            }
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }
        // Dispatches on the id of the request that produced the reply, not on any result code.
        int resultCode = response.getRequest().getRequestId();
        switch (resultCode) {
            case 274: {
                GroupResp groupResp = (GroupResp) response.getData();
                // A reply code of 1 means success here, as in the other branches.
                if (groupResp != null && groupResp.getCode() == 1) {
                    List<GroupInfo2> sub = groupResp.getGroups();
                    if (sub != null && !sub.isEmpty()) {
                        // Only the first group in the list is used.
                        subscriberInfo = sub.get(0);
                        bindSubscriberInfo(subscriberInfo);
                    }
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            case 285: {
                // This is the reply to a permission change; on success nothing more is needed,
                // because the label was already updated in onItemClick.
                dismissProgress();
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {

                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            case 3585: {
                ResponseData sub = (ResponseData) response.getData();
                // On success, the host activity is closed through finishWithResult with an empty
                // Intent.
                if (sub != null && sub.getCode() == 1) {
                    dismissProgress();
                    finishWithResult(new Intent());
                } else {
                    dismissProgress();
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            case 263: {
                // On success, the URL kept from the upload step becomes the shown avatar and the
                // value the avatar viewer opens.
                dismissProgress();
                AvatarUploadResponse groupAvatarUploadResponse = (AvatarUploadResponse) response.getData();
                if (groupAvatarUploadResponse != null && groupAvatarUploadResponse.getCode() == 1) {
                    ImageLoader.displayAvatar(avatarImage, pendingSubscriberNumber);
                    avatarUrl = pendingSubscriberNumber;
                    showToastResource(R.string.action_successful);
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            case 768: {
                // This handles the reply to an avatar upload. A non-empty URL is kept in
                // pendingSubscriberNumber and sent as the group's new avatar; the final result
                // arrives as request 263.
                AvatarResponse r = (AvatarResponse) response.getData();
                if (r != null && r.getCode() == 1) {
                    String userId = UserInfo.getInstance().getUserId();
                    AvatarResponse.AvatarInfo info = r.getAvatarInfo();
                    if (info != null && !StringUtils.isEmpty(info.getUrl())) {
                        pendingSubscriberNumber = info.getUrl();

                        //刷新个人头像数据包
                        UserListRequest request = new UserListRequest();

                        UserListRequest.UserProfile user = new UserListRequest.UserProfile();
                        // userId must be numeric, and so must groupId below, because both go
                        // through Long.parseLong.
                        user.setUserId(Long.parseLong(userId));
                        user.setAvatar(pendingSubscriberNumber);
                        user.setType("1");
                        // The progress dialog from the upload is dismissed here, and the 263
                        // branch dismisses it again when the group update replies.
                        dismissProgress();
                        List<UserListRequest.UserProfile> userList = new ArrayList<UserListRequest.UserProfile>();
                        userList.add(user);
                        request.setUsers(userList);


                        CourseSubmitInfo submitInfo = new CourseSubmitInfo();
                        submitInfo.setUserId(userId);
                        submitInfo.setAvatar(pendingSubscriberNumber);
                        ensureResultHandler();
                        new GroupManager(getActivity())
                                .updateGroupAvatar(Long.parseLong(groupId), pendingSubscriberNumber, userId, new ResponseCallback(this));
                    } else {
                        dismissProgress();
                        showToastResource(R.string.action_failed);
                    }
                } else {
                    dismissProgress();
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

        }
    }

    /**
     * Binds server or argument data to the views. It also takes groupNumber from the data, so
     * later requests use the number the server returned. A null argument leaves everything as it
     * was.
     */
    private void bindSubscriberInfo(GroupInfo2 groupInfo2) {
        if (groupInfo2 != null) {
            authStatus = groupInfo2.getAuthStatus();
            groupNumber = groupInfo2.getNumber();
            avatarUrl = groupInfo2.getAvatar();
            ImageLoader.displayAvatar(avatarImage, avatarUrl);
            nameText.setText(StringUtils.nullToEmpty(groupInfo2.getName()));

            numberText.setText(StringUtils.nullToEmpty(groupInfo2.getNumber()));
            infoText.setText(StringUtils.nullToEmpty(groupInfo2.getDescription()));
            subTitleText.setText(StringUtils.nullToEmpty(groupInfo2.getName()));
            // Follows the same campus rule as the local-entity path in refreshGroupInfo: status
            // "1" or "3" blanks it, and any other status shows school and campus.
            if (("1".equals(authStatus) || "3".equals(authStatus))) {
                campusNameText.setText("");
            } else {
                String name = groupInfo2.getSchoolName();
                String campusText = null;
                String school = groupInfo2.getCampusName();
                if (!StringUtils.isEmpty(school)) {
                    campusText = String.format("%s %s", StringUtils.nullToEmpty(name), school);
                } else {
                    campusText = StringUtils.nullToEmpty(name);
                }
                campusNameText.setText(campusText);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Request 1 is the name or description edit screen; reloading picks up the saved
            // change from local storage.
            case 1: {
                refreshGroupInfo();
                break;
            }
            // Both pick (3) and capture (2) lead to a crop step under request 4; if the path is
            // empty or the file is missing, a failed-action toast is shown.
            case 3:
            case 2: {
                String path = ImagePicker.getImagePath(getActivity(), imageIntent, data);
                if (!StringUtils.isEmpty(path)) {
                    File f = new File(path);
                    if (f.exists()) {
                        f = new File(path);
                        // The output target depends on the source: a picked image (request 3) is
                        // cropped into the temp file, while a captured image (request 2), already
                        // in the temp file, is cropped into that same file.
                        Intent intent = CameraUtils.createCropIntent(getActivity(),
                                Uri.fromFile(f),
                                1,
                                1,
                                640,
                                640,
                                requestCode != 2 ? CameraUtils.getTempImageFile() : f);
                        // The crop intent replaces the stored intent, so the request 4 branch
                        // resolves the cropped file's path from it.
                        imageIntent = intent;
                        try {
                            startActivityForResult(intent, 4);
                        } catch (ActivityNotFoundException e) {
                            AppLogger.error("SubscriberDetailFragment", "onActivityResult error", e);
                            showToastResource(R.string.action_failed);
                        }
                        // Returns so the failure toast below is shown only when no crop was
                        // started.
                        return;
                    }
                }
                showToastResource(R.string.action_failed);
                break;
            }
            case 4: {
                // The cropped file is uploaded only if it exists; the upload reply comes back
                // through onMessageReceived.
                String path = ImagePicker.getImagePath(getActivity(), imageIntent, data);
                if (!StringUtils.isEmpty(path) && new File(path).exists()) {
                    ensureResultHandler();
                    AvatarUploader.init(getActivity());
                    AvatarUploader.upload(path, null, new ResponseCallback(this));
                    showProgress(getString(R.string.uploading_avatar), false);
                } else {
                    showToastResource(R.string.action_failed);
                }
                break;
            }
            // Request 1001 belongs to the embedded person info editor, which gets the code and
            // result to handle itself.
            case 1001: {

                if (personInfoEdit != null) {
                    personInfoEdit.onActivityResult(requestCode, resultCode);
                }

                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {

        } else if (id == R.id.avatar_item) {
            // The avatar sheet opens only when CacheHelper.checkStorage allows it, and it is shown
            // again only if it is not already visible.
            if (CacheHelper.checkStorage(getActivity())) {
                if (avatarPicker == null) {
                    avatarPicker = new ActionSheet(getActivity());
                    avatarPicker.setOnItemClickListener(this);
                    avatarPicker.setTitle(getString(R.string.settings_change_avatar));
                    avatarPicker.addItem(3, getString(R.string.capture_image));
                    avatarPicker.addItem(2, getString(R.string.choose_image));
                }

                if (!avatarPicker.isShowing()) {
                    avatarPicker.show();
                }
            }
        } else if (id == R.id.name_item) {
            // Opens the shared field editor with the current name; the editor returns as request
            // 1, which reloads the screen.
            if (nameText != null) {
                String name = nameText.getText().toString();
                Intent intent = EditGroupInfoField.newIntent(getActivity(),
                        0, groupId, groupNumber);
                String nickName = getString(R.string.subscriber_name);
                EditGroupInfoField.putTextExtras(intent, nickName, name,
                        getString(R.string.hint_input_what, nickName), 0,
                        getString(R.string.hint_input_what, nickName), 1, true, 16);
                startActivityForResult(intent, 1);
            }
        } else if (id == R.id.info_item) {
            // Same as the name row, but edits the description in field mode 1.
            if (infoText != null) {
                String info = infoText.getText().toString();
                Intent intent = EditGroupInfoField.newIntent(getActivity(),
                        1, groupId, groupNumber);
                String introduce = getString(R.string.group_info_group_desc);
                EditGroupInfoField.putTextExtras(intent, introduce, info,
                        getString(R.string.hint_input_what, introduce), 0,
                        null, 3, true, 100);
                startActivityForResult(intent, 1);
            }
        } else if (id == R.id.avatar) {
            // A single image is shown in view-only mode; with no avatar URL, the default cover
            // drawable is shown instead.
            ViewImagesFragment.Image image = new ViewImagesFragment.Image();
            if (StringUtils.isEmpty(avatarUrl)) {
                image.setResId(R.drawable.bg_default_subscriber_cover_image);
            } else {
                image.setUrl(avatarUrl);
            }
            ArrayList<ViewImagesFragment.Image> images = new ArrayList<>();
            images.add(image);
            Intent intent = ViewImages.createIntent(getActivity(), images, 0);
            ViewImages.setViewOnly(intent, true);
            startActivity(intent);
        } else if (id == R.id.exit_view) {
            // When not followed, tapping subscribes, but only once subscriberInfo exists (from the
            // "text" argument or the 274 reply); before that, the tap does nothing.
            if (!isSubscribed) {
                if (subscriberInfo != null) {
                    ensureResultHandler();
                    new SubscriberRequest(getActivity().getApplicationContext())
                            .updateSubscription(subscriberInfo.getNumber(), UserInfo.getInstance().getUserId(), "1", new ResponseCallback(this));
                    showProgress(getString(R.string.group_info_add), true);
                }
            } else if (exitPicker == null || !exitPicker.isShowing()) {
                if (exitPicker == null) {
                    exitPicker = new ActionSheet(getActivity());
                    exitPicker.setOnItemClickListener(this);
                    exitPicker.addItem(0, getString(R.string.subscriber_cancel));
                    exitPicker.addItem(1, getString(R.string.cancel));
                }
                exitPicker.show();
            }
        } else if (id == R.id.title_right_btn) {
            Intent intent = GroupSwitch.createIntent(getActivity(), groupId, groupNumber, nameText.getText().toString(), "9");
            startActivity(intent);
        } else if (id == R.id.member_new_item) {
            showPermissionPicker(memberNewValueText, "m_group_is_new", newMemberPermission);
        } else if (id == R.id.member_comment_item) {
            showPermissionPicker(memberCommentValueText, "m_group_is_review", commentPermission);
        } else if (id == R.id.member_permission_layout) {
            Intent intent = MemberPermissionManager.newIntent(getActivity(), groupId, groupNumber, nameText.getText().toString(), "9");
            startActivity(intent);
        } else if (id == R.id.managers_layout) {
            if (groupId != null && groupNumber != null) {
                String groupName = null;
                String commentName = null;
                if (subscriberInfo != null) {
                    groupName = subscriberInfo.getName();
                    commentName = subscriberInfo.getCommentName();
                } else if (groupEntity != null) {
                    groupName = groupEntity.getName();
                    commentName = groupEntity.getCommentName();
                }
                Intent intent = GroupManagers.createIntent(getActivity(), groupId, groupNumber, groupName, commentName);
                startActivity(intent);
            }
        } else if (id == R.id.group_switch_layout) {
            Intent intent = GroupSwitch.createIntent(getActivity(), groupId, groupNumber, nameText.getText().toString(), "9");
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        if (StringUtils.isEmpty(groupId)) {
            getActivity().finish();
            return;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (exitPicker != null) {
            exitPicker.dismiss();
            exitPicker = null;
        }

        if (managerAvatarsBar != null) {
            managerAvatarsBar.release();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, getString(R.string.subscriber_about_title));

        UiHelper.setBackButton(view, this);
        UiHelper.setRightButton(view, R.string.main_left_menu_act_setting, this);

        exitView = view.findViewById(R.id.exit_view);
        exitView.setOnClickListener(this);

        exitText = (TextView) view.findViewById(R.id.exit);
        exitText.setOnClickListener(this);

        avatarItem = view.findViewById(R.id.avatar_item);
        avatarImage = (ImageView) view.findViewById(R.id.avatar);
        avatarImage.setOnClickListener(this);
        avatarArrow = (ImageView) view.findViewById(R.id.avatar_arrow);

        nameItem = view.findViewById(R.id.name_item);
        nameText = (TextView) view.findViewById(R.id.name);
        nameArrow = (ImageView) view.findViewById(R.id.name_arrow);

        numberText = (TextView) view.findViewById(R.id.number);

        infoItem = view.findViewById(R.id.info_item);
        infoText = (TextView) view.findViewById(R.id.info);
        infoArrow = (ImageView) view.findViewById(R.id.info_arrow);

        memberNewItem = view.findViewById(R.id.member_new_item);
        memberNewValueText = (TextView) view.findViewById(R.id.member_new_value);
        memberNewArrow = (ImageView) view.findViewById(R.id.member_new_arrow);

        memberCommentItem = view.findViewById(R.id.member_comment_item);
        memberCommentValueText = (TextView) view.findViewById(R.id.member_comment_value);
        memberCommentArrow = (ImageView) view.findViewById(R.id.member_comment_arrow);

        campusLayout = view.findViewById(R.id.campus_layout);
        campusNameText = (TextView) view.findViewById(R.id.campus_name);
        campusArrow = (ImageView) view.findViewById(R.id.campus_arrow);
        campusArrow.setVisibility(View.GONE);

        view.findViewById(R.id.member_permission_layout).setOnClickListener(this);
        view.findViewById(R.id.group_switch_layout).setOnClickListener(this);

        managersLayout = view.findViewById(R.id.managers_layout);
        managersLayout.setOnClickListener(this);
        managerAvatarsBar = (ManagerAvatarsBar) view.findViewById(R.id.manager_avatars);

        subTitleText = (TextView) view.findViewById(R.id.sub_title_text);
        personInfoEdit = (PersonInfoEditView) view.findViewById(R.id.person_info_edit);

        refreshGroupInfo();

        // Runs after binding. An empty campus line with status "1" shows the waiting title; an
        // empty line with no status shows nothing and, unless campusFlag is set, disables the row.
        if (StringUtils.isEmpty(campusNameText.getText().toString()) && campusFlag) {
            if (StringUtils.isEmpty(authStatus)) {
                campusNameText.setText("");
            } else if ("1".equals(authStatus)) {
                campusNameText.setText(getString(R.string.auth_wait_title));
                campusArrow.setVisibility(View.GONE);
            }
        } else if (StringUtils.isEmpty(campusNameText.getText().toString())) {
            if (StringUtils.isEmpty(authStatus)) {
                campusNameText.setText("");
                campusLayout.setClickable(false);
                campusArrow.setVisibility(View.GONE);
            } else if ("1".equals(authStatus)) {
                campusNameText.setText(getString(R.string.auth_wait_title));
                campusLayout.setClickable(false);
                campusArrow.setVisibility(View.GONE);
            }
        } else {
            // The row is clickable with its arrow only when binding produced campus text.
            campusLayout.setOnClickListener(this);
            campusArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records which row and server key the choice applies to, then rebuilds the sheet's items each
     * time, because the order depends on the current value.
     */
    private void showPermissionPicker(TextView textView, String serverKey, String value) {
        permissionKey = serverKey;
        pickedPermissionView = textView;

        if (permissionPicker == null) {
            permissionPicker = new ActionSheet(getActivity());
            permissionPicker.setOnItemClickListener(this);

        } else {
            permissionPicker.clear();
        }
        // The option that would change the current value comes first. For example, a row showing
        // "1" (allowed) lists "forbid" (id 1) above "allow" (id 0).
        if ("1".equals(value)) {
            permissionPicker.addItem(1, getString(R.string.member_permission_un_arrow));
            permissionPicker.addItem(0, getString(R.string.member_permission_arrow));
        } else {
            permissionPicker.addItem(0, getString(R.string.member_permission_arrow));
            permissionPicker.addItem(1, getString(R.string.member_permission_un_arrow));
        }
        if (!permissionPicker.isShowing()) {
            permissionPicker.show();
        }

    }
}
