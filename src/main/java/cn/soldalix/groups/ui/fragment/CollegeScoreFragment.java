/*
 * Shows one user's scores for one category as a sectioned list, in which rows of type "2" are
 * drawn as section headers and all other rows as name and value pairs. onCreate reads the category
 * id, title and extra URL from the arguments, and onViewCreated binds the list to the shared
 * adapter. onActivityCreated first fills the list from a cached response, then asks
 * CollegeScoreManager for fresh data and passes it the cached timestamp. The reply comes back to
 * onMessageReceived under request code 3074 and replaces the rows only when its code is 1 and its
 * list is not empty, so an empty reply leaves the cached rows on screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.logic.CollegeScoreManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CollegeScoreResp;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * 成绩
 */
public final class CollegeScoreFragment extends BaseFragment implements View.OnClickListener {

    private ListView listView;

    private String categoryId;

    private String title;

    private String extraUrl;

    private CollegeScoreManager scoreService;

    private SectionItemAdapter adapter;

    /**
     * Created lazily so that onViewCreated and refreshList always work on the same adapter,
     * whichever of them runs first.
     */
    private SectionItemAdapter getAdapter() {
        if (adapter == null) {
            adapter = new SectionItemAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * 创建一个成绩页面的Fragment
     */
    public static CollegeScoreFragment newInstance(Bundle data) {
        CollegeScoreFragment f = new CollegeScoreFragment();
        f.setArguments(data);
        return f;
    }

    /**
     * The adapter keeps the list reference it is given, and notifyDataSetChanged makes the
     * ListView redraw from it.
     */
    private void refreshList(List<CollegeScoreResp.Score> sections) {
        SectionItemAdapter adapter = getAdapter();
        adapter.setItems(sections);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Drops replies that arrive once the fragment is no longer attached to an activity.
        if (!isAdded()) {
            return;
        }
        ResponseHeader responseHeader = response.getHeader();
        int requestCode = responseHeader.getRequestCode();
        switch (requestCode) {
            case 3074: {
                CollegeScoreResp r = (CollegeScoreResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    List<CollegeScoreResp.Score> sections = r.getScores();
                    if (sections != null && !sections.isEmpty()) {
                        refreshList(sections);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = UserInfo.getInstance().getUserId();
        // The key uses the same "college_score" tag that is passed to queryScores below, so the
        // cache read here and the request refer to the same data set.
        String note = CollegeScoreManager.getCacheKey(userId, categoryId, "college_score");
        CollegeScoreResp r = CacheHelper.readCache(getActivity(), userId, note, CollegeScoreResp.class);
        // Stays 0 when there is no usable cache or the cached response carries no timestamp, and
        // is passed on to queryScores either way.
        long timeStamp = 0;
        // Cached rows are shown only for code 1. Unlike the network path, a null or empty cached
        // list still reaches the adapter, which reports a count of 0 for null.
        if (r != null
                && r.getCode() == 1) {
            timeStamp = r.getTimestamp() == null ? 0 : r.getTimestamp();
            List<CollegeScoreResp.Score> sections = r.getScores();
            refreshList(sections);
        }

        // Runs before the request whose ResponseCallback points back at this fragment.
        ensureResultHandler();
        // Built once per fragment on the application context and reused if onActivityCreated runs
        // again.
        if (scoreService == null) {
            scoreService = new CollegeScoreManager(getActivity().getApplicationContext());
        }
        scoreService.queryScores(userId, categoryId, extraUrl, "college_score", timeStamp, new ResponseCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_img_btn:
            getActivity().onBackPressed();
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        categoryId = data.getString("category_id");
        // An empty category id finishes the host activity, but the method still goes on to read
        // the title and the extra URL.
        if (StringUtils.isEmpty(categoryId)) {
            getActivity().finish();
        }
        title = data.getString("title");
        extraUrl = data.getString("extra_url");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
        UiHelper.setupListView(listView, getActivity(), -1, null);
        // A tap on the back button reaches onClick, which forwards it to the activity's back
        // handling.
        UiHelper.setBackButton(view, this);
        UiHelper.setTitle(this, StringUtils.nullToEmpty(title));
        listView.setAdapter(getAdapter());
    }

    /**
     * Adapter with two view types: type 0 for section headers and type 1 for name and value rows.
     */
    public final class SectionItemAdapter extends BaseAdapter {

        private List<CollegeScoreResp.Score> items;

        private LayoutInflater inflater;

        public SectionItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setItems(List<CollegeScoreResp.Score> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as 0 rows, so the list can be shown before any data has arrived.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 类型为"2"的条目显示为分组标题
         */
        @Override
        public int getItemViewType(int position) {
            CollegeScoreResp.Score v = (CollegeScoreResp.Score) getItem(position);
            // Row types are compared as strings. "2" maps to view type 0, the header, and any
            // other value, including null, maps to view type 1.
            return "2".equals(v.getType()) ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CollegeScoreResp.Score t = (CollegeScoreResp.Score) getItem(position);
            int type = getItemViewType(position);
            SectionHolder sectionHolder = null;
            ItemHolder itemHolder = null;
            switch (type) {
            case 0:
                // Because getViewTypeCount returns 2, the ListView only hands back a recycled view
                // of the same type, so the holder cast taken from the tag matches the layout.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                    sectionHolder = new SectionHolder();
                    sectionHolder.titleView = (TextView) convertView.findViewById(R.id.section_title);
                    convertView.setTag(sectionHolder);
                } else {
                    sectionHolder = (SectionHolder) convertView.getTag();
                }
                sectionHolder.titleView.setText(StringUtils.nullToEmpty(t.getName()));
                break;
            case 1:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.pref_item, parent, false);
                    itemHolder = new ItemHolder();
                    itemHolder.itemView = convertView.findViewById(R.id.item);
                    itemHolder.keyView = (TextView) convertView.findViewById(R.id.key);
                    itemHolder.valueView = (TextView) convertView.findViewById(R.id.value);
                    // Values are right-aligned so that they line up against the names on the left.
                    itemHolder.valueView.setGravity(Gravity.RIGHT);
                    convertView.setTag(itemHolder);
                } else {
                    itemHolder = (ItemHolder) convertView.getTag();
                }
                // Drops the divider under the last row and under any row followed by a header.
                // Example: for [header, A, B, header, C], A gets a divider, B gets none because a
                // header follows, and C gets none because it is last.
                UiHelper.setBackground(itemHolder.itemView, items.size() == position + 1 ?
                        R.drawable.bg_pref_item_divider_none :
                        (getItemViewType(position + 1) == 0 ? R.drawable.bg_pref_item_divider_none
                                : R.drawable.bg_pref_item_divider));
                itemHolder.keyView.setText(StringUtils.nullToEmpty(t.getName()));
                itemHolder.valueView.setText(StringUtils.nullToEmpty(t.getValue()));
                break;
            }

            return convertView;
        }

        private final class SectionHolder {
            private TextView titleView;
        }

        private final class ItemHolder {
            private View itemView;
            private TextView keyView;
            private TextView valueView;
        }

    }

}
