/*
 * Lists the collect items stored locally for a group and opens a message search filtered by the
 * tapped item's type code. onCreate reads the group arguments, onViewCreated binds the list and
 * its click listener, and onActivityCreated loads the items and attaches ItemAdapter. When there
 * are no items, the empty view is shown and no adapter is set. The fragment and its adapter hold
 * the same ArrayList, which onDestroyView clears.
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

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.SimpleListAdapter;
import cn.soldalix.groups.ui.adapter.TitleAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

/**
 * 群组信息搜索
 */
public final class GroupSearchFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, TitleAdapter.TitleProvider {

    private String mGroupId;
    private String mGNumber;
    private String mGroupName;
    private String mGroupType;

    private ListView mListView;
    private ItemAdapter mAdapter;
    /**
     * The same list object is handed to ItemAdapter, so changes to it show up in the adapter's
     * count and rows.
     */
    private ArrayList<DbSqlUtils.CollectItem> mItems;

    public static GroupSearchFragment newInstance(Bundle bundle) {
        GroupSearchFragment fragment = new GroupSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mItems = GroupManager.loadCollectItems(getActivity(), mGNumber, null, UserInfo.getInstance().getUserId());
        // Both null and empty results show the empty view and leave mAdapter null, so the list has
        // no adapter at all.
        if (mItems == null || mItems.isEmpty()) {
            UiHelper.setEmptyView(mListView, getView());
            return;
        }
        mAdapter = new ItemAdapter(getActivity());
        mAdapter.setItems(mItems);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public CharSequence getItemTitle(Object item) {
        // Supplies row titles for TitleAdapter; a null name becomes an empty string.
        DbSqlUtils.CollectItem model = (DbSqlUtils.CollectItem) item;
        return StringUtils.nullToEmpty(model.getName());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through ItemAdapter.getItem, so the position maps straight into
        // the shared list.
        DbSqlUtils.CollectItem item = (DbSqlUtils.CollectItem) parent.getItemAtPosition(position);
        if (item != null) {
            final ChatFragment.ChatParams builder = new ChatFragment.ChatParams(mGroupId, mGNumber, mGroupType, mGroupName);
            // The search screen gets the group identity from the arguments plus mode 2 and the
            // tapped item's type code.
            builder.setMode(2);
            builder.setTypeCode(item.getTypeCode());
            startActivity(SearchMessage.createIntent(getActivity(), builder));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mItems != null) {
            // Clearing the shared list also empties the adapter's view of it, so a later getCount
            // returns 0.
            mItems.clear();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a group name the title is left as the layout sets it.
        if (mGroupName != null)  {
            UiHelper.setTitleText(this, mGroupName);
        }
        UiHelper.setBackButton(view, this);
        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            mGroupId = bundle.getString("group_id");
            mGNumber = bundle.getString("group_number");
            mGroupName = bundle.getString("group_name");
            mGroupType = bundle.getString("group_type");
        }
    }

    final class ItemAdapter extends SimpleListAdapter {

        /**
         * Holds the fragment's list by reference; it stays null until setItems is called, and
         * getCount treats null as zero rows.
         */
        private ArrayList<DbSqlUtils.CollectItem> mItems;
        private Context mContext;
        private LayoutInflater mInflater;

        public ItemAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        private DbSqlUtils.CollectItem getItemAt(int position) {
            // No bounds check; callers must pass a position from 0 to getCount() - 1.
            return mItems.get(position);
        }

        @Override
        protected int getBackgroundResId(int position) {
            // The last row gets the background without a divider; with three items, rows 0 and 1
            // use the divider background and row 2 does not.
            int res = (position == getCount() -1)
                    ? R.drawable.bg_pref_item_divider_none
                    : R.drawable.bg_notify_list_item;
            return res;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; otherwise the holder
            // stored in its tag saves repeated findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.app_list_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);

                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DbSqlUtils.CollectItem item = getItemAt(position);
            // The icon is set on every bind, so a recycled row never keeps the previous item's
            // icon.
            ImageLoader.displayIcon(holder.icon, item.getIconUrl());
            holder.title.setText(StringUtils.nullToEmpty(item.getName()));
            return convertView;
        }

        public final void setItems(ArrayList<DbSqlUtils.CollectItem> items) {
            mItems = items;
        }

        @Override
        public final int getCount() {
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public final Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public final long getItemId(int position) {
            // Every row reports id 0; onItemClick uses the position, not the id, to find the item.
            return 0;
        }

        final class ViewHolder {
            public ImageView icon;
            public TextView title;
        }
    }

}
