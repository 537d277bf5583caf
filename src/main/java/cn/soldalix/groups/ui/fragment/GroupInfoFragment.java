/*
 * Shows a client group's page: a card message list topped by a header holding the client stage
 * view and a managers row, with title-bar buttons for back, search and notifications. onCreate
 * reads the group arguments. onActivityCreated looks the group up in the local database and closes
 * the page if it is absent. Otherwise it binds the stage view, registers local receivers for exit,
 * rename and manager changes, shows manager names from cache and then the server, and starts a
 * loader counting unread apply and notify messages. The receivers only set flags or post a title
 * update; onResume acts on the flags, and onDestroyView unregisters the receivers.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CrmManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.list.AsyncDataLoader;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.CRMClientMoreInfo;
import cn.soldalix.groups.ui.GroupManagers;
import cn.soldalix.groups.ui.NotifyList;
import cn.soldalix.groups.ui.SearchInGroupBaseInfo;
import cn.soldalix.groups.ui.view.ClientStageView;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

public final class GroupInfoFragment extends CardMessageListFragment {

    /**
     * Makes onStart call loadCollects only the first time this instance starts, not on every
     * return to the foreground.
     */
    private boolean hasLoaded;
    private BroadcastReceiver groupNameReceiver;
    private BroadcastReceiver exitReceiver;
    private BroadcastReceiver managersReceiver;
    /**
     * Set by GroupExitReceiver and ManagersChangedReceiver and acted on in onResume, so a change
     * made on another screen is applied when this page is shown again.
     */
    private boolean exitRequested;
    private boolean managersChanged;

    /**
     * Package-visible, like groupName, so GroupNameUpdater can write a new name into the title.
     */
    TextView titleText;
    private TextView managersView;
    private ClientStageView stageView;

    /**
     * Filled in onActivityCreated and passed to loadCollects in onStart, which runs later in the
     * lifecycle.
     */
    private ArrayList<DbSqlUtils.CollectItem> collectItems;
    String groupName;
    private String groupId;
    private String groupNumber;
    private String groupType;

    private ImageButton notifyButton;
    private NotifyNumberView notifyNumberView;

    public static GroupInfoFragment newInstance(Bundle bundle) {
        GroupInfoFragment f = new GroupInfoFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Counts this user's matching messages in this group and returns {applyCount, notifyCount} for
     * types 1008 and 1. It caches the last result, redelivers it on restart, and reloads when the
     * group message notify URI reports a change.
     */
    private static final class MembersCountLoader extends AsyncDataLoader<Integer[]> {
        private boolean mContentChangedFlag;
        private Loader<Integer[]>.ForceLoadContentObserver mObserver;
        private String mUserId;
        private String mGroupNumber;
        private Integer[] mCached;
        private Uri mUri;

        /**
         * Returned whenever the query finds no matching rows, so a finished load never delivers
         * null.
         */
        private static final Integer[] EMPTY_COUNTS = new Integer[] { 0, 0 };

        public MembersCountLoader(Context context, String groupNumber, String userId) {
            super(context);
            mGroupNumber = groupNumber;
            mUserId = userId;
            // Queries go to the type path under the group message content URI, while change
            // notifications are observed on the separate NOTIFY_URI.
            mUri = Uri.withAppendedPath(DbTables.GroupMessageTable.CONTENT_URI, "type");
            // Keeps reloads at least 500 ms apart when changes arrive quickly.
            setUpdateThrottle(500);
        }

        @Override
        public final void deliverResult(Integer[] data) {
            // Routed through deliverIfStarted so every result is cached as well as delivered.
            deliverIfStarted(data);
        }

        private Integer[] queryCounts() {
            Integer[] data = null;
            Cursor cursor = null;
            try {
                ContentResolver cr = getContext().getContentResolver();
                // The selection keeps rows with st equal to 0, this group number, this user and a
                // type of 1008 or 1; each returned row is read as a count in column 0 and a type
                // in column 1.
                cursor = cr.query(
                        mUri,
                        new String[] { "COUNT(1)", "type" },
                        "st=? AND gno=? AND type IN (?,?) AND userId=?",
                        new String[] {
                                String.valueOf(0),
                                mGroupNumber,
                                "1008",
                                "1",
                                mUserId }, null);
                if (cursor != null && cursor.getCount() > 0) {
                    Integer notifyCount = null;
                    Integer applyNumber = null;
                    // If two rows share a type, the later count wins. Example: rows (4, "1") and
                    // (2, "1008") give {2, 4}, and only (4, "1") gives {0, 4}.
                    while (cursor.moveToNext()) {
                        String type = cursor.getString(1);
                        if ("1".equals(type)) {
                            notifyCount = cursor.getInt(0);
                        } else if ("1008".equals(type)) {
                            applyNumber = cursor.getInt(0);
                        }
                    }
                    if (applyNumber == null && notifyCount == null) {
                        data = null;
                    } else {
                        data = new Integer[] {
                                applyNumber == null ? 0 : applyNumber,
                                notifyCount == null ? 0 : notifyCount };
                    }
                } else {
                    data = null;
                }
            } finally {
                // The cursor is closed even if reading the rows throws; the exception itself still
                // propagates.
                DbSqlUtils.closeCursor(cursor);
            }
            if (data == null) {
                data = EMPTY_COUNTS;
            }
            return data;
        }

        @Override
        public final Integer[] loadInBackground() {
            return queryCounts();
        }

        @Override
        protected final void onStartLoading() {
            // A cached result is shown at once, and a new load follows only if the content changed
            // since the last load or nothing is cached yet.
            if (mCached != null) {
                deliverIfStarted(mCached);
            }
            // The observer is registered once per start-to-reset cycle and removed in onReset.
            if (mObserver == null) {
                mObserver = new Loader.ForceLoadContentObserver();
                getContext().getContentResolver().registerContentObserver(
                        DbTables.GroupMessageTable.NOTIFY_URI, false, mObserver);
            }
            if (takeContentChanged() || mCached == null) {
                forceLoad();
            }
        }

        @Override
        protected final void onStopLoading() {
            cancelLoad();
        }

        @Override
        protected final void onReset() {
            super.onReset();
            if (mObserver != null) {
                getContext().getContentResolver().unregisterContentObserver(
                        mObserver);
                mObserver = null;
            }
            // The cache is cleared after stopping, so a later start runs a fresh query.
            stopLoading();
            mCached = null;
        }

        private void deliverIfStarted(Integer[] data) {
            // Results arriving after a reset are dropped and not cached; while the loader is
            // stopped they are cached but not delivered.
            if (isReset()) {
                return;
            }
            mCached = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        public void rollbackContentChanged() {
            super.rollbackContentChanged();
            // Remembers a rolled-back change so that the next takeContentChanged reports true
            // once, making onStartLoading reload even if the base class has already cleared its
            // own flag.
            mContentChangedFlag = true;
        }

        @Override
        public boolean takeContentChanged() {
            boolean v = super.takeContentChanged() | mContentChangedFlag;
            mContentChangedFlag = false;
            return v;
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = UserInfo.getInstance().getUserId();
        DbSqlUtils.GroupInfo2 g = DbSqlUtils.GroupInfo2.queryByNumber(getActivity(),
                DbTables.GroupContract.CONTENT_URI, groupNumber, userId);
        // An unknown group closes the page before any receiver is registered or the loader is
        // started.
        if (g == null) {
            closeSelf();
            return;
        }
        groupName = g.getGroupName();
        // The title text
        titleText.setText(StringUtils.emptyIfNull(groupName));

        // Must be ready before onStart, which passes it to loadCollects.
        collectItems = GroupManager.queryGroupList(getActivity(), userId);

        // The last argument is true here, while the more-info page passes false.
        stageView.bindStage(this, groupId, groupNumber, UserInfo.getInstance().getUserId(), true);

         // Exit from group
        exitReceiver = new GroupExitReceiver();
        // Each receiver registered here is unregistered in onDestroyView.
        CrmManager.registerLocalReceiver(getActivity(), exitReceiver,
                new IntentFilter("cn.soldalix.hn.yhqjyj.action.EXIT_CLIENT"));

        // Group name
        groupNameReceiver = new GroupNameReceiver();
        CrmManager.registerLocalReceiver(getActivity(), groupNameReceiver,
                    new IntentFilter("cn.soldalix.hn.yhqjyj.action.EDIT_GROUP_NAME"));

        // Cached managers are shown at once. The request sends the cache timestamp, or 0 when
        // nothing is cached, and its reply arrives in onMessageReceived under header code 264.
        if (managersView != null) {
            ensureResultHandler();
            GroupResp resp = CacheHelper.readCache(getActivity(), userId,
                    GroupManager.managersKey(userId, groupNumber), GroupResp.class);
            final Long ts;
            if (resp != null) {
                ts = resp.getTs();
                List<UserInfo2> infos = resp.getRelations();
                if (infos != null && !infos.isEmpty()) {
                    managersView.setText(buildManagerNames(infos));
                }
            } else {
                ts = null;
            }
            new GroupManager(getActivity().getApplicationContext()).getManagers(
                    userId, groupNumber, ts == null ? 0L : ts, new ResponseCallback(this));
            managersReceiver = new ManagersChangedReceiver();
            CrmManager.registerLocalReceiver(getActivity(), managersReceiver,
                    new IntentFilter("cn.soldalix.hn.yhqjyj.action.GET_MANAGERS"));

        }
        // Loader id 2 is created as a MembersCountLoader in onCreateLoader, and its results are
        // handled in onLoadFinished.
        getLoaderManager().initLoader(2, null, this);
    }

    /**
     * Only flags the exit; onResume closes the page, so a broadcast received while the page is
     * paused takes effect when it is shown again.
     */
    private final class GroupExitReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String number = intent.getStringExtra("group_number");
            if (StringUtils.isEqual(number, groupNumber)) {
                exitRequested = true;
            }
        }
    }

    final class GroupNameReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            String number = intent.getStringExtra("group_number");
            if (StringUtils.isEqual(number, groupNumber)) {
                groupName = intent.getStringExtra("group_name");
                // The title is updated by posting a GroupNameUpdater through the list view rather
                // than directly here, and the updater checks again that the fragment is still
                // added.
                pullList.post(new GroupNameUpdater(GroupInfoFragment.this));
            }
        }
    }

    /**
     * Flags a change for this group; onResume then reloads the manager names from the cache.
     */
    private final class ManagersChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String number = intent.getStringExtra("group_number");
            if (StringUtils.isEqual(number, groupNumber)) {
                managersChanged = true;
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with the stage request codes 36864 through 36867 go to the stage
        // view; all others go to the base class.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 36864:
                case 36865:
                case 36866:
                case 36867:
                    stageView.handleActivityResult(requestCode, resultCode, data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn: {
                getActivity().onBackPressed();
                break;
            }

            case R.id.title_right_img_btn: {
                // Search and notifications need a group number; the managers and stage rows open
                // their screens even when it is null.
                if (groupNumber != null) {
                    startActivity(SearchInGroupBaseInfo.createIntent(getActivity(), groupId, groupNumber, groupName, groupType));
                }
                break;
            }

            case R.id.managers: {
                startActivity(GroupManagers.createIntent(getActivity(), groupId, groupNumber, groupName, groupType));
                break;
            }

            case R.id.scope:
            case R.id.stage: {
                startActivity(CRMClientMoreInfo.newIntent(getActivity(), groupId,
                        groupNumber, groupName));
                break;
            }

            case R.id.title_notify: {
                if (groupNumber != null) {
                    Intent i = NotifyList.newIntent(getActivity(), groupId,
                            groupNumber, groupName, groupType);
                    // Tells the notification list to show only new items.
                    NotifyList.putShowOnlyNew(i);
                    startActivity(i);
                }
                break;
            }

            // Unhandled ids fall through to the base list's click handling.
            default:
                super.onClick(v);
                break;
        }

    }

    // At most three names, the current user's first.
    private static String buildManagerNames(List<UserInfo2> infos) {
        if (infos == null || infos.isEmpty()) {
            return "";
        }
        // Example: for infos A, B, C, D with B as the current user, the result is "B,A,C". The
        // first loop adds B, and the second skips the entry with B's id and stops once three names
        // are counted. Entries with a null name are skipped in the second loop.
        StringBuilder builder = new StringBuilder();
        int count = 0;
        Long id = null;
        String userId = UserInfo.getInstance().getUserId();
        for (UserInfo2 info2 : infos) {
            if (info2 == null) {
                continue;
            }
            if (StringUtils.isEqual(info2.getUserId(), userId)) {
                id = info2.getId();
                builder.append(StringUtils.emptyIfNull(info2.getName())).append(',');
                ++count;
                break;
            }
        }

        for (UserInfo2 info2 : infos) {
            if (info2 == null) {
                continue;
            }
            if (id == null || !id.equals(info2.getId())) {
                String name = info2.getName();
                if (name != null) {
                    builder.append(name).append(',');
                    ++count;
                    if (count >= 3) {
                        break;
                    }
                }
            }
        }
        // Drops the trailing comma; with no names added, the result is empty.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);

        // Replies that arrive after the fragment is detached are ignored once the base class has
        // seen them.
        if (!isAdded()) {
            return;
        }

        switch (response.getHeader().getCode()) {
            case 264: {
                GroupResp data = (GroupResp) response.getData();
                // A failed reply or an empty list leaves whatever names are already shown, such as
                // the cached ones.
                if (data != null && 1 == data.getResultCode()) {
                    List<UserInfo2> infos = data.getRelations();
                    if (infos != null && !infos.isEmpty()) {
                        String text = buildManagerNames(infos);
                        managersView.setText(text);
                    }
                }
                break;
            }
        }
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 2:
                return new MembersCountLoader(getActivity(), groupNumber, UserInfo.getInstance().getUserId());
        }

        return super.onCreateLoader(id, args);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 2: {
                // counts[0] is the apply count and counts[1] the notify count, in the order
                // MembersCountLoader builds them. The apply count goes to the title badge, and the
                // notify count goes to the notify badge and setNotifyCount.
                final Integer[] counts = (Integer[]) data;
                Integer applyNumber = null;
                Integer notifyNumber = null;
                if (data != null) {
                    applyNumber = counts[0];
                    notifyNumber = counts[1];
                }
                // A null result or a missing badge view is tolerated; null counts show as 0.
                if (getTitleBadge() != null) {
                    getTitleBadge().setNumber(applyNumber == null ? 0 : applyNumber);
                }
                if (getNotifyBadge() != null) {
                    getNotifyBadge().setNumber(notifyNumber == null ? 0 : notifyNumber);
                }
                setNotifyCount(notifyNumber == null ? 0 : notifyNumber);
                break;
            }
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A pending exit wins over a manager refresh: the page closes without updating the names.
        if (exitRequested) {
            closeSelf();
        } else {
            if (managersChanged) {
                // The flag is cleared first, so a later broadcast sets it again for the next
                // resume; only a cached reply with result code 1 updates the names.
                managersChanged = false;
                String userId = UserInfo.getInstance().getUserId();
                GroupResp r = CacheHelper.readCache(getActivity(), userId,
                        GroupManager.managersKey(userId, groupNumber),
                        GroupResp.class);
                if (r != null && r.getResultCode() == 1) {
                    List<UserInfo2> infos = r.getRelations();
                    managersView.setText(buildManagerNames(infos));
                }
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (!hasLoaded) {
            hasLoaded = true;
            loadCollects(groupId, groupNumber, groupName, groupType, true, collectItems);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();
        if (data != null) {
            groupId = data.getString("group_id");
            groupNumber = data.getString("group_number");
            groupName = data.getString("group_name");
            groupType = data.getString("group_type");
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Each receiver is nulled after unregistering, so a repeated call does nothing; if
        // onActivityCreated closed the page early, they are already null.
        if (exitReceiver != null) {
            CrmManager.unregisterLocalReceiver(getActivity(), exitReceiver);
            exitReceiver = null;
        }
        if (groupNameReceiver != null) {
            CrmManager.unregisterLocalReceiver(getActivity(), groupNameReceiver);
            groupNameReceiver = null;
        }

        if (managersReceiver != null) {
            CrmManager.unregisterLocalReceiver(getActivity(), managersReceiver);
            managersReceiver = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiHelper.setBackButton(view, this);

        UiHelper.setRightImageButton(view, R.drawable.ic_title_bar_contacts, this);
        UiHelper.setBackground(view.findViewById(R.id.title_bar), R.drawable.bg_title_bar_transculent);
        // Set here, before onActivityCreated writes the group name into it.
        titleText = (TextView) view.findViewById(R.id.title_text_1);

        notifyButton = (ImageButton) view.findViewById(R.id.title_notify);
        // The notification button starts hidden and is wired to onClick.
        notifyButton.setVisibility(View.GONE);
        notifyButton.setOnClickListener(this);

        notifyNumberView = (NotifyNumberView) view.findViewById(R.id.title_notify_num);
    }

    @Override
    protected final int getContentLayout() {
        return R.layout.card_message_list_with_title;
    }

    @Override
    protected final void addListHeader() {
        super.addListHeader();
        ListView list = getRawList();
        LayoutInflater li = LayoutInflater.from(getActivity());
        View contentView = li.inflate(R.layout.crm_client_preview_header, list, false);

        // stageView and managersView are found in this header, and onActivityCreated uses both.
        stageView = (ClientStageView) contentView.findViewById(R.id.stage_view);

        {
            View v = contentView.findViewById(R.id.managers);
            TextView keyText = (TextView) v.findViewById(R.id.key);
            keyText.setText(R.string.crm_client_info_managers);
            managersView = (TextView) v.findViewById(R.id.value);
            managersView.setGravity(Gravity.RIGHT);
            v.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
            UiHelper.setBackground(v, R.drawable.bg_pref_item_divider_none);
            v.setOnClickListener(this);
        }
        // The header is added as not selectable, so list item clicks skip it; the managers row
        // handles its own clicks.
        list.addHeaderView(contentView, null, false);
    }

}
