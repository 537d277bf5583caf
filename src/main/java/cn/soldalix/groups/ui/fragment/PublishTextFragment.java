/*
 * Lets the user type a plain text message for a group and send it. The creation arguments supply
 * the group number, name and message type. The view appends a counting input filter to the text
 * box. Pressing OK builds a ChatMessage with msgType 2, saves it through MessageService2, sends it
 * and closes the screen. A submitted flag, checked under the fragment's lock, stops the message
 * from being saved and sent twice.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.AnswerRecord;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

public final class PublishTextFragment extends BaseFragment implements View.OnClickListener {

    private String groupId;
    private String groupNumber;
    private String groupType;
    private String groupName;

    /** 当前消息类型, 见{@link cn.soldalix.groups.logic.transport.data.ChatMessage} */
    private String messageType;

    private boolean submitted;
    private EditText mInput;

    /**
     * 实例化构造器
     */
    public static PublishTextFragment newInstance(Bundle bundle) {
        PublishTextFragment f = new PublishTextFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments must be set through newInstance; otherwise getArguments is null and these
        // reads throw.
        groupId = arguments.getString("group_id");
        groupNumber = arguments.getString("group_number");
        groupType = arguments.getString("group_type");
        groupName = arguments.getString("group_name");
        messageType = arguments.getString("message_type");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_text_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, getString(R.string.publish_text_message_title));
        UiHelper.setBackButton(view, this); // left
        UiHelper.setRightImageButton(view, R.drawable.ic_ok, this); // right

        UiHelper.setSubtitle(this, StringUtils.nullToEmpty(groupName));

        mInput = ((EditText) view.findViewById(R.id.text));

        CacheHelper.CountingFilter f = new CacheHelper.CountingFilter(getActivity());
        InputFilter[] filters = mInput.getFilters();
        // The new array has one slot more than the existing filters, or a single slot when
        // getFilters returns null. For example, two existing filters give an array of three, with
        // the counting filter at index 2.
        InputFilter[] newFilters = new InputFilter[( null != filters ) ? ( filters.length + 1 ) : 1];
        if (null != filters && filters.length > 0) {
            System.arraycopy(filters, 0, newFilters, 0, filters.length);
        }
        newFilters[newFilters.length - 1] = f;
        // Existing filters keep their order, ahead of the counting filter.
        mInput.setFilters(newFilters);
        // The limit of 100 is set after setFilters; it still applies because the array holds this
        // same filter object.
        f.setMaxCount(100);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {//取消
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {//确定
            // The lock plus the submitted flag make a quick second tap return here instead of
            // saving and sending a second copy.
            synchronized (this) {
                if (submitted) {
                    return;
                }

                String text = mInput.getText().toString();
                ChatMessage chatMessage = null;
                // Empty text only shows the hint toast; chatMessage stays null, so nothing below
                // is saved or sent.
                if (StringUtils.isEmpty(text)) {
                    showToastResource(R.string.publish_text_message_hint);
                } else {
                    chatMessage = new ChatMessage();
                    chatMessage.setType(messageType);
                    chatMessage.setGroupId(groupNumber);
                    String userId = UserInfo.getInstance().getUserId();
                    // 设置消息发送人姓名
                    GroupMember member = GroupMember.query(getActivity(), groupNumber, userId, UserInfo.getInstance().getUserId());
                    if (null != member) {
                        chatMessage.setFromUserName(member.getName());
                        chatMessage.setFromUserAvatar(member.getAvatar());
                    }
                    // Text messages use msgType 2 here; the video screen uses 3.
                    chatMessage.setMsgType("2");
                    CacheHelper.prepareMessage(chatMessage);
                    chatMessage.setContent(text);
                }

                if (null != chatMessage) {
                    MessageService2 service2 = MessageService2.getInstance(getActivity().getApplicationContext());
                    String userId = UserInfo.getInstance().getUserId();
                    AnswerRecord answerRecord = service2.saveMessage(chatMessage, userId);
                    // submitted is set only when saveMessage returns a record; on null, the user
                    // can tap OK again to retry.
                    if (null != answerRecord) {
                        submitted = true;
                        // Name and avatar are cleared on this same object after the save and
                        // before sendMessage, so the save call sees them and the send call does
                        // not.
                        chatMessage.setFromUserName(null);
                        chatMessage.setFromUserAvatar(null);
                        service2.sendMessage(chatMessage, userId, null);
                        // Closes the screen with no result data once sendMessage returns.
                        finishWithResult((Intent) null);
                    }
                }
            }
        }
    }
}
