/*
 * Publishes a log message with a date. The title, a date string and an optional parent message id
 * come from the arguments. send requires non-empty content and fills in the title, group,
 * extension type and parent. It changes the title to one naming the weekday when the date parses.
 * Media files are uploaded one at a time through AvatarUploader, with each 768 response advancing
 * itemIndex, before MessageService2 publishes the message. A successful 1026 response closes the
 * fragment.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.AvatarUploader;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.AvatarResponse;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.utils.DateUtil;
import cn.soldalix.groups.utils.MessageUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.hn.yhqjyj.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeekLogFragment extends PublishMessageFragment {

    public static WeekLogFragment newInstance(Bundle bundle) {
        WeekLogFragment f = new WeekLogFragment();
        f.setArguments(bundle);
        return f;
    }

    private String title;
    /**
     * Used twice: stored on the message as its extension type, and parsed as the date that picks
     * the weekday title.
     */
    private String data;
    private String msgId;

    /**
     * Holds the message across the asynchronous uploads until it is published.
     */
    private ChatMessage mLocalMessage;

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected int getHintText() {
        return R.string.week_log_hint;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.week_log_empty_toast;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // title, data and msg_id come from the arguments; a log opened from the apps panel has
        // none of them: it is titled as a work log and sent without a parent plan.
        title = b.getString("title", getString(R.string.msgs_work_log_title));
        data = b.getString("data");
        msgId = b.getString("msg_id");
    }

    @Override
    protected final void send() {
        ChatMessage message = buildMessage(true);
        if (message != null) {
            // Empty content is refused here with the error from getEmptyContentError, and nothing
            // is sent.
            if (StringUtils.isEmpty(message.getContent())) {
                showToastResource(getEmptyContentError());
            } else {
                // This is the fallback title, replaced below by the weekday title when the date
                // parses.
                message.setTitle(getTitleText());
                message.setGroupId(getGroupNumber());
                message.setExtensionType(data);
                // A non-empty msg_id must be a decimal number, or Long.parseLong throws.
                if (!StringUtils.isEmpty(msgId)) {
                    message.setParentId(Long.parseLong(msgId));
                }
                MessageUtils.prepareMessage(message);
                fillUserInfo(message);

                String[] typeArray = getResources().getStringArray(R.array.week_array);
                Date d = DateUtil.parse(data);
                // If the date does not parse, the message keeps the plain title.
                if (d != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(d);
                    // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; week_array starts on
                    // Monday, so Wednesday (4) picks week_array[2] and Sunday week_array[6].
                    int ix = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                    // ix is always 0 to 6, so this check only matters if week_array has fewer than
                    // seven entries.
                    if (ix >= 0 && ix < typeArray.length) {
                        message.setTitle(getString(R.string.week_log_title_fmt, typeArray[ix]));
                    }
                }
                ensureResultHandler();
                showProgress(getString(R.string.submitting_data), false);

                List<MediaFile> medias = message.getMedias();
                // With media files, publishing waits until every file is uploaded. Without any,
                // the message is published at once.
                if (medias != null && !medias.isEmpty()) {
                    mLocalMessage = message;
                    itemIndex = 0;
                    showSoftInput();
                } else {
                    MessageService2.getInstance(getActivity().getApplicationContext()).publishMessage(message, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
                }
            }
        }
    }

    /**
     * Position of the next file to upload. It is reset to 0 when a send starts uploading and
     * once every file has gone and the message is published.
     */
    private int itemIndex = 0;

    // Uploads the pending media files one by one, then publishes the message
    private void showSoftInput() {
        List<MediaFile> medias = mLocalMessage.getMedias();
        // Example: with 2 files, the second upload response sets itemIndex to 2, which equals the
        // size, so the message is published and the index reset.
        if (itemIndex == medias.size()) {
            MessageService2.getInstance(getActivity().getApplicationContext()).publishMessage(mLocalMessage, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
            itemIndex = 0;
        } else {
            MediaFile mediaFile = medias.get(itemIndex);
            // A new uploader is set up for each file rather than kept in a field.
            AvatarUploader uploader = AvatarUploader.init(getActivity());
            uploader.upload(mediaFile.getFileId(), null, new ResponseCallback(this));
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // message published
            case 1026:
                dismissProgress();
                MessageListResponse res = (MessageListResponse) response.getData();
                // On success the fragment closes. Otherwise the progress is gone and the user
                // stays on the screen.
                if (res != null && res.getCode() == 1) {
                    closeSelf();
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
                break;
            // media file uploaded
            case 768:
                AvatarResponse r = (AvatarResponse) response.getData();
                // A failed upload stops the chain, leaving itemIndex on that file, and the message
                // is not published.
                if (r == null || r.getCode() != 1) {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                AvatarResponse.AvatarInfo info = r.getInfo();
                if (info != null && !StringUtils.isEmpty(info.getFileId())) {
                    String fileId = info.getFileId();
                    List<MediaFile> medias = mLocalMessage.getMedias();
                    if (medias != null && !medias.isEmpty()) {
                        // The response belongs to the file at itemIndex, because only one upload
                        // runs at a time.
                        MediaFile mediaFile = medias.get(itemIndex);
                        if (mediaFile != null) {
                            mediaFile.setFileId(fileId);
                            itemIndex++;
                            showSoftInput();
                        }
                    }
                } else {
                    lastClickTime = System.currentTimeMillis();
                    showToastResource(R.string.action_failed);
                    dismissProgress();
                }
                break;
            default:
                super.onMessageReceived(response);
                break;
        }
    }
}
