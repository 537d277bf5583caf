/*
 * Shows a class's rating groups in a list split into campus sections, for the group number passed
 * in the fragment's arguments. When the activity is created, the fragment first shows any cached
 * response for the current user and group. It then asks GroupManager for fresh sub-groups, and a
 * local save broadcast asks again. Each accepted reply goes through handleEvaluates, which picks
 * up the rating method and rebuilds the adapter rows. Tapping a group row opens ClassRating, and
 * the title's right button opens ClassItemRating; both receive the current rating method.
 */
package cn.soldalix.groups.ui.fragment;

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
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.ClassItemRating;
import cn.soldalix.groups.ui.ClassRating;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 班级评分
 */
public final class ClassRatingListFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Only forwarded to ClassItemRating; it is not used to load data here.
     */
    private String groupId;

    /**
     * Used in three places: the cache key, the sub-group request and the ClassItemRating intent.
     */
    private String groupNumber;

    /**
     * 列表
     */
    private ListView listView;

    // 评分方式——默认等级
    private String rankMethod = "rank";

    /**
     * Holds the same groups as the adapter rows but without the campus header rows. It is rebuilt
     * on each reply that yields at least one campus.
     */
    private ArrayList<GroupInfo2> evaluates;

    private RatingAdapter adapter;

    /**
     * Lazily created so that onViewCreated and handleEvaluates share one adapter, whichever of
     * them reaches it first.
     */
    private RatingAdapter getAdapter() {
        if (adapter == null) {
            adapter = new RatingAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * 创建新实例
     *
     * @param bundle 参数
     * @return 新的实例
     */
    public static ClassRatingListFragment newInstance(Bundle bundle) {
        // The bundle must carry "group_id" and "group_number", because onCreate reads both without
        // a null check on the arguments.
        ClassRatingListFragment fragment = new ClassRatingListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 获取评分方式
     */
    private void requestEvaluates(long timestamp) {
        // Result handling is prepared before the ResponseCallback is built from this fragment.
        ensureResultHandler();
        GroupManager manager = new GroupManager(getActivity().getApplicationContext());

        // The timestamp is the cached response's value, or 0 when there is no usable cache or the
        // request comes from a save broadcast.
        manager.querySchoolSubGroups(groupNumber, UserInfo.getInstance().getUserId(), true, timestamp, new ResponseCallback(this));
    }

    private void handleEvaluates(GroupResp resp) {
        // Rejected replies leave both rankMethod and the current rows unchanged.
        if (resp == null || resp.getCode() != 1) {
            return;
        }

        List<MetaData> metaDatas = resp.getMetaData();
        if (metaDatas != null && !metaDatas.isEmpty()) {
            for (MetaData m : metaDatas) {
                // If several entries match, the last one wins. If none match, rankMethod keeps its
                // previous value, which starts as "rank".
                if("m_rating_method".equals(m.getKey())) {
                    rankMethod = m.getValue();
                }
            }
        }
        List<GroupInfo2> groups = resp.getGroups();
        // A reply with no groups returns here, so the rows already on screen stay as they were.
        if (groups == null || groups.isEmpty()) {
            return;
        }

        // LinkedHashMap keeps campuses in the order they first appear. For example, groups g1(A),
        // g2(B), g3(A) become the rows [A, g1, g3, B, g2].
        LinkedHashMap<String, ArrayList<GroupInfo2>> map = new LinkedHashMap<>();

        for (GroupInfo2 group : groups) {
            String campus = group.getCampus();
            // Groups without a campus are dropped entirely, so they appear neither in the list nor
            // in evaluates.
            if (StringUtils.isEmpty(campus)) {
                continue;
            }
            if (!map.containsKey(campus)) {
                ArrayList<GroupInfo2> cs = new ArrayList<>();
                map.put(campus, cs);
            }
            map.get(campus).add(group);
        }

        if (!map.isEmpty()) {
            ArrayList<GroupInfo2> items = new ArrayList<>();
            Set<Map.Entry<String, ArrayList<GroupInfo2>>> entrySet = map.entrySet();
            Iterator<Map.Entry<String, ArrayList<GroupInfo2>>> iterator = entrySet.iterator();
            Map.Entry<String, ArrayList<GroupInfo2>> entry;
            evaluates = new ArrayList<>();
            while (iterator.hasNext()) {
                entry = iterator.next();
                String key = entry.getKey();
                // This placeholder is the section header row. Only its name is set because the
                // adapter treats a row with a null id as a header.
                GroupInfo2 head = new GroupInfo2();
                items.add(head);
                head.setName(key);
                items.addAll(entry.getValue());
                evaluates.addAll(entry.getValue());
            }
            if(!items.isEmpty()) {
                map.clear();
                RatingAdapter adapter = getAdapter();
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Replies can arrive after the fragment is detached, and the work below needs an attached
        // activity.
        if (!isAdded()) {
            return;
        }
        // Only request id 270 is handled; replies with any other id are passed to the superclass
        // and otherwise ignored.
        switch (response.getRequestInfo().getRequestId()) {
            case 270: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    handleEvaluates(resp);
                }
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache is looked up under the same user id and group number that the request uses.
        String k = GroupManager.schoolClassKey(UserInfo.getInstance().getUserId(), groupNumber);
        GroupResp resp = CacheHelper.readCache(getActivity(), UserInfo.getInstance().getUserId(), k, GroupResp.class);
        long timestamp = 0L;
        if (resp != null && resp.getCode() == 1) {
            if (resp.getTimestamp() != null) {
                timestamp = resp.getTimestamp();
            }
            // The cached reply is shown before the network request is sent, so the list can fill
            // without waiting for it.
            handleEvaluates(resp);
        }
        requestEvaluates(timestamp);
        // The null check prevents a second registration; onDestroyView clears the field so the
        // next view registers again.
        if (receiver == null) {
            receiver = new SaveReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.hn.yhqjyj.action.SAVE_GROUP_EVALUATES");
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
            lbm.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.item || id == R.id.title_right_btn) {
            // The current rankMethod is passed along, so it reflects the most recent reply that
            // carried the m_rating_method entry.
            startActivity(ClassItemRating.newIntent(getActivity(), getString(R.string.vs_select_evaluate_mode_category_title), groupId, groupNumber, rankMethod));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Both values come from the bundle given to newInstance; missing keys leave them null.
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the registration in onActivityCreated, so the receiver
        // lives only as long as the view.
        if (receiver != null) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
            lbm.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 点击评分项之后的跳转列表
     *
     * @param parent   父控件
     * @param view     所点的项的视图
     * @param position 所点的项的位置
     * @param id       所点的项的id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions that fall inside the list's own header views are ignored; the remaining
        // positions map directly to adapter rows.
        if ((parent instanceof ListView) && (position - ((ListView) parent).getHeaderViewsCount() < 0)) {
            return;
        }
        GroupInfo2 item = (GroupInfo2) parent.getItemAtPosition(position);
        if (item != null) {
            // The group id is converted to a string for ClassRating together with the group name
            // and rankMethod.
            startActivity(ClassRating.newIntent(getActivity(), String.valueOf(item.getId()), item.getName(), rankMethod));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.class_rating_title);
        UiHelper.setBackButton(view, this);
        UiHelper.setRightTextButton(view, R.string.vs_select_evalutate_mode_category_btn_title, this);

        // 显示当前日期
        // The date is fixed when the view is created and is not refreshed later.
        UiHelper.setSubTitle(this, DateUtils.formatDate(new Date()));
        // The list shares the lazily created adapter, which may still be empty at this point.
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(getAdapter());
    }

    /**
     * A save broadcast triggers a request with timestamp 0, the same value the first request uses
     * when no cache exists.
     */
    private final class SaveReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.soldalix.hn.yhqjyj.action.SAVE_GROUP_EVALUATES".equals(action)) {
                requestEvaluates(0L);
            }
        }
    }

    /**
     * Non-null exactly while the receiver is registered with LocalBroadcastManager.
     */
    private SaveReceiver receiver;

    /**
     * Renders one flat list in which campus header rows and group rows alternate, as
     * handleEvaluates built it.
     */
    public final class RatingAdapter extends BaseListAdapter {

        private LayoutInflater mInflater;

        private List<GroupInfo2> items;

        public RatingAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public final class SectionHolder {
            public TextView title;
        }

        public final class ItemHolder {
            public View container;
            public TextView key;
            public TextView value;
        }

        /**
         * Recycled views are reused per type because getViewTypeCount reports two types, so the
         * tag on convertView always matches the holder class expected here.
         */
        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            int itemViewType = getItemViewType(position);
            GroupInfo2 item = (GroupInfo2) getItem(position);
            switch (itemViewType) {
                case 0: {
                    SectionHolder holder;
                    if (v == null) {
                        v = mInflater.inflate(R.layout.list_section_item, parent, false);
                        holder = new SectionHolder();
                        holder.title = (TextView) v.findViewById(R.id.section_title);
                        v.setTag(holder);
                    } else {
                        holder = (SectionHolder) v.getTag();
                    }

                    holder.title.setText(StringUtils.nullToEmpty(item.getName()));

                    break;
                }
                case 1: {
                    ItemHolder holder;
                    if (v == null) {
                        v = mInflater.inflate(R.layout.pref_item_a, parent, false);
                        holder = new ItemHolder();
                        holder.container = v.findViewById(R.id.item);
                        holder.key = (TextView) v.findViewById(R.id.key);
                        holder.value = (TextView) v.findViewById(R.id.value);
                        v.setTag(holder);
                    } else {
                        holder = (ItemHolder) v.getTag();
                    }

                    holder.key.setText(StringUtils.nullToEmpty(item.getName()));
                    holder.value.setText(StringUtils.nullToEmpty(item.getSummary()));
                    int drawable;
                    // A group row loses its divider when it ends a section: either it is the last
                    // row or the next row is a header. For the rows [A, g1, g3, B, g2], g1 gets
                    // the full divider while g3 and g2 get none.
                    if (position == getCount() - 1) {
                        drawable = R.drawable.bg_pref_item_divider_none;
                    } else {
                        drawable = getItemViewType(position + 1) == 0 ? R.drawable.bg_pref_item_divider_none : R.drawable.bg_pref_item_divider_full;
                    }

                    UiHelper.setBackground(holder.container, drawable);
                    break;
                }
            }
            return v;
        }

        @Override
        public int getCount() {
            // Returns 0 until setItems has been called, so the list shows nothing before the first
            // reply.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * The list is stored by reference; callers must call notifyDataSetChanged afterwards, as
         * handleEvaluates does.
         */
        public void setItems(ArrayList<GroupInfo2> items) {
            this.items = items;
        }

        @Override
        public int getItemViewType(int position) {
            GroupInfo2 item = (GroupInfo2) getItem(position);
            // A row with no id is a section header (0); any other row is a group (1).
            return item.getId() == null ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Header rows are disabled, so onItemClick only ever receives group rows.
         */
        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) != 0;
        }
    }

}
