/*
 * Extends the generic publish screen for homework. The user picks a course and a category in
 * separate activities, and the results are added to the message that the base class builds. The
 * last course is restored from a stored answer record when the view is created. The last category
 * is restored from user preferences once the activity exists, and each newly chosen category is
 * saved back. A date picker can set an optional send time; it is closed when the keyboard reports
 * a height and when another input control is clicked. buildMessage adds the course, the category
 * subtype and the send time only when the base message is non-null.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.database.DbSqlUtils.AnswerRecord;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.ui.SelectCourse;
import cn.soldalix.groups.ui.SelectHomeworkCategory;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.hn.yhqjyj.R;

import java.util.Date;

/**
 * 作业发布
 */
 public final class PublishHomeworkFragment extends PublishMessageFragment implements PickerBase.PickerListener {

    /**
     * Set from the course picker or the stored record. The string "-1" is kept but is never sent
     * as a course id.
     */
    private String courseId;
    private String courseName;
    private TextView courseText;
    /**
     * The chosen or restored category. Its subtype goes on the message, and its id and name are
     * passed to the category picker.
     */
    private ResourceListResponse.MemberItem category;
    private TextView categoryText;
    private  TextView sendTimeText;
    /**
     * Package-private so that HidePickerTask can read and hide it.
     */
    DatePickerBase datePicker;
    /**
     * Null until the picker is confirmed; only a non-null value is written into the message data.
     */
    private Date sendTime;

    public static PublishHomeworkFragment newInstance(Bundle data) {
        PublishHomeworkFragment fragment = new PublishHomeworkFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.publish_homework;
    }

    /** {@inheritDoc} */
    @Override
    protected final String getTitleText() {
        return getString(R.string.publish_homework_title);
    }

    @Override
    protected final int getHintText() {
        return R.string.publish_homework_content_hint;
    }

    @Override
    protected final int getEmptyContentError() {
        return R.string.publish_homework_content_toast;
    }

    /**
     * A shown course name alone counts as content, even when the base check would report none.
     */
    @Override
    protected final boolean hasContent() {
        return (courseText != null && !StringUtils.isEmpty(courseText.getText().toString()))
                || super.hasContent();
    }

    @Override
    public final void onKeyboardHeight(int height) {
        super.onKeyboardHeight(height);
        // Queued on the picker's handler rather than run here, so the hide happens on a later turn
        // of the UI thread. The picker is always bound, because onViewCreated assigns it before
        // registering this fragment as keyboard listener.
        datePicker.post(new HidePickerTask(this));
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so categoryText is already bound. The remembered category is
        // keyed by user id, group number and message type.
        ResourceListResponse.MemberItem memberItem = UserPrefs.getLastCategory(getActivity(),
                UserInfo.getInstance().getUserId(), getGroupNumber(), getMessageType());
        if (memberItem != null) {
            this.category = memberItem;
            categoryText.setText(StringUtils.emptyIfNull(memberItem.getName()));
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.course_view).setOnClickListener(this);
        view.findViewById(R.id.send_time_view).setOnClickListener(this);
        // The row gets a click listener but is hidden, so sendTime stays null unless the row is
        // shown again.
        view.findViewById(R.id.send_time_view).setVisibility(View.GONE);
        view.findViewById(R.id.category_view).setOnClickListener(this);
        categoryText = (TextView) view.findViewById(R.id.category_value);
        courseText = (TextView) view.findViewById(R.id.course);
        sendTimeText = (TextView) view.findViewById(R.id.send_time);
        datePicker = (DatePickerBase) view.findViewById(R.id.date_picker);
        datePicker.setPickerListener(this);
        // Preselects the current date and time in the picker.
        datePicker.setDate(new Date());
        DetectKeyboardRelativeLayout window = (DetectKeyboardRelativeLayout) view
                .findViewById(R.id.window);
        window.setOnKeyboardListener(this);

        // Restores the course last used for this group, message type and user. With no record, the
        // course label stays empty.
        AnswerRecord item = AnswerRecord.query(getActivity(),
                MessageService2.getGroupId(getGroupNumber()),
                getMessageType(),
                UserInfo.getInstance().getUserId());
        if (item != null) {
            courseName = item.getCourseName();
            courseId = item.getCourseId();
            courseText.setText(StringUtils.emptyIfNull(courseName));
        }
    }


    @Override
    protected final ChatMessage buildMessage(boolean checkContentAndAttachments) {
        ChatMessage c = null;
        // If the label is not bound yet, null is returned without calling the base builder.
        if (courseText != null) {
            // The course name is taken from the label text, so it reflects both the restored
            // course and the picked course.
            String course = courseText.getText().toString();
            c = super.buildMessage(checkContentAndAttachments);
            if (c != null) {
                if (!StringUtils.isEmpty(course)) {
                    c.setCourseName(course);
                    // The course id is sent only alongside a non-empty name. Long.parseLong throws
                    // if the id is not numeric.
                    if (!StringUtils.isEmpty(courseId) && !"-1".equals(courseId)) {
                        c.setCourseId(Long.parseLong(courseId));
                    }
                }
                if (category != null && !StringUtils.isEmpty(category.getSubType())) {
                    c.setSubType(category.getSubType());
                }

                if (sendTime != null) {
                    c.setData(DateUtils.formatServerTime(sendTime));
                }
            }
        }
        return c;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Cancelled results and results with null data go to the base
        // class.
        if (-1 == resultCode && data != null) {
            switch (requestCode) {
                // Result of the course picker started with request code 6 in onClick. An id of
                // "-1" clears the name, so the label becomes empty while courseId keeps "-1".
                case 6: {
                    courseId = data.getStringExtra("category_id");
                    courseName = data.getStringExtra("category_name");
                    if ("-1".equals(courseId)) {
                        courseName = null;
                    }
                    courseText.setText(StringUtils.emptyIfNull(courseName));
                    break;
                }

                // Result of the category picker started with request code 7. The extra holds the
                // category as JSON; if parsing yields null, the old category and label stay in
                // place.
                case 7: {
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        ResourceListResponse.MemberItem memberItem =
                                ResourceListResponse.MemberItem.fromJson(text);
                        if (memberItem != null) {
                            categoryText.setText(StringUtils.emptyIfNull(memberItem.getName()));
                            category = memberItem;
                            UserPrefs.saveLastCategory(getActivity(), UserInfo.getInstance().getUserId(),
                                    getGroupNumber(), getMessageType(), memberItem);
                        }
                    }

                    break;
                }

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == cn.soldalix.hn.yhqjyj.R.id.course_view) {
            hideKeyboard();
            // The picker is closed before switching to the course list, so it is not left open
            // behind it.
            datePicker.setVisibility(View.GONE);
            Intent intent = SelectCourse.createIntent(getActivity(),
                    courseId, getGroupNumber(), courseName);
            SelectCourse.setHomework(intent);
            startActivityForResult(intent, 6);

        } else if (id == R.id.send_time_view) {
            hideKeyboard();
            datePicker.setVisibility(View.VISIBLE);
        } else if (id == R.id.pick_image
                 || id == R.id.at
                 ||id == R.id.tag
                 ||id == R.id.more
                 ||id == R.id.face) {
            // Shared input controls close the picker before the base class handles them.
            if (datePicker != null) {
                datePicker.setVisibility(View.GONE);
            }
            super.onClick(view);
        } else if (id == R.id.category_view) {
            // With no category chosen, a null id and a null name are passed to the picker.
            String categoryId = null;
            String categoryName = null;
            if (category != null) {
                categoryId = String.valueOf(category.getId());
                categoryName = category.getName();
            }
            startActivityForResult(SelectHomeworkCategory.createIntent(getActivity(),
                    categoryId, getGroupNumber(), categoryName), 7);

        } else {
            super.onClick(view);
        }
    }

    @Override
    public final void onPickerCancel() {
        datePicker.setVisibility(View.GONE);
    }

    @Override
    public final void onPickerConfirm() {
        // The date is read before the picker is hidden, then kept for buildMessage and shown as a
        // formatted date.
        sendTime = datePicker.getDate();
        datePicker.setVisibility(View.GONE);
        sendTimeText.setText(DateUtils.formatDate(sendTime.getTime()));
    }
}
