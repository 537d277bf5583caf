/*
 * Builds an editable list of group member permission switches (chat, invite, new, review) from
 * values stored in the local database, plus a divider row for most group types. onCreate reads the
 * group arguments and sets hasPermission only when the current user's role is "1". That flag
 * decides whether rows react to taps and whether arrows are drawn. Tapping a clickable row opens
 * an ActionSheet, and the chosen option is applied to the row at once before it is sent to the
 * server through GroupManager.addMetadata. onMessageReceived handles request code 285: it
 * dismisses the progress and, on any result other than code 1, restores the state saved in
 * pendingItem and pendingPreviousState.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

public final class GroupMemberPermissionFragment2 extends BaseFragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,ActionSheet.ActionSheetListener {
    /**
     * Group id, number, name and type all come from the fragment arguments in onCreate; groupType
     * "5" and "9" change how every row is resolved and bound.
     */
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    private ListView listView;
    /**
     * The list the adapter holds by reference; onActivityCreated refills this same instance
     * instead of replacing it.
     */
    private List<PermissionItem> items;
    private MemberPermissionAdapter adapter;
    /**
     * Created on the first row tap, reused through clear() afterwards, and dismissed and dropped
     * in onDestroyView.
     */
    private ActionSheet optionsMenu;
    /**
     * The row the ActionSheet was last opened for; onPopupItemSelected changes this row.
     */
    private PermissionItem selectedItem;
    /**
     * Row and earlier state saved just before a submit, so a failed response can restore them; a
     * second submit before the reply overwrites both.
     */
    private PermissionItem pendingItem;
    private String pendingPreviousState;

    /**
     * 添加，删除,修改权限设置的权限标识. true 允许，false 不允许
     */
    private boolean hasPermission = false;

    /**
     * The adapter is created on first use and keeps the hasPermission value from that moment; its
     * first callers, onActivityCreated and onViewCreated, run after onCreate has set the flag.
     */
    private MemberPermissionAdapter getAdapter() {
        if (adapter == null) {
            adapter = new MemberPermissionAdapter(getActivity(), hasPermission);
        }
        return adapter;
    }

    public static GroupMemberPermissionFragment2 newInstance(Bundle bundle) {
        GroupMemberPermissionFragment2 f = new GroupMemberPermissionFragment2();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Maps a stored extra value to state "1" or "2". For group types other than "5"/"9", a missing
     * value or any casing of "TRUE" gives "1" and anything else gives "2"; for types "5"/"9" the
     * result is always "2". Example: type "3" with value "false" gives "2", and type "3" with no
     * row gives "1".
     */
    private String resolveChatPermission(Context context, String userId, String key, String groupNumber) {
        String state;
        String value = DbSqlUtils.ExtraValue.queryValue(context, userId, key, groupNumber);
        if (!"5".equals(groupType) && !"9".equals(groupType)) {
            if (StringUtils.isEmpty(value) || "TRUE".equalsIgnoreCase(value)) {
                state = "1";
            } else {
                state = "2";
            }
        } else {
            state = "2";
        }
        return state;
    }

    /**
     * Sets clickability and display text from the state. For types "5"/"9" no row is clickable;
     * state "1" shows the arrow string, and other states show the private tip on private rows or
     * the un-arrow string otherwise. For other types only non-private rows are clickable, and the
     * text follows the state alone.
     */
    private void bindItemState(PermissionItem item, boolean privateItem) {
        String state = item.getState();
        if ("5".equals(groupType) || "9".equals(groupType)) {
            item.setClickable(false);
            if ("1".equals(state)) {
                item.setValue(getString(R.string.member_permission_arrow));
            } else {
                if (privateItem) {
                    item.setValue(getString(R.string.message_visual_private_tip));
                } else {
                    item.setValue(getString(R.string.member_permission_un_arrow));
                }
            }
        } else {
            item.setClickable(!privateItem);
            if ("1".equals(state)) {
                item.setValue(getString(R.string.member_permission_arrow));
            } else {
                item.setValue(getString(R.string.member_permission_un_arrow));
            }
        }
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    public final void onPopupItemSelected(ActionSheet actionSheet, ActionSheet.ActionSheetItem item) {

        // Ignores sheets other than the one this fragment opened.
        if (actionSheet == optionsMenu) {
            String state = null;
            if (selectedItem != null) {
                // Captured before the switch changes the state, so a failed submit can restore it.
                String previousState = selectedItem.getState();
                // Option ids 0 and 1 match the ids added in onItemClick; any other id leaves state
                // null, so the row is rebound but nothing is sent.
                switch (item.getId()) {
                    case 0:
                        state = "true";
                        selectedItem.setState("1");
                        break;
                    case 1:
                        state = "false";
                        selectedItem.setState("2");
                        break;
                }
                // The row is rebound and the list refreshed before the request, so the new choice
                // shows at once and is rolled back only on failure.
                bindItemState(selectedItem, false);
                getAdapter().notifyDataSetChanged();
                if (StringUtils.isEmpty(state)) {
                    return;
                }

                // Row ids map to keys as 1 chat_on, 2 is_new, 3 is_review, 4 is_invite; any other
                // id keeps the chat_on default.
                String key = "m_group_chat_on";
                long itemId = selectedItem.getId();
                if (itemId == 1) {
                    key = "m_group_chat_on";
                } else if (itemId == 2) {
                    key = "m_group_is_new";
                } else if (itemId == 3) {
                    key = "m_group_is_review";
                } else if (itemId == 4) {
                    key = "m_group_is_invite";
                }

                // If a stored extra already exists for this key, its id is put on the metadata
                // sent to the server.
                DbSqlUtils.ExtraValue ev = DbSqlUtils.ExtraValue.queryExtra(getActivity(),
                        groupNumber, key, UserInfo.getInstance().getUserId());


                GroupResp resp = new GroupResp();
                MetaData metaData = new MetaData();
                if (ev != null) {
                    metaData.setId(Long.parseLong(ev.getId()));
                }
                // The metadata carries the group number as extension, the key as type, and
                // "true"/"false" as the value.
                metaData.setExtension(groupNumber);
                metaData.setMetaType(key);
                metaData.setObj(state);
                List<MetaData> list = new ArrayList<MetaData>();
                list.add(metaData);
                resp.setMetaDatas(list);
                // Saved only after the request data is built, right before the call whose reply
                // may need a rollback.
                pendingItem = selectedItem;
                pendingPreviousState = previousState;
                ensureResultHandler();
                // Dismissed in the 285 branch of onMessageReceived.
                showProgress(getString(R.string.submitting_data), false);
                new GroupManager(getActivity().getApplicationContext()).addMetadata(resp,
                        UserInfo.getInstance().getUserId(), new ResponseCallback(this));
            }
        }
    }

    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Responses that arrive after the fragment is detached are dropped, since getString and
        // getActivity need an attached fragment.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequest().getCode()) {
            case 285: {
                dismissProgress();
                GroupResp data = (GroupResp) response.getData();
                // Code 1 keeps the state that was already applied, so this branch needs no work.
                if (data != null && data.getCode() == 1) {

                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    if (pendingItem != null) {
                        // Restores the saved state and rebinds with privateItem false, which is
                        // how onPopupItemSelected bound the row.
                        pendingItem.setState(pendingPreviousState);
                        bindItemState(pendingItem, false);
                        getAdapter().notifyDataSetChanged();
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Rows are added in display order with ids 1, 4, (divider), 2, 3; the id chooses the
        // server key on submit.
        List<PermissionItem> items = new ArrayList<>();

        FragmentActivity activity = getActivity();
        final String userId = UserInfo.getInstance().getUserId();

        PermissionItem item1 = new PermissionItem();
        item1.setId(1);
        item1.setTitle(getString(R.string.member_permission_chat));
        String state = resolveChatPermission(activity, userId, "m_group_chat_on", groupNumber);
        item1.setState(state);
        bindItemState(item1, false);
        items.add(item1);

        PermissionItem item2 = new PermissionItem();
        item2.setId(4);
        item2.setTitle(getString(R.string.member_permission_invite));

        // For group type "2" the invite row reads the stored value directly: only exactly "true"
        // gives "1", and a missing row gives "2". The opposite holds in resolveChatPermission,
        // where a missing value gives "1"; for example, "TRUE" gives "2" here.
        if ("2".equals(groupType)) {
            DbSqlUtils.ExtraValue ev = DbSqlUtils.ExtraValue.queryExtra(getActivity(),
                    groupNumber, "m_group_is_invite", UserInfo.getInstance().getUserId());

            boolean b = ev != null && "true".toLowerCase().equals(ev.getValue());
            if (b) {
                state = "1";
            } else {
                state = "2";
            }

            item2.setState(state);
        } else {

            state = resolveChatPermission(activity, userId, "m_group_is_invite", groupNumber);

            item2.setState(state);
        }
        bindItemState(item2, false);
        items.add(item2);

        // The divider keeps id 0, so the adapter draws it as a section row; it is left out for
        // types "5"/"9".
        if (!"5".equals(groupType) && !"9".equals(groupType)) {
            PermissionItem section = new PermissionItem();
            bindItemState(section, true);
            items.add(section);
        }

        PermissionItem item3 = new PermissionItem();
        item3.setId(2);
        item3.setTitle(getString(R.string.member_permission_new));
        state = resolveChatPermission(activity, userId, "m_group_is_new", groupNumber);
        item3.setState(state);
        // Bound as private, so this row is never clickable in any group type; the same holds for
        // item4.
        bindItemState(item3, true);
        items.add(item3);


        PermissionItem item4 = new PermissionItem();
        item4.setId(3);
        item4.setTitle(getString(R.string.member_permission_comment));
        state = resolveChatPermission(activity, userId, "m_group_is_review", groupNumber);
        item4.setState(state);
        bindItemState(item4, true);
        items.add(item4);

        // The adapter already holds this list, so clearing and refilling it in place keeps them in
        // sync.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        this.items.clear();
        this.items.addAll(items);
        MemberPermissionAdapter adapter = getAdapter();
        adapter.setItems(this.items);
        adapter.notifyDataSetChanged();

    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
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
        // With no group id the fragment closes and hasPermission stays false.
        if (StringUtils.isEmpty(groupId)) {
            closeSelf();
        } else {
            String userType = DbSqlUtils.GroupMember.queryRole(getActivity(),
                    groupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
            // Only role "1" may edit; this also decides whether the adapter shows arrows.
            hasPermission = "1".equals(userType);
        }
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The sheet is dropped along with the view, so a recreated view builds a new one.
        if (optionsMenu != null) {
            if (optionsMenu.isShowing()) {
                optionsMenu.dismiss();
            }
            optionsMenu = null;
        }
    }


    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the blank header added in onViewCreated; position 0 is that header, so the
        // first row is position 1.
        if (parent instanceof ListView) {
            int headCount = ((ListView) parent).getHeaderViewsCount();
            if (position - headCount < 0) {
                return;
            }
        }
        PermissionItem item = (PermissionItem) parent.getItemAtPosition(position);
        // Only clickable rows open the sheet; divider and private rows are skipped.
        if (item != null && item.isClickable()) {
            selectedItem = item;
            if (selectedItem != null) {
                if (optionsMenu == null) {
                    optionsMenu = new ActionSheet(getActivity());
                    optionsMenu.setListener(this);
                } else {
                    optionsMenu.clear();
                }

                // The option that changes the current state is listed first: a row in state "1"
                // shows option 1 first, and any other row shows option 0 first.
                if ("1".equals(selectedItem.getState())) {
                    optionsMenu.addItem(1, getString(R.string.member_permission_un_arrow));
                    optionsMenu.addItem(0, getString(R.string.member_permission_arrow));
                } else {
                    optionsMenu.addItem(0, getString(R.string.member_permission_arrow));
                    optionsMenu.addItem(1, getString(R.string.member_permission_un_arrow));
                }

                if (!optionsMenu.isShowing()) {
                    optionsMenu.show();
                }
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, getString(R.string.member_permission_title));
        UiHelper.setSubtitle(this, StringUtils.nullToEmpty(groupName));
        UiHelper.setBackButton(view, this);

        listView = (ListView) view.findViewById(R.id.list);
        // Blank header used as top padding; this is why onItemClick subtracts the header count.
        View head = new View(getActivity());
        head.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.page_padding_top));
        listView.addHeaderView(head);

        if (hasPermission) {
            // 有权限时才可以编辑
            listView.setOnItemClickListener(this);
        }
        // Set for every user, so rows still show when taps are not enabled.
        listView.setAdapter(getAdapter());
    }

    /**
     * Draws two view types chosen by row id: id 0 gives a plain section view, and ids above 0 give
     * a key/value/arrow row.
     */
    private final class MemberPermissionAdapter extends BaseListAdapter {
        private boolean showArrow;
        private Context context;
        private LayoutInflater inflater;
        private List<PermissionItem> items;

        public MemberPermissionAdapter(Context context, boolean showArrow) {
            this.showArrow = showArrow;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final View getItemView(int position, View convertView, ViewGroup parent) {

            final int viewType = getItemViewType(position);
            switch (viewType) {
                // Section rows need no binding, so the inflated layout is reused as is.
                case 0: {
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                    }
                }
                break;
                case 1: {
                    // Because view types are kept apart, a recycled view of type 1 always carries
                    // a PermissionViewHolder tag.
                    PermissionViewHolder holder = null;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                        holder = new PermissionViewHolder();
                        holder.keyView = (TextView) convertView.findViewById(R.id.key);
                        holder.valueView = (TextView) convertView.findViewById(R.id.value);
                        holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
                        convertView.setTag(holder);
                    } else {
                        holder = (PermissionViewHolder) convertView.getTag();
                    }

                    PermissionItem item = (PermissionItem) getItem(position);
                    holder.keyView.setText(StringUtils.nullToEmpty(item.getTitle()));
                    holder.valueView.setText(StringUtils.nullToEmpty(item.getValue()));
                    // An arrow shows only when the row is clickable and the user may edit.
                    if (item.isClickable() && showArrow) {
                        holder.arrowView.setVisibility(View.VISIBLE);
                    } else {
                        holder.arrowView.setVisibility(View.GONE);
                    }
                }
                break;
            }
            return convertView;
        }

        public final void setItems(List<PermissionItem> items) {
            this.items = items;
        }

        @Override
        public final int getCount() {
            // With no items set yet, the list is empty instead of failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Row position doubles as the item id.
            return position;
        }

        @Override
        public final int getItemViewType(int position) {
            PermissionItem item = (PermissionItem) getItem(position);
            // Example: the divider (id 0) gives type 0, and rows with ids 1 to 4 give type 1; a
            // null item also gives type 0.
            return item != null && item.getId() > 0 ? 1 : 0;
        }

        @Override
        public final int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType returns.
            return 2;
        }

        public final class PermissionViewHolder implements ListItemHolder {
            TextView keyView;
            TextView valueView;
            ImageView arrowView;
        }
    }

    /**
     * One list row: id 0 marks a divider, and ids 1 to 4 pick the stored key. state is "1" or "2",
     * value is the text shown, and clickable is set by bindItemState.
     */
    public static final class PermissionItem {
        private long id;
        private String title;
        private String state;
        private String value;
        private boolean clickable;

        public final long getId() {
            return id;
        }

        public final void setId(long id) {
            this.id = id;
        }

        public final void setTitle(String title) {
            this.title = title;
        }

        public final void setClickable(boolean clickable) {
            this.clickable = clickable;
        }

        public final String getTitle() {
            return title;
        }

        public final void setState(String state) {
            this.state = state;
        }

        public final String getState() {
            return state;
        }

        public final void setValue(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }

        public final boolean isClickable() {
            return clickable;
        }
    }

}
