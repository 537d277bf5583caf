/*
 * Shows the current user's permissions in one group as a fixed block of rows at the top, with a
 * list of switches loaded from the local database below them. onViewCreated builds the permission
 * rows from local values and attaches the adapter. onActivityCreated then starts loader 1, whose
 * result onLoadFinished puts into the adapter. Tapping a switch flips its status in place,
 * remembers it in pendingItem and sends an update through GroupManager. onMessageReceived later
 * either redraws the list or flips the item back. Only users whose role query in onCreate returns
 * "1" may tap switches or reorder apps.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.CollectItem;
import cn.soldalix.groups.logic.database.DbSqlUtils.ExtraValue;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupInfo2;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.database.DbTables.GroupContract;
import cn.soldalix.groups.logic.list.ItemListLoader;
import cn.soldalix.groups.logic.transport.data.GroupAppRelation;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.GroupAppDrag;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.fragment.PermissionItem;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员权限列表
 */
public final class GroupMemberPermissionFragment extends BaseFragment implements LoaderManager.LoaderCallbacks,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private String groupId;
    private String groupNumber;
    private String groupName;
    /**
     * Compared with "2", "5" and "9" to choose how permission rows are resolved, shown and whether
     * they are editable. It is null when the argument bundle has no "group_type".
     */
    private String groupType;

    private ListView listView;

    /**
     * Kept across loader creations so that a later onCreateLoader(1) reuses the same instance and
     * forces a reload instead of building a new loader.
     */
    private ItemListLoader itemLoader;

    /**
     * The list the adapter currently shows. onLoadFinished replaces it with a new list rather than
     * changing it in place.
     */
    private List<CollectItem> items;
    /**
     * Rows placed before the loaded rows in onLoadFinished. When it is null or empty, only the
     * loaded rows are shown.
     */
    private List<CollectItem> cachedItems;

    /** 是否允许关闭开关, 如果为false, 不允许点击, 为true,才允许点击 */
    private boolean switchEnabled = false;

    /**
     * Created lazily, so the header rows, loader results and response handlers all go through
     * getAdapter() and share one instance.
     */
    private SwitchAdapter mAdapter;

    /** 最近一次提交时本地已切换状态的开关项 */
    private CollectItem pendingItem;

    private SwitchAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new SwitchAdapter(getActivity());
        }
        return mAdapter;
    }

    /**
     * Takes the bundle as the fragment arguments. onCreate then reads "group_id", "group_number",
     * "group_name" and "group_type" from it.
     */
    public static GroupMemberPermissionFragment newInstance(Bundle bundle) {
        GroupMemberPermissionFragment mMemberPermissionFragment = new GroupMemberPermissionFragment();
        mMemberPermissionFragment.setArguments(bundle);
        return mMemberPermissionFragment;
    }

    /**
     * Returns "1" (allowed) or "2" (not allowed). Types "5" and "9" always give "2". Any other
     * type gives "1" when the stored value is empty or equals "TRUE" in any case. For example,
     * type "1" with no stored value gives "1", and a stored "false" gives "2".
     */
    private String resolvePermission(Context context, String currentGroupMemberId, String permissionKey, String groupNumber) {
        String bggetPermissionValue = ExtraValue.queryValue(context, currentGroupMemberId, permissionKey, groupNumber);
        String permissionData = "2";
        if (!"5".equals(groupType) && !"9".equals(groupType) && (StringUtils.isEmpty(bggetPermissionValue) || "TRUE".equalsIgnoreCase(bggetPermissionValue))) {
            permissionData = "1";
        }
        return permissionData;
    }

    /**
     * 根据权限值设置显示文字
     *
     * @param permission 权限
     * @param isNotDivider
     */
    private void setupPermissionItem(PermissionItem permission, boolean isNotDivider) {
        // For types "5" and "9", the row is never editable, and a not-allowed row shows the
        // private tip instead of the not-allowed text when isNotDivider is true. For other types,
        // isNotDivider only turns editing off.
        String bgpermissiongetData = permission.getData();
        if ("5".equals(groupType) || "9".equals(groupType)) {
            permission.setEditable(false);
            if ("1".equals(bgpermissiongetData)) {
                permission.setValue(getString(R.string.member_permission_arrow));
            } else if (isNotDivider) {
                permission.setValue(getString(R.string.message_visual_private_tip));
            }else {
                permission.setValue(getString(R.string.member_permission_un_arrow));
            }
        } else {
            permission.setEditable(!isNotDivider);
            if ("1".equals(bgpermissiongetData)) {
                permission.setValue(getString(R.string.member_permission_arrow));
            } else {
                permission.setValue(getString(R.string.member_permission_un_arrow));
            }
        }
    }

    private void updateAdapter(List<CollectItem> items) {
        SwitchAdapter bgswitchAdapter = getAdapter();
        // The adapter keeps the same list reference, so later changes to that list show after the
        // next notifyDataSetChanged.
        bgswitchAdapter.setItems(items);
        bgswitchAdapter.notifyDataSetChanged();
    }

    private void revertPendingItem() {
        if (pendingItem != null) {
            // Inverts the optimistic toggle from onItemClick: status "1" becomes 2 and anything
            // else becomes 1. Clearing pendingItem means a second failed response cannot flip the
            // item again.
            pendingItem.setStatus(String.valueOf(pendingItem.getStatus()).equals("1") ? 2 : 1);
            pendingItem = null;
            getAdapter().notifyDataSetChanged();
        }
    }

    private void addPrefItem(PermissionItem permission, boolean isNotDivider) {
        // Inflated against listView so the layout params match a list row, but it is not attached,
        // because addHeaderView does the attaching.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item, listView, false);

        final TextView key = (TextView) view.findViewById(R.id.key);
        final TextView value = (TextView) view.findViewById(R.id.value);
        value.setGravity(Gravity.RIGHT);

        key.setText(permission.getKey());
        value.setText(permission.getValue());

        // Used for the last row of a block, so it has no bottom divider.
        if (isNotDivider) {
            UiHelper.setBackground(view, R.drawable.bg_pref_item_divider_none);
        }
        // Added as a non-selectable header with no click data, so the rows never reach onItemClick
        // as taps. The headers come before the adapter, and onViewCreated calls setAdapter only
        // after adding them all.
        listView.addHeaderView(view, listView, false);
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }


    @Override
    protected final void onMessageReceived(TransportResponse resp) {
        super.onMessageReceived(resp);
        // The response can arrive after the fragment is detached. getString, getActivity and the
        // adapter's context would then not be usable.
        if (!isAdded()) {
            return;
        }
        switch (resp.getRequest().getRequestId()) {
            // Requests 284 and 285 both redraw on success, because the switch status was
            // already changed before sending; on failure that change is turned back.
            case 284: {
                // The progress dialog from onItemClick is closed first, on both the success path
                // and the failure path.
                dismissProgress();
                GroupResp response = (GroupResp) resp.getData();
                if (response == null || response.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), resp, 0);
                    revertPendingItem();
                    return;
                }
                getAdapter().notifyDataSetChanged();
            }
            break;
            case 285: {
                dismissProgress();
                GroupResp response = (GroupResp) resp.getData();
                if (response == null || response.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), resp, 0);
                    revertPendingItem();
                    return;
                }
                getAdapter().notifyDataSetChanged();
            }
            break;
        }
    }


    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // items is emptied and handed to the adapter before the loader starts. This clears any
        // rows left from an earlier activity creation while the new load runs.
        if (items == null) {
            items = new ArrayList<CollectItem>();
        }
        items.clear();
        updateAdapter(items);

        // Loader id 1 is the only id handled by onCreateLoader and onLoadFinished.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn || id == R.id.title_right_img_btn) {
            // Opens the app ordering screen. The button for this is set up only when switchEnabled
            // is true.
            startActivity(GroupAppDrag.createIntent(getActivity(), groupId, groupNumber, groupName));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        // Closing the fragment here does not end onCreate: the role query below still runs with
        // the values read from the bundle.
        if (StringUtils.isEmpty(groupId)) {
            closeSelf();
        }

        // 判断开关是否允许打开
        String retValue = GroupMember.queryRole(getActivity(), groupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());

        // Any role value other than exactly "1", including null, leaves the switches read-only.
        switchEnabled = "1".equals(retValue);
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch (id) {
            case 1:
                if (itemLoader == null) {
                    itemLoader = new ItemListLoader(getActivity(), groupNumber, UserInfo.getInstance().getUserId());
                } else {
                    // Reached when the loader is asked for again with an existing instance, so the
                    // cached data is reloaded rather than reused.
                    itemLoader.onContentChanged();
                }
                loader = itemLoader;
                break;
        }
        return loader;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header positions map to negative data indexes. This catches the selectable top padding
        // header, which is the only header added without the non-selectable flag.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        if (!switchEnabled) {
            showToastResource(R.string.group_switch_tip);
            return;
        }
        GroupResp response = new GroupResp();
        CollectItem collectItem = (CollectItem) parent.getItemAtPosition(position);

        // Rows with no app id are fixed, except the "-105" row, which stands for the group chat
        // switch. Fixed rows return before any status change or request.
        if (StringUtils.isEmpty(collectItem.getAppId())) {
            if ("-105".equals(collectItem.getId())) {

                collectItem.setStatus(String.valueOf(collectItem.getStatus()).equals("1") ? 2 : 1);
            } else {
                return;
            }
        } else {
            collectItem.setStatus(String.valueOf(collectItem.getStatus()).equals("1") ? 2 : 1);
        }
        // The status is flipped before the request is sent, so the switch redraws as the new
        // state. pendingItem lets onMessageReceived undo this if the update fails.
        pendingItem = collectItem;
        if (!StringUtils.isEmpty(collectItem.getAppId())) {
            GroupAppRelation groupAppRelation = new GroupAppRelation();
            // The app id must be a decimal long. A non-numeric id throws NumberFormatException
            // after the status has already been flipped.
            groupAppRelation.setAppId(Long.parseLong(collectItem.getAppId()));
            groupAppRelation.setStatus(collectItem.getStatus());
            groupAppRelation.initDefaults();

            List<GroupAppRelation> apps = new ArrayList<GroupAppRelation>();
            apps.add(groupAppRelation);
            response.setApps(apps);
            hideSoftInput();
            showProgress(getString(R.string.submitting_data), false);
            new GroupManager(getActivity().getApplicationContext())
                    .updateGroupApps(response, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
        } else if ("-105".equals(collectItem.getId())) {

            // When a stored "m_group_chat_on" record exists, its id is put into the MetaData so
            // the update refers to that record. Without a record, the id is left unset.
            ExtraValue mExtraValue = ExtraValue.query(getActivity(), groupNumber, "m_group_chat_on", UserInfo.getInstance().getUserId());
            MetaData data = new MetaData();
            if (null != mExtraValue) {
                data.setId(Long.parseLong(mExtraValue.getId()));
            }
            data.setGroupNumber(groupNumber);
            data.setKey("m_group_chat_on");
            // Status 1 maps to "true" and status 2 maps to "false". This matches the values
            // resolvePermission accepts for "m_group_chat_on".
            if (String.valueOf(collectItem.getStatus()).equals("1")) {

                data.setValue("true");
            } else {
                data.setValue("false");
            }
            List<MetaData> apps = new ArrayList<MetaData>();
            apps.add(data);
            response.setMetaDatas(apps);
            hideSoftInput();
            showProgress(getString(R.string.submitting_data), false);
            new GroupManager(getActivity().getApplicationContext())
                    .updateMetaData(response, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
        }
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        int id = loader.getId();
        switch (id) {
            case 1:
                List<CollectItem> collectItems = (List<CollectItem>) data;
                List<CollectItem> result = new ArrayList<CollectItem>();
                // Cached rows go first, then loaded rows. For example, two cached rows and three
                // loaded rows give five rows, with the cached ones at positions 0 and 1.
                if (cachedItems != null && !cachedItems.isEmpty()) {
                    result.addAll(cachedItems);
                }

                if (collectItems != null && !collectItems.isEmpty()) {
                    result.addAll(collectItems);
                }
                // 设置数据并显示
                items = result;
                updateAdapter(items);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);

        listView.setOnItemClickListener(this);

        UiHelper.setTitle(this, getString(R.string.group_switch_title));
        UiHelper.setSubtitle(this, StringUtils.nullToEmpty(groupName));

        UiHelper.setBackButton(view, this);
        // Administrators also get the title button that orders the apps (onClick).
        if (switchEnabled) {
            UiHelper.setRightTextButton(view, R.string.screens_groups_app_order_title, this);
        }

        //所有权限 -- top padding
        View item = new View(getActivity());
        // The top padding header is the one header added as selectable, which is why onItemClick
        // checks for header positions.
        item.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.page_padding_top));
        listView.addHeaderView(item);

        //1.群聊
        PermissionItem permission = new PermissionItem();
        permission.setKey(getString(R.string.member_permission_chat));
        // Each permission row reads its key for the current user in this group and is then
        // formatted by setupPermissionItem.
        String bggetPermission = resolvePermission(getActivity(), UserInfo.getInstance().getUserId(), "m_group_chat_on", groupNumber);
        permission.setData(bggetPermission);
        setupPermissionItem(permission, false);
        addPrefItem(permission, false);
        //2.新建话题
        permission = new PermissionItem();
        permission.setKey(getString(R.string.member_permission_new));

        bggetPermission = resolvePermission(getActivity(), UserInfo.getInstance().getUserId(), "m_group_is_new", groupNumber);
        permission.setData(bggetPermission);
        setupPermissionItem(permission, false);
        addPrefItem(permission, false);

        //3.评论话题
        permission = new PermissionItem();
        permission.setKey(getString(R.string.member_permission_comment));

        bggetPermission = resolvePermission(getActivity(), UserInfo.getInstance().getUserId(), "m_group_is_review", groupNumber);
        permission.setData(bggetPermission);
        // Passing true here affects only editing and the not-allowed text. The row still gets the
        // normal divider, because addPrefItem is given false.
        setupPermissionItem(permission, true);
        addPrefItem(permission, false);

        //4.邀请权限
        permission = new PermissionItem();
        permission.setKey(getString(R.string.member_permission_invite));

        // Type "2" groups accept only the stored value exactly "true". An empty value therefore
        // means not allowed here, while resolvePermission would treat it as allowed for other
        // types.
        if ("2".equals(groupType)) {
            ExtraValue extraValue = ExtraValue.query(getActivity(), groupNumber, "m_group_is_invite", UserInfo.getInstance().getUserId());
            boolean isNotDivider = extraValue != null && "true".toLowerCase().equals(extraValue.getValue());
            if (isNotDivider) {
                permission.setData("1");
            } else {
                permission.setData("2");
            }
        } else {
            bggetPermission = resolvePermission(getActivity(), UserInfo.getInstance().getUserId(), "m_group_is_invite", groupNumber);
            permission.setData(bggetPermission);
        }
        setupPermissionItem(permission, false);
        addPrefItem(permission, false);

        //5.访客
        permission = new PermissionItem();
        permission.setKey(getString(R.string.member_permission_visitor));

        // The visitor row does not use setupPermissionItem. Type "5" always shows allowed, and
        // otherwise the visitor setting must be exactly 1.
        GroupInfo2 info2 = GroupInfo2.query(getActivity(), GroupContract.VISITOR_TYPE, groupNumber, UserInfo.getInstance().getUserId());
        // 类型为5或访客设置值为1时显示允许
        if ("5".equals(groupType) || (info2 != null && info2.getIntValue() == 1)) {
            permission.setValue(getString(R.string.member_permission_arrow));
        } else {
            permission.setValue(getString(R.string.member_permission_un_arrow));
        }
        // true removes the divider, because this is the last permission row.
        addPrefItem(permission, true);

        //ListView的底部添加一个View
        item = new View(getActivity());
        item.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.pref_item_margin_v));
        // This margin is a header, so it sits between the permission rows and the switch list. The
        // next margin is a footer below the switches.
        listView.addHeaderView(item, listView, false);

        item = new View(getActivity());
        item.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.pref_item_margin_v));
        listView.addFooterView(item, null, false);

        // Set after every header and footer has been added.
        listView.setAdapter(getAdapter());
    }

    /**
     * Shows CollectItem rows of two kinds. Rows with an empty name are section separators (type
     * 0), which are disabled. Named rows are switch rows (type 1).
     */
    public final class SwitchAdapter extends BaseListAdapter {
        private Context context;
        private LayoutInflater inflater;

        private List<CollectItem> items;

        public SwitchAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public final View getItemView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final int viewType = getItemViewType(position);
            switch (viewType) {
                case 0:
                    if (convertView == null) {
                        view = inflater.inflate(R.layout.list_section_item, parent, false);
                    }
                    break;
                case 1: {
                    ViewHolder holder;
                    if (convertView == null) {
                        view = inflater.inflate(R.layout.item_app_switch, parent, false);

                        holder = new ViewHolder();
                        holder.itemView = view.findViewById(R.id.item);
                        holder.titleView = (TextView) view.findViewById(R.id.text);
                        holder.switchView = (CheckBox) view.findViewById(R.id.switch_on);
                        // The CheckBox cannot be used directly. Taps go to the list row and
                        // onItemClick, and its checked state is redrawn from the item's status.
                        holder.switchView.setOnCheckedChangeListener(null);
                        holder.switchView.setOnClickListener(null);
                        holder.switchView.setEnabled(false);
                        holder.switchView.setClickable(false);

                        view.setTag(holder);
                    } else {
                        holder = (ViewHolder) view.getTag();
                    }

                    final CollectItem item = (CollectItem) getItem(position);

                    holder.titleView.setText(StringUtils.nullToEmpty(item.getName()));
                    // A row with no divider closes a block: the last row, or a row followed by a
                    // section. For example, with rows [section, A, B, section, C], only A gets a
                    // divider.
                    UiHelper.setBackground(holder.itemView, (position == getCount() - 1 || getItemViewType(position + 1) == 0) ?
                            R.drawable.bg_pref_item_divider_none : R.drawable.bg_pref_item_divider);
                    // Fixed rows (no app id and not "-105") show a locked drawable that is always
                    // checked. Other rows show checked only for status 1.
                    if (StringUtils.isEmpty(item.getAppId()) && !"-105".equals(item.getId())) {
                        holder.switchView.setButtonDrawable(context.getResources().getDrawable(R.drawable.on_unable_off_checkbox));
                        holder.switchView.setChecked(true);
                    } else {
                        holder.switchView.setButtonDrawable(context.getResources().getDrawable(R.drawable.on_off_checkbox));
                        holder.switchView.setChecked("1".equals(String.valueOf(item.getStatus())));
                    }
                }
                break;
            }
            return view;
        }

        public void setItems(List<CollectItem> items) {
            this.items = items;
        }

        @Override
        public final int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public final Object getItem(int position) {
            // Positions come from the ListView after headers are taken away. A position outside
            // the list throws from List.get.
            return items == null ? null : items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final int getItemViewType(int position) {
            CollectItem item = (CollectItem) getItem(position);
            // A null item is treated as a section, so a missing row is drawn as a separator
            // instead of a switch.
            return item == null || StringUtils.isEmpty(item.getName()) ? 0 : 1;
        }

        @Override
        public final int getViewTypeCount() {
            return 2;
        }

        @Override
        public final boolean isEnabled(int position) {
            // Section rows cannot be clicked, so onItemClick only receives switch rows and the top
            // padding header.
            return getItemViewType(position) != 0;
        }

        /**
         * Caches the views a switch row looks up, so a recycled row does not search its layout
         * again.
         */
        public final class ViewHolder {

            private View itemView;

            private TextView titleView;

            private CheckBox switchView;
        }
    }
}
