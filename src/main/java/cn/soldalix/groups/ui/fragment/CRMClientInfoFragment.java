/*
 * Shows a CRM client's details (name, description, avatar, managers, stage and recent activity
 * images) and lets a user whose stored role in the group is "1" edit them. onCreate reads the
 * group id, number and parent number from the arguments. onActivityCreated loads the local group
 * row and asks the server for a summary. loadGroupInfo runs at that point, and again after a
 * usable summary if the row was missing; it binds the views, starts the detail query, applies
 * permissions and starts watching chat content. Server replies come back through onMessageReceived
 * by request type, and child screens report back through onActivityResult by request code.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.ConnectivityUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.AvatarUploader;
import cn.soldalix.groups.logic.CrmManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupInfo2;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.database.DbTables.ChatContract;
import cn.soldalix.groups.logic.database.DbTables.GroupContract;
import cn.soldalix.groups.logic.transport.data.AvatarResponse;
import cn.soldalix.groups.logic.transport.data.CommonResponse;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.MediaResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.CRMClientMoreInfo;
import cn.soldalix.groups.ui.CRMEditClientInfoField;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.GroupManagers;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.ui.view.ClientStageView;
import cn.soldalix.groups.ui.view.ManagerAvatarsBar;
import cn.soldalix.groups.ui.view.RecentActivitiesLayout;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.CameraUtils;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.ImagePicker;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 客户信息
 */
public final class CRMClientInfoFragment extends BaseFragment
        implements View.OnClickListener, ActionSheet.ActionSheetListener {

    /**
     * Filled from the arguments in onCreate; without arguments all three stay null, and the
     * queries that use them then receive null keys.
     */
    private String groupId;
    private String groupNumber;
    /**
     * Used only as the first argument of queryClientDetail; the managers click handler reads the
     * parent number from groupInfo through a local variable of the same name.
     */
    private String parentGroupNumber;

    private TextView nameValue;
    private TextView descValue;
    private ImageView avatarImage;
    private ClientStageView stageView;

    /**
     * Null-checked before use in loadGroupInfo and onDestroyView.
     */
    private ManagerAvatarsBar managerAvatars;

    /**
     * Starts hidden and is shown by refreshPermissions only for an editor; tapping it opens
     * moreMenu.
     */
    private ImageButton moreButton;
    /**
     * Both sheets are built on the first tap and use this fragment as their listener.
     * onMenuItemSelected tells them apart by reference. onDestroyView dismisses and nulls them, so
     * a recreated view builds new ones.
     */
    private ActionSheet moreMenu;
    private ActionSheet avatarMenu;
    /**
     * Holds the last pick, capture or crop intent. ImagePicker.getImagePath reads it together with
     * the result data, so it must still be the intent whose result is being handled.
     */
    private Intent imageIntent;
    /**
     * Set only when loadGroupInfo finds the group; unregistered and cleared in onDestroyView.
     */
    private ContentObserver contentObserver;

    private View avatarItem;
    private View nameItem;
    private View descItem;

    /**
     * Local row for groupNumber and the current user. It is null until loadGroupInfo finds it, and
     * the click handlers that read it return early while it is null. It is replaced after the name
     * or description editor returns RESULT_OK.
     */
    private GroupInfo2 groupInfo;
    /**
     * Created on first need and reused for the summary and detail queries; the delete and update
     * requests each build their own CrmManager.
     */
    private CrmManager transport;
    /**
     * File id taken from a successful upload reply and kept until the client update reply arrives.
     * It gates the success branch there and is cleared after the broadcast.
     */
    private String uploadedFileId;

    private RecentActivitiesLayout recentActivitiesLayout;
    /**
     * Last image list shown, from the cache or the server. New replies are compared against it so
     * the layout is reset only when the list differs.
     */
    private List<MediaFile> recentActivities;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the inflated view is returned without being added to container
        // here.
        return inflater.inflate(R.layout.crm_client_info_v2, container, false);
    }

    /**
     * Reads the group from the local provider for the current user. If found, it fills the text
     * rows and avatar, binds the manager bar and stage view, sends the detail query, applies
     * permissions, starts observing chat content and shows cached recent activities ahead of the
     * server reply. It needs the views from onViewCreated, so it runs from onActivityCreated or
     * later. It returns the row, or null, in which case nothing else changes.
     */
    private GroupInfo2 loadGroupInfo() {
        String userId = UserInfo.getInstance().getUserId();
        groupInfo = GroupInfo2.queryByNumber(getActivity(), GroupContract.CONTENT_URI,
                groupNumber, userId);
        if (groupInfo != null) {
            nameValue.setText(StringUtils.nullToEmpty(groupInfo.getName()));
            descValue.setText(StringUtils.nullToEmpty(groupInfo.getDescription()));
            loadAvatar(groupInfo.getLogo());
            if (managerAvatars != null) {
                managerAvatars.loadManagers(groupNumber, userId);
            }
            stageView.bind(this, groupId, groupNumber, userId, false);
            // ensureResultHandler runs before each request in this class that is built with
            // ResponseCallback(this).
            ensureResultHandler();
            if (transport == null) {
                transport = new CrmManager(getActivity().getApplicationContext());
            }
            // The recent-activities query uses the parent number from the arguments, not
            // groupInfo.getParentNumber().
            transport.queryClientDetail(parentGroupNumber, groupInfo.getId(), userId, new ResponseCallback(this));

            // Also run by ClientInfoObserver on each chat content change, so the arrows, listeners
            // and more button follow the role stored at that moment.
            refreshPermissions();

            contentObserver = new ClientInfoObserver();
            getActivity().getContentResolver().registerContentObserver(ChatContract
                    .CONTENT_URI, false, contentObserver);

            // The cache key combines client id and user. The cached list shows at once, and the
            // 3849 reply replaces it only if isSameImageList reports a difference.
            MediaResp resp = CacheHelper.readCache(getActivity(), userId, CrmManager.
                    buildRecentKey(groupInfo.getId(), userId), MediaResp.class);
            if (resp != null) {
                recentActivities = resp.getMedias();
                recentActivitiesLayout.setImages(recentActivities);
            }
        }
        return groupInfo;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Rows share one layout with the ids key, value, icon and arrow, so each lookup below goes
        // through its row view instead of the whole screen.
        super.onViewCreated(view, savedInstanceState);

        UiHelper.setTitle(this, R.string.crm_client_info_title);
        UiHelper.setBackButton(view, this);
        moreButton = UiHelper.setRightImageButton(view, R.drawable.ic_more, this);
        // Stays hidden until refreshPermissions confirms edit rights.
        moreButton.setVisibility(View.GONE);

        avatarItem = view.findViewById(R.id.avatar);
        ((TextView) avatarItem.findViewById(R.id.key)).setText(R.string.crm_client_info_avatar);
        avatarImage = (ImageView) avatarItem.findViewById(R.id.icon);
        // The image opens the full-size viewer for everyone. Taps elsewhere on the avatar row open
        // the change menu only after refreshPermissions sets its listener.
        avatarImage.setOnClickListener(this);

        nameItem = view.findViewById(R.id.name);
        ((TextView) nameItem.findViewById(R.id.key)).setText(R.string.crm_client_info_name);
        nameValue = (TextView) nameItem.findViewById(R.id.value);

        descItem = view.findViewById(R.id.desc);
        ((TextView) descItem.findViewById(R.id.key)).setText(R.string.crm_client_info_desc);
        descValue = (TextView) descItem.findViewById(R.id.value);
        UiHelper.setBackground(descItem, R.drawable.bg_pref_item_divider_none);

        View managers = view.findViewById(R.id.managers);
        ((TextView) managers.findViewById(R.id.key)).setText(R.string.crm_client_info_managers);
        // The managers and recent activities rows are clickable regardless of role; the avatar,
        // name and description rows get listeners only from refreshPermissions.
        managers.setOnClickListener(this);
        UiHelper.setBackground(managers, R.drawable.bg_pref_item_divider_none);

        managerAvatars = (ManagerAvatarsBar) view.findViewById(R.id.manager_avatars);

        stageView = (ClientStageView) view.findViewById(R.id.stage_view);

        View recentActivitiesItem = view.findViewById(R.id.recent_activities_item);
        recentActivitiesItem.setOnClickListener(this);

        recentActivitiesLayout = (RecentActivitiesLayout) view.findViewById(R.id.recent_activities);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs first so a locally stored client shows at once; with no local row the spinner below
        // waits for the summary reply.
        loadGroupInfo();

        // The dialog is cancelable but not by an outside touch. It is kept in progressDialog2 so
        // the 3847 reply or onDestroyView can dismiss it.
        if (groupInfo == null) {
            String message = getString(R.string.loading_data);
            ProgressDialog dialog = UiHelper.createProgressDialog(getActivity());
            dialog.setMessage(message);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(null);
            progressDialog2 = dialog;
            progressDialog2.show();
        }

        // loadGroupInfo may already have created transport; the null check reuses it. The summary
        // is requested whether or not the row was found.
        ensureResultHandler();
        if (transport == null) {
            transport = new CrmManager(getActivity().getApplicationContext());
        }
        transport.queryClientSummary(groupNumber, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
    }

    /**
     * Shows or hides the row's arrow and sets the content view's right margin to match. Example:
     * hasArrow true uses the pref_item_arrow_value_margin_right dimension, false uses
     * pref_item_value_margin_right. contentId must name a view inside item whose LayoutParams are
     * MarginLayoutParams.
     */
    private void setItemArrow(View item, int contentId, boolean hasArrow) {
        if (!hasArrow) {
            item.findViewById(R.id.arrow).setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) item.findViewById(contentId).getLayoutParams();
            lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.pref_item_value_margin_right);
        } else {
            item.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) item.findViewById(contentId).getLayoutParams();
            lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.pref_item_arrow_value_margin_right);
        }
    }

    /**
     * With an empty url or no network, it cancels any load still pending on the view and sets the
     * small cover drawable directly, so the fallback needs no network.
     */
    private void loadAvatar(String avatarUrl) {
        // 显示头像
        if (StringUtils.isEmpty(avatarUrl) || !ConnectivityUtils.isNetworkAvailable()) {
            ImageLoader.cancelDisplay(avatarImage);
            avatarImage.setImageResource(R.drawable.ic_group_cover_small);
        } else {
            // Options use EXACTLY scaling, pass the same small cover drawable to three builder
            // calls, and use AvatarDisplayer.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .b().c().a().imageScaleType(ImageScaleType.EXACTLY).
                    b(R.drawable.ic_group_cover_small)
                    .c(R.drawable.ic_group_cover_small).
                    a(R.drawable.ic_group_cover_small).a(new ImageLoader.AvatarDisplayer()).f();
            // The remaining arguments 1 and null are passed through unchanged to
            // ImageLoader.displayImage.
            ImageLoader.displayImage(avatarImage, avatarUrl, options, 1, null);
        }
    }

    /**
     * Editing is allowed only when the stored role for this user in this group equals "1"; any
     * other value, including null, makes the rows read-only. Example: role "1" shows the three
     * arrows, attaches this fragment as the click listener on avatar, name and description, and
     * shows the more button; role "0" hides the arrows and the button.
     */
    private void refreshPermissions() {
        final String userId = UserInfo.getInstance().getUserId();
        String governor = GroupMember.queryRole(getActivity(), groupNumber, userId, userId);
        boolean editable = "1".equals(governor);

        setItemArrow(avatarItem, R.id.icon, editable);
        setItemArrow(nameItem, R.id.value, editable);
        setItemArrow(descItem, R.id.value, editable);

        if (editable) {
            avatarItem.setOnClickListener(this);
            nameItem.setOnClickListener(this);
            descItem.setOnClickListener(this);
            moreButton.setVisibility(View.VISIBLE);
        } else {
            // Rows are disabled with setClickable(false), and any listener set on an earlier pass
            // stays attached to them.
            avatarItem.setClickable(false);
            nameItem.setClickable(false);
            descItem.setClickable(false);
            moreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // Branches that read groupInfo return silently while it is null, so taps before the client
        // loads do nothing.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            Activity activity = getActivity();
            activity.onBackPressed();

        } else if (id == R.id.name) {
            if (groupInfo == null) {
                return;
            }
            String title = getString(R.string.crm_client_info_name);
            String hint = getString(R.string.hint_input_what, title);

            // Request code 1 is handled together with 6 in onActivityResult, which rereads the
            // whole row from the provider instead of reading the returned intent.
            Intent intent = CRMEditClientInfoField.newReadIntent(getActivity(), groupId, groupNumber);
            EditSingleText.putTextExtras(intent, title, groupInfo.getName(), hint,
                    0, hint, 1, false, 16);
            startActivityForResult(intent, 1);
        } else if (id == R.id.desc) {
            if (groupInfo == null) {
                return;
            }
            // The description editor gets a null second hint and the numbers 3 and 100 where the
            // name editor gets 1 and 16; its result uses request code 6.
            Intent intent = CRMEditClientInfoField.newEditIntent(getActivity(), groupId, groupNumber);
            EditSingleText.putTextExtras(intent, getString(R.string.crm_client_info_desc), groupInfo.getDescription(),
                    getString(R.string.hint_input_what, getString(R.string.crm_client_info_desc)),
                    0, null, 3, false, 100);
            startActivityForResult(intent, 6);
        } else if (id == R.id.recent_activities_item) {
            if (groupInfo == null) {
                return;
            }
            startActivity(CRMClientMoreInfo.newIntent(getActivity(), groupId, groupNumber, groupInfo.getName()));
        }
        else if (id == R.id.managers) {
            if (groupInfo == null) {
                return;
            }

            Intent intent = GroupManagers.createIntent(getActivity(), groupId, groupNumber,
                    groupInfo.getName(), groupInfo.getType());
            // A parent number that is empty or "0" counts as no parent. The managers screen also
            // gets no parent info when the parent row is absent locally. This local variable hides
            // the field of the same name.
            String parentGroupNumber = groupInfo.getParentNumber();
            if (!StringUtils.isEmpty(parentGroupNumber) && !"0".equals(parentGroupNumber)) {
                GroupInfo2 parent = GroupInfo2.
                        findByNumber(getActivity(), GroupContract.CONTENT_URI, parentGroupNumber,
                                UserInfo.getInstance().getUserId());
                if (parent != null) {
                    GroupManagers.putParentInfo(intent, parent.getId(), parent.getNumber(),
                            parent.getName(), parent.getType());
                }
            }
            startActivity(intent);
        } else if (id == R.id.title_right_img_btn) {
            // The sheet opens only when it is not already showing. Item 0 (the delete label) sends
            // modifyClientStatus; item 1 (cancel) has no case in onMenuItemSelected, so it only
            // closes the sheet.
            if (moreMenu == null || !moreMenu.isShowing()) {
                if (moreMenu == null) {
                    moreMenu = new ActionSheet(getActivity());
                    moreMenu.setListener(this);

                    moreMenu.addItem(0, getString(R.string.crm_client_info_delete));
                    moreMenu.addItem(1, getString(R.string.cancel));
                }
                moreMenu.show();
            }
        } else if (id == R.id.avatar) {
            Activity activity = getActivity();
            // When checkStorage fails no menu opens. The check runs again when an item is chosen.
            if (CacheHelper.checkStorage(activity)) {
                if (avatarMenu == null) {
                    avatarMenu = new ActionSheet(activity);
                    avatarMenu.setListener(this);
                    avatarMenu.setTitle(activity.getString(R.string.crm_client_info_change_avatar));
                    avatarMenu.addItem(2, activity.getString(R.string.capture_image));
                    avatarMenu.addItem(1, activity.getString(R.string.choose_image));
                }
                if (!avatarMenu.isShowing()) {
                    avatarMenu.show();
                }
            }
        } else if (id == R.id.icon) {
            // Uses the stored logo, not a pending upload. With no logo the default cover image is
            // shown and saving is turned off for the viewer.
            if (groupInfo == null) {
                return;
            }
            // 查看大头像
            ViewImagesFragment.Image image = new ViewImagesFragment.Image();
            boolean hasCover = true;
            String avatarUrl = groupInfo.getLogo();
            if (StringUtils.isEmpty(avatarUrl)) {
                image.setResId(R.drawable.bg_default_group_cover_image);
                hasCover = false;
            } else {
                image.setUrl(avatarUrl);
            }
            ArrayList<ViewImagesFragment.Image> imageList = new ArrayList<>();
            imageList.add(image);
            Intent intent = ViewImages.newIntent(getActivity(), imageList, 0);
            ViewImages.setSaveEnabled(intent, hasCover);
            startActivity(intent);
        }
    }

    @Override
    public void onMenuItemSelected(ActionSheet actionSheet, ActionSheet.ActionSheetItem item) {
        // Both sheets are told apart by identity. Avatar item 1 starts the pick intent with
        // request 4, and item 2 starts a capture into the temp image file with request 3. Both
        // continue in onActivityResult at the crop step.
        if (actionSheet == avatarMenu) {
            switch (item.getId()) {
                case 1:
                    Activity activity = getActivity();
                    if (CacheHelper.checkStorage(activity)) {
                        imageIntent = CameraUtils.createPickImageIntent();
                        // startActivityForResult can throw, for example when no activity handles
                        // the intent. The error is logged and a toast shown, and imageIntent still
                        // holds the unstarted intent.
                        try {
                            startActivityForResult(imageIntent, 4);
                        } catch (Exception e) {
                            AppLogger.error("CRMClientInfoFragment", "chooseImage error", e);
                            showToastResource(R.string.action_failed);
                        }
                    }
                    break;
                case 2:
                    activity = getActivity();
                    if (CacheHelper.checkStorage(activity)) {
                        imageIntent = CameraUtils.createCaptureIntent(CameraUtils.getTempImageFile().getPath());
                        try {
                            startActivityForResult(imageIntent, 3);
                        } catch (Exception e) {
                            AppLogger.error("CRMClientInfoFragment", "captureImage error", e);
                            showToastResource(R.string.action_failed);
                        }
                    }
                    break;
            }
        } else if (actionSheet == moreMenu) {
            switch (item.getId()) {
                case 0:
                    ensureResultHandler();
                    // Progress stays up until the 3845 or 3848 reply: success closes the fragment,
                    // failure dismisses the progress and shows the error.
                    showProgress(getString(R.string.submitting_data), false);
                    CrmManager manager = new CrmManager(getActivity().getApplicationContext());
                    manager.modifyClientStatus(groupId, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
                    break;
            }
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);

        // Replies that arrive after the fragment is detached are dropped, so none of these
        // branches call getActivity() on a detached fragment.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestType()) {
                // Only a reply with code 1, an info block and a non-empty file id chains into
                // updateClientInfo, with only logo and id set. That path returns with the progress
                // still showing for the next reply; every other outcome dismisses progress and
                // shows the error.
                case 768:
                    AvatarResponse resp = (AvatarResponse) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        AvatarResponse.AvatarInfo info = resp.getInfo();
                        if (info != null) {
                            String id = info.getFileId();
                            if (!StringUtils.isEmpty(id)) {

                                uploadedFileId = id;

                                // 提交给服务器
                                cn.soldalix.groups.logic.transport.data.GroupInfo2 g = new cn.soldalix.groups.logic.transport.data.GroupInfo2();
                                g.setLogo(info.getFileId());
                                try {
                                    // When groupId is null or not numeric, NumberFormatException
                                    // is only logged and the update still goes out without setId.
                                    g.setId(Long.parseLong(groupId));
                                } catch (Exception ex) {
                                    AppLogger.error("CRMClientInfoFragment", "parseLong error", ex);
                                }

                                ensureResultHandler();
                                CrmManager manager = new CrmManager(getActivity().getApplicationContext());
                                manager.updateClientInfo(g, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
                                return;
                            }
                        }
                    }
                    dismissProgress();
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    break;

                // Success also needs uploadedFileId, so a code 1 reply with no upload pending
                // falls to the error branch. The broadcast is sent even when groupInfo is null,
                // but then without the group_number and file_id extras.
                case 3841:
                    dismissProgress();
                    GroupResp r = (GroupResp) response.getData();
                    if (r != null && r.getCode() == 1 && uploadedFileId != null) {
                        // 把本地的更新了
                        loadAvatar(uploadedFileId);

                        // 广播群头像更新通知
                        Intent intent = new Intent("cn.soldalix.hn.yhqjyj.action.EDIT_GROUP_AVATAR");
                        if (groupInfo != null) {
                            intent.putExtra("group_number", groupNumber);
                            intent.putExtra("file_id", uploadedFileId);
                        }
                        GroupManager.
                                sendLocalBroadcast(getActivity(), intent);

                        uploadedFileId = null;
                    } else {
                        UiHelper.showResponseError(this, getActivity(), response, 0);
                    }
                    break;

                case 3847:
                    // Acts only when no local row existed at start; otherwise the reply is
                    // ignored. It dismisses the spinner and retries loadGroupInfo when the first
                    // returned group is present and its status is not "d".
                    if (groupInfo != null) {
                        return;
                    }
                    if (progressDialog2 != null && progressDialog2.isShowing()) {
                        progressDialog2.dismiss();
                    }

                    CommonResponse resq = (CommonResponse) response.getData();
                    if (resq != null && resq.getCode() == 1) {
                        List<cn.soldalix.groups.logic.transport.data.GroupInfo2> result = resq.getGroups();
                        // An empty list, a null first group or status "d" returns with the spinner
                        // gone and nothing shown.
                        if (result == null || result.isEmpty()) {
                            return;
                        }
                        cn.soldalix.groups.logic.transport.data.GroupInfo2 g = result.get(0);
                        if (g == null || "d".equals(g.getStatus())) {
                            return;
                        }

                        loadGroupInfo();
                    } else {
                        UiHelper.showResponseError(this, getActivity(), response, 0);
                    }
                    break;

                case 3849:
                    // Failed replies are ignored, so the cached list stays. An unchanged list
                    // skips setImages.
                    MediaResp mediaResp = (MediaResp) response.getData();
                    if (mediaResp != null && mediaResp.getCode() == 1) {
                        List<MediaFile> mediaFiles = mediaResp.getMedias();
                        if (!RecentActivitiesLayout.isSameImageList(recentActivities, mediaFiles)) {
                            recentActivities = mediaFiles;
                            recentActivitiesLayout.setImages(recentActivities);
                        }
                    }
                    break;

                // Both types share handling: code 1 closes the screen, and anything else dismisses
                // progress and shows the error.
                case 3845:
                case 3848:
                    GroupResp response1 = (GroupResp) response.getData();
                    if (response1 != null && response1.getCode() == 1) {
                        closeSelf();
                    } else {
                        dismissProgress();
                        UiHelper.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled here. Other results, and unknown request codes, go to the
        // superclass. Avatar trace: pick (4) or capture (3) yields a path, crop (5) writes the
        // final file, and the upload reply continues in onMessageReceived.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                case 6:
                    GroupInfo2 info = GroupInfo2.queryByNumber(getActivity(),
                            GroupContract.CONTENT_URI, groupNumber, UserInfo.getInstance().getUserId());
                    if (info != null) {
                        nameValue.setText(StringUtils.nullToEmpty(info.getName()));
                        descValue.setText(StringUtils.nullToEmpty(info.getDescription()));
                        loadAvatar(info.getLogo());
                        groupInfo = info;
                    }
                    break;

                // 选择图片
                case 4:
                    // 拍照
                case 3:
                    // getImagePath reads the stored pick or capture intent, which is replaced by
                    // the crop intent just below, so the order matters.
                    String p = ImagePicker.getImagePath(getActivity(), imageIntent, data);
                    if (!StringUtils.isEmpty(p) && new File(p).exists()) {
                        File src = new File(p);
                        // A captured photo is cropped onto its own file. A picked image is cropped
                        // into the temp file, so the picked source file is not the crop target.
                        imageIntent = CameraUtils.createCropIntent(getActivity(),
                                Uri.fromFile(src),
                                requestCode == 3 ? src : CameraUtils.getTempImageFile());
                        try {
                            startActivityForResult(imageIntent, 5);
                        } catch (ActivityNotFoundException e) {
                            AppLogger.error("CRMClientInfoFragment", "onActivityResult error", e);
                            showToastResource(R.string.action_failed);
                        }
                    } else {
                        showToastResource(R.string.action_failed);
                    }
                    break;

                // 裁剪图片
                case 5:
                    // Reads the crop output through the crop intent stored in the step above. The
                    // progress shown after upload starts is dismissed later in onMessageReceived.
                    p = ImagePicker.getImagePath(getActivity(), imageIntent, data);
                    if (!StringUtils.isEmpty(p) && new File(p).exists()) {

                        ensureResultHandler();
                        AvatarUploader.init(getActivity());
                        AvatarUploader.upload(p, null, new ResponseCallback(this));
                        showProgress(getString(R.string.uploading_cover_page), false);
                    } else {
                        showToastResource(R.string.action_failed);
                    }
                    break;
                case 36864:
                case 36865:
                case 36866:
                case 36867:
                    // These codes belong to stageView, which started those requests through this
                    // fragment in bind.
                    stageView.handleActivityResult(requestCode, resultCode, data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read once per instance; newInstance is how they are supplied.
        Bundle data = getArguments();
        if (data != null) {
            groupId = data.getString("group_id");
            groupNumber = data.getString("group_number");
            parentGroupNumber = data.getString("parent_group_number");
        }
    }

    @Override
    public void onDestroyView() {
        // Releases everything tied to the view: both sheets, the manager bar, the observer and the
        // spinner. Clearing contentObserver and progressDialog2 lets a recreated view register and
        // show new ones.
        super.onDestroyView();
        if (moreMenu != null) {
            moreMenu.dismiss();
            moreMenu = null;
        }
        if (avatarMenu != null) {
            avatarMenu.dismiss();
            avatarMenu = null;
        }

        if (managerAvatars != null) {
            managerAvatars.release();
        }
        if (contentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        if (progressDialog2 != null) {
            if (progressDialog2.isShowing()) {
                progressDialog2.dismiss();
            }
            progressDialog2 = null;
        }
    }

    /**
     * Expects group_id, group_number and parent_group_number as string extras. The bundle becomes
     * the fragment's arguments, which Android keeps across fragment recreation.
     */
    public static CRMClientInfoFragment newInstance(Bundle data) {
        CRMClientInfoFragment fragment = new CRMClientInfoFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * 客户信息观察者
     */
    private final class ClientInfoObserver extends ContentObserver {

        public ClientInfoObserver() {
            // A main-thread Handler is passed; onChange only calls refreshPermissions.
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange) {
            // selfChange is ignored. Each change notified for the chat content URI itself
            // (descendants were excluded at registration) reruns the permission check on the main
            // thread.
            super.onChange(selfChange);
            refreshPermissions();
        }
    }

    /**
     * Spinner used only while waiting for the first summary when no local row exists; dismissed by
     * that reply or in onDestroyView. The showProgress and dismissProgress pair covers submissions
     * and uploads separately.
     */
    private ProgressDialog progressDialog2;
}
