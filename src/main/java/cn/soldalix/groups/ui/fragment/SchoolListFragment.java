/*
 * Lists the campus groups the user belongs to and returns the one picked. When the activity is
 * created, it shows a progress and asks SchoolApi for the groups. onMessageReceived accepts only
 * the reply with request id 2052 and either fills the adapter or shows an error. A tap returns the
 * group's id as a string, its number and its name as the activity result.
 */
package cn.soldalix.groups.ui.fragment;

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
import cn.soldalix.groups.ui.adapter.TextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 选择学校: picks one of the school (campus) groups the user belongs to, as the server lists them;
 * the school's group id, number and name come back.
 */
public final class SchoolListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Holds GroupInfo2 items, shown as text through the converter set in onViewCreated.
     */
    private TextListAdapter<GroupInfo2> adapter;

    public static SchoolListFragment newInstance(Bundle args) {
        SchoolListFragment f = new SchoolListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.screens_course_select_school_title);
        UiHelper.setBackButton(view, this);
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new TextListAdapter<GroupInfo2>(getActivity(), R.layout.pref_item_a, false);
        adapter.setTextConverter(new TextListAdapter.TextConverter() {
            @Override
            public CharSequence convert(Object item) {
                // A null name shows as an empty row, so the item stays tappable.
                return StringUtils.nullToEmpty(((GroupInfo2) item).getName());
            }
        });
        UiHelper.setupListView(listView, getActivity(), -1, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called before the request, which is then sent with a ResponseCallback on this fragment.
        ensureResultHandler();
        showProgress(getString(R.string.loading_data), true);
        new SchoolApi(getActivity().getApplicationContext()).queryCampusGroups(UserInfo.getInstance().getUserId(),
                new ResponseCallback(this));
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Matched by getRequestId, unlike the getCode checks on the other screens; any other reply
        // is left to the parent.
        if (!isAdded() || response.getHeader().getRequestId() != 2052) {
            return;
        }
        dismissProgress();
        GroupResp r = (GroupResp) response.getData();
        // A null body, or a code other than 1, shows the error and leaves the list empty.
        if (r == null || r.getCode() != 1) {
            UiHelper.showResponseError(this, getActivity(), response, 0);
            return;
        }
        // The server's list replaces the adapter's items whole.
        adapter.setItems(r.getGroups());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupInfo2 school = (GroupInfo2) parent.getItemAtPosition(position);
        if (school == null) {
            return;
        }
        Intent data = new Intent();
        // A numeric id is turned into text, for example 15 becomes "15"; a null id gives a null
        // extra instead of the string "null".
        data.putExtra("group_id", school.getId() == null ? null : String.valueOf(school.getId()));
        data.putExtra("group_number", school.getNumber());
        data.putExtra("group_name", school.getName());
        finishWithResult(data);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left button has an effect; any other click is ignored.
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }
}
