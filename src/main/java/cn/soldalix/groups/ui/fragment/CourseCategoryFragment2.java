/*
 * Lets the user pick a course for timetable categories and then submits the edited list.
 * selectCategory opens SelectCourse for a tapped category with request code 4101. onActivityResult
 * writes the returned name into the tapped label and into the shared mCategory, then merges
 * mCategory into mCategories through updateCategories. The title-bar OK button sends mCategories
 * through CourseLogic, and a reply of code 2561 with result code 1 finishes the screen with an
 * empty result Intent. selectCategory must have set mCategory before a 4101 result arrives,
 * because onActivityResult reads its name.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.CourseLogic;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.CourseCategoryResponse;
import cn.soldalix.groups.ui.SelectCourse;
import cn.soldalix.groups.ui.view.table.TimeTableViewInfo;
import cn.soldalix.groups.util.BackInterceptor;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.RequestHandle;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;

public final class CourseCategoryFragment2 extends TimeTableFragment implements DialogInterface.OnClickListener,
        BackInterceptor, TimeTableViewInfo.Listener {

    /**
     * The category the user last tapped. selectCategory replaces it and onActivityResult renames
     * it in place, so the same object can also be an entry of mCategories.
     */
    private CourseCategoryResponse.CourseCategory mCategory;

    /**
     * Edits waiting to be submitted. The list stays null until the first accepted pick. While it
     * is null or empty, OK just goes back and showCategoryDialog returns false.
     */
    private ArrayList<CourseCategoryResponse.CourseCategory> mCategories;

    /**
     * Handle of the submit request. onDestroyView clears it.
     */
    private RequestHandle mRequest;

    /**
     * Confirm dialog built by showCategoryDialog. onDestroyView dismisses it if it is still
     * showing.
     */
    private ConfirmDialog mDialog;

    /**
     * Label of the timetable cell that started the pick; it receives the chosen name.
     */
    private TextView mCourseView;

    public static CourseCategoryFragment2 newInstance(Bundle data) {
        CourseCategoryFragment2 f = new CourseCategoryFragment2();
        f.setArguments(data);
        return f;
    }

    // Replaces an existing entry with the same id and parent id, otherwise appends the current category
    private void updateCategories() {
        // On an empty list the category is added here and then matched by the loop below, which
        // removes and re-adds it. The list therefore ends with exactly one copy.
        if (mCategories.isEmpty()) {
            mCategories.add(mCategory);
        }
        boolean exist = false;
        for (CourseCategoryResponse.CourseCategory c : mCategories) {
            if (StringUtils.isEqual(c.getId(), mCategory.getId())
                    && StringUtils.isEqual(c.getParentId(), mCategory.getParentId())) {
                // The break right after this removal ends the for-each before the iterator sees
                // the changed list. The matched entry moves to the end of the list.
                mCategories.remove(c);
                mCategories.add(mCategory);
                exist = true;
                break;
            }
        }
        if (!exist) {
            mCategories.add(mCategory);
        }
    }

    @Override
    protected void setupOkButton(View view) {
        UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    public void selectCategory(CourseCategoryResponse.CourseCategory category, TextView courseView) {
        // A null category, or one whose type is "4", launches nothing.
        if (category != null && !"4".equals(category.getType())) {
            mCourseView = courseView;
            mCategory = category;
            Intent intent = SelectCourse.createIntent(getActivity(), (String) null, getGroupId(), mCategory.getName());
            SelectCourse.setSelectDefault(intent);
            // Request code 4101 routes the pick back to the matching case in onActivityResult.
            startActivityForResult(intent, 4101);
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        // Replies that arrive after the fragment is detached are dropped before they touch the UI.
        if (!isAdded()) {
            return;
        }
        dismissProgress();
        switch (response.getType().getCode()) {
            case 2561:
                CourseCategoryResponse resp = (CourseCategoryResponse)response.getData();
                // Only result code 1 counts as success. Null data or any other code shows the
                // error and keeps the screen open for another try.
                if (resp != null && resp.getResultCode() == 1) {
                    finishWithResult(new Intent());
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                // All other response types go to the base timetable handling.
                super.onMessageReceived(response);
                break;
        }
    }

    @Override
    protected boolean showRightButton() {
        return true;
    }

    @Override
    protected TimeTableViewInfo.Listener getListener() {
        return this;
    }

    @Override
    public boolean showCategoryDialog() {
        // With no pending edits, false is returned without building a dialog.
        if (mCategories == null || mCategories.isEmpty()){
            return false;
        }
        mDialog = UiHelper.createConfirmDialog(getActivity(), this);
        mDialog.show();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and results without data fall through to the superclass unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 4101:
                String text = data.getStringExtra("category_name");
                String id = data.getStringExtra("category_id");
                // An empty name, or one equal to the current name, is ignored, so picking the same
                // course again adds nothing to mCategories.
                if (!StringUtils.isEmpty(text) && !StringUtils.isEqual(text, mCategory.getName())) {
                    // Id "-1" clears the name. For example, id "-1" with text "Math" stores "" on
                    // both the label and mCategory.
                    String category = "-1".equals(id) ? "" : text;
                    if (mCourseView != null) {
                        mCourseView.setText(StringUtils.nullToEmpty(category));
                    }
                    mCategory.setName(category);
                    if (mCategories == null) {
                        mCategories = new ArrayList<CourseCategoryResponse.CourseCategory>();
                    }
                    updateCategories();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is not checked, so any dialog button closes this screen without
        // submitting.
        closeSelf();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            // When nothing was edited, the OK button acts like back.
            if (mCategories == null || mCategories.isEmpty()) {
                getActivity().onBackPressed();
                return;
            }
            showProgress(getString(R.string.submitting_data), true);
            // The result handler is prepared before the request is issued; its reply reaches
            // onMessageReceived through ResponseCallback(this).
            ensureResultHandler();
            CourseLogic l = new CourseLogic(getActivity().getApplicationContext());
            mRequest = l.requestCategories(UserInfo.getInstance().getUserId(), getGroupId(),
                    mCategories, new ResponseCallback(this));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRequest != null) {
            RequestHandle r = mRequest;
            mRequest = null;
        }
        // The dialog is dismissed together with the view so it does not outlive it.
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }
}
