/*
 * Edits a group's name together with its icon, built on SingleTextEditFragment's text field.
 * Tapping the icon row opens an action sheet to take a photo or choose an image. The image then
 * goes through a crop step and is uploaded with AvatarUploader. The upload reply (type 768) stores
 * the returned URL and shows it. returnResult submits the name: outside edit mode it sends a
 * GroupInfo2 carrying any uploaded icon as request 279; in edit mode it sends only changed text
 * and closes at once when nothing changed. A successful reply of type 263 finishes with the
 * pending text under "text", and a reply of type 279 simply closes.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.ipipa.android.framework.util.ConnectivityUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.AvatarUploader;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.AvatarResponse;
import cn.soldalix.groups.logic.transport.data.BaseStatusBean;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.CameraUtils;
import cn.soldalix.groups.util.ImagePicker;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

public final class GroupAvatarEditFragment extends SingleTextEditFragment implements ActionSheet.ActionSheetListener {

    /**
     * Key of the boolean argument that selects edit mode; when the key is absent the mode is off.
     */
    public static String editModeKey = "edit";

    private String groupId;

    private String groupNumber;

    private ImageView avatarView;

    private String subTitle;

    private boolean editMode;

    /**
     * The original text from the arguments. In edit mode the submitted text is compared against
     * it.
     */
    public String text;

    /**
     * Set once the edit-mode request has been sent. A successful 263 reply hands it back as the
     * result.
     */
    private String pendingText;

    /**
     * Stays null until an upload succeeds. Only then does the create path include it in the
     * GroupInfo2.
     */
    private String avatarUrl;

    /**
     * Keeps the last intent launched (pick, capture or crop), because ImagePicker.getImagePath
     * receives it together with the returned data to find the image path.
     */
    private Intent captureIntent;

    public static GroupAvatarEditFragment newInstance2(Bundle data) {
        GroupAvatarEditFragment fragment = new GroupAvatarEditFragment();
        fragment.setArguments(data);
        return fragment;
    }

    private ActionSheet actionSheet;

    @Override
    protected int getLayoutResId() {
        return R.layout.edit_icon_single;
    }

    @Override
    public void onItemSelected(ActionSheet actionSheet, ActionSheet.ActionSheetItem item) {
        // Selections from any other action sheet are ignored.
        if (actionSheet == this.actionSheet) {
            switch (item.getId()) {
                // Item 1 was added as "choose image" and uses request 3. Item 2 is the camera,
                // which writes to the temp image file and uses request 2.
                case 1:
                    if (CacheHelper.checkStorage(getActivity())) {
                        captureIntent = CameraUtils.createPickImageIntent();
                        // startActivityForResult throws when no app can handle the intent, so the
                        // failure message is shown instead.
                        try {
                            startActivityForResult(captureIntent, 3);
                        } catch (Exception e) {
                            showMessage(R.string.action_failed);
                        }
                    }
                    break;
                case 2:
                    if (CacheHelper.checkStorage(getActivity())) {
                        captureIntent = CameraUtils.createCaptureIntent(CameraUtils.getTempImageFile().getPath());
                        try {
                            startActivityForResult(captureIntent, 2);
                        } catch (Exception e) {
                            showMessage(R.string.action_failed);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void returnResult(String text) {
        // Create path. Long.valueOf needs the "group_id" argument to be a numeric string, or it
        // throws.
        if (!editMode) {
            GroupInfo2 groupInfo2 = new GroupInfo2();
            groupInfo2.setType("18");
            groupInfo2.setName(text);
            if (!StringUtils.isEmpty(avatarUrl)) {
                groupInfo2.setAvatar(avatarUrl);
            }
            groupInfo2.setGroupId(Long.valueOf(groupId));
            ((BaseStatusBean) groupInfo2).setOperation("1");
            // The progress dialog is dismissed when the 263 or 279 reply arrives in
            // onMessageReceived.
            showProgress(getString(R.string.submitting_data), false);
            ensureResultHandler();
            new GroupManager(getActivity().getApplicationContext()).addGroupMember(
                    279, groupInfo2, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
        } else {
            // Unchanged text closes the screen without sending any request.
            boolean equals = StringUtils.isSame(text, this.text);
            if (equals) {
                closeSelf();
                return;
            }
            ensureResultHandler();
            new GroupManager(getActivity().getApplicationContext()).addMemberWithInfo(Long.parseLong(groupId), text,
                    null, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
            showProgress(getString(R.string.submitting_data), false);
            pendingText = text;
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);

        if (isAdded()) {
            ResponseHeader header = response.getHeader();
            int resultType = header.getRequestType();
            switch (resultType) {
                case 263:
                case 279: {
                    // Progress is dismissed for both success and failure.
                    dismissProgress();
                    GroupResp resp = (GroupResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        if (263 == resultType) {
                            Intent intent = new Intent();
                            intent.putExtra("text", pendingText);
                            finishWithResult(intent);
                        } else {
                            closeSelf();
                        }
                    } else {
                        UiHelper.showResponseError(this, getActivity().getApplicationContext(), response, 0);
                    }
                }
                    break;
                case 768: {
                    dismissProgress();
                    AvatarResponse resp = (AvatarResponse) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        AvatarResponse.AvatarInfo info = resp.getInfo();
                        if (info == null || StringUtils.isEmpty(info.getUrl())) {
                            showMessage(R.string.action_failed);
                        } else {
                            // Stored before display so that a later returnResult sends the new
                            // icon.
                            avatarUrl= info.getUrl();
                            String url = avatarUrl;
                            // The image is loaded only with a non-empty URL and a live connection;
                            // otherwise any pending load is cancelled and the default icon is
                            // shown. The options use exact scaling and AvatarDisplayer.
                            if (!StringUtils.isEmpty(url) && ConnectivityUtils.isConnected()) {
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .b().c().a()
                                        .imageScaleType(ImageScaleType.EXACTLY)
                                        .b(R.drawable.ic_class_group)
                                        .c(R.drawable.ic_class_group)
                                        .a(R.drawable.ic_class_group)
                                        .a(new ImageLoader.AvatarDisplayer())
                                        .f();

                                ImageLoader.displayImage(avatarView, url, options, 1, null);
                            } else {
                                ImageLoader.cancelDisplay(avatarView);
                                avatarView.setImageResource(R.drawable.ic_class_group);
                            }
                        }
                    } else {
                        UiHelper.showResponseError(this, getActivity(), response, 0);
                    }
                }
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK go to super and are not handled further.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 2:
            // Request 2 is the camera result and request 3 is the picker result. Both are sent to
            // the crop step, request 4.
            case 3: {
                Activity activity = getActivity();
                String imagePath = ImagePicker.getImagePath(activity, captureIntent, data);
                boolean empty = StringUtils.isEmpty(imagePath);
                if (!empty) {
                    File imageFile = new File(imagePath);
                    if (imageFile.exists()) {
                        Uri imageUri = Uri.fromFile(imageFile);
                        // A photo is cropped over its own file. A picked image is cropped into the
                        // temp file, so the chosen file is left untouched.
                        File outFile = requestCode == 2 ? imageFile : CameraUtils.getTempImageFile();
                        captureIntent = CameraUtils.createCropIntent(activity, imageUri, outFile);
                        try {
                            startActivityForResult(captureIntent, 4);
                        } catch (ActivityNotFoundException e) {
                            showMessage(R.string.action_failed);
                        }
                        // This break skips the failure message below. That message runs only when
                        // the path is empty or the file does not exist.
                        break;
                    }
                }
                showMessage(R.string.action_failed);
            }
                break;
            // The cropped image is uploaded. The reply arrives as type 768, and the progress shown
            // here is dismissed there.
            case 4: {
                Activity activity = getActivity();
                String imagePath = ImagePicker.getImagePath(activity, captureIntent, data);
                boolean empty = StringUtils.isEmpty(imagePath);
                if (!empty) {
                    File imageFile = new File(imagePath);
                    if (imageFile.exists()) {
                        ensureResultHandler();
                        AvatarUploader.init(getActivity());
                        AvatarUploader.upload(imagePath, null, new ResponseCallback(this));
                        showProgress(getString(R.string.class_group_icon_loading), false);
                        // This break skips the failure message; it is reached only when the
                        // cropped file exists.
                        break;
                    }
                }

                showMessage(R.string.action_failed);
            }
                break;
            default:
                // Other request codes are left to the parent fragment.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.avatar_item) {
            Context context = getActivity();
            // Storage is checked before the sheet opens. The sheet is built once, lists the camera
            // first, and is reused on later taps.
            if (CacheHelper.checkStorage(context)) {
                if (actionSheet == null) {
                    actionSheet = new ActionSheet(context);
                    actionSheet.setListener(this);
                    actionSheet.setTitle(context.getString(R.string.card_message_list_change_cover));
                    actionSheet.addItem(2, context.getString(R.string.capture_image));
                    actionSheet.addItem(1, context.getString(R.string.choose_image));
                }

                // Prevents showing the same sheet twice.
                if (!actionSheet.isShowing()) {
                    actionSheet.show();
                }
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            groupId = data.getString("group_id");
            groupNumber = data.getString("group_number");
            subTitle = data.getString("sub_title");
            // Edit mode defaults to false when the key is missing.
            editMode = data.getBoolean(editModeKey, false);
            text = data.getString("text");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clicks on other views reach super.onClick through onClick.
        view.findViewById(R.id.avatar_item).setOnClickListener(this);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        // The default icon stays until an upload succeeds.
        avatarView.setImageResource(R.drawable.ic_class_group);

        // The subtitle is set only when it is non-empty.
        if (!StringUtils.isEmpty(subTitle)) {
            UiHelper.setSubtitle(this, subTitle);
        }
    }
}
