/*
 * Shows one student's basic information by handing the contact id and name, the group number and
 * the current user id to a StudentBaseInfoView taken from the layout. The fragment itself only
 * reads the arguments in onCreate, sets the title, subtitle and back button in onViewCreated, and
 * handles the back tap. Because onCreate runs before onViewCreated, the fields are filled before
 * they are passed to the view.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.StudentBaseInfoView;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 查看学生的基本信息页面
 * 
 *
 */
public final class StudentBaseInfoFragment extends BaseFragment implements View.OnClickListener {

    private String contactId;
    private String contactName;
    private String groupNumber;
    /**
     * Found in onViewCreated and given all the student identifiers at once, right after it is
     * looked up.
     */
    private StudentBaseInfoView infoView;
    
    /**
     * 新建一个 ‘StudentBaseInfoFragment’ 对象。
     * 
     * @param args 参数。
     * @return StudentBaseInfoFragment对象
     */
    public static StudentBaseInfoFragment newInstance(Bundle args) {
        StudentBaseInfoFragment student = new StudentBaseInfoFragment();
        student.setArguments(args);
        return student;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.student_base_info, container, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The back button wired by setBackButton routes here and leaves through the activity's
            // back handling.
            case R.id.title_left_img_btn: {
                getActivity().onBackPressed();
            }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments is used without a null check, so this fragment must be built with
        // arguments, as newInstance does.
        contactId = args.getString("contact_id");
        contactName =args.getString("contact_name");
        groupNumber = args.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 设置标题
        UiHelper.setTitle(this, getString(R.string.user_base_info_student_record));
        UiHelper.setSubTitle(this, StringUtils.nullToEmpty(contactName));
        UiHelper.setBackButton(view, this);

        infoView = (StudentBaseInfoView)view.findViewById(R.id.student_info_view);
        // This fragment is passed along with the ids and the current user id taken from UserInfo
        // at the time the view is created.
        infoView.setStudentInfo(this, contactId, contactName, groupNumber, UserInfo.getInstance().getUserId());
    }

}
