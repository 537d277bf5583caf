/*
 * Shows the course list of a question bank version and returns the tapped course's content to the
 * caller. onActivityCreated looks up the question bank saved for this user and group. If there is
 * none, it immediately opens SelectExampleCourse to choose grade, subject and version. If there is
 * one, it builds the title from the saved names and calls loadCourses. loadCourses shows cached
 * courses at once, then asks the server for fresh ones. The reply arrives in onMessageReceived
 * under code 1286. A later version change from the selector, handled in onActivityResult, replaces
 * the shared grade, subject and version fields and reloads.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CategoryTransport;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.QuestionBank;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.ui.SelectExampleCourse;
import cn.soldalix.groups.ui.adapter.CourseAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.PublishMessageFooter;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * 根据版本号选择公共题库
 */
public final class ChapterSelectFragment2 extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String title;

    private String groupId;

    private String groupNumber;

    private String groupName;

    private PublishMessageFooter footer;

    private ListView listView;

    private CourseAdapter adapter;

    /**
     * Created lazily so that onActivityCreated, which attaches it to the list, and setData, which
     * fills it, always work on the same instance.
     */
    private CourseAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CourseAdapter(getActivity());
            adapter.setSelectable(true);
        }
        return adapter;
    }

    private String versionId;

    private String gradeId;

    private String subjectId;

    private String versionName;

    private String gradeName;

    private String subjectName;

    private String groupType;
    private String messageType;

    public static ChapterSelectFragment2 newInstance(Bundle bundle) {
        ChapterSelectFragment2 f = new ChapterSelectFragment2();
        f.setArguments(bundle);
        return f;
    }

    /**
     * The cache key is built from the user id and the version. A cached response with status 1 is
     * displayed straight away, and its timestamp is sent as lastTime. Without a usable cache or
     * timestamp, lastTime stays 0. In both cases the server query is sent, and its answer is
     * handled in onMessageReceived.
     */
    private void loadCourses(String versionId) {
        String categoryId = CategoryTransport.versionCategoryName(UserInfo.getInstance().getUserId(), versionId, null);
        ResourceListResponse response = CacheHelper.readCache(getActivity(), UserInfo.getInstance().getUserId(), categoryId, ResourceListResponse.class);
        long lastTime = 0;
        if (response != null && response.getStatus() == 1) {
            if (response.getTimestamp() != null) {
                lastTime = response.getTimestamp();
            }
            setData(response.getItems());
        } else {
            // setData ignores null, so when a newly chosen version has no cache, the previous
            // version's courses stay on screen until the server reply arrives.
            setData(null);
        }

        ensureResultHandler();
        CategoryTransport category = new CategoryTransport(getActivity());
        category.queryPraxisVersion(UserInfo.getInstance().getUserId(), versionId, lastTime, false, null, new ResponseCallback(this));
    }

    @SuppressWarnings("unchecked")
    private void setData(List<ResourceListResponse.MemberItem> data) {
        // Null or empty data leaves the adapter untouched. An empty server reply therefore never
        // clears an already shown list.
        if (data != null && !data.isEmpty()) {
            CourseAdapter adapter = getAdapter();
            adapter.setItems(data);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    @SuppressWarnings("unchecked")
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        // The reply can arrive after the fragment is detached. Skipping it then avoids using a
        // null activity.
        if (isAdded()) {
            ResponseHeader header = response.getHeader();
            int code = header.getCode();
            switch (code) {
                // course list for the selected version
                case 1286: {
                    ResourceListResponse csr = (ResourceListResponse) response.getData();
                    // On a failed reply only an error is shown, and any cached list stays visible.
                    if (csr != null && csr.getStatus() == 1) {
                        setData(csr.getItems());
                    } else {
                        UiHelper.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_view, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        title = arguments.getString("title");
        groupName = arguments.getString("group_name");
        groupNumber = arguments.getString("group_number");
        // These three fields stay null when their keys are absent. They are later passed on to the
        // selector and the footer.
        if (arguments.containsKey("group_id")) {
            groupId = arguments.getString("group_id");
        }
        if (arguments.containsKey("group_type")) {
            groupType = arguments.getString("group_type");
        }
        if (arguments.containsKey("message_type")) {
            messageType = arguments.getString("message_type");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, StringUtils.nullToEmpty(title));
        UiHelper.setSubTitle(this, StringUtils.nullToEmpty(groupName));
        UiHelper.setBackButton(view, this);
        UiHelper.setRightButton(view, R.string.change_chapter, this);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        UiHelper.setEmptyView(listView, getActivity(), -1, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached before loadCourses runs, so cached items appear as soon as
        // setData fills it.
        listView.setAdapter(getAdapter());

        // The saved selection is looked up per user and group number. Different groups can
        // therefore have different versions.
        QuestionBank questionBank = UserPrefs.getQuestionBank(getActivity(), UserInfo.getInstance().getUserId(), groupNumber);
        if (questionBank == null) {
            if (footer != null) {
                footer.hide();
            }
            // The first selection is mandatory. Passing true adds the group and message extras to
            // the selector's intent.
            selectCourse(true);
        } else {
            if (footer != null) {
                footer.bind(this, messageType, groupId, groupNumber, groupName, groupType, isDualPanel(), UserInfo.getInstance().getUserId());
            }
            // Ids are boxed and may be null. They are converted only when present, so a missing id
            // stays null rather than becoming the text "null".
            gradeId = questionBank.getGradeId() == null ? null : String.valueOf(questionBank.getGradeId());
            gradeName = questionBank.getGradeName();
            subjectId = questionBank.getSubjectId() == null ? null : String.valueOf(questionBank.getSubjectId());
            subjectName = questionBank.getSubjectName();
            versionId = questionBank.getVersionId() == null ? null : String.valueOf(questionBank.getVersionId());
            versionName = questionBank.getVersionName();

            // The parts are joined with no separator and empty ones are skipped. For example,
            // grade "G7", subject "Math" and version "V2" give the title "G7MathV2", while a
            // missing subject gives "G7V2".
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
            UiHelper.setTitle(this, builder.toString());
            loadCourses(versionId);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.title_left_img_btn == id) {
            getActivity().onBackPressed();
        } else if (R.id.item == id || R.id.title_right_btn == id) {
            selectCourse(false);
        }
    }

    /**
     * Always asks the selector for type "5" and always passes the group number. Only a required
     * selection also passes the group id, name, type and message type.
     */
    private void selectCourse(boolean required) {
        Intent intent = SelectExampleCourse.createIntent(getActivity(), "5");
        SelectExampleCourse.putTitle(getString(R.string.select_grade_title), intent);
        SelectExampleCourse.putGroupNumber(intent, groupNumber);
        if (required) {
            SelectExampleCourse.putExtras(intent, groupId, groupNumber, groupName, groupType, messageType);
        }
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unlike the other lists here, there is no header-row check. Items without an id are
        // ignored, and the result carries the item's content under "text".
        ResourceListResponse.MemberItem item = (ResourceListResponse.MemberItem) parent.getItemAtPosition(position);
        if (item != null) {
            Long categoryId = item.getId();
            if (categoryId != null) {
                Intent intent = new Intent();
                intent.putExtra("text", item.getContent());
                finishWithResult(intent);
            }
        }
    }

    /**
     * Equals 24576. onActivityResult uses it to tell selector results apart from other requests.
     */
    private static final int REQUEST_CODE = 1024 * 24;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful selection reloads only when the version id differs from the current one.
        // Choosing the same version again leaves the title and list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE: {
                    String versionId = data.getStringExtra("version_id");
                    if (!StringUtils.isEqual(versionId, this.versionId)) {
                        this.versionId = versionId;
                        gradeId = data.getStringExtra("grade_id");
                        gradeName = data.getStringExtra("grade_name");
                        subjectId = data.getStringExtra("subject_id");
                        subjectName = data.getStringExtra("subject_name");
                        this.versionName = data.getStringExtra("version_name");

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
                        UiHelper.setTitle(this, builder.toString());
                        loadCourses(this.versionId);
                    }
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            // Any non-OK result from the selector closes this fragment and forwards the selector's
            // data, which may be null. This applies both after a required first selection and
            // after an optional change.
            if (requestCode == REQUEST_CODE) {
                finishWithResult(data);
            }
            // The superclass still sees every non-OK result, including the one that just finished
            // this fragment.
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
