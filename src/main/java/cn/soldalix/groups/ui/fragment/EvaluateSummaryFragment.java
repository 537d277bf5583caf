/*
 * Backs one tab of the evaluation result screen, showing either the personal or the group result
 * according to the type given to bindParentFragment. On activity creation it first shows any
 * cached result for the user and group number. It then shows progress and requests fresh data, and
 * the reply arrives in onMessageReceived. Cached and fresh results go through the same steps: a
 * non-empty server message is put first in the link list, and summaries reach the list 500 ms
 * later through the handler. Links are passed to the parent fragment unless the type is "group".
 * Tapping a summary opens the medal detail screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;
import cn.ipipa.android.framework.ui.adapter.BaseListAdapter;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupRequestTask;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.EvaluateResult;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.MedalCollege;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ExtendLinearListView;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

public final class EvaluateSummaryFragment extends BaseFragment implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set only by bindParentFragment; while it is null, links are not forwarded anywhere.
     */
    private EvaluateResultFragment parentFragment;
    private String groupId;
    private String groupNumber;
    private String groupName;
    /**
     * The value "group" selects the group request, the group cache key and the extra medal intent
     * value; any other value, null included, is treated as the personal result.
     */
    private String groupType;

    private ExtendLinearListView listView;
    private SummaryAdapter adapter;

    /**
     * The handler uses the looper of the thread that creates the fragment and delivers the delayed
     * summary updates to handleMessage.
     */
    private Handler handler = new Handler(this);

    /**
     * Lazily creates the single adapter and sets this fragment as its row click listener, so
     * onViewCreated and handleMessage share one instance.
     */
    private SummaryAdapter getAdapter() {
        if (adapter == null) {
            adapter = new SummaryAdapter(getActivity());
            adapter.setItemClickListener(this);
        }
        return adapter;
    }

    /** 评价汇总列表适配器 */
    private final class SummaryAdapter extends BaseListAdapter {

        private View.OnClickListener itemClickListener;

        public SummaryAdapter(Context context) {
            super(context);
        }

        @Override
        public View newView(ListItemHolder holder, ViewGroup parent) {
            SummaryViewHolder viewHolder = (SummaryViewHolder) holder;
            View view = getInflater().inflate(R.layout.evaluate_summary_item, parent, false);
            viewHolder.itemView = view.findViewById(R.id.item);
            viewHolder.keyView = (TextView) view.findViewById(R.id.key);
            viewHolder.valueView = (TextView) view.findViewById(R.id.value);
            viewHolder.arrowView = (ImageView) view.findViewById(R.id.arrow);
            viewHolder.numberView = (TextView) view.findViewById(R.id.number);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.icon);
            view.setTag(viewHolder);
            return view;
        }

        @Override
        public ListItemHolder newHolder() {
            return new SummaryViewHolder();
        }

        public void setItemClickListener(View.OnClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }


        @Override
        public void bindView(ListItemHolder holder, Object data, int position) {
            SummaryViewHolder viewHolder = (SummaryViewHolder) holder;
            EvaluateResult.EvaluateSummary summary = (EvaluateResult.EvaluateSummary) data;
            viewHolder.numberView.setText(StringUtils.nullToEmpty(String.valueOf(summary.getNumber())));
            viewHolder.keyView.setText(StringUtils.nullToEmpty(summary.getName()));
            viewHolder.valueView.setText(StringUtils.nullToEmpty(summary.getValue()));
            ImageLoader.displayImage(viewHolder.iconView, summary.getIconUrl());
            if (String.valueOf(1).equals(summary.getLinkFlag())) {
                viewHolder.arrowView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.arrowView.setVisibility(View.GONE);
            }

            if (itemClickListener != null) {
                viewHolder.itemView.setTag(summary);
                viewHolder.itemView.setOnClickListener(itemClickListener);
            }
        }

        public final class SummaryViewHolder implements ListItemHolder {

            private ImageView iconView;
            private TextView numberView;
            private ImageView arrowView;
            private TextView valueView;
            private TextView keyView;
            private View itemView;
        }
    }

    public static EvaluateSummaryFragment newInstance(Bundle args) {
        EvaluateSummaryFragment fragment = new EvaluateSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evaluate_result_list, container, false);
    }

    /**
     * Must be called before onActivityCreated, where groupType picks the cache key and the
     * request; the parent calls it right after newInstance.
     */
    public final void bindParentFragment(EvaluateResultFragment parent, String groupType) {
        this.parentFragment = parent;
        this.groupType = groupType;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Replies that arrive after the fragment is detached are dropped, because the code below
        // uses the activity and the parent fragment.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Both request ids are handled the same way, and replies with other ids are ignored.
            case 4608:
            case 4613: {
                dismissProgress();
                EvaluateResult result = (EvaluateResult) response.getData();
                // Only code 1 counts as success; a null result or any other code reports the error
                // through UiHelper instead.
                if (result != null && result.getCode() == 1) {
                    List<EvaluateResult.EvaluateLink> evaluateList = result.getLinks();
                    List<EvaluateResult.EvaluateSummary> summaryList = result.getSummaries();
                    String noData = result.getMessage();
                    if (evaluateList == null) {
                        evaluateList = new ArrayList<EvaluateResult.EvaluateLink>();
                    }
                    // A non-empty message is inserted as the first entry with no URL, so the
                    // parent shows it as text above the links. For example, a message plus two
                    // links gives three rows, with the message row first.
                    if (!StringUtils.isEmpty(noData)) {
                        EvaluateResult.EvaluateLink evaluateLink = new EvaluateResult.EvaluateLink();
                        evaluateLink.setMessage(noData);
                        evaluateList.add(0, evaluateLink);
                    }
                    handleLoadedData(summaryList, evaluateList);
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                List<EvaluateResult.EvaluateSummary> list = (List<EvaluateResult.EvaluateSummary>) msg.obj;
                SummaryAdapter adapter = getAdapter();
                adapter.setData(list);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
                break;
            }
        }
        return false;
    }

    /**
     * Summaries are applied 500 ms later through the handler, while links go to the parent at
     * once. A cached load followed by a fresh load posts two messages with the same delay, and the
     * fresh one is handled last. The "group" page never forwards links, so the parent only ever
     * shows personal links.
     */
    private void handleLoadedData(List<EvaluateResult.EvaluateSummary> list, List<EvaluateResult.EvaluateLink> listLink) {
        // 汇总列表延迟刷新
        Message msg = new Message();
        msg.what = 1;
        msg.obj = list;
        handler.sendMessageDelayed(msg, 500);
        if (parentFragment != null && !"group".equals(groupType)) {
            parentFragment.updateEvaluateList(listLink);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The personal key is the default and is replaced by the group key for the "group" type.
        // Cached data is shown only when its code is 1, and the network request below runs in
        // every case.
        String key = GroupRequestTask.getCacheKey(UserInfo.getInstance().getUserId(), groupNumber);
        if ("group".equals(groupType)) {
            key = GroupRequestTask.getGroupResultCacheKey(UserInfo.getInstance().getUserId(), groupNumber);
        }
        EvaluateResult result = (EvaluateResult) CacheHelper.readCache(getActivity(), UserInfo.getInstance().getUserId(), key, EvaluateResult.class);
        if (result != null && result.getCode() == 1) {
            List<EvaluateResult.EvaluateLink> evaluateList = result.getLinks();
            List<EvaluateResult.EvaluateSummary> summaryList = result.getSummaries();
            String noData = result.getMessage();
            if (evaluateList == null) {
                evaluateList = new ArrayList<EvaluateResult.EvaluateLink>();
            }
            if (!StringUtils.isEmpty(noData)) {
                EvaluateResult.EvaluateLink evaluateLink = new EvaluateResult.EvaluateLink();
                evaluateLink.setMessage(noData);
                evaluateList.add(0, evaluateLink);
            }
            handleLoadedData(summaryList, evaluateList);
        }
        // Progress is shown even after cached data is displayed; it is dismissed in
        // onMessageReceived for the two handled request ids.
        showProgress();
        ensureResultHandler();
        if ("group".equals(groupType)) {
            new GroupRequestTask(getActivity()).requestGroupResult(UserInfo.getInstance().getUserId(), groupNumber, new ResponseCallback(this));
        } else {
            new GroupRequestTask(getActivity()).requestPersonResult(UserInfo.getInstance().getUserId(), groupNumber, new ResponseCallback(this));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Row clicks come from the listener set in bindView, which tags each row with its summary;
        // this path opens the detail without checking the link flag.
        if (id == R.id.item) {
            EvaluateResult.EvaluateSummary summary = (EvaluateResult.EvaluateSummary) view.getTag();
            if (summary != null) {
                String currentGroupId = groupId;
                openMedalDetail(groupNumber, summary);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        groupId = arguments.getString("group_id");
        groupNumber = arguments.getString("group_number");
        groupName = arguments.getString("group_name");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Positions inside the header views have no item and are ignored; for example, with
            // one header, position 0 gives -1 and returns here.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }
        EvaluateResult.EvaluateSummary summary = (EvaluateResult.EvaluateSummary) parent.getItemAtPosition(position);
        if (summary != null && summary.getId() != null) {
            // The detail opens only for summaries that have an id and a link flag of "1".
            if (String.valueOf(1).equals(summary.getLinkFlag())) {
                String currentGroupId = groupId;
                openMedalDetail(groupNumber, summary);
            }
        }
    }

    private void openMedalDetail(String groupNumber, EvaluateResult.EvaluateSummary summary) {
        // The summary id is turned into a string for the intent; the "group" page also adds its
        // group type to the intent before starting it.
        Intent intent = MedalCollege.newIntent(getActivity(), String.valueOf(summary.getId()), summary.getName(), groupNumber);
        if ("group".equals(groupType)) {
            MedalCollege.putGroupType(intent, "18");
        }
        startActivity(intent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is attached here while it may still be empty, and handleMessage fills it
        // later.
        listView = (ExtendLinearListView) view.findViewById(R.id.list);
        listView.setAdapter(getAdapter());
    }
}
