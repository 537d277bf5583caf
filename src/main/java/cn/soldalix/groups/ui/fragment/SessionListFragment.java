/*
 * Lists the current user's chat sessions through a CursorLoader on the session provider's
 * "join_last_msg" path, newest first by mTime, each row showing the session's wuName and its last
 * message's content. onActivityCreated reads the optional group number before starting the loader,
 * and onCreateLoader turns it and the optional "filter_ids" list into the selection and its
 * arguments. Loaded cursors are swapped into a SimpleCursorAdapter, and a tap reads the row's
 * columns by position to open Chat with them.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 会话列表: the user's chat sessions, newest first, each with its last message; those of the group
 * "group_number" only when it is given, and without the people of "filter_ids". A tap opens the
 * chat.
 */
public final class SessionListFragment extends BaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * Order matters: onItemClick reads columns by index (0 _id, 1 wuId, 2 type, 3 wuName, 4
     * wuAvatar, 5 gNo), while the adapter binds wuName and content by name; _id is aliased so the
     * cursor adapter finds its id column.
     */
    private static final String[] PROJECTION = {"IMSession._id AS _id", "IMSession.wuId", "IMSession.type",
            "IMSession.wuName", "IMSession.wuAvatar", "IMSession.gNo", "IMMsg.content"};

    /**
     * Starts with no cursor; onLoadFinished and onLoaderReset swap cursors in and out.
     */
    private SimpleCursorAdapter adapter;
    /**
     * Null means sessions of every group; it is set in onActivityCreated before initLoader, so
     * onCreateLoader sees it.
     */
    private String groupNumber;

    public static SessionListFragment newInstance(Bundle args) {
        SessionListFragment f = new SessionListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.screens_msg_sessions_title);
        UiHelper.setBackButton(view, this);
        // Flags 0: the adapter does not watch the cursor itself; reloads come from the loader's
        // notification URI.
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[]{"wuName", "content"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args != null ? args.getString("group_number") : null;
        // Loader id 0; when a loader with this id already exists it is reused rather than created
        // again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle b) {
        String userId = UserInfo.getInstance().getUserId();
        // The first argument is the user of the join's inner query.
        ArrayList<String> args = new ArrayList<String>();
        args.add(userId);
        // The second copy fills the IMSession.userId=? placeholder below.
        args.add(userId);
        StringBuilder selection = new StringBuilder("IMSession.userId=?");
        if (groupNumber != null) {
            selection.append(" AND IMSession.gNo=?");
            args.add(groupNumber);
        }
        ArrayList<String> filterIds = getArguments() != null ? getArguments().getStringArrayList("filter_ids") : null;
        // A missing or empty list adds no clause; otherwise each id gets its own placeholder, e.g.
        // three ids append NOT IN with three ? marks and three arguments.
        if (filterIds != null && !filterIds.isEmpty()) {
            selection.append(" AND IMSession.wuId NOT IN ");
            DbSqlUtils.appendPlaceholders(filterIds.size(), selection);
            args.addAll(filterIds);
        }
        // The argument array must follow the order of the ? marks: inner-query user, session user,
        // group number if any, then the filtered ids.
        return new SessionLoader(getActivity(), selection.toString(), args.toArray(new String[args.size()]));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor, unlike changeCursor, does not close the old cursor; the loader owns and
        // closes it.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The cursor is dropped before the loader closes it, so the list never reads a closed
        // cursor.
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor c = (Cursor) parent.getItemAtPosition(position);
        // The row id is passed as text, and the last flag tells Chat whether the list was narrowed
        // to a group.
        startActivity(Chat.newIntentWithExtras(getActivity(), c.getString(1), c.getString(2), c.getString(3),
                c.getString(4), c.getString(5), String.valueOf(c.getLong(0)), groupNumber != null));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    /**
     * The sessions joined with their last messages, loaded again whenever a session is written.
     */
    private static final class SessionLoader extends CursorLoader {

        SessionLoader(Context context, String selection, String[] selectionArgs) {
            // The appended "join_last_msg" path selects the join of sessions with their last
            // messages, ordered by session mTime, newest first.
            super(context, Uri.withAppendedPath(DbTables.SessionContract.CONTENT_URI, "join_last_msg"), PROJECTION,
                    selection, selectionArgs, "IMSession.mTime DESC");
        }

        @Override
        public Cursor loadInBackground() {
            Cursor c = super.loadInBackground();
            if (c != null) {
                // The cursor watches the plain session URI rather than the join path, so any
                // change notified for sessions makes the loader load again.
                c.setNotificationUri(getContext().getContentResolver(), DbTables.SessionContract.CONTENT_URI);
            }
            return c;
        }
    }
}
