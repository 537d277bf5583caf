/*
 * Shows a group's members who have not yet signed in, in two passes. It first shows the cached
 * GroupResp read in onActivityCreated, then the result of a fresh query whose reply arrives in
 * onMessageReceived as request type 276. Both passes go through showMembers, which ignores a reply
 * whose code is not 1 and otherwise rebuilds the shared rows list and sets a new SimpleAdapter.
 * onItemClick reads the tapped member back out of rows, so rows and the list positions must stay
 * in step.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.PersonInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 未激活成员: the members of a group who have not signed in yet (code 276), shown from the cache
 * first. A tap opens the member's card.
 */
public final class GroupUnActiveMemberFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private String groupNumber;
    private String groupName;
    private ListView listView;
    /**
     * Holds one map per member. "user" keeps the UserInfo2 for taps, and "name" and "mobile" feed
     * the two text views. The list is rebuilt in place and never replaced.
     */
    private final ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

    public static GroupUnActiveMemberFragment newInstance(Bundle args) {
        GroupUnActiveMemberFragment f = new GroupUnActiveMemberFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, groupNumber and groupName stay null, and the title then gets no
        // subtitle.
        if (args != null) {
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
        UiHelper.setTitle(this, R.string.screens_groups_un_active_title);
        if (groupName != null) {
            UiHelper.setSubTitle(this, groupName);
        }
        UiHelper.setBackButton(view, this);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        UiHelper.setEmptyView(listView, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cached reply is shown before the network query starts. A missing cache entry gives
        // null, which showMembers ignores, so the empty view stays until the reply arrives.
        String userId = UserInfo.getInstance().getUserId();
        // GroupManager stores the list under unActiveKey(userId, groupNumber).
        showMembers(CacheHelper.readCache(getActivity(), userId, GroupManager.unActiveKey(userId, groupNumber),
                GroupResp.class));
        ensureResultHandler();
        new GroupManager(getActivity().getApplicationContext()).queryUnActive(userId, groupNumber,
                new ResponseCallback(this));
    }

    private void showMembers(GroupResp resp) {
        // Only a reply with code 1 replaces the rows. A null or failed reply leaves whatever is
        // already on screen.
        if (resp == null || resp.getCode() != 1) {
            return;
        }
        rows.clear();
        List<UserInfo2> members = resp.getRelations();
        // A null relations list leaves the screen empty, because rows was already cleared and an
        // empty adapter is then set.
        if (members != null) {
            for (UserInfo2 u : members) {
                HashMap<String, Object> row = new HashMap<String, Object>();
                row.put("user", u);
                row.put("name", StringUtils.nullToEmpty(u.getName()));
                row.put("mobile", StringUtils.nullToEmpty(u.getMobile()));
                rows.add(row);
            }
        }
        // A new adapter is set on each call instead of notifying the old one. "name" maps to
        // R.id.text and "mobile" to the sub text.
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.screens_groups_list_item,
                new String[]{"name", "mobile"}, new int[]{R.id.text, R.id.screens_groups_sub_text}));
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Replies of other request types are ignored, and so are replies that arrive after the
        // fragment is detached.
        if (isAdded() && response.getRequest().getType() == 276) {
            GroupResp resp = (GroupResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                showMembers(resp);
            } else {
                // On a server failure the error is shown and the cached list stays.
                UiHelper.showResponseError(this, getActivity(), response, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes rows directly, which works because the adapter was built from this
        // same list.
        UserInfo2 u = (UserInfo2) rows.get(position).get("user");
        // Opens the member card with the member's id and name and this group's number, passing
        // false as the last flag.
        startActivity(PersonInfo.newIntent(getActivity(), u.getUserId(), groupNumber, u.getName(), false));
    }
}
