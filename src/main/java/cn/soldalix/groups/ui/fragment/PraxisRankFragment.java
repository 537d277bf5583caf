/*
 * Shows a ranking list for one message in a group, with an optional title header, and opens a
 * per-student detail screen for rows marked as having detail. onCreate reads the identifiers from
 * the arguments. onViewCreated finds the list and adds two non-selectable header views.
 * onActivityCreated attaches the adapter, shows a cached response at once if there is one, then
 * requests fresh data through PraxisManager. The reply comes back in onMessageReceived, which for
 * its request id updates the header title and replaces the adapter data. The same adapter instance
 * is used throughout.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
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
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.SingleStudentPraxisDetail;
import cn.soldalix.groups.util.ImageUtils;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * 实践排行
 */
public final class PraxisRankFragment extends cn.soldalix.groups.ui.base.BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * groupNumber and msgId identify the ranking for both the cache key and the network request.
     */
    private String groupNumber;
    private String msgId;
    private String text;
    private ListView listView;
    private TextView titleView;
    private View headerItemView;
    private RankAdapter adapter;

    /**
     * Created lazily so onActivityCreated and setItems always share one adapter instance.
     */
    private RankAdapter getAdapter() {
        if (adapter == null) {
            adapter = new RankAdapter(getActivity());
        }
        return adapter;
    }

    public static PraxisRankFragment newInstance(Bundle args) {
        PraxisRankFragment f = new PraxisRankFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Replaces the whole list contents and redraws; used for both cached and fresh data.
     */
    private void setItems(List<cn.soldalix.groups.logic.transport.data.PraxisRankResp.Item> items) {
        RankAdapter a = getAdapter();
        a.setData(items);
        a.notifyDataSetChanged();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    protected void onMessageReceived(cn.soldalix.groups.logic.transport.http.base.TransportResponse response) {
        super.onMessageReceived(response);
        // Progress is dismissed before the isAdded check, so it goes away even when the fragment
        // is no longer attached.
        dismissProgress();
        // Views are only touched while the fragment is attached to its activity.
        if (isAdded()) {
            switch (response.getRequest().getRequestId()) {
                case 4354:
                    cn.soldalix.groups.logic.transport.data.PraxisRankResp p = (cn.soldalix.groups.logic.transport.data.PraxisRankResp) response.getData();
                    // A code other than 1, or no data, shows an error and leaves the current rows,
                    // such as cached ones, on screen.
                    if (p == null || p.getCode() != 1) {
                        UiUtils.showResponseError(this, getActivity(), response, 0);
                    } else {
                        String title = p.getTitle();
                        // An empty title hides only the inner item row; the header view itself
                        // stays in the list.
                        if (StringUtils.isEmpty(title)) {
                            headerItemView.setVisibility(View.GONE);
                        } else {
                            headerItemView.setVisibility(View.VISIBLE);
                            titleView.setText(StringUtils.nullToEmpty(title));
                        }
                        setItems(p.getItems());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On older platform versions header views must be added before setAdapter; onViewCreated
        // running first ensures that here.
        listView.setAdapter(getAdapter());

        // The cache key combines user, group and message, so a ranking seen before shows
        // immediately while the request runs.
        String key = PraxisManager.getRankCacheKey(UserInfo.getInstance().getUserId(), groupNumber, msgId);
        cn.soldalix.groups.logic.transport.data.PraxisRankResp p = Utility.getCachedData(getActivity(),
                UserInfo.getInstance().getUserId(), key, cn.soldalix.groups.logic.transport.data.PraxisRankResp.class);
        if (p != null && p.getCode() == 1) {
            setItems(p.getItems());
        }
        // Progress is shown even when cached rows are already visible.
        showProgress();
        ensureResultHandler();
        new PraxisManager(getActivity()).getPraxisRank(UserInfo.getInstance().getUserId(), groupNumber, msgId,
                new cn.soldalix.groups.logic.transport.http.base.ResponseCallback(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        msgId = args.getString("msg_id");
        text = args.getString("text");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has two headers, so raw positions 0 and 1 are headers. Example: position 1
        // gives realPosition -1 and returns, and position 2 is the first ranking row.
        if (parent instanceof ListView) {
            int realPosition = position - ((ListView) parent).getHeaderViewsCount();
            if (realPosition < 0) {
                return;
            }
        }

        // The raw position is passed on because a ListView with headers resolves getItemAtPosition
        // through its header-wrapping adapter. Only rows whose hasDetail is "1" open the detail
        // screen.
        cn.soldalix.groups.logic.transport.data.PraxisRankResp.Item score = (cn.soldalix.groups.logic.transport.data.PraxisRankResp.Item)
                parent.getItemAtPosition(position);
        if (score == null || !"1".equals(score.getHasDetail())) {
            return;
        }

        startActivity(SingleStudentPraxisDetail.newIntent(getActivity(), msgId, score.getUserId(), score.getName()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        UiUtils.setBackButton(view, this);
        UiUtils.setTitle(this, R.string.praxis_rank_title);

        // Inflated against the list for layout params; the title row stays hidden until a response
        // brings a title.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.praxis_rank_title, listView, false);
        headerItemView = header.findViewById(R.id.item);
        headerItemView.setVisibility(View.GONE);
        titleView = (TextView) header.findViewById(R.id.title);
        // Added as not selectable, with the list passed as its data object.
        listView.addHeaderView(header, listView, false);

        // A blank spacer header whose minimum height comes from a dimension resource, separating
        // the title from the rows.
        View space = new View(getActivity());
        space.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.card_message_margin_top));
        listView.addHeaderView(space, listView, false);

    }

    /**
     * Maps each ranking item onto a row showing avatar, name, value and a detail arrow.
     */
    public final class RankAdapter extends BaseListAdapter {

        public RankAdapter(Context context) {
            super(context);
        }

        @Override
        public ListItemHolder newViewHolder() {
            return new RankItemHolder();
        }

        @Override
        public void bindView(ListItemHolder holder, Object data, int position) {

            RankItemHolder h = (RankItemHolder) holder;

            cn.soldalix.groups.logic.transport.data.PraxisRankResp.Item score =
                    (cn.soldalix.groups.logic.transport.data.PraxisRankResp.Item) data;

            ImageUtils.displayImage(h.icon, score.getAvatar());
            h.keyView.setText(StringUtils.nullToEmpty(score.getName()));
            h.valueView.setText(StringUtils.nullToEmpty(score.getValue()));

            // INVISIBLE rather than GONE keeps the arrow's space, so rows line up whether or not
            // they have detail.
            if ("1".equals(score.getHasDetail())) {
                h.arrow.setVisibility(View.VISIBLE);
            } else {
                h.arrow.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public View newView(ListItemHolder holder, ViewGroup parent) {
            RankItemHolder h = (RankItemHolder) holder;
            View view = getInflater().inflate(R.layout.praxis_rank_item, parent, false);
            h.icon = (ImageView) view.findViewById(R.id.icon);
            h.keyView = (TextView) view.findViewById(R.id.key);
            h.valueView = (TextView) view.findViewById(R.id.value);
            h.arrow = (ImageView) view.findViewById(R.id.arrow);

            return view;
        }

        final class RankItemHolder implements ListItemHolder {
            ImageView icon;
            TextView keyView;
            TextView valueView;
            ImageView arrow;
        }
    }
}
