/*
 * Shows the clients of one group. On start, the fragment sends a server query for the group's
 * client list, passing the last sync time stored in user preferences, and it also starts a loader
 * that reads matching client rows from the local content provider. The loader fills each client
 * with an extra text taken from message rows and a joined list of member names, and it reloads
 * whenever the groups, group members or messages tables change. Each loader result replaces the
 * adapter's items; if a search is active, the search is run again over the new list instead.
 * Search text filters the cached list in memory, and tapping a row opens that client's detail
 * screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.CrmManager;
import cn.soldalix.groups.logic.PreferenceStore;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.list.AsyncDataLoader;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.CommonResponse;
import cn.soldalix.groups.ui.CRMClientInfoV2;
import cn.soldalix.groups.ui.CreateGroup;
import cn.soldalix.groups.ui.adapter.SimpleListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.util.ImageLoadHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import cn.ipipa.android.framework.util.ConnectivityUtils;
import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loader callbacks are raw-typed, so onCreateLoader and onLoadFinished deal in Loader and Object
 * and cast the result back to the client list.
 */
public class CrmClientListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener, SearchBar.OnSearchListener {

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String appName;

    /**
     * Full list from the latest loader result. When no filter is applied, the adapter holds this
     * same object, and every search filters from it.
     */
    private ArrayList<ClientListLoader.ClientItem> clients;
    private View emptyView;
    private MGSwipeRefreshListView listView;
    private ClientAdapter adapter;
    private SearchBar searchBar;
    /**
     * Set when the search text changes, to mark that the adapter may be showing a filtered subset;
     * onDataRefreshed and onLoadFinished use it to decide whether the full list must be put back,
     * and then clear it.
     */
    private boolean pendingRefresh;
    private TextView tipText;
    /**
     * The client-count row inside the list footer; it is hidden while filtering and shown again by
     * onDataRefreshed.
     */
    private View footerView;
    /**
     * True only when no earlier sync time was stored. While it is set, an empty loader result does
     * not show the empty view, because the server reply may still add rows; onMessageReceived
     * clears it.
     */
    private boolean loadingInitial;

    /**
     * Created in onActivityCreated and used only there to send the client-list query.
     */
    private CrmManager requester;

    /**
     * 创建一个新的Fragment
     * 
     * @param args 参数
     * @return 包含参数的Fragment
     */
    public static CrmClientListFragment newInstance(Bundle args) {
        CrmClientListFragment f = new CrmClientListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.crm_client_list, container, false);
    }

    /**
     * Checks four fields in turn, and the first match adds the item, so each client appears at
     * most once: name (case-sensitive), then pinyin with both sides lowercased, then extra, then
     * members. For example, "Li" matches pinyin "lixiao" after lowercasing, but a name match stays
     * case-sensitive. If clients is null or empty, results stays null and the adapter shows zero
     * rows. An empty text matches any item with a non-null name, because contains("") is true.
     */
    @Override
    public final void onSearchTextChanged(String text) {
        pendingRefresh = true;
        ArrayList<ClientListLoader.ClientItem> results = null;
        if (adapter != null) {
            if (clients != null && !clients.isEmpty()) {
                results = new ArrayList<ClientListLoader.ClientItem>();
                String pinyin = text.toLowerCase();
                for (ClientListLoader.ClientItem g : clients) {
                    String name = g.getName();
                    if (name != null && name.contains(text)) {
                        results.add(g);
                    } else {
                        String itemPinyin = g.getPinyin();
                        if (itemPinyin != null && itemPinyin.toLowerCase().contains(pinyin)) {
                            results.add(g);
                        } else {
                            String extra = g.getExtra();
                            if (extra != null && extra.contains(text)) {
                                results.add(g);
                            } else {
                                String members = g.getMembers();
                                if (members != null && members.contains(text)) {
                                    results.add(g);
                                }
                            }
                        }
                    }
                }
            }
            adapter.setItems(results);
            adapter.notifyDataSetChanged();
        }
        // The footer count describes the full list, so it is hidden while a filtered subset is
        // shown.
        footerView.setVisibility(View.GONE);
    }

    /**
     * The isAdded check skips replies that arrive after the fragment is detached, when getActivity
     * would be null. For request id 3846, an error is shown unless the data is a CommonResponse
     * with code 1.
     */
    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (isAdded()) {
            switch (response.getRequest().getRequestId()) {
                case 3846: {
                    dismissProgress();
                    CommonResponse r = (CommonResponse) response.getData();
                    if (r == null || r.getCode() != 1) {
                        UiHelper.showResponseError(this, getActivity(), response, 0);
                    }
                    // Whether the reply succeeded or failed, the first-load wait ends here.
                    // onLoadFinished skipped the empty view while loadingInitial was true, so it
                    // is shown now if no clients were loaded.
                    if (loadingInitial) {
                        if (clients == null || clients.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                        loadingInitial = false;
                    }
                }
                break;
            }
        }
    }

    /**
     * Puts back the full cached list only when a filter had been applied, then shows the count
     * footer again.
     */
    @Override
    public final void onDataRefreshed() {
        if (pendingRefresh && adapter != null) {
            adapter.setItems(clients);
            adapter.notifyDataSetChanged();
        }
        pendingRefresh = false;
        footerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureResultHandler();
        String userId = UserInfo.getInstance().getUserId();
        // The stored sync time is kept per user and per group. For example, group number "123"
        // reads key "ts_123", and a missing key gives 0.
        long lastTs = PreferenceStore.getUserPreferences(getActivity(), userId).getLong(String.format("ts_%s", groupNumber), 0);
        requester = new CrmManager(getActivity().getApplicationContext());
        requester.queryClientList(groupNumber, lastTs, userId, new ResponseCallback(this));
        // A value below 1 means no earlier sync, so a progress dialog covers the wait and
        // loadingInitial holds back the empty view until the server replies.
        if (lastTs < 1) {
            loadingInitial = true;
            showProgress(getString(R.string.loading_data), true);
        }
        // Loader id 1 must match the case handled in onLoadFinished.
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                KeyboardUtils.hideSoftInput(getActivity(), getView());
                getActivity().onBackPressed();
                break;

            case R.id.title_right_img_btn: {
                Intent intent = CreateGroup.newIntentType2(getActivity());
                // groupId must hold decimal long text; a null or non-numeric value makes
                // Long.parseLong throw NumberFormatException.
                CreateGroup.putParentInfo(intent, Long.parseLong(groupId), groupName);
                CreateGroup.putParentGroupNumber(intent, groupNumber);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Any missing argument leaves its field null. appName and groupName later pass through
     * nullToEmpty, but groupId and groupNumber are used as they are.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("group_id");
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            appName = bundle.getString("app_name");
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The loader filters by groupId, which is matched against the pId column, not by
        // groupNumber.
        return new ClientListLoader(getActivity(), groupId, UserInfo.getInstance().getUserId());
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // The search header and the count footer were added with null data, so tapping them gives
        // null and nothing happens.
        ClientListLoader.ClientItem g = (ClientListLoader.ClientItem) l.getItemAtPosition(position);
        if (g != null) {
            startActivity(CRMClientInfoV2.newIntent(getActivity(), g.getId(), g.getNumber(), groupNumber));
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 1: {
                // The first result creates the adapter and attaches it. Later results replace its
                // items, unless a search filter is active.
                ArrayList<ClientListLoader.ClientItem> body = clients = (ArrayList<ClientListLoader.ClientItem>) data;
                if (adapter == null) {
                    adapter = new ClientAdapter(getActivity());
                    adapter.setItems(body);
                    ((ListView) listView.getListView()).setAdapter(adapter);
                } else {
                    if (body != null && !body.isEmpty() && pendingRefresh) {
                        String key = searchBar.getEditText().getText().toString();
                        // With search text present, the branch re-runs the filter over the new
                        // list. The break leaves the switch at once, so pendingRefresh stays set,
                        // the search text is kept, and the visibility updates below are skipped.
                        if (key.length() > 0) {
                            // 正在搜索时只刷新搜索结果
                            tipText.setText(getString(R.string.crm_client_count_fmt, body.size()));
                            onSearchTextChanged(key);
                            break;
                        } else {
                            adapter.setItems(body);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        adapter.setItems(body);
                        adapter.notifyDataSetChanged();
                    }
                }
                // From here the full list is shown, so the filter state and the search text are
                // reset.
                pendingRefresh = false;
                searchBar.getEditText().setText("");
                // An empty result hides the list. The empty view waits while loadingInitial is
                // true, because the server reply may still add rows.
                if (body == null || body.isEmpty()) {
                    if (!loadingInitial) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    listView.setVisibility(View.GONE);
                } else {
                    tipText.setText(getString(R.string.crm_client_count_fmt, body.size()));
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, StringUtils.nullToEmpty(appName));
        UiHelper.setSubtitle(this, StringUtils.nullToEmpty(groupName));
        UiHelper.setBackButton(view, this);
        UiHelper.setRightImageButton(view, R.drawable.ic_add, this);

        searchBar = (SearchBar) view.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);

        // The search bar layout is taken out of the inflated layout and added again below as a
        // non-selectable list header, so it scrolls with the rows. A ListView child needs
        // AbsListView.LayoutParams, so its old params are replaced.
        View searchView = view.findViewById(R.id.search_bar_layout);
        ((ViewGroup) searchView.getParent()).removeView(searchView);

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        searchView.setLayoutParams(lp);


        listView = (MGSwipeRefreshListView) view.findViewById(R.id.list);
        ((ListView) listView.getListView()).addHeaderView(searchView, null, false);
        listView.setOnItemClickListener(this);
        // Pull-to-refresh and load-more are turned off because rows come only from the loader. The
        // list stays hidden until the first result arrives.
        listView.setRefreshEnabled(false);
        listView.setLoadMoreEnabled(false);
        listView.setVisibility(View.GONE);
        UiHelper.hideInputOnScroll(listView, searchBar.getEditText());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The tip row is wrapped in a LinearLayout footer. footerView points to the inner row, so
        // its visibility can change while the footer slot stays in the list.
        LinearLayout tipLayout = new LinearLayout(getActivity());
        View tipItemView = inflater.inflate(R.layout.list_tip, tipLayout, false);
        tipText = (TextView) tipItemView.findViewById(R.id.tip);
        tipItemView.findViewById(R.id.arrow).setVisibility(View.GONE);
        tipLayout.addView(tipItemView);
        ((ListView) listView.getListView()).addFooterView(tipLayout, null, false);
        footerView = tipItemView;

        emptyView = view.findViewById(R.id.empty_view);
        TextView txt = (TextView) emptyView.findViewById(R.id.empty_text);
        txt.setText(R.string.crm_client_list_empty_text);
    }

    /**
     * Rows show name as title, extra as tag and members as content, with the client logo as the
     * icon.
     */
    private final class ClientAdapter extends SimpleListAdapter {

        private ArrayList<ClientListLoader.ClientItem> items;

        private DisplayImageOptions imageOptions;

        private LayoutInflater inflater;

        final class ViewHolder extends ListItemFragment.ListItemAdapter.ListItemViewHolder {
            public NotifyNumberView notifyNum;
        }

        public ClientAdapter(Context context) {
            super();
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the given reference without copying it; null is allowed and gives a count of 0.
         */
        public final void setItems(ArrayList<ClientListLoader.ClientItem> items) {
            this.items = items;
        }

        @Override
        public final int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public final Object getItem(int position) {
            return getItemAt(position);
        }

        private ClientListLoader.ClientItem getItemAt(int position) {
            return items.get(position);
        }

        /**
         * Every row reports id 0, so onItemClick gets the item object through getItemAtPosition
         * instead of using the id.
         */
        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        protected final int getItemBackground(int position) {
            // The last row uses the background without a divider.
            return (position == getCount() - 1) ? R.drawable.bg_pref_item_divider_none : R.drawable.bg_notify_list_item;
        }

        @Override
        public final View getItemView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = this.inflater;
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder in their tag, so views are looked up once per
            // inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.notify_list_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.findViews(convertView);
                holder.notifyNum = (NotifyNumberView) convertView.findViewById(R.id.notify_num);
                holder.notifyNum.setGravity(Gravity.TOP | Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ClientListLoader.ClientItem item = getItemAt(position);

            holder.titleView.setText(StringUtils.nullToEmpty(item.getName()));
            holder.tagView.setText(StringUtils.nullToEmpty(item.getExtra()));
            holder.contentView.setText(StringUtils.nullToEmpty(item.getMembers()));

            String logoUrl = item.getLogo();
            ImageView imageView = holder.iconView;
            // With no logo URL, or no network connection, any pending load on this view is
            // cancelled and the default cover is set, so a recycled row does not keep another
            // client's image.
            if (StringUtils.isEmpty(logoUrl) || !ConnectivityUtils.isConnected()) {
                ImageLoadHelper.cancelDisplay(imageView);
                imageView.setImageResource(R.drawable.ic_group_cover_small);
            } else {
                // The display options are built once, on the first row that has a logo, and then
                // reused. They use the same default cover drawable in three builder calls and an
                // avatar displayer.
                if (imageOptions == null) {
                    imageOptions = new DisplayImageOptions.Builder().b().c().a().imageScaleType(ImageScaleType.EXACTLY)
                            .b(R.drawable.ic_group_cover_small)
                            .c(R.drawable.ic_group_cover_small)
                            .a(R.drawable.ic_group_cover_small)
                            .a(new ImageLoadHelper.AvatarDisplayer()).f();
                }
                ImageLoadHelper.displayImage(imageView, logoUrl, imageOptions, 0, null);
            }
            return convertView;
        }
    }


    /**
     * Reads the clients from the content provider on a background thread, caches the last result
     * for delivery again, and watches three tables through one content observer.
     */
    protected static final class ClientListLoader extends AsyncDataLoader<ArrayList<ClientListLoader.ClientItem>> {

        /**
         * Records a content change that was rolled back, so that the next takeContentChanged still
         * reports it and a reload follows.
         */
        private boolean contentStale;

        /**
         * Registered on the first onStartLoading and unregistered in onReset; while it is
         * non-null, no second registration happens.
         */
        private ForceLoadContentObserver observer;

        /**
         * A plain row holder. extra and members stay null unless attachExtras or attachGroupNames
         * find matching rows.
         */
        public final class ClientItem {
            private String id;
            private String number;
            private String logo;
            private String name;
            private String extra;
            private String members;
            private String pinyin;

            public final String getId() {
                return id;
            }

            public final void setId(String id) {
                this.id = id;
            }

            public final String getNumber() {
                return number;
            }

            public final void setNumber(String number) {
                this.number = number;
            }

            public final String getLogo() {
                return logo;
            }

            public final void setLogo(String logo) {
                this.logo = logo;
            }

            public final String getName() {
                return name;
            }

            public final void setName(String name) {
                this.name = name;
            }

            public final String getExtra() {
                return extra;
            }

            public final void setExtra(String extra) {
                this.extra = extra;
            }

            public final String getMembers() {
                return members;
            }

            public final void setMembers(String members) {
                this.members = members;
            }

            public final String getPinyin() {
                return pinyin;
            }

            public final void setPinyin(String pinyin) {
                this.pinyin = pinyin;
            }
        }

        /**
         * The column order sets the cursor indexes read in queryClients: 0 id, 1 number, 2 name, 3
         * logo, 4 pinyin.
         */
        private final String[] projection = new String[]{
                "gId",
                "number",
                "name",
                "logo",
                "py",
        };


        private String groupId;
        private String userId;

        public ClientListLoader(Context context, String groupId, String userId) {
            super(context);
            this.groupId = groupId;
            this.userId = userId;
            // Asks for at least 500 ms between loads, so a burst of table changes does not reload
            // many times.
            setUpdateThrottle(500L);
        }

        private ArrayList<ClientListLoader.ClientItem> queryClients() {
            Context context = getContext();
            ArrayList<ClientListLoader.ClientItem> clients = new ArrayList<ClientListLoader.ClientItem>();
            ArrayList<String> urls = null;
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = null;
            try {
                // Selects group rows of type "16" under this parent group and user, sorted by
                // pinyin without regard to case; the filter list later keeps this order.
                cursor = cr.query(DbTables.Groups.CONTENT_URI, projection, "type=? AND pId=?" +
                                " AND userId=?",
                        new String[]{"16", groupId, userId}, "py COLLATE NOCASE  ASC");
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        ClientListLoader.ClientItem item = new ClientListLoader.ClientItem();
                        item.setId(cursor.getString(0));
                        // The number is stored on the item and also collected, without duplicates,
                        // as the lookup key for the two enrichment queries.
                        String url = cursor.getString(1);
                        item.setNumber(url);
                        item.setName(cursor.getString(2));
                        item.setLogo(cursor.getString(3));
                        item.setPinyin(cursor.getString(4));
                        clients.add(item);
                        if (urls == null) {
                            urls = new ArrayList<String>();
                        }
                        if (!urls.contains(url)) {
                            urls.add(url);
                        }
                    }
                }
            } finally {
                DbSqlUtils.closeCursor(cursor);
            }

            // Both enrichment steps match by number, so they run only when rows were found.
            if (!clients.isEmpty()) {
                if (urls != null && !urls.isEmpty()) {
                    String[] accounts = new String[urls.size()];
                    accounts = urls.toArray(accounts);
                    attachExtras(context, accounts, userId, clients);
                    attachGroupNames(context, accounts, userId, clients);
                    urls.clear();
                }
            }
            return clients;
        }


        /**
         * 按群号查询 mT 为 m_stage 的记录，填入客户的 extra
         *
         * @param context Context
         * @param urls    群号数组
         * @param list    客户列表
         */
        private static void attachExtras(Context context,
                                         String[] urls, String userId,
                                         ArrayList<ClientListLoader.ClientItem> list) {
            // Message rows are matched by their ex column against the client numbers, and obj
            // becomes the client's extra.
            int length = urls.length;
            // 分批查询，每批最多900个参数
            int batchSize = 900;
            // Example: 2000 numbers give size = ceil(2000/900) = 3 batches of 900, 900 and 200,
            // the last length being 2000 - 2*900.
            int size = (int) Math.ceil(length / (float) batchSize);
            Map<String, String> exMap = new HashMap<String, String>();
            ContentResolver cr = context.getContentResolver();
            Cursor c = null;
            for (int i = 0; i < size; i++) {
                int len = i == size - 1 ? length - (i * batchSize) : batchSize;
                String[] args = new String[len + 2];
                // The batch's numbers fill the front of args, and the two fixed values follow,
                // matching the order of placeholders in the selection built next.
                System.arraycopy(urls, i * batchSize, args, 0, args.length - 2);
                args[args.length - 2] = "m_stage";
                args[args.length - 1] = userId;
                StringBuilder sel = new StringBuilder();
                sel.append("ex");
                DbSqlUtils.appendInClause(args.length - 2, sel);
                sel.append(" AND mT=? AND userId=? AND status NOT IN (\'d\')");
                try {
                    c = cr.query(DbTables.Messages.CONTENT_URI, new String[]{"ex", "obj"}, sel.toString(), args, null);
                    if (c != null && c.getCount() > 0) {
                        while (c.moveToNext()) {
                            String url = c.getString(0);
                            String name = c.getString(1);
                            // When several rows share an ex value, each put overwrites the last,
                            // so the row read last wins.
                            exMap.put(url, name);
                        }
                    }

                } finally {
                    DbSqlUtils.closeCursor(c);
                }
            }
            if (!exMap.isEmpty()) {
                for (ClientListLoader.ClientItem g : list) {
                    String name = exMap.get(g.getNumber());
                    if (name != null) {
                        g.setExtra(name);
                    }
                }
                exMap.clear();
            }
        }

        /**
         * 按群号查询名称，以"，"拼接后填入客户的 members
         *
         * @param context Context
         * @param urls    群号数组
         * @param list    客户列表
         */
        private static void attachGroupNames(Context context,
                                             String[] urls, String userId,
                                             ArrayList<ClientListLoader.ClientItem> list) {
            // Members are read from the group members table with type "1", for the given user and
            // with status not 'd', keyed by gNo.
            int length = urls.length;
            // 分批查询，每批最多900个参数
            int batchSize = 900;
            int size = (int) Math.ceil(length / (float) batchSize);
            Map<String, StringBuilder> exMap = new HashMap<String, StringBuilder>();
            ContentResolver cr = context.getContentResolver();
            Cursor c = null;
            String[] args;
            StringBuilder sel;
            int len;
            for (int i = 0; i < size; i++) {
                len = i == size - 1 ? length - (i * batchSize) : batchSize;
                args = new String[len + 2];
                System.arraycopy(urls, i * batchSize, args, 0, args.length - 2);
                args[args.length - 2] = "1";
                args[args.length - 1] = userId;
                sel = new StringBuilder();
                sel.append("gNo");
                DbSqlUtils.appendInClause(args.length - 2, sel);
                sel.append(" AND type=? AND userId=? AND status NOT IN (\'d\')");
                try {
                    c = cr.query(DbTables.GroupMembers.CONTENT_URI, new String[]{"gNo",
                            "name"}, sel.toString(), args, "gNo,py COLLATE NOCASE  ASC");
                    if (c != null && c.getCount() > 0) {
                        while (c.moveToNext()) {
                            String gNo = c.getString(0);
                            String name = c.getString(1);
                            StringBuilder sb = exMap.get(gNo);
                            if (sb == null) {
                                sb = new StringBuilder();
                                exMap.put(gNo, sb);
                            }
                            // Example: rows (g1, A), (g1, B), (g2, C) give g1 as "A，B" and g2 as
                            // "C".
                            if (sb.length() > 0) {
                                sb.append("，").append(name);
                            } else {
                                sb.append(name);
                            }
                        }
                    }

                } finally {
                    DbSqlUtils.closeCursor(c);
                }
            }
            // Clients whose number had no member rows keep members as null.
            if (!exMap.isEmpty()) {
                for (ClientListLoader.ClientItem g : list) {
                    StringBuilder name = exMap.get(g.getNumber());
                    if (name != null) {
                        g.setMembers(name.toString());
                    }
                }
                exMap.clear();
            }
        }


        /**
         * The last result handed to deliverClients, kept so that onStartLoading can deliver it
         * again without querying.
         */
        private ArrayList<ClientListLoader.ClientItem> loadedClients;

        @Override
        public final void deliverResult(ArrayList<ClientListLoader.ClientItem> friends) {
            deliverClients(friends);
        }

        private void deliverClients(ArrayList<ClientListLoader.ClientItem> clients) {
            // After a reset, a late result is emptied and dropped instead of being delivered.
            if (isReset()) {
                if (clients != null) {
                    clients.clear();
                }
                return;
            }

            loadedClients = clients;

            // The result is cached even while stopped, and it is passed on only while started.
            if (isStarted()) {
                super.deliverResult(clients);
            }
        }

        @Override
        public final ArrayList<ClientListLoader.ClientItem> loadInBackground() {
            return queryClients();
        }

        @Override
        public final void onCanceled(ArrayList<ClientListLoader.ClientItem> data) {
            // A cancelled load's list is emptied, since it will not be delivered.
            super.onCanceled(data);
            if (data != null) {
                data.clear();
            }
        }

        @Override
        protected final void onReset() {
            // Unregisters the observer, stops loading and empties the cached list, so the next
            // start queries again from scratch.
            super.onReset();
            if (observer != null) {
                getContext().getContentResolver().unregisterContentObserver(observer);
                observer = null;
            }
            stopLoading();
            if (loadedClients != null) {
                loadedClients.clear();
            }
            loadedClients = null;
        }

        @Override
        protected final void onStartLoading() {
            // A cached result is delivered at once, before any reload.
            if (loadedClients != null) {
                deliverClients(loadedClients);
            }

            // One ForceLoadContentObserver covers the groups, group members and messages URIs,
            // registered without descendant notification, so a change to any of them marks the
            // content changed.
            if (observer == null) {
                observer = new ForceLoadContentObserver();
                ContentResolver cr = getContext().getContentResolver();
                cr.registerContentObserver(DbTables.Groups.CONTENT_URI, false, observer);
                cr.registerContentObserver(DbTables.GroupMembers.CONTENT_URI, false, observer);
                cr.registerContentObserver(DbTables.Messages.CONTENT_URI, false, observer);
            }

            // Reloads when a change is pending, or when nothing has been loaded yet.
            if (takeContentChanged() || loadedClients == null) {
                forceLoad();
            }
        }

        @Override
        protected final void onStopLoading() {
            // Stopping cancels any load in progress instead of letting it deliver.
            cancelLoad();
        }

        @Override
        public final void rollbackContentChanged() {
            super.rollbackContentChanged();
            contentStale = true;
        }

        @Override
        public final boolean takeContentChanged() {
            // The non-short-circuit | always calls super.takeContentChanged, so its own flag is
            // cleared too, even when contentStale is already true.
            boolean content = super.takeContentChanged() | contentStale;
            contentStale = false;
            return content;
        }
    }
}
