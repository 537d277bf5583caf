/*
 * Screen for recording homework scores for each member of a group against one message. The grade
 * type is restored from per-user preferences or chosen through SelectGradeType with request 4101,
 * and members come from a cached relation list that a network query then refreshes. Grade types
 * whose input mode is "0" put the adapter into edit mode, where each row's EditText writes a
 * numeric score into its ScoreItem. Other types load child categories, apply the default one to
 * every member, and let a row tap open an ActionSheet to pick another. The items list feeds both
 * the adapter and the payload built by submitGrades or the right title button, and replies come
 * back through onMessageReceived, dispatched by request id.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipipa.android.framework.ui.adapter.BaseListAdapter;
import cn.ipipa.android.framework.ui.adapter.holder.ListItemHolder;
import cn.ipipa.android.framework.util.PreferenceUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.util.BackInterceptor;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.extend.school.api.SchoolApi;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.ScoreSubmit;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.SelectGradeType;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业成绩录入的页面
 */
public final class GradeSelectFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, BackInterceptor, ActionSheet.ActionSheetListener {

    /** 消息id */
    private String msgId;
    /** 群 id */
    private String groupNumber;
    /** 可选的成绩等级 */
    private List<ResourceListResponse.MemberItem> grades;
    /** 成绩列表 */
    private List<ScoreSubmit.ScoreItem> items;
    /** 显示选择的成绩类型 */
    private TextView gradeValueView;
    private ListView listView;

    /**
     * Action sheet reused across row taps; onItemClick creates it on first use and dismisses it
     * before refilling it.
     */
    private ActionSheet popupList;

    /**
     * Row whose category the open action sheet will change; onItemClick sets it and onItemSelected
     * reads it.
     */
    private ScoreSubmit.ScoreItem selectedItem;

    /**
     * Grade type currently in force; it stays null until restored from preferences or picked, and
     * most actions return early while it is null. Input mode "0" means scores are typed as
     * numbers.
     */
    private ResourceListResponse.MemberItem selectedGrade;

    /**
     * Created lazily by getAdapter so that every caller shares one instance.
     */
    private GradeAdapter gradeAdapter;

    /**
     * Kept in fields so onDestroyView can dismiss them if they are still showing.
     */
    private ConfirmDialog gradeConfirmDialog;
    private ConfirmDialog exitDialog;
    /**
     * 创建一个GradeSelectFragment实例
     *
     * @param data Fragment数据
     *
     * @return GradeSelectFragment
     */
    public static GradeSelectFragment newInstance(Bundle data) {
        GradeSelectFragment f = new GradeSelectFragment();
        f.setArguments(data);
        return f;
    }

    /**
     * Stores the child categories and assigns the default one to every member. If several items
     * have isDefault "1", the loop keeps the last one, so [A:1, B:0, C:1] gives C. With no
     * default, the list is still stored but members keep their current categories.
     */
    private void applyGrades(List<ResourceListResponse.MemberItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        grades = items;
        ResourceListResponse.MemberItem showItem = null;
        for (ResourceListResponse.MemberItem gradeItem : grades) {
            if ("1".equals(gradeItem.getIsDefault())) {
                showItem = gradeItem;
            }
        }

        if (showItem == null) {
            return;
        }

        if (this.items != null && !this.items.isEmpty()) {
            for (ScoreSubmit.ScoreItem scoreItem : this.items) {
                scoreItem.setCategoryId(showItem.getId());
                scoreItem.setCategoryName(showItem.getName());
            }
        }
    }
    /**
     * Turns member records into ScoreItems and hands them to the adapter. An empty item list is
     * rebuilt from scratch. Otherwise members are merged by user id, so a second delivery (cache
     * first, then network) adds only new users and keeps scores already entered. User ids must be
     * numeric strings, since they are parsed as longs.
     */
    private void addMembers(List<UserInfo2> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (this.items == null || this.items.isEmpty()) {
            items = new ArrayList<ScoreSubmit.ScoreItem>();
            for(UserInfo2 userInfo : list) {
                ScoreSubmit.ScoreItem si = new ScoreSubmit.ScoreItem();
                si.setUserId(Long.valueOf(userInfo.getUserId()));
                si.setUserName(userInfo.getName());
                items.add(si);
            }
        } else {
            for(UserInfo2 userInfo : list) {
                boolean inList = false;
                long uid = Long.parseLong(userInfo.getUserId());
                for(ScoreSubmit.ScoreItem item : this.items) {
                    if (uid == item.getUserId().longValue()) {
                        inList = true;
                        break;
                    }
                }
                if (!inList) {
                    ScoreSubmit.ScoreItem si = new ScoreSubmit.ScoreItem();
                    si.setUserId(Long.valueOf(userInfo.getUserId()));
                    si.setUserName(userInfo.getName());
                    this.items.add(si);
                }
            }
        }
        GradeAdapter adapter = getAdapter();
        adapter.setData(items);
        adapter.notifyDataSetChanged();
    }

    private GradeAdapter getAdapter() {
        if (gradeAdapter == null) {
            gradeAdapter = new GradeAdapter(getActivity());
        }
        return gradeAdapter;
    }

    /**
     * Builds the numeric-mode submission. Each member is copied with a null per-item category and
     * a score that defaults to 0, so scores [85, null] are sent as [85, 0]. The grade type id goes
     * on the submission as a whole. It returns silently when there are no members or no grade
     * type.
     */
    final void submitGrades() {
        if ((items == null || items.isEmpty()) || (selectedGrade == null)) {
            return;
        }
        List<ScoreSubmit.ScoreItem> list = new ArrayList<ScoreSubmit.ScoreItem>();
        for (ScoreSubmit.ScoreItem si : items) {
            ScoreSubmit.ScoreItem item = new ScoreSubmit.ScoreItem();
            item.setUserId(si.getUserId());
            item.setCategoryId((Long) null);
            if (si.getScore() != null) {
                item.setScore(si.getScore());
            } else {
                item.setScore(Integer.valueOf(0));
            }
            list.add(item);
        }

        ScoreSubmit scoreSubmit = new ScoreSubmit();
        // msgId must parse as a long; onCreate only checks that it is non-empty.
        scoreSubmit.setMsgId(Long.valueOf(msgId));
        scoreSubmit.setCategoryId(selectedGrade.getId());
        scoreSubmit.setItems(list);
        String text = scoreSubmit.toJson();

        ensureResultHandler();
        showProgress(getString(R.string.submitting_data), false);

        MessageService2.getInstance(getActivity()).submitScores(UserInfo.getInstance().getUserId(), groupNumber,
                text, new ResponseCallback(this));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press. That happens only in numeric mode when at least
        // one score has been typed: a dialog is shown whose confirm button closes the screen. In
        // category mode, or with nothing typed, back proceeds normally.
        if ((items == null || items.isEmpty()) || (selectedGrade == null)) {
            return false;
        }

        if ("0".equals(selectedGrade.getInputMode())) {
            boolean hasGrade = false;
            for (ScoreSubmit.ScoreItem item : items) {
                if (item.getScore() != null) {
                    hasGrade = true;
                    break;
                }
            }

            if (hasGrade) {
                exitDialog = UiHelper.createConfirmDialog(getActivity(), new ExitDialogListener(this));
                exitDialog.show();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiHelper.setTitle(this, getString(R.string.publish_home_work_grade));
        UiHelper.setBackButton(view, this);

        UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Header row that shows the chosen grade type; a tap on its item view reaches onClick as
        // R.id.item and reopens the type picker.
        View header = inflater.inflate(R.layout.pref_item_a, listView, false);
        header.findViewById(R.id.item).setOnClickListener(this);
        TextView view1 = (TextView) header.findViewById(R.id.key);
        view1.setText(getString(R.string.grade_select_model));
        gradeValueView = (TextView) header.findViewById(R.id.value);
        UiHelper.setBackground(header, R.drawable.bg_pref_item_divider_none);
        // Headers are added as non-selectable and shift adapter positions, which onItemClick
        // allows for.
        listView.addHeaderView(header, listView, false);

        View view2 = inflater.inflate(R.layout.list_section_item, listView, false);
        listView.addHeaderView(view2, listView, false);

        listView.setAdapter(getAdapter());
    }

    @Override
    public void onItemSelected(ActionSheet actionSheet, ActionSheet.ActionSheetItem item) {
        // Ignores callbacks from any other sheet, or ones arriving before any row was tapped.
        if (actionSheet != popupList || selectedItem == null) {
            return;
        }
        // The data is the MemberItem attached in onItemClick; only the tapped row's category
        // changes, then the list redraws to show the new name.
        ResourceListResponse.MemberItem grade = (ResourceListResponse.MemberItem) item.getData();
        if (grade != null) {
            selectedItem.setCategoryId(grade.getId());
            selectedItem.setCategoryName(grade.getName());
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Replies can arrive after the fragment is detached; in that case nothing touches views or
        // resources.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // GroupResp carrying member relations; code 1 marks success, and an empty relation
            // list leaves the current members untouched.
            case 2054: {
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    List<UserInfo2> users = groupResp.getRelations();
                    if (users == null || users.isEmpty()) {
                        break;
                    }
                    addMembers(users);
                }
            }
            break;

            // ResourceListResponse carrying child categories for the current grade type; on
            // success the default is applied to every member.
            case 1281: {
                ResourceListResponse data = (ResourceListResponse) response.getData();
                if (data != null && data.getCode() == 1) {
                    applyGrades(data.getItems());
                }
            }
            break;

            // Reply that ends the progress message: it is dismissed on every outcome, code 1
            // closes the screen, and anything else shows the error taken from the response.
            case 1049: {
                dismissProgress();
                MessageListResponse data = (MessageListResponse) response.getData();
                if (data != null && data.getCode() == 1) {
                    closeSelf();
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UiHelper.setupListView(listView, getActivity(), R.string.attendance_empty_value, this);

        // Cached relations are shown first. Their ts goes with the network query, and stays 0
        // without a cache or timestamp. addMembers merges the reply by user id, so members already
        // listed are skipped.
        String account = UserInfo.getInstance().getUserId();
        String key = SchoolApi.getRelationsCacheKey(account, groupNumber, "4");
        GroupResp data = CacheHelper.readCache(getActivity(), account, key, GroupResp.class);
        long ts = 0;
        if (data != null) {
            if (data.getTs() != null) {
                ts = data.getTs();
            }
            addMembers(data.getRelations());
        }
        ensureResultHandler();
        new SchoolApi(getActivity().getApplicationContext()).queryRelations(groupNumber, "4", null, ts, UserInfo.getInstance().getUserId(), new ResponseCallback(this));

        // The last grade type is stored per user and group as MemberItem JSON by onActivityResult;
        // empty text counts as none.
        SharedPreferences spf = UserPrefs.getPrefs(getActivity(), UserInfo.getInstance().getUserId());
        String gradeKey = UserPrefs.getGradeTypeKey(UserInfo.getInstance().getUserId(), groupNumber);
        String gradeText = spf.getString(gradeKey, "");
        ResourceListResponse.MemberItem gradeItem = null;
        if (!StringUtils.isEmpty(gradeText)) {
            gradeItem = ResourceListResponse.MemberItem.fromJson(gradeText);
        }
        if (gradeItem == null) {
            // Without a stored type, the picker opens at once with no preselection; if it returns
            // no data, onActivityResult backs out of the screen.
            startActivityForResult(SelectGradeType.createIntent(getActivity(), null, null), 4101);
        } else {
            selectedGrade = gradeItem;
            gradeValueView.setText(StringUtils.nullToEmpty(selectedGrade.getName()));
            // Input mode "0": scores are typed into each row, so no categories are loaded.
            if ("0".equals(selectedGrade.getInputMode())) {
                GradeAdapter adapter = getAdapter();
                adapter.setEditMode(true);
                adapter.notifyDataSetChanged();
            } else {
                // Other modes: cached child categories of this type are applied first, then
                // requested from the network with the cached ts.
                String key2 = CategoryTransport.categorySubName(UserInfo.getInstance().getUserId(), "34", String.valueOf(selectedGrade.getId()));
                ResourceListResponse data2 = CacheHelper.readCache(getActivity(), UserInfo.getInstance().getUserId(), key2, ResourceListResponse.class);
                ts = 0;
                if (data2 != null && data2.getCode() == 1) {
                    if (data2.getTs() != null) {
                        ts = data2.getTs();
                    }
                    applyGrades(data2.getItems());
                }

                new CategoryTransport(getActivity()).queryChildCategoryTyped(UserInfo.getInstance().getUserId(), ts, "34", String.valueOf(selectedGrade.getId()), new ResponseCallback(this));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case 4101: {
                // No result data: if no grade type was ever chosen the screen cannot work, so it
                // backs out; otherwise the current choice stays.
                if (data == null) {
                    if (selectedGrade == null) {
                        getActivity().onBackPressed();
                    }
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                ResourceListResponse.MemberItem gradeItem = ResourceListResponse.MemberItem.fromJson(text);
                if (gradeItem == null) {
                    return;
                }
                // Picking the same type again leaves entered scores and categories untouched.
                if (selectedGrade != null && selectedGrade.getId().equals(gradeItem.getId())) {
                    return;
                }
                selectedGrade = gradeItem;
                gradeValueView.setText(StringUtils.nullToEmpty(selectedGrade.getName()));
                FragmentActivity activity = getActivity();
                String account = UserInfo.getInstance().getUserId();
                String key = UserPrefs.getGradeTypeKey(account, groupNumber);
                // Saving the choice lets onActivityCreated restore it next time without opening
                // the picker.
                SharedPreferences.Editor editor = UserPrefs.getPrefs(activity, account).edit();
                editor.putString(key, gradeItem.toJson());
                PreferenceUtils.apply(editor);
                // Switching to numeric mode only turns rows into EditTexts; category names already
                // assigned stay on the items.
                if ("0".equals(selectedGrade.getInputMode())) {
                    GradeAdapter adapter = getAdapter();
                    adapter.setEditMode(true);
                    adapter.notifyDataSetChanged();
                } else {
                    // Switching to category mode hides the EditTexts. Typed scores remain on the
                    // items, but the right button sends null scores in this mode.
                    GradeAdapter adapter = getAdapter();
                    adapter.setEditMode(false);
                    adapter.notifyDataSetChanged();
                    ensureResultHandler();
                    long ts = 0;
                    String key2 = CategoryTransport.categorySubName(UserInfo.getInstance().getUserId(), "34", String.valueOf(selectedGrade.getId()));
                    ResourceListResponse data2 = CacheHelper.readCache(getActivity(), UserInfo.getInstance().getUserId(), key2, ResourceListResponse.class);
                    if (data2 != null && data2.getCode() == 1) {
                        if (data2.getTs() != null) {
                            ts = data2.getTs();
                        }
                        applyGrades(data2.getItems());
                    }
                    new CategoryTransport(getActivity()).queryChildCategoryTyped(UserInfo.getInstance().getUserId(), ts, "34", String.valueOf(selectedGrade.getId()), new ResponseCallback(this));
                    new CategoryTransport(getActivity()).queryChildCategoryTyped(UserInfo.getInstance().getUserId(), 0L, "34", String.valueOf(gradeItem.getId()), new ResponseCallback(this));
                }

            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            FragmentActivity activity = getActivity();
            activity.onBackPressed();
        } else if (id == R.id.item) {
            // Empty id and name are passed when no grade type has been chosen yet.
            String gradeId = "";
            String gradeName = "";
            if (selectedGrade != null) {
                gradeId = String.valueOf(selectedGrade.getId());
                gradeName = selectedGrade.getName();
            }
            startActivityForResult(SelectGradeType.createIntent(getActivity(), gradeId, gradeName), 4101);
        } else if (id == R.id.title_right_img_btn) {
            if ((items == null || items.isEmpty()) || (selectedGrade == null)) {
                return;
            }

            if ("0".equals(selectedGrade.getInputMode())) {
                if (items == null || items.isEmpty()) {
                    return;
                }
                // Counts members without a score. For example, 30 members with 27 typed gives 3,
                // which is shown in the confirm prompt; submitGrades then sends those three as 0.
                int notInputCount = 0;
                for (ScoreSubmit.ScoreItem item : items) {
                    if (item.getScore() == null) {
                        notInputCount++;
                    }
                }
                if (notInputCount == 0) {
                    submitGrades();
                } else {
                    String prompt = getString(R.string.grade_confirm_tip, notInputCount);
                    // The dialog is built once and reused; its title, text and buttons are set
                    // again on each show.
                    if (gradeConfirmDialog == null) {
                        gradeConfirmDialog = UiHelper.createConfirmDialog((Context) getActivity());
                    }
                    gradeConfirmDialog.setTitle(R.string.tip);
                    gradeConfirmDialog.setContentText(prompt);
                    gradeConfirmDialog.setActionButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                    gradeConfirmDialog.setActionButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new ConfirmSubmitListener2(this));
                    gradeConfirmDialog.show();
                }
            } else {
                // Category mode: each member's own category id is sent and the scores are null,
                // the reverse of submitGrades, which sends scores with null categories.
                List<ScoreSubmit.ScoreItem> list = new ArrayList<ScoreSubmit.ScoreItem>();
                for (ScoreSubmit.ScoreItem si : items) {
                    ScoreSubmit.ScoreItem item = new ScoreSubmit.ScoreItem();
                    item.setUserId(si.getUserId());
                    item.setCategoryId(si.getCategoryId());
                    item.setScore((Integer) null);
                    list.add(item);
                }

                ScoreSubmit scoreSubmit = new ScoreSubmit();
                scoreSubmit.setMsgId(Long.valueOf(msgId));
                scoreSubmit.setCategoryId(selectedGrade.getId());
                scoreSubmit.setItems(list);
                String text = scoreSubmit.toJson();

                ensureResultHandler();
                showProgress(getString(R.string.submitting_data), false);

                MessageService2.getInstance(getActivity()).submitScores(UserInfo.getInstance().getUserId(), groupNumber,
                        text, new ResponseCallback(this));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle p = getArguments();

        msgId = p.getString("msg_id");
        groupNumber = p.getString("group_number");

        // Every submission needs the message id, so without one the screen backs out.
        if (StringUtils.isEmpty(msgId)) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Showing dialogs are dismissed together with the view so their windows do not outlive it.
        // The fields are cleared so new dialogs are built for the next view.
        if (gradeConfirmDialog != null) {
            if (gradeConfirmDialog.isShowing()) {
                gradeConfirmDialog.dismiss();
            }
            gradeConfirmDialog = null;
        }
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In numeric mode rows are edited in place, so taps do nothing.
        if ("0".equals(selectedGrade.getInputMode())) {
            return;
        }
        if (parent instanceof ListView) {
            // Taps on the header rows give positions below the header count and are ignored; for
            // example, position 1 with 2 headers gives -1.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        selectedItem = (ScoreSubmit.ScoreItem) parent.getItemAtPosition(position);
        if (grades == null || grades.isEmpty()) {
            return;
        }

        if (popupList != null) {
            popupList.dismissSheet();
        }

        // Offers every grade except the one the member already has. If that leaves nothing, for
        // example when a single category exists and is already assigned, no sheet opens.
        List<ActionSheet.ActionSheetItem> items = new ArrayList<ActionSheet.ActionSheetItem>();
        for (ResourceListResponse.MemberItem grade : grades) {
            Long gradeId = selectedItem.getCategoryId();
            if (gradeId == null || !gradeId.equals(grade.getId())) {
                items.add(ActionSheet.createItem(popupList, 0, grade.getName(), grade));
            }
        }

        if (items.isEmpty()) {
            return;
        }

        if (popupList == null) {
            popupList = new ActionSheet(getActivity());
            popupList.setOnItemSelectedListener(this);
        }

        // The sheet is titled with the member's name and refilled on each tap, since the excluded
        // grade depends on the row.
        popupList.setSheetTitle(selectedItem.getUserName());
        popupList.setItems(items);
        popupList.showSheet();
    }

    /**
     * Renders each ScoreItem in one of two layouts chosen by editMode: a numeric EditText for
     * typed scores, or the category name with an arrow for category picking.
     */
    public final class GradeAdapter extends BaseListAdapter {
        private boolean editMode;

        /**
         * A single filter instance is appended to every row's EditText, so its max count and reset
         * apply to all rows.
         */
        private CacheHelper.CountingFilter numberFilter;
        public final class ViewHolder implements ListItemHolder {
            TextView keyView;

            TextView valueView;

            EditText editView;

            ImageView arrowView;
        }

        /**
         * Writes edits back to whichever ScoreItem is currently stored in the EditText's tag,
         * which bindView updates when a recycled row is rebound.
         */
        private final class EditTextWatcher implements TextWatcher {
            private EditText editText;

            public EditTextWatcher(EditText editText) {
                this.editText = editText;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Empty body
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty body
            }

			@Override
			public void afterTextChanged(Editable s) {
				ScoreSubmit.ScoreItem item = (ScoreSubmit.ScoreItem) editText.getTag();
				if (item != null) {
					// Clearing the field sets the score back to null, so the row counts as not
					// entered for the confirm prompt and for back handling.
					if ((s.length() >= 0) && !StringUtils.isEmpty(s.toString())) {
						item.setScore(Integer.valueOf(s.toString()));
					} else {
						item.setScore((Integer) null);
					}
				}
			}
        }
        public GradeAdapter(Context ctx) {
            super(ctx);
        }

		@Override
        public View createView(ListItemHolder holder, ViewGroup parent) {
            ViewHolder h = (ViewHolder) holder;
            View view = getInflater().inflate(R.layout.pref_item_edit, parent, false);
            h.keyView = (TextView) view.findViewById(R.id.key);
            h.valueView = (TextView) view.findViewById(R.id.value);
            h.editView = (EditText) view.findViewById(R.id.edit);
            h.editView.setHint(GradeSelectFragment.this.getString(R.string.grade_input_hint));
            h.editView.setInputType(InputType.TYPE_CLASS_NUMBER);
            if (numberFilter == null) {
                numberFilter = new CacheHelper.CountingFilter(getContext());
            }
            EditText e = h.editView;
            // Existing filters on the EditText are kept, and the counting filter is added as the
            // last one.
            InputFilter[] filters = h.editView.getFilters();
            CacheHelper.CountingFilter f = numberFilter;
            InputFilter[] newFilters = new InputFilter[filters != null ? filters.length + 1 : 1];
            if (filters != null && filters.length > 0) {
                System.arraycopy(filters, 0, newFilters, 0, filters.length);
            }
            newFilters[newFilters.length - 1] = f;
            e.setFilters(newFilters);
            numberFilter.setMaxCount(4);
            numberFilter.reset();
            // The watcher is added once per created view rather than per bind, so recycled rows do
            // not collect extra listeners.
            h.editView.addTextChangedListener(new EditTextWatcher(h.editView));
            h.arrowView = (ImageView) view.findViewById(R.id.arrow);
            
            return view;
        }

        @Override
        public ListItemHolder createHolder() {
            return new ViewHolder();
        }

        @Override
        public void bindView(ListItemHolder holder, Object item, int position) {
            ViewHolder h = (ViewHolder) holder;
            ScoreSubmit.ScoreItem subjectItem = (ScoreSubmit.ScoreItem) item;
            h.keyView.setText(StringUtils.nullToEmpty(subjectItem.getUserName()));
            if (editMode) {
                h.valueView.setVisibility(View.GONE);
                h.arrowView.setVisibility(View.GONE);

                String text = (subjectItem.getScore() == null) ? "" : String.valueOf(subjectItem.getScore());
                // The tag is set before setText because setText fires afterTextChanged, which
                // writes into the tagged item. In the reverse order, the previously bound item
                // would receive this row's score.
                h.editView.setTag(subjectItem);
                h.editView.setText(text);
                h.editView.setVisibility(View.VISIBLE);
            } else {
                h.valueView.setVisibility(View.VISIBLE);
                h.arrowView.setVisibility(View.VISIBLE);

                h.valueView.setText(StringUtils.nullToEmpty(subjectItem.getCategoryName()));
                h.editView.setVisibility(View.GONE);
            }
        }

        /**
         * Callers must call notifyDataSetChanged afterwards for the rows to switch layout.
         */
        public void setEditMode(boolean edit) {
            editMode = edit;
        }
    }
}
