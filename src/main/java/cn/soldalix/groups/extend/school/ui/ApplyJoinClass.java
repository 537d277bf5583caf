/*
 * Creates a new class from a name and logo passed in by the caller. ApplyFragment shows the name,
 * lets the user pick a campus through SelectCampus, and on the button sends one PersonRecord
 * describing the class and the current user. The campus pick arrives in onActivityResult and the
 * create reply in onMessageReceived. The first group of a successful reply becomes this screen's
 * result. Start the screen through newIntent, since the fragment reads its arguments from those
 * extras.
 */
package cn.soldalix.groups.extend.school.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.extend.school.api.SchoolApi;
import cn.soldalix.groups.extend.school.api.data.model.ClassParams;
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
import java.util.List;

/**
 * 创建班级: creates a class with the given name and logo, the user as its first member, in the
 * campus the user picks (/rest/group/addClass.json, code 2049). Closes with the new class as
 * group_id, group_number and group_name.
 */
public class ApplyJoinClass extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String name, String logo) {
        return new Intent(context, ApplyJoinClass.class).putExtra("name", name).putExtra("logo", logo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // The fragment is built on every create but added only on a fresh start. After a
        // configuration change the restored fragment, with its saved arguments, is kept and this
        // new one is dropped.
        ApplyFragment f = new ApplyFragment();
        f.setArguments(getIntent().getExtras());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, f).commit();
        }
    }

    public static final class ApplyFragment extends BaseFragment implements View.OnClickListener {

        private String name;
        private String logo;
        private String campusNumber;
        private View campusRow;
        private TextView campusView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // These come from the activity's extras, so either is null if the caller left it out.
            // A null name leaves the name row's value blank.
            name = getArguments().getString("name");
            logo = getArguments().getString("logo");
        }

        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.screens_groups_rows, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            UiHelper.setTitle(this, R.string.create_group_class_title);
            UiHelper.setBackButton(view, this);
            LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Both rows are inflated from the same layout, so their inner views share ids. onClick
            // therefore tells the campus row apart by reference, not by id.
            View nameRow = inflater.inflate(R.layout.screens_groups_pref_row, container, false);
            ((TextView) nameRow.findViewById(R.id.key)).setText(R.string.class_info_group_name);
            ((TextView) nameRow.findViewById(R.id.value)).setText(name);
            container.addView(nameRow);
            campusRow = inflater.inflate(R.layout.screens_groups_pref_row, container, false);
            ((TextView) campusRow.findViewById(R.id.key)).setText(R.string.screens_groups_campus_title);
            campusView = (TextView) campusRow.findViewById(R.id.value);
            // The hint shows until a campus is picked, which is also the point at which
            // campusNumber stops being null.
            campusView.setHint(R.string.screens_groups_campus_hint);
            campusRow.setOnClickListener(this);
            container.addView(campusRow);
            Button create = (Button) view.findViewById(R.id.btn);
            create.setText(R.string.create_group_class_title);
            // The shared rows layout's R.id.btn is relabelled and made visible here, so that it
            // serves as this screen's create button.
            create.setVisibility(View.VISIBLE);
            create.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.title_left_img_btn) {
                getActivity().onBackPressed();
            } else if (v == campusRow) {
                startActivityForResult(SelectCampus.createIntent(getActivity(), null), 1);
            } else if (id == R.id.btn) {
                String userId = UserInfo.getInstance().getUserId();
                ClassParams.PersonRecord record = new ClassParams.PersonRecord();
                record.setUserId(userId);
                // The user's name comes from the locally cached profile. When no cached profile
                // exists, the record carries the user id without a name.
                CachedUserInfo me = CachedUserInfo.query(getActivity(), userId);
                if (me != null) {
                    record.setUserName(me.getName());
                }
                record.setText(name);
                record.setAvatar(logo);
                // campusNumber is null until a campus has been picked, and it is passed as it
                // stands.
                record.setGroupNumber(campusNumber);
                ArrayList<ClassParams.PersonRecord> records = new ArrayList<ClassParams.PersonRecord>();
                records.add(record);
                ensureResultHandler();
                showProgress(getString(R.string.submitting_data), false);
                // The user id is sent both inside the record and as a separate argument. The reply
                // arrives as request type 2049.
                new SchoolApi(getActivity().getApplicationContext()).addGroupClass(records, userId,
                        new ResponseCallback(this));
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // If the picker returns RESULT_OK without data, the call goes to the base class and
            // any earlier campus choice stays in place.
            if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
                // Only the number is kept for the request; the name is only shown in the row.
                campusNumber = data.getStringExtra("group_number");
                campusView.setText(data.getStringExtra("group_name"));
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        protected void onMessageReceived(TransportResponse response) {
            super.onMessageReceived(response);
            if (isAdded() && response.getRequest().getType() == 2049) {
                dismissProgress();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    Intent data = new Intent();
                    List<GroupInfo2> groups = resp.getGroups();
                    // When a successful reply has no groups, the screen still closes through
                    // finishWithResult, with an Intent that carries no extras.
                    if (groups != null && !groups.isEmpty()) {
                        GroupInfo2 g = groups.get(0);
                        // The id is turned into a string, so 42 becomes "42", and the extra is
                        // null when the group has no id. Callers read group_id as a string.
                        data.putExtra("group_id", g.getId() != null ? String.valueOf(g.getId()) : null)
                                .putExtra("group_number", g.getNumber())
                                .putExtra("group_name", g.getName());
                    }
                    finishWithResult(data);
                } else {
                    // For any other code, or a reply with no parsed data, the error is shown and
                    // this method does not finish the screen.
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
            }
        }
    }
}
