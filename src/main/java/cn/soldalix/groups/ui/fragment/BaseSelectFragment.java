/*
 * Drives a category picker through its lifecycle: onCreate reads the arguments, onViewCreated sets
 * the title, the right button and a SelectAdapter that is created only once, and onActivityCreated
 * shows the cached list before asking the server. Replies arrive in onMessageReceived, where a
 * list (code 1280) replaces the shown items and a change (code 1284) triggers a new request. The
 * selectedIds list is shared with the adapter, so toggling it in onItemClick and then notifying
 * redraws the checks, while showItems rebuilds selectedItems to match it. Adding and renaming go
 * through the EditCategory screen, deleting goes through a resend with status "d", and each ends
 * in a reload.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.EditCategory;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks from the categories of one type, those of the group "group_number" when it is given: the
 * cached list shows first, then the server's. A tap returns "category_id" and "category_name";
 * with "select_mode" 2 several are checked and the OK button returns them. Subclasses name the
 * type and title, and may let the user add categories and edit or delete their own.
 * <p/>
 * Arguments: title or category_name, group_number, select_mode, selected_ids_in (ids checked at
 * start), select_default (offers "none", returned as id "-1").
 */
public class BaseSelectFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ActionSheet.ActionSheetListener {

    /** The category type of courses, the list this picker shows unless a subclass names another. */
    private static final String COURSE_CATEGORY_TYPE = "2";

    /**
     * Request codes of the EditCategory screen; onActivityResult reloads the list when either one
     * returns RESULT_OK.
     */
    private static final int REQUEST_ADD = 1;
    private static final int REQUEST_EDIT = 2;

    /**
     * Ids of the held-item menu entries, matched again in onActionSheetItemClick.
     */
    private static final int MENU_EDIT = 1;
    private static final int MENU_DELETE = 2;

    /**
     * Kept across view recreation: onViewCreated builds it only while it is null, so the items and
     * checks survive a new view.
     */
    protected SelectAdapter adapter;
    /**
     * Ids in string form. This is the same list object the adapter reads, and it stays null until
     * the arguments supply it or the first multi-select tap creates it.
     */
    protected ArrayList<String> selectedIds;
    /**
     * The shown items whose ids are in selectedIds, used to name the ids returned by the OK
     * button.
     */
    protected ArrayList<MemberItem> selectedItems;

    private ListView listView;
    private String title;
    private String groupNumber;
    private boolean selectDefault;
    private ActionSheet itemMenu;
    /**
     * The item that was long-pressed, remembered so the menu callback knows which item to act on.
     */
    private MemberItem menuItem;

    public static BaseSelectFragment newInstance(Bundle args) {
        BaseSelectFragment f = new BaseSelectFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * A subclass layout must still hold a ListView with id list, which onViewCreated casts and
     * fills.
     */
    protected int getLayoutId() {
        return R.layout.pref_list_view;
    }

    /**
     * The title's string, or 0 for the "title" (or "category_name") argument.
     */
    protected int getTitleRes() {
        return 0;
    }

    /**
     * This is what onViewCreated reads; overriding it bypasses getTitleRes.
     */
    protected int getTitleResId() {
        return getTitleRes();
    }

    protected String getCategoryType() {
        return COURSE_CATEGORY_TYPE;
    }

    /**
     * All requests, the cache key and the new categories use this; overriding it bypasses
     * getCategoryType.
     */
    protected String getTypeCode() {
        return getCategoryType();
    }

    protected boolean isMultiSelect() {
        Bundle args = getArguments();
        // A missing argument or any value other than 2 means single choice.
        return args != null && args.getInt("select_mode", 0) == 2;
    }

    /**
     * Whether categories may be added, edited and deleted here; by default when adding is named.
     */
    protected boolean isOptionEnabled() {
        // With the default getAddTitleRes of 0, adding, editing and deleting are all off.
        return getAddTitleRes() != 0;
    }

    /** Title of the screen that adds a category. */
    protected int getAddTitleRes() {
        return 0;
    }

    /** Hint of the name field when adding or editing. */
    protected String getHintText() {
        return null;
    }

    /** Told when the name is left empty. */
    protected int getToastRes() {
        return 0;
    }

    protected String getToastText() {
        return null;
    }

    /** Title of the screen that renames a category. */
    protected String getCategoryTitle() {
        return null;
    }

    protected String getEditTitle() {
        return getCategoryTitle();
    }

    /** Told when a category of the system, which cannot be changed, is held. */
    protected String getTipText() {
        return null;
    }

    protected String getTypeTip() {
        return getTipText();
    }

    /** Title of the menu of a held category. */
    protected String getCategoryTitleText() {
        return null;
    }

    protected String getDialogTitle() {
        return getCategoryTitleText();
    }

    /** The menu entry that deletes a held category. */
    protected String getDeleteText() {
        return null;
    }

    protected String getDeleteHint() {
        return getDeleteText();
    }

    protected final String getGroupNumber() {
        return groupNumber;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            if (StringUtils.isEmpty(title)) {
                // The category_name argument is used only when title is null or empty.
                title = args.getString("category_name");
            }
            groupNumber = args.getString("group_number");
            selectDefault = args.getBoolean("select_default", false);
            ArrayList<String> ids = args.getStringArrayList("selected_ids_in");
            if (ids != null) {
                // Copied, so toggling checks never changes the list inside the arguments bundle.
                selectedIds = new ArrayList<String>(ids);
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int titleRes = getTitleResId();
        // A title resource from a subclass wins over the arguments.
        UiHelper.setTitle(this, titleRes != 0 ? getString(titleRes) : StringUtils.nullToEmpty(title));
        UiHelper.setBackButton(view, this);
        // In multi-select mode the right button is OK, so no add button appears there, though a
        // long press can still edit.
        if (isMultiSelect()) {
            UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);
        } else if (isOptionEnabled()) {
            UiHelper.setRightImageButton(view, R.drawable.ic_add, this);
        }

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        if (isOptionEnabled()) {
            listView.setOnItemLongClickListener(this);
        }
        // The adapter is created only on the first view and receives selectedIds as it is at that
        // moment.
        if (adapter == null) {
            adapter = new SelectAdapter(getActivity(), isMultiSelect());
            adapter.setSelectedIds(selectedIds);
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = UserInfo.getInstance().getUserId();
        // The cache key combines user, type and group, so each group's list is cached apart.
        ResourceListResponse cached = CacheHelper.readCache(getActivity(), userId,
                CategoryTransport.categorySubName(userId, getTypeCode(), groupNumber), ResourceListResponse.class);
        // Only a cached result code of 1 is shown; otherwise the list stays empty until the server
        // replies.
        if (cached != null && cached.getResultCode() == 1) {
            showItems(cached.getData());
        }
        // The server is always asked too, and its reply later replaces the cached items.
        loadCategories();
    }

    private void loadCategories() {
        ensureResultHandler();
        String userId = UserInfo.getInstance().getUserId();
        CategoryTransport transport = new CategoryTransport(getActivity().getApplicationContext());
        // With no group_number the query is not bound to a group; with one, queryCategoryRange
        // adds it.
        if (StringUtils.isEmpty(groupNumber)) {
            transport.queryCategory(userId, 0, getTypeCode(), new ResponseCallback(this));
        } else {
            transport.queryCategoryRange(userId, 0, getTypeCode(), groupNumber, new ResponseCallback(this));
        }
    }

    private void showItems(List<MemberItem> items) {
        ArrayList<MemberItem> list = new ArrayList<MemberItem>();
        // The "none" entry always comes first and has id -1. onItemLongClick ignores negative ids,
        // so it can never be edited or deleted.
        if (selectDefault) {
            MemberItem none = new MemberItem();
            none.setId(-1L);
            none.setName(getString(R.string.screens_home_select_none));
            list.add(none);
        }
        if (items != null) {
            for (MemberItem item : items) {
                // Null items and those with status "d", the status a delete sends, are left out.
                if (item != null && !"d".equals(item.getStatus())) {
                    list.add(item);
                }
            }
        }
        // Checked items are kept as items too, those of the list shown (the cached list is replaced
        // by the server's), for the subclasses that read them.
        if (selectedIds != null) {
            // Rebuilt from the shown list, so an id with no shown item stays in selectedIds but
            // has no entry here. Example: with ids [5, 9] and only item 5 shown, this holds item 5
            // alone.
            selectedItems = new ArrayList<MemberItem>();
            for (MemberItem item : list) {
                if (item.getId() != null && selectedIds.contains(String.valueOf(item.getId()))) {
                    selectedItems.add(item);
                }
            }
        }
        // The adapter takes this new list object, and the notify redraws the rows.
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the name editor of a category: a new one when item is null.
     */
    private void editCategory(MemberItem item, int requestCode) {
        // A null item means a new category, so no category id goes to the editor.
        Intent intent = EditCategory.newIntent(getActivity(), groupNumber,
                item == null ? null : String.valueOf(item.getId()), getTypeCode());
        // A new category takes its title from getAddTitleRes, or null when that is 0; a rename
        // uses getEditTitle.
        String editTitle = item == null ? (getAddTitleRes() != 0 ? getString(getAddTitleRes()) : null) : getEditTitle();
        EditSingleText.putTextExtras(intent, editTitle, item == null ? null : item.getName(), getHintText(),
                getToastRes(), getToastText(), 1, false, 32);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            if (isMultiSelect()) {
                // Names parallel to selectedIds in the same order; an id with no matching item
                // gets "". Example: ids [5, 9] with only item 5 known gives [name of 5, ""].
                ArrayList<String> names = new ArrayList<String>();
                if (selectedIds != null) {
                    for (String selectedId : selectedIds) {
                        String name = "";
                        if (selectedItems != null) {
                            for (MemberItem item : selectedItems) {
                                if (item.getId() != null && selectedId.equals(String.valueOf(item.getId()))) {
                                    name = StringUtils.nullToEmpty(item.getName());
                                    break;
                                }
                            }
                        }
                        names.add(name);
                    }
                }
                Intent intent = new Intent();
                // An empty list is sent rather than null when nothing was ever checked.
                intent.putStringArrayListExtra("selected_ids", selectedIds != null ? selectedIds : new ArrayList<String>());
                intent.putStringArrayListExtra("selected_names", names);
                finishWithResult(intent);
            } else {
                // In single mode the right button exists only when isOptionEnabled is true, and
                // there it adds a category.
                editCategory(null, REQUEST_ADD);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MemberItem item = (MemberItem) parent.getItemAtPosition(position);
        // Items without an id cannot be picked or toggled.
        if (item == null || item.getId() == null) {
            return;
        }
        String itemId = String.valueOf(item.getId());
        if (isMultiSelect()) {
            if (selectedIds == null) {
                selectedIds = new ArrayList<String>();
            }
            if (selectedItems == null) {
                selectedItems = new ArrayList<MemberItem>();
            }
            // remove returns true when the id was checked, which turns the tap into an uncheck;
            // otherwise the id and the item are added.
            if (selectedIds.remove(itemId)) {
                selectedItems.remove(item);
            } else {
                selectedIds.add(itemId);
                selectedItems.add(item);
            }
            // Passed again because the tap may have just created the list the adapter has not
            // seen.
            adapter.setSelectedIds(selectedIds);
            adapter.notifyDataSetChanged();
        } else {
            // In single mode the first tap ends the screen. The "none" entry returns category_id
            // "-1" and its display name.
            Intent intent = new Intent();
            intent.putExtra("category_id", itemId);
            intent.putExtra("category_name", item.getName());
            finishWithResult(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MemberItem item = (MemberItem) parent.getItemAtPosition(position);
        // Negative ids, which includes the "none" entry, are not consumed, so the long press gets
        // no menu.
        if (item == null || item.getId() == null || item.getId() < 0) {
            return false;
        }
        // Categories of the system are shared by everyone; only the user's own can change.
        if ("1".equals(item.getIsDefault())) {
            // The tip shows only when a subclass gives one, but the press is consumed either way.
            String tip = getTypeTip();
            if (!StringUtils.isEmpty(tip)) {
                showToast(tip);
            }
            return true;
        }
        menuItem = item;
        // The menu is built once per view, so its texts are read only the first time.
        if (itemMenu == null) {
            itemMenu = new ActionSheet(getActivity());
            itemMenu.setListener(this);
            itemMenu.setTitle(StringUtils.nullToEmpty(getDialogTitle()));
            itemMenu.addItem(MENU_EDIT, StringUtils.nullToEmpty(getEditTitle()));
            itemMenu.addItem(MENU_DELETE, StringUtils.nullToEmpty(getDeleteHint()));
        }
        itemMenu.show();
        return true;
    }

    @Override
    public void onActionSheetItemClick(ActionSheet sheet, ActionSheet.ActionSheetItem item) {
        // Nothing is done unless a long press has set a target first.
        if (menuItem == null) {
            return;
        }
        if (item.getId() == MENU_EDIT) {
            editCategory(menuItem, REQUEST_EDIT);
        } else if (item.getId() == MENU_DELETE) {
            // A category is deleted by sending it again with status "d".
            MemberItem deleted = new MemberItem();
            deleted.setId(menuItem.getId());
            deleted.setName(menuItem.getName());
            deleted.setType(getTypeCode());
            deleted.setGroupNumber(groupNumber);
            deleted.setStatus("d");
            ensureResultHandler();
            showProgress(getString(R.string.submitting_data), false);
            new CategoryTransport(getActivity().getApplicationContext()).addCategory(
                    UserInfo.getInstance().getUserId(), getTypeCode(), groupNumber, deleted, new ResponseCallback(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both an add and a rename reload the list when they return RESULT_OK; every other result
        // goes to the superclass.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_ADD || requestCode == REQUEST_EDIT)) {
            loadCategories();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // A reply that arrives after the fragment left its activity is dropped.
        if (!isAdded()) {
            return;
        }
        switch (response.getHeader().getCode()) {
            // A list reply replaces the shown items only on result code 1; otherwise the cached
            // list stays.
            case 1280: {
                ResourceListResponse r = (ResourceListResponse) response.getData();
                if (r != null && r.getResultCode() == 1) {
                    showItems(r.getData());
                }
                break;
            }
            // A change reply dismisses the progress from a delete, then reloads on result code 1
            // or shows the error.
            case 1284: {
                dismissProgress();
                ResourceListResponse r = (ResourceListResponse) response.getData();
                if (r != null && r.getResultCode() == 1) {
                    loadCategories();
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closed with the view, and then cleared so the next view builds a fresh menu.
        if (itemMenu != null && itemMenu.isShowing()) {
            itemMenu.dismiss();
        }
        itemMenu = null;
    }

    /**
     * The categories, each checked when its id is among the selected ones.
     */
    protected static final class SelectAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final boolean multiple;
        private ArrayList<MemberItem> items;
        /**
         * The fragment's own list object, so its toggles show after a notify with no copy needed.
         */
        private ArrayList<String> selectedIds;

        SelectAdapter(Context context, boolean multiple) {
            this.inflater = LayoutInflater.from(context);
            this.multiple = multiple;
        }

        public final void setItems(ArrayList<MemberItem> items) {
            this.items = items;
        }

        public final void setSelectedIds(ArrayList<String> selectedIds) {
            this.selectedIds = selectedIds;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions; the category id is read from the item itself.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows come from this same adapter, and multiple is final, so a reused row
            // always has the right choice layout; both layouts have a CheckedTextView as root.
            CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                    : inflater.inflate(multiple ? android.R.layout.simple_list_item_multiple_choice
                    : android.R.layout.simple_list_item_single_choice, parent, false));
            MemberItem item = items.get(position);
            view.setText(StringUtils.nullToEmpty(item.getName()));
            // A row is checked when its id in string form is in selectedIds; with no id or no
            // list, it is unchecked.
            view.setChecked(item.getId() != null && selectedIds != null
                    && selectedIds.contains(String.valueOf(item.getId())));
            return view;
        }
    }
}
