package cn.soldalix.groups.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.list.AsyncDataLoader;
import cn.soldalix.groups.logic.loader.GroupListLoader;
import cn.soldalix.groups.ui.AddGroup;
import cn.soldalix.groups.ui.IMSessionList;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.Settings;
import cn.soldalix.groups.ui.UserBaseInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.FloatingLayer;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Main's drawer: the user on top, the user's groups (loader 1) with their unread counts (loader
 * 3), private messages (loader 5) and settings. Picking a group shows it in Main; when none is
 * picked the last one viewed, else the first, is shown.
 */
public class MainLeftMenuFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks {

    private static final int LOADER_GROUPS = 1;
    private static final int LOADER_UNREAD = 3;
    private static final int LOADER_SESSIONS = 5;

    private ImageView logoView;
    private TextView userNameView;
    private View settingBadge;
    private ListView listView;
    private GroupAdapter adapter;
    private TextView sessionCountView;

    /** Number of the group shown in Main. */
    private String currentNumber;
    /** Id of a group just created, shown as soon as it is listed. */
    private String pendingGroupId;

    private BroadcastReceiver actionReceiver;
    private ContentObserver unreadObserver;

    public static MainLeftMenuFragment newInstance() {
        return new MainLeftMenuFragment();
    }

    /**
     * The group shown when none is picked: the last one viewed, else the first.
     */
    protected GroupListLoader.GroupEntry findDefaultItem(ArrayList<GroupListLoader.GroupEntry> groupEntries) {
        String lastId = loadLastViewGroupId();
        for (GroupListLoader.GroupEntry entry : groupEntries) {
            if (StringUtils.isEqual(entry.getGId(), lastId)) {
                return entry;
            }
        }
        return groupEntries.get(0);
    }

    /**
     * Id of the group the user viewed last, or null.
     */
    protected String loadLastViewGroupId() {
        String userId = UserInfo.getInstance().getUserId();
        return UserPrefs.getPrefs(getActivity(), userId).getString("last_group_id", null);
    }

    /**
     * Rows under the groups: joining or creating a group.
     */
    protected void addFooterItems(LayoutInflater inflater) {
        View footer = inflater.inflate(R.layout.screens_home_left_menu_row, listView, false);
        ((TextView) footer.findViewById(R.id.title)).setText(R.string.screens_home_left_menu_add_group);
        footer.setId(R.id.screens_home_add_group);
        footer.setOnClickListener(this);
        listView.addFooterView(footer, null, false);
    }

    /**
     * The row above the groups that opens the private messages, with their unread count.
     */
    protected void addPrivateMsgHeader(LayoutInflater inflater) {
        View header = inflater.inflate(R.layout.screens_home_left_menu_row, listView, false);
        ((TextView) header.findViewById(R.id.title)).setText(R.string.screens_home_left_menu_private_msg);
        sessionCountView = (TextView) header.findViewById(R.id.screens_home_count);
        header.setId(R.id.screens_home_private_msg);
        header.setOnClickListener(this);
        listView.addHeaderView(header, null, false);
    }

    /**
     * Whether the groups' unread counts are shown.
     */
    protected boolean isFeatureEnabled() {
        return true;
    }

    /**
     * Follows the groups made and left elsewhere: a new group is shown at once, and leaving the
     * shown group shows the default one.
     */
    protected void registerActionReceiver() {
        actionReceiver = new GroupActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.soldalix.hn.yhqjyj.action.ADD_GROUP");
        filter.addAction("cn.soldalix.hn.yhqjyj.action.EXIT_GROUP");
        GroupManager.registerLocalReceiver(getActivity(), actionReceiver, filter);
    }

    /**
     * Recounts the unread messages of the groups when the unread marks change.
     */
    protected void registerGroupObserver() {
        unreadObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                if (isAdded()) {
                    getLoaderManager().restartLoader(LOADER_UNREAD, null, MainLeftMenuFragment.this);
                }
            }
        };
        getActivity().getContentResolver().registerContentObserver(DbTables.GroupMessageTable.NOTIFY_URI, true,
                unreadObserver);
    }

    /**
     * Shows the user's avatar and name as stored.
     */
    protected void refreshUserHeader() {
        DbSqlUtils.CachedUserInfo user = DbSqlUtils.CachedUserInfo.queryByUserId(getActivity(),
                UserInfo.getInstance().getUserId());
        if (user != null) {
            ImageLoader.displayAvatar(logoView, user.getAvatar());
            userNameView.setText(StringUtils.nullToEmpty(user.getName()));
        }
    }

    protected final ImageView getLogoView() {
        return logoView;
    }

    protected final TextView getUserNameView() {
        return userNameView;
    }

    /**
     * The dot on the settings entry shows until its first-run tip has been shown.
     */
    public final void refreshFloatingBadge() {
        if (settingBadge != null) {
            boolean show = AppPreferences.getBooleanPreference(getActivity(), "show_floating_layer_setting");
            settingBadge.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the first-run tip on the settings entry, once.
     */
    public final void showFloatingLayer(FloatingLayer layer) {
        View view = getView();
        View setting = view == null ? null : view.findViewById(R.id.setting_item);
        if (setting != null && setting.getVisibility() == View.VISIBLE
                && AppPreferences.getBooleanPreference(getActivity(), "show_floating_layer_setting")) {
            AppPreferences.setBooleanPreference(getActivity(), "show_floating_layer_setting", false);
            layer.show(view, setting, 0, 0, getString(R.string.screens_home_floating_layer_setting));
            refreshFloatingBadge();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_home_main_left_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.user_info_layout).setOnClickListener(this);
        logoView = (ImageView) view.findViewById(R.id.logo);
        userNameView = (TextView) view.findViewById(R.id.user_name);
        view.findViewById(R.id.setting_item).setOnClickListener(this);
        settingBadge = view.findViewById(R.id.screens_home_setting_badge);

        listView = (ListView) view.findViewById(R.id.list);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        addPrivateMsgHeader(inflater);
        addFooterItems(inflater);
        adapter = new GroupAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshUserHeader();
        refreshFloatingBadge();
        registerActionReceiver();
        registerGroupObserver();
        LoaderManager lm = getLoaderManager();
        lm.initLoader(LOADER_GROUPS, null, this);
        lm.initLoader(LOADER_UNREAD, null, this);
        lm.initLoader(LOADER_SESSIONS, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserHeader();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (actionReceiver != null) {
            GroupManager.unregisterLocalReceiver(getActivity(), actionReceiver);
            actionReceiver = null;
        }
        if (unreadObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(unreadObserver);
            unreadObserver = null;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.user_info_layout) {
            startActivity(UserBaseInfo.newIntent(getActivity()));
        } else if (id == R.id.setting_item) {
            startActivity(Settings.createIntent(getActivity()));
        } else if (id == R.id.screens_home_private_msg) {
            startActivity(IMSessionList.newIntent(getActivity()));
        } else if (id == R.id.screens_home_add_group) {
            startActivity(AddGroup.createIntent(getActivity()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof GroupListLoader.GroupEntry) {
            showGroup((GroupListLoader.GroupEntry) item);
            ((Main) getActivity()).closeDrawerIfNeeded(true);
        }
    }

    private void showGroup(GroupListLoader.GroupEntry entry) {
        currentNumber = entry.getNumber();
        adapter.setCurrent(currentNumber);
        adapter.notifyDataSetChanged();
        ((Main) getActivity()).switchGroupPage(entry.getGId(), entry.getNumber(), entry.getName(), entry.getType(),
                true);
    }

    /**
     * Keeps the shown group when it is still listed; otherwise a new group or the default one is
     * shown.
     */
    private void onGroupsLoaded(ArrayList<GroupListLoader.GroupEntry> groups) {
        adapter.setGroups(groups);
        adapter.notifyDataSetChanged();
        if (groups == null || groups.isEmpty()) {
            if (currentNumber != null) {
                currentNumber = null;
                ((Main) getActivity()).switchGroupPage(null, null, null, null, false);
            }
            return;
        }
        GroupListLoader.GroupEntry shown = null;
        for (GroupListLoader.GroupEntry entry : groups) {
            if (pendingGroupId != null && pendingGroupId.equals(entry.getGId())) {
                pendingGroupId = null;
                showGroup(entry);
                return;
            }
            if (StringUtils.isEqual(entry.getNumber(), currentNumber)) {
                shown = entry;
            }
        }
        if (shown == null) {
            showGroup(findDefaultItem(groups));
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        String userId = UserInfo.getInstance().getUserId();
        switch (id) {
            case LOADER_GROUPS:
                return new GroupListLoader(getActivity(), userId, null);
            case LOADER_UNREAD:
                return new UnreadLoader(getActivity(), userId);
            case LOADER_SESSIONS:
                return new SessionCountLoader(getActivity(), userId);
            default:
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_GROUPS:
                onGroupsLoaded((ArrayList<GroupListLoader.GroupEntry>) data);
                break;
            case LOADER_UNREAD:
                if (isFeatureEnabled()) {
                    adapter.setUnread((HashMap<String, Integer>) data);
                    adapter.notifyDataSetChanged();
                }
                break;
            case LOADER_SESSIONS:
                if (sessionCountView != null) {
                    int count = data == null ? 0 : (Integer) data;
                    sessionCountView.setText(count > 0 ? String.valueOf(count) : "");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    private final class GroupActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.soldalix.hn.yhqjyj.action.ADD_GROUP".equals(intent.getAction())) {
                pendingGroupId = intent.getStringExtra("group_id");
            } else if (StringUtils.isEqual(intent.getStringExtra("group_number"), currentNumber)) {
                // The list reload that follows finds the group gone and shows the default one.
                currentNumber = null;
            }
        }
    }

    /**
     * Unread messages per group number.
     */
    private static final class UnreadLoader extends AsyncDataLoader<HashMap<String, Integer>> {

        private final String userId;

        UnreadLoader(Context context, String userId) {
            super(context);
            this.userId = userId;
        }

        @Override
        public HashMap<String, Integer> loadInBackground() {
            HashMap<String, Integer> counts = new HashMap<String, Integer>();
            Cursor c = getContext().getContentResolver().query(
                    Uri.withAppendedPath(DbTables.GroupMessageTable.CONTENT_URI, "gno"),
                    new String[]{"gno", "COUNT(1)"}, "st=? AND userId=?", new String[]{"0", userId}, null);
            try {
                while (c != null && c.moveToNext()) {
                    counts.put(c.getString(0), c.getInt(1));
                }
            } finally {
                DbSqlUtils.closeCursor(c);
            }
            return counts;
        }
    }

    /**
     * Unread private messages over all sessions.
     */
    private static final class SessionCountLoader extends AsyncDataLoader<Integer> {

        private final String userId;

        SessionCountLoader(Context context, String userId) {
            super(context);
            this.userId = userId;
            observe(DbTables.SessionContract.CONTENT_URI);
        }

        @Override
        public Integer loadInBackground() {
            Cursor c = getContext().getContentResolver().query(DbTables.SessionContract.CONTENT_URI,
                    new String[]{"count"}, "userId=?", new String[]{userId}, null);
            int total = 0;
            try {
                while (c != null && c.moveToNext()) {
                    total += c.getInt(0);
                }
            } finally {
                DbSqlUtils.closeCursor(c);
            }
            return total;
        }
    }

    /**
     * The groups: logo, name and unread count; the shown one is marked.
     */
    private static final class GroupAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private ArrayList<GroupListLoader.GroupEntry> groups;
        private HashMap<String, Integer> unread;
        private String current;

        GroupAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        void setGroups(ArrayList<GroupListLoader.GroupEntry> groups) {
            this.groups = groups;
        }

        void setUnread(HashMap<String, Integer> unread) {
            this.unread = unread;
        }

        void setCurrent(String current) {
            this.current = current;
        }

        @Override
        public int getCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : inflater.inflate(R.layout.screens_home_left_menu_row, parent, false);
            GroupListLoader.GroupEntry entry = groups.get(position);
            ImageLoader.displayIcon((ImageView) view.findViewById(R.id.icon), entry.getLogo());
            ((TextView) view.findViewById(R.id.title)).setText(StringUtils.nullToEmpty(entry.getName()));
            Integer count = unread == null ? null : unread.get(entry.getNumber());
            ((TextView) view.findViewById(R.id.screens_home_count)).setText(
                    count != null && count > 0 ? String.valueOf(count) : "");
            view.setActivated(StringUtils.isEqual(entry.getNumber(), current));
            return view;
        }
    }
}
