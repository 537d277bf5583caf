/*
 * Screen that shows a group's members, avatar and name, and lets a user with edit rights change
 * them. onCreate reads the arguments, onViewCreated binds views and hides most of them, and
 * onActivityCreated reads the user's role in the parent group and then either runs loadData or
 * first queries the group info. loadData shows the cached member response, queries the server and
 * registers a local receiver that onDestroyView removes. Member removal, disbanding, avatar change
 * (pick or capture, crop, upload) and rename start requests or activities. Their results come back
 * through onActivityResult or through onMessageReceived, which switches on the request id.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.ConnectivityUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.AvatarUploader;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupInfo2;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.database.DbTables.GroupContract;
import cn.soldalix.groups.logic.transport.data.AvatarResponse;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.AddClassGroup;
import cn.soldalix.groups.ui.MedalCollege;
import cn.soldalix.groups.ui.PersonInfo;
import cn.soldalix.groups.ui.SelectStudentMember;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridAdapterBase;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.CameraUtils;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.ImageLoaderHelper;
import cn.soldalix.groups.util.ImagePicker;
import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 群组关系查询
 */
public final class GroupMemberFragment extends BaseFragment implements View.OnClickListener, ActionSheet.ActionSheetListener,
        MemberGrid.GridItemClickListener {

    /**
     * Static initializers run in textual order, so the codes are 1 (edit name), 2 (select member),
     * 3 (camera), 4 (gallery) and 5 (crop); requestCodeBase ends at 6.
     */
    private static int requestCodeBase = 1;
    private static int requestEditName = requestCodeBase++;
    private static int requestSelectMember = requestCodeBase++;
    private static final int requestCameraImage = requestCodeBase++;
    private static final int requestGalleryImage = requestCodeBase++;
    private static final int requestCropImage = requestCodeBase++;

    private MemberGridExtGridView memberGrid;
    private MemberAdapter adapter;
    /**
     * Last list passed to showMembers; onMemberGridItemClick reads it to build the list of users
     * to exclude when adding members.
     */
    private List<GroupMember> members;

    /**
     * Read from the arguments in onCreate and replaced from the group query response in
     * onMessageReceived; it must be numeric text where Long.parseLong is applied to it.
     */
    String groupId;
    String groupNumber;
    private String groupName;
    private String parentId;
    private String groupType;
    private String subTitle;
    /**
     * Set to true by DeleteMemberListener before a removal; the success branch for request id 263
     * closes the fragment only when it is set.
     */
    boolean refreshAfterUpdate;

    private MemberChangeReceiver memberChangeReceiver;
    private ConfirmDialog confirmDialog;
    private TextView keyText;
    private View nameItemView;
    private ImageView arrowView;
    /**
     * True only when the user's role in the parent group is "1"; onActivityCreated uses it to
     * enable the edit controls.
     */
    private boolean hasEditPermission;

    private ImageView avatarImage;
    private View avatarItem;
    private View avatarArrow;
    private String avatarUrl;
    private ActionSheet actionSheet;
    /**
     * The last image intent launched; it is kept because ImagePicker.getImagePath needs it
     * alongside the returned data to find the picked, captured or cropped file.
     */
    private Intent pendingImageIntent;
    private View medalWallItem;

    /**
     * 创建Fragment实例
     * @param bundle 传入的参数
     * @return Fragment实例
     */
    public static GroupMemberFragment newInstance(Bundle bundle) {
        // Arguments must include the keys read in onCreate; a missing key leaves the matching
        // field null.
        GroupMemberFragment f = new GroupMemberFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * 成员关系变化的广播接收者
     */
    private final class MemberChangeReceiver extends BroadcastReceiver {

        MemberChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive after the fragment is detached, when getActivity() inside
            // createMemberRequest would have no activity to use.
            if (!isAdded()) {
                return;
            }
            // Any of the four registered actions triggers a full member requery with timestamp 0.
            createMemberRequest();
        }
    }

    /**
     * Turns a member query response into GroupMember rows and shows them; a null response or a
     * code other than 1 changes nothing.
     */
    private void applyMemberResponse(GroupResp response) {
        if (response == null || response.getCode() != 1) {
            return;
        }
        // An empty or null member list skips showMembers, so the grid keeps whatever it showed
        // before.
        List<UserInfo2> members = response.getMembers();
        ArrayList<GroupMember> membersList = new ArrayList<GroupMember>();
        if (members != null && !members.isEmpty()) {
            String userId = UserInfo.getInstance().getUserId();
            for (UserInfo2 r : members) {
                GroupMember member = new GroupMember();
                member.setId(r.getUserId());
                member.setName(r.getName());
                member.setMobile(r.getMobile());
                member.setAvatar(r.getAvatar());
                member.setUserId(r.getUserId());
                // The relation id is stored as text; the delete branch of onClick parses it back
                // to a long and ignores the click if it is not numeric.
                member.setRelationId(String.valueOf(r.getId()));
                // 当前用户排在最前面
                if (StringUtils.isEqual(r.getUserId(), userId)) {
                    // Example: for server order A, B, C with B as the current user, the list
                    // becomes B, A, C; if several entries match, the last one ends up first.
                    membersList.add(0, member);
                } else {
                    membersList.add(member);
                }
            }
            showMembers(membersList);
        }
    }

    /**
     * The first call creates the adapter and attaches it to the grid; later calls swap the list in
     * and refresh the grid.
     */
    private synchronized void showMembers(List<GroupMember> members) {
        if (adapter == null) {
            adapter = new MemberAdapter(getActivity(), UserInfo.getInstance().getUserId());
            this.members = members;
            adapter.setMembers(members);
            // The fragment's onClick receives the delete-button taps and reads the member from the
            // button tag.
            adapter.setDeleteClickListener(this);
            memberGrid.setMemberAdapter(adapter);
        } else {
            this.members = members;
            adapter.setMembers(members);
            memberGrid.refresh();
        }
    }

    /**
     * 查询一个班/部门或者群的成员关系
     */
    protected RequestHandle createMemberRequest() {
        // Always sends timestamp 0, unlike loadData, which sends the cached response's timestamp.
        return new GroupManager(getActivity()).queryWithPath(UserInfo.getInstance().getUserId(), groupType, groupNumber, "/rest/group/query/member/%1$s.json?ts=%2$d&version=n", 0L, new ResponseCallback(this));
    }

    void removeMembers(long[] memberIds) {
        // Sent with request id 268, which onMessageReceived handles by requerying the member list.
        new GroupManager(getActivity()).removeRelations(memberIds, groupNumber, 268, new ResponseCallback(this));
        // The progress dialog is dismissed in the 268 branch of onMessageReceived.
        showProgress(getString(R.string.submitting_data), false);
    }

    void disbandGroup() {
        ensureResultHandler();
        // groupId must be numeric text, or Long.parseLong throws before any request is sent.
        new GroupManager(getActivity()).deleteMember(Long.parseLong(groupId), UserInfo.getInstance().getUserId(), new ResponseCallback(this));
        showProgress(getString(R.string.submitting_data), false);
    }

    /**
     * 显示成员的适配器
     */
    public static final class MemberAdapter extends MemberGridAdapterBase {
        /**
         * Members whose user id equals this value never get a visible delete button.
         */
        private String currentUserId;
        private List<GroupMember> members;
        private LayoutInflater inflater;
        private View.OnClickListener deleteClickListener;

        public MemberAdapter(Context context, String currentUserId) {
            inflater = LayoutInflater.from(context);
            this.currentUserId = currentUserId;
        }

        public void setMembers(List<GroupMember> members) {
            this.members = members;
        }

        private GroupMember getMember(int position) {
            return members.get(position);
        }

        @Override
        public int getCount() {
            // Returning 0 for a null list keeps the grid from calling getMember before setMembers
            // has run.
            return members == null ? 0 : members.size();
        }

        @Override
        public Object getItem(int position) {
            return getMember(position);
        }

        @Override
        public View getView4(View convertView, ViewGroup parent, int position) {
            ViewHolder holder;
            // Rows are reused, and the ViewHolder kept in the tag spares repeated findViewById
            // calls; the delete button may be missing from the layout, hence the null check below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item_del, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GroupMember member = getMember(position);
            String name = member.getName();
            holder.nameView.setText(StringUtils.nullToEmpty(name));
            ImageLoaderHelper.displayAvatar(holder.iconView, member.getAvatar());
            if (holder.deleteButton != null) {
                holder.deleteButton.setImageResource(R.drawable.ic_grid_item_delete);
                if (deleteClickListener != null) {
                    holder.deleteButton.setOnClickListener(deleteClickListener);
                    // The tag is the member object that onClick casts back to decide what to
                    // delete; it is set only when a listener exists.
                    holder.deleteButton.setTag(member);
                }
                // 删除模式下显示删除按钮，当前用户自己除外
                if ((getMode() & 4) != 0
                        && !StringUtils.isEqual(member.getUserId(), currentUserId)) {
                    // Example: in mode 3 (binary 011) the test 3 & 4 is 0, so every button is
                    // hidden; after eventType 1 sets mode 7, buttons show for everyone except the
                    // current user.
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        private final class ViewHolder {
            ImageView iconView;
            TextView nameView;
            ImageView deleteButton;
        }

        /**
         * 设置删除按钮点击事件
         * @param onClickListener 监听器
         */
        public void setDeleteClickListener(View.OnClickListener onClickListener) {
            deleteClickListener = onClickListener;
        }
    }

    /*
     * 加载自己的群头像
     */
    private void loadAvatar(String url) {
        // With no URL or no network, the default group icon is shown instead of starting a load.
        if (StringUtils.isEmpty(url) || !ConnectivityUtils.isNetworkAvailable()) {
            ImageLoaderHelper.cancelDisplay(avatarImage);
            avatarImage.setImageResource(R.drawable.ic_class_group);
            return;
        }
        // The ic_class_group resource is given to the builder three times, and the image is scaled
        // EXACTLY and drawn through AvatarDisplayer.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .b().c().a()
                .imageScaleType(ImageScaleType.EXACTLY)
                .b(R.drawable.ic_class_group)
                .c(R.drawable.ic_class_group)
                .a(R.drawable.ic_class_group)
                .a(new ImageLoaderHelper.AvatarDisplayer())
                .f();
        ImageLoaderHelper.displayImage(avatarImage, url, options, 1, null);
    }

    private void loadData() {
        // These views were hidden in onViewCreated and become visible only once the group is
        // known.
        memberGrid.setVisibility(View.VISIBLE);
        avatarItem.setVisibility(View.VISIBLE);
        nameItemView.setVisibility(View.VISIBLE);
        medalWallItem.setVisibility(View.VISIBLE);
        String userId = UserInfo.getInstance().getUserId();
        ensureResultHandler();
        String key = GroupManager.membersNewKey(userId, groupNumber);
        // The cached response is shown at once, before the network reply, and its timestamp goes
        // into the query; with no cache the timestamp is 0.
        GroupResp groupInfo2 = CacheHelper.readCache(getActivity(), userId, key, GroupResp.class);
        Long ts = null;
        if (groupInfo2 != null) {
            ts = groupInfo2.getTimestamp();
            applyMemberResponse(groupInfo2);
        }

        new GroupManager(getActivity().getApplicationContext()).queryWithPath(userId, groupType, groupNumber, "/rest/group/query/member/%1$s.json?ts=%2$d&version=n", ts == null ? 0L : ts, new ResponseCallback(this));

        // Registered here and removed in onDestroyView.
        memberChangeReceiver = new MemberChangeReceiver();
        IntentFilter filter = new IntentFilter();
        //成员关系发生变化的广播
        filter.addAction("cn.soldalix.hn.yhqjyj.action.ADD_PERSON");
        filter.addAction("cn.soldalix.hn.yhqjyj.action.DELETE_PERSON");
        filter.addAction("cn.soldalix.hn.yhqjyj.action.EDIT_PERSON_INFO");
        filter.addAction("cn.soldalix.hn.yhqjyj.action.MODIFY_MOBILE");

        GroupManager.registerLocalReceiver(getActivity(), memberChangeReceiver, filter);

        // The name and avatar come from the locally stored group record; if there is none, the URL
        // stays null and loadAvatar shows the default icon.
        GroupInfo2 info = GroupInfo2.load(getActivity(), GroupContract.contentUri,groupId,UserInfo.getInstance().getUserId());
        String url = null;
        if(info != null) {
            keyText.setText(StringUtils.nullToEmpty(info.getGroupName()));
            url = info.getAvatar();
        }
        loadAvatar(url);
        // avatarUrl is overwritten with the stored record's value, including null, even when the
        // group query response set it just before.
        avatarUrl = url;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.class_group_member, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = UserInfo.getInstance().getUserId();
        // Views were bound in onViewCreated, which runs before this method, so memberGrid is
        // already set.
        memberGrid.setIconProvider(new GroupMembersFragment.GridIconProvider());
        if(!StringUtils.isEmpty(parentId)){
            //判断当前用户在父群组中是否有编辑权限
            String administrator = GroupMember.queryRole(getActivity(), parentId, userId, userId);
            // Only users with this role get the more button (which opens the disband
            // confirmation), the edit grid mode, the arrows and clickable avatar and name rows;
            // otherwise those rows have no click listener.
            hasEditPermission = "1".equals(administrator);
            if(hasEditPermission){
                UiHelper.setRightImageButton(getView(),R.drawable.ic_more,this);
                // Mode 3 leaves bit 4 clear, so the delete buttons stay hidden until a type 1 grid
                // event sets it.
                memberGrid.setMode(3);
                arrowView.setVisibility(View.VISIBLE);
                avatarArrow.setVisibility(View.VISIBLE);
                avatarItem.setOnClickListener(this);
                nameItemView.setOnClickListener(this);
            }
        }

        // When the group is not stored locally, its info is fetched first, and the group query
        // branch of onMessageReceived then calls loadData.
        GroupInfo2 info = GroupInfo2.load(getActivity(), GroupContract.contentUri, groupId, UserInfo.getInstance().getUserId());
        if (info == null) {
            ensureResultHandler();
            new GroupManager(getActivity()).queryGroupInfo(groupId, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
        } else {
            loadData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results of any request code go straight to the superclass.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == requestCameraImage
                ||requestCode == requestGalleryImage) {
            // The path is resolved from both the launched intent and the returned data, and a
            // missing file ends the flow with a failure toast.
            String imagePath = ImagePicker.getImagePath(getActivity(), pendingImageIntent, data);
            if (StringUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
                showToast(R.string.action_failed);
                return;
            }
            File f = new File(imagePath);
            Uri uri = Uri.fromFile(f);
            File output;
            // A camera shot is cropped over its own file, while a gallery pick is cropped into a
            // temp file so the chosen image is left as it was.
            if (requestCode == requestCameraImage) {
                output = f;
            } else {
                output = CameraUtils.getTempImageFile();
            }
            // Replaces the pending intent so that the crop result is resolved against the crop
            // intent.
            pendingImageIntent = CameraUtils.createCropIntent(getActivity(), uri, output);
            try {
                startActivityForResult(pendingImageIntent, requestCropImage);
            } catch (ActivityNotFoundException e) {
                showToast(R.string.action_failed);
            }
        } else if (requestCode == requestCropImage) {
            // The crop output is uploaded, and the upload response arrives as request id 768 in
            // onMessageReceived.
            String path = ImagePicker.getImagePath(getActivity(), pendingImageIntent, data);
            if(StringUtils.isEmpty(path) || !new File(path).exists()) {
                showToast(R.string.action_failed);
                return; 
            }
            ensureResultHandler();
            AvatarUploader.init(getActivity());
            AvatarUploader.upload(path, null, new ResponseCallback(this));
            showProgress(getString(R.string.class_group_icon_loading), false);
        } else if (requestEditName == requestCode) {
            // 修改群名称
            if (data != null) {
                // The rename screen returns the new name under the "text" extra; only the label
                // and groupName are updated here.
                String text = data.getStringExtra("text");
                groupName = text;
                keyText.setText(StringUtils.nullToEmpty(text));
            }
        } else {
            // Results for requestSelectMember reach this branch, so they are left to the
            // superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * 操作菜单选项点击
     */
    @Override
    public void onActionSheetItemClick(ActionSheet actionSheet, ActionSheet.ActionSheetItem item) {
        // Only the sheet created in onClick is handled; its item ids are 1 for choose image and 2
        // for capture image.
        if(actionSheet != this.actionSheet){
            return;
        }
        switch (item.getId()) {
            // Storage is checked again because the sheet can stay open while storage changes.
            case 1:
                if(CacheHelper.checkStorage(getActivity())) {
                    pendingImageIntent = CameraUtils.createPickImageIntent();
                    try {
                        startActivityForResult(pendingImageIntent, requestGalleryImage);
                    } catch (Exception e) {
                        showToast(R.string.action_failed);
                    }
                }
                break;
            // The capture writes to the temp image file, and onActivityResult later resolves that
            // path through the pending intent.
            case 2:
                if(CacheHelper.checkStorage(getActivity())) {
                    pendingImageIntent = CameraUtils.createCaptureIntent(CameraUtils.getTempImageFile().getPath());
                    try {
                        startActivityForResult(pendingImageIntent, requestCameraImage);
                    } catch (Exception e) {
                        showToast(R.string.action_failed);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the back button, rename row, delete buttons, the more button, avatar
        // row, avatar image and medal wall row, told apart by view id.
        int id = v.getId();
        if (id == R.id.title_left_img_btn){
            closeSelf();
        }else if(id == R.id.item ){
            //修改群名称
            Intent intent = AddClassGroup.createIntent(getActivity(), groupId, groupNumber, groupName);
            AddClassGroup.setEditInfo(intent, getString(R.string.class_group_edit_name_title),
                    groupName,
                    getString(R.string.add_group_entry_err_empty_create_group_name),
                    R.string.add_group_entry_err_empty_create_group_name,
                    getString(R.string.add_group_entry_err_empty_create_group_name),
                    1,
                    true,16);
            AddClassGroup.setEditMode(intent);
            startActivityForResult(intent, requestEditName);
        } else if(id == R.id.delete) {
            // The tag is set by MemberAdapter.getView4; a member without a numeric relation id
            // cannot be deleted and the tap is ignored.
            GroupMember groupMember = (GroupMember) v.getTag();
            if (groupMember != null) {
                String memberId = groupMember.getRelationId();
                if (!StringUtils.isEmpty(memberId)) {
                    Long mId;
                    try {
                        mId = Long.parseLong(memberId);
                    } catch (Exception ex) {
                        return;
                    }
                    confirmDialog = UiHelper.createConfirmDialog(getActivity());
                    confirmDialog.setMessage(getString(R.string.group_members_delete_confirm_msg, StringUtils.nullToEmpty(groupMember.getName())));
                    confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                    // Deletion runs only when the positive button is pressed; cancel does nothing.
                    confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DeleteMemberListener(this, mId));
                    confirmDialog.show();
                }
            }
        } else if(id == R.id.title_right_img_btn) {
            // This button is installed only for users with edit permission, and confirming
            // disbands the whole group.
            confirmDialog = UiHelper.createConfirmDialog(getActivity());
            confirmDialog.setMessage(getString(R.string.group_members_delete_confirm_msg, StringUtils.nullToEmpty(groupName)));
            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DisbandGroupListener(this));
            confirmDialog.show();
        } else if(id == R.id.avatar_item) {
            // 班级圈头像
            Context context = getActivity();
            if (CacheHelper.checkStorage(context)) {
                // The sheet is built once and reused, and it is not shown again while already
                // showing.
                if(actionSheet == null){
                    actionSheet = new ActionSheet(context);
                    actionSheet.setListener(this);
                    actionSheet.setTitle(context.getString(R.string.card_message_list_change_cover));
                    actionSheet.addItem(2, context.getString(R.string.capture_image));
                    actionSheet.addItem(1, context.getString(R.string.choose_image));
                }
                if(!actionSheet.isShowing()){
                    actionSheet.show();
                }
            }
        } else if(id == R.id.avatar) {
            ViewImagesFragment.Image image = new ViewImagesFragment.Image();
            boolean onlyViewMode;
            // With no avatar URL the default cover resource is shown; setSaveEnabled receives true
            // only when a URL is shown.
            if(StringUtils.isEmpty(avatarUrl)) {
                image.setResId(R.drawable.ic_class_group_cover);
                onlyViewMode = false;
            }else{
                image.setUrl(avatarUrl);
                onlyViewMode = true;
            }
            ArrayList<ViewImagesFragment.Image> list = new ArrayList<ViewImagesFragment.Image>();
            list.add(image);
            Intent intent = ViewImages.createIntent(getActivity(), list, 0);
            ViewImages.setSaveEnabled(intent, onlyViewMode);
            startActivity(intent);
        } else if(id == R.id.medal_wall_item) {
            // Opens the medal wall for this group together with its parent id.
            Intent intent = MedalCollege.newIntent(getActivity(), groupId, groupName, parentId);
            MedalCollege.putGroupType(intent, "18");
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless newInstance or setArguments supplied a bundle, and then
        // this line throws.
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        parentId = args.getString("parent_id");
        groupType = args.getString("group_type");
        subTitle = args.getString("sub_title");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the field after unregistering makes a second call do nothing.
        if (memberChangeReceiver != null) {
            GroupManager.unregisterLocalReceiver(getActivity(), memberChangeReceiver);
            memberChangeReceiver = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this,R.string.class_group_member_title);
        UiHelper.setBackButton(view, this);

        if(!StringUtils.isEmpty(subTitle)){
            UiHelper.setSubTitle(this,subTitle);
        }
        nameItemView = view.findViewById(R.id.item);
        // The name row, grid, avatar row and medal wall row start hidden; loadData makes them
        // visible once group data is available.
        nameItemView.setVisibility(View.GONE);
        keyText = (TextView)view.findViewById(R.id.key);
        keyText.setText(groupName);
        arrowView = (ImageView)view.findViewById(R.id.arrow);
        arrowView.setVisibility(View.GONE);
        ((ViewStub) view.findViewById(R.id.grid_view_stub)).inflate();
        // The grid lives in the stub layout, so it can only be found after the stub has been
        // inflated.
        memberGrid = (MemberGridExtGridView) view.findViewById(R.id.grid);
        ((MemberGridExtGridView)memberGrid).init();
        memberGrid.setOnGridItemClickListener(this);
        memberGrid.setVisibility(View.GONE);
        avatarItem = view.findViewById(R.id.avatar_item);
        avatarItem.setVisibility(View.GONE);
        avatarImage = (ImageView)view.findViewById(R.id.avatar);
        avatarImage.setOnClickListener(this);
        avatarArrow = view.findViewById(R.id.avatar_arrow);
        medalWallItem = view.findViewById(R.id.medal_wall_item);
        medalWallItem.setVisibility(View.GONE);
        medalWallItem.setOnClickListener(this);
    }

    /*
     * item点击事件
     */
    @Override
    public boolean onMemberGridItemClick(MemberGrid list, int position, int eventType, View view, Object data) {
        // Event types: 0 is the add button, 1 switches on delete mode and 2 is a tap on a member.
        if (eventType == 0) {
            // Current members are excluded so that they cannot be picked again; with no members
            // the exclusion list stays null.
            ArrayList<String> excludeUser = null;
            if (members != null && !members.isEmpty()) {
                excludeUser = new ArrayList<String>();
                for (GroupMember mem : members) {
                    excludeUser.add(mem.getUserId());
                }
            }
            // 点击增加按钮
            GroupInfo2 info = GroupInfo2.find(getActivity(), GroupContract.contentUri, parentId, UserInfo.getInstance().getUserId());
            // The parent group must be stored locally, or the add button does nothing.
            if (info != null) {
                Intent intent = SelectStudentMember.createIntent(getActivity(), info.getGroupId(), info.getGroupNumber(),info.getGroupName(),excludeUser,groupNumber,groupName);
                startActivityForResult(intent, requestSelectMember);
            }
        } else if (eventType == 1) {
            // 进入删除模式
            int mode = memberGrid.getMode();
            // Sets bit 4 and keeps the others, for example 3 | 4 = 7, which makes MemberAdapter
            // show delete buttons.
            mode |= 4;
            memberGrid.setMode(mode);
        } else if(eventType == 2) {
            // For group type "5", tapping a member does not open the profile.
            if("5".equals(groupType)){
                return false;
            }
            GroupMember member = (GroupMember)data;
            Intent info = PersonInfo.newIntent(getActivity(),member.getUserId(),parentId,member.getName(),false);
            startActivity(info);
        }
        // Every branch returns false.
        return false;
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        // Responses can arrive after the fragment is detached; they are dropped before anything
        // touches the UI.
        if (!isAdded()) {
            return;
        }
        super.onMessageReceived(response);
        switch (response.getRequestInfo().getRequestId()) {
            // On success this closes the fragment only when refreshAfterUpdate was set; on failure
            // the error is shown and the fragment stays.
            case 263: {
                dismissProgress();
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp == null || groupResp.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    break;
                }else{
                    if(refreshAfterUpdate){
                        closeSelf();
                    }
                }
            }
            break;
            // Response to removeMembers: after success the grid is refreshed and the member list
            // requeried with timestamp 0 to get the full list.
            case 268: {
                dismissProgress();
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp == null || groupResp.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                if (memberGrid != null) {
                    int mode = memberGrid.getMode();
                    memberGrid.setMode(mode);
                    memberGrid.refresh();
                }
                new GroupManager(getActivity().getApplicationContext()).queryWithPath(UserInfo.getInstance().getUserId(), groupType, groupNumber, "/rest/group/query/member/%1$s.json?ts=%2$d&version=n", 0L, new ResponseCallback(this));
                break;
            }
            // A successful member response replaces the grid contents through applyMemberResponse.
            case 261: {
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp == null || groupResp.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    break;
                } else {
                    applyMemberResponse(groupResp);
                }
            }
            break;
            // Failure here passes -1 to showResponseError, unlike the other branches, which pass
            // 0.
            case 265: {
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp == null || groupResp.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, -1);
                    break;
                }
                List<cn.soldalix.groups.logic.transport.data.GroupInfo2> list = groupResp.getGroups();
                if (list == null || list.isEmpty()) {
                    break;
                }
                // Only the first group in the response is used, and its id, number, name and
                // avatar replace the values taken from the arguments.
                cn.soldalix.groups.logic.transport.data.GroupInfo2 info = list.get(0);
                groupId = String.valueOf(info.getId());
                groupNumber = info.getNumber();
                groupName = info.getName();
                avatarUrl = info.getAvatar();
                // Runs the same setup that onActivityCreated runs when the group is found locally.
                loadData();
            }
            break;
            // Upload response: the progress dialog is dismissed here only when the upload fails or
            // returns no URL.
            case 768: {
                AvatarResponse avatarResponse = (AvatarResponse) response.getData();
                if (avatarResponse == null || avatarResponse.getCode() != 1) {
                    dismissProgress();
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    break;
                } else {
                    AvatarResponse.AvatarInfo info = avatarResponse.getAvatarInfo();
                    if(info == null || StringUtils.isEmpty(info.getUrl())){
                        dismissProgress();
                        showToast(R.string.action_failed);
                    }else {
                        // The new URL is shown at once and then sent with addMemberWithName, which
                        // needs a numeric groupId.
                        avatarUrl = info.getUrl();
                        loadAvatar(avatarUrl);
                        ensureResultHandler();
                        new GroupManager(getActivity()).addMemberWithName(Long.parseLong(groupId), avatarUrl, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
                    }
                }
            }
        }
    }

}
