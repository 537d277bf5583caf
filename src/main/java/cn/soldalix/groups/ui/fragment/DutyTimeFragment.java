/*
 * Lets the user tick duty days in a list and returns the choice as JSON. onCreate parses an
 * earlier choice from the "text" argument into selectedIds and selectedTimes, both keyed by each
 * item's time string. onActivityCreated fills the list with eight generated days and passes
 * selectedIds to DutyTimeAdapter, which checks a row when its time is in that list. Each tap
 * toggles the time in both collections and rebinds the list, and the confirm button serializes the
 * selected items through DutyTimeData back to the caller under "text".
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.ui.adapter.BaseListAdapter;
import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;
import cn.ipipa.android.framework.ui.view.widget.CheckableLayout;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.transport.data.DutyDayItem;
import cn.soldalix.groups.logic.transport.data.DutyTimeData;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DutyTimeFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Selected items keyed by time string. A saved time keeps the item parsed from the argument
     * until it is toggled off and on again; after that it holds the list's generated item.
     */
    private HashMap<String, DutyDayItem> selectedTimes;
    /**
     * Same keys as selectedTimes; the adapter holds this list to draw the checkmarks.
     */
    private ArrayList<String> selectedIds;
    private DutyTimeAdapter adapter;

    /**
     * Created lazily, so onViewCreated and onActivityCreated share one adapter whichever calls
     * first.
     */
    private DutyTimeAdapter getAdapter() {
        if (adapter == null) {
            adapter = new DutyTimeAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * 值班时段设置界面
     * <p/>
     * 参数:
     * <ul>
     * <li>text:已选值班时段</li>
     * </ul>
     */
    public static DutyTimeFragment newInstance(Bundle bundle) {
        DutyTimeFragment f = new DutyTimeFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<DutyDayItem> data = new ArrayList<DutyDayItem>();
        Date date = new Date();
        // Eight days are built from the same current time, with index i from 0 to 7 passed to
        // DateUtils.buildDutyDay.
        for (int i = 0; i < 8; i++) {
            data.add(DateUtils.buildDutyDay(getActivity(), date, i));
        }
        adapter = getAdapter();
        adapter.setData(data);
        // When nothing was saved or tapped yet, selectedIds is null and every row shows unchecked.
        adapter.setCheckedIds(selectedIds);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:{
                // An empty selection shows a toast and keeps the screen open.
                if (selectedTimes == null || selectedTimes.isEmpty()) {
                    showToast(R.string.duty_time_select_toast);
                    break;
                }
                // HashMap iteration order is unspecified, so the order of the saved times need not
                // match the list order or the tap order.
                Iterator<Map.Entry<String, DutyDayItem>> it = selectedTimes.entrySet().iterator();
                List<DutyDayItem> times = new ArrayList<DutyDayItem>();
                while (it.hasNext()) {
                    Map.Entry<String, DutyDayItem> entry = it.next();
                    DutyDayItem item = entry.getValue();
                    times.add(item);
                }

                DutyTimeData duty = new DutyTimeData();
                duty.setTimes(times);
                String text = duty.toJson();
                Intent result = new Intent();
                result.putExtra("text", text);
                finishWithResult(result);
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // If fromJson yields null, both collections stay null; a parsed result with an empty times
        // list creates only selectedTimes.
        if (bundle.containsKey("text")) {
            String text = bundle.getString("text");
            if (!StringUtils.isEmpty(text)) {
                DutyTimeData duty = DutyTimeData.fromJson(text);
                if (duty != null) {
                    List<DutyDayItem> txtChildren = duty.getTimes();
                    if (selectedTimes == null) {
                        selectedTimes = new HashMap<String, DutyDayItem>();
                    }
                    if (txtChildren != null && !txtChildren.isEmpty()) {
                        selectedIds = new ArrayList<String>();
                        for (DutyDayItem item : txtChildren) {
                            // Each item's time string is its id in both collections.
                            String id = item.getTime();
                            selectedIds.add(id);
                            selectedTimes.put(id, item);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiHelper.setTitle(this, getString(R.string.duty_time_title));
        UiHelper.setBackButton(view, this);
        UiHelper.setRightButton(view, R.drawable.ic_ok, this);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(getAdapter());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header rows are ignored, because the position minus the header count must be
        // zero or more; views other than ListView skip the check.
        if (!(parent instanceof ListView)
                || position - ((ListView) parent).getHeaderViewsCount() >= 0) {
            DutyDayItem item = (DutyDayItem) parent.getItemAtPosition(position);
            if (item != null) {
                if (selectedIds == null) {
                    selectedIds = new ArrayList<String>();
                }
                if (selectedTimes == null) {
                    selectedTimes = new HashMap<String, DutyDayItem>();
                }
                String itemId = item.getTime();
                // A known time is removed from both collections and a new one is added to both, so
                // the two stay in step.
                if (selectedIds.contains(itemId)) {
                    selectedIds.remove(itemId);
                    selectedTimes.remove(itemId);
                } else {
                    selectedIds.add(itemId);
                    selectedTimes.put(itemId, item);
                }

                adapter = getAdapter();
                adapter.setCheckedIds(selectedIds);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds DutyDayItem rows into the select_list_item layout, showing each item's time and a
     * checkbox that is checked when that time is in mCheckedIds.
     */
    public final class DutyTimeAdapter extends BaseListAdapter {

        private ArrayList<String> mCheckedIds;

        public DutyTimeAdapter(Context context) {
            super(context);
        }

        @Override
        public ListItemHolder createViewHolder() {
            return new ViewHolder();
        }

        @Override
        public View createView(ListItemHolder holder, ViewGroup parent) {
            ViewHolder realHolder = (ViewHolder) holder;

            View view = getInflater().inflate(R.layout.select_list_item, parent, false);
            realHolder.groupView = view.findViewById(R.id.group);
            realHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            realHolder.textView = (TextView) view.findViewById(R.id.text);
            ((CheckableLayout) realHolder.groupView).setCheckBox(realHolder.checkBox);
            return view;
        }

        @Override
        public void bindView(ListItemHolder holder, Object data, int position) {
            ViewHolder realHolder = (ViewHolder) holder;

            DutyDayItem item = (DutyDayItem) data;
            // toDisplayText is applied only for display; the raw time is the key checked below.
            realHolder.textView.setText(StringUtils.toDisplayText(item.getTime()));
            if (mCheckedIds != null && mCheckedIds.contains(item.getTime())) {
                realHolder.checkBox.setChecked(true);
            } else {
                realHolder.checkBox.setChecked(false);
            }
        }

        public void setCheckedIds(ArrayList<String> ids) {
            // Stores the caller's list by reference, so later changes to it show at the next
            // rebind.
            this.mCheckedIds = ids;
        }

        public final class ViewHolder implements ListItemHolder {
            View groupView;
            CheckBox checkBox;
            TextView textView;
        }
    }
}
