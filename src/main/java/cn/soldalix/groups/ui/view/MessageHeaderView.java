/*
 * Shows one stored message as a card header. bind looks up the message row for the given msgId,
 * group and user through the content resolver. If no row matches, the view is hidden. Otherwise it
 * fills the CardViewHolder built in onFinishInflate with avatar, name, time, content, audios,
 * images and attachments. The view passes itself to those sub-views as their listener and data
 * provider, so their clicks come back here and open person, search, video or file screens through
 * the bound fragment. Audio state lives in the playing* fields, which playAudio, startPlayback,
 * stopPlayback, onBindAudioView and the player callbacks all share. onFinishInflate must run
 * before bind, because bind uses holder.
 */
package cn.soldalix.groups.ui.view;


import cn.soldalix.groups.util.AvatarLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageLogic;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbSqlUtils.AnswerRecord;
import cn.soldalix.groups.logic.database.DbSqlUtils.CollectItem;
import cn.soldalix.groups.logic.database.DbSqlUtils.CourseAttachment;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.model.CompactInfoSource;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.ui.PersonInfo;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.fragment.MessageCardEventUtil;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment.SearchOptions;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.FileOpener;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.hn.yhqjyj.R;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 消息列表消息头
 */
public class MessageHeaderView extends LinearLayout implements View.OnClickListener,
        AttachmentsView.OnAttachmentClickListener, AttachmentsView.AttachmentInfoProvider,
        AudioBubbleView.Player.Listener, ImagesView.OnImagesClickListener, MessageAudiosView.OnAudioClickListener,
        MessageAudiosView.AudioStateBinder, MessageAudiosView.AudioInfoProvider, VideoView.OnVideoClickListener,
        LinkTextView.LinkSpan.Listener, AtHelper.AtSpan.Listener,
        com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

    /**
     * Attachment view list handed to bindAttachments; a new list is created on each successful
     * bind and emptied by clearState.
     */
    private ArrayList<View> views;
    /**
     * Image URLs whose load failed with a file-not-found I/O error, each added at most once by
     * onLoadingFailed; the list is passed to bindImages and recreated on each bind.
     */
    private ArrayList<String> failedUrls;
    private BaseFragment fragment;
    private Uri contentUri;
    /**
     * Either injected through setAudioPlayer or created lazily by startPlayback with this view as
     * its listener.
     */
    private AudioBubbleView.Player audioPlayer;

    /**
     * The current audio is identified by id, local path and URL. An attachment matching any one of
     * them counts as the playing one. startPlayback sets only one of path and URL, leaving the
     * other null.
     */
    private String playingId;
    private String playingPath;
    private String playingUrl;
    private String userId;
    private View playingView;
    /**
     * Copies startPlayback's download flag: true while the audio is still downloading.
     * onBindAudioView uses it to choose the loading or the playing look for the bubble.
     */
    private boolean playing;
    private String msgId;
    private String groupNo;
    private String ownerId;
    /**
     * Icon URL, name and id of the group app for the message type, cached after the first lookup.
     * bind sets missing values to "" so it does not query again; onClick looks again while headId
     * is empty.
     */
    private String headUrl;
    private String headName;
    private String headId;

    private String groupName;

    private String msgType;

    private CompactInfoSource message;
    
    private CardViewHolder holder;

    public MessageHeaderView(Context context) {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public MessageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public MessageHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("UnusedDeclaration")
    public MessageHeaderView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Returns the attachment length, or the parsed size string when the length is below 1. For
     * example, length 0 with size "2048" gives 2048; an empty or unparsable size leaves 0.
     * getFileSize returns this value.
     */
    private static long getMsgTime(CourseAttachment attachment) {
        long msgTime = attachment.getLength();
        if (msgTime < 1L && !StringUtils.isEmpty(attachment.getSize())) {
            try {
                msgTime = Long.parseLong(attachment.getSize());
            } catch (Exception ignored) {
            }
        }
        return msgTime;
    }

    /**
     * 播放音频
     *
     * @param v   视图
     * @param obj 音频数据对象
     * @param tag 播放标记
     */
    private synchronized void playAudio(View v, CourseAttachment obj, String tag) {
        // Acts as a toggle. If the clicked attachment matches the current audio by id, path or
        // URL, playback stops. Otherwise the source is chosen in this order: a non-empty local
        // file, the player's cached file for the tag, then the remote URL.
        String msgId = obj.getId();
        String filePath = obj.getLocalPath();
        String url = obj.getRemotePath();
        if ((msgId != null && StringUtils.isEqual(msgId, playingId))
                || (filePath != null && StringUtils.isEqual(filePath, playingPath))
                || (url != null && StringUtils.isEqual(url, playingUrl))) {
            stopPlayback();
        } else {
            // Without a path or URL nothing can be played, but the previous audio is still
            // stopped.
            if (StringUtils.isEmpty(filePath) && StringUtils.isEmpty(url)) {
                stopPlayback();
            } else {
                if (!StringUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    // A zero-length or missing local file falls through to the cache and URL
                    // steps.
                    if (file.exists() && file.length() > 0L) {
                        startPlayback(filePath, null, tag, msgId, false, v);
                        return;
                    }
                }
                if (!StringUtils.isEmpty(url)) {
                    // filePath is reset so that only the player's cache for this tag is tried;
                    // with no player yet, the cache step is skipped.
                    filePath = null;
                    if (audioPlayer != null) {
                        filePath = audioPlayer.getCachedPath(tag);
                    }
                    if (!StringUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if (file.exists() && file.length() > 0L) {
                            startPlayback(filePath, null, tag, msgId, false, v);
                            return;
                        }
                    }

                    // No usable file, so playback starts from the URL with download=true and the
                    // bubble shows loading. onDownloadCompleted restarts playback from the file if
                    // the id is still current.
                    startPlayback(null, url, tag, msgId, true, v);
                } else {
                    stopPlayback();
                }
            }
        }
    }

    /**
     * Resets the previous bubble, records the new identity and view, then hands either a file path
     * or a URL to the player. Views passed here are cast to AudioBubbleView, so only audio bubbles
     * may be given.
     */
    private void startPlayback(String filePath, String url, String tag, String msgId, boolean download, View v) {
        if (playingView != null) {
            ((AudioBubbleView) playingView).setStopped();
        }
        playingId = msgId;
        playingPath = filePath;
        playingUrl = url;
        playingView = v;
        playing = download;
        // The player is created with this view as its listener, so onPlayStopped, onPlayCompleted
        // and the download callbacks arrive here.
        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.Player(getContext(), this);
        }
        audioPlayer.play(filePath, url, tag, msgId);
        if (v != null) {
            if (download) {
                ((AudioBubbleView) v).setLoading();
            } else {
                ((AudioBubbleView) v).setPlaying();
            }
        }
    }

    /**
     * Parses the size string as a long and returns 0 when it is empty or unparsable, for example
     * "512" gives 512 and "abc" gives 0. getSize returns this value.
     */
    private static long getSortKey(CourseAttachment attachment) {
        long time = 0L;
        String temp = attachment.getSize();
        if (!StringUtils.isEmpty(temp)) {
            try {
                time = Long.parseLong(temp);
            } catch (Exception ignored) {
            }
        }
        return time;
    }

    /**
     * queryMessage reads the cursor by position 0 to 28 in this exact order, so adding or
     * reordering a column means updating those getters too.
     */
    private final String[] columns = new String[]{
            "msgId", "fuId", "fun", "fua", "content", "cTime", "ls", "type", "title", "et", "ex",
            "tName", "readed", "rc", "lc", "gName", "gNo", "cId", "cName", "revC", "nScore", "bh", "fcId", "smName",
            "mType", "mJson", "status", "isP", "iss"
    };

    /**
     * Reads the first row for msgId, groupNo and userId whose status is not 'd', and returns it
     * mapped to a CompactInfoSource, or null when there is none. The cursor is closed in finally
     * even if mapping throws. The keys and contentUri come from bind.
     */
    private CompactInfoSource queryMessage() {
        Context context = getContext();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(contentUri, columns, "msgId=? AND gNo=? AND status NOT IN ('d') AND userId=?",
                    new String[]{msgId, groupNo, userId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                CompactInfoSource info = new CompactInfoSource();
                info.setMsgId(cursor.getString(0));// 0列 msgId
                info.setFromUserId(cursor.getString(1));// 1列 fuId
                info.setFromUserName(cursor.getString(2));// 2列 fun
                info.setFromUserAvatar(cursor.getString(3));// 3列 fua
                info.setContent(cursor.getString(4));// 4列 content
                info.setCreateTime(cursor.getLong(5));// 5列 cTime
                info.setLs(cursor.getInt(6));// 6列 ls
                info.setType(cursor.getString(7));// 7列 type
                info.setTitle(cursor.getString(8));// 8列 title
                info.setEt(cursor.getString(9));// 9列 et
                info.setEx(cursor.getString(10));// 10列 ex
                info.setTName(cursor.getString(11));// 11列 tName
                info.setReaded(cursor.getInt(12));// 12列 readed
                info.setRc(cursor.getInt(13));// 13列 rc
                info.setLc(cursor.getInt(14));// 14列 lc
                info.setGroupName(cursor.getString(15));// 15列 gName
                info.setGroupNumber(cursor.getString(16));// 16列 gNo
                info.setCId(cursor.getString(17));// 17列 cId
                info.setCName(cursor.getString(18));// 18列 cName
                info.setRevC(Integer.valueOf(cursor.getInt(19)));// 19列 revC
                info.setNScore(cursor.getString(20));// 20列 nScore
                info.setBh(cursor.getString(21));// 21列 bh
                info.setFcId(cursor.getString(22));// 22列 fcId
                info.setSmName(cursor.getString(23));// 23列 smName
                info.setMType(cursor.getString(24));// 24列 mType
                info.setMJson(cursor.getString(25));// 25列 mJson
                info.setStatus(cursor.getString(26));// 26列 status
                info.setIsP(cursor.getString(27));// 27列 isP
                info.setIss(cursor.getInt(28));// 28列 iss

                return info;
            }

            return null;
        } finally {
            DbSqlUtils.closeCursor(cursor);
        }
    }

    /**
     * Stops the player if one exists and clears the identity, so the next click on the same
     * attachment starts playback again instead of stopping it; the active bubble is reset and
     * forgotten.
     */
    private void stopPlayback() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        playingId = null;
        playingPath = null;
        playingUrl = null;
        if (playingView != null) {
            ((AudioBubbleView) playingView).setStopped();
            playingView = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The holder is built once, after the children exist; bind depends on it.
        View view = findViewById(R.id.card_item);
        holder = new CardViewHolder(view);
    }

    /**
     * Releases the player and empties the attachment-view and failed-URL lists.
     */
    public final void clearState() {
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        if (views != null) {
            views.clear();
        }
        if (failedUrls != null) {
            failedUrls.clear();
        }
    }

    @Override
    public final void onBindAudioView(View v, Object data) {
        // Keeps recycled audio bubbles in step with the player. Null data, or an attachment
        // matching none of id, path or URL, shows stopped. A match shows loading or playing,
        // depending on the playing flag, and becomes the new playingView.
        if (v != null) {
            AudioBubbleView ab = (AudioBubbleView) v;
            CourseAttachment obj = (CourseAttachment) data;
            if (obj == null || ((obj.getId() == null || !StringUtils.isEqual(obj.getId(), playingId)) &&
                    (obj.getLocalPath() == null || !StringUtils.isEqual(obj.getLocalPath(), playingPath)) &&
                    (obj.getRemotePath() == null || !StringUtils.isEqual(obj.getRemotePath(), playingUrl)))) {
                ab.setStopped();
            } else {
                if (playing) {
                    ab.setLoading();
                } else {
                    ab.setPlaying();
                }
                playingView = v;
            }
        }
    }

    @Override
    public final void onVideoClick(CourseAttachment obj, String tag) {
        // Plays the local file when it exists, otherwise the server URL built from the remote
        // path. Unlike onAttachmentClick, the watch-time path is always set here.
        if (obj != null) {
            String url = obj.getLocalPath();
            if (StringUtils.isEmpty(url) || !new File(url).exists()) {
                url = UrlBuilder.getFileUrl(obj.getRemotePath());
            }
            Context context = getContext();
            Intent intent = VideoPlayer.createIntent(context, DbTables.CardsProvider.CONTENT_URI, tag, url,
                    obj.getName(), obj.getId(), true);
            VideoPlayer.setWatchTimeUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
            fragment.startActivity(intent);
        }
    }


    public final void bind(BaseFragment fragment, String userId, String msgId, String cardFlag,
                           String groupNo, String groupName, String msgType) {
        // cardFlag is stored as ownerId and later used as the owner in SearchOptions.
        this.msgId = msgId;
        this.ownerId = cardFlag;
        this.groupNo = groupNo;
        this.groupName = groupName;
        this.msgType = msgType;
        this.userId = userId;
        this.fragment = fragment;
        // The message URI depends on the group, so contentUri must be set before queryMessage
        // runs.
        this.contentUri = MessageService2.getMessageUri(this.groupNo);
        CompactInfoSource message = queryMessage();
        // With no matching row (deleted, another user or another group), the whole header is
        // hidden.
        if (message == null) {
            setVisibility(View.GONE);
        } else {
            this.message = message;
            setVisibility(View.VISIBLE);
            ArrayList<CompactInfoSource> sources = new ArrayList<>();
            sources.add(message);
            // Extras are loaded into the message before the sub-views are bound, with no callback.
            MessageLogic.loadMessageExtras(getContext(), DbTables.CardsProvider.CONTENT_URI,
                    new String[]{message.getMsgId()}, userId, sources, (MessageLogic.Callback) null);
            int iconWidth = ((AvatarRenderer.Config) null).getColumnWidth(getContext());
            // New lists are created on each bind, so failures and views from a previous message
            // are not carried over.
            failedUrls = new ArrayList<>();
            views = new ArrayList<>();

            String type = message.getType();
            boolean isWins = MessageService2.isSpecialType(type);
            Context context = getContext();
            if (holder.avatarView != null) {
                // A non-empty type outside these codes shows the group app's icon and name, which
                // are looked up once and cached in the head fields. An empty or listed type shows
                // the sender's avatar. onClick uses the same list.
                if (!StringUtils.isEmpty(type) && !"1035".equals(type) && !"1023".equals(type) && !"1024".equals(type)
                        && !"1025".equals(type) && !"1026".equals(type) && !"1027".equals(type) && !"1028".equals(type)
                        && !"1041".equals(type) && !"8000".equals(type)) {
                    if (headUrl == null) {
                        CollectItem item = GroupManager.queryGroupApp(context, groupNo, type, userId);
                        if (item != null) {
                            headUrl = item.getIconUrl();
                            headName = item.getName();
                            headId = item.getId();
                        }
                        // An empty string marks the lookup as done, so a missing app is not
                        // queried again on later binds.
                        if (headUrl == null) {
                            headUrl = "";
                        }
                        if (headName == null) {
                            headName = "";
                        }
                    }
                    AvatarLoader.getInstance(context).loadAvatar(holder.avatarView, headUrl, headName);
                } else {
                    ImageLoader.displayAvatar(holder.avatarView, message.getFromUserAvatar());
                }
                // The message is stored as the tag so that onClick can read it from the clicked
                // view.
                holder.avatarView.setTag(message);
                holder.avatarView.setOnClickListener(this);
            }

            holder.moreButton.setVisibility(View.GONE);

            holder.bindName(context, message, this.msgType, this);
            holder.nameView.setTag(message);
            holder.timeView.setText(DateUtils.formatTime(context, message.getCreateTime()));

            if (holder.headerView != null) {
                holder.headerView.setVisibility(View.GONE);
            }

            iconWidth = ((AvatarRenderer.Config) null).getColumnWidth(getContext());

            holder.bindContent(fragment, message, getContext(), iconWidth, this, this, null, null, false, null, 7, null);

            // Audio clicks are enabled only for types that MessageService2.isSpecialType rejects.
            holder.bindAudios(message, !isWins, this, null, this, this);

            holder.bindImages(message, this, this, failedUrls, false, null);

            holder.bindAttachments(message, this, views, this, false, this, userId);

            holder.optionsView.setVisibility(View.GONE);
        }
    }

    public final void setAudioPlayer(AudioBubbleView.Player audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override
    public final void onImagesClick(ImagesView view) {
        MessageCardEventUtil.openMessageAttachment(fragment, getContext(), message);
    }

    @Override
    public final void onImageItemClick(ImagesView view, View v, int position) {
        MessageCardEventUtil.openMessageImage(fragment, getContext(), message, v, position);
    }

    @Override
    public final void onAudioClicked(MessageAudiosView view, View v, Object data) {
        // Null data just stops playback. Otherwise the view's R.id.tag_obj tag is passed to
        // playAudio, which also uses it as the player's cache key.
        CourseAttachment data2 = (CourseAttachment) data;
        if (data2 == null) {
            stopPlayback();
        } else {
            playAudio(v, data2, (String) view.getTag(R.id.tag_obj));
        }
    }

    @Override
    public final void onSearchText(String key, View loadingView) {
        // Opens message search in mode 1 with the keyword, scoped by owner, group, message type
        // and group name. Does nothing until bind has set groupNo.
        if (groupNo != null) {
            SearchOptions options = new SearchOptions(ownerId, groupNo, msgType, groupName);
            options.setMode(1);
            options.setKeyword(key);
            fragment.startActivity(SearchMessage.createIntent(getContext(), options));
        }
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Only file-not-found I/O failures are recorded, each URL once, and only while the
        // fragment is added.
        if (fragment.isAdded() && failReason != null && failedUrls != null &&
                failReason.getType() == FailReason.FailType.IO_ERROR &&
                failReason.getCause() instanceof FileNotFoundException && !failedUrls.contains(imageUri)) {
            failedUrls.add(imageUri);
        }
    }

    @Override
    public final void onAudioClick(String userId, String userName) {
        onUserClick(userId, userName);
    }

    public final void onUserClick(String userId, String userName) {
        // Opens the person screen for the user inside the bound group; does nothing before bind.
        if (groupNo != null) {
            fragment.startActivity(PersonInfo.newIntent(getContext(), userId, groupNo, userName, false));
        }
    }

    @Override
    public final void onDownloadStarted(String source, String sound, String sourceType) {

    }

    @Override
    public final void onAttachmentClick(Object obj) {
        // A "url" attachment does nothing. A video plays its local file only when progress is 100
        // and the file exists, otherwise the server URL. Anything else opens through FileOpener,
        // with the size parsed from the size string (0 if unparsable).
        if (obj != null) {
            CourseAttachment attachment = (CourseAttachment) obj;
            String type = attachment.getType();

            if ("url".equals(type)) {
                return;
            } else if ("video".equals(type)) {
                int pros = attachment.getProgress();
                String url = attachment.getLocalPath();
                if (100 != pros || StringUtils.isEmpty(url) || (!(new File(url)).exists())) {
                    url = UrlBuilder.getFileUrl(attachment.getRemotePath());
                }

                Intent intent = VideoPlayer.createIntent(getContext(), DbTables.CardsProvider.CONTENT_URI, null, url,
                        attachment.getName(), attachment.getId(), true);

                // Watch-time reporting is set only for message types 12, 13 and 14.
                if ("12".equals(msgType) || "13".equals(msgType) || "14".equals(msgType)) {
                    VideoPlayer.setWatchTimeUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
                }

                fragment.startActivity(intent);
            } else {
                String url = attachment.getRemotePath();
                if (!StringUtils.isEmpty(url)) {
                    url = UrlBuilder.getFileUrl(url);
                }

                String temp = attachment.getSize();
                long size = 0L;
                if (!StringUtils.isEmpty(temp)) {
                    try {
                        size = Long.parseLong(temp);
                    } catch (Exception e) {
                    }
                }
                FileOpener.open(fragment, DbTables.CardsProvider.CONTENT_URI, attachment.getId(), url,
                        attachment.getLocalPath(), attachment.getName(), size, true, 0);
            }
        }
    }

    @Override
    public final void onPlayStopped() {
        stopPlayback();
    }

    @Override
    public final void onDownloadCompleted(String source, String tag, String filePath) {
        // Only a download for the current audio id matters. Playback restarts from the downloaded
        // file on the same bubble, which switches the bubble from loading to playing.
        if (source.equals(playingId)) {
            startPlayback(filePath, null, tag, source, false, playingView);
        }
    }

    @Override
    public final long getDuration(Object data) {
        return ((CourseAttachment) data).getDuration();
    }

    @Override
    public final void onDownloadFailed(String source, String sourceType) {
        // A failed download stops playback only if it belongs to the current audio.
        if (source.equals(playingId)) {
            stopPlayback();
        }
    }

    public final int getProgress(Object data) {
        return ((CourseAttachment) data).getProgress();
    }

    public final String getType(Object data) {
        return ((CourseAttachment) data).getType();
    }

    public final long getSize(Object data) {
        // Returns the parsed size string, through getSortKey.
        return getSortKey((CourseAttachment) data);
    }

    @Override
    public final void onPlayCompleted(String source) {
        stopPlayback();
    }

    public final String getName(Object data) {
        return ((CourseAttachment) data).getName();
    }

    public final String getCacheName(Object data) {
        // Returns only the file extension that CacheHelper takes from the attachment name.
        return CacheHelper.getExtension(((CourseAttachment) data).getName());
    }

    public final long getFileSize(Object data) {
        // Returns the length, or the size when the length is below 1, through getMsgTime.
        return getMsgTime((CourseAttachment) data);
    }

    @Override
    public void onClick(View v) {
        // Avatar and name views carry the CompactInfoSource set as their tag in bind.
        int id = v.getId();
        if (id == R.id.avatar) {
            CompactInfoSource info = ((CompactInfoSource) v.getTag());
            if (info != null && groupNo != null) {
                String type = info.getType();
                // Same type list as in bind. App types open search in mode 2, filtered by the type
                // code. Other types open the sender's person screen.
                if (!StringUtils.isEmpty(type) && !"1035".equals(type) && !"1023".equals(type) && !"1024".equals(type)
                        && !"1025".equals(type) && !"1026".equals(type) && !"1027".equals(type) && !"1028".equals(type)
                        && !"1041".equals(type) && !"8000".equals(type)) {
                    SearchOptions options = new SearchOptions(ownerId, groupNo, msgType, groupName);
                    options.setMode(2);
                    options.setTypeCode(type);
                    String messageId = info.getMsgId();
                    String groupNumber = groupNo;
                    Context context = getContext();
                    // The app is looked up again while headId is empty; if it is still empty, the
                    // user name that AnswerRecord finds for this message becomes the search
                    // fallback name.
                    if (StringUtils.isEmpty(headId)) {
                        CollectItem item = GroupManager.queryGroupApp(context, groupNumber, type, userId);
                        if (item != null) {
                            headUrl = item.getIconUrl();
                            headName = item.getName();
                            headId = item.getId();
                        }
                    }
                    if (StringUtils.isEmpty(headId)) {
                        options.setFallbackName(AnswerRecord.queryUserName(context, contentUri, messageId, userId));
                    }
                    fragment.startActivity(SearchMessage.createIntent(getContext(), options));
                } else {
                    // 跳转到个人信息
                    String fromUserId = info.getFromUserId();
                    String groupNumber = groupNo;
                    String userName = info.getFromUserName();
                    Context context = getContext();
                    fragment.startActivity(PersonInfo.newIntent(context, fromUserId, groupNumber, userName, false));
                }
            }
        } else if (id == R.id.name) {
            // A name click goes to onUserClick, which needs groupNo from bind.
            CompactInfoSource info = ((CompactInfoSource) v.getTag());
            if (info != null) {
                onUserClick(info.getFromUserId(), info.getFromUserName());
            }
        }
    }
}
