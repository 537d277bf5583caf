/*
 * Lists the stored clients of one CRM group and keeps that list current. onActivityCreated
 * registers a content observer on the groups table, shows what is stored at once, then starts a
 * client list sync from a per-group timestamp. Whenever the table changes, the observer reruns
 * GroupData.query and refreshes the adapter. The observer lives from onActivityCreated until
 * onDestroyView. A tap opens the client's info screen with the client's id and number and this
 * group's number, and the add button starts group creation with this group as the parent.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CrmManager;
import cn.soldalix.groups.logic.PreferenceStore;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.ui.CRMClientInfoV2;
import cn.soldalix.groups.ui.CreateGroup;
import cn.soldalix.groups.ui.adapter.TextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * The clients (type 16 groups) of the CRM group "group_id"/"group_number", as stored, brought up
 * to date by a client list sync. A tap opens a client; the title's add button creates one.
 */
public class GroupListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * These are read from the arguments in onCreate. groupId is matched against pId in the query,
     * while groupNumber keys the sync and its stored timestamp.
     */
    private String groupId;
    private String groupNumber;
    private String groupName;
    /**
     * Created in onViewCreated. showGroups replaces its items, so it must exist before
     * onActivityCreated runs.
     */
    private TextListAdapter<GroupData.GroupItem> adapter;
    private ContentObserver observer;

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
        groupName = args.getString("group_name");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, StringUtils.nullToEmpty(groupName));
        UiHelper.setBackButton(view, this);
        UiHelper.setRightImageButton(view, R.drawable.ic_add, this);
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new TextListAdapter<GroupData.GroupItem>(getActivity(), R.layout.pref_item_a, false);
        // Each row shows only the client's name, with an empty string for a null name.
        adapter.setTextConverter(new TextListAdapter.TextConverter() {
            @Override
            public CharSequence convert(Object item) {
                return StringUtils.nullToEmpty(((GroupData.GroupItem) item).getName());
            }
        });
        UiHelper.setupListView(listView, getActivity(), R.string.crm_client_list_empty_text, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Handler is made on the main thread here, so onChange and the refresh run there. The
        // isAdded check drops change notices that arrive after the fragment is detached.
        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                if (isAdded()) {
                    showGroups();
                }
            }
        };
        // notifyForDescendants is true, so a change to any URI under the groups URI also triggers
        // a refresh.
        getActivity().getContentResolver().registerContentObserver(DbTables.Groups.CONTENT_URI, true, observer);
        showGroups();
        // The sync stores the clients changed since the last one, which the observer then shows.
        String userId = UserInfo.getInstance().getUserId();
        // The key is "ts_" plus the group number, so group 1001 uses "ts_1001". With no stored
        // value, 0 is passed to the sync.
        long lastTs = PreferenceStore.getUserPreferences(getActivity(), userId)
                .getLong(String.format("ts_%s", groupNumber), 0);
        // Runs before the ResponseCallback is built, the same order every request in these
        // fragments follows.
        ensureResultHandler();
        new CrmManager(getActivity().getApplicationContext()).queryClientList(groupNumber, lastTs, userId,
                new ResponseCallback(this));
    }

    /**
     * Rereads the whole list from the database each time instead of patching it. Both the observer
     * and onActivityCreated call it.
     */
    private void showGroups() {
        adapter.setItems(GroupData.query(getActivity(), groupId, UserInfo.getInstance().getUserId()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item at the tapped position is skipped.
        GroupData.GroupItem g = (GroupData.GroupItem) parent.getItemAtPosition(position);
        if (g != null) {
            startActivity(CRMClientInfoV2.newIntent(getActivity(), g.getId(), g.getNumber(), groupNumber));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            Intent intent = CreateGroup.newIntentType2(getActivity());
            // groupId is parsed with Long.parseLong, so it must hold numeric text when the add
            // button is pressed.
            CreateGroup.putParentInfo(intent, Long.parseLong(groupId), groupName);
            CreateGroup.putParentGroupNumber(intent, groupNumber);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the same resolver the observer was registered on. Clearing the field
        // makes a second call do nothing.
        if (observer != null) {
            getActivity().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /**
     * The stored clients of a CRM group.
     */
    public static final class GroupData {

        private GroupData() {
        }

        /**
         * The clients whose parent is the group, for the user, in name (pinyin) order.
         */
        static ArrayList<GroupItem> query(Context context, String parentId, String userId) {
            ArrayList<GroupItem> items = new ArrayList<GroupItem>();
            // Selects rows of type "16" under parentId for userId, leaving out status 'd', sorted
            // by the py column ignoring case. Columns are read back by index: 0 is the id, 1 the
            // number, 2 the name.
            Cursor c = context.getContentResolver().query(DbTables.Groups.CONTENT_URI,
                    new String[]{"gId", "number", "name"}, "type=? AND pId=? AND userId=? AND status NOT IN ('d')",
                    new String[]{"16", parentId, userId}, "py COLLATE NOCASE ASC");
            try {
                // A null cursor yields an empty list. The finally block closes the cursor on every
                // path.
                while (c != null && c.moveToNext()) {
                    items.add(new GroupItem(c.getString(0), c.getString(1), c.getString(2)));
                }
            } finally {
                DbSqlUtils.closeCursor(c);
            }
            return items;
        }

        /**
         * An immutable row holding a client's gId, number and name as read from the cursor.
         */
        public static final class GroupItem {
            private final String id;
            private final String number;
            private final String name;

            GroupItem(String id, String number, String name) {
                this.id = id;
                this.number = number;
                this.name = name;
            }

            public String getId() {
                return id;
            }

            public String getNumber() {
                return number;
            }

            public String getName() {
                return name;
            }
        }
    }
}
