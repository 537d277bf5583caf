/*
 * Opens one of five student detail screens when the matching row of the inflated layout is tapped.
 * onFinishInflate makes this view the click listener of each row, and onClick picks the screen by
 * view id. setStudentInfo, or setData for a numeric id, has to run before any tap, because onClick
 * reads host and the stored ids. Four rows do nothing while classId is empty. The honour row
 * instead looks up the class group and does nothing when no group is found.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupInfo2;
import cn.soldalix.groups.logic.database.DbTables.GroupContract;
import cn.soldalix.groups.ui.MedalCollege;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.StudentLearnLevel;
import cn.soldalix.groups.ui.StudentPhysicalDevelop;
import cn.soldalix.groups.ui.StudentRecord;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment.SearchOptions;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 学生个人信息统计视图
 * <p>
 * 奖章文章学院 <br>
 * 学习标准 <br>
 * 体态发育 <br>
 * 成长档案 <br>
 * 荣誉记录 <br>
 * </p>
 */
public class StudentBaseInfoView extends LinearLayout implements View.OnClickListener {

    /**
     * Fragment that starts every screen. It stays null until setStudentInfo is called.
     */
    private BaseFragment host;

    private String studentId;
    private String classId;
    private String studentName;
    private String schoolId;

    public StudentBaseInfoView(Context context) {
        super(context);
    }

    public StudentBaseInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StudentBaseInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StudentBaseInfoView(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Stores the values as given without checking them, so an empty classId only shows up later,
     * when taps on four of the rows are ignored.
     */
    public final void setStudentInfo(BaseFragment fragment, String studentId, String studentName, String classId, String schoolid) {
        this.host = fragment;
        this.studentId = studentId;
        this.classId = classId;
        this.studentName = studentName;
        this.schoolId = schoolid;
    }

    /**
     * setStudentInfo for a student whose id is a number.
     */
    public final void setData(BaseFragment fragment, Long studentId, String studentName, String classId, String userId) {
        // A Long of 42 becomes "42", and a null Long stays null instead of becoming the text
        // "null". The last argument is stored as the school id.
        setStudentInfo(fragment, studentId != null ? String.valueOf(studentId) : null, studentName, classId, userId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.record_layout) {
            if (!StringUtils.isEmpty(classId)) {
                // Passes the student id, class id and name to the record screen and starts it
                // through the host fragment.
                host.startActivity(StudentRecord.newIntent(this.getContext(), studentId, classId, studentName));
            }
        } else if (id == R.id.physical_develop_layout) {
            if (!StringUtils.isEmpty(classId)) {//体态发育
                host.startActivity(StudentPhysicalDevelop.newIntent(getContext(), studentId, classId, studentName));
            }
        } else if (id == R.id.medal_layout) {//奖章文章学院
            if (!StringUtils.isEmpty(classId)) {
                host.startActivity(MedalCollege.newIntent(getContext(), studentId, studentName, classId));
            }
        } else if (id == R.id.learn_layout) {//学习标准
            if (!StringUtils.isEmpty(classId)) {
                host.startActivity(StudentLearnLevel.newIntent(getContext(), studentId, studentName, classId));
            }
        } else if (id == R.id.honor_layout) {//荣誉记录,跳转到查看消息页面,获取  1048的消息
            // Unlike the other rows, this branch does not check classId. A null result from this
            // group query is the only case that skips the launch.
            GroupInfo2 groupInfo = GroupInfo2.query(this.getContext(), GroupContract.GROUP_TYPE, classId, schoolId);
            if (groupInfo != null) {
                // The search is scoped to the found group's id, number, type and name and to this
                // student, runs in collect mode, and shows its title from a string resource.
                SearchOptions options = new SearchOptions(groupInfo.getId(), groupInfo.getNumber(), groupInfo.getType(), groupInfo.getName(), studentId);
                options.setMode(SearchOptions.MODE_COLLECT);
                options.setTypeCode("1048");//荣誉记录code
                options.setCoverUrl(studentName);
                options.setTitleOverride(getContext().getString(R.string.student_info_honour_record));
                host.startActivity(SearchMessage.createIntent(getContext(), options));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each of these ids has to exist in the inflated layout. If findViewById returns null,
        // setOnClickListener throws here.
        findViewById(R.id.record_layout).setOnClickListener(this); //成长档案
        findViewById(R.id.physical_develop_layout).setOnClickListener(this);//体态发育
        findViewById(R.id.medal_layout).setOnClickListener(this);//奖章文章学院
        findViewById(R.id.learn_layout).setOnClickListener(this);//学习标准
        findViewById(R.id.honor_layout).setOnClickListener(this);//荣誉记录
    }
}
