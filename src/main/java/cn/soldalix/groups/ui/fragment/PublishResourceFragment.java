/*
 * Publishes a teaching resource under the category named by the category_id and category_name
 * arguments. The resource type comes from the SelectResourceType screen (request 106) or is
 * restored from UserPrefs for this user, group and message type. send builds the message. If it
 * has media files, showSoftInput uploads them one at a time through AvatarUploader, and each 768
 * response stores the returned file id and moves on. When the files are done, or there are none,
 * submitResource posts a ResourceRequest through MessageService2. A successful 1055 response
 * broadcasts a refresh action and finishes with that intent. draftMessage and itemIndex carry the
 * upload progress between these callbacks.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.AvatarUploader;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.transport.data.AvatarResponse;
import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse.MemberItem;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.GroupInfo3;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.ResourceRequest;
import cn.soldalix.groups.logic.transport.data.ResourceRequest.ChapterResource;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.SelectResourceType;
import cn.soldalix.groups.utils.MessageUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.hn.yhqjyj.R;

import java.util.List;

// 发布教学资源
public final class PublishResourceFragment extends PublishMessageFragment {

    private TextView keyView;
    private TextView valueView;

    /**
     * This value must be a decimal number string, because buildMessage and submitResource both
     * parse it with Long.parseLong. A missing argument makes that parse throw.
     */
    private String categoryId;
    private String categoryName;

    private String resourceTypeId;
    private String resourceTypeName;
    /**
     * Must be non-null before buildMessage will build anything. resourceTypeId and
     * resourceTypeName are kept in step with it.
     */
    private MemberItem selectedResourceType;

    public static PublishResourceFragment newInstance(Bundle bundle) {
        PublishResourceFragment f = new PublishResourceFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Results that are not OK go to the superclass whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 106:

                // A return with no intent, no JSON, or JSON that parses to null leaves the current
                // type unchanged.
                if (data == null) {
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                MemberItem item = MemberItem.fromJson(json);

                if (item != null) {
                    selectedResourceType = item;
                    resourceTypeId = String.valueOf(selectedResourceType.getId());
                    resourceTypeName = selectedResourceType.getName();
                    valueView.setText(StringUtils.nullToEmpty(resourceTypeName));
                    // The choice is saved per user, group number and message type, and
                    // onActivityCreated restores it the next time this screen opens.
                    UserPrefs.saveResourceType(getActivity(), UserInfo.getInstance().getUserId(), getGroupNumber(), getMessageType(), selectedResourceType);
                }

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected ChatMessage buildMessage(boolean create) {
        // The resource type is checked first, so a missing type is reported before any content
        // error from the superclass.
        if (selectedResourceType == null) {
            showToast(getString(R.string.resource_type_hint));
            return null;
        }

        ChatMessage chatMessage = super.buildMessage(create);
        if (chatMessage != null) {
            chatMessage.setCategoryId(Long.parseLong(categoryId));
            chatMessage.setCategoryName(categoryName);

            // Id, name and type are copied into a new MemberItem, wrapped in GroupInfo3, and
            // stored on the message as its JSON payload.
            MemberItem category = new MemberItem();
            category.setId(selectedResourceType.getId());
            category.setName(selectedResourceType.getName());
            category.setType(selectedResourceType.getType());
            GroupInfo3 info = new GroupInfo3();
            info.setCategory(category);
            chatMessage.setMsgJson(info.toJson());
        }
        return chatMessage;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.publish_course_message;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.new_resource_title);
    }

    @Override
    protected int getHintText() {
        return R.string.publish_resource_content_hint;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.publish_resource_content_toast;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The chapter row of the course layout is reused here as the resource-type picker.
        keyView = (TextView) view.findViewById(R.id.chapter_key);
        valueView = (TextView) view.findViewById(R.id.chapter);
        keyView.setText(getString(R.string.resource_type_title));
        valueView.setText("");
        valueView.setHint(R.string.resource_type_hint);
        View view1 = view.findViewById(R.id.chapter_item);
        view1.setOnClickListener(this);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);

        // categoryName has already been read, because onCreate runs before onViewCreated.
        UIAction.setSubtitle(this, StringUtils.nullToEmpty(categoryName));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // valueView exists here because onActivityCreated runs after onViewCreated. A saved type
        // fills the row so the user need not pick it again.
        MemberItem item = UserPrefs.getResourceType(getActivity(), UserInfo.getInstance().getUserId(), getGroupNumber(), getMessageType());
        if (item != null) {
            resourceTypeId = String.valueOf(item.getId());
            resourceTypeName = item.getName();
            valueView.setText(StringUtils.nullToEmpty(resourceTypeName));
            selectedResourceType = item;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be non-null, and newInstance always sets them.
        Bundle b = getArguments();
        categoryId = b.getString("category_id");
        categoryName = b.getString("category_name");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chapter_item) {
            // The current id and name go to the picker; both are null if no type has been chosen
            // or restored yet.
            Intent intent = SelectResourceType.createIntent(getActivity(), getGroupNumber(), resourceTypeId, resourceTypeName);
            startActivityForResult(intent, 106);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected final void send() {
        ChatMessage message = buildMessage(true);
        if (message != null) {
            // The group number is used as the message's group id.
            message.setGroupId(getGroupNumber());

            MessageUtils.prepareMessage(message);
            showProgress(getString(R.string.submitting_data), true);

            if (message.getMedias() != null && !message.getMedias().isEmpty()) {
                // The message is kept so the asynchronous upload callbacks can fill in file ids
                // and submit it at the end.
                draftMessage = message;
                itemIndex = 0;
                // Starts the upload chain at file 0.
                showSoftInput();
            } else
                submitResource(message);
        }
    }

    @Override
    protected void onMessageReceived(TransportResponse response) {
        // Responses that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // media file uploaded
            case 768: {
                AvatarResponse r = (AvatarResponse) response.getData();
                // A failed upload stops the chain and dismisses the progress. itemIndex stays on
                // the failed file and nothing is submitted.
                if (r == null || r.getCode() != 1) {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                AvatarResponse.AvatarInfo info = r.getInfo();
                // A success code without a file id also stops the chain, showing the action-failed
                // toast.
                if (info != null && !StringUtils.isEmpty(info.getFileId())) {
                    String fileId = info.getFileId();
                    List<MediaFile> medias = draftMessage.getMedias();
                    if (medias != null && !medias.isEmpty()) {
                        // Uploads run one at a time, so itemIndex marks the file this response
                        // belongs to. Example: with 3 files, the third response raises itemIndex
                        // to 3, which equals the size, so showSoftInput submits.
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
            }
            // resource submitted
            case 1055: {
                dismissProgress();
                AvatarUploadResponse r = (AvatarUploadResponse) response.getData();
                if (r == null || r.getCode() != 1) {
                    lastClickTime = System.currentTimeMillis();
                } else {
                    // The same intent is both broadcast locally and returned as the result.
                    Intent intent = new Intent("cn.soldalix.hn.yhqjyj.action.REFRESH_RESOURCE_LIST");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    finishWithResult(intent);
                }
                break;
            }
            default:
                super.onMessageReceived(response);
                break;
        }
    }

    private ChatMessage draftMessage;
    private int itemIndex = 0;

    private AvatarUploader resourceManager;

    /**
     * The chapter id and resource type id are both parsed as long, so each must hold a decimal
     * number. The medias carry the file ids filled in by the upload chain.
     */
    private void submitResource(ChatMessage mLocalMessage) {
        ResourceRequest request = new ResourceRequest();
        ChapterResource cr = new ChapterResource();
        cr.setChapterId(Long.parseLong(categoryId));
        cr.setResourceTypeId(Long.parseLong(resourceTypeId));
        cr.setUserId(mLocalMessage.getUserId());
        cr.setContent(mLocalMessage.getContent());
        cr.setMedias(mLocalMessage.getMedias());
        request.setResource(cr);

        ensureResultHandler();
        MessageService2.getInstance(getActivity().getApplicationContext()).submitResource(UserInfo.getInstance().getUserId(), request.toJson(), new ResponseCallback(this));
    }

    // Uploads the pending media files one by one, then submits the resource
    private void showSoftInput() {
        List<MediaFile> medias = draftMessage.getMedias();
        // Once the index reaches the list size, every file has been uploaded, so the resource is
        // submitted and the index reset for the next send.
        if (itemIndex == medias.size()) {
            submitResource(draftMessage);
            itemIndex = 0;
        } else {
            MediaFile mediaFile = medias.get(itemIndex);
            ensureResultHandler();

            // The uploader is created once and then reused for every file and every later send.
            if (resourceManager == null)
                resourceManager = AvatarUploader.init(getActivity());

            // The file's current id is handed to the uploader, and the 768 handler overwrites it
            // with the id the server returns.
            resourceManager.upload(mediaFile.getFileId(), null, new ResponseCallback(this));
        }
    }

}
