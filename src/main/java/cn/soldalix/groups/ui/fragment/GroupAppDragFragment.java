/*
 * Lets the user reorder a group's apps. onActivityCreated reads the group's relations from the
 * local database into the adapter's two parallel lists, and the DragListView reorders them through
 * move. The OK button sends the ids in their current order through GroupManager.editGroupApps. The
 * reply whose request type is 284 either finishes the screen with an empty result or shows the
 * error.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.data.GroupAppRelation;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.DragListView;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用排序: the group's shown apps in their stored order; a long press drags a row. OK sends the
 * relations in the new order (/rest/group/editGroupApps.json, code 284).
 */
public final class GroupAppDragFragment extends BaseFragment implements View.OnClickListener {

    private String groupNumber;
    private String groupName;
    /**
     * Created with the fragment; its lists are filled only in onActivityCreated.
     */
    private final AppAdapter adapter = new AppAdapter();

    public static GroupAppDragFragment newInstance(Bundle args) {
        GroupAppDragFragment f = new GroupAppDragFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are optional; without them groupNumber and groupName stay null.
        if (args != null) {
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_groups_drag_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.screens_groups_app_order_title);
        if (groupName != null) {
            UiHelper.setSubTitle(this, groupName);
        }
        UiHelper.setBackButton(view, this);
        UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);
        ((DragListView) view.findViewById(R.id.list)).setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Apps kept in the group's relations, left out: deleted ones and display mode 2 (hidden).
        Cursor c = null;
        try {
            // Columns come back as 0 the app id, 1 the app name and 2 the relation's own name. The
            // three selection arguments fill gId, the excluded display mode and userId, in that
            // order. Rows come sorted by their stored sort value.
            c = getActivity().getContentResolver().query(DbTables.NoticeContract.JOIN_URI,
                    new String[]{"GroupAppRelation.aId", "App.name", "GroupAppRelation.name"},
                    "GroupAppRelation.gId=? AND GroupAppRelation.dm!=? AND GroupAppRelation.status NOT IN ('d')"
                            + " AND GroupAppRelation.userId=?",
                    new String[]{groupNumber, "2", UserInfo.getInstance().getUserId()},
                    "GroupAppRelation.sort ASC");
            // The query may return null, in which case the lists stay empty.
            while (c != null && c.moveToNext()) {
                String name = c.getString(1);
                adapter.ids.add(c.getString(0));
                // An empty or null app name falls back to the relation's own name.
                adapter.names.add(StringUtils.isEmpty(name) ? c.getString(2) : name);
            }
        } finally {
            // Closed in finally, so an exception while reading still releases the cursor.
            DbSqlUtils.closeCursor(c);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn && !adapter.ids.isEmpty()) {
            List<GroupAppRelation> apps = new ArrayList<GroupAppRelation>();
            for (String aId : adapter.ids) {
                GroupAppRelation r = new GroupAppRelation();
                // Only the id is set; the list's order is what carries the new sort. A non-numeric
                // id makes Long.valueOf throw before anything is sent.
                r.setId(Long.valueOf(aId));
                apps.add(r);
            }
            GroupResp request = new GroupResp();
            request.setApps(apps);
            ensureResultHandler();
            showProgress(getString(R.string.submitting_data), false);
            new GroupManager(getActivity().getApplicationContext()).editGroupApps(request,
                    UserInfo.getInstance().getUserId(), new ResponseCallback(this));
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // This reply is picked out by the request's type rather than by a header code.
        if (isAdded() && response.getRequest().getType() == 284) {
            dismissProgress();
            GroupResp resp = (GroupResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                // Success is code 1 and returns an empty Intent to the caller.
                finishWithResult(new Intent());
            } else {
                UiHelper.showResponseError(this, getActivity(), response, 0);
            }
        }
    }

    private final class AppAdapter extends BaseAdapter implements DragListView.DragAdapter {
        /**
         * ids and names are parallel: the same index is the same app, and move shifts both so they
         * stay aligned.
         */
        final ArrayList<String> ids = new ArrayList<String>();
        final ArrayList<String> names = new ArrayList<String>();

        @Override
        public void move(int from, int to) {
            // The remove shortens the list before the add, so to indexes the shortened list: ids
            // a, b, c with move(0, 2) become b, c, a.
            ids.add(to, ids.remove(from));
            names.add(to, names.remove(from));
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return ids.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so after a move an id follows the slot, not the app.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.screens_groups_list_item,
                        parent, false);
            }
            ((TextView) convertView.findViewById(R.id.text)).setText(StringUtils.nullToEmpty(names.get(position)));
            return convertView;
        }
    }
}
