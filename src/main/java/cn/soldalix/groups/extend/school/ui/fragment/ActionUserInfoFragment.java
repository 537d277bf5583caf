package cn.soldalix.groups.extend.school.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * 活动成员信息: one member of an activity group (contact_id in group_number) as they signed up:
 * name, mobile (a tap dials it), remark and the sign-up fields. From the cached member list, then
 * the server (code 289).
 */
public final class ActionUserInfoFragment extends BaseFragment implements View.OnClickListener {

    private String groupNumber;
    private String contactId;
    private LinearLayout container;
    private String mobile;

    public static ActionUserInfoFragment newInstance(Bundle args) {
        ActionUserInfoFragment f = new ActionUserInfoFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            contactId = args.getString("contact_id");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_groups_rows, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.screens_groups_person_info_title);
        UiHelper.setBackButton(view, this);
        container = (LinearLayout) view.findViewById(R.id.container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = UserInfo.getInstance().getUserId();
        showMember(CacheHelper.readCache(getActivity(), userId,
                GroupManager.activityGroupMembersKey(userId, groupNumber), GroupResp.class));
        ensureResultHandler();
        new GroupManager(getActivity().getApplicationContext()).queryActivityMembers(userId, groupNumber,
                new ResponseCallback(this));
    }

    private void showMember(GroupResp resp) {
        if (resp == null || resp.getCode() != 1 || resp.getUsers() == null) {
            return;
        }
        for (UserInfo2 u : resp.getUsers()) {
            if (u != null && StringUtils.isEqual(contactId, u.getUserId())) {
                container.removeAllViews();
                UiHelper.setSubTitle(this, StringUtils.nullToEmpty(u.getName()));
                addRow(getString(R.string.screens_groups_name), u.getName());
                mobile = u.getMobile();
                addRow(getString(R.string.screens_groups_mobile), mobile).setOnClickListener(this);
                addRow(getString(R.string.screens_groups_description), u.getRemark());
                List<MetaData> fields = u.getMetaDatas();
                if (fields != null) {
                    for (MetaData m : fields) {
                        addRow(m.getKey(), m.getValue());
                    }
                }
                return;
            }
        }
    }

    private View addRow(String key, String value) {
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.screens_groups_pref_row, container, false);
        ((TextView) row.findViewById(R.id.key)).setText(StringUtils.nullToEmpty(key));
        ((TextView) row.findViewById(R.id.value)).setText(StringUtils.nullToEmpty(value));
        container.addView(row);
        return row;
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (isAdded() && response.getRequest().getType() == 289) {
            GroupResp resp = (GroupResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                showMember(resp);
            } else {
                UiHelper.showResponseError(this, getActivity(), response, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.item && !StringUtils.isEmpty(mobile)) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
        }
    }
}
