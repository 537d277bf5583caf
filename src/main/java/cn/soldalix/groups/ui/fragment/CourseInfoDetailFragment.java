/*
 * Shows a course group's details as rows of label and value. onActivityCreated first fills the
 * rows from the group stored for this user, without a teacher. It then asks the server for the
 * group by id, and onMessageReceived refills the rows from the first group of the reply, with its
 * creator as teacher. Both paths go through show, which rebuilds the whole list, so the server's
 * rows replace the stored ones instead of adding to them.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程信息: a course group's name, teacher, school, member count and description; the stored
 * group shows first, then the server's.
 */
public final class CourseInfoDetailFragment extends BaseFragment implements View.OnClickListener {

    private String groupId;
    /**
     * Used only to find the stored row; the server query uses groupId.
     */
    private String groupNumber;
    private KeyValueAdapter adapter;

    public static CourseInfoDetailFragment newInstance(Bundle args) {
        CourseInfoDetailFragment f = new CourseInfoDetailFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.group_members_course_info);
        UiHelper.setBackButton(view, this);
        adapter = new KeyValueAdapter(getActivity());
        ((ListView) view.findViewById(R.id.list)).setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DbSqlUtils.GroupInfo2 g = DbSqlUtils.GroupInfo2.queryByNumber(getActivity(),
                DbTables.GroupContract.CONTENT_URI, groupNumber, UserInfo.getInstance().getUserId());
        // With no stored group the list stays empty until the reply comes.
        if (g != null) {
            show(g.getName(), null, g.getSchoolName(), g.getMemberCount(), g.getDescription());
        }
        ensureResultHandler();
        new GroupManager(getActivity().getApplicationContext()).queryGroup(groupId, new ResponseCallback(this));
    }

    private void show(String name, String teacher, String school, Integer members, String description) {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[]{getString(R.string.crm_client_info_name), name});
        // A null teacher drops the row, so the stored view has four rows and the server view five.
        if (teacher != null) {
            rows.add(new String[]{getString(R.string.screens_course_teacher), teacher});
        }
        rows.add(new String[]{getString(R.string.screens_course_school), school});
        // A count of 25 shows as "25"; a null count keeps the row but gives it no value.
        rows.add(new String[]{getString(R.string.screens_course_members),
                members == null ? null : String.valueOf(members)});
        rows.add(new String[]{getString(R.string.crm_client_info_desc), description});
        adapter.setItems(rows);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Replies to other requests, and replies that arrive after the fragment has left its
        // activity, are ignored.
        if (!isAdded() || response.getHeader().getCode() != 258) {
            return;
        }
        GroupResp r = (GroupResp) response.getData();
        // A reply with a code other than 1 counts as having no groups.
        List<GroupInfo2> groups = r == null || r.getCode() != 1 ? null : r.getGroups();
        // On an error the rows from the stored group stay in place.
        if (groups == null || groups.isEmpty() || groups.get(0) == null) {
            UiHelper.showResponseError(this, getActivity(), response, 0);
            return;
        }
        // Only the first group of the reply is shown.
        GroupInfo2 g = groups.get(0);
        show(g.getName(), g.getCreatorName(), g.getSchoolName(), g.getMemberCount(), g.getDescription());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }
}
