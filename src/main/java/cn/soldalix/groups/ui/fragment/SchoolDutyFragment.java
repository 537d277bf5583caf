/*
 * Shows a duty table for one area, taking the area id and group name from the arguments.
 * onActivityCreated first hands any cached table to the DutyTableView, then asks GroupJoinApi for
 * a fresh one. That reply reaches onMessageReceived through a ResponseCallback and replaces the
 * table contents. The view is found in onViewCreated, which the fragment lifecycle runs before
 * onActivityCreated, so the table exists by the time the cache is bound.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupJoinApi;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.DutyTableResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.DutyTableView;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

public final class SchoolDutyFragment extends BaseFragment implements View.OnClickListener,DutyTableView.Callback{
    private String groupNumber;

    private String areaId;
    private String groupName;
    private DutyTableView dutyTable;

    public static SchoolDutyFragment newInstance(Bundle args) {
        SchoolDutyFragment f = new SchoolDutyFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.school_duty_talbe, container, false);
    }

    @Override
    protected void onMessageReceived(final TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // The response goes to the table before it is checked, so a null or failed reply is
            // still passed to setData. The error is shown afterwards.
            case 5123: {
                DutyTableResponse dutyListResponse = (DutyTableResponse) response.getData();
                dutyTable.setData(this,this, dutyListResponse);
                if (dutyListResponse == null || dutyListResponse.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);

        String userId = UserInfo.getInstance().getUserId();

        String key = GroupJoinApi.dutyTableCacheKey(userId, areaId);
        // The cached response may be null on first use; it is passed to setData as it is.
        DutyTableResponse dutyListResponse = CacheHelper.readCache(getActivity(), userId, key, DutyTableResponse.class);
        dutyTable.setData(this,this, dutyListResponse);

        ensureResultHandler();
        GroupJoinApi api = new GroupJoinApi(getActivity());
        // The fresh query runs after the cache read every time, even when the cache had data.
        api.queryDutyTable(userId, areaId, new ResponseCallback(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back button is handled; any other click on this listener does nothing.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        // areaId keys both the cache entry and the network query.
        areaId = bundle.getString("area_id");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, getString(R.string.school_duty_title));
        // A null group name shows as an empty subtitle.
        UiHelper.setSubTitle(this, StringUtils.nullToEmpty(groupName));
        UiHelper.setBackButton(view, this);
        dutyTable = (DutyTableView) view.findViewById(R.id.duty_table);
    }
}
