/*
 * Manages the client records of one group, named by the "group_number" argument, for the current
 * user. onCreate reads the group, and onViewCreated finds the list and title bar.
 * onActivityCreated needs that listView; it starts loader 1, adds the add-client footer and
 * attaches the adapter. ClientLoader reads the "m_custom" rows in the background, keeps the last
 * list and reloads when the ExtraValue content URI reports a change, and onLoadFinished passes
 * each list to the adapter. A long press stores the row in selectedItem, choosing Delete sends a
 * status "d" update through CrmManager, and onMessageReceived checks its reply code 3843.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.ipipa.android.framework.ui.adapter.BaseListAdapter;
import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.logic.CrmManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.list.AsyncDataLoader;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.BaseStatusBean;
import cn.soldalix.groups.logic.transport.data.CommonResponse;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.ui.EditCustomFiled;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * Lists the clients stored for one group, read by ClientLoader (loader id 1). A footer row opens
 * EditCustomFiled to add a client, a row tap edits that client, and a long press offers deletion
 * through an action sheet.
 */
public final class ClientManagerFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks,
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ActionSheet.ActionSheetListener {

    private ClientAdapter adapter;

    /**
     * Creates the adapter on the first call and returns that same instance afterwards, so the list
     * set up in onActivityCreated and the data passed in onLoadFinished meet in one adapter.
     */
    private ClientAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ClientAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * 创建客户管理实例。
     *
     * @param arguments 参数
     * @return 客户管理实例
     */
    public static ClientManagerFragment newInstance(Bundle arguments) {
        ClientManagerFragment f = new ClientManagerFragment();
        // The bundle must carry a non-empty "group_number" string, because onCreate closes the
        // fragment when it is empty.
        f.setArguments(arguments);
        return f;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout has to contain a ListView with id R.id.list, which onViewCreated
        // looks up.
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onMenuItemSelected(ActionSheet actionSheet, ActionSheet.ActionSheetItem item) {
        // Only the sheet built in onItemLongClick is handled here; item 0 is Delete, while item 1
        // (Cancel) matches no case and does nothing.
        if (actionSheet == menu) {
            switch (item.getId()) {
                case 0: {
                    DbSqlUtils.ExtraValue selected = selectedItem;
                    // selectedItem was set by the long press that opened the sheet, so this is the
                    // row shown when Delete was chosen.
                    if (selected != null) {
                        MetaData status = new MetaData();

                        // An empty id leaves the MetaData id unset; a non-empty id must be
                        // numeric, because Long.parseLong throws otherwise.
                        if (!StringUtils.isEmpty(selected.getId())) {
                            status.setId(Long.parseLong(selected.getId()));
                        }
                        // The meta type is the same one ClientLoader queries, the group is sent as
                        // the extension, and status "d" marks the record for deletion.
                        status.setMetaType("m_custom");
                        status.setExtension(groupNumber);
                        ((BaseStatusBean) status).setStatus("d");
                        ArrayList<MetaData> metaDataList = new ArrayList<MetaData>(1);
                        metaDataList.add(status);
                        ensureResultHandler();
                        // The progress dialog cannot be cancelled and stays up until the reply
                        // reaches onMessageReceived.
                        showProgress(getString(R.string.submitting_data), false);
                        CrmManager manager = new CrmManager(getActivity().getApplicationContext());
                        // The row is not removed from the list here; the list only changes when
                        // the loader delivers a new query result.
                        manager.updateClientMembers(metaDataList, groupNumber, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
                    }
                    break;
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Replies can arrive after the fragment is detached; this check keeps the UI calls below
        // from running without an activity.
        if (!isAdded()) {
            return;
        }

        switch (response.getHead().getCode()) {
            // This is the only reply code handled; it closes the progress dialog opened for the
            // delete request.
            case 3843: {
                dismissProgress();
                CommonResponse commonResponse = (CommonResponse) response.getData();
                // A missing body or any status other than 1 is shown as an error; a successful
                // reply needs nothing more here.
                if (commonResponse == null || commonResponse.getStatus() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Id 1 must match the case in onCreateLoader and the destroyLoader call in onDestroyView.
        getLoaderManager().initLoader(1, null, this);

        // The footer is inflated against listView so it gets matching layout parameters, but it is
        // not attached, because addFooterView adds it.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item, listView, false);
        TextView name = (TextView) root.findViewById(R.id.key);
        name.setText(R.string.crm_client_info_activity_add);
        // The listener goes on the inner R.id.item view, which onClick treats as the add action,
        // rather than on the list row.
        root.findViewById(R.id.item).setOnClickListener(this);
        UiHelper.setBackground(root, R.drawable.bg_pref_item_divider_none);
        // The footer is added before setAdapter because older ListView versions reject
        // addFooterView once an adapter is set.
        listView.addFooterView(root);

        listView.setAdapter(getAdapter());

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // UiHelper.setBackButton connects the title bar back button to this listener in
        // onViewCreated.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.item) {
            // A null id opens the editor for a new client; onItemClick passes the row id instead,
            // so that it edits an existing client.
            Intent intent = EditCustomFiled.newIntent(getActivity(), groupNumber, null);
            EditCustomFiled.putTextExtras(intent, getString(R.string.crm_client_info_activity_add), null,
                    getString(R.string.crm_client_info_activity_name), R.string.crm_client_info_action_name_empty,
                    getString(R.string.crm_client_info_action_name_empty), 1,
                    true, 16);
            startActivity(intent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty or missing group closes the fragment through closeSelf.
        groupNumber = getArguments().getString("group_number");
        if (StringUtils.isEmpty(groupNumber)) {
            closeSelf();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Loader<ArrayList<DbSqlUtils.ExtraValue>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            // The first call builds the loader for this group and user. When the view is recreated
            // after onDestroyView destroyed it, the same instance is returned and marked changed,
            // so onStartLoading forces a new query.
            case 1: {
                if (loader == null) {
                    loader = new ClientLoader(getActivity(), groupNumber, UserInfo.getInstance().getUserId());
                } else {
                    loader.onContentChanged();
                }
                return loader;
            }
        }
        // Any other id gets no loader.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Destroying the loader resets it, which unregisters its observer and drops its cached
        // list, while the loader field keeps the instance for reuse.
        getLoaderManager().destroyLoader(1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // Positions below the header count are header rows and are ignored; with no headers,
            // position 0 is the first client.
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }

        // The footer row yields null here because it was added without data, so a tap on it
        // outside R.id.item does nothing.
        DbSqlUtils.ExtraValue item = (DbSqlUtils.ExtraValue) parent.getItemAtPosition(position);
        if (item != null) {
            Intent intent = EditCustomFiled.newIntent(getActivity(), groupNumber, item.getId());
            // This opens the same editor used for adding, but filled in with the current value and
            // carrying the row id.
            EditCustomFiled.putTextExtras(intent, getString(R.string.crm_client_info_activity_add), item.getValue(),
                    getString(R.string.crm_client_info_activity_name), R.string.crm_client_info_action_name_empty,
                    getString(R.string.crm_client_info_action_name_empty), 1,
                    true, 16);
            startActivity(intent);
        }
    }

    /** 要处理的项 */
    private DbSqlUtils.ExtraValue selectedItem;

    /** Action used to handle delete */
    private ActionSheet menu;

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
        // Header rows and null items return false, so the long press is not consumed.
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            if (position - listView.getHeaderViewsCount() < 0) {
                return false;
            }
        }

        DbSqlUtils.ExtraValue item = (DbSqlUtils.ExtraValue) parent.getItemAtPosition(position);
        if (item == null) {
            return false;
        }

        // Every accepted long press overwrites this, even while the sheet is already showing, and
        // the Delete choice reads it.
        selectedItem = item;

        // The sheet is built once and reused; if it is already showing, it is not shown again.
        if (menu == null || !menu.isShowing()) {
            if (menu == null) {
                menu = new ActionSheet(getActivity());
                menu.setListener(this);
                // Ids 0 and 1 are the values onMenuItemSelected switches on.
                menu.addItem(0, getString(R.string.delete));
                menu.addItem(1, getString(R.string.cancel));
            }
            menu.show();
        }
        // Returning true consumes the press, so no item click follows it.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void onLoadFinished(Loader loader, Object data) {
        ArrayList<DbSqlUtils.ExtraValue> items = (ArrayList<DbSqlUtils.ExtraValue>) data;
        ClientAdapter adapter = getAdapter();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onLoaderReset(Loader loader) {
    }

    /** 群标识 */
    private String groupNumber;

    /** 数据Loader */
    private ClientLoader loader;

    /** 列表 */
    private ListView listView;

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // listView is assigned here, and onActivityCreated uses it; the fragment lifecycle runs
        // onActivityCreated after onViewCreated.
        listView = (ListView) view.findViewById(R.id.list);

        UiHelper.setTitle(this, R.string.crm_client_info_manager_title);
        UiHelper.setBackButton(view, this);
    }

    /**
     * Shows each ExtraValue row as one line with its value, using pref_item_a views whose key
     * TextView is kept in a ClientViewHolder.
     */
    public final class ClientAdapter extends BaseListAdapter {
        public ClientAdapter(Context context) {
            super(context);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View createItemView(ListItemHolder holder, ViewGroup parent) {
            ClientViewHolder c = (ClientViewHolder) holder;
            View v = getInflater().inflate(R.layout.pref_item_a, parent, false);
            c.keyView = (TextView) v.findViewById(R.id.key);
            return v;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ListItemHolder newViewHolder() {
            return new ClientViewHolder();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void bindView(ListItemHolder holder, Object item, int position) {
            ClientViewHolder c = (ClientViewHolder) holder;
            DbSqlUtils.ExtraValue clientItem = (DbSqlUtils.ExtraValue) item;
            // The holder field was filled in createItemView, so this depends on the base adapter
            // calling newViewHolder and createItemView before binding.
            c.keyView.setText(StringUtils.toDisplayString(clientItem.getValue()));
        }

        /**
         * Keeps the key TextView so that bindView does not search the row view again.
         */
        public final class ClientViewHolder implements ListItemHolder {
            private TextView keyView;
        }
    }

    /**
     * Loads the group's "m_custom" ExtraValue rows off the main thread and keeps the last list in
     * data so it can be delivered again on restart. It forces a reload when the ExtraValue content
     * URI reports a change or when a rolled-back change is pending.
     */
    public static final class ClientLoader extends AsyncDataLoader {

        /** 数据 */
        protected ArrayList<DbSqlUtils.ExtraValue> data;


        private String userId;
        private String groupNumber;

        /**
         * 构造一个异步内容加载器。
         *
         * @param context 运行上下文环境
         */
        public ClientLoader(Context context, String groupNumber, String userId) {
            super(context);

            this.groupNumber = groupNumber;
            this.userId = userId;
            setUpdateThrottle(200L); // Update at most every 0.2 seconds.
        }

        /**
         * After a reset, the new list is cleared and dropped. Otherwise it is cached and delivered
         * at once, but only while the loader is started, so a stopped loader hands it over in the
         * next onStartLoading.
         */
        private void setResult(ArrayList<DbSqlUtils.ExtraValue> data) {
            if (isReset()) {
                if (data != null) {
                    data.clear();
                }
                return;
            }
            this.data = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @SuppressWarnings("unchecked")
        public final void deliverResult(Object data) {
            // Every result, whether from the background or from the cache, goes through setResult
            // so the reset and started checks apply to it.
            setResult((ArrayList<DbSqlUtils.ExtraValue>) data);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final Object loadInBackground() {
            // The query filters by this group, the single type "m_custom" and the user given at
            // construction.
            return DbSqlUtils.ExtraValue.queryList(getContext(), groupNumber, new String[]{"m_custom"}, userId);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onCanceled(Object data) {
            // A cancelled result is never delivered, so its list is emptied here.
            super.onCanceled(data);

            @SuppressWarnings("unchecked")
            ArrayList<DbSqlUtils.ExtraValue> items = (ArrayList<DbSqlUtils.ExtraValue>) data;
            if (items != null) {
                items.clear();
            }
        }

        private boolean contentChangedPending;

        @Override
        public final void rollbackContentChanged() {
            super.rollbackContentChanged();
            // The rolled-back change is kept in a separate flag, so the next takeContentChanged
            // still reports it and causes a reload.
            contentChangedPending = true;
        }

        @Override
        public final boolean takeContentChanged() {
            // Both flags are read and cleared on every call, so a rolled-back change is reported
            // exactly once.
            boolean result = super.takeContentChanged() | contentChangedPending;
            contentChangedPending = false;
            return result;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected final void onReset() {
            super.onReset();

            // Unregistering here stops reloads after a reset; onStartLoading registers a new
            // observer when the loader starts again.
            if (observer != null) {
                ContentResolver resolver = getContext().getContentResolver();
                resolver.unregisterContentObserver(observer);
                observer = null;
            }

            // Ensure the loader is stopped
            stopLoading();
            // The cached list is emptied and dropped, so the next start has to query again.
            if (data != null) {
                data.clear();
            }
            data = null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected final void onStartLoading() {
            // A cached list is delivered again at once, before any reload.
            if (data != null) {
                setResult(data);
            }

            // The observer is registered once per start cycle; because notifyForDescendants is
            // true, a change to any URI under the content URI also causes a reload.
            if (observer == null) {
                observer = new ForceLoadContentObserver();
                ContentResolver resolver = getContext().getContentResolver();
                resolver.registerContentObserver(DbTables.ExtraValueUris.contentUri, true, observer);
            }

            // For example, with a cached list and no pending change, nothing is queried; after a
            // reset, data is null, so a query always runs.
            if (takeContentChanged() || data == null) {
                forceLoad();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected final void onStopLoading() {
            // Stopping cancels any running query; if that query still finishes, its list goes to
            // onCanceled.
            cancelLoad();
        }

        private ForceLoadContentObserver observer;
    }

}
