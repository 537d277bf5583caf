/*
 * Lists the activity groups linked to a group so the user can pick one and then choose members
 * from it in another screen. onCreate reads the group number, name and optional filter ids from
 * the arguments. onActivityCreated looks up the local group record and fills the list from the
 * cache. It then asks the server for fresh data, which onMessageReceived applies through the same
 * updateList path. Tapping a group opens SelectOtherGroupMembers for request 4107, and that
 * screen's returned intent becomes this fragment's result unchanged.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.ui.adapter.BaseListAdapter;
import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.SelectOtherGroupMembers;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 报名群
 */
public final class EnrollGroupFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Bound in onViewCreated. When the adapter has no rows, the empty view set there is shown
     * instead.
     */
    private ListView listView;
    private View emptyView;

    private GroupAdapter adapter;
    /**
     * Created lazily so that onViewCreated and updateList share one instance, whichever of them
     * runs first.
     */
    private GroupAdapter getAdapter() {
        if (adapter == null) {
            adapter = new GroupAdapter(getActivity());
        }
        return adapter;
    }

    private String groupNumber;
    private String groupName;
    private String groupType;

    /**
     * Stays null when the arguments carry no "filter_ids". It is passed as-is to the member
     * picker.
     */
    private ArrayList<String> filterIds;
    /**
     * 报名群
     */
    public static EnrollGroupFragment newInstance(Bundle args) {
        EnrollGroupFragment f = new EnrollGroupFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    /**
     * 处理请求返回的消息。
     *
     * @param response 请求返回的消息
     */
    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Request 288 carries the activity-group list. A successful reply replaces the rows
            // shown from the cache.
            case 288:
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    updateList(resp);
                } else {
                    // Any other code, or a null body, shows an error and leaves the current rows
                    // in place.
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The group record is found by group number and the current user. If there is no record,
        // or it has no group id, nothing is loaded and no request is sent.
        DbSqlUtils.GroupRecord ca = DbSqlUtils.GroupRecord.query(getActivity(), DbTables.GroupContract.CONTENT_URI, groupNumber, UserInfo.getInstance().getUserId());
        if (ca != null) {
            String groupId = ca.getGroupId();
            if (StringUtils.isEmpty(groupId)) {
                return;
            }

            // The same user and group id build the cache key. A cached GroupResp can therefore
            // fill the list at once, before the network reply.
            String key = GroupManager.activityGroupKey(UserInfo.getInstance().getUserId(), groupId);

            GroupResp resp = CacheHelper.readCache(getActivity(), UserInfo.getInstance().getUserId(), key, GroupResp.class);

            if (resp != null && resp.getCode() == 1) {
                updateList(resp);
            }

            // The request goes out whether or not the cache had data, so cached rows are always
            // followed by a refresh.
            ensureResultHandler();
            GroupManager manager = new GroupManager(getActivity());
            manager.queryActivityByGroup(UserInfo.getInstance().getUserId(), groupId, groupNumber, new ResponseCallback(this));
        }
    }

    private void updateList(GroupResp resp) {
        // Repeats the success check so that both the cache path and the network path can call this
        // without checking first.
        if (resp == null || resp.getCode() != 1) {
            return;
        }
        GroupAdapter adapter = getAdapter();
        // The whole data set is replaced, not appended to. A later reply therefore overwrites the
        // cached rows.
        adapter.setData(resp.getGroups());
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, getString(R.string.enroll_group_title));
        UiHelper.setBackButton(view, this);
        // nullToEmpty keeps the subtitle blank when the arguments had no group name.
        UiHelper.setSubTitle(this, StringUtils.nullToEmpty(groupName));

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        emptyView = view.findViewById(R.id.empty_view);
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
        // The adapter is attached here, before onActivityCreated loads data, so updateList only
        // has to notify it.
        listView.setAdapter(getAdapter());
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result is handed to the base class, and the switch below still runs for it.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case 4107: {
                if (data != null) {
                    // The picker's intent is passed up unchanged, so its extras become this
                    // screen's result.
                    finishWithResult(data);
                }
                break;
            }
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() is used without a null check, so this fragment must be built through
        // newInstance with a Bundle.
        groupNumber = args.getString("group_number");
        groupType = args.getString("group_type");
        groupName = args.getString("group_name");
        if (args.containsKey("filter_ids")) {
            filterIds = args.getStringArrayList("filter_ids");
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Taps on header rows give a negative index here and are ignored. Only real adapter
            // items go on to open the picker.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        GroupInfo2 item = (GroupInfo2) parent.getItemAtPosition(position);
        if (item != null) {
            // The picker gets the chosen activity group's id, number and name, plus the parent
            // group's number and name and the filter ids.
            Intent intent = SelectOtherGroupMembers.createIntent(getActivity(), String.valueOf(item.getId()),
                    item.getNumber(), item.getName(), filterIds, groupNumber, groupName);

            SelectOtherGroupMembers.setSelectType(intent);

            // The code 4107 must match the case in onActivityResult, or the picker's result is
            // never forwarded.
            startActivityForResult(intent, 4107);
        }
    }

    /**
     * Builds one row per GroupInfo2. createHolder makes an empty holder, createView inflates the
     * row and fills the holder's views, and bindView writes the name and member count.
     */
    public final class GroupAdapter extends BaseListAdapter {

        public GroupAdapter(Context context) {
            super(context);
        }

        @Override
        public final ListItemHolder createHolder() {
            ViewHolder vh = new ViewHolder();

            return vh;
        }

        @Override
        public final View createView(ListItemHolder vh, ViewGroup parent) {
            ViewHolder viewHolder = (ViewHolder) vh;

            View v = getInflater().inflate(R.layout.pref_item_a, parent, false);
            viewHolder.keyView = (TextView) v.findViewById(R.id.key);
            viewHolder.valueView = (TextView) v.findViewById(R.id.value);
            return v;
        }

        @Override
        public final void bindView(ListItemHolder vh, Object itemData, int position) {
            ViewHolder viewHolder = (ViewHolder) vh;
            GroupInfo2 item = (GroupInfo2) itemData;

            viewHolder.keyView.setText(StringUtils.nullToEmpty(item.getName()));
            Integer count = item.getMemberCount();
            // A missing member count leaves the value blank instead of formatting null. A count of
            // 12 fills the format string's argument with 12.
            if (count == null) {
                viewHolder.valueView.setText("");
            } else {
                viewHolder.valueView.setText(getContext().getString(R.string.group_info_count_fmt, count));
            }
        }

        public final class ViewHolder implements ListItemHolder {
            TextView keyView;
            TextView valueView;
        }
    }
}
