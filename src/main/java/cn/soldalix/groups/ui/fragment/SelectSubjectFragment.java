/*
 * Chapter list that first makes sure a version (messageType "2") or a subject (messageType "1") is
 * chosen. If the needed id is missing when the activity is created, it opens SelectExampleCourse
 * for request 24576. Cancelling that first pick closes the screen. A result with a new id updates
 * the subtitle and reloads the list through the guarded loadData. The right title button reopens
 * the picker, and a chapter selection finishes with the selection Intent as the result.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.ui.SelectExampleCourse;
import cn.soldalix.hn.yhqjyj.R;

/**
 * 选择科目
 */
public final class SelectSubjectFragment extends ChapterListFragment implements View.OnClickListener
{
    private String subTitle;

    
    /**
     * 创建一个选择科目
     * 
     * @param args 参数
     * @return 选择科目
     */
    public static SelectSubjectFragment newInstance(Bundle args)
    {
    	SelectSubjectFragment f = new SelectSubjectFragment();
        f.setArguments(args);
        return f;
    }

    
    /**
     * Opens the picker. messageType "2" passes "5" with the grade title, and "1" passes "47" with
     * the period title. Either way the group number is attached and the answer comes back in
     * onActivityResult under 24576.
     */
    private void getAdapter() {
    	Intent intent = null;
        if ("2".equals(messageType)) {
        	intent = SelectExampleCourse.createIntent(getActivity(), "5");
        	SelectExampleCourse.putTitle(getString(R.string.select_grade_title), intent);
        } else if ("1".equals(messageType)) {
        	intent = SelectExampleCourse.createIntent(getActivity(), "47");
        	SelectExampleCourse.putTitle(getString(R.string.select_period_title), intent);
        }
        SelectExampleCourse.putGroupNumber(intent, groupNumber);
        startActivityForResult(intent, 24576);
    }
    
    /**
     * 获取布局id
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    /**
     * 加载数据
     * 
     * @param lastType 版本id
     * @param lastId 科目id
     */
    @Override
    protected final void loadData(String lastType, String lastId)
    {
        // No load starts until the needed id exists: for "2" that is lastType, for "1" it is
        // lastId. Example: messageType "1" with lastId "" returns without loading. Any other
        // messageType loads directly.
        if ("2".equals(messageType)) {
            if (StringUtils.isEmpty(lastType)) {
                return;
            }
        } else if ("1".equals(messageType)) {
        	if (StringUtils.isEmpty(lastId)) {
        		return;
        	}
        }
        super.loadData(lastType, lastId);
    }

    @Override
    protected void onSelectionResult(Intent resultData)
    {
        finishWithResult(resultData);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The picker opens automatically only while the id needed for this mode is empty.
        if ("2".equals(messageType) && StringUtils.isEmpty(versionId)) {
            getAdapter();
        } else if ("1".equals(messageType) && StringUtils.isEmpty(subjectId)) {
            getAdapter();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // On a non-OK result for 24576, the screen closes only if the needed id is still empty,
        // meaning the first pick was cancelled. If an id was already set, the current list is
        // kept. Non-OK results always reach the superclass too.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 24576) {
                if (StringUtils.isEmpty(versionId) && "2".equals(messageType)) {
                    closeSelf();
                }
                if (StringUtils.isEmpty(subjectId) && "1".equals(messageType)) {
                    closeSelf();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 24576:{
                String versionId = data.getStringExtra("version_id");
                String subjectId = data.getStringExtra("subject_id");
                // When the returned id for the current mode equals the stored one, nothing changes
                // and no reload happens. Example: messageType "2" with the same version_id breaks
                // out here.
                if ((StringUtils.isEqual(versionId, ((SelectSubjectFragment) this).versionId) && "2".equals(messageType))
                        || (StringUtils.isEqual(subjectId, ((SelectSubjectFragment) this).subjectId) && "1".equals(messageType))) {
                    break;
                }
                ((SelectSubjectFragment) this).versionId = versionId;
                String version = data.getStringExtra("version_name");
                String gradeName= data.getStringExtra("grade_name");
                ((SelectSubjectFragment) this).subjectId = data.getStringExtra("subject_id");
                String subjectName = data.getStringExtra("subject_name");
                // The subtitle joins grade, subject and version names in that order with no
                // separator, skipping empty ones.
                StringBuilder sb = new StringBuilder();
                if (!StringUtils.isEmpty(gradeName)) {
                    sb.append(gradeName);
                }
                if (!StringUtils.isEmpty(subjectName)) {
                    sb.append(subjectName);
                }
                if (!StringUtils.isEmpty(version)) {
                    sb.append(version);
                }
                UiHelper.setSubTitle(this, StringUtils.nullToEmpty(sb.toString()));
                // The reload goes through the loadData override, so an empty id for the current
                // mode still stops it.
                loadData(versionId, subjectId);
                break; }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 单击事件
     * @param v 单击了的按钮
     */
    @Override
    public final void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            Activity a = getActivity();
            a.onBackPressed();
        } else if (id == R.id.title_right_btn) {
        	// The right button reopens the picker, so the user can change the course or points
        	// after the first load.
        	getAdapter();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        subTitle = getArguments().getString("sub_title");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackButton(view, this);

        UiHelper.setSubTitle(this, StringUtils.nullToEmpty(subTitle));

        // The right button's label depends on messageType, and the title depends on type "6" or
        // "3". Any other value keeps the titles the superclass set.
        if ("2".equals(messageType)) {
        	UiHelper.setRightButton(view, R.string.change_course, this);
        } else if ("1".equals(messageType)) {
        	UiHelper.setRightButton(view, R.string.change_language_points, this);
        }
        if ("6".equals(type)) {
        	UiHelper.setTitle(this, R.string.from_my_resource_title);
        } else if ("3".equals(type)) {
        	UiHelper.setTitle(this, R.string.from_my_praxis_lib);
        }
    }
}
