package cn.soldalix.groups.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.extend.school.api.SchoolApi;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * 校区: the campus groups of the user (/rest/group/query/campus, code 2052), only those of one
 * school when school_id is given. A tap returns the campus as group_id, group_number and
 * group_name.
 */
public class SelectCampus extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context, String schoolId) {
        return new Intent(context, SelectCampus.class).putExtra("school_id", schoolId);
    }

    public static void setTitle(Intent intent, String title) {
        intent.putExtra("title", title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        CampusFragment f = new CampusFragment();
        f.setArguments(getIntent().getExtras());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, f).commit();
        }
    }

    public static final class CampusFragment extends BaseFragment implements View.OnClickListener,
            AdapterView.OnItemClickListener {

        private String schoolId;
        private AddClass.ClassAdapter adapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            schoolId = getArguments().getString("school_id");
        }

        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.screens_groups_list, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            String title = getArguments().getString("title");
            UiHelper.setTitle(this, title != null ? title : getString(R.string.screens_groups_campus_title));
            UiHelper.setBackButton(view, this);
            ListView listView = (ListView) view.findViewById(R.id.list);
            adapter = new AddClass.ClassAdapter(getActivity());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            UiHelper.setEmptyView(listView, view);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ensureResultHandler();
            new SchoolApi(getActivity().getApplicationContext()).queryCampusGroups(UserInfo.getInstance().getUserId(),
                    new ResponseCallback(this));
        }

        @Override
        protected void onMessageReceived(TransportResponse response) {
            super.onMessageReceived(response);
            if (isAdded() && response.getRequest().getType() == 2052) {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    adapter.clear();
                    List<GroupInfo2> groups = resp.getGroups();
                    if (groups != null) {
                        for (GroupInfo2 g : groups) {
                            if (StringUtils.isEmpty(schoolId) || StringUtils.isEqual(schoolId, g.getSchoolId())) {
                                adapter.add(g);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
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
            GroupInfo2 g = adapter.getItem(position);
            finishWithResult(new Intent()
                    .putExtra("group_id", g.getId() != null ? String.valueOf(g.getId()) : null)
                    .putExtra("group_number", g.getNumber())
                    .putExtra("group_name", g.getName()));
        }
    }
}
