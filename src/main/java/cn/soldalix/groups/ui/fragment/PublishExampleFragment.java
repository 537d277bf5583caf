/*
 * Lets the user pick a question source and a course (grade, subject, version), choose questions on
 * separate list screens, see the chosen questions in a list and publish them to a group as one
 * chat message. Course and selection state is kept in fields and filled from three places: the
 * fragment arguments in onCreate, the saved QuestionBank read in onActivityCreated or after a
 * source menu pick, and the results of child screens in onActivityResult. The chosen question ids
 * reach the list through PraxisLoader (loader id 1) and the shared PraxisAnswerAdapter.
 * submitPraxis packs the state into a ChatMessage whose data is QuestionBank JSON and sends it
 * through MessageService2. A successful reply with request id 1026 closes the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.database.DbSqlUtils.CollectItem;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupInfo2;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.database.DbTables.GroupContract;
import cn.soldalix.groups.logic.list.PraxisLoader;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.data.QuestionBank;
import cn.soldalix.groups.logic.transport.data.QuestionItem;
import cn.soldalix.groups.ui.MyResourceList;
import cn.soldalix.groups.ui.ResourceMainTab;
import cn.soldalix.groups.ui.SelectExampleCourse;
import cn.soldalix.groups.ui.SelectPublishMessageGroup;
import cn.soldalix.groups.ui.adapter.PraxisAnswerAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.util.BackInterceptor;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

public final class PublishExampleFragment extends BaseFragment implements LoaderManager.LoaderCallbacks,
        View.OnClickListener, AdapterView.OnItemClickListener, BackInterceptor, PraxisView.PraxisItemListener,
        ActionSheet.ActionSheetListener {

    /**
     * Request code for the SelectExampleCourse picker; its result fills the course fields and then
     * opens the question list.
     */
    private static final int PUBLISH_COURSE_REQUEST = 24576;

    /**
     * Request code shared by MyResourceList and ResourceMainTab; their result carries the chosen
     * ids as "selected_ids_out".
     */
    private static final int REQUEST_CODE = 40960;

    /**
     * Course selection as id/name pairs. The ids are held as decimal strings, either converted
     * from the saved QuestionBank longs or copied from picker extras, so that submitPraxis can
     * turn them back with Long.parseLong.
     */
    private String versionId;

    private String versionName;

    private String gradeId;

    private String gradeName;

    private String subjectId;

    private String subjectName;

    /**
     * Group context read from the arguments; groupNumber, groupId and groupName are replaced when
     * a group is chosen through request code 0.
     */
    private String groupId;

    private String groupNumber;

    private String groupName;

    private String groupType;

    private String messageType;

    /**
     * "1" or "2" from the source menu, "3" from the type menu, or the "type" argument; when empty,
     * onActivityCreated asks for a source before anything else.
     */
    private String resourceType;

    private PraxisAnswerAdapter adapter;

    /**
     * Set in onCreate only and never cleared, so once it is true every OK tap goes through the
     * group picker, even after a group was adopted.
     */
    private boolean noGroupNumber = false;

    private ListView listView;

    /**
     * Back-confirmation dialog; a new one is created on each intercepted back press.
     */
    private ConfirmDialog loadingDialog3;

    /**
     * Kept after onCreateLoader so that a new selection can be pushed in with setSelectedIds
     * followed by onContentChanged.
     */
    private PraxisLoader praxisLoader;
    /**
     * Chosen question ids as strings. It stays null until a list screen returns a result, and a
     * cancelled list screen closes this fragment only while it is still null.
     */
    private ArrayList<String> selectedIds;

    private ActionSheet typeMenu;
    /**
     * Built once in showSourceMenu and then reused.
     */
    private ActionSheet sourceMenu;

    /**
     * The bundle is read in onCreate under the keys group_id, group_number, group_name,
     * group_type, message_type and type.
     */
    public static PublishExampleFragment newInstance(Bundle data) {
        PublishExampleFragment f = new PublishExampleFragment();
        f.setArguments(data);
        return f;
    }

    /**
     * Without a group and with nothing chosen yet, opens MyResourceList with the fixed type "3".
     * Otherwise it opens ResourceMainTab with the current selection. Example: noGroupNumber is
     * true and selectedIds is ["12"], so ResourceMainTab is opened. Both screens report back under
     * REQUEST_CODE.
     */
    private void startResourceList(String title, boolean needDownload) {
        if (noGroupNumber && (selectedIds == null || selectedIds.isEmpty())) {
            Intent intent = MyResourceList.createIntent(getActivity(), resourceType, "3", versionId, subjectId, title);
            MyResourceList.putSelectedIds(intent, selectedIds);
            MyResourceList.putGroupNumber(intent, groupNumber);
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            ArrayList<String> sIds = selectedIds;
            Intent intent = ResourceMainTab.buildIntent(getActivity(), this.resourceType, messageType);
            ResourceMainTab.putVersionInfo(intent, versionId, subjectId, title);
            ResourceMainTab.putSelectedIds(intent, sIds);
            ResourceMainTab.putGroupNumber(intent, groupNumber);
            // needDownload is true only when the course came from a saved QuestionBank; a course
            // just picked in SelectExampleCourse passes false.
            if (needDownload) {
                ResourceMainTab.putGroupInfo(intent, groupId, groupNumber, groupName, groupType, messageType);
            }
            ResourceMainTab.putResourceModel(intent, resourceType);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean shouldInterceptBack() {
        // Back is held only once a grade is known; confirming the dialog calls closeSelf, and
        // returning false lets the normal back handling run.
        boolean needUpdated = !StringUtils.isEmpty(gradeId);
        if (needUpdated) {
            loadingDialog3 = UiHelper.createConfirmDialog(getActivity(), new ConfirmClickListener(this));
            loadingDialog3.show();
        }

        return needUpdated;
    }

    /**
     * The item ids 0 and 1 map to resource types in onMenuItemSelected; any other id, such as the
     * cancel item 3, returns there without changing anything. The isShowing check keeps repeated
     * taps from showing the sheet twice.
     */
    private void showSourceMenu() {
        FragmentActivity activity = getActivity();
        if (sourceMenu == null) {
            sourceMenu = new ActionSheet(activity);
            sourceMenu.setListener(this);
            sourceMenu.addItem(0, getString(R.string.from_language_points));
            sourceMenu.addItem(1, getString(R.string.from_course));
            sourceMenu.addItem(3, getString(R.string.cancel));
        }
        if (!sourceMenu.isShowing()) {
            sourceMenu.show();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader is started before the early return below, so the list is bound even while the
        // source menu is still waiting for a choice.
        getLoaderManager().initLoader(1, null, this);
        // Set homework opens this screen without a type: the user picks the source first, and the
        // menu then reads the saved course for it.
        if (StringUtils.isEmpty(resourceType)) {
            showSourceMenu();
            return;
        }

        QuestionBank questionBank;
        // Type "1" reads a bank saved per type and group; any other type reads the one saved per
        // group only.
        if ("1".equals(resourceType)) {
            questionBank = UserPrefs.getQuestionBankByType(getActivity(), UserInfo.getInstance().getUserId(),
                    resourceType, groupNumber);
        } else {
            questionBank = UserPrefs.getQuestionBank(getActivity(), UserInfo.getInstance().getUserId(), groupNumber);
        }
        if (questionBank != null) {
            // The Long ids become strings and a null id stays null, so a later isEmpty check
            // treats it as unset.
            gradeId = questionBank.getGradeId() == null ? null : String.valueOf(questionBank.getGradeId());
            gradeName = questionBank.getGradeName();
            subjectId = questionBank.getSubjectId() == null ? null : String.valueOf(questionBank.getSubjectId());
            subjectName = questionBank.getSubjectName();
            versionId = questionBank.getVersionId() == null ? null : String.valueOf(questionBank.getVersionId());
            versionName = questionBank.getVersionName();

            StringBuilder builder = new StringBuilder();
            if (!StringUtils.isEmpty(gradeName)) {
                builder.append(gradeName);
            }
            if (!StringUtils.isEmpty(subjectName)) {
                builder.append(subjectName);
            }
            if (!StringUtils.isEmpty(versionName)) {
                builder.append(versionName);
            }
            // A title of at most one character counts as no usable course. Example: gradeName "G"
            // with the other names empty gives length 1, so the course picker opens; "G" plus "S"
            // gives 2, so the list opens.
            if (builder.length() <= 1) {
                openExampleCourse();
            } else {
                startResourceList(builder.toString(), true);
            }
        } else {
            openExampleCourse();
        }
    }

    private void openExampleCourse() {
        Intent intent = null;
        // Type "2" opens the picker with "5" and the grade title, and type "1" opens it with "47"
        // and the period title; the result returns under PUBLISH_COURSE_REQUEST.
        if ("2".equals(resourceType)) {
            intent = SelectExampleCourse.createIntent(getActivity(), "5");
            SelectExampleCourse.putTitle(getString(R.string.select_grade_title), intent);
        } else if ("1".equals(resourceType)) {
            intent = SelectExampleCourse.createIntent(getActivity(), "47");
            SelectExampleCourse.putTitle(getString(R.string.select_period_title), intent);
        }
        SelectExampleCourse.putExtras(intent, groupId, groupNumber, groupName, groupType, messageType);
        SelectExampleCourse.putGroupNumber(intent, groupNumber);
        startActivityForResult(intent, PUBLISH_COURSE_REQUEST);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child screen closes this fragment only when there is nothing left to show;
        // in every other case the cancel is ignored and only super runs.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == PUBLISH_COURSE_REQUEST) {
                // 未选择版本时取消则直接退出
                if (StringUtils.isEmpty(versionId)) {
                    closeSelf();
                }
            } else if (requestCode == REQUEST_CODE) {
                // 取消选择题目时直接关闭
                if (selectedIds == null) {
                    closeSelf();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case PUBLISH_COURSE_REQUEST: {
                // An OK result without data is treated like a cancel: the screen closes only when
                // no version has been chosen yet.
                if (data == null) {
                    if (StringUtils.isEmpty(versionId)) {
                        closeSelf();
                    }
                } else {
                    // All six fields are overwritten, so an extra the picker did not send becomes
                    // null.
                    gradeId = data.getStringExtra("grade_id");
                    gradeName = data.getStringExtra("grade_name");
                    subjectId = data.getStringExtra("subject_id");
                    subjectName = data.getStringExtra("subject_name");
                    versionId = data.getStringExtra("version_id");
                    versionName = data.getStringExtra("version_name");
                    StringBuilder builder = new StringBuilder();
                    if (!StringUtils.isEmpty(gradeName)) {
                        builder.append(gradeName);
                    }
                    if (!StringUtils.isEmpty(subjectName)) {
                        builder.append(subjectName);
                    }
                    if (!StringUtils.isEmpty(versionName)) {
                        builder.append(versionName);
                    }
                    // The course was just picked, so the group info extras are not added to the
                    // list intent.
                    startResourceList(builder.toString(), false);
                }
            }
            break;
            // Result of the group picker started in onClick. The group must exist locally and the
            // user must hold collect item "1047" in it. Then the group is adopted and the message
            // is sent right away. Without that item, a class or group specific toast is shown,
            // chosen by group type "2".
            case 0: {
                if (data != null) {
                    String groupNumber = data.getStringExtra("group_number");
                    if (!StringUtils.isEmpty(groupNumber)) {
                        GroupInfo2 group = GroupInfo2.queryByNumber(getActivity(),
                                GroupContract.CONTENT_URI, groupNumber, UserInfo.getInstance().getUserId());
                        if (group != null) {
                            boolean hasPermission = CollectItem.hasAnyOf(getActivity(), groupNumber,
                                    new String[]{"1047"}, UserInfo.getInstance().getUserId(), "1");
                            if (hasPermission) {
                                this.groupNumber = group.getNumber();
                                this.groupId = group.getId();
                                this.groupName = group.getName();
                                // 发布题目
                                submitPraxis();
                            } else {
                                // 未开通网页版题目
                                if ("2".equals(group.getType())) {
                                    showToastResource(R.string.class_un_open_web_praxis);
                                } else {
                                    showToastResource(R.string.group_un_open_web_praxis);
                                }
                            }
                        }
                    }
                }
            }
            break;
            case REQUEST_CODE: {
                if (data != null) {
                    // 题目集合信息
                    if (data.hasExtra("version_id")) {
                        versionId = data.getStringExtra("version_id");
                    }
                    if (data.hasExtra("version_name")) {
                        versionName = data.getStringExtra("version_name");
                    }
                    if (data.hasExtra("grade_id")) {
                        gradeId = data.getStringExtra("grade_id");
                    }
                    if (data.hasExtra("grade_name")) {
                        gradeName = data.getStringExtra("grade_name");
                    }
                    if (data.hasExtra("subject_id")) {
                        subjectId = data.getStringExtra("subject_id");
                    }
                    if (data.hasExtra("subject_name")) {
                        subjectName = data.getStringExtra("subject_name");
                    }

                    // The selection is replaced as a whole, and it becomes null when the extra is
                    // absent.
                    selectedIds = data.getStringArrayListExtra("selected_ids_out");

                    // Pushing the ids and then calling onContentChanged makes the loader reload,
                    // and the adapter is refreshed in onLoadFinished.
                    if (praxisLoader != null) {
                        praxisLoader.setSelectedIds(selectedIds);
                        praxisLoader.onContentChanged();
                    }

                    updateTitle();
                }
            }
            break;
        }
    }

    private void updateTitle() {
        // Example: three chosen ids give select_count_title_fmt formatted with 3; no ids restore
        // the plain title.
        if (selectedIds == null || selectedIds.isEmpty()) {
            UiHelper.setTitle(this, getString(R.string.publish_example_title));
        } else {
            UiHelper.setTitle(this, getString(R.string.select_count_title_fmt, selectedIds.size()));
        }
    }

    /**
     * Sends only when a grade is known and at least one id is chosen; otherwise a toast is shown
     * and msg stays null. The payload holds grade, subject, an optional version and one
     * QuestionItem per id with only its id set. Every id and subjectId must be a decimal number,
     * or Long.parseLong throws NumberFormatException.
     */
    private void submitPraxis() {
        ChatMessage msg = null;

        if (StringUtils.isEmpty(gradeId)) {
            showToast(getString(R.string.publish_homework_err_empty_course));
        } else {
            if (selectedIds != null && !selectedIds.isEmpty()) {
                msg = new ChatMessage();
                msg.setMessageType(messageType);
                CacheHelper.prepareMessage(msg);
                msg.setGroupNumber(groupNumber);
                msg.setMsgId(MessageService2.createMsgId());

                // The sender's name and avatar come from the user's own member row in this group;
                // if there is no row, both stay unset.
                GroupMember member = GroupMember.queryMember(getActivity(), groupNumber,
                        UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
                if (member != null) {
                    msg.setUserName(member.getName());
                    msg.setAvatar(member.getAvatar());
                }
                QuestionBank qb = new QuestionBank();
                qb.setGradeId(Long.parseLong(gradeId));
                qb.setGradeName(gradeName);
                qb.setSubjectId(Long.parseLong(subjectId));
                qb.setSubjectName(subjectName);
                if (versionId != null) {
                    qb.setVersionId(Long.parseLong(versionId));
                    qb.setVersionName(versionName);
                }

                List<QuestionItem> items = new ArrayList<QuestionItem>();
                for (String id : selectedIds) {
                    QuestionItem item = new QuestionItem();
                    item.setId(Long.parseLong(id));
                    items.add(item);
                }

                qb.setItems(items);

                msg.setData(qb.toJson());
                msg.setSubjectId(Long.parseLong(subjectId));
                msg.setSubjectName(subjectName);
            } else {
                showToast(getString(R.string.please_select_praxis));
            }
        }

        if (msg != null) {
            // The progress is dismissed in onMessageReceived when request 1026 comes back.
            showProgress(getString(R.string.submitting_data), false);
            ensureResultHandler();
            MessageService2.getInstance(getActivity().getApplicationContext()).sendMessage(msg,
                    UserInfo.getInstance().getUserId(), new ResponseCallback(this));
        }

    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();

        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.item) {
            // Always opens the grade picker with "5", whatever the resource type, and without the
            // group extras that openExampleCourse adds.
            Intent intent = SelectExampleCourse.createIntent(getActivity(), "5");
            SelectExampleCourse.putTitle(getString(R.string.select_grade_title), intent);
            SelectExampleCourse.putGroupNumber(intent, groupNumber);
            startActivityForResult(intent, PUBLISH_COURSE_REQUEST);
        } else if (id == R.id.title_right_btn) {
            showSourceMenu();
        } else if (id == R.id.title_right_img_btn || id == R.id.select_praxis) {
            // With no group known, a group is chosen first with message type "1047"; the send then
            // happens in the request-code 0 branch of onActivityResult.
            if (noGroupNumber || StringUtils.isEmpty(groupNumber)) {
                Intent i = SelectPublishMessageGroup.createIntent(getActivity());
                SelectPublishMessageGroup.setMessageType(i, "1047");
                startActivityForResult(i, 0);
            } else {
                submitPraxis();
            }
        } else if (id == R.id.from_questions) {
            showSourceMenu();
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public final Loader<ArrayList<QuestionItem>> onCreateLoader(int id, Bundle args) {
        Loader<ArrayList<QuestionItem>> loader = null;
        // For id 1 the same PraxisLoader is returned each time, with a forced reload, so the
        // selection it holds outlives view recreation; any other id gets null.
        if (id == 1) {
            if (praxisLoader == null) {
                praxisLoader = new PraxisLoader(getActivity(), UserInfo.getInstance().getUserId(),
                        selectedIds);
            } else {
                praxisLoader.onContentChanged();
            }
            loader = praxisLoader;
        }
        return loader;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_example, container, false);
    }

    /**
     * Created lazily because onLoadFinished and onViewCreated can each be the first to need it.
     */
    private PraxisAnswerAdapter getAdapter() {
        if (adapter == null) {
            adapter = new PraxisAnswerAdapter(getActivity(), true, false, true, this, null);
        }
        return adapter;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiHelper.setTitle(this, R.string.publish_example_title);
        UiHelper.setBackButton(view, this);
        UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);
        view.findViewById(R.id.select_praxis).setOnClickListener(this);
        // The button is still wired to onClick, but it is hidden, so only the title OK button
        // starts a send.
        view.findViewById(R.id.select_praxis).setVisibility(View.GONE);
        if (!StringUtils.isEmpty(groupName)) {
            UiHelper.setSubtitle(this, groupName);
        }

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View footer = inflater.inflate(R.layout.publish_example_footer, listView, false);
        footer.findViewById(R.id.from_questions).setOnClickListener(this);
        footer.findViewById(R.id.from_take_picture).setVisibility(View.GONE);
        footer.findViewById(R.id.from_take_picture).setOnClickListener(this);
        // The third argument makes the footer not selectable; the list itself is stored as the
        // footer's data object.
        listView.addFooterView(footer, listView, false);

        listView.setAdapter(getAdapter());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            groupId = data.getString("group_id");
            groupNumber = data.getString("group_number");
            groupName = data.getString("group_name");
            groupType = data.getString("group_type");
            messageType = data.getString("message_type");
            resourceType = data.getString("type");
        }
        // Checked after the bundle is read, so a missing bundle also counts as no group.
        if (StringUtils.isEmpty(groupNumber)) {
            noGroupNumber = true;
        }
    }

    @Override
    public final void onAnalysis(QuestionItem item, int position) {
    }

    /**
     * Removes the id in its string form and then runs the same reload and title refresh as a
     * list-screen result; a null selection is passed to the loader unchanged.
     */
    @Override
    public final void onDelete(QuestionItem item) {
        if (item != null && item.getId() != null) {
            String id = String.valueOf(item.getId());
            if (selectedIds != null) {
                selectedIds.remove(id);
            }

            if (praxisLoader != null) {
                praxisLoader.setSelectedIds(selectedIds);
                praxisLoader.onContentChanged();
            }
            updateTitle();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // Skips work when the fragment is no longer attached, since the handlers below use
        // getActivity.
        if (isAdded()) {
            int requestId = response.getRequest().getRequestId();
            switch (requestId) {
                case 1026: {
                    dismissProgress();
                    MessageListResponse r = (MessageListResponse) response.getData();
                    // Code 1 means success and closes the screen; any other reply shows an error
                    // and keeps the screen and selection, so the user can send again.
                    if (r == null || r.getCode() != 1) {
                        UiHelper.showResponseError(this, getActivity(), response, 0);
                    } else {
                        closeSelf();
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The loader goes with the view; the next initLoader reaches onCreateLoader again, which
        // reuses the praxisLoader field.
        getLoaderManager().destroyLoader(1);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        // Loader 1 delivers the question list; it is handed to the same adapter that the ListView
        // holds.
        List<QuestionItem> value = (ArrayList<QuestionItem>) data;
        switch (loader.getId()) {
            case 1:
                PraxisAnswerAdapter adapter = getAdapter();
                adapter.setData(value);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }

    @Override
    public final void onMenuItemSelected(ActionSheet actionSheet, ActionSheet.ActionSheetItem item) {
        // Maps items 0, 1 and 2 to types "1", "2" and "3" and reuses the course fields already
        // set, so the same one-character rule decides between picker and list.
        if (actionSheet == typeMenu) {
            int index = item.getId();
            switch (index) {
                case 0:
                    resourceType = "1";
                    break;
                case 1:
                    resourceType = "2";
                    break;
                case 2:
                    resourceType = "3";
                    break;
                default:
                    return;
            }
            StringBuilder builder = new StringBuilder();
            if (!StringUtils.isEmpty(gradeName)) {
                builder.append(gradeName);
            }
            if (!StringUtils.isEmpty(subjectName)) {
                builder.append(subjectName);
            }
            if (!StringUtils.isEmpty(versionName)) {
                builder.append(versionName);
            }
            if (builder.length() <= 1) {
                openExampleCourse();
            } else {
                startResourceList(builder.toString(), false);
            }

        } else if (actionSheet == sourceMenu) {
            // Same mapping and saved-bank lookup as in onActivityCreated, so choosing a source
            // here continues the flow that starts there for an empty type.
            int index = item.getId();
            switch (index) {
                case 0:
                    resourceType = "1";
                    break;
                case 1:
                    resourceType = "2";
                    break;
                default:
                    return;
            }

            QuestionBank questionBank;
            if ("1".equals(resourceType)) {
                questionBank = UserPrefs.getQuestionBankByType(getActivity(), UserInfo.getInstance().getUserId(),
                        resourceType, groupNumber);
            } else {
                questionBank = UserPrefs.getQuestionBank(getActivity(), UserInfo.getInstance().getUserId(),
                        groupNumber);
            }
            if (questionBank != null) {
                gradeId = questionBank.getGradeId() == null ? null : String.valueOf(questionBank.getGradeId());
                gradeName = questionBank.getGradeName();
                subjectId = questionBank.getSubjectId() == null ? null : String.valueOf(questionBank.getSubjectId());
                subjectName = questionBank.getSubjectName();
                versionId = questionBank.getVersionId() == null ? null : String.valueOf(questionBank.getVersionId());
                versionName = questionBank.getVersionName();

                StringBuilder builder = new StringBuilder();
                if (!StringUtils.isEmpty(gradeName)) {
                    builder.append(gradeName);
                }
                if (!StringUtils.isEmpty(subjectName)) {
                    builder.append(subjectName);
                }
                if (!StringUtils.isEmpty(versionName)) {
                    builder.append(versionName);
                }
                if (builder.length() <= 1) {
                    openExampleCourse();
                } else {
                    startResourceList(builder.toString(), true);
                }
            } else {
                openExampleCourse();
            }
        }
    }
}
