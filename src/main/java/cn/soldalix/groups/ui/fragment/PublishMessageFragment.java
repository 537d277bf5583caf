/*
 * Composes and publishes a group message made of text with faces, mentions, topics and inline
 * image markers, plus a grid of photos, recorded audio clips, attached files, a visibility range
 * and an optional recommend flag. onCreate reads the group and message type from the arguments,
 * onViewCreated wires the views and the footer panels, and onActivityCreated loads the initial
 * text, images and stored visibility. Buttons start picker screens whose results return to
 * onActivityResult by request code: 2 images, 3 files, 4 members, 5 topic, 6 visibility. send
 * turns the state into a ChatMessage through buildMessage, stores it, then either uploads media or
 * sends it directly. The image adapter's list, the audios and files lists, visualRange and
 * mentionPosition are shared between these callbacks.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.ConnectivityUtils;
import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPrefs;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.list.FileChoice;
import cn.soldalix.groups.logic.model.Audio;
import cn.soldalix.groups.logic.model.ChatOption;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.GroupInfo2;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.MemberSelection;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.TypeStatus;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.data.VisibilityItem;
import cn.soldalix.groups.ui.FileChooseMainTab;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.GroupSwitch;
import cn.soldalix.groups.ui.MessageVisualRange;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.SelectTopic;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.AppsEntryPanel;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.AvatarRenderer;
import cn.soldalix.groups.ui.view.DetectKeyboardFooterPanel;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.FacePanel;
import cn.soldalix.groups.ui.view.InlineImageHelper;
import cn.soldalix.groups.ui.view.KeyboardStateListener;
import cn.soldalix.groups.ui.view.LongPressRecordImageButton;
import cn.soldalix.groups.ui.view.MentionHelper;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageFileListView;
import cn.soldalix.groups.ui.view.RecordIndicator;
import cn.soldalix.groups.ui.view.TopicHelper;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridAdapterBase;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.AudioRecorder;
import cn.soldalix.groups.util.BackInterceptor;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.CameraUtils;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Screen logic for the publish form; it registers itself as the listener for dialogs, clicks, the
 * footer panels, the face panel, the recorder, the audio list and the image grid, so all of those
 * callbacks land in this one object and share its fields.
 */
public class PublishMessageFragment extends BaseFragment implements
        DialogInterface.OnClickListener,
        View.OnClickListener,
        BackInterceptor,
        AudioRecorder.RecordResultListener,
        AppsEntryViewPager.OnItemSelectedListener,
        AudioBubbleView.AudioPlayer.Listener,
        DetectKeyboardFooterPanel.ChildHideListener,
        DetectKeyboardFooterPanel.ViewStubInflateListener,
        DetectKeyboardFooterPanel.ChildShowListener,
        FaceEditText.OnMentionListener,
        FacePanel.FaceDeleteListener,
        FacePanel.FaceSelectListener,
        MessageAudiosView.OnAudioDeleteListener,
        MessageAudiosView.OnAudioClickListener,
        KeyboardStateListener,
        MemberGrid.GridItemClickListener,
        RecordIndicator.Listener {

    /**
     * Time of the last accepted send tap; onClick ignores a send tap that comes within 1000 ms of
     * it.
     */
    protected long lastClickTime = 0;

    /**
     * Group identity values come from the "group_id", "group_number", "group_name" and
     * "group_type" arguments in onCreate and stay null without arguments.
     */
    private String groupId;

    /**
     * Key for local member and app queries and for stored preferences, and set as the message's
     * group id in send.
     */
    String groupNumber;

    private String groupName;

    /**
     * Values "5" and "9" make visibility choices work on groups instead of users and hide the
     * visibility row.
     */
    private String groupType;

    /**
     * Read from "message_type"; it decides singleImageMode, the default visibility, the
     * highlighted apps entry and the recommend lookup.
     */
    private String messageType;

    /**
     * Views found in onViewCreated; audiosView and fileListView are only set when the layout has a
     * footer.
     */
    private FaceEditText textEditor;
    private MemberGridExtGridView imageGrid;
    private ImageGridAdapter imageAdapter;
    private MessageAudiosView audiosView;
    private MessageFileListView fileListView;
    private LongPressRecordImageButton recordButton;
    private CheckBox recommendCheckBox;

    /**
     * Copy of keyboardShown taken in onPause; onStart reopens the keyboard when it was up before.
     */
    private boolean wasKeyboardShown;
    /**
     * Set by onKeyboardHeight and cleared by onPanelHide.
     */
    private boolean keyboardShown;
    /**
     * Blocks a second send once a message has been stored; set in send or through markSubmitted.
     */
    private boolean submitted;
    /**
     * Copy of isNoImageType; when true, picked images go into the text as inline markers and the
     * grid is hidden.
     */
    private boolean singleImageMode;

    /**
     * Overlay shown while the apps panel is opened; while it is visible, any click in onClick only
     * hides it.
     */
    private FrameLayout opacityView;

    private View  faceTab;
    private View  appsTab;
    private View  recordTab;
    private View  recordPanel;
    private TextView appsDesc;
    private ImageView visualRangeIcon;
    private TextView visualRangeDesc;
    private View visualRangeView;
    /**
     * Both dialogs route to onClick(DialogInterface), which tells them apart by identity.
     */
    private ConfirmDialog discardDialog;
    private ConfirmDialog discardAlert;
    /**
     * Target of an apps entry chosen while the form had content, kept until the discard alert is
     * confirmed.
     */
    private String pendingTargetId;
    private String pendingUrl;
    /**
     * Last non-public or public item accepted by showVisualRange; null means public and
     * buildMessage then marks nothing private.
     */
    private VisibilityItem visualRange;

    /**
     * Recorded clips in recording order; the same list is handed to audiosView and cleared in
     * onDestroyView.
     */
    private ArrayList<Audio> audios;
    private TextView recordTip;

    /**
     * Hosts the face (index 0), apps (index 1) and record (index 2) panels, inflated on first use.
     */
    private DetectKeyboardFooterPanel footerPanel;
    // 表情按钮面板
    private FacePanel facePanel;
    // 插件按钮面板
    AppsEntryPanel appsPanel;
    private DetectKeyboardRelativeLayout keyboardLayout;
    ScrollView scrollView;
    /**
     * The clip being played and its bubble; clearPlayingAudio resets both together.
     */
    private String playingAudioUri;
    private AudioBubbleView playingBubble;
    /**
     * Created on the first audio tap and reused afterwards.
     */
    private AudioBubbleView.AudioPlayer audioPlayer;
    /**
     * Files from the last file chooser result; each result replaces the whole list.
     */
    private ArrayList<FileChoice.ChooseFileItem> files;

    /**
     * Text index of the character that triggered a member or topic request, removed once the
     * result is inserted; -1 means none.
     */
    private int mentionPosition = -1;

    /**
     * Moves focus to the main editor if needed and asks the input method for an implicit show;
     * does nothing before the editor exists.
     */
    private void showSoftInput() {
        if (textEditor != null) {
            if (!textEditor.isFocused()) {
                textEditor.requestFocus();
            }
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(textEditor, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Keeps any EditText that already has focus, so the keyboard opens for it; only when focus is
     * elsewhere does it move to the main editor.
     */
    private void showSoftInputForFocus() {
        View view = getView();
        if (view != null) {
            View focusView = view.findFocus();
            if (!(focusView instanceof EditText) && textEditor != null) {
                textEditor.requestFocus();
                focusView = textEditor;
            }

            if (focusView instanceof EditText) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    }

    /**
     * Opens the image picker with request code 2. In single-image mode the images live in the
     * text, so the picker is limited to the slots left: with 9 allowed and 3 inline markers
     * already in the text, the maximum becomes 6. In grid mode the current grid paths are passed
     * as a preselection and the full maximum is allowed, because the result replaces the grid
     * list.
     */
    private void pickImages() {
        if (singleImageMode) {
            int exists = 0;
            String text = textEditor.getText().toString();
            // The marker scan is skipped when the text has no "{" at all, leaving exists at zero.
            if (text.contains("{")) {
                ArrayList<String> paths = InlineImageHelper.findImagePaths(text);
                if (paths != null) {
                    exists = paths.size();
                    paths.clear();
                }
            }

            Intent i = SelectImages.createIntent(getActivity());
            SelectImages.enableCapture(i);
            SelectImages.setMaxCount(i, getMaxImages() - exists);
            startActivityForResult(i, 2);
        } else {
            // Collects the local URIs of the grid images; paths stays null when the grid is empty
            // so the picker opens with no preselection.
            ArrayList<String> selectedPaths = null;
            ArrayList<Image> selectedImages;
            if (imageAdapter != null
                    && (selectedImages = imageAdapter.getImages()) != null
                    && !selectedImages.isEmpty()) {
                selectedPaths = new ArrayList<String>();
                for (Image i : selectedImages) {
                    selectedPaths.add(i.getLocalUri());
                }
            }

            String[] paths = null;
            if (selectedPaths != null && !selectedPaths.isEmpty()) {
                paths = selectedPaths.toArray(new String[selectedPaths.size()]);
            }

            Intent i = SelectImages.createIntentWithPaths(getActivity(), paths);
            SelectImages.enableCapture(i);
            SelectImages.setMaxCount(i, getMaxImages());
            startActivityForResult(i, 2);
        }
    }

    /**
     * Opens the keyboard after a 50 ms post on the focused EditText, letting the focus request
     * made here be handled first. It does nothing while the face panel is showing, so the keyboard
     * does not replace it.
     */
    private void showInputDelayed() {
        if (facePanel == null || facePanel.getVisibility() != View.VISIBLE) {
            View view = getView();
            if (view != null) {
                View focusView = view.findFocus();
                if (!(focusView instanceof EditText) && textEditor != null) {
                    textEditor.requestFocus();
                    focusView = textEditor;
                }

                if (focusView instanceof EditText) {
                    focusView.postDelayed(new ShowKeyboardTask(this), 50);
                }
            }
        }
    }


    /**
     * Synchronized with onAudioClicked so a stop and a new start cannot interleave; every step
     * checks for null, so it can run when nothing is playing.
     */
    private synchronized void clearPlayingAudio() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }

        playingAudioUri = null;

        if (playingBubble != null) {
            playingBubble.showStopped();
        }
        playingBubble = null;
    }

    /**
     * Shows the chosen visibility in the footer row and stores it. A null item shows the public
     * look but leaves visualRange untouched. For a member selection the text is a count, of groups
     * for group types "5" and "9" and of users otherwise; an empty or missing selection returns
     * early, so visualRange keeps its previous value.
     */
    private void showVisualRange(VisibilityItem item) {
        if (item == null) {
            visualRangeDesc.setText(getString(R.string.message_visual_public));
            visualRangeIcon.setImageResource(R.drawable.bg_message_open);
        } else {
            String visualType = item.getType();
            if ("visual_public".equals(visualType)) {
                visualRangeDesc.setText(item.getDescription());
                visualRangeIcon.setImageResource(R.drawable.bg_message_open);
            } else if ("visual_private".equals(visualType)) {
                visualRangeDesc.setText(getString(R.string.message_visual_private_tip));
                visualRangeIcon.setImageResource(R.drawable.bg_message_private);
            } else {
                MemberSelection memberSelection = item.getMemberSelection();
                if (memberSelection == null) {
                    return;
                }
                if ("5".equals(groupType) || "9".equals(groupType)) {
                    List<GroupInfo2> selects = memberSelection.getGroups();
                    if (selects == null || selects.isEmpty()) {
                        return;
                    }
                    int size = selects.size();
                    visualRangeDesc.setText(getString(R.string.group_count_fmt, size));
                } else {
                    List<UserInfo2> selects = memberSelection.getUsers();
                    if (selects == null || selects.isEmpty()) {
                        return;
                    }
                    int size = selects.size();
                    visualRangeDesc.setText(getString(R.string.group_info_count_fmt, size));
                }


                // A partial-publish selection gets the "see" icon; any other selection type gets
                // the "see no" icon.
                if ("private_part_publish".equals(item.getType())) {  // 部分发布
                    visualRangeIcon.setImageResource(R.drawable.bg_message_see);
                } else {
                    visualRangeIcon.setImageResource(R.drawable.bg_message_see_no);
                }
            }
            // Reached only for public, private or non-empty selection items.
            visualRange = item;
        }
    }

    /**
     * Clears the sender name and avatar that fillUserInfo filled in before handing the message to
     * the service with the current user id.
     */
    protected static void sendToService(MessageService2 service, ChatMessage message, String self) {
        message.setFromUserName(null);
        message.setFromUserAvatar(null);
        service.sendMessage(message, self, null);
    }

    /**
     * The first call creates the adapter and attaches it to the grid; later calls swap the list
     * and refresh. The grid flags are then synced: an empty or null list clears bits 4 and 2, so
     * flags 6 becomes 0; a non-empty list sets bit 2 only when neither bit is set, leaving delete
     * mode as it is.
     */
    private synchronized void setImages(ArrayList<Image> images) {
        if (imageAdapter == null) {
            imageAdapter = new ImageGridAdapter(getActivity());
            imageAdapter.setImages(images);
            imageGrid.setGridAdapter(imageAdapter);
        } else {
            imageAdapter.setImages(images);
            imageGrid.notifyChanged();
        }

        // flag 4: delete mode, flag 2: set while images exist
        int flags = imageGrid.getFlags();
        if (images == null || images.isEmpty()) {
            if ((flags & 4) != 0 || (flags & 2) != 0) {
                flags &= ~4;
                flags &= ~2;
                imageGrid.setFlags(flags);
            }
        } else {
            if ((flags & 4) == 0 && (flags & 2) == 0) {
                flags |= 2;
                imageGrid.setFlags(flags);
            }
        }
    }

    /**
     * Finds the page of the apps pager that holds the first item of the given type. position is
     * 1-based and ends as size + 1 when the type is absent. With 8 entries per page, position 3
     * gives page 0, position 8 gives 8 / 8 = 1 and then 0 because it is an exact multiple, and
     * position 9 gives page 1. A null or empty list gives page 0.
     */
    private static int getPageIndex(ArrayList<DbSqlUtils.CollectItem> collect, String type) {
        int dbPosition = 0;
        if (collect != null && !collect.isEmpty()) {
            int position = 1;
            for (DbSqlUtils.CollectItem item : collect) {
                if (StringUtils.isEqual(item.getType(), type)) {
                    break;
                }
                position++;
            }
            // 8 entries per page
            int p = position / 8;
            if (position % 8 == 0) {
                if (p > 0) {
                    p--;
                }
            }

            dbPosition = p;
        }
        return dbPosition;
    }

    public static PublishMessageFragment newInstance(Bundle args) {
        PublishMessageFragment fragment = new PublishMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * 处理获取到的成员
     *
     * @param data 选择到的成员数据
     */
    private void handleMemberResult(Intent data) {
        // The member picker returns a JSON list of users in the "text" extra. Each user with both
        // id and name becomes a mention span. The spans go in at the cursor or replace the
        // selection, and then the trigger character at mentionPosition is deleted. With the
        // trigger at index 5 and the cursor at 6, the insert at 6 leaves index 5 unchanged, so the
        // delete of 5 to 6 removes the trigger.
        if (data == null) {
            mentionPosition = -1;
            return;
        }
        String mempers = data.getStringExtra("text");
        if (StringUtils.isEmpty(mempers)) {
            mentionPosition = -1;
            return;
        }
        ArrayList<UserInfo2> userInfos = null;
        // Supplies the generic list type that Gson needs to build a list of UserInfo2 instead of
        // raw maps.
        Type type = new SelectedMemberListTypeToken(this).getType();
        // A parse failure is logged and leaves userInfos null, which ends the method below.
        try {
            userInfos = JsonHelper.getGson().fromJson(mempers, type);
        } catch (Exception e) {
            AppLogger.error("PublishMessageFragment", "at fromJson error", e);
        }

        if (userInfos == null || userInfos.isEmpty()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (UserInfo2 info : userInfos) {
            if (info != null) {
                String id = info.getUserId();
                String name = info.getName();
                if (StringUtils.isEmpty(id) || StringUtils.isEmpty(name)) {
                    continue;
                }
                sb.append(MentionHelper.buildMention(name, id, true));
            }
        }

        if (sb.length() > 0) {
            // A request started from the @ button leaves mentionPosition at -1, so nothing is
            // deleted.
            boolean needDelete = mentionPosition >= 0;
            int start = textEditor.getSelectionStart();
            int end = textEditor.getSelectionEnd();
            if (start == end) {
                textEditor.getText().insert(start, sb.toString());
                if (needDelete) {
                    textEditor.getText().delete(mentionPosition, mentionPosition + 1);
                }
            } else {
                textEditor.getText().replace(start, end, sb.toString());
                if (needDelete) {
                    textEditor.getText().delete(mentionPosition, mentionPosition + 1);
                }
            }

            showInputDelayed();
            mentionPosition = -1;
        }
    }

    /**
     * Accessors for subclasses that build their own message types on this form.
     */
    protected final String getGroupType() {
        return groupType;
    }

    protected final ArrayList<Image> getImages() {
        return imageAdapter != null ? imageAdapter.getImages() : null;
    }

    protected final void hideKeyboard() {
        KeyboardUtils.hideSoftInput(getActivity(), getView());
    }

    protected final String getMessageType() {
        return messageType;
    }

    /**
     * Ends the screen with a null result, as send does after a successful store.
     */
    protected final void resetAfterSend() {
        finishWithResult(null);
    }

    @Override
    public final void onFaceDeleted() {
        FaceEditText.deleteFace(textEditor);
    }

    /**
     * 选择的图片是否插入到正文中 (不显示图片网格)
     * @return true: 插入正文; false: 显示在图片网格中
     */
    protected boolean isNoImageType() {
        // Read once in onActivityCreated into singleImageMode.
        return "1016".equals(messageType)
                || "1011".equals(messageType)
                || "1017".equals(messageType);
    }

    /**
     * Subclasses change the layout by overriding getLayoutId; the view is not attached here
     * because the fragment framework attaches it.
     */
    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container,
                                           Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }


    /**
     * Builds the message from the form. With needValidate false the empty check, mention
     * extraction and inline image parsing are skipped, and no content is set. It returns null when
     * validation finds nothing to send, or when recommend is checked with no photo. Attachments
     * collect inline photos, grid photos, audio and files into one list, in that order.
     */
    protected ChatMessage buildMessage(boolean needValidate) {
        // Returns null only when all three views are missing.
        if (textEditor == null && imageGrid == null && fileListView == null) {
            return null;
        }
        Editable message = textEditor.getText();
        String text = message.toString().trim();
        ArrayList<Image> images = null;
        if (imageAdapter != null) {
            images = imageAdapter.getImages();
        }

        // The empty-content check applies only when isPublishAllowed is false; whitespace-only
        // text counts as empty because of the trim.
        if (needValidate && !isPublishAllowed() && text.length() <= 0
                && (images == null || images.isEmpty())
                && (audios == null || audios.isEmpty())
                && (files == null || files.isEmpty())) {
            showToastResource(getEmptyContentError());
            return null;
        }

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(messageType);
        if (needValidate) {
            // Mention spans are turned into content text, and the mentioned ids collected in at
            // become the notify list; when extraction returns null the trimmed raw text is kept.
            ArrayList<String> at = new ArrayList<String>();
            String content = MentionHelper.extractMentions(message, at);
            if (content != null) {
                text = content.trim();
            }

            if (!at.isEmpty()) {
                chatMessage.setNotify(at);
            }
        }

        ArrayList<MediaFile> attachments = null;
        // Rebuilds the text keeping only markers whose file exists and adds one "photo" attachment
        // with status "h" per distinct path. For text A M1 B M2 C where only M1's file exists, the
        // loop appends A, M1, then B, drops M2, and the tail C is appended after the loop, giving
        // A M1 B C. A repeated marker stays in the text but is attached once.
        if (needValidate && text.length() > 0) {
            Matcher matcher = InlineImageHelper.matchImages(text);
            boolean find = matcher.find();
            if (find) {
                StringBuilder result = new StringBuilder();
                ArrayList<String> pathes = null;
                int lastEnd = 0;
                while (find) {
                    String group = matcher.group();
                    if (lastEnd == 0) {
                        result.append(text.substring(0, matcher.start()));
                    } else {
                        result.append(text.substring(lastEnd, matcher.start()));
                    }
                    lastEnd = matcher.end();
                    String path = InlineImageHelper.getImagePath(group);
                    File file = new File(path);
                    if (file.exists()) {
                        result.append(group);
                        if (pathes == null || !pathes.contains(path)) {
                            if (pathes == null) {
                                pathes = new ArrayList<String>();
                            }
                            pathes.add(path);
                            if (attachments == null) {
                                attachments = new ArrayList<MediaFile>();
                            }
                            MediaFile mf = new MediaFile();
                            mf.setType("photo");
                            mf.setFileId(file.getPath());
                            mf.setFileName(file.getName());
                            mf.setSize(String.valueOf(file.length()));
                            mf.setStatus("h");
                            attachments.add(mf);
                        }
                    }


                    // 如果匹配到的文件不存在或图片不是手机本地图片,丢弃掉.
                    find = matcher.find();
                }
                // When the last marker ends the text, lastEnd equals the length and nothing more
                // is appended.
                if (lastEnd > 0 && lastEnd != text.length()) {
                    result.append(text.substring(lastEnd));
                }
                text = result.toString();
            }
            chatMessage.setContent(text);
            chatMessage.setMedias(attachments);
        }


        // Grid images are resolved from their URIs to file paths; entries with no path or a
        // missing file are skipped without notice.
        if (images != null && !images.isEmpty()) {
            if (attachments == null) {
                attachments = new ArrayList<MediaFile>();
            }
            for (Image image : images) {
                String uri = image.getLocalUri();
                String path = CameraUtils.getFilePath(getActivity(), uri);
                if (!StringUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        MediaFile mf = new MediaFile();
                        mf.setType("photo");
                        mf.setFileId(file.getPath());
                        mf.setFileName(file.getName());
                        mf.setSize(String.valueOf(file.length()));
                        attachments.add(mf);
                    }
                }
            }
            chatMessage.setMedias(attachments);
        }

        // Recommend needs at least one photo among the inline or grid attachments. It is stored as
        // a type "1" status object; send later marks it with status "1" when no upload is needed.
        if (recommendCheckBox != null && recommendCheckBox.isChecked()) {
            boolean hasImage = false;
            if (attachments != null && !attachments.isEmpty()) {
                for (MediaFile file : attachments) {
                    if ("photo".equals(file.getType())) {
                        hasImage = true;
                        break;
                    }
                }
            }
            if (!hasImage) {
                showLongToastResource(R.string.publish_message_add_image_before_recommend);
                return null;
            }

            TypeStatus recommendObj = new TypeStatus();
            recommendObj.setType("1");
            chatMessage.setRecommendObj(recommendObj);
            chatMessage.setRecommend(recommendObj.toJson());
        }

        List<String> tagging = TopicHelper.parseTopics(text);
        if (tagging == null || !tagging.isEmpty()) {
            chatMessage.setTagging(tagging);
        }

        // For audio the size field carries the clip duration, not a byte count.
        if (audios != null && !audios.isEmpty()) {
            if (attachments == null) {
                attachments = new ArrayList<MediaFile>();
            }
            for (Audio audio : audios) {
                String uri = audio.getLocalUri();
                if (!StringUtils.isEmpty(uri)) {
                    File file = new File(uri);
                    if (file.exists()) {
                        MediaFile mf = new MediaFile();
                        mf.setType("audio");
                        mf.setFileId(file.getPath());
                        mf.setFileName(file.getName());
                        mf.setSize(String.valueOf(audio.getDuration()));
                        attachments.add(mf);
                    }
                }
            }
            chatMessage.setMedias(attachments);
        }
        if (files != null && !files.isEmpty()) {
            if (attachments == null) {
                attachments = new ArrayList<MediaFile>();
            }
            for (FileChoice.ChooseFileItem item : files) {
                String path = item.getPath();
                if (!StringUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        MediaFile mf = new MediaFile();
                        mf.setType("file");
                        mf.setFileId(file.getPath());
                        mf.setFileName(file.getName());
                        mf.setSize(String.valueOf(file.length()));
                        attachments.add(mf);
                    }
                }
            }
            chatMessage.setMedias(attachments);
        }

        // Any non-public visibility marks the message private with "1". Only partial publish fills
        // the recipient list, with entries of type "cc"; plain private sends no list. For user
        // entries Long.parseLong throws on an id that is not a number.
        if (visualRange != null && !"visual_public".equals(visualRange.getType())) {
            // 私有的，部分发布，部分不见
            chatMessage.setIsPrivate("1");
            if ("private_part_publish".equals(visualRange.getType())) {
                ArrayList<Praise> praises = new ArrayList<Praise>();
                MemberSelection memberSelection = visualRange.getMemberSelection();
                if (memberSelection != null) {
                    // For group types 5 and 9 the selection is made of groups, otherwise of users.
                    // This matches showVisualRange.
                    if ("5".equals(groupType) || "9".equals(groupType)) {    // 选的是群
                        List<GroupInfo2> selects = memberSelection.getGroups();
                        if (selects != null && !selects.isEmpty()) {
                            for (GroupInfo2 tmpGroup : selects) {
                                Praise praise = new Praise();
                                praises.add(praise);
                                praise.setUserId(tmpGroup.getId());
                                praise.setName(tmpGroup.getName());
                                praise.setType("cc");
                                praise.setUserType(tmpGroup.getType());
                            }
                        }

                    } else {    // 人
                        List<UserInfo2> selects = memberSelection.getUsers();
                        if (selects != null && !selects.isEmpty()) {
                            for (UserInfo2 userInfo2 : selects) {
                                Praise praise = new Praise();
                                praises.add(praise);
                                praise.setUserId(Long.parseLong(userInfo2.getUserId()));
                                praise.setName(userInfo2.getName());
                                praise.setAvatar(userInfo2.getAvatar());
                                praise.setType("cc");
                                praise.setUserType(userInfo2.getUserType());
                            }
                        }
                    }

                    chatMessage.setToUsers(praises);
                }
            }
        } else {
            chatMessage.setIsPrivate(null);
        }
        return chatMessage;
    }

    /**
     * Records that the keyboard is up and gives its height to the footer panel.
     */
    @Override
    public void onKeyboardHeight(int height) {
        keyboardShown = true;
        if (footerPanel != null) {
            footerPanel.setKeyboardHeight(height);
        }
    }

    /**
     * The tag is the Audio for the deleted bubble. Playback of that clip is stopped first, then it
     * is removed from the list and its view is removed.
     */
    @Override
    public final void onAudioDeleted(View view, Object tag) {
        if (tag != null) {
            Audio audio = (Audio) tag;
            if (playingAudioUri != null && playingAudioUri.equals(audio.getLocalUri())) {
                clearPlayingAudio();
            }
            if (audios != null) {
                audios.remove(audio);
            }
            audiosView.removeAudioView(view);
        }
    }

    /**
     * Rejects a missing or zero-length file with a toast. Otherwise the clip is appended and the
     * whole list is handed to the view again.
     */
    @Override
    public final void onRecordFinished(AudioRecorder recorder, String uri, long duration, boolean canceled) {
        // 录音文件无效
        File file = new File(uri);
        if (!file.exists() || file.length() < 1) {
            showToastResource(R.string.chat_record_file_incorrect);
            return;
        }

        Audio audio = new Audio();
        audio.setLocalUri(uri);
        audio.setDuration(duration);
        if (audios == null) {
            audios = new ArrayList<Audio>();
        }
        audios.add(audio);
        audiosView.setAudios(audios, true);
    }

    /**
     * Looks up the current user's member row in this group to fill the sender name and avatar;
     * with no row the fields stay unset.
     */
    protected void fillUserInfo(ChatMessage message) {
        String userId = UserInfo.getInstance().getUserId();
        DbSqlUtils.GroupMember groupMember = DbSqlUtils.GroupMember.query(getActivity(), groupNumber, userId, userId);
        if (groupMember != null) {
            message.setFromUserName(groupMember.getName());
            message.setFromUserAvatar(groupMember.getAvatar());
        }
    }

    /**
     * A null tag, an empty URI, a tap on the clip already playing, or a URI that fails the
     * availability check all just stop playback, so a second tap toggles a clip off. Otherwise the
     * player is created on first use and the tapped bubble is marked as playing.
     */
    @Override
    public final synchronized void onAudioClicked(MessageAudiosView parent, View view, Object tag) {
        Audio audio = (Audio) tag;
        if (audio == null) {
            clearPlayingAudio();
            return;
        }

        String uri = audio.getLocalUri();
        if (StringUtils.isEmpty(uri) || uri.equals(playingAudioUri) || !ConnectivityUtils.isAvailable(uri)) {
            clearPlayingAudio();
            return;
        }

        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.AudioPlayer(getActivity(), this);
        }
        audioPlayer.play(uri, null, null, null);
        playingAudioUri = uri;
        playingBubble = (AudioBubbleView) view;
        playingBubble.showPlaying();
    }

    /**
     * Shows the recording tip on each tick; onRecordCancel hides it again.
     */
    @Override
    public final void onRecordTick(RecordIndicator indicator, long interval) {
        if (recordTip != null) {
            recordTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a pick in the apps panel. With content in the form, the target is kept and a discard
     * confirm is shown only when the target can be opened; its positive button leads to
     * onClick(DialogInterface). Without content, picking the current type, or "__share" when no
     * type is set, just hides the overlay and refocuses. Any other pick opens a URL, "__share",
     * "__manager" or a supported message type, in that order of checks, and closes this screen.
     */
    @Override
    public final void onTargetSelected(Object tag) {
        if (tag != null) {
            DbSqlUtils.CollectItem item = (DbSqlUtils.CollectItem) tag;
            if (hasContent()) {
                if (tag instanceof ChatOption) {
                    pendingTargetId = ((ChatOption) tag).getOptionType();
                    pendingUrl = null;
                } else {
                    pendingTargetId = item.getType();
                    pendingUrl = item.getUrl();
                }
                if (!StringUtils.isEmpty(pendingUrl) || "__share".equals(pendingTargetId) || "__manager".equals(pendingTargetId)
                        || CacheHelper.isTypeSupported(getActivity(), pendingTargetId)) {
                    discardAlert = UiHelper.createConfirmDialog(getActivity());
                    discardAlert.setMessageText(getString(R.string.publish_message_discard_content_alert_msg));
                    discardAlert.setDialogButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), this);
                    discardAlert.setDialogButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                    discardAlert.show();
                }
            } else {
                String type;
                String uri = null;
                if (tag instanceof ChatOption) {
                    type = ((ChatOption) tag).getOptionType();
                } else {
                    type = item.getType();
                    uri = item.getUrl();
                }

                //如果是当前发送的消息类型或选择的发送范围则不进行处理
                if ((!StringUtils.isEmpty(messageType) && messageType.equals(type))
                        || ("__share".equals(type) && StringUtils.isEmpty(messageType))) {
                    if (opacityView != null) {
                        opacityView.setVisibility(View.GONE);
                    }
                    showSoftInputForFocus();
                } else {
                    Intent i;
                    if (!StringUtils.isEmpty(uri)) {
                        i = ViewWebPage.newIntent(getActivity(), "", uri);
                        ViewWebPage.putAppFlag(i);
                        ViewWebPage.putShareFlag(i);
                        ViewWebPage.putGroupNumber(i, groupNumber);
                        ViewWebPage.putGroupInfo(i, groupId, groupNumber, groupName, groupType, type);
                        UserPrefs.saveRecentApp(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, item.getType());
                    } else if ("__share".equals(type)) {
                        i = PublishMessage.buildIntent(getActivity(), groupId, groupNumber, groupName, groupType);
                    } else if ("__manager".equals(type)) {
                        i = GroupSwitch.createIntent(getActivity(), groupId, groupNumber, groupName, groupType);
                    } else {
                        // An unsupported type with no URL does nothing, leaving the screen open.
                        if (!CacheHelper.isTypeSupported(getActivity(), item.getType())) {
                            return;
                        }
                        i = PublishMessage.buildIntentWithType(getActivity(), groupId, groupNumber, groupName, groupType, item.getType());
                        UserPrefs.saveRecentApp(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, item.getType());
                    }
                    // The order of closing this screen and starting the next depends on the
                    // dual-panel layout.
                    if (isDualPanel()) {
                        closeSelf();
                        startActivity(i);
                    } else {
                        startActivity(i);
                        closeSelf();
                    }
                }
            }
        }
    }

    @Override
    public final void insertFace(String name) {
        FaceEditText.insertFace(textEditor, name);
    }

    /**
     * Passes keyboard size changes on to the footer panel so it can adjust its panels.
     */
    @Override
    public final void onKeyboardChanged(boolean shown, int availableWidth, int availableHeight,
                                        int keyboardWidth, int keyboardHeight) {
        if (footerPanel != null) {
            footerPanel.onKeyboardChanged(shown, availableWidth, availableHeight,
                    keyboardWidth, keyboardHeight);
        }
    }

    /**
     * Click type 1 turns on delete mode (bit 4), type 0 opens the picker, and type 2 is a tap on
     * an image. In delete mode the tapped image is removed, and an emptied list clears both bits;
     * otherwise the images open in a viewer starting at the tapped position. Returns true only
     * when the viewer was opened.
     */
    @Override
    public final boolean onGridItemClick(MemberGrid grid, int position, int clickType,
                                         View view, Object tag) {
        boolean handled = false;
        if (clickType == 1) {
            int flags = grid.getFlags();
            flags |= 4;
            grid.setFlags(flags);
        } else if (clickType == 0) {
            pickImages();
        } else if (clickType == 2) {
            int flags = grid.getFlags();
            if ((flags & 4) != 0) {
                if (imageAdapter != null) {
                    ArrayList<Image> images = imageAdapter.getImages();
                    if (images != null) {
                        images.remove(tag);
                        if (images.size() <= 0) {
                            flags &= ~2;
                            flags &= ~4;
                            grid.setFlags(flags);
                        } else {
                            grid.notifyChanged();
                        }
                    }
                }
            } else {
                ArrayList<Image> images;
                if (imageAdapter != null) {
                    images = imageAdapter.getImages();
                } else {
                    images = null;
                }
                if (images != null && !images.isEmpty()) {
                    ArrayList<ViewImagesFragment.Image> is = new ArrayList<ViewImagesFragment.Image>();
                    for (Image image : images) {
                        ViewImagesFragment.Image i = new ViewImagesFragment.Image();
                        i.setUrl(image.getLocalUri());
                        is.add(i);
                    }

                    Intent intent = ViewImages.createIntent(getActivity(), is, position);
                    startActivity(intent);
                    handled = true;
                }
            }
        }
        return handled;
    }

    /**
     * Stops playback. With 18 or more clips already recorded the record panel is shaken and true
     * is returned; below that, the tip is hidden and false is returned.
     */
    @Override
    public final boolean onRecordCancel(RecordIndicator indicator) {
        clearPlayingAudio();
        boolean dismissDialog = false;
        if (audios != null && audios.size() >= 18) {
            KeyboardUtils.shake((ViewGroup) recordPanel);
            dismissDialog = true;
        } else if (recordTip != null) {
            recordTip.setVisibility(View.INVISIBLE);
        }
        return dismissDialog;
    }

    /**
     * Playback stops before a send is attempted.
     */
    public final void onSendAttempt() {
        clearPlayingAudio();
    }

    protected int getLayoutId() {
        return R.layout.publish_message;
    }

    /**
     * Sets up each footer panel the first time its stub is inflated. The apps panel lists this
     * group's apps for the current user, highlights the current message type or "__share" when
     * none is set, and opens on the page found by getPageIndex.
     */
    @Override
    public final void onViewStubInflated(View stub, int resId) {
        if (resId == R.id.face_panel_stub) {
            facePanel = (FacePanel) stub;
            facePanel.init();
            facePanel.setOnFaceSelectListener(this);
            facePanel.setOnFaceDeleteListener(this);
        } else if (resId == R.id.apps_entry_panel_stub) {
            appsPanel = (AppsEntryPanel) stub;
            appsPanel.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            AppsEntryViewPager pager = appsPanel.getPager();
            pager.setItemFactory(new ChatOption.Factory());
            pager.setOnItemSelectedListener(this);
            ArrayList<DbSqlUtils.CollectItem> collect = GroupManager.queryGroupApps(getActivity(), groupNumber, "1", UserInfo.getInstance().getUserId());
            if (collect == null) {
                collect = new ArrayList<DbSqlUtils.CollectItem>();
            }
            String type = messageType;
            if (StringUtils.isEmpty(type)) {
                type = "__share";
            }
            appsPanel.setItems(collect, type, getPageIndex(collect, type));
        } else if (resId == R.id.record_panel_stub) {
            recordPanel = stub;
            LongPressRecordImageButton recordImageButton = (LongPressRecordImageButton) stub.findViewById(R.id.press_to_record);
            recordImageButton.init();
            recordImageButton.setRecordResultListener(this);
            recordImageButton.setIndicatorListener(this);
            recordButton = recordImageButton;

            recordTip = (TextView) stub.findViewById(R.id.record_tip);
        }
    }

    @Override
    public final void onRecordStart(RecordIndicator indicator) {
        if (recordTip != null) {
            recordTip.setVisibility(View.VISIBLE);
        }
    }

    public final void onVoiceDone(String from, String to, String text) {

    }

    /**
     * Allows the hide when there is no footer panel; otherwise the panel decides.
     */
    @Override
    public final boolean onPanelHide(int index) {
        keyboardShown = false;
        return footerPanel == null || footerPanel.canHidePanel(index);
    }

    /**
     * Panel index 0 is faces, 1 apps and 2 recording, as in the onClick calls to showPanel; tab
     * selection and the apps caption follow the panel shown.
     */
    @Override
    public final void onChildShown(View view, int index) {
        if (index == 0) {
            faceTab.setSelected(true);
            appsTab.setSelected(false);
            recordTab.setSelected(false);
            appsDesc.setText(R.string.publish_message_apps);
        } else if (index == 1) {
            faceTab.setSelected(false);
            recordTab.setSelected(false);
            appsDesc.setText(R.string.publish_message_select_apps);
        } else if (index == 2) {
            recordTab.setSelected(true);
            faceTab.setSelected(false);
            appsTab.setSelected(false);
            appsDesc.setText(R.string.publish_message_apps);
        }
    }

    @Override
    public final void onRecordEnd(RecordIndicator indicator) {
    }

    public final boolean isFooterVisible() {
        return footerPanel != null && footerPanel.isPanelShown();
    }

    /**
     * A null title leaves the title bar text unset in onViewCreated.
     */
    protected String getTitleText() {
        return getString(R.string.publish_message_title);
    }

    @Override
    public final void onRecordReset(RecordIndicator indicator) {
    }

    protected int getHintText() {
        return R.string.publish_message_text_hint;
    }

    /**
     * A first back press closes an open footer panel. After that, a form with content asks for
     * discard confirmation; an empty form returns false so the back press goes on as usual. True
     * means the press was used here.
     */
    @Override
    public final boolean onBackPressed2() {
        boolean hideChildren = false;
        if (footerPanel != null && footerPanel.hideChildren()) {
            hideChildren = true;
        }

        if (!hideChildren) {
            if (hasContent()) {
                discardDialog = UiHelper.createConfirmDialog(getActivity(), this);
                discardDialog.show();
            } else {
                return false;
            }
        }

        return true;
    }

    protected int getEmptyContentError() {
        return R.string.publish_message_err_empty_content;
    }

    /**
     * Acts only while the @ button is visible; the trigger position is kept so handleMemberResult
     * can remove the typed character.
     */
    @Override
    public final void onAtRequested(int position) {
        if (getView() != null) {
            View view = getView().findViewById(R.id.at);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                Intent i = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName,
                        true, null, null);
                startActivityForResult(i, 4);
                mentionPosition = position;
            }
        }
    }

    /**
     * Same flow as onAtRequested but for topics, using request code 5 and only while the topic
     * button is visible.
     */
    @Override
    public final void onTagRequested(int position) {
        if (getView() != null) {
            View view = getView().findViewById(R.id.tag);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                Intent intent = SelectTopic.createIntent(getActivity(), groupId, groupNumber);
                startActivityForResult(intent, 5);
                mentionPosition = position;
            }
        }
    }

    public final void onVoiceStart(String from, String to) {

    }

    /**
     * Subclasses return true to allow publishing with no text or attachments.
     */
    protected boolean isPublishAllowed() {
        return false;
    }

    /**
     * Builds and validates the message, sets its group id, fills in the sender, then stores it
     * locally. Only when the store returns a record is the form marked submitted and closed;
     * otherwise a later tap can try again. A message with media is handed to the uploader by
     * record id; one without media has its recommend status set and is sent directly.
     */
    protected void send() {
        if (submitted) {
            return;
        }
        ChatMessage message = buildMessage(true);
        if (message != null) {
            message.setGroupId(groupNumber);
            CacheHelper.prepareMessage(message);
            fillUserInfo(message);
            MessageService2 service = MessageService2.getInstance(getActivity().getApplicationContext());
            String self = UserInfo.getInstance().getUserId();
            DbSqlUtils.AnswerRecord ar = service.insertMessage(message, self);
            if (ar != null) {
                submitted = true;
                List<MediaFile> mf = message.getMedias();
                if (mf != null && !mf.isEmpty()) {
                    MessageService.getInstance(getActivity())
                            .uploadMedias(ar.getId(), ar.getMessageId(), self);
                } else {
                    TypeStatus recommend = message.getRecommendObj();
                    if (recommend != null) {
                        recommend.setStatus("1");
                        message.setRecommend(recommend.toJson());
                    }
                    sendToService(service, message, self);
                }
                finishWithResult(null);
            }
        }
    }

    /**
     * Clears the selected state of the tab whose panel closed; closing the apps panel also
     * restores its caption and hides the overlay.
     */
    @Override
    public final void onChildHidden(int index) {
        if (index == 0) {
            faceTab.setSelected(false);
        } else if (index == 1) {
            appsTab.setSelected(false);
            appsDesc.setText(R.string.publish_message_apps);
            if (opacityView != null) {
                opacityView.setVisibility(View.GONE);
            }
        } else if (index == 2) {
            recordTab.setSelected(false);
        }
    }

    /**
     * True when the editor has any characters, whitespace included, or the grid has images, or
     * files are attached; recorded audio is not counted here.
     */
    protected boolean hasContent() {
        boolean hasContent = false;
        if (textEditor != null && textEditor.length() > 0) {
            hasContent = true;
        } else {
            if (imageAdapter != null) {
                ArrayList<Image> iamges = imageAdapter.getImages();
                if (iamges != null && !iamges.isEmpty()) {
                    hasContent = true;
                }
            }
            if(!hasContent) {
                if (files != null && !files.isEmpty()) {
                    hasContent = true;
                }
            }
        }

        return hasContent;
    }

    /**
     * Stops playback when the removed clip is the one playing.
     */
    @Override
    public final void onAudioRemoved(String uri) {
        if (StringUtils.isEqual(uri, playingAudioUri)) {
            clearPlayingAudio();
        }
    }

    /**
     * Exact class name match, so any subclass returns false; only the base form makes the content
     * area open the keyboard.
     */
    protected boolean isBaseFragment() {
        return getClass().getName().equals(PublishMessageFragment.class.getName());
    }

    /**
     * Lets subclasses that send by their own path block a second send.
     */
    protected final void markSubmitted() {
        submitted = true;
    }

    /**
     * Argument text and images are applied only on a fresh start, because a saved state is applied
     * in onViewStateRestored; image paths whose file is missing are dropped. For types "1001" and
     * "1063" with no stored visibility, private becomes the default and is saved per user, group
     * and type.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        singleImageMode = isNoImageType();
        if (singleImageMode && imageGrid != null) {
            imageGrid.setVisibility(View.GONE);
        }
        Bundle data;
        if (savedInstanceState == null && (data = getArguments()) != null) {
            if (data.containsKey("text")) {
                String v = data.getString("text");
                if (v != null && v.length() > 0) {
                    textEditor.setText(v);
                    textEditor.setSelection(textEditor.length());
                }
            }
            if (data.containsKey("images")) {
                String[] paths = data.getStringArray("images");
                if (paths != null && paths.length > 0) {
                    ArrayList<Image> images = new ArrayList<Image>();
                    for (String p : paths) {
                        if (new File(p).exists()) {
                            Image image = new Image();
                            image.setLocalUri(p);
                            images.add(image);
                        }
                    }
                    setImages(images);
                }
            }
        }
        if (visualRangeView != null) {
            String cs = UserInfo.getInstance().getUserId();
            VisibilityItem visibilityItem = UserPrefs.getVisualRange(getActivity(), cs, groupNumber, messageType);
            if (visibilityItem == null && ("1001".equals(messageType)
                    || "1063".equals(messageType))) {//默认私有
                visibilityItem = new VisibilityItem();
                visibilityItem.setType("visual_private");
                visibilityItem.setName(getString(R.string.message_visual_private));
                UserPrefs.saveVisualRange(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, messageType, visibilityItem);
            }
            showVisualRange(visibilityItem);
        }
    }

    /**
     * A cancelled result clears any pending trigger position and goes to the parent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only process pre-defined actions. All other actions are
        // not handled by this fragment.
        if (resultCode != Activity.RESULT_OK) {
            mentionPosition = -1;
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // A camera capture appends one image to the grid in grid mode. A picker result
            // replaces the grid list with the returned paths that exist, since the picker was
            // opened with the current ones preselected. In single-image mode the grid is left
            // alone and the paths become inline markers at the cursor.
            case 2: {
                if (data != null) {
                    String[] paths;
                    // 使用照相得到的图片
                    if (data.hasExtra("capture_path")) {
                        String path = data.getStringExtra("capture_path");
                        if (!StringUtils.isEmpty(path) && new File(path).exists()) {
                            if (!singleImageMode) {
                                ArrayList<Image> selectedImages = null;
                                if (imageAdapter != null) {
                                    selectedImages = imageAdapter.getImages();
                                }
                                if (selectedImages == null) {
                                    selectedImages = new ArrayList<Image>();
                                }
                                Image image = new Image();
                                image.setLocalUri(path);
                                selectedImages.add(image);
                                setImages(selectedImages);
                            }
                            paths = new String[1];
                            paths[0] = path;
                        } else {
                            showToastResource(R.string.action_failed);
                            break;
                        }
                    } else {
                        paths = data.getStringArrayExtra("selected_paths");

                        if (!singleImageMode) {
                            ArrayList<Image> selectedImages = null;
                            if (imageAdapter != null) {
                                selectedImages = imageAdapter.getImages();
                            }
                            if (!singleImageMode && selectedImages != null) {
                                selectedImages.clear();
                            }

                            if (paths != null && paths.length > 0) {
                                boolean checkExist = singleImageMode && selectedImages != null && !selectedImages.isEmpty();
                                for (String p : paths) {
                                    if (checkExist) {
                                        boolean exist = false;
                                        for (Image i : selectedImages) {
                                            if (i.getLocalUri().equals(p)) {
                                                exist = true;
                                                break;
                                            }
                                        }
                                        if (exist) {
                                            continue;
                                        }
                                    }
                                    if (new File(p).exists()) {
                                        Image image = new Image();
                                        image.setLocalUri(p);
                                        if (selectedImages == null) {
                                            selectedImages = new ArrayList<Image>();
                                        }
                                        selectedImages.add(image);
                                    }
                                }
                            }
                            // With no adapter and nothing picked there is nothing to show, so the
                            // case ends before the keyboard and scroll steps.
                            if (imageAdapter != null || (selectedImages != null && !selectedImages.isEmpty())) {
                                setImages(selectedImages);
                            } else {
                                break;
                            }
                        }
                    }

                    if (singleImageMode && paths != null && paths.length > 0) {
                        int start = textEditor.getSelectionStart();
                        int end = textEditor.getSelectionEnd();
                        String text = InlineImageHelper.buildImageText(paths);
                        if (start == end) {
                            textEditor.getText().insert(start, text);
                        } else {
                            textEditor.getText().replace(start, end, text);
                        }
                    }
                    showInputDelayed();
                    // Message 0 makes scrollHandler scroll the form to its bottom.
                    scrollHandler.sendEmptyMessage(0);
                }
                break;
            }

            // The chooser returns a JSON result; an unparsable one clears the file list.
            case 3: {
                if (data != null) {
                    String v = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(v)) {
                        FileChoice.ChooseResult r = FileChoice.ChooseResult.fromJson(v);
                        if (r == null) {
                            files = null;
                        } else {
                            files = r.getFiles();
                        }
                        if (fileListView != null) {
                            fileListView.setFiles(files);
                        }
                        scrollHandler.sendEmptyMessage(0);
                    }
                }
                break;
            }

            case 4: {
                handleMemberResult(data);
                break;
            }

            // The topic text is inserted at the cursor, the trigger character is deleted, and the
            // cursor moves to the end.
            case 5: {
                if (data == null) {
                    mentionPosition = -1;
                    return;
                }
                String tag = data.getStringExtra("text");
                if (StringUtils.isEmpty(tag)) {
                    mentionPosition = -1;
                    return;
                }
                tag = TopicHelper.formatTopic(tag, true);
                textEditor.getText().insert(textEditor.getSelectionStart(), tag);
                boolean needDelete = mentionPosition >= 0;
                if (needDelete) {
                    textEditor.getText().delete(mentionPosition, mentionPosition + 1);
                }
                textEditor.setSelection(textEditor.length());
                showInputDelayed();
                mentionPosition = -1;
                break;
            }

            // The visibility screen returns its choice as JSON and showVisualRange decides whether
            // it is stored.
            case 6: {
                if (data != null) {
                    String v = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(v)) {
                        VisibilityItem visibilityItem = VisibilityItem.fromJson(v);
                        showVisualRange(visibilityItem);
                    }
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Both handlers are made as the fragment is constructed and route messages to callbacks
     * holding this fragment.
     */
    private Handler scrollHandler = new Handler(new ScrollToBottomCallback(this));
    private Handler audioHandler = new Handler(new LoadAppsCallback(this));

    /**
     * The discard dialog closes the screen. The discard alert opens the target kept by
     * onTargetSelected, with the same order of checks as there.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == discardDialog) {
            closeSelf();
        } else if (dialog == discardAlert && pendingTargetId != null) {
            Intent i;
            if (!StringUtils.isEmpty(pendingUrl)) {
                i = ViewWebPage.newIntent(getActivity(), "", pendingUrl);
                ViewWebPage.putAppFlag(i);
                ViewWebPage.putShareFlag(i);
            } else if ("__share".equals(pendingTargetId)) {
                i = PublishMessage.buildIntent(getActivity(), groupId, groupNumber, groupName, groupType);
            } else if ("__manager".equals(pendingTargetId)) {
                i = GroupSwitch.createIntent(getActivity(), groupId, groupNumber, groupName, groupType);
            } else {
                i = PublishMessage.buildIntentWithType(getActivity(), groupId, groupNumber, groupName, groupType, pendingTargetId);
                UserPrefs.saveRecentApp(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, pendingTargetId);
            }
            startNextPage(i);
        }
    }

    /**
     * While the overlay is visible, a click only hides it and refocuses. The send button is
     * debounced under a lock, so taps within 1000 ms of the last accepted one are ignored. The
     * face, apps and record buttons toggle their panel against the keyboard.
     */
    @Override
    public void onClick(View v) {
        String imagePath;
        int id = v.getId();
        if (opacityView != null && opacityView.getVisibility() == View.VISIBLE) {
            opacityView.setVisibility(View.GONE);
            showSoftInputForFocus();
            return;
        }

        if (id == R.id.title_left_img_btn) {
            if (hasContent()) {
                discardDialog = UiHelper.createConfirmDialog(getActivity(), this);
                discardDialog.show();
            } else {
                closeSelf();
            }
        } else if (id == R.id.title_right_img_btn) {
            synchronized (this) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;
                    send();
                }
            }
            // pick image
        } else if (id == R.id.pick_image) {
            pickImages();
        } else if (id == R.id.at) {
            Intent i = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName,
                    true, null, null);
            startActivityForResult(i, 4);
        } else if (id == R.id.tag) {
            Intent intent = SelectTopic.createIntent(getActivity(), groupId, groupNumber);
            startActivityForResult(intent, 5);
            // pick face
        } else if (id == R.id.face) {
            if (facePanel != null && facePanel.getVisibility() == View.VISIBLE) {
                showSoftInput();
            } else {
                hideKeyboard();
                footerPanel.hideChildren();
                footerPanel.showPanel(0);
                v.setSelected(true);
            }
            // pick apps or message type
        } else if (id == R.id.apps) {
            if (appsPanel != null && appsPanel.getVisibility() == View.VISIBLE) {
                showSoftInputForFocus();
            } else {
                hideKeyboard();
                if (opacityView != null) {
                    opacityView.setVisibility(View.VISIBLE);
                }
                footerPanel.hideChildren();
                footerPanel.showPanel(1);
            }
        } else if (id == R.id.record) {
            if (recordPanel != null && recordPanel.getVisibility() == View.VISIBLE) {
                showSoftInputForFocus();
            } else {
                hideKeyboard();
                footerPanel.hideChildren();
                footerPanel.showPanel(2);
                v.setSelected(true);
            }
        } else if (id == R.id.text_wrapper) {
            showSoftInput();
        } else if (id == R.id.content) {
            //显示键盘
            if (imageGrid == null || (imageAdapter != null && imageAdapter.getCount() > 0)) {
                return;
            }
            showSoftInput();
            // pick file
        } else if (id == R.id.file) {
            // Holds the current file list as JSON so the chooser can open with those files
            // selected.
            imagePath = null;
            if (files != null && !files.isEmpty()) {
                FileChoice.ChooseResult r = new FileChoice.ChooseResult();
                r.setFiles(files);
                imagePath = r.toJson();
            }

            Intent intent = FileChooseMainTab.createIntent(getActivity(),
                    getString(R.string.select_file_title), imagePath);
            startActivityForResult(intent, 3);
        } else if (id == R.id.opacity_view) {
            if (opacityView != null && opacityView.getVisibility() == View.VISIBLE) {
                opacityView.setVisibility(View.GONE);
            }
        } else if (id == R.id.visual_range) {
            Intent intent = MessageVisualRange.newIntent(getActivity(), groupId, groupNumber, groupName, groupType, messageType);
            startActivityForResult(intent, 6);
        }
    }

    /**
     * Reads the group and message type arguments and records this type as a recently used app for
     * the user in this group.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            groupId = data.getString("group_id");
            groupNumber = data.getString("group_number");
            groupName = data.getString("group_name");
            groupType = data.getString("group_type");
            messageType = data.getString("message_type");
            UserPrefs.saveRecentApp(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, messageType);
        }
    }

    /**
     * Open dialogs are dismissed with the view so they do not outlive its window; the clip list is
     * emptied.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (discardDialog != null && discardDialog.isShowing()) {
            discardDialog.dismiss();
        }
        if (discardAlert != null && discardAlert.isShowing()) {
            discardAlert.dismiss();
        }
        if (audios != null) {
            audios.clear();
        }
    }

    /**
     * Stops a recording in progress and remembers whether the keyboard was up.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (recordButton != null) {
            recordButton.stopRecord();
        }
        wasKeyboardShown = keyboardShown;
    }

    /**
     * Saves the text with mention spans converted by extractMentions, falling back to the raw
     * text, plus the image and audio lists when they are not empty.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Editable text = textEditor.getText();
        String message = MentionHelper.extractMentions(text, null);
        outState.putString("state:text", message != null ? message : text.toString());
        if (imageAdapter != null) {
            ArrayList<Image> images = imageAdapter.getImages();
            if (images != null && !images.isEmpty()) {
                outState.putParcelableArrayList("state:images", images);
            }
        }
        if (audios != null && !audios.isEmpty()) {
            outState.putParcelableArrayList("state:audios", audios);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (wasKeyboardShown) {
            showInputDelayed();
        }
    }

    /**
     * Leaves image delete mode and stops playback when the screen is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (imageGrid != null) {
            int flags = imageGrid.getFlags();
            if ((flags & 4) != 0) {
                flags &= ~4;
                imageGrid.setFlags(flags);
            }
        }
        clearPlayingAudio();
    }

    /**
     * Sets the window to resize for the keyboard and show it. Status bar padding stays only on
     * KitKat or later, in debug mode, and when usesStatusBarPadding allows it. Footer controls
     * exist only when the layout has a footer, and the visibility row is hidden for group types
     * "5" and "9".
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        String titleText = getTitleText();
        if (titleText != null) {
            UiHelper.setTitleText(this, titleText);
        }
        if (groupName != null) {
            UiHelper.setSubtitle(this, groupName);
        }

        UiHelper.setBackButton(view, this);
        UiHelper.setRightButton(view, R.drawable.ic_ok, this);

        keyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        keyboardLayout.setKeyboardStateListener(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                || !AppConfig.debugMode
                || !usesStatusBarPadding()) {
            keyboardLayout.disableStatusBarPadding();
        }

        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        textEditor = (FaceEditText) view.findViewById(R.id.text);
        textEditor.setOnClickListener(this);
        textEditor.setFaceOptions(AvatarRenderer.Options.get(activity));
        textEditor.addTextChangedListener(new InlineImageHelper.ImageTextWatcher(activity));
        textEditor.init();
        textEditor.setOnMentionListener(this);
        textEditor.addTextChangedListener(new TopicHelper.TopicTextWatcher(activity));
        textEditor.addTextChangedListener(new MentionHelper.MentionTextWatcher(activity));
        textEditor.setHint(getHintText());
        imageGrid = (MemberGridExtGridView) view.findViewById(R.id.image_grid);
        if (imageGrid != null) {
            imageGrid.setConfig(new ImageGridConfig(this));
            imageGrid.setOnGridItemClickListener(this);
            imageGrid.setup();
            imageGrid.setClickable(true);
        }
        View textWrapper = view.findViewById(R.id.text_wrapper);
        if (textWrapper != null) {
            textWrapper.setOnClickListener(this);
        }

        if (isBaseFragment()) {
            View contentView = view.findViewById(R.id.content);
            if (contentView != null) {
                contentView.setOnClickListener(this);
            }
        }

        opacityView = (FrameLayout) view.findViewById(R.id.opacity_view);
        if (opacityView != null) {
            opacityView.setOnClickListener(this);
        }

        boolean hasFooter = view.findViewById(R.id.footer) != null;
        if (hasFooter) {
            faceTab = view.findViewById(R.id.face);
            faceTab.setOnClickListener(this);
            view.findViewById(R.id.pick_image).setOnClickListener(this);
            View file = view.findViewById(R.id.file);
            if (file != null) {
                file.setOnClickListener(this);
            }
            view.findViewById(R.id.at).setOnClickListener(this);
            view.findViewById(R.id.tag).setOnClickListener(this);
            appsTab = view.findViewById(R.id.apps);
            appsTab.setOnClickListener(this);
            recordTab = view.findViewById(R.id.record);
            recordTab.setOnClickListener(this);

            visualRangeView = view.findViewById(R.id.visual_range);
            visualRangeView.setOnClickListener(this);

            visualRangeIcon = (ImageView) view.findViewById(R.id.visual_rang_ico);
            visualRangeDesc = (TextView) view.findViewById(R.id.visual_range_desc);
            if ("5".equals(groupType) || "9".equals(groupType)) {
                visualRangeView.setVisibility(View.GONE);
            } else {
                visualRangeView.setVisibility(View.VISIBLE);
            }

            footerPanel = (DetectKeyboardFooterPanel) view.findViewById(R.id.panels);
            footerPanel.setOnViewStubInflateListener(this);
            footerPanel.setOnChildShowListener(this);
            footerPanel.setOnChildHideListener(this);
            footerPanel.setKeyboardLayout(keyboardLayout);

            appsDesc = (TextView) view.findViewById(R.id.apps_desc);

            audiosView = (MessageAudiosView) view.findViewById(R.id.audios);
            audiosView.setDurationProvider(new AudioDurationProvider());
            audiosView.setOnAudioClickListener(this);
            audiosView.setOnAudioDeleteListener(this);
            fileListView = (MessageFileListView) view.findViewById(R.id.file_list);
            fileListView.init();
        }

        View recommendParent = view.findViewById(R.id.text_wrapper);
        // The recommend checkbox is added only when the grid is visible and the stored "rcm" value
        // for this type, "1068" when none, lists "1" among its comma-separated parts; "0,1" shows
        // it. The item goes in as the first child of the text wrapper's parent.
        if (recommendParent != null && imageGrid != null && imageGrid.getVisibility() == View.VISIBLE) {
            String type = getMessageType();
            if (StringUtils.isEmpty(type)) {
                type = "1068";
            }
            String recommend = DbSqlUtils.CollectItem.queryValue(getActivity(), "rcm", groupNumber, type, UserInfo.getInstance().getUserId());
            boolean buttonVisible = false;
            if (!StringUtils.isEmpty(recommend)) {
                String[] split = recommend.split(",");
                for (String s : split) {
                    if ("1".equals(s)) {
                        buttonVisible = true;
                        break;
                    }
                }
            }
            if (buttonVisible) {
                ViewGroup parent = (ViewGroup) recommendParent.getParent();
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View item = inflater.inflate(R.layout.publish_message_recommend_to_item,
                        parent, false);
                recommendCheckBox = (CheckBox) item.findViewById(R.id.checkbox);
                TextView key = (TextView) item.findViewById(R.id.key);
                key.setText(R.string.card_message_list_recommend_to_vscreen);
                int index = 0;
                parent.addView(item, index);
            }
        }

    }

    /**
     * The saved text is parsed again for faces before it is set; the saved images and audio are
     * handed back to their views.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            String text = savedInstanceState.getString("state:text");
            if (text != null && text.length() > 0) {
                textEditor.setText(CacheHelper.parseFaceText(getActivity(), text, AvatarRenderer.Options.get(getActivity())));
            }

            if (savedInstanceState.containsKey("state:images")) {
                ArrayList<Image> images = savedInstanceState.getParcelableArrayList("state:images");
                setImages(images);
            }
            if (savedInstanceState.containsKey("state:audios")) {
                audios = savedInstanceState.getParcelableArrayList("state:audios");
                audiosView.setAudios(audios, true);
            }
        }
    }

    public final boolean isSubmitted() {
        return submitted;
    }

    /**
     * Subclasses change the image limit; pickImages uses it as the picker maximum.
     */
    protected int getMaxImages() {
        return 9;
    }

    protected final FaceEditText getTextEditor() {
        return textEditor;
    }

    protected final String getGroupId() {
        return groupId;
    }

    protected final String getGroupNumber() {
        return groupNumber;
    }

    protected final String getGroupName() {
        return groupName;
    }

    /**
     * 图片适配器
     */
    private final class ImageGridAdapter extends MemberGridAdapterBase {

        /**
         * The fragment reads this list through getImages and changes it in place, for example by
         * removing or clearing entries.
         */
        private ArrayList<Image> images;
        private LayoutInflater inflater;

        public ImageGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            return images != null ? images.size() : 0;
        }

        /**
         * Reuses the row view and its holder when given one; the delete badge follows bit 4 of the
         * grid flags.
         */
        @Override
        public final View getView5(View convertView, ViewGroup parent, int position) {
            ImageViewHolder h;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.publish_message_images_grid_image_item, parent, false);
                h = new ImageViewHolder();
                convertView.setTag(h);
                h.imageView = (ImageView) convertView.findViewById(R.id.image);
                h.deleteView = (ImageView) convertView.findViewById(R.id.del);
            } else {
                h = (ImageViewHolder) convertView.getTag();
            }

            Image image = (Image) getItem(position);
            ImageLoader.displayImage(h.imageView, image.getLocalUri());
            // flag 4: delete mode
            if ((getFlags() & 4) != 0) {
                h.deleteView.setVisibility(View.VISIBLE);
            } else {
                h.deleteView.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public final Object getItem(int position) {
            return images.get(position);
        }

        /**
         * Keeps the given list itself, so later changes the fragment makes to that list show up
         * here.
         */
        public final void setImages(ArrayList<Image> images) {
            this.images = images;
        }

        public final ArrayList<Image> getImages() {
            return images;
        }

        private final class ImageViewHolder {
            public ImageView imageView;
            public ImageView deleteView;
        }
    }

    /**
     * Gives audiosView each clip's duration; its tags are the Audio objects from the audios list.
     */
    private final class AudioDurationProvider implements MessageAudiosView.DurationProvider {
        @Override
        public final long getDuration(Object tag) {
            return ((Audio) tag).getDuration();
        }
    }
}
