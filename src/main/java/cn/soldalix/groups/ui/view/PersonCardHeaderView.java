/*
 * Shows a group member's profile card header and lets the viewer edit it: avatar, nickname,
 * position, taught courses, the mobile-visibility switch and birthdays. The current user's member
 * record and extension values are read from the local database through GroupMember and ExtraValue.
 * refreshInfo then shows either the editable "my" section or the read-only "info" section, and
 * fills the rows that match the member's userType code. Edits either launch editor activities
 * through the host fragment or are sent to SchoolApi.updateMembers. Every network response comes
 * back through onTransportResponse and is handled on the view's Handler. The required call order
 * is: onFinishInflate (view lookup), then bind (registration and first load), then optionally
 * setDatePicker; handleActivityResult must be forwarded by the host, and release must be called
 * when the view is discarded.
 */
package cn.soldalix.groups.ui.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ipipa.android.framework.util.PhoneUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.extend.school.api.SchoolApi;
import cn.soldalix.groups.extend.school.api.data.model.ClassParams.PersonRecord;
import cn.soldalix.groups.logic.AvatarUploader;
import cn.soldalix.groups.logic.database.DbTables.ChatContract;
import cn.soldalix.groups.logic.database.DbTables.GroupContract;
import cn.soldalix.groups.logic.database.DbTables.GroupUris;
import cn.soldalix.groups.logic.database.DbSqlUtils.ExtraValue;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupInfo2;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.AvatarResponse;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.CameraUtils;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.ImagePicker;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.ui.CollegeCourseScore;
import cn.soldalix.groups.ui.EditGroupJob;
import cn.soldalix.groups.ui.EditGroupNickName;
import cn.soldalix.groups.ui.EditPersonMobile;
import cn.soldalix.groups.ui.EditTeacherCourse;
import cn.soldalix.groups.ui.MedalCollege;
import cn.soldalix.groups.ui.PersonInfo;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.StudentLearnLevel;
import cn.soldalix.groups.ui.StudentPhysicalDevelop;
import cn.soldalix.groups.ui.StudentRecord;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.ListenerFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.fragment.ViewImagesFragment;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.hn.yhqjyj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One object serves as the handler callback, the click listener, the transport listener, the
 * ParentView listener, the ActionSheet listener and the date picker listener, so every callback
 * shares the fields below. The mutable fields are meant to be touched only from the Handler's
 * thread.
 */
public class PersonCardHeaderView extends DetectKeyboardRelativeLayout implements Handler.Callback,
        View.OnClickListener, TransportResponse.ResponseListener, ParentView.OnParentClickListener,
        ActionSheet.ActionSheetListener, PickerBase.PickerListener {
    /**
     * 数据变化监听
     */
    private final class DataChangeObserver extends ContentObserver {

        private Handler handler;

        public DataChangeObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // hostFragment must already be set, because isAdded is called on it without a null
            // check; changes that arrive while the fragment is detached are dropped.
            if (!hostFragment.isAdded()) {
                return;
            }
            // The refresh is queued, so handleMessage runs refreshInfo later on the same Handler
            // thread. That refresh re-reads the member from the database.
            handler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    /**
     * 广播接收
     */
    public class MembersReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null host does not block the reload; only a host that exists but is not added
            // skips it.
            if (hostFragment != null) {
                if (!hostFragment.isAdded()) {
                    return;
                }
            }
            loadMembers();
        }
    }

    private View rootView;
    private View infoItemView;
    private View myItemView;
    private View userAvatarView;
    private ImageView avatar;
    private ImageView iconArrow;

    private View nickNameLayout;
    private TextView nickNameKey;
    private TextView nickName;
    private ImageView nickArrow;

    private View mobileOnLayout;
    private TextView mobileOnKey;
    private CheckBox mobileOn;

    private View mobileLayout;
    private TextView mobile;
    private View myMobileLayout;
    private TextView myMobile;

    private View teacherCourseView;
    private TextView teacherCourse;
    private View myTeacherCourseLayout;
    private TextView myTeacherCourseValue;

    private View birthdayLayout;
    private View studentBirthdayLayout;
    private TextView studentBirthday;
    private TextView birthday;

    private View studentNumberLayout;
    private TextView studentNumber;
    private View studentNoLayout;
    private TextView studentNo;

    private LinearLayout childView;
    private LinearLayout myChildView;
    private ParentView parentView;
    private ParentView myParentView;
    private TextView position;
    private View positionView;
    private TextView myPosition;
    private View myPositionView;
    private ImageView positionArrow;
    private ImageView myPositionArrow;

    /**
     * Handler(Callback) binds to the looper of the thread that builds the view. Transport
     * responses arrive as what 0, and content changes arrive as MSG_REFRESH.
     */
    private Handler handler = new Handler(this);

    /**
     * Kept from the constructor for resource lookups, inflation, SchoolApi instances and broadcast
     * registration.
     */
    private Context context;

    private DataChangeObserver contentObserver;

    /**
     * Id of the logged-in viewer; it is passed as the owner id to every database query and update
     * call.
     */
    private String currentUserId;

    /**
     * Id of the member whose card is shown. When it equals currentUserId, the "my" section is
     * shown.
     */
    private String personId;

    private String groupId;

    private BaseFragment hostFragment;
    /**
     * Last intent started for a result. ImagePicker.getImagePath reads it to resolve the image
     * path, so it must survive from the pick or capture step to the crop step.
     */
    private Intent pendingIntent;

    /**
     * Set by release; from then on, handleMessage ignores every transport response.
     */
    private boolean released;

    /**
     * Extension values stored under the key "m_teach_course", loaded only for userType "2". Their
     * values are joined for display, and their codes are passed to the course editor.
     */
    private ArrayList<ExtraValue> teacherCourses;
    /**
     * Extension values stored under "m_show_mobile". Only the last element is read, both to set
     * the switch and to supply the id sent when the switch is toggled.
     */
    private ArrayList<ExtraValue> mobileOnList;
    /**
     * Record of the displayed member. It is null until refreshInfo finds it, and most click
     * handlers do nothing while it is null.
     */
    private GroupMember personInfo;
    /**
     * Members of type "4" linked to a userType "3" member. It is rebuilt only when the query
     * returns at least one child.
     */
    private ArrayList<GroupMember> childList;
    /**
     * The viewer's own member record in this group. Its relatedUserId is one of the tests that
     * unlock the editable section.
     */
    private GroupMember otherPersonInfo;

    /**
     * Code of the displayed member: "1", "2", "3" and "4" each select different rows in both
     * sections. It is also sent with every update.
     */
    private String userType;

    /**
     * Passed through to every update call and editor intent; the value "13" also shows the course
     * score row.
     */
    private String typeCode;

    private View studentRecordLayout;
    private View studentMedalLayout;
    private View studentLearnLayout;
    private View studentHonorLayout;
    private View studentPhysicalDevelopLayout;
    private View recordLayout;
    private View medalLayout;
    private View learnLayout;
    private View honorLayout;
    private View physicalDevelopLayout;

    /**
     * Given by the host in bind. It unlocks editing for members other than the viewer, and it
     * decides whether the mobile switch or the raw number is shown.
     */
    private boolean canEdit;

    /**
     * Every constructor only stores the context; the views are found later, in onFinishInflate.
     */
    public PersonCardHeaderView(Context context) {
        super(context);
        this.context = context;
    }

    public PersonCardHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PersonCardHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public PersonCardHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Rebuilds one row per child inside parent. Clearing first keeps repeated refreshes from
     * piling up duplicate rows, and a null or empty list leaves the container empty. For example,
     * two children produce two rows, each labelled with the student-name string and showing that
     * child's name.
     */
    private void addChildItems(LinearLayout parent, ArrayList<GroupMember> children) {
        parent.removeAllViews();
        if (children == null || children.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each row gets the same top margin from pref_item_margin_v, so the rows are spaced apart,
        // including from the view above the first one.
        layoutParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v);
        for (GroupMember child : children) {
            View childItem = inflater.inflate(R.layout.pref_item_a, parent, false);
            View item = childItem.findViewById(R.id.item);
            // The tag carries the GroupMember, and the LIST_ITEM id routes the click in onClick to
            // opening that child's profile.
            item.setTag(child);
            item.setId(LIST_ITEM);
            item.setOnClickListener(this);
            TextView key = (TextView) childItem.findViewById(R.id.key);
            TextView value = (TextView) childItem.findViewById(R.id.value);
            parent.addView(childItem);
            key.setText(context.getString(R.string.class_info_student_name));
            value.setText(StringUtils.nullToEmpty(child.getName()));
        }
    }

    /**
     * Fixed id given to the child rows so that onClick can tell them apart from layout views.
     */
    public static final int LIST_ITEM = 2;

    /**
     * URL returned by the avatar upload. It is shown at once and sent to the server in a member
     * update.
     */
    private String avatarUrl;

    /**
     * 刷新信息
     */
    private void refreshInfo() {
        // Picks the section first. The editable branch below may still switch to the "my" section
        // for other members, through refreshSelfSection.
        if (StringUtils.isEqual(personId, currentUserId)) {
            myItemView.setVisibility(VISIBLE);
            infoItemView.setVisibility(GONE);
        } else {
            myItemView.setVisibility(GONE);
            infoItemView.setVisibility(VISIBLE);
        }
        // Both lookups read the local database. The second one is the viewer's own record, and
        // only its relatedUserId is used.
        personInfo = GroupMember.queryMember(getContext(), groupId, personId, currentUserId);
        otherPersonInfo = GroupMember.queryMember(getContext(), groupId, currentUserId, currentUserId );
        if (personInfo != null) {
            ImageLoader.loadAvatar(avatar, personInfo.getAvatar());

            nickName.setText(StringUtils.nullToEmpty(personInfo.getName()));

            rootView.setVisibility(VISIBLE);
            userType = personInfo.getUserType();
            // userType "2" loads that member's taught courses. userType "3" collects their linked
            // type "4" members into childList.
            if ("2".equals(userType)) {
                teacherCourses = ExtraValue.queryList(context, currentUserId,
                        "m_teach_course", personId, groupId);
            } else if ("3".equals(userType)) {
                ArrayList<GroupMember> children = GroupMember.queryByType(context, groupId, currentUserId, "4", personId);
                if (children != null && !children.isEmpty()) {
                    childList = new ArrayList<GroupMember>();
                    for (GroupMember person : children) {
                        childList.add(person);
                    }
                }
            }

            // 是自己或有编辑权限时显示可编辑区域
            if (StringUtils.isEqual(personId, currentUserId) || canEdit || (otherPersonInfo != null && StringUtils.isEqual(personId, otherPersonInfo.getRelatedUserId())) || StringUtils.isEqual(currentUserId,personInfo.getRelatedUserId())) {
                // Tapping the avatar area opens the change-photo menu, and the arrow shows that it
                // can be tapped.
                userAvatarView.setOnClickListener(this);
                iconArrow.setVisibility(VISIBLE);

                // The switch state is loaded only in the editable branch, because
                // refreshSelfSection is the only reader.
                mobileOnList = ExtraValue.queryList(context, currentUserId,
                        "m_show_mobile", personId, groupId);

                if (!"3".equals(userType) && !"4".equals(userType)) {
                    nickArrow.setVisibility(VISIBLE);
                } else {
                    // A type "4" member's nickname stays editable only with canEdit. For types "3"
                    // and "4" the child rows are rebuilt here, and an empty list just clears the
                    // container.
                    if (!canEdit && "4".equals(userType)) {
                        nickArrow.setVisibility(GONE);
                        nickNameLayout.setClickable(false);
                    }
                    addChildItems(childView, childList);
                }

                refreshSelfSection();

            } else {
                // Read-only branch: the nickname can't be opened, and the student birthday and
                // number rows start hidden.
                nickArrow.setVisibility(GONE);
                nickNameLayout.setClickable(false);

                studentBirthdayLayout.setVisibility(GONE);
                studentNoLayout.setVisibility(GONE);

                String mobileString = personInfo.getMobile();
                // The phone row appears only when a number exists; tapping it opens the phone menu
                // in onClick.
                if (StringUtils.isEmpty(mobileString)) {
                    mobileLayout.setVisibility(GONE);
                } else {
                    mobileLayout.setVisibility(VISIBLE);
                    mobile.setText(StringUtils.nullToEmpty(mobileString));
                }

                // 教师：顯示你所带班级和科目
                if ("2".equals(userType)) {
                    childView.setVisibility(GONE);
                    // Joins the course values with commas and drops the trailing one. For example,
                    // "Math" and "Art" become "Math,Art,", then "Math,Art". The row is hidden when
                    // the joined text is one character or shorter, so a single one-letter value
                    // also hides it.
                    if (teacherCourses != null && !teacherCourses.isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        for (ExtraValue course : teacherCourses) {
                            sb.append(course.getValue()).append(",");
                        }
                        if (sb.length() > 1) {
                            sb = sb.deleteCharAt(sb.length() - 1);
                        }
                        if (sb.length() > 1) {
                            teacherCourse.setText(sb.toString());
                        } else {
                            teacherCourseView.setVisibility(GONE);
                        }
                    } else {
                        teacherCourseView.setVisibility(GONE);
                    }

                // 家长：显示孩子名字
                } else if ("3".equals(userType)) {
                    teacherCourseView.setVisibility(GONE);
                    childView.setVisibility(VISIBLE);
                    // Child rows appear only when childList has entries; otherwise the container
                    // is hidden again.
                    if (childList != null && !childList.isEmpty()) {
                        addChildItems(childView, childList);
                    } else {
                        childView.setVisibility(GONE);
                    }
                } else if ("1".equals(userType)) {// 管理员：显示职务
                    teacherCourseView.setVisibility(GONE);
                    childView.setVisibility(GONE);
                    positionView.setVisibility(VISIBLE);
                    position.setText(StringUtils.nullToEmpty(personInfo.getPosition()));
                // 学生：显示家长
                } else if ("4".equals(userType)) {
                    teacherCourseView.setVisibility(GONE);

                    // The student number row depends on the birthday being present. With no
                    // birthday, only childView is hidden, and the number row keeps the hidden
                    // state from the start of this branch.
                    if (StringUtils.isEmpty(personInfo.getBirthday())) {
                        childView.setVisibility(GONE);
                    } else {
                        if (StringUtils.isEmpty(personInfo.getStudentNo())) {
                            studentNoLayout.setVisibility(GONE);
                        } else {
                            studentNoLayout.setVisibility(VISIBLE);
                            studentNo.setText(personInfo.getStudentNo());
                        }

                        studentBirthdayLayout.setVisibility(GONE);
                        String time = personInfo.getBirthday();

                        // When DateUtils.parse returns null, the raw stored string is shown
                        // unchanged.
                        Date date = DateUtils.parse(time);
                        if (date != null) {
                            time = DateUtils.formatForDisplay(date);
                        }
                        studentBirthday.setText(time);
                    }

                    // ParentView loads the parent rows for this student and reports taps back
                    // through onParentClick.
                    parentView.bind(personId, groupId, currentUserId, this);

                    // 自己为教师，显示该区域
                    GroupMember me = GroupMember.queryMember(getContext(), groupId, currentUserId, currentUserId);
                    if (me != null && "2".equals(me.getUserType())) {

                        recordLayout.setVisibility(VISIBLE);
                        learnLayout.setVisibility(VISIBLE);
                        physicalDevelopLayout.setVisibility(VISIBLE);
                        honorLayout.setVisibility(VISIBLE);
                        medalLayout.setVisibility(VISIBLE);
                    } else {
                        recordLayout.setVisibility(GONE);
                        learnLayout.setVisibility(GONE);
                        physicalDevelopLayout.setVisibility(GONE);
                        honorLayout.setVisibility(GONE);
                        medalLayout.setVisibility(GONE);
                    }
                }
            }
        } else {
            // With no local record the whole card is hidden; a later content change triggers
            // another refresh and can show it.
            rootView.setVisibility(GONE);
        }
    }

    /**
     * 刷新自己信息
     */
    private void refreshSelfSection() {
        infoItemView.setVisibility(GONE);
        myItemView.setVisibility(VISIBLE);

        // 无编辑权限或查看本人时显示手机号公开开关，否则显示手机号
        if (!canEdit || StringUtils.isEqual(personId, currentUserId) || StringUtils.isEqual(currentUserId,personInfo.getRelatedUserId())) {
            myMobileLayout.setVisibility(GONE);
            mobileOnLayout.setVisibility(VISIBLE);
            String state = null;
            ExtraValue extraValue = null;
            // The last stored entry decides the state. Its value is compared to "TRUE" ignoring
            // case, so "true" checks the box; no entry leaves it unchecked.
            if (mobileOnList != null && !mobileOnList.isEmpty()) {
                extraValue = mobileOnList.get(mobileOnList.size() - 1);
            }
            if (extraValue != null) {
                 state = extraValue.getValue();
                mobileOn.setChecked("TRUE".equalsIgnoreCase(state));
            } else {
                mobileOn.setChecked(false);
            }
        } else {
            if (canEdit) {
                mobileOnLayout.setVisibility(GONE);
                myMobileLayout.setVisibility(VISIBLE);
                myMobile.setText(StringUtils.nullToEmpty(personInfo.getMobile()));
            } else {
                mobileOnLayout.setVisibility(GONE);
                myMobileLayout.setVisibility(GONE);
            }
        }

        if ("2".equals(userType)) {
            myTeacherCourseLayout.setVisibility(VISIBLE);
            myChildView.setVisibility(GONE);
            // Same comma join as the read-only branch; when the joined text is one character or
            // shorter, the previous text is left in place.
            if (teacherCourses != null && !teacherCourses.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (ExtraValue course : teacherCourses) {
                    sb.append(course.getValue()).append(",");
                }
                if (sb.length() > 1) {
                    sb = sb.deleteCharAt(sb.length() - 1);
                }
                if (sb.length() > 1) {
                    myTeacherCourseValue.setText(sb.toString());
                }
            } else {
                myTeacherCourseValue.setText("");
            }
        } else if ("3".equals(userType)) {
            myTeacherCourseLayout.setVisibility(GONE);
            myChildView.setVisibility(VISIBLE);
            // Parents see their children here; each row opens that child's profile.
            addChildItems(myChildView, childList);
        } else if ("4".equals(userType)) {
            myTeacherCourseLayout.setVisibility(GONE);
            myChildView.setVisibility(VISIBLE);

            if (StringUtils.isEmpty(personInfo.getStudentNo())) {
                studentNumberLayout.setVisibility(GONE);
            } else {
                studentNumberLayout.setVisibility(VISIBLE);
                studentNumber.setText(personInfo.getStudentNo());
            }

            // The birthday row stays hidden, but its text and tag are still set. The tag is the
            // GroupMember that onClick reads as selectedPerson when birthday_layout is tapped.
            birthdayLayout.setVisibility(GONE);
            String time = personInfo.getBirthday();
            Date date = DateUtils.parse(time);
            if (date != null) {
                time = DateUtils.formatForDisplay(date);
            }
            birthday.setText(StringUtils.nullToEmpty(time));
            birthdayLayout.setTag(personInfo);

            // The five student rows are shown in the self section for every type "4" member. They
            // open the record, medal, learning, honour and physical screens in onClick.
            studentRecordLayout.setVisibility(VISIBLE);
            studentMedalLayout.setVisibility(VISIBLE);
            studentLearnLayout.setVisibility(VISIBLE);
            studentHonorLayout.setVisibility(VISIBLE);
            studentPhysicalDevelopLayout.setVisibility(VISIBLE);

            myParentView.bind(personId, groupId, currentUserId, this);

        } else if ("1".equals(userType)) {
            myTeacherCourseLayout.setVisibility(GONE);
            myChildView.setVisibility(GONE);

            // Only userType "1" gets the editable position row, which opens the position editor in
            // onClick.
            myPositionView.setVisibility(VISIBLE);
            myPosition.setText(StringUtils.nullToEmpty(personInfo.getPosition()));
            myPositionArrow.setVisibility(VISIBLE);
            myPositionView.setOnClickListener(this);
        }

        // Course score appears only for typeCode "13", and the vitality row then gets the divider
        // background, since another row now follows it.
        if ("13".equals(typeCode)) {
            findViewById(R.id.course_score_layout).setOnClickListener(this);
            findViewById(R.id.course_score_layout).setVisibility(VISIBLE);
            UiHelper.setBackground(findViewById(R.id.my_vitality_view), R.drawable.bg_pref_item_divider);
        }
    }

    @Override
    public final void onTransportResponse(TransportResponse response) {
        if (handler != null) {
            handler.obtainMessage(0, response).sendToTarget();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            default:
                TransportResponse response = (TransportResponse) msg.obj;
                // Responses that arrive after release, or while the fragment is detached or was
                // never bound, are consumed without touching the UI.
                if (hostFragment == null || !hostFragment.isAdded() || released) {
                    return true;
                }

                // The request id decides how response.getData() is cast: 768 expects an
                // AvatarResponse, and 2055 and 2056 expect a GroupResp.
                int requestId = response.getRequestInfo().getRequestId();
                switch (requestId) {
                    case 768: {
                        Object data = response.getData();
                        // A code other than 1 counts as failure; the progress is closed and the
                        // error is shown.
                        if (data == null || ((AvatarResponse) data).getCode() != 1) {
                            hostFragment.dismissProgress();
                            UiHelper.showResponseError(hostFragment, getContext(), response, 0);
                            return true;
                        }

                        AvatarResponse avatarResponse = (AvatarResponse) data;
                        AvatarResponse.AvatarInfo info = avatarResponse.getAvatarInfo();
                        if (info == null || StringUtils.isEmpty(info.getUrl())) {
                            hostFragment.dismissProgress();
                            hostFragment.showToastResource(R.string.action_failed);
                            return true;
                        }

                        // The new avatar is shown locally before the server update, so the card
                        // reflects it even while that update is pending.
                        avatarUrl = info.getUrl();
                        ImageLoader.loadAvatar(avatar, avatarUrl);

                        // 更新头像
                        SchoolApi api = new SchoolApi(getContext());

                        // Only identity fields and the avatar are filled. The response to this
                        // update comes back through the same callback and this method.
                        PersonRecord personRecord = new PersonRecord();
                        personRecord.setMemberId(personInfo.getMemberId());
                        personRecord.setGroupId(groupId);
                        personRecord.setUserId( personId);
                        personRecord.setUserType(userType);
                        personRecord.setAvatar(avatarUrl);
                        ArrayList<PersonRecord> persons = new ArrayList<PersonRecord>();
                        persons.add(personRecord);

                        // On this success path the progress shown for the upload is not closed.
                        api.updateMembers(persons, typeCode, currentUserId, new ResponseCallback(this));
                        return true;
                    }
                    case 2055: {
                        // The progress is closed for any outcome, and the error is shown only when
                        // the code is not 1.
                        hostFragment.dismissProgress();
                        GroupResp r = (GroupResp) response.getData();
                        if (r == null || r.getCode() != 1) {
                             UiHelper.showResponseError(hostFragment, context, response, 0);
                        }
                    }
                    break;
                    case 2056: {
                        GroupResp r = (GroupResp) response.getData();
                        if (r == null || r.getCode() != 1) {
                            if (r == null) {
                                UiHelper.showResponseError(hostFragment, context, response, 0);
                            } else {
                                String msgInTips = null;
                                int rCode = r.getCode();
                                String rMsg = r.getMessage();
                                // Code 14 shows the server's message, or a local "person does not
                                // exist" text when the message is empty. The cast needs the host
                                // to be a ListenerFragment. Other non-1 codes return without any
                                // message.
                                if (14 == rCode) {
                                    if (StringUtils.isEmpty(rMsg)) {
                                        msgInTips = context.getString(R.string.person_info_un_existed);
                                    } else {
                                        msgInTips = rMsg;
                                    }
                                    ((ListenerFragment) hostFragment).showToast(msgInTips);
                                    return true;
                                }
                            }
                            return true;
                        }
                        List<UserInfo2> users = r.getUsers();
                        if (users != null && users.isEmpty()) {
                            return true;
                        }
                    }
                    break;
                }
                return true;
            case MSG_REFRESH:
                // Re-reads the local database on the Handler thread after a content change.
                refreshInfo();
                return true;
        }
    }

    /**
     * Asks the server for this member's data, with the same callback. It needs bind to have set
     * the three ids first.
     */
    protected final void loadMembers() {
        SchoolApi api = new SchoolApi(context);
        api.queryMember(currentUserId, groupId, personId, new ResponseCallback(this));
    }

    /**
     * 释放资源
     */
    public final void release() {
        released = true;
        if (membersReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(membersReceiver);
            membersReceiver = null;
        }
        if (contentObserver != null) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        if (phoneMenu != null) {
            phoneMenu.release();
            phoneMenu = null;
        }
    }

    /**
     * 绑定用户和组
     *
     * @param userId  用户id
     * @param groupId 组id
     */
    public final void bind(String personId, String userId, String groupId, String typeCode, BaseFragment hostFragment, boolean canEdit) {
        this.canEdit = canEdit;
        contentObserver = new DataChangeObserver(handler);
        ContentResolver r = context.getContentResolver();
        // With notifyForDescendants false, the observer gets changes only for these exact URIs,
        // not for child URIs below them.
        r.registerContentObserver(ChatContract.CONTENT_URI, false, contentObserver);
        r.registerContentObserver(GroupUris.CONTENT_URI, false, contentObserver);

        this.personId = personId;
        this.currentUserId = userId;
        this.groupId = groupId;
        this.typeCode = typeCode;
        this.hostFragment = hostFragment;

        refreshInfo();
        loadMembers();

        membersReceiver = new MembersReceiver();
        IntentFilter intentFilter = new IntentFilter("cn.soldalix.hn.yhqjyj.action.MODIFY_MOBILE");
        LocalBroadcastManager.getInstance(context).registerReceiver(membersReceiver, intentFilter);
    }

    /**
     * 1 keeps refresh messages apart from transport responses, which are posted with what 0.
     */
    private static final int MSG_REFRESH = 1;

    private MembersReceiver membersReceiver;

    /**
     * The phone menu is built on first use and refilled on every tap. phoneNumber keeps the number
     * that was valid when the menu opened, and the item handlers use it later.
     */
    private ActionSheet phoneMenu;
    private String phoneNumber;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_avatar) {
            // Needs usable storage before offering the camera or gallery. Item ids 2 (capture) and
            // 1 (choose) match the cases in onMenuItemSelected.
            if (!CacheHelper.checkStorage(getContext())) {
                return;
            }
            if (avatarMenu == null) {
                avatarMenu = new ActionSheet(getContext());
                avatarMenu.setListener(this);
                avatarMenu.setTitle(getContext().getString(R.string.card_message_list_change_cover));
                avatarMenu.addItem(2, getContext().getString(R.string.capture_image));
                avatarMenu.addItem(1, getContext().getString(R.string.choose_image));
            }
            if (!avatarMenu.isShowing()) {
                avatarMenu.show();
            }
        } else if (id == R.id.avatar) {
                // Opens a single-image viewer with the avatar URL, or with the default avatar
                // drawable when the member has none.
                ViewImagesFragment.Image image = new ViewImagesFragment.Image();
            if(personInfo != null && !StringUtils.isEmpty(personInfo.getAvatar())) {
                image.setUrl(personInfo.getAvatar());
            }else {
                image.setResId(R.drawable.ic_avatar_def_2);
            }
                ArrayList<ViewImagesFragment.Image> images = new ArrayList<ViewImagesFragment.Image>();
                images.add(image);
                Intent intent = ViewImages.newIntent(getContext(), images, 0);
                ViewImages.setSingleMode(intent, true);
            hostFragment.startActivity(intent);
        } else if (id == R.id.nick_name_layout) {
            // Each editor launch first hides an open date picker, so it isn't left showing behind
            // the new screen.
            if (datePicker != null) {
                datePicker.setVisibility(GONE);
            }
            if (personInfo != null) {
                String groupGroupId = personInfo.getMemberId();
                // The editor gets the member id, group, person, current name, userType and
                // typeCode, and it does the update itself.
                Intent intent = EditGroupNickName.newNickNameIntent(context, groupGroupId, groupId, personId, personInfo.getName(), userType, typeCode);
                EditGroupNickName.putTextExtras(intent,
                        nickNameKey.getText().toString(),
                        personInfo.getName(),
                        context.getString(R.string.set_my_info_in_group_hint_name),
                        R.string.set_my_info_in_group_hint_name,
                        context.getString(R.string.set_my_info_in_group_hint_name),
                        1, true,
                        20);
                    hostFragment.startActivity(intent);
            }
        } else if (id == R.id.my_position_view) {
            if (datePicker != null) {
                datePicker.setVisibility(GONE);
            }
            if (personInfo != null) {
                String groupGroupId = personInfo.getMemberId();
                Intent intent = EditGroupJob.newIntent(context, groupGroupId, groupId, personId, personInfo.getName(), userType, typeCode);
                EditGroupJob.putTextExtras(intent,
                        getContext().getString(R.string.position_title),
                        personInfo.getPosition(),
                        context.getString(R.string.position_hint),
                        R.string.position_hint_toast,
                        context.getString(R.string.position_hint_toast),
                        1, true,
                        20);
                hostFragment.startActivity(intent);
            }
        } else if (id == R.id.my_teacher_course_layout) {
            if (datePicker != null) {
                datePicker.setVisibility(GONE);
            }
            if (personInfo != null) {
                // Course codes, not display values, are passed as the preselection; with no
                // courses, null is passed.
                ArrayList<String> teacherCourseString = null;
                if (teacherCourses != null && !teacherCourses.isEmpty()) {
                    teacherCourseString = new ArrayList<String>();
                    for (ExtraValue course : teacherCourses) {
                        teacherCourseString.add(course.getCode());
                    }
                }
                Intent intent = EditTeacherCourse.newIntent(context, teacherCourseString, groupId, context.getString(R.string.class_info_teacher_course), personInfo.getMemberId(), personId, userType, typeCode);
                hostFragment.startActivity(intent);
            }

        } else if (id == R.id.mobile_on) {
            if (datePicker != null) {
                datePicker.setVisibility(GONE);
            }
            // CompoundButton toggles its checked state before the click listener runs, so this is
            // the new state. The lowercase text matches the case-insensitive "TRUE" test in
            // refreshSelfSection.
            String state = mobileOn.isChecked() ? "true" : "false";

            if (personInfo != null) {
                PersonRecord personRecord = new PersonRecord();
                personRecord.setMemberId(personInfo.getMemberId());
                personRecord.setUserId(personId);
                personRecord.setGroupId(groupId);
                personRecord.setUserType(userType);

                ExtraValue extraValue = null;
                if (mobileOnList != null && !mobileOnList.isEmpty()) {
                    extraValue = mobileOnList.get(mobileOnList.size() - 1);
                }
                PersonRecord.CourseItem courseItem = new PersonRecord.CourseItem();
                // The id of the latest stored entry is sent when one exists, so the update refers
                // to that entry.
                if (extraValue != null) {
                    courseItem.setId(extraValue.getId());
                }
                courseItem.setKey("m_show_mobile");
                courseItem.setUserId(personId);
                courseItem.setValue(state);

                ArrayList<PersonRecord.CourseItem> courses = new ArrayList<PersonRecord.CourseItem>();
                courses.add(courseItem);
                personRecord.setExtensions(courses);

                ArrayList<PersonRecord> users = new ArrayList<PersonRecord>();
                users.add(personRecord);

                SchoolApi api = new SchoolApi(context);
                api.updateMembers(users, typeCode, currentUserId, new ResponseCallback(this));
            }
        } else if (id == LIST_ITEM) {
            GroupMember groupMember = (GroupMember) v.getTag();
            // Opens the tapped child's profile through startNextPage.
            if (groupMember != null && personInfo != null) {
                hostFragment.startNextPage(PersonInfo.newIntent(context, groupMember.getUserId(), groupId, groupMember.getName(), false));
            }
        } else if (id == R.id.item || id == R.id.birthday_layout) {
            // Birthday editing needs setDatePicker to have been called; otherwise the tap does
            // nothing. The tapped view's tag chooses whose birthday is edited.
            if (datePicker != null) {
                selectedPerson = (GroupMember) v.getTag();
                if (selectedPerson != null) {
                    String time = selectedPerson.getBirthday();

                    datePicker.setShowTime(false);
                    Date date = new Date();
                    // An empty or unreadable birthday falls back to today as the picker's start
                    // date.
                    if (!StringUtils.isEmpty(time)) {
                        date = DateUtils.parse(time);
                    }

                    if (date == null) {
                        date = new Date();
                    }
                    datePicker.setDate(date);
                    datePicker.setVisibility(VISIBLE);
                }

            }
        } else if (id == R.id.mobile_layout || id == R.id.my_mobile_layout) {
            String phone = null;
            if (personInfo != null) {
                phone = personInfo.getMobile();
            }
            // Menu only for numbers matching the pattern. It needs a plus sign with 2 or more
            // digits, or 2 or more digits in parentheses, then 3 or more digits or a hyphen with 5
            // or more digits. For example, "12345" matches as "12" then "345", while "1234" does
            // not.
            if (!StringUtils.isEmpty(phone) && Pattern.matches("(\\+?\\d{2,}|\\(\\d{2,}\\))(\\d{3,}|-\\d{5,})", phone)) {
                phoneNumber = phone;
                if (phoneMenu == null) {
                    phoneMenu = new ActionSheet(context);
                    phoneMenu.setListener(this);
                } else {
                    // Items are cleared and re-added each time, because the edit entry depends on
                    // the current permissions.
                    phoneMenu.clear();
                }
                phoneMenu.addItem(0, context.getString(R.string.number_option_call));
                phoneMenu.addItem(1, context.getString(R.string.number_option_sms));
                phoneMenu.addItem(2, context.getString(R.string.number_option_copy));
                // Item 4 (edit) appears only with canEdit, or when the viewer is the member's
                // related user (compared ignoring case), and only when AppConfig.VERSION is
                // Versions.TO_B.
                if ((canEdit || (personInfo != null && StringUtils.isEqualIgnoreCase(currentUserId, personInfo.getRelatedUserId()))) && AppConfig.VERSION == Versions.TO_B) {
                    phoneMenu.addItem(4, context.getString(R.string.group_time_table_edit));
                }
                phoneMenu.show();
            }
        } else if (id == R.id.vitality_view || id == R.id.my_vitality_view) {
            // The format specifiers are filled with the group id and then the person id to build
            // the page address.
            String url = UrlBuilder.buildUrl("/rest/userintegral/showUserIntegral/%1$s/%2$s", groupId, personId);
            Intent intent = ViewWebPage.newIntent(context, context.getString(R.string.vitality_indices), url);
            hostFragment.startActivity(intent);
        } else if (id == R.id.course_score_layout) {
            if (!StringUtils.isEmpty(groupId)) {
                // The URL template is passed with its %1$s and %2$d placeholders still open, for
                // the target screen to fill in.
                hostFragment.startActivity(CollegeCourseScore.newIntent(context, groupId, context.getString(R.string.college_course_score_title), "/rest/subjectmerge/query/user/score/%1$s.json?ts=%2$d"));
            }
        } else if (id == R.id.student_record_layout || id == R.id.record_layout) {//成绩
            if (!StringUtils.isEmpty(groupId)) {
                hostFragment.startActivity(StudentRecord.newIntent(getContext(), personId, groupId, nickName.getText().toString()));
            }
        } else if (id == R.id.medal_layout || id == R.id.student_medal_layout) {//奖牌
            hostFragment.startActivity(MedalCollege.newIntent(getContext(), personId, nickName.getText().toString(), groupId));
        } else if (id == R.id.learn_layout || id == R.id.student_learn_layout) {//学习情况
            hostFragment.startActivity(StudentLearnLevel.newIntent(getContext(), personId, nickName.getText().toString(), groupId));
        } else if (id == R.id.physical_develop_layout || id == R.id.student_physical_develop_layout) {//身体发展
            if (!StringUtils.isEmpty(groupId)) {
                hostFragment.startActivity(StudentPhysicalDevelop.newIntent(getContext(), personId, groupId, nickName.getText().toString()));
            }
        } else if (id == R.id.honor_layout || id == R.id.student_honor_layout) {//荣誉
            // Opens message search in collect mode for this group, with type code "1048" and this
            // person's id. Nothing opens when the group is missing from the local database.
            GroupInfo2 groupInfo = GroupInfo2.query(getContext(), GroupContract.CONTENT_URI, groupId, currentUserId);
            if (groupInfo != null) {
                SearchMessageFragment.SearchOptions searchOptions = new SearchMessageFragment.SearchOptions(groupInfo.getId(),
                        groupInfo.getNumber(), groupInfo.getType(),
                        groupInfo.getName(), personId);
                searchOptions.setMode(SearchMessageFragment.SearchOptions.MODE_COLLECT);
                searchOptions.setTypeCode("1048");
                searchOptions.setCoverUrl(nickName.getText().toString());
                searchOptions.setTitleOverride(getContext().getString(R.string.student_info_honour_record));
                hostFragment.startActivity(SearchMessage.createIntent(getContext(), searchOptions));
            }
        }

    }

    @Override
    public final void onMenuItemSelected(ActionSheet menu, ActionSheet.ActionSheetItem item) {
        if (phoneMenu == menu) {
            switch (item.getId()) {
                case 0:
                    PhoneUtils.call(context, phoneNumber);
                    break;
                case 1:
                    PhoneUtils.sendSms(context, phoneNumber, null);
                    break;
                case 2:
                    CacheHelper.copyToClipboard(context, phoneNumber);
                    break;
                case 4:
                    Intent intent = EditPersonMobile.newIntent(context, personId, phoneNumber);
                    hostFragment.startActivity(intent);
                    break;
            }
        } else if (menu == avatarMenu) {
            switch (item.getId()) {
                case 1:
                    if (!CacheHelper.checkStorage(getContext())) {
                        return;
                    }
                    // A gallery pick returns with request code 5. The intent is kept in
                    // pendingIntent so the result path can be resolved later.
                    pendingIntent = CameraUtils.createPickImageIntent();
                    try {
                        hostFragment.startActivityForResult(pendingIntent, 5);
                    } catch (Exception e) {
                        hostFragment.showToastResource(R.string.action_failed);
                    }
                    return;
                case 2:
                    if (!CacheHelper.checkStorage(getContext())) {
                        return;
                    }
                    // A capture writes to a fresh temp file and returns with request code 4.
                    // Either launch failure shows a toast instead of throwing.
                    File file = CameraUtils.getTempImageFile();
                    pendingIntent = CameraUtils.createCaptureIntent(file.getPath());
                    try {
                        hostFragment.startActivityForResult(pendingIntent, 4);
                    } catch (Exception e) {
                        hostFragment.showToastResource(R.string.action_failed);
                    }
                    break;
            }
        }
    }

    /**
     * Created on the first avatar tap and reused after that; it is not released in release.
     */
    private ActionSheet avatarMenu;

    /**
     * The host fragment must forward its onActivityResult here, because every launch goes through
     * hostFragment. Results other than RESULT_OK are ignored.
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 4:
            case 5: {
                // Results 4 and 5 are sent on to a square crop with aspect 1:1 at 640 by 640,
                // which returns as request code 6.
                String path = ImagePicker.getImagePath(getContext(), pendingIntent, data);
                if (!StringUtils.isEmpty(path) && new File(path).exists()) {
                    File file = new File(path);
                    Uri uri = Uri.fromFile(file);

                    // 拍照的图片直接在原文件上裁剪
                    File clipFile = requestCode != 4 ? CameraUtils.getTempImageFile() : file;
                    pendingIntent = CameraUtils.createCropIntent(getContext(), uri, 1, 1, 640, 640, clipFile);
                    try {
                        hostFragment.startActivityForResult(pendingIntent, 6);
                    } catch (ActivityNotFoundException e) {
                        hostFragment.showToastResource(R.string.action_failed);
                    }
                } else {
                    hostFragment.showToastResource(R.string.action_failed);
                }
            } break;
            case 6: {
                // The cropped file is uploaded, and the upload's response returns through
                // onTransportResponse. The progress dialog opens right after the upload starts.
                String path = ImagePicker.getImagePath(getContext(), pendingIntent, data);
                if (!StringUtils.isEmpty(path) && new File(path).exists()) {
                    AvatarUploader.init(getContext());
                    AvatarUploader.upload(path, null, new ResponseCallback(this));
                    hostFragment.showProgress(getContext().getString(R.string.uploading_avatar), false);
                } else {
                    hostFragment.showToastResource(R.string.action_failed);
                }
            } break;
        }
    }

    /**
     * Without this call the birthday rows do nothing when tapped. It also makes this view the
     * picker's listener, so confirm and cancel arrive here.
     */
    public final void setDatePicker(DatePickerBase datePicker) {
        this.datePicker = datePicker;
        this.datePicker.setPickerListener(this);
    }

    protected DatePickerBase datePicker;

    /**
     * Member whose birthday the picker is editing; it is set from the tapped view's tag in
     * onClick.
     */
    private GroupMember selectedPerson;

    @Override
    public final void onParentClick(String userId) {
        if (hostFragment != null) {
            hostFragment.startNextPage(PersonInfo.newIntent(getContext(), userId, groupId, null, false));
        }
    }

    @Override
    public final void onPickerCancelled() {
        if (datePicker != null) {
            datePicker.setVisibility(GONE);
        }
    }

    /**
     * 选择日期
     */
    @Override
    public final void onPickerConfirmed() {
        // The picker is hidden before any check, so a rejected date also closes it.
        if (datePicker != null) {
            datePicker.setVisibility(GONE);
            Date date = datePicker.getDate();

            // 如果date大于今天
            if (new Date().before(date)) {
                ((ListenerFragment) hostFragment).showToast(context.getString(R.string.please_select_date_toast));
                return;
            }
            if (personInfo != null && selectedPerson != null) {
                PersonRecord personRecord = new PersonRecord();
                personRecord.setMemberId(personInfo.getMemberId());
                personRecord.setUserId(personId);
                personRecord.setGroupId( groupId);
                personRecord.setUserType(userType);
                // 家长
                if (!"4".equals(userType)) {
                    PersonRecord.SchoolMemberContact memberContact = new PersonRecord.SchoolMemberContact();
                    memberContact.setMemberId(selectedPerson.getMemberId());
                    memberContact.setBirthday(DateUtils.formatDate(date));
                    memberContact.setType("1");
                    ArrayList<PersonRecord.SchoolMemberContact> contacts = new ArrayList<PersonRecord.SchoolMemberContact>();
                    contacts.add(memberContact);
                    personRecord.setContacts(contacts);
                // 学生
                } else {
                    personRecord.setBirthday(DateUtils.formatDate(date));
                }

                ArrayList<PersonRecord> users = new ArrayList<PersonRecord>();
                users.add(personRecord);

                SchoolApi api = new SchoolApi(context);
                api.updateMembers(users, typeCode, currentUserId, new ResponseCallback(this));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rootView = findViewById(R.id.root_view);
        infoItemView = findViewById(R.id.info_item);
        // The avatar image opens the viewer for everyone; the surrounding user_avatar area gets
        // its listener only in the editable branch of refreshInfo.
        findViewById(R.id.avatar).setOnClickListener(this);
        userAvatarView = findViewById(R.id.user_avatar);
        avatar = (ImageView) findViewById(R.id.avatar);
        iconArrow = (ImageView) findViewById(R.id.icon_arrow);
        iconArrow.setVisibility(GONE);
        mobileLayout = findViewById(R.id.mobile_layout);
        mobileLayout.setOnClickListener(this);
        mobile = (TextView) findViewById(R.id.mobile);
        teacherCourseView = findViewById(R.id.teacher_course_view);
        teacherCourse = (TextView) findViewById(R.id.teacher_course);
        studentBirthdayLayout = findViewById(R.id.student_birthday_layout);
        studentBirthdayLayout.setVisibility(GONE);
        studentBirthday = (TextView) findViewById(R.id.student_birthday);
        studentNoLayout = findViewById(R.id.student_no_layout);
        studentNoLayout.setVisibility(GONE);
        studentNo = (TextView) findViewById(R.id.student_no);
        childView = (LinearLayout) findViewById(R.id.child_view);
        parentView = (ParentView) findViewById(R.id.parent_view);
        myItemView = findViewById(R.id.my_item_view);
        nickNameKey = (TextView) findViewById(R.id.nick_name_key);
        nickName = (TextView) findViewById(R.id.nick_name);
        nickNameLayout = findViewById(R.id.nick_name_layout);
        nickNameLayout.setOnClickListener(this);
        nickArrow = (ImageView) findViewById(R.id.nick_arrow);
        mobileOnLayout = findViewById(R.id.mobile_on_layout);
        mobileOnKey = (TextView) findViewById(R.id.mobile_on_key);
        mobileOn = (CheckBox) findViewById(R.id.mobile_on);
        // The listener is on the CheckBox itself, so the toggle reaches onClick with the mobile_on
        // id.
        mobileOn.setOnClickListener(this);
        myMobileLayout = findViewById(R.id.my_mobile_layout);
        myMobileLayout.setOnClickListener(this);
        myMobile = (TextView) findViewById(R.id.my_mobile);
        myTeacherCourseLayout = findViewById(R.id.my_teacher_course_layout);
        findViewById(R.id.my_teacher_course_layout).setOnClickListener(this);
        studentNumberLayout = findViewById(R.id.student_number_layout);
        studentNumber = (TextView) findViewById(R.id.student_number);
        studentNumberLayout.setVisibility(GONE);
        birthdayLayout = findViewById(R.id.birthday_layout);
        birthdayLayout.setOnClickListener(this);
        birthdayLayout.setVisibility(GONE);
        birthday = (TextView) findViewById(R.id.birthday);
        myTeacherCourseValue = (TextView) findViewById(R.id.my_teacher_course_value);
        myChildView = (LinearLayout) findViewById(R.id.my_child_view);
        myParentView = (ParentView) findViewById(R.id.my_parent_view);
        findViewById(R.id.vitality_view).setOnClickListener(this);
        findViewById(R.id.my_vitality_view).setOnClickListener(this);
        recordLayout = findViewById(R.id.record_layout);
        recordLayout.setOnClickListener(this);
        recordLayout.setVisibility(GONE);
        medalLayout = findViewById(R.id.medal_layout);
        medalLayout.setOnClickListener(this);
        medalLayout.setVisibility(GONE);
        learnLayout = findViewById(R.id.learn_layout);
        learnLayout.setOnClickListener(this);
        learnLayout.setVisibility(GONE);
        honorLayout = findViewById(R.id.honor_layout);
        honorLayout.setOnClickListener(this);
        honorLayout.setVisibility(GONE);
        physicalDevelopLayout = findViewById(R.id.physical_develop_layout);
        physicalDevelopLayout.setOnClickListener(this);
        physicalDevelopLayout.setVisibility(GONE);
        studentRecordLayout = findViewById(R.id.student_record_layout);
        studentRecordLayout.setOnClickListener(this);
        studentRecordLayout.setVisibility(GONE);
        studentMedalLayout = findViewById(R.id.student_medal_layout);
        studentMedalLayout.setOnClickListener(this);
        studentMedalLayout.setVisibility(GONE);
        studentLearnLayout = findViewById(R.id.student_learn_layout);
        studentLearnLayout.setOnClickListener(this);
        studentLearnLayout.setVisibility(GONE);
        studentHonorLayout = findViewById(R.id.student_honor_layout);
        studentHonorLayout.setOnClickListener(this);
        studentHonorLayout.setVisibility(GONE);
        studentPhysicalDevelopLayout = findViewById(R.id.student_physical_develop_layout);
        studentPhysicalDevelopLayout.setOnClickListener(this);
        studentPhysicalDevelopLayout.setVisibility(GONE);
        positionView = findViewById(R.id.position_view);
        position = (TextView) findViewById(R.id.position);
        myPositionView = findViewById(R.id.my_position_view);
        myPosition = (TextView) findViewById(R.id.my_position);
        positionArrow = (ImageView) findViewById(R.id.position_arrow);
        myPositionArrow = (ImageView) findViewById(R.id.my_position_arrow);
        // The position rows start hidden, and only userType "1" shows them again.
        positionView.setVisibility(GONE);
        myPositionView.setVisibility(GONE);
        positionArrow.setVisibility(GONE);
        myPositionView.setVisibility(GONE);
    }

}
