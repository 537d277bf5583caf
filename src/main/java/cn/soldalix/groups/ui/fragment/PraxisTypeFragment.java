/*
 * Lets the user tick question types and difficulties for one group, then saves and returns them as
 * a PraxisFilter. onActivityCreated loads the ids of the saved filter into checkedIds and shows
 * the cached "41_43" list. It then asks the server for changes since the cached timestamp, and the
 * response goes to onMessageReceived. Taps toggle ids in checkedIds. Confirm builds one category
 * per item type from the rows now shown and saves it under the same user, group and owner keys
 * used for reading.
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

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.transport.data.PraxisFilter;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.adapter.ItemTypeListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Picks the question types ("42" items, filed under "41") and difficulties ("44" items, filed
 * under "43") the practice list shows. The choice is saved as the group's PraxisFilter and returned
 * as its JSON under "text".
 */
public final class PraxisTypeFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private String groupNumber;
    /**
     * From "my_self" (false when absent); it picks the owner key of the stored filter through
     * getOwner.
     */
    private boolean mySelf;
    private ListView listView;
    /**
     * Created lazily by getAdapter, which is the only way it is reached.
     */
    private TypeAdapter adapter;
    /** Ids of the checked items. */
    private HashSet<Long> checkedIds = new HashSet<Long>();

    public static PraxisTypeFragment newInstance(Bundle args) {
        PraxisTypeFragment f = new PraxisTypeFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Lazy creation means onViewCreated and any later caller get the same adapter.
     */
    private TypeAdapter getAdapter() {
        if (adapter == null) {
            adapter = new TypeAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * The current user's id when mySelf is set, otherwise an empty string; reading and saving both
     * use it, so they address the same stored filter.
     */
    private String getOwner() {
        return mySelf ? UserInfo.getInstance().getUserId() : "";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        mySelf = args.getBoolean("my_self");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.screens_course_praxis_type_title);
        UiHelper.setBackButton(view, this);
        UiHelper.setRightTextButton(view, R.string.common_confirm, this);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = UserInfo.getInstance().getUserId();
        PraxisFilter filter = UserPrefs.getPraxisFilter(getActivity(), userId, groupNumber, getOwner());
        if (filter != null && filter.getCategories() != null) {
            for (PraxisFilter.Category category : filter.getCategories()) {
                if (category.getItems() != null) {
                    for (MemberItem m : category.getItems()) {
                        // Items from the saved filter pre-check their ids, before any row is
                        // shown.
                        checkedIds.add(m.getId());
                    }
                }
            }
        }
        // Stays 0 when there is no usable cache or the cached timestamp is null.
        long timestamp = 0;
        ResourceListResponse r = CacheHelper.readCache(getActivity(), userId,
                CategoryTransport.categoryName(userId, "41_43"), ResourceListResponse.class);
        // Only a cache with code 1 and at least one item is shown and supplies a timestamp.
        if (r != null && r.getCode() == 1 && r.getItems() != null && !r.getItems().isEmpty()) {
            if (r.getTimestamp() != null) {
                timestamp = r.getTimestamp();
            }
            showItems(r.getItems());
        }
        ensureResultHandler();
        new CategoryTransport(getActivity()).queryCategory(userId, timestamp, "41_43", new ResponseCallback(this));
    }

    /**
     * Lists the types under one title and the difficulties under another.
     */
    private void showItems(List<MemberItem> values) {
        // Each list starts with its section title, a String. For items typed 42, 44, 42 the rows
        // become: types title, first item, third item, levels title, second item. Items of any
        // other type are left out.
        ArrayList<Object> types = new ArrayList<Object>();
        ArrayList<Object> levels = new ArrayList<Object>();
        types.add(getString(R.string.screens_course_praxis_types));
        levels.add(getString(R.string.screens_course_praxis_levels));
        for (MemberItem m : values) {
            if ("42".equals(m.getType())) {
                types.add(m);
            } else if ("44".equals(m.getType())) {
                levels.add(m);
            }
        }
        // The levels, title included, follow the types in one row list.
        types.addAll(levels);
        TypeAdapter a = getAdapter();
        // The rows are replaced as a whole while checkedIds is kept, so ticks survive a refresh.
        a.setRows(types);
        a.notifyDataSetChanged();
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }
        // Responses with any other request code are ignored here.
        if (response.getHeader().getRequestCode() == 1280) {
            ResourceListResponse data = (ResourceListResponse) response.getData();
            if (data == null || data.getCode() != 1) {
                // A missing body or a code other than 1 shows an error and leaves the rows as they
                // are.
                UiHelper.showResponseError(this, getActivity(), response, 0);
                return;
            }
            // An unchanged list since the cached timestamp comes back empty.
            if (data.getItems() != null && !data.getItems().isEmpty()) {
                showItems(data.getItems());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Section titles are Strings, so tapping them changes nothing.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof MemberItem) {
            Long itemId = ((MemberItem) item).getId();
            // Toggles: remove returns false when the id was not checked, and then it is added.
            // Tapping id 7 twice checks and then unchecks it.
            if (!checkedIds.remove(itemId)) {
                checkedIds.add(itemId);
            }
            // Redraws so each checkbox shows the new set.
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            // With no rows shown, the screen closes without saving or returning a result.
            if (getAdapter().getCount() == 0) {
                getActivity().onBackPressed();
                return;
            }
            PraxisFilter filter = new PraxisFilter();
            List<PraxisFilter.Category> categories = new ArrayList<PraxisFilter.Category>();
            // Both categories are always added, even when one has no checked items.
            categories.add(buildCategory("41", "42"));
            categories.add(buildCategory("43", "44"));
            filter.setCategories(categories);
            UserPrefs.savePraxisFilter(getActivity(), UserInfo.getInstance().getUserId(), groupNumber,
                    getOwner(), filter);
            Intent data = new Intent();
            // The returned JSON is the same filter object that was just saved.
            data.putExtra("text", JsonHelper.getGson().toJson(filter));
            finishWithResult(data);
        }
    }

    /**
     * The checked items of one item type, filed under the category type.
     */
    private PraxisFilter.Category buildCategory(String type, String itemType) {
        List<MemberItem> items = new ArrayList<MemberItem>();
        // Reads the adapter's rows directly, so items keep their on-screen order.
        for (Object o : getAdapter().rows) {
            if (o instanceof MemberItem && itemType.equals(((MemberItem) o).getType())
                    && checkedIds.contains(((MemberItem) o).getId())) {
                items.add((MemberItem) o);
            }
        }
        PraxisFilter.Category category = new PraxisFilter.Category();
        category.setType(type);
        category.setItems(items);
        return category;
    }

    /**
     * Section titles (type 0) and checkable items (type 1).
     */
    private final class TypeAdapter extends ItemTypeListAdapter {
        private final LayoutInflater inflater;
        /**
         * Starts empty, so getCount is 0 until showItems runs.
         */
        private List<Object> rows = new ArrayList<Object>();

        TypeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        void setRows(List<Object> rows) {
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // 1 for a MemberItem row and 0 for a section title; getItemView and isItemEnabled
            // receive a type with the same meaning.
            return rows.get(position) instanceof MemberItem ? 1 : 0;
        }

        @Override
        protected boolean isItemEnabled(int position, int type) {
            // Only item rows are enabled; section titles are not.
            return type == 1;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent, int type) {
            if (type == 0) {
                // A recycled view is reused only when given, otherwise the section layout is
                // inflated.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.section_title)).setText(String.valueOf(rows.get(position)));
                return convertView;
            }
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.select_list_item, parent, false);
            }
            MemberItem item = (MemberItem) rows.get(position);
            ((TextView) convertView.findViewById(R.id.text)).setText(StringUtils.nullToEmpty(item.getName()));
            ((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(checkedIds.contains(item.getId()));
            return convertView;
        }
    }
}
