/*
 * Screen listing a chapter's questions, where the user toggles questions on and off and returns
 * the chosen ids to the caller. A type and difficulty filter, restored from UserPrefs or returned
 * by a picker screen, feeds requestPraxisList and onLoadMore. Replies come back through
 * onMessageReceived, which replaces or extends praxisItems depending on needReload, or fills
 * typeList and easyList for the ActionSheet pickers. selectedIds is shared state: item clicks,
 * detail-screen results and the adapter all read or change it, and updateSelectCount shows it.
 * onViewCreated must run before onActivityCreated, because applyGroupData and updateSelectCount
 * write to views bound there.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.list.QuestionListLoader;
import cn.soldalix.groups.logic.transport.data.PraxisFilter;
import cn.soldalix.groups.logic.transport.data.QuestionItem;
import cn.soldalix.groups.logic.transport.data.QuestionListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.CreatePraxis;
import cn.soldalix.groups.ui.PraxisDetail;
import cn.soldalix.groups.ui.SelectPraxisType;
import cn.soldalix.groups.ui.adapter.PraxisAnswerAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.ui.view.SearchHeaderView;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.nineoldandroids.b.a_2;

import java.util.ArrayList;
import java.util.List;

public final class PraxisListFragment2 extends BaseFragment implements
		LoaderManager.LoaderCallbacks<ArrayList<QuestionItem>>,
		View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, MGSwipeRefreshListView.OnRefreshListener,
		PraxisView.PraxisItemListener, PraxisView.SelectionListener,
		ActionSheet.ActionSheetListener, SearchHeaderView.OnToggleListener {

	// 是否成为本人的习题列表, 从我的习题列表中选择习题时,为true
	private boolean isMySelf = false;

	/**
	 * Question ids kept in String.valueOf(id) form, the same form used in every contains check
	 * here; onCreate makes it non-null, and the adapter and the selected_ids_out extra both use
	 * it.
	 */
	private ArrayList<String> selectedIds;

	private Button selectCountButton;

	private View searchView;
	private TextView typeLabel;
	private TextView easyLabel;
	/**
	 * Each is built once, on first use in animateSearchView, and then reused.
	 */
	private com.nineoldandroids.a.j showAnimator, hideAnimator;

	private MGSwipeRefreshListView pullList;

	private PraxisAnswerAdapter praxisAdapter;
	private QuestionListLoader praxisLoader;
	private PraxisManager praxisLogic;
	private ArrayList<QuestionItem> praxisItems;

	private ActionSheet popupMenu;

	/**
	 * When true, the next successful list reply clears praxisItems before adding rows. The flag is
	 * cleared after that reply, so load-more pages are appended.
	 */
	private boolean needReload = true;
	/**
	 * "41" or "43", set by showTypePicker, so onPopupItemSelected knows which filter the chosen
	 * item updates.
	 */
	private String currentType;

	/**
	 * Filled by splitPraxisLists from category items of type "42" and "44"; both stay null until
	 * category data arrives, and the pickers stay closed until then.
	 */
	private ArrayList<ResourceListResponse.MemberItem> typeList;
	private ArrayList<ResourceListResponse.MemberItem> easyList;
	private TextView typeValueView;
	private TextView easyValueView;
	/**
	 * Comma-joined ids sent with each list query; null sends no value for that filter.
	 */
	private String typeIds;
	private String easyIds;

	// 作为刷新列表的参数, 表示根据条件返回列表
	private PraxisFilter praxisGroup;

	private String chapterId;
	private String chapterName;

	// 表示习题的类型：1：从公共题库中选择，2：从校本题库中选择，3：从习题库中选择
	private String listType;
	/**
	 * Read from the arguments; it keys the saved filter and is passed to SelectPraxisType.
	 */
	private String groupNumber;

	private ImageButton addButton;

	// 习题列表中的元素被选中时回调
	@Override
	public void onSelectionChanged(ArrayList<String> selectedIds) {
		// Stores the list it is given and points the adapter at it before refreshing the count
		// button.
		this.selectedIds = selectedIds;
		PraxisAnswerAdapter adapter = getAdapter();
		adapter.setSelectedIds(this.selectedIds);
		updateSelectCount();
	}

	// 習題列表服務器返回
	@Override
	protected void onMessageReceived(TransportResponse response) {
		super.onMessageReceived(response);

		// Replies can arrive after the fragment is detached; the code below needs getActivity()
		// and the views.
		if (!isAdded()) {
			return;
		}

		int requestType = response.getRequestInfo().getType();
		switch (requestType) {
		case 4352: {
			QuestionListResponse data = (QuestionListResponse) response.getData();
			// The refresh indicator stops before the success check, so it also stops on error.
			pullList.stopRefresh();
			if (data == null || data.getCode() != 1) {
				UiHelper.showResponseError(this, getActivity(), response, 0);
				// After a failed reply, load-more stays off so no further page is requested.
				pullList.setLoadMoreEnabled(false);
				return;
			}

			List<QuestionItem> items = data.getItems();
			if (praxisItems == null) {
				praxisItems = new ArrayList<QuestionItem>();
			}
			// The first reply after a refresh or a filter change replaces the rows; later pages
			// add to them. Example: a refresh returns 20 rows, giving 20; a load-more then returns
			// 5, giving 25.
			if (needReload) {
				praxisItems.clear();
				needReload = false;
			}

			// A page of 20 or more rows may have more behind it; a shorter, empty or null page
			// ends paging. Example: 20 rows turn load-more on; 7 rows turn it off and show the
			// no-more footer.
			if (items != null && !items.isEmpty() && items.size() >= 20) {
				pullList.setLoadMoreEnabled(true);
			} else {
				pullList.setLoadMoreEnabled(false);
				pullList.showNoMoreData();
			}

			if (items != null && !items.isEmpty()) {
				praxisItems.addAll(items);
			}
			// The adapter receives the praxisItems list itself together with the current
			// selection.
			PraxisAnswerAdapter adapter = getAdapter();
			adapter.setItems(praxisItems);
			adapter.setSelectedIds(selectedIds);
			adapter.notifyDataSetChanged();
			updateSelectCount();
			break;
		}
		case 1280: {
			// A category reply; its items are split into the type and difficulty lists that the
			// pickers use.
			ResourceListResponse data = (ResourceListResponse) response.getData();
			if (data == null || data.getCode() != 1) {
				UiHelper.showResponseError(this, getActivity(), response, 0);
				return;
			}
			splitPraxisLists((List<MemberItem>) data.getItems());
			break;
		}
		default:
			break;
		}
	}

	// 加载题库列表
	@Override
	public Loader<ArrayList<QuestionItem>> onCreateLoader(int id, Bundle args) {
		Loader<ArrayList<QuestionItem>> loader = null;
		switch (id) {
		// Only loader id 1 is served; other ids get null. An existing loader gets onContentChanged
		// instead of being built again.
		case 1:
			if (praxisLoader == null) {
				praxisLoader = new QuestionListLoader(getActivity(),
						UserInfo.getInstance().getUserId(), chapterId);
			} else {
				praxisLoader.onContentChanged();
			}
			loader = praxisLoader;
			break;
		default:
			break;
		}

		return loader;
	}

	// 加载题库列表结束
	@Override
	public void onLoadFinished(Loader<ArrayList<QuestionItem>> arrayListLoader,
			ArrayList<QuestionItem> praxisItems) {
		switch (arrayListLoader.getId()) {
		case 1: {
			PraxisAnswerAdapter adapter = getAdapter();
			adapter.setItems(praxisItems);
			adapter.notifyDataSetChanged();
			// Later load-more calls take their start id from the last item of this list.
			this.praxisItems = praxisItems;
			break;
		}
		}
	}

	// 重置题库加载器
	@Override
	public void onLoaderReset(Loader<ArrayList<QuestionItem>> arrayListLoader) {

	}

	// 隐藏 搜索视图 代码
	protected final void hideSearchView() {
		if (searchView != null) {
			// Called through FadeOutListener once the hide animator calls back; the animation is
			// cleared before the view goes GONE.
			searchView.clearAnimation();
			searchView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDelete(QuestionItem item) {

	}

	// 解析题目
	@Override
	public void onAnalysis(QuestionItem item, int position) {
		if (item == null || item.getId() == null) {
			return;
		}
		// The id is turned into the string form used in selectedIds, so the contains check below
		// matches.
		String questionId = String.valueOf(item.getId());
		if (StringUtils.isEmpty(questionId)) {
			return;
		}
		// 检查此习题是否被选中
		boolean selected = selectedIds != null
				&& selectedIds.contains(questionId);
		// 启动查看题目页面
		startActivityForResult(PraxisDetail.newIntent(getActivity(),
				questionId, selected, position), 0xA002);
	}

	@Override
	public void onRefresh(MGSwipeRefreshListView pullToRefreshListView) {
		// The reply will replace the rows rather than add to them.
		needReload = true;
		requestPraxisList();
	}

	@Override
	public void onPopupItemSelected(ActionSheet actionSheet,
			ActionSheet.ActionSheetItem menuItem) {
		if (actionSheet == popupMenu) {
			// Id 100 is the cancel row that showTypePicker adds last; the other rows carry the
			// MemberItem as data.
			switch (menuItem.getId()) {
			case 100: // 取消
				break;
			default:
				Object data = menuItem.getData();
				if (data instanceof MemberItem) {
					MemberItem m = (MemberItem) data;
					if (m == null || StringUtils.isEmpty(currentType)) {
						return;
					}
					// A picker choice replaces the whole id string with one id, while
					// applyGroupData can join several.
					if ("41".equals(currentType)) {// 习题类型
						typeIds = String.valueOf(m.getId());
						typeValueView.setText(StringUtils.nullToEmpty(m.getName()));
					} else if ("43".equals(currentType)) {// 难易程度
						easyIds = String.valueOf(m.getId());
						easyValueView.setText(StringUtils.nullToEmpty(m.getName()));
					}

					if (praxisGroup == null) {
						praxisGroup = new PraxisFilter();
					}

					// If more than one category matches currentType, the last match is used. If
					// none matches, a new category is created and attached to praxisGroup.
					PraxisFilter.Category toAdd = null;
					List<PraxisFilter.Category> groupList = praxisGroup.getCategories();
					if (groupList == null || groupList.isEmpty()) {
						groupList = new ArrayList<PraxisFilter.Category>();
					} else {
						for (PraxisFilter.Category category : groupList) {
							if (StringUtils.isEqual(category.getType(), currentType)) {
								toAdd = category;
							}
						}
					}

					if (toAdd == null) {
						toAdd = new PraxisFilter.Category();
						toAdd.setType(currentType);
						groupList.add(toAdd);
						praxisGroup.setCategories(groupList);
					}

					// The category's items are replaced with a one-item list, so each category
					// keeps one picker choice.
					List<MemberItem> tmpList = new ArrayList<MemberItem>();
					tmpList.add(m);
					toAdd.setItems(tmpList);

					// Saved under the user id, groupNumber and either the user id or "" (from
					// isMySelf), the same key onActivityCreated reads.
					UserPrefs.savePraxisFilter(getActivity(), UserInfo.getInstance().getUserId(),
							groupNumber, isMySelf ? UserInfo.getInstance()
									.getUserId() : "", praxisGroup);
					// The filter changed, so the list is fetched again from the start.
					needReload = true;
					requestPraxisList();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_left_img_btn:
			getActivity().onBackPressed();
			break;
		case R.id.select_praxis:
		case R.id.title_right_btn: {
			// 完成选择习题
			if (selectedIds != null && !selectedIds.isEmpty()) {
				Intent i = new Intent();
				i.putExtra("selected_ids_out", selectedIds);
				finishWithResult(i);
			}
		}
			break;
		case R.id.search_item: {
			// The 0xA003 result is a JSON filter string that onActivityResult parses and applies.
			startActivityForResult(
					SelectPraxisType.createIntent(getActivity(), groupNumber, isMySelf), 0xA003);
			break;
		}
		case R.id.create_praxis:
		case R.id.title_right_img_btn: {
			startActivity(CreatePraxis.newIntent(getActivity(), chapterId,
					chapterName));
			break;
		}
		case R.id.praxis_type_view:
		case R.id.praxis_type_value:
		case R.id.praxis_type_arrow: {
			showTypePicker("41");
			break;
		}
		case R.id.praxis_easy_value:
		case R.id.praxis_easy_view:
		case R.id.praxis_easy_arrow: {
			showTypePicker("43");
			break;
		}
		default:
			break;
		}
	}

	// 显示类型和难易程度的选择框
	private void showTypePicker(String type) {
		// currentType is set before the list check, so it changes even when no menu opens.
		currentType = type;
		// One ActionSheet is reused; later calls clear its old rows before adding new ones.
		if (popupMenu == null) {
			popupMenu = new ActionSheet(getActivity());
			popupMenu.setActionSheetListener(this);
		} else {
			popupMenu.clearItems();
		}

		// Rows are numbered 0, 1, 2, … in list order; onPopupItemSelected reads each row's data,
		// not its number.
		int menuId = 0;
		if ("41".equals(currentType)) {
			// Before category data has arrived, the method returns and no menu is shown.
			if (typeList == null || typeList.isEmpty()) {
				return;
			}
			for (MemberItem m : typeList) {
				popupMenu.addItem(menuId++, m.getName(), m);
			}
		}

		if ("43".equals(currentType)) {
			if (easyList == null || easyList.isEmpty()) {
				return;
			}
			for (MemberItem m : easyList) {
				popupMenu.addItem(menuId++, m.getName(), m);
			}
		}

		popupMenu.addItem(100, getString(R.string.cancel));
		// An already visible sheet is not shown a second time.
		if (!popupMenu.isShowing()) {
			popupMenu.show();
		}
	}

	// 对象转成类型和难易程度的数据
	private void splitPraxisLists(List<MemberItem> values) {
		// Null or empty input keeps the lists from an earlier call.
		if (values == null || values.isEmpty()) {
			return;
		}

		// Both lists are rebuilt from scratch and items of other types are dropped. Example: types
		// 42, 44, 42 give two type entries and one difficulty entry.
		typeList = new ArrayList<MemberItem>();
		easyList = new ArrayList<MemberItem>();

		for (MemberItem m : values) {
			String type = m.getType();
			if ("42".equals(type)) {// 题目类型
				typeList.add(m);
			} else if ("44".equals(type)) {// 难易程度
				easyList.add(m);
			}
		}
	}

	// 获得习题的逻辑处理
	private PraxisManager getPraxisLogic() {
		// Built on first use with getActivity(), so the first call has to come while the fragment
		// is attached.
		if (praxisLogic == null) {
			praxisLogic = new PraxisManager(getActivity());
		}
		return praxisLogic;
	}

	// lazily creates the list adapter
	private PraxisAnswerAdapter getAdapter() {
		// Built once; on creation it receives the current selection, so rows passed in through
		// selected_ids_in show as selected from the start.
		if (praxisAdapter == null) {
			praxisAdapter = new PraxisAnswerAdapter(getActivity(), true, true,
                    false, this, this);
			praxisAdapter.setSelectedIds(selectedIds);
		}
		return praxisAdapter;
	}

	private void updateSelectCount() {
		// With nothing selected, list type "3" shows the add button in place of the count button;
		// other types show the count button with its plain title.
		if (selectedIds == null || selectedIds.isEmpty()) {
			if ("3".equals(listType)) { // 我的习题库
				addButton.setVisibility(View.VISIBLE);
				selectCountButton.setVisibility(View.GONE);
			} else {
				addButton.setVisibility(View.GONE);
				selectCountButton.setVisibility(View.VISIBLE);
				selectCountButton
						.setText(getString(R.string.select_count_title));
			}
		} else {
			// Example: three selected ids show select_count_title_fmt filled with 3. Both buttons
			// come from onViewCreated, so this must run after it.
			addButton.setVisibility(View.GONE);
			selectCountButton.setVisibility(View.VISIBLE);
			selectCountButton.setText(getString(
					R.string.select_count_title_fmt, selectedIds.size()));
		}
	}

	private void requestPraxisList() {
		// Each request in this class is preceded by this call.
		ensureResultHandler();
		// A null startId with "down" asks for the list from its start; for list type "3" the user
		// id is also sent, otherwise an empty string.
		getPraxisLogic().queryPraxisList(
				UserInfo.getInstance().getUserId(),
				chapterId,
				null, // startId, null for list from the beginning.
				"down",
				"3".equals(listType) ? UserInfo.getInstance().getUserId() : "", typeIds,
				easyIds, listType, new ResponseCallback(this));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows are skipped: the position minus the header count must be 0 or more. Parents
		// that are not a ListView always pass.
		if (!(parent instanceof ListView)
				|| position - ((ListView) parent).getHeaderViewsCount() >= 0) {
			QuestionItem item = (QuestionItem) parent
					.getItemAtPosition(position);
			if (item != null) {
				if (selectedIds == null) {
					selectedIds = new ArrayList<String>();
				}
				String id2 = String.valueOf(item.getId());
				// Each click toggles one id: an id already selected is removed, any other is
				// added.
				if (selectedIds.contains(id2)) {
					selectedIds.remove(id2);
				} else {
					selectedIds.add(id2);
				}
				getAdapter().setSelectedIds(selectedIds);
				updateSelectCount();
			}
		}
	}

	@Override
	public void onLoadMore(MGSwipeRefreshListView pullToRefreshListView) {
		// With no rows there is no last id to page from.
		if(praxisItems==null||praxisItems.isEmpty()){
			return;
		}
		// The last row's id and "up" ask for the next page; needReload is false here, so the reply
		// is appended.
		QuestionItem item = praxisItems.get(praxisItems.size()-1);
		if(item!=null){
			String startId = String.valueOf(item.getId());
			ensureResultHandler();
			getPraxisLogic().queryPraxisList(
					UserInfo.getInstance().getUserId(),
					chapterId,
					startId, // startId
					"up",
					"3".equals(listType) ? UserInfo.getInstance().getUserId() : "", typeIds,
					easyIds, listType, new ResponseCallback(this));
		}
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The saved filter is applied first; applyGroupData also sends the first list request.
        PraxisFilter filter = UserPrefs.getPraxisFilter(getActivity(), UserInfo.getInstance().getUserId(), groupNumber,
                isMySelf ? UserInfo.getInstance().getUserId() : "");
        applyGroupData(filter);

        // Cache key for the combined "41_43" category list.
        String etag = CategoryTransport.categoryName(UserInfo.getInstance().getUserId(), "41_43");

        ResourceListResponse r = CacheHelper.readCache(getActivity(), UserInfo.getInstance()
                .getUserId(), etag, ResourceListResponse.class);
        // The cached timestamp is sent with the category query; with no valid cache it stays 0.
        long timestamp = 0;
        if (r != null && r.getCode() == 1) {
            if (r.getTimestamp() != null) {
                timestamp = r.getTimestamp();
            }
            splitPraxisLists(r.getItems());
        }

        // If either list is still empty after the cache is read, the timestamp goes back to 0, the
        // same value used with no cache.
        if (typeList == null || typeList.isEmpty() || easyList == null || easyList.isEmpty()) {
            timestamp = 0;
        }

        ensureResultHandler();
        new CategoryTransport(getActivity()).queryCategory(UserInfo.getInstance().getUserId(), timestamp, "41_43",
                new ResponseCallback(this));
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Arguments are required; newInstance supplies them.
		chapterId = bundle.getString("chapter_id");
		chapterName = bundle.getString("chapter_name");
		if(bundle.containsKey("selected_ids_in")){
			selectedIds = bundle.getStringArrayList("selected_ids_in");
		}
		isMySelf = bundle.getBoolean("IS_MY_SELF");
		// The selection starts non-null even when the caller passed none.
		if (selectedIds == null) {
			selectedIds = new ArrayList<String>();
		}
		listType = bundle.getString("type");
		groupNumber = bundle.getString("group_number");

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Loader id 1 is removed together with the view.
		getLoaderManager().destroyLoader(1);
	}

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.select_praxis_list, container, false);
	}

	private void applyGroupData(PraxisFilter filter) {
		// The stored filter is replaced even when the new one is null.
		praxisGroup = filter;
		if (filter == null) {
			typeIds = null;
			easyIds = null;
		} else {
			// A null or empty filter clears both id filters, but the value labels keep their text.
			List<PraxisFilter.Category> groupList = filter.getCategories();
			if (groupList == null || groupList.isEmpty()) {
				typeIds = null;
				easyIds = null;
			} else {
				for (PraxisFilter.Category category : groupList) {
					String type = category.getType();
					List<MemberItem> mList = category.getItems();
					if (mList == null || mList.isEmpty()) {
						continue;
					}
					// Ids are joined by "," and names by "、". Example: (5, "A") and (7, "B") give
					// "5,7" and "A、B"; an item with a null id adds only its name.
					StringBuilder sb = new StringBuilder();
					StringBuilder ssb = new StringBuilder();
					for (MemberItem m : mList) {
						if (m.getId() != null) {
							sb.append(m.getId()).append(",");
							ssb.append(m.getName());
						} else {
							ssb.append(m.getName());
						}
						ssb.append("、");
					}

					// The trailing separator added after the last item is removed.
					if (sb.length() > 0) {
						sb.deleteCharAt(sb.length() - 1);
					}

					if (ssb.length() > 0) {
						ssb.deleteCharAt(ssb.length() - 1);
					}

					// Categories of other types are ignored, and a category with no items keeps
					// the previous value.
					if ("41".equals(type)) {
						typeIds = sb.toString();
						typeValueView.setText(ssb.toString());
					} else if ("43".equals(type)) {
						easyIds = sb.toString();
						easyValueView.setText(ssb.toString());
					}
				}
			}
		}
		// Every call refetches the list from the start.
		needReload = true;
		requestPraxisList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent localIntent) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// The id returned by the detail screen is toggled the same way as an item click.
			case 0xA002: // 返回选择习题
				if (localIntent != null) {
					String itemId = localIntent.getStringExtra("question_id");
					if (selectedIds == null) {
						selectedIds = new ArrayList<String>();
					}
					if (selectedIds.contains(itemId)) {
						selectedIds.remove(itemId);
					} else {
						selectedIds.add(itemId);
					}

					PraxisAnswerAdapter mPraxisAnswerAdapter = getAdapter();
					mPraxisAnswerAdapter.setSelectedIds(selectedIds);
					mPraxisAnswerAdapter.notifyDataSetChanged();
					updateSelectCount();
				}
				break;
			case 0xA003:
				if (localIntent != null) {
					String result = localIntent.getStringExtra("text");
					if (!StringUtils.isEmpty(result)) {
						// The returned JSON becomes the active filter, and applying it reloads the
						// list.
						PraxisFilter my = PraxisFilter.fromJson(result);
						applyGroupData(my);
					}
				}
				break;
			}
		} else {
			// Only non-OK results reach super; OK results with other request codes are ignored.
			super.onActivityResult(requestCode, resultCode, localIntent);
		}
	}

	@Override
	public void animateSearchView(boolean hide) {
		if (!hide) {
			// Before a fade-in, b() is called on the hide animator if one exists.
			if (hideAnimator != null) {
				hideAnimator.b();
			}
			// The fade-in runs only when the view is not yet visible; a_2.a is applied to it
			// first, and the alpha 0 to 1 animator is built once and started with a().
			if (searchView.getVisibility() != View.VISIBLE) {
				if (searchView != null) {
					a_2.a(searchView);
					searchView.setVisibility(View.VISIBLE);
				}
				if (showAnimator == null) {
					showAnimator = com.nineoldandroids.a.j.a(searchView, "alpha", new float[]{0.0F, 1.0F})
							.f();
				}
				showAnimator.a();
			}
		} else {
			// The fade-out runs only when the view is not already GONE, and is skipped while
			// hideAnimator.c() returns true.
			if (searchView.getVisibility() != View.GONE) {
				if (hideAnimator == null || !hideAnimator.c()) {
					if (hideAnimator == null) {
						hideAnimator = com.nineoldandroids.a.j.a(searchView, "alpha", new float[]{1.0F, 0.0F})
								.f();
						// Attached once, when the animator is built; its b callback later sets the
						// view GONE.
						hideAnimator.a(new FadeOutListener(this));
					}
					hideAnimator.a();
				}
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UiHelper.setBackButton(view, this);

		// The title follows listType, using the same values "1", "2" and "3" as the field comment.
		if ("1".equals(listType)) {
			UiHelper.setTitle(PraxisListFragment2.this,
					getString(R.string.from_public_praxis_lib));
		} else if ("2".equals(listType)) {
			UiHelper.setTitle(PraxisListFragment2.this,
					getString(R.string.from_school_praxis_lib));
		} else if ("3".equals(listType)) {
			UiHelper.setTitle(PraxisListFragment2.this,
					getString(R.string.from_my_praxis_lib));
		} else {
			UiHelper.setTitle(PraxisListFragment2.this,
					getString(R.string.questions_title));
		}

        UiHelper.setSubTitle(this, StringUtils.nullToEmpty(chapterName));

		// The add button stays hidden until updateSelectCount decides which button shows.
		selectCountButton = UiHelper
				.setRightTextButton(view, R.string.select_count_title, this);
		addButton = UiHelper.setRightImageButton(view, R.drawable.ic_add, this);
		addButton.setVisibility(View.GONE);

		searchView = view.findViewById(R.id.search_view);
		typeLabel = (TextView)searchView.findViewById(R.id.praxis_type);
		easyLabel = (TextView)searchView.findViewById(R.id.praxis_easy);
		typeLabel.setText(getString(R.string.praxis_un_limit));
		searchView.findViewById(R.id.search_item).setOnClickListener(this);

		pullList = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
		// Pull-to-refresh is off, and load-more stays off until the first reply turns it on.
		pullList.setRefreshEnabled(false);
		pullList.setLoadMoreEnabled(false);
		pullList.setOnRefreshListener(this);
		pullList.setListMode(10);

		// The list state is reset between the two setListMode calls, leaving mode 0.
		pullList.resetState();
		pullList.setListMode(0);
		"3".equals(listType);

		UiHelper.setupListView((ListView) pullList.getRefreshableView(), getActivity(),
				-1, null);

		// The same lazily built adapter that the reply handlers fill.
		pullList.setAdapter(getAdapter());

		view.findViewById(R.id.praxis_type_view).setOnClickListener(this);
		view.findViewById(R.id.praxis_easy_view).setOnClickListener(this);
		view.findViewById(R.id.praxis_type_arrow).setOnClickListener(this);
		typeValueView = (TextView) view.findViewById(R.id.praxis_type_value);
		typeValueView.setOnClickListener(this);
		easyValueView = (TextView) view.findViewById(R.id.praxis_easy_value);
		easyValueView.setOnClickListener(this);
		view.findViewById(R.id.praxis_easy_arrow).setOnClickListener(this);

		// The buttons start in the state set by the selection passed in through selected_ids_in.
		updateSelectCount();
	}

	public static PraxisListFragment2 newInstance(Bundle b) {
		// onCreate reads chapter_id, chapter_name, selected_ids_in, IS_MY_SELF, type and
		// group_number from this bundle.
		PraxisListFragment2 f = new PraxisListFragment2();
		f.setArguments(b);
		return f;
	}

}
