/*
 * Shows one cookbook's table as a list with two row types: rows whose type is "31" use a section
 * layout showing just the name, all others a food row with name, formatted price and count. A
 * cached response is shown first, but only when its code is 1; the request that follows is
 * answered in onMessageReceived, which replaces all rows. No row is selectable.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CookbookLogic;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.adapter.ItemTypeListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 食谱: the table of one cookbook ("msg_id"): its categories (type "31" rows) each followed by its
 * foods with their price and the number ordered. The cached table shows first, then the server's.
 */
public final class CookBookTableFragment extends BaseFragment implements View.OnClickListener {

    /**
     * From the "msg_id" argument; it keys both the cache entry and the request.
     */
    private String cookbookId;
    private String title;
    private TableAdapter adapter;

    public static CookBookTableFragment newInstance(Bundle args) {
        CookBookTableFragment f = new CookBookTableFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        cookbookId = args.getString("msg_id");
        title = args.getString("title");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, StringUtils.nullToEmpty(title));
        UiHelper.setBackButton(view, this);
        adapter = new TableAdapter(getActivity());
        ((ListView) view.findViewById(R.id.list)).setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = UserInfo.getInstance().getUserId();
        ResourceListResponse cached = CacheHelper.readCache(getActivity(), userId,
                CookbookLogic.listCacheKey(userId, cookbookId), ResourceListResponse.class);
        // A cached reply whose code is not 1 is ignored and the list stays empty until the server
        // answers.
        if (cached != null && cached.getCode() == 1) {
            showItems(cached.getItems());
        }
        // Set up before the request so the reply can reach onMessageReceived.
        ensureResultHandler();
        new CookbookLogic(getActivity()).requestOrderDetail(userId, cookbookId, new ResponseCallback(this));
    }

    private void showItems(List<MemberItem> items) {
        // Null is replaced with an empty list so getCount and getItem never meet null; the outer
        // class writes the adapter's field directly.
        adapter.items = items == null ? new ArrayList<MemberItem>() : items;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // This reply is matched by header request type 6147, and ignored after detach.
        if (!isAdded() || response.getHeader().getRequestType() != 6147) {
            return;
        }
        ResourceListResponse r = (ResourceListResponse) response.getData();
        // A failed reply shows the error and keeps whatever rows are already shown.
        if (r == null || r.getCode() != 1) {
            UiHelper.showResponseError(this, getActivity(), response, 0);
            return;
        }
        showItems(r.getItems());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Category rows (type 0) and food rows (type 1).
     */
    private final class TableAdapter extends ItemTypeListAdapter {
        private final LayoutInflater inflater;
        /**
         * Starts empty, so the adapter reports zero rows before any data arrives.
         */
        private List<MemberItem> items = new ArrayList<MemberItem>();

        TableAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns 0 for type "31" and 1 for everything else, including a null type; getItemView
         * picks the layout from this value.
         */
        @Override
        public int getItemViewType(int position) {
            return "31".equals(items.get(position).getType()) ? 0 : 1;
        }

        @Override
        protected boolean isItemEnabled(int position, int type) {
            // Every row is disabled, so taps on the list have no effect.
            return false;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent, int type) {
            MemberItem item = items.get(position);
            // Section row: only the name is filled in, null shown as empty.
            if (type == 0) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.section_title)).setText(StringUtils.nullToEmpty(item.getName()));
                return convertView;
            }
            // Food row: an empty price shows blank, any other is inserted into food_price_fmt; a
            // count of null or 0 shows blank, while 3 shows "3".
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.food_category_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.key)).setText(StringUtils.nullToEmpty(item.getName()));
            ((TextView) convertView.findViewById(R.id.price)).setText(StringUtils.isEmpty(item.getPrice()) ? ""
                    : getString(R.string.food_price_fmt, item.getPrice()));
            ((TextView) convertView.findViewById(R.id.value)).setText(item.getCount() == null || item.getCount() == 0
                    ? "" : String.valueOf(item.getCount()));
            return convertView;
        }
    }
}
