/*
 * The answer screen for a picture-and-text homework. The header view shows the homework message,
 * the answer text comes from answerEdit, and pictures come from the image picker. submit builds a
 * ChatMessage whose medias hold local paths, then uploadNext walks uploadIndex across them. Each
 * reply with header code 768 swaps that media's file id for the returned URL and moves to the next
 * one, and after the last media the message is sent. A reply with header code 1026 ends the flow
 * by opening the answers of the homework in mode 7 and closing this screen, while a failing reply
 * dismisses progress and shows the error.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageHelper;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.MediaResResponse;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.ReciteMessage;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MessageHeaderView;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图文作业: shows the homework message "msg_id" and takes the student's answer, text and
 * pictures. The pictures are uploaded one after the other, then the answer is sent (type 1060,
 * under the homework); once sent, the answers of the homework are shown.
 */
public final class ImgTextHomeworkDetailFragment extends BaseFragment implements View.OnClickListener {

    private static final int REQUEST_IMAGES = 1;
    private static final int MAX_IMAGES = 9;

    private String groupId;
    private String groupNumber;
    private String groupType;
    private String groupName;
    private String msgId;

    private MessageHeaderView headerView;
    private EditText answerEdit;
    private TextView imagesText;
    /**
     * Paths from the picker, either a single captured photo or the selected set. Null until
     * something is picked.
     */
    private String[] imagePaths;

    /**
     * Null until the first submit, and onMessageReceived ignores replies while it is null.
     */
    private ChatMessage answer;
    /** The picture of the answer whose upload is awaited. */
    private int uploadIndex;

    public static ImgTextHomeworkDetailFragment newInstance(Bundle args) {
        ImgTextHomeworkDetailFragment f = new ImgTextHomeworkDetailFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        groupId = b.getString("group_id");
        groupNumber = b.getString("group_number");
        groupType = b.getString("group_type");
        groupName = b.getString("group_name");
        msgId = b.getString("msg_id");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_msg_img_text_homework, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, R.string.screens_msg_img_text_homework_title);
        UiHelper.setSubtitle(this, StringUtils.nullToEmpty(groupName));
        UiHelper.setBackButton(view, this);
        UiHelper.setRightImageButton(view, R.drawable.ic_ok, this);
        headerView = (MessageHeaderView) view.findViewById(R.id.message_header_view);
        answerEdit = (EditText) view.findViewById(R.id.edit);
        imagesText = (TextView) view.findViewById(R.id.text);
        view.findViewById(R.id.pick_image).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        headerView.bind(this, UserInfo.getInstance().getUserId(), msgId, groupId, groupNumber, groupName, groupType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGES && resultCode == Activity.RESULT_OK && data != null) {
            // The picker returns capture_path when a photo was taken and selected_paths otherwise.
            // Each pick replaces the earlier one rather than adding to it.
            if (data.hasExtra("capture_path")) {
                imagePaths = new String[]{data.getStringExtra("capture_path")};
            } else {
                imagePaths = data.getStringArrayExtra("selected_paths");
            }
            // For example, three picked paths set the label with 3, and a result with no paths
            // sets 0.
            int count = imagePaths == null ? 0 : imagePaths.length;
            imagesText.setText(getString(R.string.screens_msg_img_text_homework_images_fmt, count));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void submit() {
        String text = answerEdit.getText().toString().trim();
        List<MediaFile> medias = new ArrayList<MediaFile>();
        if (imagePaths != null) {
            for (String path : imagePaths) {
                // Paths that are null or whose file no longer exists are skipped silently.
                File file = path == null ? null : new File(path);
                if (file != null && file.exists()) {
                    MediaFile mf = new MediaFile();
                    mf.setType("photo");
                    // The local path until the upload gives the stored file's address.
                    mf.setFileId(file.getPath());
                    mf.setFileName(file.getName());
                    // The size is the file length in bytes, as a decimal string.
                    mf.setSize(String.valueOf(file.length()));
                    medias.add(mf);
                }
            }
        }
        // Stops only when there is neither text nor a usable picture; either one alone is enough.
        // Because the text is trimmed, whitespace-only text counts as blank.
        if (text.length() == 0 && medias.isEmpty()) {
            showToastResource(R.string.screens_msg_img_text_homework_empty);
            return;
        }
        String userId = UserInfo.getInstance().getUserId();
        ChatMessage message = new ChatMessage();
        message.setType("1060");
        // msgId must hold numeric text, since Long.valueOf parses it here.
        message.setParentId(Long.valueOf(msgId));
        message.setGroupId(groupNumber);
        message.setContent(text);
        message.setMedias(medias);
        MessageHelper.prepare(message);
        // The sender's name and avatar come from this user's member row in the group; with no row
        // they stay unset.
        DbSqlUtils.GroupMember member = DbSqlUtils.GroupMember.query(getActivity(), groupNumber, userId, userId);
        if (member != null) {
            message.setFromUserName(member.getName());
            message.setFromUserAvatar(member.getAvatar());
        }
        answer = message;
        // Resets the walk on every submit, so a new submit starts again from the first picture.
        uploadIndex = 0;
        showProgress(getString(R.string.submitting_data), false);
        uploadNext();
    }

    /**
     * Uploads the next picture, or sends the answer once every picture has its address.
     */
    private void uploadNext() {
        ensureResultHandler();
        List<MediaFile> medias = answer.getMedias();
        // With no pictures the message is sent right away. With two pictures, indexes 0 and 1 each
        // get a request, and at index 2 the message is sent.
        if (uploadIndex < medias.size()) {
            // Passes the media's current file id, which at this point is the local path set in
            // submit, with null as the second argument.
            MessageHelper.getInstance(getActivity()).download(medias.get(uploadIndex).getFileId(), null,
                    new ResponseCallback(this));
        } else {
            MessageService2.getInstance(getActivity().getApplicationContext()).sendMessage(answer,
                    UserInfo.getInstance().getUserId(), new ResponseCallback(this));
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded() || answer == null) {
            return;
        }
        switch (response.getHeader().getCode()) {
            case 768: {
                MediaResResponse r = (MediaResResponse) response.getData();
                if (r == null || r.getResultCode() != 1 || r.getResource() == null
                        || StringUtils.isEmpty(r.getResource().getUrl())) {
                    dismissProgress();
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                // uploadIndex still points at the media this reply answers, because only one
                // request is outstanding at a time.
                answer.getMedias().get(uploadIndex).setFileId(r.getResource().getUrl());
                uploadIndex++;
                uploadNext();
                break;
            }
            case 1026: {
                // Progress ends here whether or not the send succeeded.
                dismissProgress();
                MessageListResponse r = (MessageListResponse) response.getData();
                if (r == null || r.getCode() != 1) {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                    break;
                }
                // Opens the answers list for the same group in mode 7, with the homework message
                // as the parent.
                ChatFragment.ChatParams params = new ChatFragment.ChatParams(groupId, groupNumber, groupType, groupName);
                params.setMode(7);
                params.setParentId(msgId);
                startActivity(ReciteMessage.buildIntent(getActivity(), params));
                closeSelf();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submit();
        } else if (id == R.id.pick_image) {
            // The picker offers the camera cell and at most MAX_IMAGES pictures; its result
            // returns through onActivityResult with REQUEST_IMAGES.
            Intent intent = SelectImages.createIntent(getActivity());
            SelectImages.enableCapture(intent);
            SelectImages.setMaxCount(intent, MAX_IMAGES);
            startActivityForResult(intent, REQUEST_IMAGES);
        }
    }
}
