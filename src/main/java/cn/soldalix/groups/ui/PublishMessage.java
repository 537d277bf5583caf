/*
 * Opens a publishing screen for a group and picks which editor fragment to show from the
 * message_type extra. Callers build the launch Intent with buildIntent or buildIntentWithType,
 * then may add optional extras with the put helpers before starting it. Every extra reaches the
 * chosen fragment, because onCreate passes the whole extras Bundle to its newInstance. onCreate
 * first looks for a fragment tagged "state", so a recreated activity keeps the fragment the
 * framework restored instead of building another. Back presses go to UiHelper first and fall
 * through to the default handling only when it does not consume them.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ClassRatingListFragment;
import cn.soldalix.groups.ui.fragment.ChapterSelectFragment2;
import cn.soldalix.groups.ui.fragment.EncouragePersonFragment;
import cn.soldalix.groups.ui.fragment.EncourageSelectFragment2;
import cn.soldalix.groups.ui.fragment.ExamNoticeFragment;
import cn.soldalix.groups.ui.fragment.HomeWorkTypeSelectFragment;
import cn.soldalix.groups.ui.fragment.MeetingNoteFragment;
import cn.soldalix.groups.ui.fragment.NewMailBoxFragment;
import cn.soldalix.groups.ui.fragment.PublishAnswerFragment;
import cn.soldalix.groups.ui.fragment.PublishApprovalFragment;
import cn.soldalix.groups.ui.fragment.PublishCompactFragment;
import cn.soldalix.groups.ui.fragment.PublishExampleFragment;
import cn.soldalix.groups.ui.fragment.PublishHomeworkFragment;
import cn.soldalix.groups.ui.fragment.PublishLiveFragment;
import cn.soldalix.groups.ui.fragment.PublishMeetingFragment;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishNoticeFragment;
import cn.soldalix.groups.ui.fragment.PublishNoticeFragment2;
import cn.soldalix.groups.ui.fragment.PublishSchoolDllFragment;
import cn.soldalix.groups.ui.fragment.PublishSchoolNoticeFragment;
import cn.soldalix.groups.ui.fragment.PublishSignMessageFragment;
import cn.soldalix.groups.ui.fragment.PublishSummaryFragment;
import cn.soldalix.groups.ui.fragment.PublishVideoLiveFragment;
import cn.soldalix.groups.ui.fragment.ReplyMessageFragment;
import cn.soldalix.groups.ui.fragment.ResourceMessageFragment;
import cn.soldalix.groups.ui.fragment.TeacherLeaveFragment;
import cn.soldalix.groups.ui.fragment.WeekLogFragment;
import cn.soldalix.groups.ui.fragment.WeekPlanFragment;
import cn.soldalix.hn.yhqjyj.R;

/**
 *  发布文本信息
 */
public class PublishMessage extends MGBaseFragmentActivity {

    /**
     * Packs the four group fields under the keys the fragments read; any argument may be null, and
     * a later getStringExtra on that key then returns null. No message_type is written here, so
     * without one onCreate falls to PublishNoticeFragment2.
     */
    public static Intent buildIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        return new Intent(context, PublishMessage.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType);
    }

    /**
     * Same extras as buildIntent plus message_type, the key onCreate switches on; for example
     * "1004" selects PublishHomeworkFragment and "1002" selects PublishMessageFragment.
     */
    public static Intent buildIntentWithType(Context context, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        Intent intent = buildIntent(context, groupId, groupNumber, groupName, groupType);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /**
     * 设置联系人类型
     * @param intent 包裹对象
     * @param contactType 联系人类型
     */
    public static void putContactType(Intent intent, String contactType) {
        // onCreate reads contact_type only when message_type is "1005": "3" or "4" picks
        // EncourageSelectFragment2, and any other value, or no value at all, picks
        // EncouragePersonFragment.
        intent.putExtra("contact_type", contactType);
    }

    /**
     * 设置图像
     * @param intent 包裹对象
     * @param images 图像
     */
    public static void putImages(Intent intent, String[] images) {
        // onCreate itself never reads images, text, title, data or msg_id; these only travel to
        // the fragment inside the extras Bundle, so they must be set before the Intent is started.
        intent.putExtra("images", images);
    }

    /**
     * 设置文本
     * @param intent 包裹对象
     * @param text 文本
     */
    public static void putText(Intent intent, String text) {
        intent.putExtra("text", text);
    }

    /**
     * 设置标题
     * @param intent 包裹对象
     * @param title 标题
     */
    public static void putTitle(Intent intent, String title) {
        intent.putExtra("title", title);
    }

    /**
     * 添加数据
     * @param intent 包裹对象
     * @param data 数据
     */
    public static void putData(Intent intent, String data) {
        intent.putExtra("data", data);
    }

    /**
     * 设置消息ID
      * @param intent 包裹对象
     * @param msgId 消息ID
     */
    public static void putMsgId(Intent intent, String msgId) {
        intent.putExtra("msg_id", msgId);
    }

    @Override
    public void onBackPressed() {
        // When UiHelper.handleBackPressed returns true the press counts as consumed, and the
        // activity neither pops its back stack nor finishes.
        if (UiHelper.handleBackPressed(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content_frame layout provides the R.id.content_frame container that the chosen
        // fragment is added into.
        setContentView(R.layout.content_frame);
        FragmentManager fm = getSupportFragmentManager();
        // A fragment with the "state" tag exists only when the activity is recreated with its
        // fragments restored; reusing it keeps a second editor from being added on top.
        Fragment fragment  = fm.findFragmentByTag("state");
        if (fragment == null) {
            Intent intent = getIntent();
            // message_type may be null. The constants sit on the left of equals, so a null type
            // matches no branch without throwing and ends in the final else.
            String type = intent.getStringExtra("message_type");
            if ("1002".equals(type)) {
                fragment = PublishMessageFragment.newInstance(intent.getExtras());
            } else if ("1004".equals(type)) {
                fragment = PublishHomeworkFragment.newInstance(intent.getExtras());
            } else if ("1006".equals(type)) {
                fragment = ReplyMessageFragment.newInstance(intent.getExtras());
            } else if ("1005".equals(type)) {
                String contactType = intent.getStringExtra("contact_type");
                // Contact types "3" and "4" share the selection fragment; everything else,
                // including null, goes to the single-person fragment.
                if ("3".equals(contactType) || "4".equals(contactType)) {
                    fragment = EncourageSelectFragment2.newInstance(intent.getExtras());
                } else {
                    fragment = EncouragePersonFragment.newInstance(intent.getExtras());
                }
            } else if ("1001".equals(type) || "1039".equals(type)) {
                fragment = PublishApprovalFragment.newInstance(intent.getExtras());
            } else if ("1007".equals(type)) {
                fragment = PublishAnswerFragment.newInstance(intent.getExtras());
            } else if ("1019".equals(type)) {
                fragment = NewMailBoxFragment.newInstance(intent.getExtras());
            } else if ("1016".equals(type)) {
                fragment = PublishSchoolNoticeFragment.newInstance(intent.getExtras());
            } else if ("1020".equals(type)) {
                fragment = PublishEnrollFragment.newInstance(intent.getExtras());
            } else if ("1011".equals(type)) {
                fragment = PublishSchoolDllFragment.newInstance(intent.getExtras());
            } else if ("1033".equals(type)) {
                fragment = PublishSignMessageFragment.newInstance(intent.getExtras());
            } else if ("1034".equals(type)) {
                fragment = WeekPlanFragment.newInstance(intent.getExtras());
            } else if ("1035".equals(type)) {
                fragment = WeekLogFragment.newInstance(intent.getExtras());
            } else if ("1036".equals(type)) {
                fragment = PublishSummaryFragment.newInstance(intent.getExtras());
            } else if ("1037".equals(type)) {
                fragment = PublishCompactFragment.newInstance(intent.getExtras());
            } else if ("1040".equals(type)) {
                fragment = PublishVideoLiveFragment.newInstance(intent.getExtras());
            } else if ("1041".equals(type)) {
                fragment = PublishMeetingFragment.newInstance(intent.getExtras());
            } else if ("1012".equals(type) || "1029".equals(type) || "1030".equals(type)
                    || "1043".equals(type) || "1052".equals(type) || "1053".equals(type)
                    || "1054".equals(type)) {
                fragment = MeetingNoteFragment.newInstance(intent.getExtras());
            } else if ("1047".equals(type)) {
                fragment = PublishExampleFragment.newInstance(intent.getExtras());
            } else if ("1048".equals(type)) {
                fragment = PublishNoticeFragment.newInstance(intent.getExtras());
            } else if ("1050".equals(type)) {
                fragment = PublishLeaveFragment.newInstance(intent.getExtras());
            } else if ("1051".equals(type)) {
                fragment = ExamNoticeFragment.newInstance(intent.getExtras());
            } else if ("1049".equals(type)) {
                fragment = ClassRatingListFragment.newInstance(intent.getExtras());
            } else if ("1021".equals(type)) {
                fragment = PublishLiveFragment.newInstance(intent.getExtras());
            } else if ("1059".equals(type)) {
                fragment = PublishReciteFragment.newInstance(intent.getExtras());
            } else if ("1061".equals(type)) {
                fragment = HomeWorkTypeSelectFragment.newInstance(intent.getExtras());
            } else if ("1066".equals(type)) {
                fragment = PublishDutyDayFragment.newInstance(intent.getExtras());
            } else if ("1063".equals(type)) {
                fragment = TeacherLeaveFragment.newInstance(intent.getExtras());
            } else if ("1065".equals(type)) {
                fragment = ResourceMessageFragment.newInstance(intent.getExtras());
            } else if ("1072".equals(type)) {
                fragment = ChapterSelectFragment2.newInstance(intent.getExtras());
            } else {
                fragment = PublishNoticeFragment2.newInstance(intent.getExtras());
            }
            // The "state" tag set here is what findFragmentByTag looks for on recreation. commit
            // is asynchronous, so the fragment attaches after onCreate returns.
            fm.beginTransaction().add(R.id.content_frame, fragment, "state").commit();
        }
    }
}
