/*
 * Lets the user choose a group to publish into. When the activity is created, AppGroupLoader reads
 * the user's groups off the UI thread and drops each group where the app of the passed message
 * type is not opened. onLoadFinished then copies the result into groups and the adapter's display
 * names in the same order, so one list position indexes both. A tap returns that entry's fields as
 * the activity result. messageType must be read in onCreate, before onCreateLoader passes it to
 * the loader.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.list.GroupListLoader2;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Picks the group to publish in: the user's groups that have the app of "message_type" opened
 * (all groups without one). The chosen group's id, number, name and type are returned.
 */
public final class PublishMessageGroupFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks {

    /**
     * Null or empty when no type was passed; AppGroupLoader then keeps every group.
     */
    private String messageType;
    private ArrayAdapter<String> adapter;
    /**
     * Runs parallel to adapter: row i of the adapter shows the name of groups.get(i), and
     * onItemClick relies on that to map a tapped row back to its entry.
     */
    private final ArrayList<GroupListLoader2.GroupEntry> groups = new ArrayList<GroupListLoader2.GroupEntry>();

    public static PublishMessageGroupFragment newInstance(Bundle args) {
        PublishMessageGroupFragment f = new PublishMessageGroupFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host passes no bundle when no message type was set.
        Bundle args = getArguments();
        // A null type reaches AppGroupLoader, which then skips its filtering.
        messageType = args == null ? null : args.getString("message_type");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.screens_course_select_group_title);
        UiHelper.setBackButton(view, this);
        // Holds only the display strings; the entries they stand for live in groups.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader that already has id 0 instead of starting a new one. It runs
        // after onViewCreated, so the adapter exists by the time results arrive.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The user id and type are fixed when the loader is built; a later change to messageType
        // does not reach it.
        return new AppGroupLoader(getActivity(), UserInfo.getInstance().getUserId(), messageType);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Both lists are cleared together to keep positions aligned. A null result leaves both
        // empty, and the list then shows its empty view.
        groups.clear();
        adapter.clear();
        if (data != null) {
            for (Object o : (ArrayList<?>) data) {
                GroupListLoader2.GroupEntry g = (GroupListLoader2.GroupEntry) o;
                groups.add(g);
                // A row is added for every group, including unnamed ones, so adapter positions
                // never drift from groups.
                adapter.add(StringUtils.nullToEmpty(g.getGroupName()));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position with no matching entry has nothing to return, so the tap is ignored.
        if (position < 0 || position >= groups.size()) {
            return;
        }
        GroupListLoader2.GroupEntry g = groups.get(position);
        // Four extras under fixed keys; the caller reads the chosen group from these.
        Intent data = new Intent();
        data.putExtra("group_id", g.getGroupId());
        data.putExtra("group_number", g.getGroupNumber());
        data.putExtra("group_name", g.getGroupName());
        data.putExtra("group_type", g.getType());
        finishWithResult(data);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left button has an effect; any other click is ignored.
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    /**
     * The user's groups, less those where the app of the type is not opened.
     */
    private static final class AppGroupLoader extends GroupListLoader2 {
        /**
         * Null or empty means no filtering: every group loaded by the parent is returned.
         */
        private final String appType;

        AppGroupLoader(Context context, String userId, String appType) {
            super(context, userId, null);
            this.appType = appType;
        }

        @Override
        public Object loadInBackground() {
            ArrayList<GroupEntry> list = loadGroups();
            if (!StringUtils.isEmpty(appType)) {
                Iterator<GroupEntry> it = list.iterator();
                while (it.hasNext()) {
                    // Makes one isAppOpened lookup per group on the loader's background thread.
                    // Removing through the iterator lets the list shrink while it is being walked.
                    if (!DbSqlUtils.CollectItem.isAppOpened(getContext(), it.next().getGroupNumber(), appType, userId)) {
                        it.remove();
                    }
                }
            }
            return list;
        }
    }
}
