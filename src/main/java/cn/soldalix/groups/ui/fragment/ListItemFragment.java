/*
 * Lists one group's notices by running NoticeLoader through the fragment's LoaderManager and
 * handing each loaded list to ListItemAdapter, which builds one notify_list_item row per Notice.
 * The group number, name and new-only flag are read from the arguments in onCreate. They feed both
 * the loader's query and the read-marking updates in onDestroy. When no group number was given,
 * onActivityCreated closes the screen before any loader starts, and onDestroy skips its updates.
 * The adapter is created in onViewCreated, which runs before onActivityCreated starts the loader,
 * so it exists when onLoadFinished fills it.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.list.AsyncDataLoader;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * The notices of one group ("group_number"), newest first: who, what and when. With
 * "show_only_new" only the unread ones are listed. Leaving the screen marks them read.
 */
public final class ListItemFragment extends BaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<ArrayList<ListItemFragment.Notice>> {

    /**
     * Key of the group in both tables; when null or empty the screen closes at once and nothing is
     * marked read.
     */
    private String groupNumber;
    private String groupName;
    /**
     * From "show_only_new", false when absent; when true the loader's query keeps only rows with
     * readed=0.
     */
    private boolean onlyNew;
    /**
     * Created in onViewCreated and filled only by the loader callbacks.
     */
    private ListItemAdapter adapter;

    /**
     * onCreate reads these arguments without a null check, so a Bundle must be passed, normally
     * holding "group_number".
     */
    public static ListItemFragment newInstance(Bundle args) {
        ListItemFragment f = new ListItemFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * One stored notice.
     */
    static final class Notice {
        String userName;
        String avatar;
        /**
         * The title column when it is non-empty, else the content column.
         */
        String text;
        long time;
        /**
         * True when readed is not 0; unread notices are drawn activated.
         */
        boolean read;
    }

    /**
     * Reads the group's notices from the Notify table and reloads when it changes.
     */
    private static final class NoticeLoader extends AsyncDataLoader<ArrayList<Notice>> {

        /**
         * The query uses these copies, fixed at construction; later changes to the fragment's
         * fields do not reach this loader.
         */
        private final String groupNumber;
        private final String userId;
        private final boolean onlyNew;

        NoticeLoader(Context context, String groupNumber, String userId, boolean onlyNew) {
            super(context);
            this.groupNumber = groupNumber;
            this.userId = userId;
            this.onlyNew = onlyNew;
            // The URI watched here is the same one queried below and updated in onDestroy.
            observe(MessageService2.getNotifyUri());
        }

        @Override
        public ArrayList<Notice> loadInBackground() {
            ArrayList<Notice> list = new ArrayList<Notice>();
            // With onlyNew the selection becomes "userId=? AND gNo=? AND readed=0"; the two
            // placeholders take userId and groupNumber in that order.
            String selection = "userId=? AND gNo=?" + (onlyNew ? " AND readed=0" : "");
            // The loop reads the columns by index, so this order (fun, fua, title, content, cTime,
            // readed as 0 to 5) must match the getters below.
            Cursor c = getContext().getContentResolver().query(MessageService2.getNotifyUri(),
                    new String[]{"fun", "fua", "title", "content", "cTime", "readed"}, selection,
                    new String[]{userId, groupNumber}, "cTime DESC");
            try {
                // A null cursor ends the loop at once and yields an empty list.
                while (c != null && c.moveToNext()) {
                    Notice n = new Notice();
                    n.userName = c.getString(0);
                    n.avatar = c.getString(1);
                    String title = c.getString(2);
                    // Example: title "" and content "Meeting at 3" give text "Meeting at 3"; any
                    // non-empty title wins over the content.
                    n.text = StringUtils.isEmpty(title) ? c.getString(3) : title;
                    n.time = c.getLong(4);
                    n.read = c.getInt(5) != 0;
                    list.add(n);
                }
            } finally {
                // Runs even when a getter throws, so the cursor, possibly null, is handed back on
                // every path.
                DbSqlUtils.closeCursor(c);
            }
            return list;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        onlyNew = args.getBoolean("show_only_new", false);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.screens_home_notices_title);
        // A missing group name gives an empty subtitle.
        UiHelper.setSubTitle(this, StringUtils.nullToEmpty(groupName));
        UiHelper.setBackButton(view, this);
        ListView listView = (ListView) view.findViewById(R.id.list);
        UiHelper.setupListView(listView, getActivity(), R.string.screens_home_notices_empty, null);
        adapter = new ListItemAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Returning before initLoader means no query runs for a missing group number.
        if (StringUtils.isEmpty(groupNumber)) {
            closeSelf();
            return;
        }
        // Loader id 0 with no args; after a recreation initLoader reconnects to the existing
        // loader instead of building a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On a configuration change the screen is rebuilt, so nothing is marked read yet; the same
        // holds when there was no group.
        if (StringUtils.isEmpty(groupNumber) || getActivity().isChangingConfigurations()) {
            return;
        }
        // Seen now: the notices and the group's unread marks of notices are cleared.
        String userId = UserInfo.getInstance().getUserId();
        ContentValues read = new ContentValues();
        // Only this user's notices of this group that are still unread are changed.
        read.put("readed", 1);
        getActivity().getContentResolver().update(MessageService2.getNotifyUri(), read,
                "userId=? AND gNo=? AND readed=0", new String[]{userId, groupNumber});
        ContentValues seen = new ContentValues();
        seen.put("st", 1);
        // Sets st to 1 on the group's message rows of types 1 and 1008 that still have st=0; note
        // the column is gno here but gNo in the Notify table.
        getActivity().getContentResolver().update(DbTables.GroupMessageTable.uri, seen,
                "userId=? AND gno=? AND type IN (?,?) AND st=0", new String[]{userId, groupNumber, "1", "1008"});
    }

    @Override
    public Loader<ArrayList<Notice>> onCreateLoader(int id, Bundle args) {
        // Called from initLoader; the user id is read at that moment.
        return new NoticeLoader(getActivity(), groupNumber, UserInfo.getInstance().getUserId(), onlyNew);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Notice>> loader, ArrayList<Notice> data) {
        // The adapter keeps the loader's list by reference; each load replaces it.
        adapter.setItems(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Notice>> loader) {
        // Drops the reference to the loader's data, so getCount returns 0 and the empty text
        // shows.
        adapter.setItems(null);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows of notify_list_item: icon, title, time and content.
     */
    static class ListItemAdapter extends BaseAdapter {

        /**
         * The views of one notify_list_item row.
         */
        static class ListItemViewHolder {
            public ImageView iconView;
            public TextView titleView;
            /**
             * Holds the formatted time, taken from the R.id.time view.
             */
            public TextView tagView;
            public TextView contentView;

            public void findViews(View view) {
                iconView = (ImageView) view.findViewById(R.id.icon);
                titleView = (TextView) view.findViewById(R.id.title);
                tagView = (TextView) view.findViewById(R.id.time);
                contentView = (TextView) view.findViewById(R.id.content);
            }
        }

        private final Context context;
        private ArrayList<Notice> items;

        ListItemAdapter(Context context) {
            this.context = context;
        }

        final void setItems(ArrayList<Notice> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // No list yet counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they shift whenever the list reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemViewHolder holder;
            // A new row is inflated and its views looked up once; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.notify_list_item, parent, false);
                holder = new ListItemViewHolder();
                holder.findViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ListItemViewHolder) convertView.getTag();
            }
            Notice n = items.get(position);
            ImageLoader.displayAvatar(holder.iconView, n.avatar);
            holder.titleView.setText(StringUtils.nullToEmpty(n.userName));
            holder.tagView.setText(DateUtils.formatTime(context, n.time));
            holder.contentView.setText(StringUtils.nullToEmpty(n.text));
            // Unread rows are set activated and read rows cleared, which also resets a recycled
            // row that showed an unread notice before.
            convertView.setActivated(!n.read);
            return convertView;
        }
    }
}
