/*
 * Shows a teacher's schedule, resource and question rows and turns taps on them into screen
 * launches. onFinishInflate wires the three rows. setData stores the fragment and group id and
 * shows each optional row only when its feature code is enabled for that group. The resource and
 * question rows both open one shared three-item ActionSheet and record in currentFeature which
 * code opened it; onDialogItemSelected then maps the chosen item to a source type and builds the
 * matching intent. setData has to run before any tap, because every launch goes through fragment.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.database.DbSqlUtils.CollectItem;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.QuestionBank;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.ui.ChapterChooseMainTab;
import cn.soldalix.groups.ui.MyResourceList;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

/**
 * 老师个人信息统计视图
 */
public class TeacherBaseInfoView extends LinearLayout implements View.OnClickListener, ActionSheet.ActionSheetListener {

    private BaseFragment fragment;
    private String groupId;
    private View resourceView;
    private View praxisView;
    private cn.soldalix.groups.ui.view.ActionSheet actionMenu;
    /**
     * Holds either "1072" or "1047", the code of the row that last opened actionMenu.
     * onDialogItemSelected reads it to pick the target screen.
     */
    private String currentFeature;

    public TeacherBaseInfoView(Context context) {
        super(context);
    }

    public TeacherBaseInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TeacherBaseInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TeacherBaseInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The sheet is built once with items 0, 1 and 2 and then reused. Only currentFeature changes
     * between calls, so the same menu serves both rows. show is skipped if the sheet is already on
     * screen.
     */
    private void showActionMenu(String featureCode) {
        currentFeature = featureCode;
        Context context = getContext();
        if (actionMenu == null) {
            actionMenu = new cn.soldalix.groups.ui.view.ActionSheet(context);
            actionMenu.setListener(this);
            actionMenu.addItem(0, context.getString(R.string.from_language_points));
            actionMenu.addItem(1, context.getString(R.string.from_course));
            actionMenu.addItem(2, context.getString(R.string.cancel));
        }
        if (!actionMenu.isShowing()) {
            actionMenu.show();
        }
    }

    /**
     * 构建信息
     *
     * @param fragment  上下文管理fragment
     * @param mInfoList 老师信息列表
     */
    public final void setData(BaseFragment fragment, List<UserInfo2>
            mInfoList, String groupId) {
        this.fragment = fragment;
        this.groupId = groupId;
        // Empty or null teacher info hides the whole view and leaves the two optional rows as they
        // were.
        if (mInfoList == null || mInfoList.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // resourceView and praxisView are found in onFinishInflate, which has to run before
            // this method.
            if (CollectItem.isFeatureEnabled(getContext(), "1072", this.groupId)) {
                resourceView.setVisibility(VISIBLE);
            } else {
                resourceView.setVisibility(GONE);

            }
            if (CollectItem.isFeatureEnabled(getContext(), "1047", this.groupId)) {
                praxisView.setVisibility(VISIBLE);
            } else {
                praxisView.setVisibility(GONE);
            }
        }
    }

    @Override
    public final void onDialogItemSelected(cn.soldalix.groups.ui.view.ActionSheet dialog, cn.soldalix.groups.ui.view.ActionSheet.ActionSheetItem item) {
        if (dialog == actionMenu) {
            String type;
            // Item 0 maps to type "1" and item 1 to type "2". Any other id, such as the cancel
            // item 2, returns without launching anything.
            switch (item.getId()) {
                case 0:/*从练习库选择*/
                    type = "1";
                    break;
                case 1:/*从课程库选择*/
                    type = "2";
                    break;
                default:
                    return;
            }
            if ("1072".equals(currentFeature)) {/*我的资源*/
                QuestionBank questionBank = null;
                // Type "2" reads the group's saved question bank, and type "1" reads the saved
                // bank of type "1". Either can be null, and then every id and name below keeps its
                // empty default.
                if ("2".equals(type)) {/*章节*/
                    questionBank = UserPrefs.getQuestionBank(getContext(), groupId, "");
                } else if ("1".equals(type)) {/*练习*/
                    questionBank = UserPrefs.getQuestionBankByType(getContext(), groupId, "1", "");
                }
                String gradeId = "";
                String gradeName = "";
                String subjectId = "";
                String subjectName = "";
                String versionId = "";
                String versionName = "";
                // When a bank exists, a missing grade id stays "", while a missing subject or
                // version id becomes null.
                if (questionBank != null) {
                    if (questionBank.getGradeId() != null) {
                        gradeId = String.valueOf(questionBank.getGradeId());
                    }
                    gradeName = questionBank.getGradeName();
                    subjectId = questionBank.getSubjectId() == null ? null : String.valueOf(questionBank.getSubjectId());
                    subjectName = questionBank.getSubjectName();
                    versionId = questionBank.getVersionId() != null ? String.valueOf(questionBank.getVersionId()) : null;
                    versionName = questionBank.getVersionName();
                }
                // Non-empty names are joined with no separator. For example, grade "G1", subject
                // "Math" and no version give "G1Math", and no names at all give "".
                StringBuilder sb = new StringBuilder();
                if (!StringUtils.isEmpty(gradeName)) {
                    sb.append(gradeName);
                }
                if (!StringUtils.isEmpty(subjectName)) {
                    sb.append(subjectName);
                }
                if (!StringUtils.isEmpty(versionName)) {
                    sb.append(versionName);
                }
                String versionAndChapterName = sb.length() > 0 ? sb.toString() : "";
                // The intent carries the chosen type, the fixed code "6", and the bank's version
                // and subject ids. It is then tagged with type "6" and feature code "1072" for
                // ChapterChooseMainTab.
                Intent intent = MyResourceList.createIntent(
                        getContext(), type, "6", versionId, subjectId, versionAndChapterName);
                ChapterChooseMainTab.putType(intent, "6");
                ChapterChooseMainTab.putGroupExtras(intent, "", "", "", "", "1072");
                fragment.startActivity(intent);
            } else if ("1047".equals(currentFeature)) {/*我的提问*/
                // The publish screen gets empty group extras and feature code "1047". The chosen
                // source type is added under the "type" extra.
                Intent intent = PublishMessage.buildIntentWithType(getContext(),
                        "", "", "", "", "1047");
                intent.putExtra("type", type);
                fragment.startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.my_schedule_layout) {/*课表*/
            // The group id fills the %1$s slot, so it is sent as the userId query parameter of the
            // schedule URL.
            String url = UrlBuilder.buildUrl("/rest/coursetable/teacher?userId=%1$s", groupId);
            Intent intent = ViewWebPage.newIntent(getContext(), getContext().getString(R.string.setting_schedule_title), url);
            ViewWebPage.setFeatured(intent);
            fragment.startActivity(intent);
        } else if (id == R.id.my_resource_layout) {/*我的资源*/
            this.showActionMenu("1072");
        } else if (id == R.id.my_praxis_layout) {/*我的提问*/
            this.showActionMenu("1047");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.my_schedule_layout).setOnClickListener(this);
        praxisView = findViewById(R.id.my_praxis_layout);
        praxisView.setOnClickListener(this);
        // Both optional rows have to be assigned here, before setData toggles their visibility.
        resourceView = findViewById(R.id.my_resource_layout);
        resourceView.setOnClickListener(this);
    }


}
