/*
 * Shows a group's managers in a member grid and lets an eligible user add or remove them. onCreate
 * reads group and parent-group fields from the arguments. onActivityCreated shows any cached
 * manager list at once, then requests fresh data, and onMessageReceived feeds successful results
 * through handleMemberResponse into showMembers. Adding goes through a multi-select screen whose
 * result returns in onActivityResult; removing goes through a confirm dialog and
 * ConfirmDeleteListener into removeMember. The grid mode bits set by updateGridButtons,
 * onGridItemClick and the response handler decide which buttons and delete marks the grid and
 * MemberGridAdapter show.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.util.AvatarLoader;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.PersonInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridAdapterBase;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群管理员
 */
public final class GroupManagersFragment extends BaseFragment implements View.OnClickListener,
		MemberGrid.GridItemClickListener {

    /**
     * Identity of this group and of its parent group, read from the argument bundle in onCreate;
     * each stays null when its key is absent.
     */
    private String groupId;
    private String groupNumber;
	private String groupName;
    private String groupType;
    private String parentId;
    private String parentGroupNumber;
    private String parentGroupName;
    private String parentGroupType;

    private MemberGridExtGridView gridView;
    private MemberGridAdapter adapter;
    /**
     * Last list passed to showMembers; onGridItemClick takes its user ids to filter current
     * managers out of the selection screen.
     */
    private List<GroupMember> members;

    /**
     * Handle of the latest loadManagers request, replaced on every reload.
     */
    private RequestHandle request;

    /**
     * 创建{@code GroupManagersFragment}实例
     * @param extras 额外
     * @return {@code GroupManagersFragment}的实例
     */
	public static GroupManagersFragment newInstance(Bundle extras) {
		GroupManagersFragment instance = new GroupManagersFragment();
		// Arguments should carry the keys read in onCreate, such as group_number, or no list is
		// loaded.
		instance.setArguments(extras);
        return instance;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back button reports to this fragment's onClick under the title_left_img_btn id.
        UiHelper.setBackButton(view, this);

        ((ViewStub) view.findViewById(R.id.grid_view_stub)).inflate();

        // The grid only exists once the stub has been inflated, so this lookup must follow the
        // inflate call.
        gridView = (MemberGridExtGridView) view.findViewById(R.id.grid);
        gridView.setOnGridItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
		    getActivity().onBackPressed();
        } else if (id == R.id.grid) {
            // A click on the grid itself recomputes the buttons, which for a manager also drops
            // delete mode.
            updateGridButtons(UserInfo.getInstance().getUserId());
        } else if (id == R.id.delete) {
            // The delete button's tag is the GroupMember that MemberGridAdapter.getView stored on
            // it.
            GroupMember m = (GroupMember) v.getTag();
            if (m != null) {
                String n = m.getId();
                // The user id is what travels on as the name argument to ConfirmDeleteListener and
                // removeMember.
                String name = m.getUserId();
                if (!StringUtils.isEmpty(n)) {
                    ConfirmDialog dialog = UiHelper.createDialog(getActivity());
                    dialog.setMessage(getString(R.string.group_managers_delete_confirm_msg));
                    // Cancelling recalculates the grid buttons through ReloadClickListener,
                    // leaving delete mode.
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new ReloadClickListener(this));
                    // Confirming removes with the manager flag false, the opposite of the add path
                    // in onActivityResult.
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new ConfirmDeleteListener(this, n, name));
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("group_id");
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            groupType = bundle.getString("group_type");
            parentId = bundle.getString("parent_id");
            parentGroupNumber = bundle.getString("parent_group_number");
            parentGroupName = bundle.getString("parent_group_name");
            parentGroupType = bundle.getString("parent_group_type");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gridView.setIconProvider(new GroupMembersFragment.GridIconProvider());
        // Group type "16" gets its own title resource.
        if ("16".equals(groupType)) {
            UiHelper.setTitle(this, R.string.group_managers_crm_client_title);
        } else {
            UiHelper.setTitle(this, R.string.group_managers_title);
        }
        if (groupName != null) {
            UiHelper.setSubTitle(this, groupName);
        }
        // Without a group number nothing is shown or loaded.
        if (groupNumber != null) {
            String userNumber = UserInfo.getInstance().getUserId();
            updateGridButtons(userNumber);

            ensureResultHandler();
            String key = GroupManager.managersKey(userNumber, groupNumber);
            // The cached response is shown at once and its timestamp is passed to loadManagers;
            // with no cache, or a null timestamp, 0 is sent.
            GroupResp resp = CacheHelper.readCache(getActivity(), userNumber, key, GroupResp.class);
            Long ts = null;
            if (resp != null) {
                ts = resp.getTs();
                handleMemberResponse(resp);
            }

            GroupManager gm = new GroupManager(getActivity().getApplicationContext());
            request = gm.loadManagers(userNumber, groupNumber, ts != null ? ts : 0, new ResponseCallback(this));
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_members, container, false);
    }

    @Override
    protected void onMessageReceived(TransportResponse r) {
        super.onMessageReceived(r);
        // Responses that arrive after the fragment is detached are dropped, since the handlers
        // below use getActivity and the grid.
        if (isAdded()) {
            switch (r.getRequest().getType()) {
                case 264: {
                    GroupResp resp = (GroupResp) r.getData();
                    // On code 1 the grid is replaced and the GET_MANAGERS action is broadcast
                    // locally with this group number; null data or any other code shows an error.
                    if (resp != null && resp.getCode() == 1) {
                        handleMemberResponse(resp);

                        Intent intent = new Intent("cn.soldalix.hn.yhqjyj.action.GET_MANAGERS");
                        intent.putExtra("group_number", groupNumber);
                        GroupManager.sendLocalBroadcast(getActivity(), intent);
                    } else {
                        UiHelper.showResponseError(this, getActivity(), r, 0);
                    }
                    break;
                }

                case 269: {
                    // Progress is hidden before the result is checked, so it ends on both success
                    // and failure.
                    hideProgress();
                    GroupResp resp = (GroupResp) r.getData();
                    if (resp != null && resp.getCode() == 1) {
                        List<UserInfo2> users = resp.getRelations();
                        if (users != null && !users.isEmpty()) {
                            UserInfo2 u = users.get(0);
                            // When the first returned relation is the current user, the grid drops
                            // to mode 0, clearing every mode bit set by updateGridButtons and
                            // onGridItemClick.
                            if (StringUtils.isEqual(UserInfo.getInstance().getUserId(), u.getUserId())) {
                                gridView.setMode(0);
                            }
                        }

                        if (request != null) {
                            RequestHandle previous = request;
                        }
                        GroupManager gm = new GroupManager(getActivity().getApplicationContext());
                        // After a successful change the list is reloaded with timestamp 0, the
                        // same value sent when no cache exists.
                        request = gm.loadManagers(UserInfo.getInstance().getUserId(), groupNumber, 0L, new ResponseCallback(this));
                    } else {
                        UiHelper.showResponseError(this, getActivity(), r, 0);
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with data are handled here; anything else goes to the
        // superclass.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 0:
                    String selectedIds = data.getStringExtra("text");
                    // The selection screen returns one serialized user under the text extra; an
                    // empty string or a null parse result is ignored.
                    if (!StringUtils.isEmpty(selectedIds)) {
                        UserInfo2 u = UserInfo2.parse(selectedIds);
                        if (u != null) {
                            // Group type "5" builds a fresh UserInfo2 from the selected user's
                            // group and user ids with type "1" and sends it through
                            // setSchoolManager; other types call removeMember with manager true.
                            if ("5".equals(groupType)) {
                                UserInfo2 userInfo2 = new UserInfo2();
                                userInfo2.setGroupId(u.getGroupId());
                                userInfo2.setUserId(u.getUserId());
                                userInfo2.setType("1");

                                showProgress(getString(R.string.submitting_data), false);
                                new GroupManager(getActivity().getApplicationContext()).setSchoolManager(userInfo2, UserInfo.getInstance().getUserId() ,new ResponseCallback(this));
                            } else {
                                removeMember(u.getId(), u.getUserId(), true);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 处理成员请求结果
     */
    private void handleMemberResponse(GroupResp resp) {
        // A response whose code is not 1 leaves the grid unchanged, while a null or empty relation
        // list still clears the grid through showMembers with an empty list.
        if (resp != null && resp.getCode() == 1) {
            List<UserInfo2> relationItems = resp.getRelations();
            ArrayList<GroupMember> newItems = new ArrayList<GroupMember>();
            if (relationItems != null && !relationItems.isEmpty()) {
                for (UserInfo2 u : relationItems) {
                    GroupMember m = new GroupMember();
                    m.setUserId(u.getUserId());
                    m.setName(u.getName());
                    m.setPhoto(u.getAvatar());
                    m.setAvatar(u.getAvatar());
                    // The numeric id is stored as a string; ConfirmDeleteListener turns it back
                    // into a long with Long.parseLong.
                    m.setId(String.valueOf(u.getId()));
                    newItems.add(m);
                }

                // 显示列表
                showMembers(newItems);
            } else {
                showMembers(newItems);
            }
        }
    }

    void removeMember(Long keyId, String delUserId, boolean manager) {
        // A null keyId does nothing and shows no progress. Otherwise progress is shown and
        // setRelation is sent with this group's number, the current user and the manager flag,
        // answering through this fragment's ResponseCallback.
        if (keyId != null) {
            showProgress(getString(R.string.submitting_data), false);
            GroupManager gm = new GroupManager(getActivity().getApplicationContext());
            gm.setRelation(keyId.longValue(), delUserId, groupNumber, UserInfo.getInstance().getUserId(), manager, new ResponseCallback(GroupManagersFragment.this));
        }
    }

    /**
     * 显示成员信息
     * @param members 成员
     */
    private synchronized void showMembers(List<GroupMember> members) {
        // The adapter is built once, on the first result, and this fragment becomes its delete
        // listener; later calls only swap the list and refresh the grid.
        if (adapter == null) {
            adapter = new MemberGridAdapter(getActivity(), UserInfo.getInstance().getUserId());
            this.members = members;
            adapter.setItems(members);
            adapter.setDeleteListener(this);
            gridView.setAdapter(adapter);
        } else {
            this.members =  members;
            adapter.setItems(members);
            gridView.refresh();
        }
    }

    /**
     * 表格按钮点击的事件响应
     */
    @Override
    public boolean onGridItemClick(MemberGrid grid, final int position, final int actionId,
                                   final View button, Object data) {
        // Action 0 opens a multi-select screen over the parent group's members when a parent
        // number exists, else over this group's members, excluding the current managers; filterIds
        // stays null when there are none.
        if (actionId == 0) {
            ArrayList<String> filterIds = null;
            if (members != null && !members.isEmpty()) {
                filterIds = new ArrayList<String>();
                for (GroupMember m : members) {
                    filterIds.add(m.getUserId());
                }
            }

            if (!StringUtils.isEmpty(parentGroupNumber)) {
                Intent intent = GroupMembers.createMultiSelectIntentWithType(getActivity(),
                        parentId, parentGroupNumber, parentGroupName, false, null, filterIds, parentGroupType);
                startActivityForResult(intent, 0);
            } else {
                Intent intent = GroupMembers.createMultiSelectIntentWithType(getActivity(),
                        groupId, groupNumber, groupName, false, null, filterIds, groupType);
                // Group type "2" also gets select type 7.
                if ("2".equals(groupType)) {
                    GroupMembers.putSelectType(intent, 7);
                }
                startActivityForResult(intent, 0);
            }
        } else if (actionId == 1) {
            // 进入删除模式
            int mode = gridView.getMode();
            // Bit 4 is the flag MemberGridAdapter.getView checks to show delete buttons; the other
            // mode bits are kept.
            mode |= 4;
            gridView.setMode(mode);
        } else if (actionId == 2) {
            // Action 2 opens the tapped member's profile, except in group type "5".
            if (!"5".equals(groupType)) {
                GroupMember m = (GroupMember) data;
                Intent intent = PersonInfo.newIntent(getActivity(), m.getUserId(), groupNumber, m.getName(), false);
                startActivity(intent);
            }
        }
        return false;
    }

    protected final void updateGridButtons(String userNumber) {
        // Group type "9" never gets buttons. Otherwise the user must hold role "1" in this group
        // or, when a parent number exists, in the parent group; failing both, the method returns
        // and the mode stays as it was.
        if (!"9".equals(groupType)) {
            FragmentActivity context = getActivity();
            // 只有本群或上级群的管理员才能编辑
            if (!"1".equals(GroupMember.queryRole(context, groupNumber, userNumber, userNumber))) {
                if (StringUtils.isEmpty(parentGroupNumber) || !"1".equals(GroupMember.queryRole(context, parentGroupNumber, userNumber, userNumber))) {
                    return;
                }
            }

            // Type "16" without a parent gets mode 2 and every other case gets mode 3; either
            // value clears delete bit 4.
            if ("16".equals(groupType)
                    && StringUtils.isEmpty(parentGroupNumber)) {
                gridView.setMode(2);
            } else {
                gridView.setMode(3);
            }
        }
    }

    /**
     * Grid adapter for manager items, fed by showMembers. getCount treats a null list as empty.
     */
    public static final class MemberGridAdapter extends MemberGridAdapterBase {

        private LayoutInflater inflater;

        private List<GroupMember> items;

        private View.OnClickListener deleteListener;

        /**
         * Current user's id, used to keep the delete mark off that user when they are the only
         * item.
         */
        private String userNumber;

        public MemberGridAdapter(Context context, String userNumber) {
            inflater = LayoutInflater.from(context);
            this.userNumber = userNumber;
        }

        private GroupMember getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public View getView(View convertView, ViewGroup parent, int position) {
            ViewHolder holder;
            View view;

            // A new view inflates grid_item_del and caches its child views in a holder on its tag;
            // a recycled view reuses that holder.
            if (convertView == null) {
                view = inflater.inflate(R.layout.grid_item_del, parent, false);
                holder = new ViewHolder();
                view.setTag(holder);

                holder.iconView = (ImageView) view.findViewById(R.id.icon);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.deleteButton = (ImageView) view.findViewById(R.id.delete);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            GroupMember m = getItemAt(position);

            holder.nameView.setText(StringUtils.toSafeString(m.getName()));
            AvatarLoader.load(holder.iconView, m.getAvatar());

            if (holder.deleteButton != null) {
                holder.deleteButton.setImageResource(R.drawable.ic_grid_item_delete);
                if (deleteListener != null) {
                    holder.deleteButton.setOnClickListener(deleteListener);
                    // The tag carries the member, so the fragment's onClick knows which one to
                    // delete.
                    holder.deleteButton.setTag(m);
                }

                // 判断删除是否显示
                int mode = getMode();
                boolean showDelete = false;
                if ((mode & 4) != 0) {
                    String un = m.getUserId();
                    // Delete is hidden only when the list holds at most one item and that item is
                    // the current user. For example, two items always show both marks, and a
                    // single item of another user shows its mark.
                    showDelete = getCount() <= 1 && StringUtils.isEqual(un, userNumber) ? false : true;
                }

                if (showDelete) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    // Visibility is set on every bind, since a recycled view may still show the
                    // mark from an earlier item.
                    holder.deleteButton.setVisibility(View.GONE);
                }
            }
            return view;
        }

        public void setDeleteListener(View.OnClickListener deleteListener) {
            this.deleteListener = deleteListener;
        }

        public void setItems(List<GroupMember> items) {
            this.items = items;
        }

        private final class ViewHolder {
            ImageView iconView;
            TextView nameView;
            ImageView deleteButton;
        }
    }
}
