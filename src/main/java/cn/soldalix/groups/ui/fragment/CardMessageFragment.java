/*
 * Base fragment for message-card screens that builds and handles the per-message action menus:
 * like, meeting join, share, report, delete, hide, forward, recommend and recommend review. It
 * also submits questionnaire answers and approval decisions. Subclasses supply the
 * MessageService2, the content Uri and the message-source value, and every request goes through
 * that service with a ResponseCallback on this fragment, so replies come back through
 * onMessageReceived. showMessageMenu and showMeetingJoinMenu build lazily created ActionSheets
 * whose listener is this fragment, and handleMenuAction and onMeetingJoinChoice act on a chosen
 * item's id; the join choice relies on the message stored in currentMessage by
 * showMeetingJoinMenu. onDestroyView releases the menus and stops the share SDK and the like
 * animation.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.logic.AppSettings;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.ShareHelper;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.AnswerRecord;
import cn.soldalix.groups.logic.database.DbSqlUtils.CollectItem;
import cn.soldalix.groups.logic.database.DbSqlUtils.CourseAttachment;
import cn.soldalix.groups.logic.model.CompactInfoSource;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.data.QuestionnaireWrapper;
import cn.soldalix.groups.logic.transport.data.TypeStatus;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.SelectColumn;
import cn.soldalix.groups.ui.SelectGroupsToForward;
import cn.soldalix.groups.ui.SelectReport;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.LikeAnimator;
import cn.soldalix.groups.ui.view.QuestionView;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;
import cn.sharesdk.framework.ShareSDK;

import java.util.List;

/**
 * 消息卡片操作菜单的基类
 */
public abstract class CardMessageFragment extends BaseFragment implements ApprovalView.ApprovalListener, QuestionView.OptionSelectListener, ActionSheet.ActionSheetListener {

    /** 菜单 */
    protected ActionSheet actionMenu;

    /** 加入会议的菜单 */
    protected ActionSheet joinMenu;

    /** 点击后的动画 popup */
    protected LikeAnimator tipPopup;

    /** 会议需要的值 */
    protected CompactInfoSource currentMessage;

    protected String classId;

    /**
     * Group the card messages belong to; it is sent with every request here, and when it is null
     * deleteMessage and the hide action do nothing.
     */
    protected String groupId;

    /**
     * Type of the screen's messages, separate from each message's own type; showMessageMenu checks
     * this field, not its local variable of the same name, to rule out forwarding and reporting on
     * some screen types.
     */
    protected String msgType;

    protected String groupName;

    /** 分享的 helper */
    protected ShareHelper shareHelper;

    /** 确定取消Dialog */
    protected ConfirmDialog dialog;

    /**
     * 请求并刷新按钮的选中状态
     * @param view  按钮View
     * @param state 消息 {@link CompactInfoSource}
     */
    protected final void refreshSelected(View view, CompactInfoSource state) {
        // Nothing happens for a null message, an empty id, or a status of -12, -13 or -14; in
        // those cases the button keeps its current selection.
        if(state !=null){
            String msgId = state.getMsgId();
            if (!StringUtils.isEmpty(msgId)) {
                int meetingState = state.getStatus();
                if (-13 != meetingState && -12 != meetingState && -14 != meetingState) {
                    // toggleLike returns the new state at once, so the button is updated from that
                    // result rather than from the server reply; a null result leaves the button
                    // untouched.
                    final MessageService2.RequestResult result = getDataService().toggleLike(msgId, groupId, UserInfo.getInstance().getUserId(),  getMessageSource(), getContentUri(), new ResponseCallback(this));
                    if (result != null) {
                        if (result.isSelected()) {
                            view.setSelected(true);
                            // The like animation popup is made once and reused for later taps
                            // until the view is destroyed.
                            if (tipPopup == null) {
                                tipPopup = new LikeAnimator(getActivity());
                            }

                            tipPopup.start(getView(), view);
                        } else {
                            view.setSelected(false);
                        }
                    }
                }
            }
        }

    }

    /**
     * 显示加入会议的选择
     * @param state 消息 {@link CompactInfoSource}
     */
    protected final void showMeetingJoinMenu(CompactInfoSource state){
        // The message is stored so that onMeetingJoinChoice, which only receives the chosen item,
        // knows which message to update.
        currentMessage = state;
        // A call while the sheet is already showing replaces the stored message but does not show
        // the sheet a second time.
        if (joinMenu == null || !joinMenu.isShowing()) {
            // Items are added only when the sheet is first built, since it is reused; ids 0 and 1
            // are the two join answers and 2 is cancel.
            if (joinMenu == null) {
                joinMenu = new ActionSheet(getActivity());
                joinMenu.setActionSheetListener(this);
                joinMenu.addItem(0, getString(R.string.confirm_meeting_join));
                joinMenu.addItem(1, getString(R.string.cancel_meeting_join));
                joinMenu.addItem(2, getString(R.string.cancel));
            }

            joinMenu.show();
        }
    }

    /**
     * 加入会议选择
     * @param joinItem ActionSheetItem
     */
    protected final void onMeetingJoinChoice(ActionSheet.ActionSheetItem joinItem) {
        // Id 2 (cancel) matches no case, so no request is sent.
        switch (joinItem.getId()) {
            case 0:
            case 1:{
                if(currentMessage !=null){
                    // Item 1 sends status "5" and item 0 sends "4"; nothing is sent if
                    // showMeetingJoinMenu has not stored a message.
                    String state = 1 == joinItem.getId() ? String.valueOf(5) : String.valueOf(4);
                    ensureResultHandler();
                    getDataService().updateJoinStatus(groupId, new String[]{currentMessage.getMsgId()}, UserInfo.getInstance().getUserId(), getMessageSource(), getContentUri(), state, new ResponseCallback(this));
                }
                break;
            }
        }
    }

    /**
     * 操作菜单的消息 由于不同的界面消息请求的目标服务和 Uri 不同,
     * 所以就把传输层的请求代码和 Uri 抽象到子类中
     */
    protected abstract Uri getContentUri();

    /**
     * Source value passed with every MessageService2 request made here, alongside getContentUri().
     */
    protected abstract int getMessageSource();

    /**
     * Acts on an item id from the menu built by showMessageMenu; a null message or an empty id
     * does nothing, and ids with no case, such as cancel (0), are ignored.
     */
    protected final void handleMenuAction(ActionSheet.ActionSheetItem item, CompactInfoSource state) {
        if(state != null){
            String msgId = state.getMsgId();
            if (!StringUtils.isEmpty(msgId)) {
                switch (item.getId()) {
                    //分享
                    case 1:{
                        // The share link is looked up in order: first the message itself, then the
                        // local record under the content Uri, then the server.
                        String url = state.getShareUrl();
                        String msgType = state.getMsgType();
                        if (StringUtils.isEmpty(url)) {
                            url = AnswerRecord.queryShareUrl(getActivity(), getContentUri(), msgId, UserInfo.getInstance().getUserId());
                        }

                        if (StringUtils.isEmpty(url)) {
                            // With no stored link, a minimal ChatMessage is built to ask the
                            // server for one; msgId must be numeric or Long.parseLong throws. The
                            // reply is shared from case 1032 in onMessageReceived.
                            final ChatMessage message = new ChatMessage();
                            message.setId(Long.parseLong(msgId));
                            message.setGroupId(groupId);
                            message.setType(msgType);

                            CacheHelper.prepareMessage(message);

                            getDataService().requestShareUrl(message, UserInfo.getInstance().getUserId(), getMessageSource(), getContentUri(), new ResponseCallback(this));
                        } else {
                            // The title falls back to the summary, and the first attachment's
                            // path, if there is one, becomes the share image.
                            String title = state.getTitle();
                            if (StringUtils.isEmpty(title)) {
                                title = state.getSummary();
                            }
                            String desc = state.getDescription();
                            List<CourseAttachment> attachments = state.getAttachments();
                            String fileUrl = null;
                            if (attachments != null && !attachments.isEmpty()) {
                                fileUrl = attachments.get(0).getFilePath();
                            }

                            shareMessage(msgType,title, desc, url, fileUrl);

                        }
                        break;
                    }

                    //举报
                    case 2:{
                        startActivity(SelectReport.createIntent(getActivity(), msgId, "1"));
                        break;
                    }
                    //删除
                    case 3:{
                        // Deletion runs only from the positive button through DeleteClickListener;
                        // the dialog is kept in a field so onDestroyView can dismiss it.
                        dialog = UiHelper.createConfirmDialog(getActivity());
                        dialog.setMessageText(getString(R.string.card_message_list_delete_confirm_msg));
                        dialog.addButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                        dialog.addButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DeleteClickListener(this, msgId));
                        dialog.show();
                        break;
                    }
                    //永久隐藏
                    case 5:{
                        if(groupId!=null){
                            // Observers of the group's message Uri are notified only when hiding
                            // succeeded, so lists refresh and drop the message.
                            if (MessageService2.hideMessage(getActivity(), groupId, msgId, UserInfo.getInstance().getUserId())) {
                                getActivity().getContentResolver().notifyChange(MessageService2.getMessageUri(groupId), null);
                            }
                        }
                        break;
                    }
                    case 4:{
                        // The message type is added to the forward intent only when it is not
                        // empty.
                        Intent creatIntent = SelectGroupsToForward.createIntent(getActivity(), msgId, groupId);
                        String messageTypes = state.getMsgType();
                        if(!StringUtils.isEmpty(messageTypes)){
                            SelectGroupsToForward.setMsgType(creatIntent, messageTypes);
                        }
                        startActivity(creatIntent);
                        break;
                    }

                    // 推荐到智慧屏
                    case 6:{
                        showProgress(getString(R.string.submitting_data), false);
                        UserInfo.getInstance().getUserId();
                        // Recommends with type "1", the same value that showMessageMenu reads from
                        // the rcm list as the screen target.
                        getDataService().recommendToScreen(groupId, msgId, "1", (Long) null, new ResponseCallback(this));
                        break;
                    }
                    // 推荐到校讯通
                    case 7:{
                        // The column picker needs the group's number; if none is stored locally,
                        // the action does nothing.
                        final String gn = GroupManager.queryGroupNumber(getActivity(), groupId, UserInfo.getInstance().getUserId());
                        if (!StringUtils.isEmpty(gn)) {
                            startActivity(SelectColumn.createIntent(getActivity(), msgId, gn));
                        }
                        break;
                    }
                    // 推荐通过
                    case 8:
                    // 推荐拒绝
                    case 9:{
                        String uid = UserInfo.getInstance().getUserId();
                        // Review needs the recommendation's stored type, read from the rcm extra;
                        // a missing or unparsable value means no request is sent.
                        String json = AnswerRecord.queryExtra(getActivity(), getContentUri(), "rcm", msgId, uid);
                        if (!StringUtils.isEmpty(json)) {
                            final TypeStatus typeStatus = TypeStatus.parse(json);
                            if (typeStatus != null) {
                                // Deny (9) sends status "3" and pass (8) sends "2";
                                // showMessageMenu treats "3" as a refused recommendation and shows
                                // no menu for it.
                                String status = (item.getId() == 9) ? "3" : "2";
                                showProgress(getString(R.string.submitting_data), false);
                                getDataService().reviewRecommend(msgId, groupId, typeStatus.getType(), status, getMessageSource(), uid, getContentUri(), new ResponseCallback(this));
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 问卷的选项结果保存
     * @param msgId 消息ID
     * @param qo Questionnaire.Option
     */
    @Override
    public final void onOptionChosen(String msgId, QuestionnaireWrapper.Questionnaire qo) {
        // A null option or an empty message id is ignored; otherwise the answer is submitted with
        // the fixed value "1007" while progress is shown.
        if (!StringUtils.isEmpty(msgId) && qo != null) {
            ensureResultHandler();
            showProgress(getString(R.string.submitting_data), true);
            getDataService().submitQuestionAnswer(groupId, msgId, UserInfo.getInstance().getUserId(), qo, getMessageSource(), new ResponseCallback(this), getContentUri(), "1007");
        }
    }

    /**
     * 根据消息的状态显示菜单项。
     *
     * @param state 消息 CompactInfoSource
     * @param filterIds 可以转发和分享的消息类型
     * @param canDelete 是否可以删除
     * @return true 显示 false 不显示
     */
    protected final boolean showMessageMenu(CompactInfoSource state, List<String> filterIds, boolean canDelete) {

        // Returns false without showing anything for a null message, an empty id, or status -12 or
        // -13; status -14 blocks liking but still allows this menu.
        if (state == null) {
            return false;
        }

        String msgId = state.getMsgId();

        String msgType = state.getMsgType();

        if (StringUtils.isEmpty(msgId)) {
            return false;
        }

        int meetingState = state.getStatus();
        if (-13 == meetingState || -12 == meetingState) {
            return false;
        }

        String uid = UserInfo.getInstance().getUserId();

        // 是否是推荐通知
        boolean isRecommend = false;

        String json = null;

        // Only ViewMessageFragment checks the recommendation info: status "3" suppresses the menu
        // entirely, and "1" switches to the review menu.
        if (this instanceof ViewMessageFragment) {
            String rcm = state.getRecommendInfo();
            if (!StringUtils.isEmpty(rcm)) {
                final TypeStatus typeStatus = TypeStatus.parse(rcm);
                if (typeStatus != null) {
                    json = typeStatus.getStatus();

                    // 推荐拒绝 不能操作
                    if ("3".equals(json)) {
                        return false;
                    }

                    isRecommend = "1".equals(json);
                }
            }
        }

        // The sheet is reused across messages, so its items are cleared before each rebuild;
        // otherwise a previous message's actions would remain.
        if (actionMenu == null) {
            actionMenu = new ActionSheet(getActivity());
            actionMenu.setActionSheetListener(this);
        } else {
            actionMenu.clear();
        }

        // A pending recommendation gets only pass, deny and cancel; cancel (0) is never added to
        // the normal menu.
        if (isRecommend) {
            // 如果是推荐的消息显示推荐的菜单
            actionMenu.addItem(8, getString(R.string.card_message_list_recommend_pass));
            actionMenu.addItem(9, getString(R.string.card_message_list_recommend_deny));

            actionMenu.addItem(0, getString(R.string.cancel));

            actionMenu.show();
            return true;
        }

        String from = state.getSenderId();

        String groupType = state.getSenderType();
        // A sender type beginning with "sys" marks a system event, which never gets forward,
        // share, recommend, report or delete.
        boolean isSender = StringUtils.isEqual(from, uid), isSysEvent = (groupType != null && groupType.startsWith("sys"));
        UserInfo.isDefaultRole();

        // Only statuses -15, -10 and -11 allow share, recommend and hide, and deleteMessage sends
        // the same three statuses to the server.
        boolean isOwner = (-15 == meetingState || -10 == meetingState || -11 == meetingState);

        // 不能转发系统消息
        if (!isSysEvent) {

            // 这些类型不能转发
            if (!"9".equals(this.msgType) && !"5".equals(this.msgType)
                    && !"1033".equals(msgType) && !"1039".equals(msgType)
                    && !"1001".equals(msgType) && !"1019".equals(msgType)
                    && !"1051".equals(msgType)) {

                // && binds before ||, so a message with an empty type passes even when filterIds
                // is null, while type "1003" passes only if filterIds contains it. The sender sees
                // forward only when the status is -15.
                if (filterIds != null && filterIds.contains(msgType) || StringUtils.isEmpty(msgType)) {
                    if (!isSender || -15 == meetingState) {
                        actionMenu.addItem(4, getString(R.string.card_message_list_forward));
                    }
                }
            }
        }

        AppSettings appSettings = AppConfig.appSettings;

        // 分享
        if (!isSysEvent && !"1019".equals(msgType) && isOwner && !"1033".equals(msgType)
                && !"1039".equals(msgType) && !"1001".equals(msgType)
                && !"1019".equals(msgType) && !"1051".equals(msgType) ) {
            if (filterIds != null && filterIds.contains(msgType) || StringUtils.isEmpty(msgType)) {
                actionMenu.addItem(1, getString(R.string.card_message_list_share));
            }
        }

        // 推荐菜单
        if(!isSysEvent && isOwner){

            // The rcm value is a comma list; for example "1,2" sets both flags. With no
            // attachments that list yields only item 7, because item 6 needs at least one
            // attachment.
            String c = StringUtils.isEmpty(msgType) ? "1068" : msgType; // 没有类型时使用 1068
            String types = CollectItem.queryValue(getActivity(), "rcm", groupId, c, uid);
            if (!StringUtils.isEmpty(types)) {
                boolean vs = false, shcool = false;
                String[] tAry = types.split(",");
                for (String t : tAry) {
                    if ("1".equals(t)) { // VScreen, 智慧屏
                        vs = true;
                    } else if ("2".equals(t)) { // School, 校讯通
                        shcool = true;
                    }
                }

                if(vs){
                    // 无附件项不显示"推荐到智慧屏"
                    List<CourseAttachment> atts = state.getAttachments();
                    if (atts != null && !atts.isEmpty()) {
                        actionMenu.addItem(6, getString(R.string.card_message_list_recommend_to_vscreen));
                    }
                }

                if(shcool){
                    // 推荐到校讯通
                    actionMenu.addItem(7, getString(R.string.card_message_list_recommend_to_school));
                }
            }
        }

        if (isOwner) {
            actionMenu.addItem(5, getString(R.string.dismiss_forever));
        }

        // Reporting is offered only for other people's messages, and not on screens whose type is
        // 5, 8, 9 or 10.
        if (!isSysEvent && !isSender && !"1019".equals(msgType)) {
            if (!"5".equals(this.msgType) && !"10".equals(this.msgType) && !"9".equals(this.msgType) && !"8".equals(this.msgType)) {
                actionMenu.addItem(2, getString(R.string.report));
            }
        }

        // 自己发送的消息或允许删除时显示删除
        if (!isSysEvent && (StringUtils.isEqual(from, uid) || canDelete)) {
            actionMenu.addItem(3, getString(R.string.delete));
        }

        // An empty menu is never shown; if the sheet is still open from an earlier message, it is
        // closed.
        if (actionMenu.getItemCount() <= 0) {
            if (actionMenu.isShowing()) {
                actionMenu.dismiss();
                return false;
            }

            return false;
        } else {
            actionMenu.show();
            return true;
        }
    }

    /**
     * 取得 {@link MessageService2}
     */
    protected abstract MessageService2 getDataService();

    /**
     * 删除消息
     */
    protected void deleteMessage(String messageId) {
        // A null id or a missing group makes this a no-op; the status stored for the record
        // decides whether the server is asked to delete it.
        if(messageId==null){
            return;
        }

        String groupId = this.groupId;
        if (groupId == null){
            return;
        }
        String userId =  UserInfo.getInstance().getUserId();

        Uri uri = getContentUri();

        int meetingState = AnswerRecord.queryStatus(getActivity(), uri, messageId, userId);
        // 这些状态需要请求服务器删除，其余只在本地删除
        if ((-10 == meetingState || -11 == meetingState) || (-15 == meetingState))  {
            getDataService().deleteMessage(uri, groupId, messageId, userId, getMessageSource());
        }else{
            AnswerRecord.deleteLocal(getActivity(), uri, messageId, userId);
        }
    }

    @Override
    public final void onApprove(String msgId, String reason) {

        // Approve sends status "4" and onReject sends "5"; both show progress before submitting.
        ensureResultHandler();
        showProgress(getString(R.string.submitting_data), true);
        getDataService().submitApproval(groupId, msgId, UserInfo.getInstance().getUserId(), "4", reason, getMessageSource(), new ResponseCallback(this), getContentUri());
    }

    @Override
    public final void onReject(String msgId, String reason) {

        ensureResultHandler();
        showProgress(getString(R.string.submitting_data), true);
        getDataService().submitApproval(groupId, msgId, UserInfo.getInstance().getUserId(), "5", reason, getMessageSource(), new ResponseCallback(this), getContentUri());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The menus are released and nulled so the next show call builds them again for the new
        // view; the dialog and the animation are only dismissed or cancelled, and their fields are
        // kept.
        if (actionMenu != null) {
            actionMenu.release();
            actionMenu = null;
        }

        if (joinMenu != null) {
            joinMenu.release();
            joinMenu = null;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // shareHelper is set only once shareMessage has run, so the share SDK is stopped only if
        // it was used.
        if (shareHelper != null) {
            ShareSDK.stopSDK(getActivity());
            shareHelper = null;
        }

        if (tipPopup != null) {
            tipPopup.cancel();
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse r) {
        super.onMessageReceived(r);
        // Replies that arrive after the fragment is detached are ignored, since the cases below
        // need its activity and resources.
        if (isAdded()) {
            switch (r.getRequest().getRequestCode()) {
                // 获取分享链接
                case 1032: {
                    MessageListResponse response = (MessageListResponse) r.getData();
                    // Only a code of 1 counts as success; anything else shows the server's error.
                    if (response != null && response.getCode() == 1) {
                        List<ChatMessage> messages = response.getMessages();
                        if (messages != null && !messages.isEmpty()) {
                            ChatMessage msg = messages.get(0);
                            if (msg != null) {
                                String shareUrl = msg.getShareUrl();
                                if (!StringUtils.isEmpty(shareUrl)) {
                                    String text = msg.getContent();
                                    String type = msg.getType();
                                    String title = msg.getTitle();
                                    if (StringUtils.isEmpty(title)) {
                                        title = msg.getContent();
                                    }
                                    String pic = null;
                                    List<MediaFile> medias = msg.getMediaFiles();
                                    if (medias != null && !medias.isEmpty()) {
                                        // Every photo is checked and the last one found becomes
                                        // the share image; the title falls back to the content
                                        // above.
                                        for (MediaFile media : medias) {
                                            if ("photo".equals(media.getType())) {
                                                pic = media.getUrl();
                                            }
                                        }
                                    }
                                    shareMessage(type, title, text, shareUrl, pic);
                                }
                            }
                        }
                    } else {
                        UiHelper.showResponseError(this, getActivity(), r, 0);
                    }
                    break;
                }

                case 1041: {
                    // Progress is dismissed before the result is checked, and the server's own
                    // message is preferred over the default toast.
                    dismissProgress();
                    MessageListResponse response = (MessageListResponse) r.getData();
                    if (response != null && response.getCode() == 1) {
                        String msg = response.getMessage();
                        showToast(StringUtils.isEmpty(msg) ? getString(R.string.action_successful) : msg);
                    } else {
                        UiHelper.showResponseError(this, getActivity(), r, 0);
                    }
                    break;
                }
                case 1056: {
                    dismissProgress();
                    AvatarUploadResponse response = (AvatarUploadResponse) r.getData();
                    if (response != null && response.getCode() == 1) {
                        showToast(R.string.action_successful);
                    } else {
                        UiHelper.showResponseError(this, getActivity(), r, 0);
                    }
                    break;
                }
                case 1057: {
                    // On success the screen closes through finishWithResult with no data, and
                    // progress is not dismissed here; only a failure dismisses it.
                    AvatarUploadResponse response = (AvatarUploadResponse) r.getData();
                    if (response != null && response.getCode() == 1) {
                        showToast(R.string.action_successful);
                        finishWithResult((Intent) null);
                    } else {
                        dismissProgress();
                        UiHelper.showResponseError(this, getActivity(), r, 0);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 分享消息到外部应用
     */
    private void shareMessage(String msgType, String shareTitle, String shareText, String shareUrl, String filePath) {

        // Empty values are left unset, and the URL fields and the image are set only when a share
        // link exists.
        ShareHelper.ShareContent shareContent = new ShareHelper.ShareContent();

        if (!StringUtils.isEmpty(shareText)) {
            shareContent.setText(shareText);
        }

        if (!StringUtils.isEmpty(shareUrl)) {
            // For type "1003", the current user's id is added to the link through
            // MessageService2.appendUserId.
            if ("1003".equals(msgType)) {
                String uid = UserInfo.getInstance().getUserId();
                shareUrl = MessageService2.appendUserId(shareUrl, uid);
            }
            shareContent.setUrl(shareUrl);
            shareContent.setTitleUrl(shareUrl);

            // Without a file, the cached "url" value is used as the app link instead of an image;
            // with a file, UrlBuilder turns the path into a full URL.
            if (StringUtils.isEmpty(filePath)) {
                String appUrl = CacheHelper.getValue(getActivity(), "url");
                shareContent.setAppUrl(appUrl);
            } else {
                shareContent.setImageUrl(UrlBuilder.buildUrl(filePath));
            }
        }

        if (!StringUtils.isEmpty(shareTitle)) {
            shareContent.setTitle(shareTitle);
        }

        // The helper is created once and kept so onDestroyView knows to stop the share SDK; the
        // share itself goes through the static ShareHelper.share.
        if (shareHelper == null) {
            shareHelper = new ShareHelper(getActivity());
        }

        ShareHelper.share(getActivity(), shareContent, null);
    }
}
