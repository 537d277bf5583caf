/*
 * Shows the grid of functions available to the current user in a school group and opens the screen
 * matching a tapped item. On activity creation it looks up the group's local entry by group id,
 * shows any cached grid data at once and then requests fresh data; a successful grid reply
 * replaces the grid. Taps open a web page, open a screen chosen by function code or type, or, for
 * one code, send a request whose reply opens the duty table. The group id, number, name and type
 * are read from the arguments in onCreate and feed each of these paths.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupJoinApi;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.SmsGridData;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.SchoolDutyTable;
import cn.soldalix.groups.ui.SchoolInfo;
import cn.soldalix.groups.ui.SchoolSmsUnable;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.SmsGridView;
import cn.soldalix.groups.utils.AppHelper;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

public final class SchoolSmsGridFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * groupId keys the local group lookup, while the local entry's own id is what the requests and
     * the cache key use.
     */
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;

    private SmsGridView gridView;

    /**
     * 构造一个新实例
     */
    public static SchoolSmsGridFragment newInstance(Bundle b) {
        SchoolSmsGridFragment fragment = new SchoolSmsGridFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater,
                                           ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.school_sms_grid, container, false);
    }

    @Override
    protected final void onMessageReceived(TransportResponse message) {
        super.onMessageReceived(message);
        if (!isAdded()) {
            return;
        }
        switch (message.getRequestInfo().getRequestId()) {

            case 281: {
                SmsGridData users = (SmsGridData) message.getData();
                // Failed or empty replies leave the grid as it is, so cached items stay visible;
                // no error is shown for this reply.
                if (users != null && users.getCode() == 1) {
                    gridView.setSmsInfos(users.getItems());
                }
                return;
            }

            case 5122: {
                GroupResp r = (GroupResp) message.getData();
                if (r != null && r.getCode() == 1) {
                    List<GroupInfo2> groups = r.getGroups();
                    if (groups != null && !groups.isEmpty()) {
                        // Only the first returned group is used, its numeric id turned into a
                        // string for the duty table screen; an empty list does nothing and shows
                        // no error.
                        GroupInfo2 group0 = groups.get(0);
                        startActivity(SchoolDutyTable.buildIntent(getActivity(), groupNumber, groupName, String.valueOf(group0.getId())));
                    }
                } else {
                    // Errors are shown only when the body is missing or its code is not 1.
                    ViewUtil.showResponseError(this, getActivity(), message, 0);
                }

                return;
            }

        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DbSqlUtils.GroupEntry groupInfo2 = DbSqlUtils.GroupEntry.queryByKey(getActivity(),
                DbTables.GroupContract.GROUP_ID_KEY, groupId, UserInfo.getInstance().getUserId());
        // Without a local entry for this group and user, nothing is shown from cache and no
        // request is sent.
        if(groupInfo2 != null) {

            // The cache key combines the user id and the local entry id, so each user and group
            // has its own cached grid.
            String selectKey = GroupManager.schoolSmsKey(UserInfo.getInstance().getUserId(), groupInfo2.getId());
            SmsGridData data = AppHelper.readCache(getActivity(), UserInfo.getInstance().getUserId(),
                    selectKey, SmsGridData.class);

            // Cached data fills the grid first so it is not empty while the request runs; a later
            // successful reply replaces it.
            if (data != null && data.getCode() == 1) {
                gridView.setSmsInfos(data.getItems());
            }

            ensureResultHandler();
            GroupManager groupManager = new GroupManager(getActivity().getApplicationContext());
            groupManager.queryAppsByUser(UserInfo.getInstance().getUserId(), groupInfo2.getId(), groupType, new ResponseCallback(this));
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arg = getArguments();

        groupId = arg.getString("group_id");
        groupNumber = arg.getString("group_number");
        groupName = arg.getString("group_name");
        groupType = arg.getString("group_type");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewUtil.setBackButton(view, this);
        ViewUtil.setTitle(this, getString(R.string.school_group_manager_title));
        ViewUtil.setSubtitle(this, StringUtils.emptyIfNull(groupName));

        gridView = (SmsGridView) view.findViewById(R.id.sms_grid);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Object item = adapterView.getItemAtPosition(i);
        // A null item at the tapped position is ignored.
        if (item == null) {
            return;
        }

        SmsGridData.SmsGridItem gridItem = (SmsGridData.SmsGridItem) item;
        String code = gridItem.getFunctionCode();
        int type = gridItem.getType();
        int isWeb = gridItem.getStatus();

        // Only items with status 1 are acted on; any other status returns here. A status-1 item
        // with a non-empty URL opens it as a web page after passing it and the group number
        // through AppHelper.buildWebUrl, while one without a URL falls through to the checks
        // below.
        if(1 == isWeb) {
            String url = gridItem.getUrl();
            if(!StringUtils.isEmpty(url)) {
                url = AppHelper.buildWebUrl(url, groupNumber);
                startActivity(ViewWebPage.newIntent(getActivity(), "", url));
                return;
            }
        } else {
            return;
        }

        // Codes are checked before type: "5000" opens the school info screen, "5033" requests the
        // duty list, any other type-1 item opens the publishing screen with its code, and the rest
        // show the item's name on SchoolSmsUnable. For example, status 1, no URL, code "7" and
        // type 1 opens PublishMessage.
        if("5000".equals(code)) {
            startActivity(SchoolInfo.buildIntent(getActivity(), groupId, groupName));
        } else if("5033".equals(code)) {
            DbSqlUtils.GroupEntry groupInfo2 = DbSqlUtils.GroupEntry.queryByKey(getActivity(),
                    DbTables.GroupContract.GROUP_ID_KEY, groupId, UserInfo.getInstance().getUserId());

            if(groupInfo2 != null) {
                String id = groupInfo2.getId();
                // The request needs the local entry id; a missing entry or an empty id makes the
                // tap do nothing.
                if(!StringUtils.isEmpty(id)) {
                    ensureResultHandler();
                    GroupJoinApi api = new GroupJoinApi(getActivity().getApplicationContext());
                    api.queryDutyListRelated(UserInfo.getInstance().getUserId(), id, new ResponseCallback(this));
                }
            }
        } else if(type == 1) {
            startActivity(PublishMessage.buildIntentWithType(getActivity(), groupId, groupNumber, groupName, groupType, code));
        } else {
            String tip = gridItem.getName();
            // An item with an empty name does nothing when tapped.
            if (!StringUtils.isEmpty(tip)) {
                startActivity(SchoolSmsUnable.createIntent(getActivity(), tip));
            }
        }
    }
}
