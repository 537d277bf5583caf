/*
 * Lets the user pick a textbook from the course list inherited from CourseListFragment and returns
 * the choice to the caller. openCatalog returns a version directly. Selections made through
 * SelectExampleCourse come back in onActivityResult, where the fragment's currentItem is merged
 * into the result as subject or grade, depending on the list type. For types "5" and "47", the
 * combined grade, subject and version are also saved per user and group through UserPrefs before
 * finishing.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.transport.data.QuestionBank;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.ui.SelectExampleCourse;
import cn.soldalix.groups.ui.view.PublishMessageFooter;

public final class SelectTextbookFragment extends CourseListFragment {

    /**
     * Filled from the arguments in onCreate; groupNumber also keys the saved question-bank
     * selection.
     */
    private String groupNumber;
    private String groupId;
    private String groupName;
    private String groupType;
    private String messageType;
    private PublishMessageFooter footer;

    public static SelectTextbookFragment newInstance(Bundle args) {
        SelectTextbookFragment f = new SelectTextbookFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected Intent createIntent(Context context, String type) {
        return SelectExampleCourse.createIntent(context, type);
    }

    @Override
    protected void prepareIntent(Intent intent, String type, String gradeId, String gradeName) {
        // Type "7" keeps the base class's intent setup. Every other type only sets the next
        // screen's title to gradeId and gradeName joined with no separator, so "12" and "Grade 1"
        // give "12Grade 1".
        if ("7".equals(type)) {
            super.prepareIntent(intent, type, gradeId, gradeName);
        } else {
            SelectExampleCourse.putTitle(gradeId + gradeName, intent);
        }
    }

    @Override
    protected void openCatalog(String type, ResourceListResponse.MemberItem item) {
        Intent intent = new Intent();
        // The result carries the version id as a string and a display text of type followed by
        // name, so type "5" with name "Edition A" gives "5Edition A".
        intent.putExtra("version_id", String.valueOf(item.getId()));
        intent.putExtra("version_name", item.getName());
        intent.putExtra("text", type + item.getName());
        finishWithResult(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (footer != null) {
            footer.bind(this, messageType, groupId, groupNumber, groupName, groupType, isDualPanel(), UserInfo.getInstance().getUserId());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after detach are dropped before any extras are touched or saved.
        if (!isAdded()) {
            return;
        }
        // A successful result with null data goes to the superclass instead of the branch below.
        // Successful results for other request codes hit default and are dropped without
        // finishing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {

                case 24576: {
                    // With no current item there is nothing to merge, so the returned data is
                    // passed back unchanged.
                    if (currentItem == null) {
                        finishWithResult(data);
                        return;
                    }
                    String type = getType();
                    String currentItemId = String.valueOf(currentItem.getId());
                    String currentItemName = currentItem.getName();
                    // The current item's meaning depends on the list type: for "7" it is the
                    // subject, and for "5" and "47" it is the grade. Any other type passes the
                    // data back with nothing added.
                    if ("7".equals(type)) {
                        data.putExtra("subject_id", currentItemId);
                        data.putExtra("subject_name", currentItemName);
                    } else if ("5".equals(type)) {
                        data.putExtra("grade_id", currentItemId);
                        data.putExtra("grade_name", currentItemName);

                        // Because these are read back after the puts above, gradeId and gradeName
                        // here always equal the current item's values; subject and version come
                        // from the screen that returned.
                        String gradeId = data.getStringExtra("grade_id");
                        String gradeName = data.getStringExtra("grade_name");
                        String subjectId = data.getStringExtra("subject_id");
                        String subjectName = data.getStringExtra("subject_name");
                        String versionId = data.getStringExtra("version_id");
                        String versionName = data.getStringExtra("version_name");
                        QuestionBank cache = new QuestionBank();
                        // Each field is set only when its extra is non-empty, so the rest keep
                        // QuestionBank's defaults. Id strings must be numeric, because
                        // Long.parseLong throws NumberFormatException otherwise.
                        if (!StringUtils.isEmpty(gradeId)) {
                            cache.setGradeId(Long.parseLong(gradeId));
                        }
                        if (!StringUtils.isEmpty(gradeName)) {
                            cache.setGradeName(gradeName);
                        }
                        if (!StringUtils.isEmpty(subjectId)) {
                            cache.setSubjectId(Long.parseLong(subjectId));
                        }
                        if (!StringUtils.isEmpty(subjectName)) {
                            cache.setSubjectName(subjectName);
                        }
                        if (!StringUtils.isEmpty(versionId)) {
                            cache.setVersionId(Long.parseLong(versionId));
                        }
                        if (!StringUtils.isEmpty(versionName)) {
                            cache.setVersionName(versionName);
                        }
                        // Stored under the current user id and this fragment's group number.
                        UserPrefs.saveQuestionBank(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, cache);
                    } else if ("47".equals(type)) {
                        data.putExtra("grade_id", currentItemId);
                        data.putExtra("grade_name", currentItemName);

                        String gradeId = data.getStringExtra("grade_id");
                        String gradeName = data.getStringExtra("grade_name");
                        String versionId = data.getStringExtra("version_id");
                        String versionName = data.getStringExtra("version_name");
                        // For this type the selected version is passed on as the subject.
                        data.putExtra("subject_id", versionId);
                        data.putExtra("subject_name", versionName);
                        // The version keys are removed, so the caller sees this pick only as a
                        // subject.
                        data.removeExtra("version_id");
                        data.removeExtra("version_name");
                        QuestionBank cache = new QuestionBank();
                        if (!StringUtils.isEmpty(gradeId)) {
                            cache.setGradeId(Long.parseLong(gradeId));
                        }
                        if (!StringUtils.isEmpty(gradeName)) {
                            cache.setGradeName(gradeName);
                        }
                        // The version id and name fill the cache's subject fields, matching the
                        // extras rewritten above.
                        if (!StringUtils.isEmpty(versionId)) {
                            cache.setSubjectId(Long.parseLong(versionId));
                        }
                        if (!StringUtils.isEmpty(versionName)) {
                            cache.setSubjectName(versionName);
                        }
                        // Unlike type "5", this selection is saved through the type-specific
                        // store, with "1" passed as the type.
                        UserPrefs.saveQuestionBankForType(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, "1", cache);
                    }
                    // Every path for request 24576 that has a current item ends here and returns
                    // the possibly enriched data.
                    finishWithResult(data);
                    break;
                }
                default:
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Missing keys leave the field null. getArguments() must be non-null, because
        // newInstance always sets it.
        if (data.containsKey("group_number")) {
            groupNumber = data.getString("group_number");
        }
        if (data.containsKey("group_id")) {
            groupId = data.getString("group_id");
        }
        if (data.containsKey("group_name")) {
            groupName = data.getString("group_name");
        }
        if (data.containsKey("group_type")) {
            groupType = data.getString("group_type");
        }
        if (data.containsKey("message_type")) {
            messageType = data.getString("message_type");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
