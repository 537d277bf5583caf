/*
 * Lists a class's sub-groups, showing the cached list at once and then asking the server with the
 * cached timestamp. The answer, checked in onTransportResult, replaces the whole list through
 * showGroups, which leaves out entries with status "d". The members screen and the add screen are
 * both opened for a result, and coming back from either reloads with timestamp 0. The add button
 * appears only when the user's role in the class is "1".
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.list.GroupListLoader2;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.AddClassGroup;
import cn.soldalix.groups.ui.ClassGroupMember;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级分组: the sub-groups of a class (code 270, cached under schoolClassKey). Arguments:
 * group_id, group_number and group_name of the class. A tap opens the sub-group's members;
 * managers of the class add sub-groups from the title bar.
 */
public class ClassGroupListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Protected so subclasses can use them in their own requests.
     */
    protected String groupId;
    protected String groupNumber;
    private String groupName;
    private ArrayAdapter<GroupListLoader2.GroupEntry> adapter;

    public static ClassGroupListFragment newInstance(Bundle args) {
        ClassGroupListFragment f = new ClassGroupListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_groups_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.class_group_info_title);
        if (groupName != null) {
            UiHelper.setSubTitle(this, groupName);
        }
        UiHelper.setBackButton(view, this);
        String userId = UserInfo.getInstance().getUserId();
        // The user's id is passed as both the asking and the asked-about user; only role "1" gets
        // the add button.
        if ("1".equals(GroupMember.queryRole(getActivity(), groupNumber, userId, userId))) {
            UiHelper.setRightImageButton(view, android.R.drawable.ic_menu_add, this);
        }
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new EntryAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        UiHelper.setEmptyView(listView, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = UserInfo.getInstance().getUserId();
        GroupResp cached = CacheHelper.readCache(getActivity(), userId,
                GroupManager.schoolClassKey(userId, groupNumber), GroupResp.class);
        // Stays 0 without a successful cache or without a cached timestamp, so load then asks with
        // 0, as the full reload after the sub-screens does.
        long ts = 0;
        if (cached != null && cached.getCode() == 1) {
            showGroups(cached.getGroups());
            if (cached.getTimestamp() != null) {
                ts = cached.getTimestamp();
            }
        }
        load(ts);
    }

    private void load(long ts) {
        ensureResultHandler();
        // The answer comes back through onMessageReceived and is handled under request type 270 in
        // onTransportResult.
        new GroupManager(getActivity().getApplicationContext()).querySchoolSubGroups(groupNumber,
                UserInfo.getInstance().getUserId(), false, ts, new ResponseCallback(this));
    }

    /**
     * Rebuilds the list from scratch: null entries and those with status "d" are left out, a
     * missing id becomes a null group id and a missing member count shows as 0.
     */
    private void showGroups(List<GroupInfo2> groups) {
        adapter.clear();
        if (groups != null) {
            for (GroupInfo2 g : groups) {
                if (g == null || "d".equals(g.getStatus())) {
                    continue;
                }
                GroupListLoader2.GroupEntry e = new GroupListLoader2.GroupEntry();
                e.setGId(g.getId() != null ? String.valueOf(g.getId()) : null);
                e.setNumber(g.getNumber());
                e.setName(g.getName());
                e.setType(g.getType());
                e.setLogo(g.getLogo());
                Integer count = g.getMemberCount();
                e.setCount(count != null ? count : 0);
                adapter.add(e);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Answers that arrive after detaching are dropped, since showing them needs the activity.
        if (isAdded()) {
            onTransportResult(response);
        }
    }

    /**
     * Handles the sub-group list; subclasses add their own requests and call super first.
     */
    protected void onTransportResult(TransportResponse response) {
        // Other request types pass through untouched for subclasses to handle after calling super.
        if (response.getRequest().getType() == 270) {
            GroupResp resp = (GroupResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                showGroups(resp.getGroups());
            } else {
                // On failure the list keeps whatever the cache showed.
                UiHelper.showResponseError(this, getActivity(), response, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            startActivityForResult(AddClassGroup.createIntent(getActivity(), groupId, groupNumber, groupName), 3);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupListLoader2.GroupEntry e = (GroupListLoader2.GroupEntry) parent.getItemAtPosition(position);
        if (e != null) {
            startActivityForResult(ClassGroupMember.newIntent(getActivity(), e.getGId(), e.getName(), e.getNumber(),
                    groupNumber, groupName), 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A sub-group may be renamed, emptied or disbanded behind either screen: reload in full.
        if (requestCode == 2 || requestCode == 3) {
            // Runs whatever the result code, so leaving either screen with back also reloads.
            load(0);
        } else {
            // Other request codes are left to the base fragment.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static final class EntryAdapter extends ArrayAdapter<GroupListLoader2.GroupEntry> {

        EntryAdapter(Context context) {
            // R.id.text is the view the base adapter fills with toString(); getView then
            // overwrites it with the name.
            super(context, R.layout.screens_groups_list_item, R.id.text,
                    new ArrayList<GroupListLoader2.GroupEntry>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // A null name shows as empty; the count is the member count set in showGroups, 0 when
            // the server gave none.
            GroupListLoader2.GroupEntry e = getItem(position);
            ((TextView) view.findViewById(R.id.text)).setText(StringUtils.nullToEmpty(e.getName()));
            ((TextView) view.findViewById(R.id.screens_groups_sub_text)).setText(
                    getContext().getString(R.string.screens_groups_member_count_fmt, e.getCount()));
            return view;
        }
    }
}
