/*
 * Lists the chapters of one resource-library version in a ListView. The cached copy is shown at
 * once, and a fresh list is then requested from the server. onCreate reads the version, subject,
 * type, group number, preselected ids and message type from the arguments. loadData shows the
 * cache and sends the query, and the reply comes back through onMessageReceived as request type
 * 1281 or 1286. A load starts when the activity is created, on each resume until a server reply
 * has succeeded, when the version changes, and when the local refresh broadcast arrives. Tapping
 * an item either opens a resource message screen or starts a selection screen whose OK result goes
 * to the host ChapterChooseMainTab.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.ui.ChapterChooseMainTab;
import cn.soldalix.groups.ui.ResourceLibMessage;
import cn.soldalix.groups.ui.SelectPraxisList;
import cn.soldalix.groups.ui.adapter.CourseAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

public class ChapterTabFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /** 资源库版本ID */
    protected String versionId;

    /** 科目ID */
    protected String subjectId;

    /** 类型 */
    protected String type;

    /** 群组编号 */
    protected String groupNumber;

    private ListView listView;

    private CourseAdapter adapter;

    /**
     * Becomes true only after a server reply with code 1. Until then each onResume reloads, so a
     * failed or unanswered request is retried when the fragment comes back.
     */
    private boolean dataLoaded = false;

    /** 已选中的ID */
    private ArrayList<String> selectedIds;

    /**
     * Registered only in onCreate, and only when versionId is still empty at that point. It is
     * unregistered in onDestroy.
     */
    private ResourceBroadcast resourceReceiver;

    /** 消息类型 */
    protected String messageType;

    public static ChapterTabFragment newInstance(Bundle data) {
        ChapterTabFragment fragment = new ChapterTabFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * The adapter is created on first use, so showItems and onViewCreated work on the same adapter
     * whichever runs first.
     */
    private CourseAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CourseAdapter(getActivity());
            adapter.setShowArrow(true);
        }
        return adapter;
    }

    /**
     * Subclasses may return another layout, but it must contain R.id.list because onViewCreated
     * looks that id up.
     */
    protected int getLayoutId() {
        return R.layout.list_view;
    }

    /**
     * Only a change of version counts; a new subject with the same version is ignored entirely.
     * Example: calling ("v1","s2") after ("v1","s1") leaves subjectId at "s1". While the fragment
     * is detached the values are only stored, and onActivityCreated or onResume loads them later.
     */
    public final void setVersionAndSubject(String version, String subject) {
        if (!StringUtils.isEqual(version, this.versionId)) {
            this.versionId = version;
            this.subjectId = subject;
            if (isAdded()) {
                loadData(this.versionId, this.subjectId);
            }
        }
    }

    /**
     * Passing null clears the list.
     */
    public final void showItems(List<ResourceListResponse.MemberItem> items) {
        CourseAdapter adapter = getAdapter();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);

        // Replies can arrive after the fragment is detached; they are dropped here.
        if (isAdded()) {
            ResponseHeader header = response.getHeader();
            int resultType = header.getRequestType();
            switch (resultType) {
                // Both request types are handled the same way, and both replies must carry a
                // ResourceListResponse.
                case 1281:
                case 1286: {
                    ResourceListResponse resp = (ResourceListResponse) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        dataLoaded = true;
                        showItems(resp.getItems());
                    } else {
                        // dataLoaded stays false, so the next onResume tries again.
                        UiHelper.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
            }
        }
    }

    protected void loadData(String versionId, String subjectId) {
        // Nothing is loaded while no version is known.
        if (!StringUtils.isEmpty(this.versionId)) {
            String cacheId = CategoryTransport.versionCategoryName(UserInfo.getInstance().getUserId(), versionId, type);
            // The cache entry is keyed by user, version and type. A cached code-1 reply is shown
            // at once; otherwise the list is emptied so chapters from an earlier version do not
            // stay on screen.
            ResourceListResponse resp = CacheHelper.readCache(getActivity(), UserInfo.getInstance().getUserId(), cacheId,
                    ResourceListResponse.class);
            if (resp != null && resp.getCode() == 1) {
                showItems(resp.getItems());
            } else {
                showItems((List<ResourceListResponse.MemberItem>) null);
            }

            // Each request in this fragment calls ensureResultHandler before wrapping the fragment
            // in a ResponseCallback.
            ensureResultHandler();
            new CategoryTransport(getActivity()).queryPraxisVersion(UserInfo.getInstance().getUserId(), versionId, 0, true,
                    type, new ResponseCallback(this));
        }
    }

    /**
     * Subclasses may override this hook. The default cast means the fragment must sit inside a
     * ChapterChooseMainTab.
     */
    protected void onSelectionResult(Intent data) {
        ChapterChooseMainTab activity = (ChapterChooseMainTab) getActivity();
        if (activity != null) {
            activity.finishWithSelection(data);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData(versionId, subjectId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK go to super and are not handled further.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // This matches the request code passed in onItemClick.
            case 40961:
                onSelectionResult(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // The arguments are required; a fragment created without a Bundle would fail on this line.
        if (data.containsKey("selected_ids_in")) {
            selectedIds = data.getStringArrayList("selected_ids_in");
        }
        subjectId = data.getString("subject_id");

        // type is read from the arguments only while empty, so a value that is already set is
        // kept.
        if (StringUtils.isEmpty(type)) {
            type = data.getString("type");
        }
        groupNumber = data.getString("group_number");

        if (data.containsKey("message_type")) {
            messageType = data.getString("message_type");
        }

        // The refresh receiver is registered only when the version comes from the arguments here.
        // If versionId was already set, no broadcast reloads this fragment.
        if (StringUtils.isEmpty(versionId)) {
            versionId = data.getString("version_id");
            if (resourceReceiver == null) {
                resourceReceiver = new ResourceBroadcast();
                IntentFilter filter = new IntentFilter("cn.soldalix.hn.yhqjyj.action.REFRESH_RESOURCE_LIST");
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resourceReceiver, filter);
            }
        }
    }

    /**
     * Reloads the current version and subject when the local refresh action arrives while the
     * fragment is attached.
     */
    public class ResourceBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded() && "cn.soldalix.hn.yhqjyj.action.REFRESH_RESOURCE_LIST".equals(intent.getAction())) {
                loadData(versionId, subjectId);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (resourceReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resourceReceiver);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A negative position after subtracting the header count means a header row was tapped.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }

        ResourceListResponse.MemberItem item = (ResourceListResponse.MemberItem) parent.getItemAtPosition(position);
        if (item == null || item.getId() == null) {
            return;
        }
        // Message type "1072" opens the resource message screen directly, with the group number
        // only if one is set. Every other type starts the selection screen and waits for its
        // result.
        if ("1072".equals(messageType)) {
            Intent intent = ResourceLibMessage.buildIntent(getActivity(), String.valueOf(item.getId()), item.getName(),type);
            boolean empty = StringUtils.isEmpty(groupNumber);
            if (!empty) {
                ResourceLibMessage.putGroupNumber(intent, groupNumber);
            }
            startActivity(intent);
        } else {
            // The preselected ids pass through unchanged, and the result comes back to
            // onActivityResult under 40961.
            Intent intent = SelectPraxisList.createIntent(getActivity(), String.valueOf(item.getId()), item.getName(),groupNumber,selectedIds);
            SelectPraxisList.setType(intent, type);
            startActivityForResult(intent, 40961);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries until a server reply has succeeded.
        if (!dataLoaded) {
            loadData(versionId, subjectId);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
        ListView lv = listView;
        UiHelper.setupListView(lv, getActivity(), -1, null);
        // Uses the shared adapter, so items shown before the view existed appear now.
        lv.setAdapter(getAdapter());
        lv.setOnItemClickListener(this);
    }
}
