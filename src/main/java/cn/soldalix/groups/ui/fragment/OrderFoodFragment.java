/*
 * Meal-ordering screen. onCreate reads the arguments, parses the JSON order info and, for
 * non-managers, collects the counts already ordered per food id into countMap. onActivityCreated
 * binds any cached menu and then requests the menu (reply id 6147). bindItems merges the stored
 * counts into the items and hands them to OrderFoodAdapter. A non-manager who may order taps a row
 * to open a count dialog, and OK sends the order (reply id 6145). After one accepted order, the
 * back button finishes with a result instead of plain back navigation.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.ui.view.widget.CheckableLayout;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.logic.CookbookLogic;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.CookbookDetailResp;
import cn.soldalix.groups.logic.transport.data.OrderRequest;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.HashMap;
import java.util.List;

/**
 * 点餐
 */
public final class OrderFoodFragment extends BaseFragment implements DialogInterface.OnDismissListener,
        View.OnClickListener, AdapterView.OnItemClickListener {
    private String title;
    private String subTitle;
    private String groupNumber;
    private ListView listView;
    private OrderFoodAdapter adapter;
    /** 选择点餐项 */
    private ResourceListResponse.MemberItem selectedItem;
    private String categoryId;
    /** 餐单id */
    private String infoId;
    /** 是否管理员 */
    private boolean isManager;
    /** 是否可以点餐 */
    private boolean arrowOrder;

    private Dialog dialog;
    /** 点餐数 */
    private TextView countView;
    /** 点餐请求是否成功过 */
    private boolean submitted = false;
    /** 后台已点餐数据信息 */
    private CookbookDetailResp.OrderInfoData orderInfo;

    /** 是否管理员key */
    public static String managerKey = "isManager";
    /** 是否可以点餐key */
    public static String arrowOrderKey = "arrow_order";

    /**
     * Food id mapped to the count already ordered, taken from orderInfo in onCreate. It stays null
     * for managers and when the order info lists no counts, and bindItems checks for both.
     */
    private HashMap<Long, Integer> countMap;

    public static OrderFoodFragment newInstance(Bundle args){
        OrderFoodFragment f = new OrderFoodFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Created lazily on first use. isManager is read at that moment, so it must already be set by
     * onCreate; the adapter keeps that mode for its whole life.
     */
    private OrderFoodAdapter getAdapter() {
        if (adapter == null) {
            adapter = new OrderFoodAdapter(getActivity(), isManager);
        }
        return adapter;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pref_sub_list_view, container, false);
        return view;
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // A reply can arrive after the fragment is detached. getActivity() would then be null for
        // the error dialog and the adapter, so the reply is dropped.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            // 点餐
            case 6145: {
                AvatarUploadResponse r = (AvatarUploadResponse) response.getData();
                if (r == null || r.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                } else {
                    submitted = true;
                }
                break;
            }

            // 请求订餐详情返回
            case 6147: {
                ResourceListResponse r = (ResourceListResponse) response.getData();
                if (r == null || r.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                } else {
                    bindItems(r.getItems());
                }
                break;
            }
        }

    }

    /** 绑定数据
     * @param items 数据集
     * */
    private void bindItems(List<ResourceListResponse.MemberItem> items) {

        // Counts from countMap overwrite the counts on matching items; items whose id is not in
        // the map keep their own count. Example: with countMap {12→2}, the item with id 12 gets
        // count 2. Managers skip this merge.
        if (!isManager) {
            if (countMap != null && !countMap.isEmpty()) {
                for (ResourceListResponse.MemberItem item : items) {
                    Long memberId = item.getId();
                    if (countMap.containsKey(memberId)) {
                        Integer count = countMap.get(memberId);
                        item.setCount(count);
                    }
                }
            }
        }

        OrderFoodAdapter adapter = getAdapter();
        // The adapter keeps the list reference itself, so later changes to an item's count show up
        // after notifyDataSetChanged.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cache key combines the user id and infoId. A cached response with code 1 is shown at
        // once, so the list has content before the network reply arrives.
        String cacheKey = CookbookLogic.listCacheKey(UserInfo.getInstance().getUserId(), infoId);
        ResourceListResponse cacheResponse = null;
        
        cacheResponse = CacheHelper.readCache(getActivity(),
                UserInfo.getInstance().getUserId(), cacheKey, ResourceListResponse.class);
        if (cacheResponse != null && cacheResponse.getCode() == 1) {
            bindItems(cacheResponse.getItems());
        }
        // 请求订餐详情
        ensureResultHandler();
        CookbookLogic logic = new CookbookLogic(getActivity());
        logic.requestOrderDetail(UserInfo.getInstance().getUserId(), infoId, new ResponseCallback(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            // After at least one accepted order, the screen finishes with an empty result Intent
            // so the caller gets a result. Otherwise it goes through normal back handling.
            if (submitted) {
                finishWithResult(new Intent());
            } else {
                Activity a = getActivity();
                a.onBackPressed();
            }
        } else if (id == R.id.add) {

            // The dialog's count text is the running value, and empty text counts as 0. Example:
            // "3" becomes "4", and "" becomes "1".
            if (selectedItem != null) {
                String str = countView.getText().toString();

                int count = 0;

                if (!StringUtils.isEmpty(str)) {
                    count = Integer.parseInt(str);
                }

                count++;
                countView.setText(String.valueOf(count));
            }

        } else if (id == R.id.remove) {

            if (selectedItem != null) {
                String str = countView.getText().toString();

                int count = 0;

                if (!StringUtils.isEmpty(str)) {
                    count = Integer.parseInt(str);
                }

                // The count never drops below zero: "1" becomes "0", and "0" stays "0".
                if (count > 0) {
                    count--;
                    countView.setText(String.valueOf(count));
                }
            }
        } else if (id == R.id.cancel) {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (id == R.id.ok) {
            // Both a tapped item and parsed order info are needed. orderInfo stays null when
            // onCreate found no group or could not parse the text.
            if (selectedItem == null || orderInfo == null) {
                return;
            }

            String str = countView.getText().toString();
            int count = 0;

            if (!StringUtils.isEmpty(str)) {
                count = Integer.parseInt(str);
            }

            OrderRequest orderRequest = new OrderRequest();
            OrderRequest.UserOrder order = new OrderRequest.UserOrder();

            // The user id must parse as a long. A non-numeric id prints the stack trace and
            // returns before any request or dialog dismissal.
            try {
                order.setUserId(Long.parseLong(UserInfo.getInstance().getUserId()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }

            order.setFoodId(selectedItem.getId());
            order.setCount(count);
            ensureResultHandler();
            // The school id comes from categoryId, which onCreate read from the group record.
            order.setSchoolId(categoryId);
            orderRequest.setUserOrder(order);
            // The item's count and the list are updated before the server replies, so the new
            // count shows at once. A failed reply later shows an error but does not touch this
            // count.
            selectedItem.setCount(count);
            getAdapter().notifyDataSetChanged();

            ensureResultHandler();
            CookbookLogic logic = new CookbookLogic(getActivity());
            logic.requestUserOrder(UserInfo.getInstance().getUserId(), orderRequest.toJson12(), new ResponseCallback(this));

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are set by newInstance and read here without a null check. The "text"
        // entry carries the order info as JSON.
        Bundle data = getArguments();
        title = data.getString("title");
        subTitle = data.getString("sub_title");
        groupNumber = data.getString("group_number");
        isManager = data.getBoolean(OrderFoodFragment.managerKey, false);
        arrowOrder = data.getBoolean(OrderFoodFragment.arrowOrderKey, false);

        // Everything below runs only when a group record is found. Without one, infoId, orderInfo
        // and countMap all stay null.
        DbSqlUtils.GroupInfo2 groupInfo = DbSqlUtils.GroupInfo2.query(getActivity(),
                DbTables.GroupContract.userId, groupNumber, UserInfo.getInstance().getUserId());

        if (groupInfo != null) {
            categoryId = groupInfo.getSchoolId();

            String text = data.getString("text");

            // Missing text, unparsable JSON or an order info without an id each close the screen
            // and return early.
            if (StringUtils.isEmpty(text)) {
                closeSelf();
                return;
            }

            orderInfo = CookbookDetailResp.OrderInfoData.fromJson(text);

            if (orderInfo == null) {
                closeSelf();
                return;
            }

            if (orderInfo.getId() == null) {
                closeSelf();
                return;
            }

            infoId = String.valueOf(orderInfo.getId());

            // 管理员不需要管理点餐数据
            if (!isManager) {
                List<CookbookDetailResp.OrderCountItem> items = orderInfo.getCountItems();

                if (items != null && !items.isEmpty()) {
                    // Rows with a null food id or a null count are skipped. For a repeated food id
                    // the later row wins: (7,1) then (7,3) leaves 7→3.
                    countMap = new HashMap<Long, Integer>();
                    for (CookbookDetailResp.OrderCountItem item : items) {
                        Long memberId = item.getFoodId();
                        if (memberId == null) {
                            continue;
                        }

                        Integer count = item.getCount();
                        if (count == null) {
                            continue;
                        }

                        if (countMap.containsKey(memberId)) {
                            countMap.remove(memberId);
                        }

                        countMap.put(memberId, count);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed and released together with the view, so it cannot outlive the
        // list it edits.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // A negative adjusted position means a header view was tapped, and headers carry no
            // menu item.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        // getItemAtPosition takes the header offset into account. Section rows of type "31" are
        // disabled by the adapter and do not normally reach this method.
        ResourceListResponse.MemberItem item = (ResourceListResponse.MemberItem) parent.getItemAtPosition(position);

        if (item == null) {
            return;
        }

        if (item == null) {
            return;
        }

        selectedItem = item;

        // A new dialog is built for each tap and replaces the stored reference. countView then
        // points to this dialog's count field, which the add, remove and OK handlers read.
        dialog = new Dialog(getActivity(), R.style.dialog);

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.order_food_view, null);

        dialogView.findViewById(R.id.cancel).setOnClickListener(this);
        dialogView.findViewById(R.id.ok).setTag(item);
        dialogView.findViewById(R.id.ok).setOnClickListener(this);
        dialogView.findViewById(R.id.add).setOnClickListener(this);
        dialogView.findViewById(R.id.remove).setOnClickListener(this);
        countView = (TextView) dialogView.findViewById(R.id.count);

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(StringUtils.nullToEmpty(item.getName()));


        // An item with no count opens at "1"; otherwise the dialog starts at the item's count, for
        // example "2".
        if (item.getCount() == null) {
            countView.setText("1");
        } else {
            countView.setText(String.valueOf(item.getCount()));
        }
        dialog.setContentView(dialogView);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackButton(view, this);
        UiHelper.setTitle(this, StringUtils.nullToEmpty(title));
        UiHelper.setSubTitle(this, StringUtils.nullToEmpty(subTitle));

        listView = (ListView) view.findViewById(R.id.list);

        // Rows are tappable only for non-managers when ordering is allowed (arrowOrderKey).
        // Managers and read-only users see the list without a dialog.
        if (!isManager) {
            if (arrowOrder) {
                listView.setOnItemClickListener(this);
            }
        }

        listView.setAdapter(getAdapter());
        Activity a = getActivity();
        UiHelper.setupListView(listView, a, -1, null);
    }

    /**
     * Adapter with two row types. Items whose type is "31" are disabled section titles (view type
     * 0); all others are food rows (view type 1) showing name, price, count, a checked state and
     * spacing margins.
     */
    public static final class OrderFoodAdapter extends BaseAdapter {

        /**
         * Both values are read once from dimension resources. leftPadding sets a food row's left
         * margin, and dividerHeight sets the other margins and the gap between rows.
         */
        private int leftPadding;
        private int dividerHeight;

        private LayoutInflater inflater;
        private Context context;
        private boolean managerMode; // 是否是管理员

        public OrderFoodAdapter(Context context, boolean managerMode) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.managerMode = managerMode;
            final Resources res = context.getResources();
            leftPadding = res.getDimensionPixelSize(R.dimen.cook_book_item_left);
            dividerHeight = res.getDimensionPixelSize(R.dimen.cook_book_line);
        }

        public final class SectionHolder {
            TextView titleView;
        }

        public final class ItemHolder {
            /** 根布局 */
            View rootView;
            /** 选中状态 */
            CheckableLayout checkBox;
            TextView nameView;
            TextView priceView;
            TextView countView;
        }

        private List<ResourceListResponse.MemberItem> items;

        public void setItems(List<ResourceListResponse.MemberItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids are not stable across data changes.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            ResourceListResponse.MemberItem item = (ResourceListResponse.MemberItem) getItem(position);
            // A null item or any type other than "31" counts as a food row. getViewTypeCount
            // returns 2 to match these two values so that recycled views fit their type.
            return item != null && "31".equals(item.getType()) ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            ResourceListResponse.MemberItem item = (ResourceListResponse.MemberItem) getItem(position);
            // Section rows are disabled, so a ListView does not report clicks on them.
            return item == null || !"31".equals(item.getType());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int type = getItemViewType(position);

            switch (type) {
                // 分组
                case 0: {
                    SectionHolder holder;

                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);

                        holder = new SectionHolder();

                        holder.titleView = (TextView) convertView.findViewById(R.id.section_title);
                        convertView.setTag(holder);
                    } else {
                        holder = (SectionHolder) convertView.getTag();
                    }

                    ResourceListResponse.MemberItem item = (ResourceListResponse.MemberItem) getItem(position);
                    holder.titleView.setText(StringUtils.nullToEmpty(item.getName()));
                    break;
                }

                // 点餐项
                case 1: {
                    ItemHolder holder;

                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.food_category_item, parent, false);

                        holder = new ItemHolder();
                        holder.rootView = convertView.findViewById(R.id.root_view);
                        holder.checkBox = (CheckableLayout) convertView.findViewById(R.id.item);
                        holder.nameView = (TextView) convertView.findViewById(R.id.key);
                        holder.countView = (TextView) convertView.findViewById(R.id.value);
                        holder.priceView = (TextView) convertView.findViewById(R.id.price);
                        // The manager background is applied only when the view is inflated;
                        // recycled views already have it, because managerMode does not change.
                        if (managerMode) {
                            UiHelper.setBackground(convertView.findViewById(R.id.item), R.drawable.bg_pref_item_divider_full);
                        }

                        convertView.setTag(holder);
                    } else {
                        holder = (ItemHolder) convertView.getTag();
                    }

                    ResourceListResponse.MemberItem item = (ResourceListResponse.MemberItem) getItem(position);
                    holder.nameView.setText(StringUtils.nullToEmpty(item.getName()));

                    // The row is checked only in ordering mode with a count above zero. Managers
                    // never see checked rows.
                    if (managerMode || item.getCount() == null || item.getCount() == 0) {
                        holder.checkBox.setChecked(false);
                    } else {
                        holder.checkBox.setChecked(true);
                    }

                    if (!StringUtils.isEmpty(item.getPrice())) {
                        // The price and count texts go through format strings. An empty price and
                        // a null or zero count leave their fields blank.
                        holder.priceView.setText(context.getString(R.string.food_price_fmt, item.getPrice()));
                    } else {
                        holder.priceView.setText("");
                    }
                    if (item.getCount() == null || item.getCount() == 0) {
                        holder.countView.setText("");
                    } else {
                        holder.countView.setText(context.getString(R.string.food_count_fmt, item.getCount()));
                    }
                    ResourceListResponse.MemberItem item1 = (ResourceListResponse.MemberItem) getItem(position);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    int left = leftPadding;
                    int top = dividerHeight;
                    int right = dividerHeight;
                    int bottom = dividerHeight;
                    // A count of exactly 0 gets the full margins, including a divider-height top,
                    // and returns early. A null count does not take this path and goes on to the
                    // neighbour check.
                    if (item1.getCount() != null && item1.getCount() == 0) {
                        layoutParams.setMargins(left, top, right, bottom);
                        holder.rootView.setLayoutParams(layoutParams);
                        break;
                    }
                    // The top margin is 0 only when the previous row is a food row with a count
                    // above 0, so ordered rows that follow an ordered row sit flush. Example: a
                    // previous count of 2 gives top 0. After a section row, after an unordered
                    // row, or in the first row, the top margin is dividerHeight.
                    if (position != 0) {
                        ResourceListResponse.MemberItem item2 = (ResourceListResponse.MemberItem)
                                getItem(position - 1);

                        if ("31".equals(item2.getType())) {

                            top = dividerHeight;
                        } else {
                            if (item2.getCount() != null && item2.getCount() > 0) {
                                top = 0;
                            } else {
                                top = dividerHeight;
                            }
                        }
                    } else {

                        top = dividerHeight;
                    }
                    layoutParams.setMargins(left, top, right, bottom);
                    holder.rootView.setLayoutParams(layoutParams);
                    break;
                }

                default:
                    break;
            }

            return convertView;
        }

    }
}
