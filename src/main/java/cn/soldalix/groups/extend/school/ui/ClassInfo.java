package cn.soldalix.groups.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.extend.school.api.SchoolApi;
import cn.soldalix.groups.extend.school.api.data.model.ClassParams;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.CachedUserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 班级信息: a class found by number or search that the user is not in yet, with a button to
 * apply to join it. An accepted application closes the screen with RESULT_OK.
 */
public class ClassInfo extends MGBaseFragmentActivity {

    /**
     * The class travels as JSON under "group".
     */
    public static Intent createIntent(Context context, GroupInfo2 group) {
        return new Intent(context, ClassInfo.class).putExtra("group", group.toJson());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        InfoFragment f = new InfoFragment();
        f.setArguments(getIntent().getExtras());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, f).commit();
        }
    }

    /**
     * Shows the class and sends the application (/rest/group/apply/joinClass.json, code 2053).
     */
    public static final class InfoFragment extends BaseFragment implements View.OnClickListener {

        private GroupInfo2 group;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            group = GroupInfo2.parse(getArguments().getString("group"));
            if (group == null) {
                getActivity().finish();
            }
        }

        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.screens_groups_rows, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            UiHelper.setTitle(this, R.string.screens_groups_class_info_title);
            UiHelper.setBackButton(view, this);
            if (group == null) {
                return;
            }
            LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
            addRow(container, R.string.class_info_group_name, group.getName());
            addRow(container, R.string.screens_groups_class_number, GroupManager.getGroupNumber(group));
            addRow(container, R.string.screens_groups_school, group.getSchoolName());
            addRow(container, R.string.screens_groups_creator, group.getCreatorName());
            Integer count = group.getMemberCount();
            addRow(container, R.string.screens_groups_members, count != null ? String.valueOf(count) : null);
            addRow(container, R.string.screens_groups_description, group.getDescription());
            Button join = (Button) view.findViewById(R.id.btn);
            join.setText(R.string.screens_groups_apply_join);
            join.setVisibility(View.VISIBLE);
            join.setOnClickListener(this);
        }

        private void addRow(LinearLayout container, int keyId, String value) {
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.screens_groups_pref_row, container, false);
            ((TextView) row.findViewById(R.id.key)).setText(keyId);
            ((TextView) row.findViewById(R.id.value)).setText(StringUtils.nullToEmpty(value));
            container.addView(row);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.title_left_img_btn) {
                getActivity().onBackPressed();
            } else if (id == R.id.btn) {
                String userId = UserInfo.getInstance().getUserId();
                ClassParams.PersonRecord record = new ClassParams.PersonRecord();
                record.setUserId(userId);
                CachedUserInfo me = CachedUserInfo.query(getActivity(), userId);
                if (me != null) {
                    record.setUserName(me.getName());
                }
                record.setGroupId(group.getId() != null ? String.valueOf(group.getId()) : null);
                record.setGroupNumber(GroupManager.getGroupNumber(group));
                ArrayList<ClassParams.PersonRecord> records = new ArrayList<ClassParams.PersonRecord>();
                records.add(record);
                ensureResultHandler();
                showProgress(getString(R.string.submitting_data), false);
                // The school requests save the groups that come back under their key: the user.
                new SchoolApi(getActivity().getApplicationContext()).joinClass(records, userId,
                        new ResponseCallback(this));
            }
        }

        @Override
        protected void onMessageReceived(TransportResponse response) {
            super.onMessageReceived(response);
            if (isAdded() && response.getRequest().getType() == 2053) {
                dismissProgress();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showToastResource(R.string.screens_groups_apply_sent);
                    finishWithResult(new Intent().putExtra("group_number", GroupManager.getGroupNumber(group)));
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
            }
        }
    }
}
