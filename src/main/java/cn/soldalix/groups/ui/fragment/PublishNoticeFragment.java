/*
 * Comment publishing screen built on PublishMessageFragment: the user names the comment, picks the
 * people it is about, and writes content with optional media. Tapping the person row opens
 * GroupMembers or SelectCommentGroup, chosen by group type, under request code 105.
 * onActivityResult parses the returned JSON into selectedMembers. send prefixes the content with a
 * mention per selected member, records their ids as @ users, and attaches a GroupInfo3 JSON with
 * any draft loaded in onCreate before saving and dispatching. onMessageReceived uploads
 * noticeData's media files one at a time, tracked by sendIndex, then sends the message; unhandled
 * response types go to the base class.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.AvatarUploader;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.AvatarResponse;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.GroupInfo3;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.SelectCommentGroup;
import cn.soldalix.groups.ui.view.MentionFormatter;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布评语
 */
public final class PublishNoticeFragment extends PublishMessageFragment {

    private TextView personLabel;
    private TextView membersText;
    /**
     * Null until a picker returns a non-empty list. send requires it to be non-empty, and
     * hasContent counts it as entered input.
     */
    private ArrayList<UserInfo2> selectedMembers;
    private EditText nameInput;
    /**
     * Created on the first follow-up upload in onMessageReceived and reused for later uploads.
     */
    private AvatarUploader sender;
    private ChatMessage noticeData;
    /**
     * Collect record loaded in onCreate for the current user and message type. When present, its
     * data goes into GroupInfo3 on send.
     */
    private DbSqlUtils.CollectInfo draft;
    /**
     * Position in noticeData's media list that the next type-768 response fills with its URL. It
     * returns to 0 once every file has a URL.
     */
    private int sendIndex = 0;

    @SuppressWarnings("WeakerAccess")
    public PublishNoticeFragment() {
    }

    /**
     * 发布评语
     */
    public static PublishNoticeFragment newInstance(Bundle bundle) {
        PublishNoticeFragment fragment = new PublishNoticeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_notice;
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        // Responses can arrive after the fragment is detached. The branches below call getActivity
        // and show UI, so they need it attached.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequest().getRequestType()) {
            case 768:
                AvatarResponse avatarResponse = (AvatarResponse) response.getData();
                // Any response code other than 1, or a missing body, ends the upload chain with an
                // error shown.
                if (avatarResponse == null || avatarResponse.getCode() != 1) {
                    dismissProgress();
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                AvatarResponse.AvatarInfo avatarInfo = avatarResponse.getInfo();
                if (avatarInfo == null || StringUtils.isEmpty(avatarInfo.getUrl())) {
                    lastClickTime = System.currentTimeMillis();
                    showToastResource(R.string.action_failed);
                    dismissProgress();
                    return;
                }
                // With three media files, the first response fills file 0 and uploads file 1, and
                // the second fills file 1 and uploads file 2. The third fills file 2, which makes
                // sendIndex 3 equal to the size, so the whole message is sent.
                String url = avatarInfo.getUrl();
                List<MediaFile> mlist = noticeData.getMediaFiles();
                if (mlist != null && !mlist.isEmpty()) {
                    MediaFile mf = mlist.get(sendIndex);
                    if (mf != null) {
                        mf.setPath(url);
                        sendIndex++;
                        List<MediaFile> list = noticeData.getMediaFiles();
                        if (sendIndex == list.size()) {
                            // 所有文件发送成功后执行
                            MessageService2 messageService2 = MessageService2.getInstance(getActivity().getApplicationContext());
                            String userId = UserInfo.getInstance().getUserId();
                            messageService2.sendMessage(noticeData, userId, new ResponseCallback(this));
                            // Reset so that a later upload chain starts again from the first file.
                            sendIndex = 0;
                            return;
                        } else {
                            MediaFile mediaFile = list.get(sendIndex);
                            if (sender == null) {
                                sender = AvatarUploader.init(getActivity());
                            }
                            sender.upload(mediaFile.getPath(), null, new ResponseCallback(this));
                        }
                    }
                }
                break;
            case 1026:
                dismissProgress();
                MessageListResponse temp = (MessageListResponse) response
                        .getData();
                // Only a code of 1 closes the screen. Any other result dismisses the progress but
                // keeps the form open.
                if (temp == null || temp.getCode() != 1) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                closeSelf();
                break;
            default:
                super.onMessageReceived(response);
                break;
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.publish_comment_title);
    }

    @Override
    protected int getHintText() {
        return R.string.comment_content;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.please_input_comment_content;
    }

    @Override
    protected void send() {
        if (isSubmitted()) {
            return;
        }
        String commentName = nameInput.getText().toString();
        if (StringUtils.isEmpty(commentName)) {
            showToast(getString(R.string.please_input_comment_name));
            return;
        }

        // At least one person must be chosen before a comment can be built.
        if (selectedMembers == null || selectedMembers.isEmpty()) {
            showToast(getString(R.string.please_select_comment_person));
            return;
        }

        ChatMessage data = buildMessage(true);
        if (data != null) {
            data.setTitle(commentName);
            ArrayList<String> tempMemberIds = new ArrayList<>();
            StringBuilder memberStr = new StringBuilder();
            // Null members and members lacking an id or name are skipped. With three members where
            // one has no id, two mentions and two ids are produced.
            for (UserInfo2 member : selectedMembers) {
                if (member == null) {
                    continue;
                }
                String memberId = member.getUserId();
                String name = member.getName();
                if (StringUtils.isEmpty(memberId) || StringUtils.isEmpty(name)) {
                    continue;
                }
                memberStr.append(MentionFormatter.format(name, memberId, true));
                tempMemberIds.add(memberId);
            }
            // With members A and B and content "good", the content becomes A's and B's mention
            // strings, then a full-width colon, a newline, and "good". With empty content, only
            // the mentions remain.
            if (!StringUtils.isEmpty(data.getContent())) {
                memberStr.append("：\n");
                memberStr.append(data.getContent());
            }
            data.setContent(memberStr.toString());
            data.setAtUserIds(tempMemberIds);

            CacheHelper.prepare(data);
            fillUserInfo(data);

            data.setMessageType(getMessageType());
            data.setGroupNumber(getGroupNumber());

            // The group details and optional draft data travel inside the message as the
            // GroupInfo3 JSON.
            GroupInfo3 info = new GroupInfo3();
            info.setGroupName(getGroupName());
            info.setGroupId(getGroupId());
            info.setGroupNumber(getGroupNumber());
            info.setGroupType(getGroupType());
            if (draft != null) {
                info.setCollectData(draft.getData());
            }

            data.setGroupInfo(info.toJson());
            MessageService2 messageService2 = MessageService2.getInstance(getActivity().getApplicationContext());
            String userId = UserInfo.getInstance().getUserId();
            // Saving comes first, because sendMediaMessage needs the stored record's ids. A null
            // record leaves the form unmarked and unreset.
            DbSqlUtils.AnswerRecord r = messageService2.saveMessage(data, userId);
            if (r != null) {
                markSubmitted();
                if (data.getMediaFiles() != null && !data.getMediaFiles().isEmpty()) {
                    MessageService messageService = MessageService.getInstance(getActivity());
                    messageService.sendMediaMessage(r.getId(), r.getMessageId(), userId);
                } else {
                    sendToService(messageService2, data, userId);
                }
                resetAfterSend();
            }
        }
    }

    @Override
    protected boolean hasContent() {
        // Either a typed name or any selected member counts as content before the base check on
        // the message body runs.
        if (!StringUtils.isEmpty(nameInput.getText().toString())) {
            return true;
        }
        if (selectedMembers != null && !selectedMembers.isEmpty()) {
            return true;
        }
        return super.hasContent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results go to the base class unchanged, and so do request codes other than 105.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 105:
                // An empty text extra, unparseable JSON, or an empty list clears the row text but
                // leaves any earlier selectedMembers in place.
                if (data != null) {
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        membersText.setText("");
                        return;
                    }

                    ArrayList<UserInfo2> members = null;
                    try {
                        // Parse errors are swallowed, leaving members null, which the check below
                        // treats like an empty result.
                        members = JsonHelper.getGson().fromJson(text, new MemberListTypeToken2(this).getType());
                    } catch (Exception ignored) {
                    }

                    if (members == null || members.isEmpty()) {
                        membersText.setText("");
                        return;
                    }
                    selectedMembers = members;
                    // The row shows a count, so selecting three people formats the string with 3.
                    membersText.setText(getString(R.string.publish_notice_members_fmt, members.size()));
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            String groupType = getGroupType();
            // Group type "2" opens GroupMembers with selection enabled, and type "5" opens
            // SelectCommentGroup. Other types do nothing for this row.
            if ("2".equals(groupType)) {
                ArrayList<String> memberIds = null;
                ArrayList<UserInfo2> members = this.selectedMembers;
                if (members != null && !members.isEmpty()) {
                    memberIds = new ArrayList<>();
                    // Ids are de-duplicated in order, so members with ids [u1, u2, u1] pass [u1,
                    // u2] as the preselection.
                    for (UserInfo2 m : members) {
                        String id2 = m.getUserId();
                        if (!memberIds.contains(id2)) {
                            memberIds.add(id2);
                        }
                    }
                }
                Intent intent = GroupMembers.createIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(),
                        true, memberIds, null, getGroupType());
                GroupMembers.enableSelect(intent);
                startActivityForResult(intent, 105);
            } else if ("5".equals(groupType)) {
                // The full current selection is passed as JSON, or null when nothing is chosen.
                String selects = null;
                if (selectedMembers != null && !selectedMembers.isEmpty()) {
                    selects = JsonHelper.getGson().toJson(selectedMembers);
                }
                Intent i = SelectCommentGroup.createIntent(getActivity(), getGroupId(), getGroupNumber(), selects);
                startActivityForResult(i, 105);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The draft lookup needs the current user id and this screen's message type.
        draft = DbSqlUtils.CollectInfo.query(getActivity(), UserInfo.getInstance().getUserId(), getMessageType());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setBackground(view.findViewById(R.id.input_line), R.drawable.bg_input_line_divider);
        // The @ button is hidden here, because mentions come from the selected people rather than
        // from manual picking.
        view.findViewById(R.id.at).setVisibility(View.GONE);
        if ("5".equals(getGroupType())) {
            view.findViewById(R.id.record).setVisibility(View.GONE);
        }

        nameInput = (EditText) view.findViewById(R.id.notice_title);
        nameInput.setHint(R.string.comment_name);
        personLabel = (TextView) view.findViewById(R.id.key);
        personLabel.setText(R.string.comment_person);

        membersText = (TextView) view.findViewById(R.id.value);
        membersText.setHint(getString(R.string.please_select_comment_person));
        view.findViewById(R.id.item).setOnClickListener(this);
    }
}
