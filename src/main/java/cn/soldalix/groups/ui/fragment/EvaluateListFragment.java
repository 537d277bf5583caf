/*
 * Shows one group's evaluation categories as a list and opens the per-category rating screen when
 * a row is tapped. On start it fills the list from a cached category response keyed by user and
 * group number, then asks RatingLogic for fresh data. Replies are handled by request type in
 * onMessageReceived, where type 4868 with code 1 and a non-empty item list replaces the adapter
 * data. A local broadcast receiver is registered in onActivityCreated and removed in
 * onDestroyView, and it reloads the list when the save-evaluates action is sent.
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
import cn.ipipa.android.framework.ui.adapter.BaseListAdapter;
import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.logic.RatingLogic;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.ClassCategoryRating;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.Date;

public final class EvaluateListFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView listView;
	private EvaluateListAdapter adapter;
	private String ratingType;

	private String groupId;
	private String groupNumber;

	private EvaluateBroadcastReceiver receiver;

	/**
	 * Stores the bundle as arguments; onCreate later reads group_id, group_number and ratingType
	 * from it, so callers must supply them.
	 */
	public static EvaluateListFragment newInstance(Bundle bundle) {
		EvaluateListFragment f = new EvaluateListFragment();
		f.setArguments(bundle);
		return f;
	}
	/**
	 * 列表适配器
	 */
	public static final class EvaluateListAdapter extends BaseListAdapter {

		/**
		 * 构造列表适配器
		 *
		 * @param context 上下文
		 */
		public EvaluateListAdapter(Context context) {
			super(context);
		}

		/**
		 * 返回新的列表项控件
		 * @return 列表项控件
		 */
		@Override
		public ListItemHolder createViewHolder() {
			return new EvaluateViewHolder();
		}

		/**
		 * 构造列表项
		 *
		 * @param holder 列表项控件
		 * @param parent 列表项容器
		 * @return 列表项子控件
		 */
		@Override
		public View newView(ListItemHolder holder, ViewGroup parent) {
			EvaluateViewHolder h = (EvaluateViewHolder) holder;
			// The holder keeps the row container and both text views, so bindView can fill them
			// without looking them up again.
			View convertView = getInflater().inflate(R.layout.pref_item_a, parent, false);
			h.itemView = convertView.findViewById(R.id.item);
			h.keyText = (TextView) convertView.findViewById(R.id.key);
			h.valueText = (TextView) convertView.findViewById(R.id.value);
			return convertView;
		}

		/**
		 * 绑定数据
		 *
		 * @param holder 列表项控件
		 * @param object 数据
		 * @param position 数据索引
		 */
		@Override
		public void bindView(ListItemHolder holder, Object object, int position) {
			EvaluateViewHolder h = (EvaluateViewHolder) holder;
			MemberItem item = (MemberItem) object;
			String itemType = item.getType();
			// Items of type "2" show their name and value through a format string, other types
			// show the bare name; the value column is filled the same way for both.
			if(!"2".equals(itemType)) {
				h.keyText.setText(StringUtils.emptyIfNull(item.getName()));
			} else {
				// 未填写温度时使用默认温度
				String temperature = item.getValue();
				// An empty value is replaced by the default string resource and written back into
				// the item, so the value column below also shows the default.
				if(StringUtils.isEmpty(temperature)) {
					temperature = getContext().getString(R.string.default_temperature);
					item.setValue(temperature);
				}
				h.keyText.setText(getContext().getString(R.string.temperature_name_fmt, item.getName(), temperature));
			}
			h.valueText.setText(StringUtils.emptyIfNull(item.getValue()));

		}

		public static final class EvaluateViewHolder implements ListItemHolder {
			public View itemView;
			public TextView keyText;
			public TextView valueText;
		}
	}

	/**
	 * Created lazily so onViewCreated and refreshList share one adapter, whichever of them runs
	 * first.
	 */
	private EvaluateListAdapter getAdapter() {
		if(adapter == null) {
			adapter = new EvaluateListAdapter(getActivity());
		}
		return adapter;
	}

	/**
	 * onActivityCreated may pass null here when the cache holds no categories.
	 */
	private void refreshList(ArrayList<MemberItem> list) {
		EvaluateListAdapter evaluateAdapter = getAdapter();
		evaluateAdapter.setData(list);
		evaluateAdapter.notifyDataSetChanged();
	}

	/**
	 * 返回内容区域的View
	 *
	 * @param inflater  布局生成器
	 * @param container 父控件
	 */
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pref_sub_list_view, container, false);
	}
	/**
	 * 加载评价名称
	 */
	protected final void loadEvaluates(String userId) {
		ensureResultHandler();
		// The reply is handled by its request type in onMessageReceived.
		new RatingLogic(getActivity()).requestRatingCategory(userId, groupNumber, new ResponseCallback(this));
	}
	/**
	 * 处理请求响应
	 * @param resp 请求响应
	 */
	@Override
	protected void onMessageReceived(TransportResponse resp) {
		super.onMessageReceived(resp);

		// Replies can arrive after the fragment is detached, when getActivity() and the views are
		// gone, so they are dropped.
		if (!isAdded()) {
			return;
		}
		switch (resp.getRequest().getType()) {
			case 1284:
				ResourceListResponse categoryResp = (ResourceListResponse) resp.getData();
				if (categoryResp != null && categoryResp.getCode() == 1) {
					String userId = UserInfo.getInstance().getUserId();
					loadEvaluates(userId);
				} else {
					UiHelper.showResponseError(this, getActivity(), resp, 0);
				}
				break;
			case 4868:

				ResourceListResponse sResp = (ResourceListResponse) resp.getData();
				if (sResp != null && sResp.getCode() == 1) {
					ArrayList<MemberItem> mem = sResp.getItems();
					// An empty or missing item list leaves the current rows on screen, for example
					// the cached ones, instead of clearing them.
					if (mem != null && !mem.isEmpty()) {
						refreshList(sResp.getItems());

					}
				}
				break;
			default:
				break;
		}

	}

	/**
	 * 初始化完成
	 *
	 * @param savedInstanceState 参数
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String userId = UserInfo.getInstance().getUserId();
		// The cache key combines user id and group number, so cached categories are read per user
		// and per group.
		String key = RatingLogic.ratingCategoryKey(userId, groupNumber);

		ResourceListResponse categoryResp = CacheHelper.readCache(
				getActivity(), userId, key, ResourceListResponse.class);

		ArrayList<MemberItem> category = null;
		if(categoryResp != null) {
			category = categoryResp.getItems();
			Long time = categoryResp.getTime();
			if (category != null && !category.isEmpty()&& time != null) {
			}
		}
		// Cached rows are shown first, so the list is filled before the network reply arrives.
		refreshList(category);

		loadEvaluates(userId);

		// The null check keeps a second onActivityCreated from registering another receiver;
		// onDestroyView clears the field so the next view can register again.
		if(receiver == null) {
			receiver = new EvaluateBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.soldalix.hn.yhqjyj.action.SAVE_GROUP_EVALUATES");
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
		}
	}

	/**
	 * 处理点击事件
	 *
	 * @param v 被点击的View
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			// Both the back button and the right title button leave the screen.
			case R.id.title_left_img_btn:// 返回按钮
			case R.id.title_right_btn:
				getActivity().onBackPressed();
				break;
		}
	}

	/**
	 * 初始化，在所有控件生成之前进行。
	 *
	 * @param savedInstanceState 保存的信息
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// getArguments() must be non-null here; a fragment created without arguments throws a
		// NullPointerException.
		groupId = args.getString("group_id");
		groupNumber = args.getString("group_number");
		ratingType = args.getString("ratingType");

	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering here pairs with the registration in onActivityCreated, so no reload
		// broadcast reaches a fragment without a view.
		if(receiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on header positions are ignored; getItemAtPosition accounts for headers itself, so
		// the raw position is passed to it.
		if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
			return;
		}
		Object o = parent.getItemAtPosition(position);
		if (o != null) {
			MemberItem item = (MemberItem) o;
			// Opens the rating screen for the tapped category and passes its id as a string,
			// together with the group number and rating type.
			startActivity(ClassCategoryRating.newIntent(getActivity(), String.valueOf(item.getId()), item.getName(), groupNumber, ratingType));
		}

	}
	/**
	 * 内容试图创建完成。所有控件都被创建才进行。
	 *
	 * @param view               内容试图
	 * @param savedInstanceState 保存的信息
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UiHelper.setTitle(this, getString(R.string.vs_select_evaluate_mode_category_title));
		UiHelper.setRightButton(view, R.string.vs_select_evaluate_mode_group_btn_title, this);

		UiHelper.setBackButton(view, this);
		UiHelper.setSubTitle(this, DateUtils.formatDate(new Date()));

		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(this);

		listView.setAdapter(getAdapter());

	}

	private final class EvaluateBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the action registered in onActivityCreated triggers a reload for the current
			// user.
			if ("cn.soldalix.hn.yhqjyj.action.SAVE_GROUP_EVALUATES".equals(action)) {
				String userId = UserInfo.getInstance().getUserId();
				loadEvaluates(userId);
			}
		}
	}
}
