/*
 * Lets the user pick one video file from a list and send it to a group as a ChatMessage with a
 * single file attachment. Tapping an item stores it in selectedFile and shows its size on the OK
 * button. On OK, a same-named copy already in the video directory is sent as it is, and files up
 * to 5 MiB are sent directly. Larger files go to a CompressThread first, and CompressListener and
 * CompressResultCallback report back through handler and call getAdapter on success. getAdapter
 * saves the message, queues a MessageService task and closes the screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.AnswerRecord;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.list.FileChoice.ChooseFileItem;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 发布视频
 */
public final class PublishVideoFragment extends VideoFileFragment implements View.OnClickListener {

    private boolean submitted;
    private Button mOkBtn;
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String messageType;
    private String groupType;

    /**
     * Package-visible so CompressListener can swap in the output file; getAdapter sends whatever
     * this holds when it is called.
     */
    File selectedFile;

    /**
     * 实例化构造器
     */
    public static PublishVideoFragment newInstance(Bundle bundle) {
        PublishVideoFragment f = new PublishVideoFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        groupId = arguments.getString("group_id");
        groupNumber = arguments.getString("group_number");
        groupName = arguments.getString("group_name");
        messageType = arguments.getString("message_type");
        groupType = arguments.getString("group_type");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiHelper.setTitle(this, getString(R.string.publish_video_message_title));
        UiHelper.setBackButton(view, this); // left
        mOkBtn = UiHelper.setRightTextButton(view, R.string.ok, this); // right

        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        UiHelper.setSubtitle(this, StringUtils.nullToEmpty(groupName));
    }

    /**
     * Created with the looper of the thread that constructs the fragment, so
     * CompressResultCallback runs there rather than on the CompressThread that sends the messages.
     */
    Handler handler = new Handler(new CompressResultCallback(this));

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {//取消
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
                if (selectedFile != null && selectedFile.exists()) {
                    // An earlier run leaves its output under the source's name in the video
                    // directory, so an existing file there is reused instead of running again. If
                    // the picked file already lives in that directory, destFile is that same file.
                    String path = MGApp.getVideoDir() + "/" + selectedFile.getName();
                    File destFile = new File(path);
                    if (destFile.exists()) {
                        selectedFile = destFile;
                        getAdapter();
                    } else {
                        // 5 * 1024 * 1024 is 5,242,880 bytes; a file of exactly that size is still
                        // sent directly.
                        if (selectedFile.length() > 5 * 1024 * 1024) {
                            // The dialog stays up until CompressResultCallback dismisses it on
                            // message 1 or 2.
                            showProgress(getString(R.string.compress_loading), false);
                            new CompressThread(PublishVideoFragment.this, selectedFile.getName(), selectedFile).start();
                        } else {
                            getAdapter();
                        }
                    }
                } else {
                   showToastResource(R.string.publish_video_empty_tip);
                }
            } else {
                // Other clicks fall through to VideoFileFragment.
                super.onClick(v);
            }
    }

    /** 用选中的视频文件构建并发送消息 */
    synchronized void getAdapter(){
        ChatMessage chatMessage = null;
        if (!submitted) {
            // The file is checked again because it can change or disappear between selection and
            // this call.
            if (selectedFile != null  && selectedFile.exists()) {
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
                // Video messages use msgType 3; the text screen uses 2.
                chatMessage.setMsgType("3");
                CacheHelper.prepareMessage(chatMessage);
                ArrayList<MediaFile> lst = new ArrayList<MediaFile>();
                    MediaFile mediaFile = new MediaFile();
                    mediaFile.setType("file");
                    mediaFile.setLocalPath(selectedFile.getPath());
                    mediaFile.setName(selectedFile.getName());
                    // The size is the byte count as a decimal string; for example, a 6 MiB file
                    // gives 6291456.
                    mediaFile.setSize(String.valueOf(selectedFile.length()));
                    lst.add(mediaFile);
                chatMessage.setMediaFiles(lst);
            } else {
                showToastResource(R.string.publish_video_empty_tip);
            }

            if (null != chatMessage) {
                MessageService2 service2 = MessageService2.getInstance(getActivity().getApplicationContext());
                String userId = UserInfo.getInstance().getUserId();
                AnswerRecord answerRecord = service2.saveMessage(chatMessage, userId);
                // Only a saved record marks the message submitted; if saveMessage returns null,
                // the flag stays false and OK can be tapped again.
                if (null != answerRecord) {
                    submitted = true;
                    // 添加任务
                    MessageService.getInstance(getActivity()).addTask(answerRecord.getId(), answerRecord.getMsgId(), userId);
                    finishWithResult((Intent) null);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions that fall on list header rows are ignored; for example, with one header,
        // position 0 gives -1. Adapter views that are not ListViews skip this check.
        if (!(parent instanceof ListView) || position - ((ListView) parent).getHeaderViewsCount() >= 0) {
            ChooseFileItem item = (ChooseFileItem) parent.getItemAtPosition(position);
            if (null != item) {
                File f = new File(item.getFilePath());
                if (f.exists()) {
                    // The file is selected even when it is empty; only the button label and the
                    // selected names depend on its size.
                    selectedFile = f;
                    // A zero length keeps the plain OK label and leaves the previously selected
                    // names unchanged.
                    if (f.length() <= 0) {
                        mOkBtn.setText(getString(R.string.ok));
                    } else {
                        String size = CacheHelper.formatFileSize(f.length());
                        mOkBtn.setText(getString(R.string.ok_with_size, size));
                        ArrayList<String> filePathList = new ArrayList<String>();
                        filePathList.add(item.getName());
                        // Marks the picked item by its display name, in a one-element list.
                        setSelectedNames(filePathList);
                    }
                }
            }
        }
    }
}
