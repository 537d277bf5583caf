/*
 * Shows a group's or class's basic information page and lets members edit it, join, exit or change
 * the cover image. Data comes either from JSON strings in the fragment arguments or, when those
 * are absent, from a local database record refreshed by a loader and a network query. onCreate
 * parses the arguments, onViewCreated looks up and wires the views, and onActivityCreated fills
 * them, works out whether the current user is a member and an admin, and starts the requests.
 * Clicks and action-sheet choices start screens or requests, and onMessageReceived dispatches each
 * reply by its header code. updateGroupType must run after isAdmin, authStatus and the campus text
 * are set, because it reads all three to decide titles, visibility and which rows are clickable.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.ConnectivityUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.extend.school.api.SchoolApi;
import cn.soldalix.groups.extend.school.api.data.model.ClassParams.PersonRecord;
import cn.soldalix.groups.extend.school.ui.view.EduStartSelector;
import cn.soldalix.groups.logic.AvatarUploader;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.model.GroupInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.database.DbTables.GroupContract;
import cn.soldalix.groups.logic.list.GroupInfoLoader;
import cn.soldalix.groups.logic.transport.data.AvatarResponse;
import cn.soldalix.groups.logic.transport.data.AvatarResponse.AvatarInfo;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.ClassSendWord;
import cn.soldalix.groups.ui.EditGroupInfoField;
import cn.soldalix.groups.ui.GroupImage;
import cn.soldalix.groups.ui.GroupManagers;
import cn.soldalix.groups.ui.GroupSwitch;
import cn.soldalix.groups.ui.SchoolInfo;
import cn.soldalix.groups.ui.SearchGroupAuth;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.ui.view.ManagerAvatarsBar;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.CameraUtils;
import cn.soldalix.groups.util.ImageHelper;
import cn.soldalix.groups.util.ImagePicker;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 群基本信息页面
 */
public final class GroupInfoFragment2 extends BaseFragment implements View.OnClickListener,
        ActionSheet.ActionSheetListener, PickerBase.PickerListener, LoaderManager.LoaderCallbacks {

    /**
     * Item ids for the cover action sheet; onActionItemSelected switches on these ids. The exit
     * sheet instead uses the plain ids 0 for exit and 1 for cancel.
     */
    private static final int ACTION_SHEET_ITEM_CHOOSE_IMAGE = 1;
    private static final int ACTION_SHEET_ITEM_CAPTURE_IMAGE = 2;

    /**
     * Request codes for the cover flow: pick or capture leads to crop, and crop leads to upload.
     * The code 7, used for the auth screen, and the code 2, used for the edit screens, are written
     * inline elsewhere.
     */
    private static final int REQUEST_CODE_CAPTURE_IMAGE = 4;
    private static final int REQUEST_CODE_CHOOSE_IMAGE = 5;
    private static final int REQUEST_CODE_CROP_IMAGE = 6;

    /**
     * Arrives through the "group_id" argument. It is null-checked before joining, opening
     * managers, switching, opening images and starting the loader.
     */
    private String groupId;
    /**
     * Overwritten in onActivityCreated from either the parsed info or the local record. Many
     * requests send it, and onPickerConfirm parses it as a long.
     */
    private String groupNumber;

    /**
     * Set only through updateGroupType. The string "2" picks the class-specific texts and images,
     * while "1" and "19" pick the group layout.
     */
    private String groupType;
    private View managersLayout;

    /**
     * Parsed from the "group_info_string" argument. When it is non-null, onActivityCreated takes
     * the argument path and skips the local query and the loader.
     */
    private GroupInfo2 groupInfoData;
    /**
     * Member list parsed from the "relation_info_string" argument. It is scanned for the current
     * user to find adminMember.
     */
    private List<UserInfo2> relationInfos;

    private TextView subTitleText;
    private ImageView avatarView;
    private View userAvatarLayout;
    private View avatarArrow;

    private TextView groupNameKey;
    private TextView groupNameText;
    private TextView groupDescText;
    private ManagerAvatarsBar managerAvatars;
    private TextView exitText;
    private View exitView;
    private View joinView;
    /**
     * Recomputed in onActivityCreated from adminMember's type or localRelation's role. A value of
     * "1" means editable name, description and cover, and it also feeds the campus and edu-date
     * rules.
     */
    private boolean isAdmin = false;
    /**
     * The current user's own entry in relationInfos; entries with status "d" are skipped. Despite
     * its name it is set for any matching member, and it supplies the member id when exiting.
     */
    private UserInfo2 adminMember;

    private View campusSection;
    private View eduDateSection;
    private TextView campusNameText;
    private TextView eduDateText;
    private View campusEntry;
    private View eduDateEntry;
    private ImageView campusArrow;
    private ImageView eduDateArrow;

    private View groupImageLayout;
    private TextView groupNumberKey;
    private TextView groupIdText;
    /**
     * Server auth state of the group, read from either source. An empty value means not yet
     * applied, and "1" shows the waiting text.
     */
    private String authStatus;
    private boolean fromSearch;

    private View sendWordLayout;

    /**
     * Holds the school name from the parsed info or the campus name from the local record. An
     * empty campusId together with an empty authStatus sends a campus-row click to the auth search
     * screen.
     */
    private String campusId;
    /**
     * Becomes "" when the parsed info has no parent id. A non-empty value lets the campus row open
     * the school info screen.
     */
    private String schoolInfoId;

    private ActionSheet avatarMenu;

    private EduStartSelector eduSelector;
    /**
     * Last non-empty list given to the edu start selector, either from the cache or from a
     * category response.
     */
    private ArrayList<MemberItem> eduStartItems;

    /**
     * Holds the last intent sent for picking, capturing or cropping. ImagePicker.getImagePath
     * reads it together with the returned data to find the file, so it must survive until
     * onActivityResult.
     */
    private Intent imageIntent;

    /**
     * Local database rows for the group and for the current user's membership. They are filled in
     * onActivityCreated and again in onLoadFinished, and are used for exiting and for the avatar
     * broadcast.
     */
    private GroupInfo localGroup;
    private GroupMember localRelation;

    /**
     * The cover url last passed to loadAvatar. When it is empty, tapping the avatar shows the
     * default cover and turns saving off in the viewer.
     */
    private String avatarUrl;
    /**
     * Url returned by the case 768 reply. It is sent with addMemberWithInfo, then shown and
     * broadcast by case 263 when that succeeds.
     */
    private String fileId;
    /**
     * Built lazily on the first exit click, then cleared and refilled on later clicks.
     * onDestroyView dismisses it and drops the reference.
     */
    private ActionSheet exitMenu;

    public GroupInfoFragment2() {
    }

    /**
     * Packs the id, the two JSON strings and the search flag into the arguments Bundle read by
     * onCreate. The Bundle is sized for these four entries.
     */
    public static GroupInfoFragment2 newInstance(String groupId, String infoString,
                                                String relationInfos, boolean fromSearch) {
        Bundle args = new Bundle(4);

        args.putString("group_id", groupId);
        args.putString("group_info_string", infoString);
        args.putString("relation_info_string", relationInfos);
        args.putBoolean("from_search", fromSearch);
        GroupInfoFragment2 fragment2 = new GroupInfoFragment2();
        fragment2.setArguments(args);
        return fragment2;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflated without attaching; the BaseFragment superclass decides where it goes.
        return inflater.inflate(R.layout.group_info, parent, false);
    }

    /**
     * Dispatches every click on the page by view id. Most branches start another screen using the
     * current groupId, groupNumber and the name shown on screen.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Any click outside the edu date row hides the edu start selector, so it never stays open
        // behind another action.
        if (id != R.id.edu_date_layout) {
            if (eduSelector != null) {
                eduSelector.setVisibility(View.GONE);
            }
        }

        // Opens the name editor, labelled with the row's key text, for example the group name or
        // class name key. Request code 2 has no branch in onActivityResult and falls through to
        // the superclass.
        if (id == R.id.group_name_layout) {
            if (groupNameText == null) {
                return;
            }
            String value = groupNameText.getText().toString();
            Intent intent = EditGroupInfoField.newIntent(getActivity(), 0, groupId, groupNumber);
            String key = groupNameKey.getText().toString();
            String hint = getString(R.string.hint_input_what, key);
            EditGroupInfoField.putTextExtras(intent, key, value, hint, 0,
                    hint, 1, true, 16);
            startActivityForResult(intent, 2);
        } else if (id == R.id.group_desc_layout) {
            if (groupDescText == null) {
                return;
            }
            String value = groupDescText.getText().toString();
            // Opens the description editor with the same request code 2 but different editor
            // arguments.
            Intent intent = EditGroupInfoField.newIntent(getActivity(), 1, groupId, groupNumber);
            String key = getString(R.string.group_info_group_desc);
            EditGroupInfoField.putTextExtras(intent, key, value, getString(R.string.hint_input_what, key), 0,
                    null, 3, true, 100);
            startActivityForResult(intent, 2);
        } else if (id == R.id.managers_layout) {
            if (groupId == null || groupNumber == null) {
                return;
            }
            startActivity(GroupManagers.createIntent(getActivity(), groupId, groupNumber, groupNameText.getText().toString(), groupType));
        } else if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.exit_view || id == R.id.exit) {
            // Does nothing while the sheet is already showing. Otherwise the exit item's text
            // follows groupType: "1" gives the exit-group text, "2" the exit-class text, and
            // anything else the generic one.
            if (exitMenu == null || !exitMenu.isShowing()) {
                if (exitMenu == null) {
                    exitMenu = new ActionSheet(getActivity());
                    exitMenu.setListener(this);
                } else {
                    exitMenu.clear();
                }

                String exitPrompt;
                if ("1".equals(groupType)) {
                    exitPrompt = getString(R.string.exit_group);
                } else if ("2".equals(groupType)) {
                    exitPrompt = getString(R.string.exit_class);
                } else {
                    exitPrompt = getString(R.string.exit);
                }
                exitMenu.addItem(0, exitPrompt);
                exitMenu.addItem(1, getString(R.string.cancel));
                exitMenu.show();
            }
        } else if (id == R.id.join) {
            if (groupId == null) {
                return;
            }
            // Starts the join request. Its reply arrives in onMessageReceived, and the progress
            // dialog stays up until a reply branch dismisses it or the screen finishes.
            ensureResultHandler();
            new GroupManager(getActivity().getApplicationContext()).joinRelation(UserInfo.getInstance().getUserId(), groupId, new ResponseCallback(this));

            showProgress(getString(R.string.group_info_joining), false);
        } else if (id == R.id.avatar) {
            // Opens the image viewer on a single image. With no cover url it shows the bundled
            // default for the type, for example the class cover when groupType is "2", and saving
            // stays disabled.
            ViewImagesFragment.Image image = new ViewImagesFragment.Image();

            boolean showMenu = false;
            if (StringUtils.isEmpty(avatarUrl)) {
                if ("2".equals(groupType)) {
                    image.setResourceId(R.drawable.bg_default_class_cover_image);
                } else {
                    image.setResourceId(R.drawable.bg_default_group_cover_image);
                }
            } else {
                image.setUrl(avatarUrl);
                showMenu = true;
            }
            ArrayList<ViewImagesFragment.Image> images = new ArrayList<>();
            images.add(image);
            Intent intent = ViewImages.newIntent(getActivity(), images, 0);
            ViewImages.setSaveEnabled(intent, showMenu);
            startActivity(intent);
        } else if (id == R.id.user_avatar) {
            Context activity = getActivity();
            // The cover menu appears only if CacheHelper.checkStorage passes. It is built once,
            // with capture listed before choose, and is not shown again while already visible.
            if (CacheHelper.checkStorage(activity)) {
                if (avatarMenu == null) {
                    avatarMenu = new ActionSheet(activity);
                    avatarMenu.setListener(this);
                    avatarMenu.setTitle(activity.getString(R.string.card_message_list_change_cover));
                    avatarMenu.addItem(ACTION_SHEET_ITEM_CAPTURE_IMAGE, activity.getString(R.string.capture_image));
                    avatarMenu.addItem(ACTION_SHEET_ITEM_CHOOSE_IMAGE, activity.getString(R.string.choose_image));
                }
                if (!avatarMenu.isShowing()) {
                    avatarMenu.show();
                }
            }
        } else if (id == R.id.edu_date_layout) {
            // Reveals the edu start picker. The picker is hidden again by onPickerDismissed,
            // onPickerConfirm or any other click.
            if (eduSelector != null) {
                eduSelector.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.campus_layout) {
            if (StringUtils.isEmpty(groupNumber)) {
                return;
            }

            // With neither an auth status nor a campus id, opens the auth search with request code
            // 7, using select type 0 for groupType "2" and 1 otherwise. If authStatus is "2" or a
            // school id is known, it opens school info instead. For example, authStatus "1" with
            // an empty schoolInfoId does nothing.
            if (StringUtils.isEmpty(authStatus) && StringUtils.isEmpty(campusId)) {
                Intent intent = SearchGroupAuth.createIntent(getActivity(), groupId, groupNumber, groupNameText.getText().toString());
                SearchGroupAuth.setSelectType(intent, "2".equals(groupType) ? 0 : 1);
                startActivityForResult(intent, 7);
            } else if ("2".equals(authStatus) || !StringUtils.isEmpty(schoolInfoId)) {
                startActivity(SchoolInfo.buildIntent(getActivity(), schoolInfoId, campusId));
            }

        } else if (id == R.id.send_word_layout) {
            startActivity(ClassSendWord.newIntent(getActivity(), groupId, groupNumber, groupNameText.getText().toString()));
        } else if (id == R.id.title_right_btn) {
            if (groupId == null || groupNumber == null) {
                return;
            }
            startActivity(GroupSwitch.createIntent(getActivity(), groupId, groupNumber, groupNameText.getText().toString(), groupType));
        } else if (id == R.id.group_image_layout) {
            if (groupId == null || groupNumber == null) {
                return;
            }
            startActivity(GroupImage.createIntent(getActivity(), groupId, groupNumber, groupNameText.getText().toString(), groupType));
        }
    }

    @Override
    public void onPickerDismissed() {
        // eduSelector is assigned in onViewCreated, and the picker only calls back after that.
        eduSelector.setVisibility(View.GONE);
    }

    /**
     * {@inheritDoc}
     *
     * @see PickerBase.PickerListener
     */
    @Override
    public void onPickerConfirm() {
        // Hides the picker first, then sends the chosen start only if an item is selected and
        // groupNumber is non-empty. groupNumber must parse as a long, or Long.valueOf throws.
        eduSelector.setVisibility(View.GONE);
        EduStartSelector.EduStartItem item = eduSelector.getSelectedItem();
        if (item != null && !StringUtils.isEmpty(groupNumber)) {
            // Builds one PersonRecord holding the group number and the item's name and value. The
            // record is sent with code 2059, and case 2059 in onMessageReceived dismisses the
            // progress and re-queries the group on success.
            ArrayList<PersonRecord> records = new ArrayList<>();
            PersonRecord.Info info = new PersonRecord.Info();
            info.setGroupNumber(Long.valueOf(groupNumber));
            info.setStartName(item.getName());
            info.setStartValue(String.valueOf(item.getValue()));
            ensureResultHandler();
            PersonRecord record = new PersonRecord();
            record.setInfo(info);
            records.add(record);
            SchoolApi schoolApi = new SchoolApi(getActivity().getApplicationContext());
            schoolApi.updatePersonRecords(2059,
                    records, UserInfo.getInstance().getUserId(), this);
            showProgress(getString(R.string.submitting_data), false);
        }
    }

    @Override
    public void onActionItemSelected(ActionSheet actionSheet, ActionSheet.ActionSheetItem item) {
        // Both action sheets share this listener, so the sheet is told apart by identity. The
        // cover branch always returns here, so its item ids never reach the exit switch below.
        if (actionSheet == avatarMenu) {
            switch (item.getId()) {
                case ACTION_SHEET_ITEM_CHOOSE_IMAGE: {
                    Activity activity = getActivity();
                    if (CacheHelper.checkStorage(activity)) {
                        // The pick intent is kept in imageIntent, because onActivityResult passes
                        // it to ImagePicker.getImagePath. A failure to launch is logged and shown
                        // as a toast.
                        imageIntent = CameraUtils.createPickImageIntent();
                        try {
                            startActivityForResult(imageIntent, REQUEST_CODE_CHOOSE_IMAGE);
                        } catch (Exception e) {
                            AppLogger.error("GroupInfoFragment", "chooseImage error", e);

                            showToastResource(R.string.action_failed);
                        }
                    }
                    break;
                }
                case ACTION_SHEET_ITEM_CAPTURE_IMAGE: {
                    Activity activity = getActivity();
                    if (CacheHelper.checkStorage(activity)) {
                        // The camera writes to the temp image file, and that path is later read
                        // back through imageIntent and the result data.
                        imageIntent = CameraUtils.createCaptureIntent(CameraUtils.getTempImageFile().getPath());
                        try {
                            startActivityForResult(imageIntent, REQUEST_CODE_CAPTURE_IMAGE);
                        } catch (Exception e) {
                            AppLogger.error("GroupInfoFragment", "captureImage error", e);

                            showToastResource(R.string.action_failed);
                        }
                    }
                    break;
                }
            }
            return;
        }

        // Only id 0, the exit item, acts. Cancel (id 1) simply closes the sheet.
        switch (item.getId()) {
            case 0: {
                // The entry from the argument JSON is preferred. If it exists, the method returns
                // even when its id is null, so localRelation is then never tried.
                if (adminMember != null) {
                    Long memberId = adminMember.getId();

                    if (memberId != null) {
                        ensureResultHandler();
                        new GroupManager(getActivity().getApplicationContext()).
                                removeRelations(new long[]{memberId.longValue()}, groupNumber, 260,
                                        new ResponseCallback(this));

                        showProgress(getString(R.string.group_info_exiting), false);
                    }
                    return;
                }

                // In the local-database path the member id is a string. A non-numeric value makes
                // Long.parseLong throw; the error is logged, and no request or progress follows.
                if (localRelation != null) {
                    String memberId = localRelation.getMemberId();
                    if (memberId != null) {
                        try {
                            ensureResultHandler();
                            new GroupManager(getActivity().getApplicationContext()).
                                    removeRelations(new long[]{Long.parseLong(memberId)}, groupNumber, 260,
                                            new ResponseCallback(this));

                            showProgress(getString(R.string.group_info_exiting), false);
                        } catch (Exception e) {
                            AppLogger.error("GroupInfoFragment", "exitGroup error", e);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null, and onActivityCreated then takes neither data
        // path.
        Bundle args = getArguments();
        if (args != null) {

            groupId = args.getString("group_id");
            // Whatever is read here is replaced in onActivityCreated once the group info or local
            // record is read.
            groupNumber = args.getString("group_number");
            String relationInfos = args.getString("relation_info_string");

            // The relation JSON is parsed to a List of UserInfo2 through the type token. If the
            // JSON is malformed, relationInfos stays null and the page behaves as for a
            // non-member.
            if (relationInfos != null && relationInfos.length() > 0) {
                @SuppressWarnings("unchecked")
                Type type = (new ItemListTypeToken(this)).getType();
                try {
                    this.relationInfos = JsonHelper.getGson().fromJson(relationInfos, type);
                } catch (Exception e) {
                    // malformed relation info is ignored
                }
            }

            // On recreation with a non-empty relation list, the host activity is finished and the
            // info string is not parsed, so groupInfoData stays null.
            if (savedInstanceState != null && this.relationInfos != null && !this.relationInfos.isEmpty()) {
                Activity activity = getActivity();
                activity.finish();
            } else {
                String infoString = args.getString("group_info_string");
                if (infoString != null && infoString.length() > 0) {
                    groupInfoData = GroupInfo2.parse(infoString);
                }
                fromSearch = args.getBoolean("from_search", false);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts false, so it becomes true only when the user is found in either data source. A
        // non-member sees Join instead of Exit.
        boolean isMember = false;

        // Argument path: fills the views straight from the parsed GroupInfo2. No loader or
        // database query runs in this branch.
        if (groupInfoData != null) {
            groupNumber = groupInfoData.getGroupNumber();
            groupIdText.setText(StringUtils.emptyIfNull(groupNumber));
            groupNameText.setText(StringUtils.emptyIfNull(groupInfoData.getName()));
            subTitleText.setText(StringUtils.emptyIfNull(groupInfoData.getName()));
            groupDescText.setText(StringUtils.emptyIfNull(groupInfoData.getDescription()));
            if (groupInfoData.getCount() != null) {
                groupInfoData.getCount().intValue();
            }

            authStatus = groupInfoData.getAuthStatus();
            // The campus name is written only when authStatus is neither "1" nor "3". For those
            // two states the text stays empty, so updateGroupType can show its auth prompt.
            if (!"1".equals(authStatus) && !"3".equals(authStatus)) {
                campusNameText.setText(StringUtils.emptyIfNull(groupInfoData.getCampus()));
            }
            eduDateText.setText(StringUtils.emptyIfNull(groupInfoData.getYear()));

            Long parentId = groupInfoData.getParentId();
            // A missing parent id becomes "" rather than "null", so the campus click's isEmpty
            // test on schoolInfoId still holds.
            schoolInfoId = (parentId == null ? "" : String.valueOf(parentId));
            campusId = groupInfoData.getSchoolName();

            // loadAvatar reads groupType as it stands before updateGroupType below sets it, which
            // on the first pass is null. The default image is therefore the group cover.
            loadAvatar(groupInfoData.getLogo());

            // Takes the first entry whose user id matches the current user and whose status is not
            // "d". For example, a list [me with "d", me with "a"] selects the second entry.
            if (relationInfos != null && !relationInfos.isEmpty()) {
                UserInfo info = UserInfo.getInstance();
                final String userId = info.getUserId();
                for (UserInfo2 selector : relationInfos) {
                    if (selector != null && StringUtils.isEqual(userId, selector.getUserId())) {
                        if ("d".equals(selector.getUserStatus())) {
                            continue;
                        }
                        isMember = true;
                        adminMember = selector;
                        break;
                    }
                }
            }
            // isAdmin is settled before updateGroupType runs, because that method uses it to
            // decide which rows are clickable.
            isAdmin = false;
            if (adminMember != null) {
                isAdmin = "1".equals(adminMember.getType());
            }
            updateGroupType(groupInfoData.getType());

        } else if (!StringUtils.isEmpty(groupId)) {
            UserInfo userInfo = UserInfo.getInstance();
            String currentUserId = userInfo.getUserId();
            localGroup = GroupInfo.
                    queryGroup(getActivity(), GroupContract.GROUP_INFO, groupId, currentUserId);

            if (localGroup != null) {
                groupNumber = localGroup.getGroupNumber();
                groupIdText.setText(StringUtils.emptyIfNull(groupNumber));

                if (groupNumber != null) {
                    // Membership is looked up only when the stored group has a number; a found row
                    // both marks membership and gives the role.
                    localRelation = GroupMember.query(getActivity(),
                            groupNumber, currentUserId, currentUserId);
                    isMember = localRelation != null;
                }

                if (localRelation != null) {
                    isAdmin = "1".equals(localRelation.getRole());
                }

                bindGroupInfo(localGroup);
                // groupType has just been set inside bindGroupInfo, so types "1", "2" and "5"
                // reveal the group image row.
                if ("1".equals(groupType) || "2".equals(groupType) || "5".equals(groupType)) {
                    groupImageLayout.setVisibility(View.VISIBLE);
                }
            }
            // Loader 1 re-reads the local group and rebinds in onLoadFinished; onDestroyView
            // destroys it. The network query below uses code 265 and runs even when localGroup was
            // null and groupNumber is still null.
            getLoaderManager().initLoader(1, null, this);

            new GroupManager(getActivity().getApplicationContext()).
                    queryGroupByType(265, groupNumber, currentUserId, new ResponseCallback(this));

            if (managerAvatars != null) {
                managerAvatars.load(groupNumber, currentUserId);
            }
        }

        // Non-members get the Join view and no Exit view. Members get the settings button, the
        // Exit view, and exit text that names a class when groupType is "2" and a group otherwise.
        if (!isMember) {
            getView();
            joinView.setVisibility(View.VISIBLE);
            exitView.setVisibility(View.GONE);

        } else {
            UiHelper.setRightTextButton(getView(), R.string.main_left_menu_act_setting, this);

            exitView.setVisibility(View.VISIBLE);
            exitText.setVisibility(View.VISIBLE);
            String exitPrompt = getString(R.string.group_info_exit_fmt, getString(R.string.search_in_group_base_info_group_title));
            if ("2".equals(groupType)) {
                exitPrompt = getString(R.string.group_info_exit_fmt, getString(R.string.search_in_group_base_info_class_title));
            }
            exitText.setText(exitPrompt);
        }
        // Admins get arrows on the name and description rows. Because the click goes on each row's
        // parent, the parent's id must match group_name_layout or group_desc_layout for onClick to
        // act. Non-admins have the cover row made unclickable.
        if (isAdmin) {
            showArrow(groupNameText);
            ((View) groupNameText.getParent()).setOnClickListener(this);
            showArrow(groupDescText);
            ((View) groupDescText.getParent()).setOnClickListener(this);
            avatarArrow.setVisibility(View.VISIBLE);
        } else {
            userAvatarLayout.setClickable(false);
        }
        // For classes, the cached category "3" list fills the edu start selector right away. The
        // cached total is sent as the version in a fresh query, and that version is 0 when nothing
        // is cached.
        if ("2".equals(groupType)) {
            UserInfo userInfo = UserInfo.getInstance();
            String catogoryName = CategoryTransport.categoryName(userInfo.getUserId(), "3");
            Context context = getActivity();
            UserInfo info = UserInfo.getInstance();
            ResourceListResponse response = CacheHelper.readCache(context, info.getUserId(), catogoryName,
                    ResourceListResponse.class);
            long version = 0;
            if (response != null) {
                setEduStartItems(response.getItems());
                if (response.getTotal() != null) {
                    version = response.getTotal();
                }
            }

            ensureResultHandler();
            CategoryTransport transport = new CategoryTransport(getActivity().getApplicationContext());
            transport.queryCategory(UserInfo.getInstance().getUserId(), version, "3", new ResponseCallback(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancel from the crop or camera, is handed
        // to the superclass untouched.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_IMAGE:
            case REQUEST_CODE_CAPTURE_IMAGE: {
                // The image path is worked out from the intent that was sent together with the
                // returned data. A missing or empty path shows a failure toast.
                String path = ImagePicker.getImagePath(getActivity(), imageIntent, data);
                if (!StringUtils.isEmpty(path) && (new File(path)).exists()) {
                    File imageFile = new File(path);
                    Uri uri = Uri.fromFile(imageFile);
                    // A captured photo is cropped over its own file, while a picked image is
                    // cropped into the temp file, so the gallery original is left as it is.
                    imageIntent =
                            CameraUtils.createCropIntent(getActivity(), uri,
                                    requestCode == REQUEST_CODE_CAPTURE_IMAGE ? imageFile : CameraUtils.getTempImageFile());
                    try {
                        startActivityForResult(imageIntent, REQUEST_CODE_CROP_IMAGE);
                    } catch (ActivityNotFoundException e) {
                        AppLogger.error("GroupInfoFragment", "onActivityResult error", e);

                        showToastResource(R.string.action_failed);
                    }
                } else {
                    showToastResource(R.string.action_failed);
                }
                break;
            }

            // The cropped file is uploaded only if it exists. The progress dialog stays up until a
            // later reply dismisses it.
            case REQUEST_CODE_CROP_IMAGE: {
                String path = ImagePicker.getImagePath(getActivity(), imageIntent, data);
                if (!StringUtils.isEmpty(path) && (new File(path)).exists()) {
                    ensureResultHandler();
                    AvatarUploader.init(getActivity());
                    AvatarUploader.upload(path, null, new ResponseCallback(this));
                    showProgress(getString(R.string.uploading_cover_page), false);
                } else {
                    showToastResource(R.string.action_failed);
                }
                break;
            }

            case 7: { // 开启身份验证页面，从身份验证页面回来
                // Back from the auth screen, the group is re-queried with code 265 to pick up any
                // new auth state.
                ensureResultHandler();
                new GroupManager(getActivity().getApplicationContext()).
                        queryGroupByType(265, groupNumber, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);

        // super runs first. Replies that arrive after the fragment is detached are then dropped,
        // since every branch uses getActivity or resources.
        if (!isAdded()) {
            return;
        }

        int code = response.getHeader().getCode();
        switch (code) {
            case 257: {
                GroupResp r = (GroupResp) response.getData();
                // A status of 1 finishes the host with a result carrying group_id. Any other
                // status, or a missing body, dismisses the progress and shows the error.
                if (r != null && r.getStatus() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("group_id", groupId);
                    finishWithResult(intent);
                } else {
                    dismissProgress();
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            case 260: { // exit group
                GroupResp r = (GroupResp) response.getData();
                if (r != null && r.getStatus() == 1) {
                    closeSelf();
                } else {
                    dismissProgress();
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            case 263: {
                dismissProgress();
                AvatarUploadResponse r = (AvatarUploadResponse) response.getData();
                if (r != null && r.getStatus() == 1) {
                    // Shows the new cover from fileId and sends a local broadcast. The group
                    // number and file id are added to the broadcast only when a local group row
                    // exists.
                    loadAvatar(fileId);

                    Intent i = new Intent("cn.soldalix.hn.yhqjyj.action.EDIT_GROUP_AVATAR");
                    if (localGroup != null) {
                        i.putExtra("group_number", localGroup.getGroupNumber());
                        i.putExtra("file_id", fileId);
                    }
                    GroupManager.sendLocalBroadcast(getActivity(), i);
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            case 768: {
                AvatarResponse ar = (AvatarResponse) response.getData();
                // A status of 1 with a non-empty url continues the chain. The url is kept in
                // fileId and sent with the group id, which Long.parseLong requires to be numeric.
                // An empty url ends the chain with a failure toast.
                if (ar != null && ar.getStatus() == 1) {
                    AvatarInfo info = ar.getInfo();
                    if (info == null || StringUtils.isEmpty(info.getUrl())) {
                        dismissProgress();
                        showToastResource(R.string.action_failed);
                        break;
                    }
                    fileId = info.getUrl();
                    ensureResultHandler();
                    GroupManager manager = new GroupManager(getActivity());
                    manager.addMemberWithInfo(Long.parseLong(groupId), fileId, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
                } else {
                    dismissProgress();
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            case 1280: {
                ResourceListResponse r = (ResourceListResponse) response.getData();
                // Only a successful, non-empty list replaces the selector items. Otherwise the
                // cached items from onActivityCreated remain.
                if (r != null && r.getStatus() == 1) {
                    ArrayList<MemberItem> items = r.getItems();
                    if (items != null && !items.isEmpty()) {
                        setEduStartItems(items);
                    }
                }
                break;
            }
            // Only failures are reported; a success changes nothing on screen.
            case 2055: {
                GroupResp r = (GroupResp) response.getData();
                if (r == null || r.getStatus() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            case 2059: { // edu start date update
                dismissProgress();
                GroupResp gr = (GroupResp) response.getData();
                if (gr != null && gr.getStatus() == 1) {
                    // After a successful edu start update, the group is re-queried with code 265
                    // so the page can show the saved value.
                    new GroupManager(getActivity().getApplicationContext())
                            .queryGroupByType(265, groupNumber, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Widens the value's right margin to the arrow margin dimension and reveals the arrow view
     * inside the same parent. The value's layout params must be MarginLayoutParams, or the cast
     * fails.
     */
    private void showArrow(View value) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) value.getLayoutParams();
        lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.pref_item_arrow_value_margin_right);
        value.setLayoutParams(lp);

        ((ViewGroup) value.getParent()).findViewById(R.id.arrow).setVisibility(View.VISIBLE);
    }

    /**
     * Copies a local GroupInfo row into the views and fields, then calls updateGroupType last so
     * that its rules see the new texts and authStatus.
     */
    private void bindGroupInfo(GroupInfo info) {

        loadAvatar(info.getAvatar());

        String v = StringUtils.emptyIfNull(info.getName());
        groupNameText.setText(v);
        subTitleText.setText(v);
        v = StringUtils.emptyIfNull(info.getDescription());
        groupDescText.setText(v);

        info.getSortOrder();

        authStatus = info.getAuthStatus();
        // The campus text joins the campus name and the year with a space. For example, "North"
        // and "2015" give "North 2015", and a null campus with "2015" gives " 2015". For auth
        // states "1" and "3" the text is blanked.
        if (!"1".equals(authStatus) && !"3".equals(authStatus)) {
            String campusName = info.getCampusName();
            String eduDate = info.getYear();
            String v1;
            if (!StringUtils.isEmpty(eduDate)) {
                v1 = String.format("%s %s", StringUtils.emptyIfNull(campusName), eduDate);
            } else {
                v1 = StringUtils.emptyIfNull(campusName);
            }
            campusNameText.setText(v1);
        } else {
            campusNameText.setText("");
        }
        // The edu date row uses the record's edu date, not the year used above. campusId takes the
        // campus name here, whereas the argument path uses the school name.
        eduDateText.setText(StringUtils.emptyIfNull(info.getEduDate()));
        schoolInfoId = info.getSchoolInfoId();
        campusId = info.getCampusName();

        updateGroupType(info.getGroupType());
    }

    /**
     * Records the url for the avatar viewer and picks the default image from the current
     * groupType, for example the class icon for "2".
     */
    private void loadAvatar(String url) {
        avatarUrl = url;

        int defaultDrawable;
        if ("2".equals(groupType)) {
            defaultDrawable = R.drawable.ic_class_cover_small;
        } else {
            defaultDrawable = R.drawable.ic_group_cover_small;
        }

        // The image is loaded only with a url and a network. Otherwise any pending load on the
        // view is cancelled and the default drawable is set directly, so a late load cannot
        // overwrite it.
        if (!StringUtils.isEmpty(url) && ConnectivityUtils.isNetworkAvailable()) {
            DisplayImageOptions displayOpt = new DisplayImageOptions.Builder().b().c().a().
                    imageScaleType(ImageScaleType.EXACTLY).b(defaultDrawable).
                    c(defaultDrawable).a(defaultDrawable).
                    a(new ImageHelper.AvatarDisplayer()).f();
            ImageHelper.display(avatarView, url, displayOpt, 1, null);
        } else {
            ImageHelper.cancelDisplay(avatarView);
            avatarView.setImageResource(defaultDrawable);
        }
    }

    /**
     * Null or empty lists are ignored, so an empty reply never clears items already shown.
     */
    private void setEduStartItems(ArrayList<ResourceListResponse.MemberItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        eduStartItems = items;
        eduSelector.setItems(eduStartItems);
    }

    /**
     * Sets groupType and arranges the page for it. "1" and "19" use the group layout, with "19"
     * getting its own title and hiding the campus row. Any other value, null included, uses the
     * class layout with the campus and edu date rows shown.
     */
    private void updateGroupType(String type) {
        groupType = type;
        if ("1".equals(type) || "19".equals(groupType)) {
            if ("19".equals(groupType)) {
                UiHelper.setTitle(this, R.string.activity_group_info_title);
            } else {
                UiHelper.setTitle(this, R.string.group_info_title);
            }
            groupNameKey.setText(R.string.group_info_group_name);
            groupNumberKey.setText(R.string.group_number);
            eduDateSection.setVisibility(View.GONE);
            if ("19".equals(groupType)) {
                campusSection.setVisibility(View.GONE);
            } else {
                campusEntry.setVisibility(View.VISIBLE);
            }
            sendWordLayout.setVisibility(View.GONE);
            // If the campus text is empty and the user is an admin, an empty auth status shows the
            // auth prompt and makes the row clickable, while "1" shows the waiting text with no
            // arrow. Other states, such as "3", leave the row as it was.
            if (StringUtils.isEmpty(campusNameText.getText().toString()) && isAdmin) {
                if (StringUtils.isEmpty(authStatus)) {
                    campusNameText.setText(getString(R.string.auth_title));
                    campusEntry.setOnClickListener(this);
                    campusArrow.setVisibility(View.VISIBLE);
                } else if ("1".equals(authStatus)) {
                    campusNameText.setText(getString(R.string.auth_wait_title));
                    campusEntry.setClickable(false);
                    campusArrow.setVisibility(View.GONE);
                }
            } else {
                // Non-admins with an empty campus get a prompt or the waiting text but never a
                // clickable row. A non-empty campus makes the row clickable for everyone.
                if (StringUtils.isEmpty(campusNameText.getText().toString())) {
                    if (StringUtils.isEmpty(authStatus)) {
                        campusNameText.setText(getString(R.string.auth_title));
                        campusEntry.setClickable(false);
                        campusArrow.setVisibility(View.GONE);
                    } else if ("1".equals(authStatus)) {
                        campusNameText.setText(getString(R.string.auth_wait_title));
                        campusEntry.setClickable(false);
                        campusArrow.setVisibility(View.GONE);
                    }
                } else {
                    campusEntry.setOnClickListener(this);
                    campusArrow.setVisibility(View.VISIBLE);
                }
            }
        } else {
            UiHelper.setTitle(this, R.string.info_class_title);
            groupNameKey.setText(R.string.class_info_group_name);
            groupNumberKey.setText(R.string.group_info_group_id);
            eduDateSection.setVisibility(View.VISIBLE);
            campusSection.setVisibility(View.VISIBLE);
            // Checked once for the class branch and used only in the edu date rule below.
            boolean hasGroup = GroupManager.hasGroupRecord(getActivity(), UserInfo.getInstance().getUserId());
            // Same campus rules as the group branch, except that the admin test puts the non-empty
            // authStatus check first.
            if (StringUtils.isEmpty(campusNameText.getText().toString()) && isAdmin) {
                if (!StringUtils.isEmpty(authStatus)) {
                    if ("1".equals(authStatus)) {
                        campusNameText.setText(getString(R.string.auth_wait_title));
                        campusEntry.setClickable(false);
                        campusArrow.setVisibility(View.GONE);
                    }
                } else {
                    campusNameText.setText(getString(R.string.auth_title));
                    campusEntry.setOnClickListener(this);
                    campusArrow.setVisibility(View.VISIBLE);
                }
            } else {
                if (StringUtils.isEmpty(campusNameText.getText().toString())) {
                    if (StringUtils.isEmpty(authStatus)) {
                        campusNameText.setText(getString(R.string.auth_title));
                        campusEntry.setClickable(false);
                        campusArrow.setVisibility(View.GONE);
                    } else if ("1".equals(authStatus)) {
                        campusNameText.setText(getString(R.string.auth_wait_title));
                        campusEntry.setClickable(false);
                        campusArrow.setVisibility(View.GONE);
                    }
                } else {
                    campusEntry.setOnClickListener(this);
                    campusArrow.setVisibility(View.VISIBLE);
                }
            }

            // The edu date is editable only when it is still empty, the user is an admin, and a
            // group record exists. For example, an admin whose date is already "2015" gets no
            // arrow and no click.
            if (StringUtils.isEmpty(eduDateText.getText().toString()) && isAdmin && hasGroup) {
                eduDateEntry.setOnClickListener(this);
                eduDateArrow.setVisibility(View.VISIBLE);
            } else {
                eduDateEntry.setClickable(false);
                eduDateArrow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackButton(view, this);
        UiHelper.setTitle(this, R.string.group_info_title);

        subTitleText = (TextView) view.findViewById(R.id.sub_title_text);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        userAvatarLayout = view.findViewById(R.id.user_avatar);
        avatarArrow = view.findViewById(R.id.avatar_arrow);
        avatarArrow.setVisibility(View.GONE);
        userAvatarLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        groupNameKey = (TextView) view.findViewById(R.id.group_name_key);
        groupNumberKey = (TextView) view.findViewById(R.id.group_number_key);
        groupIdText = (TextView) view.findViewById(R.id.group_id);
        groupNameText = (TextView) view.findViewById(R.id.group_name);
        groupDescText = (TextView) view.findViewById(R.id.group_desc);

        campusSection = view.findViewById(R.id.campus_layout);
        eduDateSection = view.findViewById(R.id.edu_date_layout);
        campusNameText = (TextView) view.findViewById(R.id.campus_name);
        eduDateText = (TextView) view.findViewById(R.id.group_edu_date);
        managersLayout = view.findViewById(R.id.managers_layout);
        managersLayout.setOnClickListener(this);

        joinView = view.findViewById(R.id.join);
        joinView.setOnClickListener(this);

        exitView = view.findViewById(R.id.exit_view);
        exitView.setOnClickListener(this);

        exitText = (TextView) view.findViewById(R.id.exit);
        exitText.setOnClickListener(this);

        managerAvatars = (ManagerAvatarsBar) view.findViewById(R.id.manager_avatars);

        // The fragment listens to the picker, so confirm and dismiss reach onPickerConfirm and
        // onPickerDismissed.
        eduSelector = (EduStartSelector) view.findViewById(R.id.edu_selector);
        eduSelector.setListener(this);

        eduDateEntry = view.findViewById(R.id.edu_date_layout);
        eduDateArrow = (ImageView) view.findViewById(R.id.edu_date_arrow);
        eduDateArrow.setVisibility(View.GONE);

        campusEntry = view.findViewById(R.id.campus_layout);
        campusArrow = (ImageView) view.findViewById(R.id.campus_arrow);
        campusArrow.setVisibility(View.GONE);

        sendWordLayout = view.findViewById(R.id.send_word_layout);
        sendWordLayout.setOnClickListener(this);
        sendWordLayout.setVisibility(View.GONE);

        groupImageLayout = view.findViewById(R.id.group_image_layout);
        groupImageLayout.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the exit sheet and drops the reference, so the next view builds a fresh one.
        if (exitMenu != null) {
            exitMenu.dismiss();
            exitMenu = null;
        }
        // Destroys loader 1, which was started in onActivityCreated, and releases the manager
        // avatars bar that was loaded there.
        getLoaderManager().destroyLoader(1);
        if (managerAvatars != null) {
            managerAvatars.release();
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new GroupInfoLoader(getActivity(), groupId, groupNumber, UserInfo.getInstance().getUserId());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // A null result keeps the previous binding. Otherwise the views are rebound first, then
        // the membership row is re-read; isAdmin is not recomputed.
        if (data != null) {
            localGroup = (GroupInfo) data;
            bindGroupInfo(localGroup);

            localRelation = GroupMember.query(getActivity(), groupNumber, UserInfo.getInstance().getUserId(),
                    UserInfo.getInstance().getUserId());
        }
    }

    /**
     * Nothing to release, since the fragment keeps only the delivered GroupInfo object and not the
     * loader's cursor.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }
}
