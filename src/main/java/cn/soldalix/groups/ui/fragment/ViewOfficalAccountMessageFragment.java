/*
 * Shows one group message on a detail screen, with a header card bound from the local message
 * table, a paged list of replies from the server below it, and a footer panel for text, photo and
 * audio replies. onCreate reads the group and message ids from the arguments. onViewCreated builds
 * the list, the header card and the footer. onActivityCreated then loads the message row, fills
 * its replies, attachments, likes and read states through ChatLoader, binds it, registers three
 * content observers and starts the network loads. The observers post handler messages, so database
 * changes rebind the message, recompute delete rights or re-evaluate the footer on the handler's
 * thread, while server responses arrive in onMessageReceived keyed by request id. Shared fields
 * such as info, currentReplyId, the playing* audio fields and the three ActionSheets link the many
 * callbacks, and onDestroyView unregisters and releases them.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.ipipa.android.framework.util.ConnectivityUtils;
import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.AppManager;
import cn.soldalix.groups.logic.ChatLoader;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.ShareHelper;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.util.DbUtils;
import cn.soldalix.groups.logic.content.dao.AppTypeDao;
import cn.soldalix.groups.logic.database.DbSqlUtils.CourseAttachment;
import cn.soldalix.groups.logic.content.dao.GroupExtraDao;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.content.dao.MessageDao;
import cn.soldalix.groups.logic.content.dao.OfficialAccount;
import cn.soldalix.groups.logic.content.dao.ReplyDao;
import cn.soldalix.groups.logic.content.provider.AttachmentTable;
import cn.soldalix.groups.logic.content.provider.GroupExtraTable;
import cn.soldalix.groups.logic.content.provider.GroupMemberTable;
import cn.soldalix.groups.logic.database.DbTables.ReplyTable;
import cn.soldalix.groups.logic.location.LocationHelper;
import cn.soldalix.groups.logic.model.ActionItem;
import cn.soldalix.groups.logic.model.CompactInfoSource;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.QuestionnaireWrapper;
import cn.soldalix.groups.logic.transport.data.GroupInfo3;
import cn.soldalix.groups.logic.transport.data.LocationInfo;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.MessageListResponse;
import cn.soldalix.groups.logic.transport.data.ReplyItem;
import cn.soldalix.groups.logic.transport.data.ReplyListResponse;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.ResponseHeader;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.ui.BaseSearchLocation;
import cn.soldalix.groups.ui.ChannelMain;
import cn.soldalix.groups.ui.Example;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.ImgTextHomeworkMessageDetail;
import cn.soldalix.groups.ui.PersonInfo;
import cn.soldalix.groups.ui.PraxisAnswer;
import cn.soldalix.groups.ui.PraxisAnswerResult;
import cn.soldalix.groups.ui.PraxisAnswerTeacher;
import cn.soldalix.groups.ui.PublishHomeWorkGrade;
import cn.soldalix.groups.ui.ReadMember;
import cn.soldalix.groups.ui.ReciteMessage;
import cn.soldalix.groups.ui.ReciteMessageDetail;
import cn.soldalix.groups.ui.SchoolPersonInfo;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.SelectGroupsToForward;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.SelectReport;
import cn.soldalix.groups.ui.TeacherEncourage;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.SimpleListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseUiFragment;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.AtHelper;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.util.AvatarHelper;
import cn.soldalix.groups.ui.view.CardViewHolder;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ExpandTextView;
import cn.soldalix.groups.ui.view.ExtraItemView;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.FaceParser;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.KeyboardStateListener;
import cn.soldalix.groups.ui.view.LikeAnimator;
import cn.soldalix.groups.ui.view.LinkSpanHelper;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.MediaPanel;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MultiFullWidthImageLayout;
import cn.soldalix.groups.ui.view.PraiseShowView;
import cn.soldalix.groups.ui.view.QuestionView;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.ui.view.UrlSpanHelper;
import cn.soldalix.groups.ui.view.VideoView;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.AudioRecorder;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.ConfirmDialog;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.FileOpener;
import cn.soldalix.groups.util.FooterPanel;
import cn.soldalix.groups.util.GeoUtils;
import cn.soldalix.groups.util.ImageHelper;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;
import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.smtt.sdk.WebSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements many listener and provider interfaces, so the header card, footer panel, menus, audio
 * player and image loader all call back into this one instance; most state passes between those
 * callbacks through fields rather than parameters.
 */
public final class ViewOfficalAccountMessageFragment extends BaseFragment implements DialogInterface.OnDismissListener,
        Handler.Callback, GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        FooterPanel.PanelCallback, AudioRecorder.RecordResultListener, LocationHelper.OnLocationResultListener,
        ApprovalView.OnApprovalListener, AttachmentsView.OnAttachmentClickListener,
        AttachmentsView.AttachmentInfoProvider, AudioBubbleView.Player.PlayListener, ExpandTextLayout.OnExpandListener,
        FaceEditText.OnAtListener, ImagesView.OnImageClickListener, MGSwipeRefreshListView.OnRefreshListener,
        MediaPanel.OnMediaPanelListener, MessageAudiosView.OnAudioClickListener, MessageAudiosView.AudioInfoProvider,
        MessageAudiosView.AudioStateBinder, MultiFullWidthImageLayout.OnImageClickListener, QuestionView.OnQuestionListener,
        VideoView.OnVideoClickListener, ActionSheet.ActionSheetListener,
        LinkSpanHelper.OnKeywordClickListener, LinkSpanHelper.OnPersonClickListener,
        LinkSpanHelper.OnImageSpanListener, ExtraItemView.Item.Listener, AtHelper.AtSpan.Listener,
        KeyboardStateListener, CardViewHolder.ContentFormatter, ImageLoadingListener {

    /**
     * Set lazily in onActivityCreated from MessageService2.memberUri() and used only as the
     * read-state source for ChatLoader.fillReadStates.
     */
    private Uri groupMembersUri;
    /**
     * Holds the reply URI from MessageService2.getReplyUri(); both fillReplies and fillLikeUsers
     * read from it.
     */
    private Uri groupInfoUri;
    /**
     * Footer with the reply input, media panel, face panel and recorder; its visibility is the
     * reply-enabled state, set by onActivityCreated and by handler message 4102, and hidden again
     * by a scroll gesture.
     */
    FooterPanel footerPanel;
    private DetectKeyboardRelativeLayout keyboardLayout;
    FaceEditText inputEdit;
    /**
     * The three observers are registered once in onActivityCreated (the null checks there stop a
     * second registration) and are unregistered and nulled in onDestroyView.
     */
    private MessageObserver messageObserver;
    private PermissionObserver permissionObserver;
    private ReviewStateObserver reviewObserver;
    /**
     * Three ActionSheets share one listener, onPopupItemClick, which tells them apart by identity
     * because their item ids overlap (3 is copy here but delete in cardMenu).
     */
    private ActionSheet copyMenu;
    private ActionSheet longPressMenu;
    private ActionSheet cardMenu;
    /**
     * Text captured by onExpandTextLongPress; at-mention markup is stripped only when the copy
     * item is chosen, not when it is stored.
     */
    private String copiedText;
    /**
     * Set to msgId in onActivityCreated; while it is non-empty, every send path uses it as the
     * target message and the currentReplyId fallback is skipped.
     */
    private String replyMsgId;
    /**
     * Person targeted by a reply to another reply, set in onItemClick and cleared by the card's
     * reply button; it is parsed as a long and sent as the reply's to-user id.
     */
    private String replyToUserId;
    /**
     * Display name paired with replyToUserId; it is attached to a reply only when the to-user id
     * was set.
     */
    private String replyToName;
    /**
     * Key of the target the input box currently belongs to: a bare message id, or "msgId:userId"
     * for a reply to a person. It doubles as the draft key in replyDrafts.
     */
    private String currentReplyId;
    /**
     * Unsent input per reply target, created lazily by switchReplyTarget and cleared in
     * onDestroyView.
     */
    private HashMap<String, String> replyDrafts;
    /**
     * Reply id captured on long-press and read by the long-press menu's delete item together with
     * longPressSourceId.
     */
    private String longPressMsgId;
    private String longPressSourceId;
    /**
     * Raw reply content for the long-press copy item; unlike copiedText it is copied without
     * stripping at-mentions.
     */
    private String copyContent;
    /**
     * Set when a reply delete goes to the server, so that the 1033 response hides the progress
     * dialog; onDismissed clears it again.
     */
    private boolean awaitingDelete;
    private GestureDetectorCompat gestureDetector;
    private boolean replyListEnabled;
    /**
     * Message types allowed to be forwarded or shared, queried once through AppTypeDao and kept
     * for the life of the fragment.
     */
    private ArrayList<String> forwardAllowedIds;
    /**
     * Stub for the HTML content view; it is inflated only when a message with HTML is first bound.
     */
    private ViewStub htmlTextStub;
    private MGWebView htmlTextView;
    /**
     * Last HTML loaded into htmlTextView, compared in bindMessage so that the page is reloaded
     * only when the markup changes.
     */
    private String lastHtmlText;
    /**
     * Created anew for every rating_count tap; its ok button carries the rated message as its tag.
     */
    private Dialog ratingDialog;
    private RatingBar ratingBar;
    MGSwipeRefreshListView listView;
    private ReplyListAdapter repliesAdapter;
    private ArrayList<ReplyItem> replyList;
    private TextView viewCountText;
    private TextView likeCountText;
    /**
     * List position and pixel offset read by scrollToReply; onItemClick sets both just before
     * posting it.
     */
    int replyPosition;
    int replyScrollOffset;
    private int avatarMargin;
    /**
     * 14dp in pixels, added to a tapped row's height to form replyScrollOffset.
     */
    private int dividerHeight;
    private ViewStub multiImagesStub;
    private MultiFullWidthImageLayout multiImagesLayout;
    /**
     * Id of the last reply in the most recent page; onLoadMore starts the next page from it, or
     * from 0 while it is null.
     */
    private Long lastLoadedId;
    /**
     * URLs that onImageLoadRequest must not request again, filled from view-less loads that either
     * succeeded or failed with a missing file or a decoding error.
     */
    private ArrayList<String> failedImageUrls;
    /**
     * Items offered by the media panel, built once in onMediaPanelReady and dropped in
     * onDestroyView.
     */
    private ArrayList<MediaPanel.MediaItem> mediaItems;
    /**
     * Created on first playback with this fragment as its PlayListener, so results come back in
     * onAudioPlayResult and onAudioStop.
     */
    private AudioBubbleView.Player audioPlayer;
    /**
     * Key of the attachment now playing; download results and stop events whose id differs are
     * ignored.
     */
    private String playingId;
    private String playingUrl;
    private String playingLocalPath;
    /**
     * Bubble showing the current playback; it is reset before another item starts and replaced
     * when onBindAudioView rebinds the playing attachment.
     */
    private View playingView;
    /**
     * True while the current item streams from its remote URL, so a rebound bubble shows loading
     * rather than playing.
     */
    private boolean playingIsRemote;
    /**
     * Message whose sign-out is in progress; its stored location is the reference point for the
     * distance check in both sign-out paths.
     */
    private CompactInfoSource signOutMessage;
    /**
     * Role of the current user in this group, refreshed on every bind and read by the action-item
     * and rating branches.
     */
    private String userRole;
    /**
     * Message table URI from the arguments, or MessageService2.getMessageUri(groupNumber) when the
     * arguments carry none.
     */
    private Uri contentUri;
    private String groupId;
    String groupNumber;
    private String groupType;
    private String groupName;
    String msgId;
    /**
     * Set in onCreate when both group number and message id are missing; onViewCreated and
     * onActivityCreated then return at once.
     */
    private boolean finished;
    private String selectedMemberId;
    private String selectedMemberName;
    /**
     * Holder for the header card views, created in onViewCreated and filled by bindMessage.
     */
    private CardViewHolder card;
    private HashMap<String, ArrayList<View>> replyViews;
    /**
     * Top margin read from resources in onActivityCreated.
     */
    private int replyMarginTop;
    /**
     * Created in onActivityCreated and handed to the full-width image layout; onLoadingFailed adds
     * URLs whose file was missing or could not be decoded.
     */
    private ArrayList<String> failedLoadUrls;
    /**
     * Content text size from FaceParser, read in onActivityCreated before the first bind so that
     * bindMessage has it.
     */
    private int textSize;
    /**
     * Name, avatar and id of the account found by AppManager.queryApp for typed messages; looked
     * up once and reused on each rebind.
     */
    private String cachedName;
    private String cachedAvatar;
    private String cachedTag;
    private LikeAnimator likeAnimator;
    private ConfirmDialog confirmDialog;
    /**
     * The message on screen; replaced on every database-triggered reload and read by the menus,
     * share code and click handlers.
     */
    private CompactInfoSource info;
    /**
     * Created lazily by getTransportService; use that getter rather than this field.
     */
    private MessageService2 transportService;
    private ShareHelper shareHelper;
    /**
     * Reply id passed in the arguments under "position_to_reply_id".
     */
    private String positionToReplyId;
    private ArrayList<View> headerViews;
    /**
     * Holds MessageService2.getLikeUri(), the like source for ChatLoader.fillLikes.
     */
    private Uri msgUri;
    /**
     * Column order matters: loadMessageFromDb reads these by index 0 to 30, so any column added,
     * removed or reordered here must be mirrored in its setter calls.
     */
    private final String[] messageProjection = {"msgId", "fuId", "fun", "fua", "content", "cTime", "ls", "type",
            "title", "et", "ex", "tName", "readed", "rc", "lc", "gName", "gNo", "cId", "cName", "revC", "nScore", "bh",
            "fcId", "smName", "isc", "mType", "mJson", "status", "isP", "iss", "hC"};
    /**
     * Handler with this fragment as its callback; the content observers post to it, so
     * handleMessage runs on the looper of the thread that constructed the fragment.
     */
    private Handler handler = new Handler(this);
    /**
     * Index in the input where onAddMember was triggered; after members are picked, the single
     * character at this index is deleted, and -1 means nothing to delete.
     */
    private int atInsertPosition = -1;
    /**
     * Set by onAudioClick and cleared 200 ms later through handler message 4100.
     */
    private boolean suppressReload = false;
    /**
     * Whether the user may delete other people's messages and replies, recomputed by
     * refreshCanDelete.
     */
    private boolean canDelete = false;
    /**
     * Posted by onItemClick to scroll the tapped reply into place; it is removed before each new
     * post so only the latest tap scrolls.
     */
    private Runnable scrollToReply = new ScrollToSelectionRunnable(this);
    /**
     * Cleared by onAddMember while the member picker is open; onKeyBack leaves the footer alone
     * while it is false.
     */
    boolean footerReady = true;
    /**
     * False when the group's m_group_is_review extra is set; the footer is shown only while this
     * is true and the message's reply flag is not "0".
     */
    private boolean reviewEnabled = true;

    /**
     * Returns the constant 4, which BackgroundSendTask passes to markRead in the slot where the
     * other calls pass a literal 4.
     */
    protected static int getPageSize() {
        return 4;
    }

    /**
     * Parses an attachment's size string as a long and returns 0 when it is empty or not a number;
     * for example "2048" gives 2048 and "2k" gives 0. getItemTime reports this value.
     */
    private static long parseMessageId(CourseAttachment a) {
        String s = a.getSize();
        if (!StringUtils.isEmpty(s)) {
            try {
                return Long.parseLong(s);
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    /**
     * The bundle keys read in onCreate are group_id, group_number, group_type, group_name, msg_id,
     * content_uri and position_to_reply_id.
     */
    public static ViewOfficalAccountMessageFragment newInstance(Bundle args) {
        ViewOfficalAccountMessageFragment fragment = new ViewOfficalAccountMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Toggles playback for one audio attachment. Tapping the attachment already playing stops it.
     * Otherwise the source is chosen in this order: a non-empty local file, then the player's
     * non-empty cache file for this type, then streaming from the remote URL with a loading state.
     * With neither path nor URL any playback is cleared. It is synchronized because it reads and
     * writes the shared playing* fields.
     */
    private synchronized void playAudioMessage(View item, CourseAttachment attachment, String type) {
        String id = attachment.getKey();
        String localPath = attachment.getLocalPath();
        String remoteUrl = attachment.getRemoteUrl();
        // Matching by key or by either stored source string means a bubble rebound after scrolling
        // still counts as the playing one, so a second tap stops it.
        if (StringUtils.isEqual(id, playingId)
                || (!StringUtils.isEmpty(localPath) && StringUtils.isEqual(localPath, playingUrl))
                || (!StringUtils.isEmpty(remoteUrl) && StringUtils.isEqual(remoteUrl, playingLocalPath))) {
            clearAudioPlayback();
            return;
        }
        if (StringUtils.isEmpty(localPath) && StringUtils.isEmpty(remoteUrl)) {
            clearAudioPlayback();
            return;
        }
        if (!StringUtils.isEmpty(localPath)) {
            File localFile = new File(localPath);
            // A zero-length local file counts as missing, so the code falls through to the cache
            // or to the network.
            if (localFile.exists() && localFile.length() > 0) {
                startAudioPlayback(localPath, null, type, id, false, item);
                return;
            }
        }
        if (!StringUtils.isEmpty(remoteUrl)) {
            String cachePath = null;
            if (audioPlayer != null) {
                // The cache file is asked for by audio type only; without a player there is no
                // cache to try and the remote URL is streamed.
                cachePath = audioPlayer.getCachePath(type);
            }
            if (!StringUtils.isEmpty(cachePath)) {
                File cacheFile = new File(cachePath);
                if (cacheFile.exists() && cacheFile.length() > 0) {
                    startAudioPlayback(cachePath, null, type, id, false, item);
                    return;
                }
            }
            // Streaming passes buffer=true, which makes the bubble show loading until
            // onAudioPlayResult restarts playback from the downloaded file.
            startAudioPlayback(null, remoteUrl, type, id, true, item);
        } else {
            clearAudioPlayback();
        }
    }

    /**
     * Fills the header card from a message. It runs on the first load and again on every
     * database-triggered reload, so each branch must cope with views that are already bound,
     * inflated or hidden.
     */
    private void bindMessage(CompactInfoSource message) {
        FragmentActivity context = getActivity();
        String lt = message.getType();

        String ID = UserInfo.getInstance().getUserId();
        // Queried on every bind so that a role change shows on the next reload; bindAction,
        // bindRating and several onClick branches read it.
        userRole = GroupMember.queryRole(getActivity(), groupNumber, ID, ID);

        if (card.avatarView != null) {
            // Typed messages outside this list show the account avatar from AppManager; untyped
            // messages and the listed types load the message's own avatar. onClick's avatar branch
            // uses the same list to choose between account search and person profile, so the two
            // lists must stay in step.
            if (!StringUtils.isEmpty(lt) && !"1068".equals(lt) && !"1035".equals(lt) && !"1023".equals(lt) &&
                    !"1024".equals(lt) && !"1025".equals(lt) && !"1026".equals(lt) &&
                    !"1027".equals(lt) && !"1028".equals(lt) && !"1041".equals(lt) && !"8000".equals(lt)) {
                if (cachedName == null) {
                    OfficialAccount member = AppManager.queryApp(context, groupNumber, lt, ID);
                    if (member != null) {
                        cachedName = member.getName();
                        cachedAvatar = member.getAvatar();
                        cachedTag = member.getId();
                    }
                    // Empty strings mark the lookup as done, so a missing account is not queried
                    // again on each rebind while cachedName stays non-null.
                    if (cachedName == null) {
                        cachedName = "";
                    }
                    if (cachedAvatar == null) {
                        cachedAvatar = "";
                    }
                }
                AvatarHelper.getInstance(getActivity()).showAvatar(card.avatarView, cachedName, cachedAvatar);
            } else {
                ImageHelper.loadAvatar(card.avatarView, message.getAvatar());
            }

            // The avatar, name, more, reply, like and resend views carry the message as their tag,
            // which onClick casts back to CompactInfoSource.
            card.avatarView.setTag(message);
        }

        card.bindName(getActivity(), message, groupType, this);
        card.bindGroupName(message, groupType, null, null);

        card.nameView.setTag(message);
        card.timeView.setText(DateUtils.formatTime(getActivity(), message.getCreateTime()));
        card.moreButton.setTag(message);
        card.replyButton.setTag(message);
        card.likeButton.setTag(message);
        card.resendView.setTag(message);
        card.bindSendStatus(message);

        card.bindLikeState(message, ID);

        card.bindTitleText(groupType, message);
        card.bindMeetingTime(message);
        card.bindClientName(message, (View.OnClickListener) this);
        card.bindCategoryName(message, groupType, (View.OnClickListener) this);
        card.bindCompactInfo(message);

        card.bindApproval(message, ID, (ApprovalView.OnApprovalListener) this);
        card.bindEncourage(message);
        card.bindQuestion(message, (QuestionView.OnQuestionListener) this);
        card.bindPositions(message);
        // This fragment acts as click listener, info provider and state binder for the audio list,
        // so bubbles are restored through onBindAudioView.
        card.bindAudios(message, false, this, null, this, this);
        ArrayList<CourseAttachment> attachs = message.getFullImages();

        if (attachs != null && !attachs.isEmpty()) {
            // ViewStub.inflate works only once, so the full-width image layout is inflated on the
            // first message with images and reused afterwards.
            if (multiImagesLayout == null) {
                multiImagesLayout = (MultiFullWidthImageLayout) multiImagesStub.inflate();
                multiImagesLayout.setListener(this);
            }
            if (multiImagesLayout != null) {
                multiImagesLayout.setVisibility(View.VISIBLE);
                // The shared failedLoadUrls list goes along with the images; onLoadingFailed adds
                // to the same list.
                multiImagesLayout.setImages(attachs, this, failedLoadUrls);
            }
        } else {
            if (multiImagesLayout != null) {
                multiImagesLayout.setVisibility(View.GONE);
            }
        }

        card.bindAttachments(message, this, headerViews, this, false, this, UserInfo.getInstance().getUserId());

        card.bindJoinCount(message, getActivity(), this);

        // The business name is bound only for group types "1" and "2"; its second argument is true
        // for typed messages other than "1068".
        if ("2".equals(groupType) || "1".equals(groupType)) {
            card.bindBusinessName(message, !StringUtils.isEmpty(message.getType()) && !"1068".equals(message.getType()),
                    cachedTag, this);
        }

        card.bindAction(getActivity(), message, this, ID, userRole);

        // Types in this list, untyped messages, subtype "url" and type "0" show a read count; a
        // second fixed set shows a rating instead, and every other type shows neither.
        if ("1006".equals(lt) || "1020".equals(lt) || "1002".equals(lt) || "1059".equals(lt) || "1032".equals(lt) || "1040".equals(lt) || "url".equals(message.getSubType())
                || "1004".equals(lt) || "1005".equals(lt) || "1048".equals(lt) || "1063".equals(lt) || "1050".equals(lt) || "1021".equals(lt) || "1051".equals(lt)
                || "1001".equals(lt)
                || "1039".equals(lt) || "1003".equals(lt) || "1042".equals(lt) || "1033".equals(lt) || StringUtils.isEmpty(lt) || "0".equals(lt) || "1068".equals(lt)) {
            card.bindReadCount(message, getActivity(), this, groupType);
        } else {
            boolean explainCard = "1031".equals(lt) || "1029".equals(lt) || "1030".equals(lt) || "1012".equals(lt) || "1043".equals(lt) || "1052".equals(lt) || "1053".equals(lt) || "1054".equals(lt) || "1060".equals(lt) || "1067".equals(lt) || "1072".equals(lt);
            if (explainCard) {
                card.bindRating(userRole, message, true, getActivity(), this);
            }
        }

        card.bindActionItems(message, (ArrayList) null, (View.OnClickListener) this);

        card.bindSource(context, message);
        card.bindLive(context, message, this);

        viewCountText.setText(getString(R.string.view_offical_account_message_view_count_fmt,
                Integer.valueOf(message.getViewCount())));

        int likeCount = message.getLikeCount();
        likeCountText.setText(String.valueOf(likeCount));
        card.optionsView.setVisibility(View.VISIBLE);

        card.bindTeacherDesign(message, this, this, null, textSize, false);

        // HTML content is shown in a web view and replaces the plain text layout; without HTML the
        // plain content is bound and any web view from an earlier bind is hidden.
        final String html = message.getHtml();
        if (!StringUtils.isEmpty(html)) {
            // The page is reloaded only when the markup differs from lastHtmlText, so a
            // database-triggered rebind with the same HTML does not reload the web view.
            if (!html.equals(lastHtmlText)) {
                lastHtmlText = html;
                if (htmlTextView == null && htmlTextStub != null) {
                    htmlTextView = (MGWebView) htmlTextStub.inflate();
                    if (htmlTextView != null) {
                        WebSettings settings = htmlTextView.getSettings();
                        // JavaScript and zoom are switched off for message HTML, while DOM storage
                        // stays on.
                        settings.setJavaScriptEnabled(false);
                        settings.setSupportZoom(false);
                        settings.setBuiltInZoomControls(false);
                        settings.setDomStorageEnabled(true);
                        // Link taps go to LinkInterceptClient, which opens matching message photos
                        // in the image viewer and every other URL on a separate page.
                        htmlTextView.setWebViewClient(new LinkInterceptClient());
                    }
                }
                if (htmlTextView != null) {
                    String h = html;
                    if (h == null) {
                        h = "";
                    }
                    htmlTextView.loadDataWithBaseURL(null, h, "text/html", "utf-8", null);
                    htmlTextView.setVisibility(View.VISIBLE);
                }

                // The plain text layout is looked up only to hide it while the HTML view is
                // showing.
                ExpandTextLayout v = card.bindTextLayout(false, null, null, null, false, 7);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            }
        } else {
            // Plain content is bound with this fragment as every listener it needs, which routes
            // keyword, person and image-span taps back here.
            card.bindContent(this, message, context, textSize, this, this, this, null, true, this, 10000, this);
            if (htmlTextView != null) {
                htmlTextView.setVisibility(View.GONE);
            }
        }

        card.bindGiveGreetingCard(message, this);
    }

    /**
     * Sends one photo or audio file as a reply. The target is replyMsgId, else currentReplyId; an
     * empty currentReplyId or one holding ':' (a reply to a person) makes it return without
     * sending. For audio the size field carries the duration; for any other type it carries the
     * file length in bytes.
     */
    private void sendMediaReply(File file, Long duration, String type) {
        String replyId = replyMsgId;
        if (StringUtils.isEmpty(replyId)) {
            replyId = currentReplyId;
            if (StringUtils.isEmpty(replyId)
                    || replyId.contains(":")) {
                return;
            }
        }

        MediaFile mediaFile = new MediaFile();
        mediaFile.setPath(file.getPath());
        mediaFile.setName(file.getName());
        if ("audio".equals(type)) {
            mediaFile.setSize(String.valueOf(duration));
        } else {
            mediaFile.setSize(String.valueOf(file.length()));
        }
        mediaFile.setType(type);
        ArrayList<MediaFile> mediaFileList = new ArrayList<>();
        mediaFileList.add(mediaFile);
        String userId = UserInfo.getInstance().getUserId();
        ReplyItem replyItem = new ReplyItem();
        try {
            // Ids are parsed as longs; a non-numeric message or user id logs and returns before
            // the input is cleared or anything is sent.
            replyItem.setMsgId(Long.valueOf(replyId));
            if (!StringUtils.isEmpty(replyToUserId)) {
                replyItem.setToUserId(Long.valueOf(replyToUserId));
            }
        } catch (NumberFormatException ex) {
            AppLogger.logError("ViewOfficalAccountMessageFragment", "onReplyAction error", ex);
            return;
        }
        // The addressee's name is attached only when a to-user id was parsed, so a stale
        // replyToName alone is never sent.
        if (replyItem.getToUserId() != null) {
            replyItem.setToUserName(replyToName);
        }
        replyItem.setGroupNumber(groupNumber);
        replyItem.setMediaFiles(mediaFileList);
        // CacheHelper prepares the reply before the sender's name and avatar are taken from the
        // group member row; without a member row both stay unset.
        CacheHelper.prepareReply(replyItem);
        GroupMember member = GroupMember.query(getActivity(), groupNumber, UserInfo.getInstance().getUserId(),
                UserInfo.getInstance().getUserId());
        if (member != null) {
            replyItem.setUserName(member.getName());
            replyItem.setAvatar(member.getAvatar());
        }

        // Input and panels are cleared before the send call, so a send failure does not restore
        // the text.
        inputEdit.setText("");
        footerPanel.hidePanels();

        getTransportService().sendReply(replyItem, userId, new ResponseCallback(this));
    }

    /**
     * Records the new playing item and starts the player. Any earlier bubble is reset first so
     * that only one shows a playing state, and the player is created lazily. With buffer true the
     * bubble shows loading; otherwise it shows playing at once.
     */
    private void startAudioPlayback(String source, String url, String type, String id, boolean buffer, View item) {
        if (playingView != null) {
            ((AudioBubbleView) playingView).reset();
        }
        playingId = id;
        // playingUrl receives the local source and playingLocalPath the remote URL.
        // playAudioMessage and onBindAudioView both compare against this pairing, so all three
        // places must change together.
        playingUrl = source;
        playingLocalPath = url;
        playingView = item;
        playingIsRemote = buffer;
        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.Player(getActivity(), this);
        }
        audioPlayer.play(source, url, type, id);
        if (item != null) {
            if (buffer) {
                ((AudioBubbleView) item).showLoading();
            } else {
                ((AudioBubbleView) item).showPlaying();
            }
        }
    }

    /**
     * Uses the attachment's duration, falling back to its size string when the duration is below
     * 1; duration 0 with size "12" returns 12, and an unparsable size keeps 0.
     */
    private static long getAudioDuration(CourseAttachment attachment) {
        long duration = attachment.getDuration();
        if (duration < 1 && !StringUtils.isEmpty(attachment.getSize())) {
            try {
                duration = Long.parseLong(attachment.getSize());
            } catch (Exception ignored) {
            }
        }
        return duration;
    }

    /**
     * Handles the image picker result. A capture_path sends one photo after checking it is
     * non-empty and exists, showing a failure toast otherwise; without it every existing file in
     * selected_paths is sent as its own reply and missing ones are skipped. A null intent does
     * nothing.
     */
    private void handleCaptureResult(Intent data) {
        if (data != null) {
            if (data.hasExtra("capture_path")) {
                String path = data.getStringExtra("capture_path");

                if (StringUtils.isEmpty(path)) {
                    showToast(R.string.action_failed);
                    return;
                }

                File file = new File(path);
                if (!file.exists()) {
                    showToast(R.string.action_failed);
                    return;
                }

                sendMediaReply(file, null, "photo");
            } else {
                String[] paths = data.getStringArrayExtra("selected_paths");
                if (paths != null && paths.length > 0) {
                    for (String s : paths) {
                        File file = new File(s);
                        if (file.exists()) {
                            sendMediaReply(file, null, "photo");
                        }
                    }
                }
            }
            // Panels are hidden after a multi-select send even when no file existed.
            footerPanel.hidePanels();
        }
    }

    /**
     * Only role "1" in this group grants delete rights over others' content, and no group number
     * means no rights. It runs at start and whenever the group member table changes.
     */
    private void refreshCanDelete() {
        if (StringUtils.isEmpty(groupNumber)) {
            canDelete = false;
        } else {
            String level = GroupMember.queryRole(getActivity(), groupNumber, UserInfo.getInstance().getUserId(),
                    UserInfo.getInstance().getUserId());
            canDelete = "1".equals(level);
        }
    }

    /**
     * Reads the single row for msgId in this group and for the current user, skipping rows whose
     * status is 'd', and maps each projected column by index into a new CompactInfoSource. Returns
     * null when no row matches; the cursor is closed in finally even if mapping throws.
     */
    private CompactInfoSource loadMessageFromDb() {
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(
                    contentUri,
                    messageProjection,
                    "msgId=? AND gNo=? AND status NOT IN ('d') AND userId=?",
                    new String[]{msgId, groupNumber, UserInfo.getInstance().getUserId()},
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                CompactInfoSource info = new CompactInfoSource();
                info.setMsgId(cursor.getString(0));
                info.setFromUserId(cursor.getString(1));
                info.setFromUserName(cursor.getString(2));
                info.setFromUserAvatar(cursor.getString(3));
                info.setContent(cursor.getString(4));
                info.setCreateTime(cursor.getLong(5));
                info.setLocalStatus(cursor.getInt(6));
                info.setType(cursor.getString(7));
                info.setTitle(cursor.getString(8));
                info.setEditTime(cursor.getString(9));
                info.setExtension(cursor.getString(10));
                info.setToName(cursor.getString(11));
                info.setReaded(cursor.getInt(12));
                info.setReadCount(cursor.getInt(13));
                info.setLikeCount(cursor.getInt(14));
                info.setGroupName(cursor.getString(15));
                info.setGroupNumber(cursor.getString(16));
                info.setCategoryId(cursor.getString(17));
                info.setCategoryName(cursor.getString(18));
                info.setReviewCount(Integer.valueOf(cursor.getInt(19)));
                info.setScore(cursor.getString(20));
                info.setBh(cursor.getString(21));
                info.setFcId(cursor.getString(22));
                info.setSmName(cursor.getString(23));
                info.setIsc(cursor.getString(24));
                info.setMType(cursor.getString(25));
                info.setMJson(cursor.getString(26));
                info.setStatus(cursor.getString(27));
                info.setIsP(cursor.getString(28));
                // Column 29 ("iss") becomes the send status that the menus and click guards test,
                // while column 27 ("status") is kept as the string status.
                info.setSendStatus(cursor.getInt(29));
                info.setHC(cursor.getString(30));
                return info;
            }
            return null;
        } finally {
            DbUtils.closeCursor(cursor);
        }
    }

    /**
     * The input refresh runs 50 ms later on the input view's queue, after the returning picker has
     * finished.
     */
    private void refreshInputLater() {
        inputEdit.postDelayed(new OwnerRefreshRunnableAlt(this), 50);
    }

    /**
     * Points the footer input at a reply target and swaps drafts between targets. Returns true
     * when the input was shown or the target switched; returns false without a footer, or when the
     * same target is tapped while a media or face panel is open. replyId must be non-null.
     */
    private boolean switchReplyTarget(String replyId) {
        if (footerPanel == null) {
            return false;
        }

        // Tapping the target the visible footer already belongs to only re-shows the input and
        // leaves its text alone.
        if (footerPanel.getVisibility() == View.VISIBLE && replyId.equals(currentReplyId)) {
            if (!footerPanel.isMediaPanelShown() && !footerPanel.isFacePanelShown()) {
                footerPanel.showInput();
                return true;
            }
            return false;
        }

        footerPanel.setVisibility(View.VISIBLE);
        footerPanel.resetPanels();
        footerPanel.showInput();

        // On a real switch the old text is saved under the old key, with at-mentions converted by
        // parseAtText and whitespace trimmed, or its draft is removed when the box is empty. The
        // new key's draft is then restored.
        if (!replyId.equals(currentReplyId)) {
            if (currentReplyId != null) {
                if (inputEdit.length() > 0) {
                    if (replyDrafts == null) {
                        replyDrafts = new HashMap<>();
                    }

                    Editable editable = inputEdit.getText();
                    String input = AtHelper.parseAtText(editable, new ArrayList<String>());
                    if (input == null) {
                        input = editable.toString();
                    }
                    input = input.trim();
                    replyDrafts.put(currentReplyId, input);
                } else if (replyDrafts != null) {
                    replyDrafts.remove(currentReplyId);
                }
            }

            String draft = null;
            if (replyDrafts != null) {
                draft = replyDrafts.get(replyId);
            }

            if (draft != null && draft.length() > 0) {
                // Restoring parses face codes back into images and puts the cursor at the draft's
                // end, measured in the stored string's length.
                inputEdit.setText(FaceParser.getInstance(getActivity())
                        .parse(draft, 0, FaceParser.FaceSize.getEditSize(getActivity())));
                inputEdit.setSelection(draft.length());
            } else {
                inputEdit.setText("");
            }
            currentReplyId = replyId;
        }
        return true;
    }

    /**
     * Uses the application context for the MessageService2 instance.
     */
    private MessageService2 getTransportService() {
        if (transportService == null) {
            transportService = MessageService2.getInstance(getActivity().getApplicationContext());
        }
        return transportService;
    }

    /**
     * Rebuilds the card menu on each call. Nothing shows while it is already showing, when no
     * message with an id is loaded, or for send status -13 or -12. Item ids are 4 forward, 1
     * share, 5 dismiss forever, 2 report and 3 delete, matched in onPopupItemClick.
     */
    private synchronized void showMessageMenu() {
        boolean isSystem = true;
        if ((cardMenu == null || !cardMenu.isShowing()) && info != null && !StringUtils.isEmpty(info.getMsgId())) {
            int status = info.getSendStatus();
            if (-13 != status && -12 != status) {
                if (cardMenu == null) {
                    cardMenu = new ActionSheet(getActivity());
                    cardMenu.setListener(this);
                } else {
                    cardMenu.clear();
                }
                String type = info.getType();
                String senderId = info.getUserId();
                String senderType = info.getSenderType();
                boolean isMine = StringUtils.isEqual(senderId, UserInfo.getInstance().getUserId());
                // A sender type starting with "sys" marks a system message, which loses forward,
                // share, report and delete.
                if (senderType == null || !senderType.startsWith("sys")) {
                    isSystem = false;
                }
                UserInfo.checkLogin();
                if (forwardAllowedIds == null) {
                    forwardAllowedIds = AppTypeDao.queryTypes(getActivity(), UserInfo.getInstance().getUserId());
                }
                // Forward needs a non-system message outside group type "9", a type not in the
                // excluded list that is either permitted or empty, and a sender other than the
                // user unless the send status is -15.
                if (!isSystem && !"9".equals(groupType) && !"1033".equals(type) && !"1001".equals(type)
                        && !"1019".equals(type) && !"1051".equals(type)
                        && (forwardAllowedIds != null && forwardAllowedIds.contains(type) || StringUtils.isEmpty(type))
                        && (!isMine || -15 == status)) {
                    cardMenu.addItem(4, getString(R.string.card_message_list_forward));
                }
                // Share uses the same type rules as forward but needs send status -15, -10 or -11
                // instead of a sender check.
                if (!isSystem && !"1019".equals(type) && (-15 == status || -10 == status || -11 == status)
                        && !"1033".equals(type) && !"1001".equals(type) && !"1019".equals(type)
                        && !"1051".equals(type)
                        && (forwardAllowedIds != null && forwardAllowedIds.contains(type) || StringUtils.isEmpty(type))) {
                    cardMenu.addItem(1, getString(R.string.card_message_list_share));
                }
                cardMenu.addItem(5, getString(R.string.dismiss_forever));
                // Report is offered only for other people's non-system messages, and not in group
                // types 5, 8, 9 or 10.
                if (!isSystem && !isMine && !"1019".equals(type) && !"5".equals(groupType) && !"10".equals(groupType)
                        && !"9".equals(groupType) && !"8".equals(groupType)) {
                    cardMenu.addItem(2, getString(R.string.report));
                }
                // Delete is offered for the user's own non-system messages, or for any non-system
                // message when canDelete is true.
                if (!isSystem && (StringUtils.isEqual(senderId, UserInfo.getInstance().getUserId()) || canDelete)) {
                    cardMenu.addItem(3, getString(R.string.delete));
                }
                cardMenu.show();
            }
        }
    }

    /**
     * Stops the player and forgets the playing item, resetting its bubble. It runs when playback
     * ends, when a null attachment is tapped, and in onStop.
     */
    private void clearAudioPlayback() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        playingId = null;
        playingUrl = null;
        playingLocalPath = null;
        if (playingView != null) {
            ((AudioBubbleView) playingView).reset();
            playingView = null;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_offical_account_message, container, false);
    }

    /**
     * Reply rows reach these accessors as plain Objects and are cast to CompactInfoSource.Reply,
     * so a different row type throws ClassCastException.
     */
    public List getChildren(Object row) {
        return ((CompactInfoSource.Reply) row).getChildren();
    }

    /**
     * Keyboard state from the layout is passed straight to the footer panel.
     */
    @Override
    public void onFooterStateChanged(int arg0) {
        if (footerPanel != null) {
            footerPanel.onKeyboardStateChanged(arg0);
        }
    }

    /**
     * Opens the image viewer at the tapped index of this message's images, with saving on; the
     * page indicator appears only when there are at least two images.
     */
    @Override
    public void onImageClick(int position, int count) {
        Intent intent = ViewImages.createIntent(getActivity(), msgId, position);
        ViewImages.setSaveEnabled(intent, true);
        if (count > 1) {
            ViewImages.setShowIndicator(intent);
        }
        startActivity(intent);
    }

    /**
     * Finishes a sign-out once a location fix arrives. A detached fragment, a missing fix or no
     * pending message just hides progress; a fix farther than 500 (in GeoUtils.getDistance units)
     * from the message's location shows a failure toast. Otherwise a type "1033" message is sent
     * to the group's message URI.
     */
    @Override
    public void onLocationResult(int status, LocationHelper.LocationResult data) {
        if (!isAdded()) {
            hideProgress();
        } else if (data == null) {
            hideProgress();
            showToast(R.string.sign_out_location_fail_toast);
        } else if (signOutMessage == null) {
            hideProgress();
        } else {
            CompactInfoSource.Location location = signOutMessage.getLocation();
            // The stored coordinates are strings parsed with Double.parseDouble, which throws on
            // null or non-numeric values.
            if (GeoUtils.getDistance(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude()),
                    data.getLatitude(), data.getLongitude()) > 500.0) {
                hideProgress();
                showToast(R.string.sign_out_fail_toast);
            } else {
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setType("1033");
                chatMessage.setMsgId(Long.valueOf(signOutMessage.getMsgId()));
                chatMessage.setGroupNumber(groupNumber);
                MessageService2.getInstance(getActivity().getApplicationContext())
                        .sendMessage(chatMessage, UserInfo.getInstance().getUserId(), 4, new ResponseCallback(this),
                                MessageService2.getMessageUri(groupNumber));
            }
        }
    }

    /**
     * Called as audio bubbles are bound or rebound. If the attachment is the one playing, using
     * the same match as playAudioMessage, the bubble takes the loading or playing look and becomes
     * playingView, so later resets reach the bubble now on screen; every other bubble is reset.
     */
    @Override
    public void onBindAudioView(View audioBubbleView, Object obj) {
        if (audioBubbleView != null) {
            AudioBubbleView bubble = (AudioBubbleView) audioBubbleView;
            CourseAttachment attachment = (CourseAttachment) obj;
            if (attachment != null && (StringUtils.isEqual(attachment.getKey(), playingId)
                    || (!StringUtils.isEmpty(attachment.getLocalPath()) && StringUtils.isEqual(attachment.getLocalPath(), playingUrl))
                    || (!StringUtils.isEmpty(attachment.getRemoteUrl()) && StringUtils.isEqual(attachment.getRemoteUrl(), playingLocalPath)))) {
                if (playingIsRemote) {
                    bubble.showLoading();
                } else {
                    bubble.showPlaying();
                }
                playingView = audioBubbleView;
            } else {
                bubble.reset();
            }
        }
    }

    /**
     * Sends a finished recording as an audio reply with its record time as the duration; a missing
     * or empty file only shows a toast.
     */
    @Override
    public void onRecordFinished(AudioRecorder recorder, String audioPath, long recordTime, boolean isRotation) {
        File file = new File(audioPath);
        if (file.exists() && file.length() >= 1) {
            sendMediaReply(file, Long.valueOf(recordTime), "audio");
            footerPanel.hidePanels();
        } else {
            showToast(R.string.chat_record_file_incorrect);
        }
    }

    /**
     * Plays the local copy when its path exists, else the full URL built from the remote path;
     * watch time is always reported here, unlike onMessageItemClick, which reports it only for
     * some group types.
     */
    @Override
    public void onVideoClick(CourseAttachment attachment, String newsId) {
        if (attachment != null) {
            String path = attachment.getLocalPath();
            if (StringUtils.isEmpty(path) || !(new File(path).exists())) {
                path = UrlBuilder.getFileUrl(attachment.getRemoteUrl());
            }
            Intent intent = VideoPlayer.createIntent(getActivity(), AttachmentTable.CONTENT_URI,
                    newsId,
                    path,
                    attachment.getName(), attachment.getKey(), true);
            VideoPlayer.setWatchTimeUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
            startActivity(intent);
        }
    }

    @Override
    public void onExpandTextToggle(ExpandTextLayout layout, ExpandTextView view, boolean expanded) {
    }

    /**
     * Offers a one-item copy menu for long-pressed text, hiding the keyboard first; the press is
     * ignored while the menu is already showing.
     */
    @Override
    public void onExpandTextLongPress(ExpandTextLayout layout, String text) {
        if (copyMenu == null || !copyMenu.isShowing()) {
            if (layout != null) {
                KeyboardUtils.hideKeyboard(layout);
            }
            copiedText = text;
            if (copyMenu == null) {
                copyMenu = new ActionSheet(getActivity());
                copyMenu.setListener(this);
            } else {
                copyMenu.clear();
            }
            copyMenu.addItem(3, getString(R.string.copy));
            copyMenu.show();
        }
    }

    /**
     * Image clicks are handed to MessageCardEventUtil together with the current message.
     */
    @Override
    public void onImagesClick(ImagesView imagesView) {
        MessageCardEventUtil.openMessageAttachment(this, getActivity(), info);
    }

    @Override
    public void onImageItemClick(ImagesView imagesView, View view, int position) {
        MessageCardEventUtil.openMessageImage(this, getActivity(), info, view, position);
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView pullToRefreshListView) {
    }

    /**
     * Only media type "1" is handled: it opens the image picker limited to one image with request
     * code 4102, whose result reaches handleCaptureResult.
     */
    @Override
    public void onMediaSelected(MediaPanel.MediaItem data) {
        if ("1".equals(data.getType())) {
            Intent intent = SelectImages.createIntent(getActivity());
            SelectImages.setMaxCount(intent, 1);
            startActivityForResult(intent, 4102);
        }
    }

    /**
     * The default item is added only on the first call; later calls only reattach the listener to
     * the panel.
     */
    @Override
    public void onMediaPanelReady(MediaPanel mediaPanel) {
        if (mediaItems == null) {
            mediaItems = new ArrayList<>();

            mediaItems.add(mediaPanel.getDefaultItem());

            mediaPanel.setItems(mediaItems);
        }
        mediaPanel.setListener(this);
    }

    /**
     * The audio type comes from the tag_obj tag on the list view; a null attachment stops playback
     * instead.
     */
    @Override
    public void onAudioClicked(MessageAudiosView messageAudiosView, View item, Object obj) {
        CourseAttachment attachment = (CourseAttachment) obj;
        if (attachment == null) {
            clearAudioPlayback();
        } else {
            playAudioMessage(item, attachment, (String) messageAudiosView.getTag(R.id.tag_obj));
        }
    }

    /**
     * Dispatches a menu pick by the sheet that raised it, since the same item id means different
     * actions in each. The card menu needs a loaded message with an id.
     */
    @Override
    public void onPopupItemClick(ActionSheet actionSheet, ActionSheet.ActionSheetItem actionSheetItem) {
        if (actionSheet == cardMenu) {
            if (info == null) {
                return;
            }
            String m = info.getMsgId();
            if (StringUtils.isEmpty(m)) {
                return;
            }
            switch (actionSheetItem.getId()) {
                case 3:
                    // Delete asks for confirmation first; ConfirmClickListener2 receives the
                    // message id to delete on OK.
                    confirmDialog = UiHelper.createConfirmDialog((Context) getActivity());
                    confirmDialog.setMessage(getString(R.string.card_message_list_delete_confirm_msg));
                    confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
                    confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new ConfirmClickListener2(this, m));
                    confirmDialog.show();
                    break;
                case 1: {
                    // Messages with a share URL go to the share sheet built from title (or default
                    // title), summary and first attachment image; without a URL the message is
                    // reshared inside the app through shareMessage.
                    String url = info.getShareUrl();

                    String type = info.getType();
                    if (!StringUtils.isEmpty(url)) {
                        String title = info.getTitle();
                        if (StringUtils.isEmpty(title)) {
                            title = info.getDefaultTitle();
                        }
                        String summary = info.getSummary();
                        List list = info.getAttachments();
                        String imageUrl = null;
                        if (list != null && !list.isEmpty()) {
                            imageUrl = ((CourseAttachment) list.get(0)).getRemoteUrl();
                        }

                        ShareHelper.ShareContent sc = new ShareHelper.ShareContent();
                        if (!StringUtils.isEmpty(summary)) {
                            sc.setText(summary);
                        }
                        if (!StringUtils.isEmpty(url)) {
                            // Type "1003" links get the user id appended before sharing.
                            if ("1003".equals(type)) {
                                url = MessageService2.appendUserId(url, UserInfo.getInstance().getUserId());
                            }
                            sc.setUrl(url);
                            sc.setTitleUrl(url);
                            // Without an attachment image the share uses the cached value under
                            // key "url" as a local image path.
                            if (StringUtils.isEmpty(imageUrl)) {
                                sc.setImagePath(CacheHelper.getValue(getActivity(), "url"));
                            } else {
                                sc.setImageUrl(UrlBuilder.getFileUrl(imageUrl));
                            }
                        }
                        if (!StringUtils.isEmpty(title)) {
                            sc.setTitle(title);
                        }

                        if (shareHelper == null) {
                            shareHelper = new ShareHelper(getActivity());
                        }
                        ShareHelper.share(getActivity(), sc, null);
                    } else {
                        ChatMessage chatMessage = new ChatMessage();
                        // The message id is parsed with Long.valueOf, which throws on a
                        // non-numeric id.
                        chatMessage.setMsgId(Long.valueOf(m));
                        chatMessage.setGroupNumber(groupNumber);
                        chatMessage.setType(type);

                        CacheHelper.prepareMessage(chatMessage);
                        getTransportService().shareMessage(chatMessage, UserInfo.getInstance().getUserId(), 4,
                                contentUri, new ResponseCallback(this));
                    }
                    break;
                }
                case 2:
                    startActivity(SelectReport.createIntent(getActivity(), m, "1"));
                    break;
                case 4: {
                    Intent intent = SelectGroupsToForward.createIntent(getActivity(), m, groupNumber);
                    String type = info.getType();
                    if (!StringUtils.isEmpty(type)) {
                        SelectGroupsToForward.setMsgType(intent, type);
                    }
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        } else if (actionSheet == longPressMenu) {
            switch (actionSheetItem.getId()) {
                case 1:
                    if (copyContent != null) {
                        CacheHelper.copyToClipboard((Context) getActivity(), (CharSequence) copyContent);
                    }
                    break;
                case 2: {
                    if (longPressMsgId == null || longPressSourceId == null) {
                        break;
                    }
                    String m = longPressMsgId;
                    String sourceId = longPressSourceId;
                    String userId = UserInfo.getInstance().getUserId();
                    Uri uri = MessageService2.getReplyUri();

                    // The reply's local status picks the delete path: -10, -11 or -15 go through
                    // deleteSendingReply and -888 through deleteReply, both with progress and
                    // awaitingDelete; any other status deletes only the local row.
                    int status = ReplyDao.queryStatus(getActivity(), uri, m, sourceId, userId);
                    if (status == -10 || status == -11 || status == -15) {
                        getTransportService().deleteSendingReply(uri, m, groupNumber, sourceId, userId, new ResponseCallback(this));
                        awaitingDelete = true;

                        showProgress(getString(R.string.card_message_list_deleting_reply), true);
                    } else if (status == -888) {
                        getTransportService().deleteReply(m, groupNumber, sourceId, userId, new ResponseCallback(this));
                        awaitingDelete = true;

                        showProgress(getString(R.string.card_message_list_deleting_reply), true);
                    } else {
                        MessageService2.deleteLocalReply(getActivity(), uri, groupNumber, m, sourceId, userId);
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (actionSheet == copyMenu) {
            switch (actionSheetItem.getId()) {
                case 3:
                    if (copiedText != null) {
                        // At-mention markup is stripped so the clipboard gets plain text.
                        CacheHelper.copyToClipboard((Context) getActivity(), (CharSequence) AtHelper.stripAtText(copiedText));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Looks the id up as a message in this group. Statuses other than -10, -11 and -15 are deleted
     * locally; those three go through deleteMessage. The screen closes either way, and nothing
     * happens when the id or group number is null.
     */
    protected void onReplyDelete(String replyId) {
        if (replyId != null) {
            String gn = groupNumber;
            if (gn != null) {
                String userId = UserInfo.getInstance().getUserId();
                Uri uri = MessageService2.getMessageUri(gn);

                int status = MessageDao.queryStatus(getActivity(), uri, replyId, userId);
                if (status != -10 && status != -11 && status != -15) {
                    MessageDao.deleteLocal(getActivity(), uri, replyId, userId);
                } else {
                    getTransportService().deleteMessage(uri, gn, replyId, userId, 4);
                }

                closeSelf();
            }
        }
    }

    /**
     * Opens message search within this group for the tapped keyword, using view type 1.
     */
    @Override
    public void onSearchText(String text, View item) {
        if (groupNumber != null) {
            ChatFragment.ChatParams builder = new ChatFragment.ChatParams(groupId, groupNumber, groupType, groupName);
            builder.setViewType(1);
            builder.setKeyword(text);

            startActivity(SearchMessage.createIntent(getActivity(), builder));
        }
    }

    /**
     * Handles images loaded without a target view, which come from onImageLoadRequest. The URL is
     * recorded so it is not requested again, then the content (or the summary when content is
     * empty) is formatted again with link and span styling and set on the text layout. Nothing
     * happens with no message or no text.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (isAdded() && view == null) {
            if (failedImageUrls == null) {
                failedImageUrls = new ArrayList<>();
            }
            if (!failedImageUrls.contains(imageUri)) {
                failedImageUrls.add(imageUri);
            }

            if (info != null) {
                String content = info.getContent();
                if (StringUtils.isEmpty(content)) {
                    content = info.getSummary();
                    if (StringUtils.isEmpty(content)) {
                        return;
                    }
                }

                FragmentActivity activity = getActivity();
                CharSequence charSequence = CacheHelper.formatContent(activity,
                        UrlSpanHelper.linkUrls(activity, format((CharSequence) content)), textSize);

                // For type "1037" the text up to and including the first fullwidth colon U+FF1A is
                // bolded; for content "Name：hi" index is 5 and "Name：" turns bold. With no colon
                // indexOf gives -1, index becomes 0 and nothing is bolded.
                if ("1037".equals(info.getType())) {
                    int index = content.indexOf("\uff1a") + 1;
                    SpannableStringBuilder builder = new SpannableStringBuilder(charSequence);
                    if (index > 0) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    charSequence = builder;
                }
                info.setDisplayContent(charSequence);
                card.bindTextLayout(true, this, this, this, true, 10000).setDisplayText(msgId, charSequence);
            }
        }
    }

    /**
     * Only missing-file IO errors and decoding errors are remembered, so other failures such as
     * network errors stay retryable. View-less failures go into failedImageUrls; any such failure
     * goes into failedLoadUrls once that list exists.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (isAdded()) {
            if (view == null) {
                FailReason.FailType failType = failReason.getType();
                if ((failType == FailReason.FailType.IO_ERROR && failReason.getCause() instanceof FileNotFoundException)
                        || failType == FailReason.FailType.DECODING_ERROR) {

                    if (failedImageUrls == null) {
                        failedImageUrls = new ArrayList<>();
                    }
                    if (!failedImageUrls.contains(imageUri)) {
                        failedImageUrls.add(imageUri);
                    }
                }
            }

            if (failReason != null && failedLoadUrls != null) {
                final FailReason.FailType failType = failReason.getType();
                if (((failType == FailReason.FailType.IO_ERROR
                        && failReason.getCause() instanceof FileNotFoundException)
                        || failType == FailReason.FailType.DECODING_ERROR)
                        && !failedLoadUrls.contains(imageUri)) {
                    failedLoadUrls.add(imageUri);
                }
            }
        }
    }

    @Override
    public void onOptionChosen(String requestId, QuestionnaireWrapper.Questionnaire opinion) {
        // Ignored when the request id is empty or no option was chosen; the answer goes out tagged
        // with type "1007".
        if (!StringUtils.isEmpty(requestId) && opinion != null) {
            ensureResultHandler();
            showProgress(getString(R.string.submitting_data), true);
            // The answer is submitted with progress shown until its response.
            getTransportService().submitQuestionAnswer(groupNumber, requestId, UserInfo.getInstance().getUserId(), opinion, 4,
                    new ResponseCallback(this), null, "1007");
        }
    }

    /**
     * Opens the person's profile for this group; nothing happens without a group number.
     */
    @Override
    public void onReplyTo(String userId, String userName) {
        if (groupNumber != null) {
            startActivity(PersonInfo.newIntent(getActivity(), userId, groupNumber, userName, false));
        }
    }

    public void onEmptyAction(String feedbackJson, String feedbackText, String feedbackId) {
    }

    /**
     * Keeps the chosen ids and names, then opens a multi-select member picker with request code
     * 4097; its result passes them to assignMember in onActivityResult.
     */
    public void onMembersSelected(String userIds, String userNames, ArrayList<String> msgIds) {
        selectedMemberId = userIds;
        selectedMemberName = userNames;
        new ArrayList<String>().add(UserInfo.getInstance().getUserId());

        startActivityForResult(GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, false, null, msgIds), 4097);
    }

    /**
     * Layout changes of the keyboard-aware container are forwarded to the footer.
     */
    @Override
    public void onFooterLayout(boolean fullScreen, int top, int left, int right, int bottom) {
        if (footerPanel != null) {
            footerPanel.onKeyboardLayout(fullScreen, top, left, right, bottom);
        }
    }

    /**
     * Opens an attachment row. "url" rows do nothing here. Videos play the local file only when
     * status is 100 and the file exists, else the remote URL. Other files go to FileOpener with
     * the size parsed from the size string, 0 when unparsable.
     */
    @Override
    public void onMessageItemClick(Object row) {
        if (row != null) {
            CourseAttachment attachment = (CourseAttachment) row;
            String msgType = attachment.getType();
            if (!"url".equals(msgType)) {
                if ("video".equals(msgType)) {
                    int type = attachment.getStatus();
                    String filePath = attachment.getLocalPath();
                    String playUrl;
                    if (100 == type && !StringUtils.isEmpty(filePath) && (new File(filePath).exists())) {
                        playUrl = filePath;
                    } else {
                        playUrl = UrlBuilder.getFileUrl(attachment.getRemoteUrl());
                    }
                    Intent intent = VideoPlayer.createIntent(getActivity(), AttachmentTable.CONTENT_URI,
                            null, playUrl, attachment.getName(), attachment.getKey(), true);
                    // Watch time is reported only for group types 12, 13 and 14.
                    if ("12".equals(groupType)
                            || "13".equals(groupType)
                            || "14".equals(groupType)) {
                        VideoPlayer.setWatchTimeUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
                    }
                    startActivity(intent);
                } else {
                    String downloadUrl = attachment.getRemoteUrl();
                    if (!StringUtils.isEmpty(downloadUrl)) {
                        downloadUrl = UrlBuilder.getFileUrl(downloadUrl);
                    }
                    String size = attachment.getSize();
                    long fileSize = 0;
                    if (!StringUtils.isEmpty(size)) {
                        try {
                            fileSize = Long.parseLong(size);
                        } catch (Exception ignored) {
                        }
                    }
                    FileOpener.open(this, AttachmentTable.CONTENT_URI, attachment.getKey(),
                            downloadUrl, attachment.getLocalPath(),
                            attachment.getName(), fileSize, true, 0);
                }
            }
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    public void onAudioClickNoop() {
        clearAudioPlayback();
    }

    /**
     * Returns the addressee's name only for a reply to someone else: a to-user id that is set, not
     * "0" and not the sender's own id; otherwise null.
     */
    public String getItemTag(Object obj) {
        CompactInfoSource.Reply reply = (CompactInfoSource.Reply) obj;
        String tag = reply.getToUserId();
        if (!StringUtils.isEmpty(tag) && !"0".equals(tag) && !tag.equals(reply.getUserId())) {
            return reply.getToUserName();
        }
        return null;
    }

    public void onMessageChanged(CompactInfoSource message) {
    }

    /**
     * Handles server responses by request id once the fragment is attached. Ids 1026, 1035, 1037,
     * 1039, 1043, 1056 and 1059 only hide the progress dialog; unlisted ids do nothing.
     */
    @Override
    protected void onMessageReceived(TransportResponse response) {
        super.onMessageReceived(response);
        if (!isAdded()) {
            return;
        }

        ResponseHeader responseHeader = response.getHeader();
        switch (responseHeader.getRequestId()) {
            case 1026:
            case 1035:
            case 1037:
            case 1039:
            case 1043:
            case 1056:
            case 1059:
                hideProgress();
                break;

            // A successful 1029 response inserts its first reply at the top of the list.
            case 1029: {
                ReplyListResponse rroResp = (ReplyListResponse) response.getData();
                if (rroResp != null && rroResp.getCode() == 1) {
                    List<ReplyItem> replyItems = rroResp.getReplies();
                    if (replyItems != null && !replyItems.isEmpty()) {
                        ReplyItem item = replyItems.get(0);
                        if (item != null) {
                            if (replyList == null) {
                                replyList = new ArrayList<>();
                            }
                            replyList.add(0, item);
                            repliesAdapter.setItems(replyList);
                            repliesAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            case 1032: {
                MessageListResponse messageListResponse = (MessageListResponse) response.getData();
                if (messageListResponse != null &&
                        messageListResponse.getCode() == 1) {
                    List<ChatMessage> messages = messageListResponse.getMessages();
                    if (messages != null && !messages.isEmpty()) {
                        ChatMessage m = messages.get(0);
                        if (m != null && m.getId() != null) {
                            m.getGroupNumber();
                            if (StringUtils.isEmpty(m.getTitle())) {
                                m.getContent();
                            }
                            List<MediaFile> list = m.getMediaFiles();
                            if (list != null && !list.isEmpty()) {
                                for (MediaFile f : list) {
                                    if ("photo".equals(f.getType())) {
                                        f.getPath();
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }

            // Removes a deleted reply from the list by id; progress is hidden only when a delete
            // from this screen set awaitingDelete.
            case 1033: {
                if (awaitingDelete) {
                    hideProgress();
                }
                ReplyListResponse rlResp = (ReplyListResponse) response.getData();
                if (rlResp != null && rlResp.getCode() == 1) {
                    List<ReplyItem> replyItems = rlResp.getReplies();
                    if (replyItems != null && !replyItems.isEmpty()) {
                        ReplyItem item = replyItems.get(0);
                        if (item != null) {
                            Long replyMessageId = item.getId();
                            if (replyMessageId != null && replyList != null && !replyList.isEmpty()) {
                                for (ReplyItem r : replyList) {
                                    if (replyMessageId.equals(r.getId())) {
                                        // The loop breaks straight after remove, so the for-each
                                        // never advances over the modified list.
                                        replyList.remove(r);
                                        repliesAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }

            // Shows the server's message, or a generic success text when it is empty; a failed
            // response shows the error.
            case 1041: {
                hideProgress();
                MessageListResponse messageResponse = (MessageListResponse) response.getData();
                if (messageResponse != null && messageResponse.getCode() == 1) {
                    String message = messageResponse.getMessage();
                    ((BaseUiFragment) this).showToast(StringUtils.isEmpty(message)
                            ? (CharSequence) getString(R.string.action_successful)
                            : (CharSequence) message);
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }

            // Handles a page of replies. A start id of 0 marks the first page, so old replies are
            // cleared before the new ones are added, and the last item's id becomes lastLoadedId
            // for the next page.
            case 1046: {
                ReplyListResponse rroResp = (ReplyListResponse) response.getData();
                if (rroResp != null && rroResp.getCode() == 1) {
                    MessageService2.RequestParams params = (MessageService2.RequestParams) responseHeader
                            .getRequestParams();

                    if (params.getStartId() == 0 && replyList != null) {
                        replyList.clear();
                    }

                    List<ReplyItem> replyItems = rroResp.getReplies();
                    if (replyItems != null && !replyItems.isEmpty()) {
                        if (replyList == null) {
                            replyList = new ArrayList<>();
                        }
                        replyList.addAll(replyItems);

                        ReplyItem replyItem = replyItems.get(replyItems.size() - 1);
                        if (replyItem != null) {
                            lastLoadedId = replyItem.getId();
                        }
                    }

                    repliesAdapter.setItems(replyList);
                    repliesAdapter.notifyDataSetChanged();

                    listView.onLoadMoreComplete();

                    // Load-more turns on after a first page of at least 10, stays as is after a
                    // later page of at least 10, and turns off after any shorter page; pages of 10
                    // then 3 replies enable and then disable it.
                    if (params.getStartId() == 0 && replyItems != null
                            && replyItems.size() >= 10) {
                        listView.setLoadMoreEnabled(true);
                    } else if (replyItems != null && replyItems.size() >= 10) {
                        // more replies may follow, keep the current load-more state
                    } else {
                        listView.setLoadMoreEnabled(false);
                    }
                } else {
                    UiHelper.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Loads the next reply page after lastLoadedId, or from 0 when no page has loaded yet.
     */
    @Override
    public void onLoadMore(MGSwipeRefreshListView pullToRefreshListView) {
        if (replyListEnabled) {
            getTransportService().loadReplies(msgId, UserInfo.getInstance().getUserId(),
                    lastLoadedId != null ? lastLoadedId.longValue() : 0L, new ResponseCallback(this));
        }
    }

    /**
     * Requests a view-less image load only when the URL is not yet recorded and a connection is
     * up; the result arrives in onLoadingComplete or onLoadingFailed.
     */
    public void onImageLoadRequest(String imageUri) {
        if ((failedImageUrls == null || !failedImageUrls.contains(imageUri)) && ConnectivityUtils.isConnected()) {
            ImageHelper.getInstance().loadImage(imageUri, this);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    /**
     * Opens the person's profile, sets suppressReload and posts message 4100, which clears it 200
     * ms later.
     */
    @Override
    public void onAudioClick(String userId, String userName) {
        suppressReload = true;
        onReplyTo(userId, userName);
        if (handler != null) {
            handler.sendEmptyMessageDelayed(4100, 200);
        }
    }

    /**
     * When a download finishes for the item still playing, playback restarts from the local file
     * and the bubble switches to playing; results for any other id are ignored.
     */
    @Override
    public void onAudioPlayResult(String audioUrl, String audioPath, String type) {
        if (audioUrl.equals(playingId)) {
            startAudioPlayback(audioPath, null, type, audioUrl, false, playingView);
        }
    }

    public void onSwitchChanged(boolean isChecked) {
    }

    /**
     * Lets the footer consume back presses. When it then has no current panel and the media panel
     * is hidden, a HideLaterRunnable is posted on the input after 100 ms. Returns whether the
     * footer handled the key.
     */
    @Override
    public boolean onKeyBack(int keyCode) {
        boolean closed = false;
        if (footerReady && footerPanel != null) {
            closed = footerPanel.handleKey(keyCode);
            if (footerPanel.getCurrentPanel().getIndex() < 0
                    && !footerPanel.isMediaPanelShown()) {
                inputEdit.postDelayed(new HideLaterRunnable(this), 100);
            }
        }
        return closed;
    }

    /**
     * Returns the first attachment of the current message with this remote URL, or null.
     */
    public CourseAttachment findAudioByUrl(String url) {
        if (info != null) {
            ArrayList<CourseAttachment> audios = info.getAttachments();
            if (audios != null && !audios.isEmpty()) {
                for (CourseAttachment a : audios) {
                    if (StringUtils.isEqual(a.getRemoteUrl(), url)) {
                        return a;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Adds link spans for keywords and persons, falling back to the input when the helper returns
     * null.
     */
    @Override
    public CharSequence format(CharSequence content) {
        CharSequence cs = LinkSpanHelper.addSpans(getActivity(), content, this, this);
        return cs != null ? cs : content;
    }

    public String getSenderName(Object row) {
        return ((CompactInfoSource.Reply) row).getUserName();
    }

    public boolean isShowAvatar() {
        return true;
    }

    public String getSenderAvatar(Object row) {
        return ((CompactInfoSource.Reply) row).getAvatar();
    }

    /**
     * Submits an audit with code "4" and shows progress until the response.
     */
    @Override
    public void submitDislikeResult(String requestId, String description) {
        ensureResultHandler();
        showProgress(getString(R.string.submitting_data), true);
        getTransportService().submitAudit(groupNumber, requestId, UserInfo.getInstance().getUserId(),
                "4", description, 4, new ResponseCallback(this), null);
    }

    /**
     * Opens the image viewer when the string equals an attachment's remote URL, at that
     * attachment's index in the full list, so non-image attachments also count toward the index.
     * Returns true when opened and also when no message is loaded, false when nothing matched.
     */
    public boolean hasImageTarget(String msgJson) {
        if (info == null) {
            return true;
        }
        ArrayList<CourseAttachment> images = info.getAttachments();
        if (images != null && !images.isEmpty()) {
            int i = 0;
            for (CourseAttachment a : images) {
                if (StringUtils.isEqual(msgJson, a.getRemoteUrl())) {
                    Intent intent = ViewImages.createIntent(getActivity(), info.getMsgId(), i);
                    ViewImages.setSaveEnabled(intent, true);
                    ViewImages.setShowIndicator(intent);
                    startActivity(intent);
                    return true;
                }
                i++;
            }
            return false;
        }
        return false;
    }

    @Override
    public String getItemTitle(Object obj) {
        return ((CompactInfoSource.Option) obj).getTitle();
    }

    @Override
    public void onNoopItem(String itemId) {
    }

    /**
     * Submits an audit with code "5" and shows progress until the response.
     */
    @Override
    public void submitCancel(String requestId, String description) {
        ensureResultHandler();
        showProgress(getString(R.string.submitting_data), true);
        getTransportService().submitAudit(groupNumber, requestId, UserInfo.getInstance().getUserId(),
                "5", description, 4, new ResponseCallback(this), null);
    }

    @Override
    public String getItemSubtitle(Object obj) {
        return ((CompactInfoSource.Option) obj).getSubtitle();
    }

    /**
     * Opens the multi-select member picker with request 4099, blocks footer back handling, and
     * remembers the input position that triggered it. Nothing happens without a group id.
     */
    @Override
    public void onAddMember(int position) {
        if (!StringUtils.isEmpty(groupId)) {
            footerReady = false;
            startActivityForResult(GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, true, null, null), 4099);
            atInsertPosition = position;
        }
    }

    public void onLink(String linkText, String linkHref) {
        onReplyTo(linkText, linkHref);
    }

    @Override
    public void onFooterPanelHidden(int inputMethodHeight) {
    }

    /**
     * Stop events for any item other than the one playing are ignored.
     */
    @Override
    public void onAudioStop(String audioUrl, String type) {
        if (audioUrl.equals(playingId)) {
            clearAudioPlayback();
        }
    }

    public int getItemType(Object row) {
        return ((CourseAttachment) row).getStatus();
    }

    /**
     * Runs the work that observers and delayed posts trigger: 4098 reloads and rebinds the message
     * and finishes the activity if its row is gone; 4100 clears suppressReload; 4101 recomputes
     * delete rights; 4102 re-evaluates the footer. The 4102 message is handled here, apart from
     * request code 4102 in onActivityResult. Always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 4098: {
                CompactInfoSource message = loadMessageFromDb();
                if (message == null) {
                    getActivity().finish();
                    break;
                }
                FragmentActivity context = getActivity();
                final String ID = UserInfo.getInstance().getUserId();
                ArrayList<CompactInfoSource> source = new ArrayList<>();
                source.add(message);
                String[] messageIds = {message.getMsgId()};
                // The one-element list only carries the message into the ChatLoader calls; it is
                // cleared afterwards and the message object itself is bound. This reload also
                // fills like users, which the first load in onActivityCreated does not.
                ChatLoader.fillReplies((Context) context, groupInfoUri, messageIds, ID, source, (ChatLoader.ReplyListener) null);
                ChatLoader.fillLikes(context, msgUri, messageIds, ID, true, source, null);
                ChatLoader.fillLikeUsers(context, groupInfoUri, ID, source, true, null, null);
                ChatLoader.fillReadStates(context, groupMembersUri, messageIds, ID, source);
                ChatLoader.loadExtras(context, ReplyTable.CONTENT_URI, messageIds, ID, source);
                ChatLoader.fillAttachments((Context) context, AttachmentTable.CONTENT_URI, messageIds, ID, source,
                        (ChatLoader.AttachmentListener) null);
                source.clear();

                info = message;
                bindMessage(info);
                break;
            }
            case 4100:
                suppressReload = false;
                break;
            case 4101:
                refreshCanDelete();
                break;
            case 4102:
                // The footer is shown only when review is off for the group and the message's
                // reply flag is not "0", the same rule onActivityCreated applies.
                reviewEnabled = !GroupExtraDao.queryBoolean(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, "m_group_is_review");
                if (reviewEnabled && info != null && !"0".equals(info.getReplyFlag())) {
                    UserInfo.checkLogin();
                    footerPanel.setVisibility(View.VISIBLE);
                    break;
                }
                footerPanel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return false;
    }

    public String getItemMsgType(Object row) {
        return ((CourseAttachment) row).getType();
    }

    public long getItemTime(Object row) {
        // Reports the attachment's size string parsed as a number, 0 when unparsable, as the item
        // time.
        return parseMessageId((CourseAttachment) row);
    }

    @Override
    public void onAudioStopped(String audioUrl) {
        clearAudioPlayback();
    }

    public String getContentText(Object row) {
        return ((CourseAttachment) row).getName();
    }

    public String getSendTimeText(Object row) {
        // Returns the extension derived from the attachment's name by CacheHelper.getExtension.
        return CacheHelper.getExtension(((CourseAttachment) row).getName());
    }

    @Override
    public long getDuration(Object row) {
        // Reports the duration with the size-string fallback of getAudioDuration.
        return getAudioDuration((CourseAttachment) row);
    }

    /**
     * Main setup once the view exists. It depends on onCreate's arguments and onViewCreated's
     * views, returns early when finished is set, and finishes the activity when the message row is
     * missing.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (finished) {
            return;
        }

        reviewEnabled = !GroupExtraDao.queryBoolean(getActivity(), UserInfo.getInstance().getUserId(), groupNumber, "m_group_is_review");

        ensureResultHandler();

        if (contentUri == null) {
            contentUri = MessageService2.getMessageUri(groupNumber);
        }
        CompactInfoSource message = loadMessageFromDb();
        if (message == null) {
            getActivity().finish();
            return;
        }

        UserInfo.getInstance().getAccount();

        UiHelper.setRightButton(getView(), R.drawable.ic_more, this);

        // Replies target the shown message from here on, so the currentReplyId fallback in the
        // send paths applies only while this stays empty.
        replyMsgId = msgId;
        repliesAdapter = new ReplyListAdapter(getActivity());
        // Reply avatars are clickable only in group type "5".
        if ("5".equals(groupType)) {
            repliesAdapter.setItemClickListener(this);
        }
        listView.setAdapter(repliesAdapter);
        if (msgUri == null) {
            msgUri = MessageService2.getLikeUri();
        }

        if (groupMembersUri == null) {
            groupMembersUri = MessageService2.memberUri();
        }

        if (groupInfoUri == null) {
            groupInfoUri = MessageService2.getReplyUri();
        }

        final Context context = getActivity();
        final String ID = UserInfo.getInstance().getUserId();
        ArrayList<CompactInfoSource> sampleList = new ArrayList<>();
        sampleList.add(message);
        String[] messageIds = new String[]{message.getMsgId()};
        ChatLoader.fillReplies(context, groupInfoUri, messageIds, ID, sampleList, (ChatLoader.ReplyListener) null);
        ChatLoader.fillAttachments(context, AttachmentTable.CONTENT_URI, messageIds, ID, sampleList,
                (ChatLoader.AttachmentListener) null);
        ChatLoader.fillLikes(context, msgUri, messageIds, ID, true, sampleList, null);
        ChatLoader.fillReadStates(context, groupMembersUri, messageIds, ID, sampleList);
        ChatLoader.loadExtras(context, ReplyTable.CONTENT_URI, messageIds, ID, sampleList);
        sampleList.clear();

        info = message;
        String lt = info.getType();
        if (!StringUtils.isEmpty(info.getTitle())) {
            // The screen title switches to the message title for these types, replacing the group
            // name set in onViewCreated.
            if ("1035".equals(lt) || "1060".equals(lt) || "1067".equals(lt) || "1023".equals(lt) || "1024".equals(lt) ||
                    "1025".equals(lt) || "1026".equals(lt) || "1027".equals(lt) || "1028".equals(lt) || "1041".equals(lt) || "8000".equals(lt)) {
                UiHelper.setTitle(this, info.getTitle());
            }
        }

        // These collections and textSize must exist before bindMessage, which reads textSize and
        // passes failedLoadUrls and headerViews to the card.
        replyViews = new HashMap<>();

        replyMarginTop = getResources().getDimensionPixelOffset(R.dimen.card_message_list_item_replies_view_margin_top);

        textSize = FaceParser.FaceSize.getContentSize(getActivity());

        failedLoadUrls = new ArrayList<>();
        headerViews = new ArrayList<>();
        bindMessage(message);

        String replyId = positionToReplyId;
        if (!StringUtils.isEmpty(replyId)) {
            ArrayList<CompactInfoSource.Reply> replies = message.getReplies();
            if (replies != null && !replies.isEmpty()) {
                for (CompactInfoSource.Reply r : replies) {
                    if (replyId.equals(r.getId())) {
                        break;
                    }
                }
            }
        }

        refreshCanDelete();

        // Observers are registered with notifyForDescendants true, so changes to child URIs also
        // trigger a reload, delete-rights check or footer check.
        ContentResolver cr = getActivity().getContentResolver();
        if (messageObserver == null) {
            messageObserver = new MessageObserver(handler);
            cr.registerContentObserver(MessageService2.getMessageItemUri(groupNumber, msgId), true, messageObserver);
        }

        if (permissionObserver == null) {
            permissionObserver = new PermissionObserver(handler);
            cr.registerContentObserver(GroupMemberTable.CONTENT_URI, true, permissionObserver);
        }

        if (reviewObserver == null) {
            reviewObserver = new ReviewStateObserver(handler);
            cr.registerContentObserver(GroupExtraTable.CONTENT_URI, true, reviewObserver);
        }

        UserInfo.checkLogin();
        // The message is refreshed from the server and, since onCreate always enables replies, the
        // first reply page is requested from start id 0.
        getTransportService().loadMessage(msgId, groupNumber, UserInfo.getInstance().getUserId(), new ResponseCallback(this));
        if (replyListEnabled) {
            getTransportService().loadReplies(msgId, UserInfo.getInstance().getUserId(), 0L, new ResponseCallback(this));
        }

        UserInfo.checkLogin();
        // Marks the message read only for these types and only while its state is 0.
        if (("1006".equals(lt)
                || ("1002".equals(lt) && StringUtils.isEmpty(message.getSubType()))
                || "0".equals(lt)
                || StringUtils.isEmpty(lt)
                || "1068".equals(lt)
                || MessageService2.isUnreadType(lt)) && message.getState() == 0) {
            MessageService2.getInstance(context.getApplicationContext())
                    .markRead(groupNumber, new String[]{msgId}, ID, 4, contentUri, new ResponseCallback(this));
        }

        // Initial footer visibility follows the same rule as handler message 4102.
        if (reviewEnabled && !"0".equals(message.getReplyFlag())) {
            UserInfo.checkLogin();
            footerPanel.setVisibility(View.VISIBLE);
        } else {
            footerPanel.setVisibility(View.GONE);
        }

        AsyncTaskCompat.executeParallel(new NoticeRefreshTask(this), getActivity().getApplicationContext(), groupNumber,
                UserInfo.getInstance().getUserId());

        // The sync check and its follow-up run on a parallel AsyncTask with (context, msgId,
        // groupNumber, userId) in that order.
        if (MessageService2.needsSync(info)) {
            AsyncTaskCompat.executeParallel(new BackgroundSendTask(),
                    getActivity().getApplicationContext(),
                    msgId, groupNumber,
                    UserInfo.getInstance().getUserId()
            );
        }
    }

    /**
     * Non-OK results only refresh the input after the @ picker (4099) and go to the superclass. OK
     * results: 4097 assigns members, 4099 inserts @ mentions, 4102 sends picked images, 32769
     * completes a sign-out at a chosen place; other codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 4099) {
                refreshInputLater();
            }
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 4097: {
                // The picked person comes back as JSON in "text"; the ids and names saved in
                // onMembersSelected are assigned to that person.
                String s = data.getStringExtra("text");
                if (!StringUtils.isEmpty(s)) {
                    UserInfo2 user = UserInfo2.fromJson(s);
                    if (user != null) {
                        ensureResultHandler();
                        showProgress(getString(R.string.submitting_data), true);
                        getTransportService().assignMember(groupNumber, selectedMemberId, UserInfo.getInstance().getUserId(),
                                user.getId(), selectedMemberName, 4, new ResponseCallback(this), null);
                    }
                }
                break;
            }
            case 4099: {
                // A missing intent or empty text forgets the trigger position and only refreshes
                // the input.
                if (data == null) {
                    atInsertPosition = -1;
                    refreshInputLater();
                    break;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    atInsertPosition = -1;
                    refreshInputLater();
                    break;
                }

                // The picker returns a JSON list of UserInfo2; a parse failure is logged and
                // treated as an empty selection.
                Type listType = new MessageListTypeToken(this).getType();
                ArrayList atList;
                try {
                    atList = (ArrayList) JsonHelper.getGson().fromJson(text, listType);
                } catch (Exception ex) {
                    AppLogger.logError("ViewOfficalAccountMessageFragment", "at fromJson error", ex);
                    atList = null;
                }

                if (atList == null || atList.isEmpty()) {
                    refreshInputLater();
                    break;
                }

                StringBuilder sb = new StringBuilder();

                // Entries without an id or a name are skipped; each kept entry becomes at-text
                // from AtHelper.buildAtText.
                for (UserInfo2 user : (ArrayList<UserInfo2>) atList) {
                    if (user != null) {
                        String uId = user.getId() != null ? String.valueOf(user.getId()) : null;
                        String name = user.getName();
                        if (!StringUtils.isEmpty(uId) && !StringUtils.isEmpty(name)) {
                            sb.append(AtHelper.buildAtText(name, uId, true));
                        }
                    }
                }
                if (sb.length() > 0) {
                    // The mention text replaces the selection or goes in at the caret, then the
                    // one character at atInsertPosition is removed; "hi @" with the caret at 4 and
                    // atInsertPosition 3 becomes "hi " followed by the mention text.
                    boolean hasTemp = atInsertPosition >= 0;
                    int selStart = inputEdit.getSelectionStart();
                    int selEnd = inputEdit.getSelectionEnd();
                    if (selStart == selEnd) {
                        inputEdit.getText().insert(selStart, sb.toString());
                        if (hasTemp) {
                            inputEdit.getText().delete(atInsertPosition, atInsertPosition + 1);
                        }
                    } else {
                        inputEdit.getText().replace(selStart, selEnd, sb.toString());
                        if (hasTemp) {
                            inputEdit.getText().delete(atInsertPosition, atInsertPosition + 1);
                        }
                    }
                    refreshInputLater();
                    atInsertPosition = -1;
                } else {
                    refreshInputLater();
                }
                break;
            }
            case 4102:
                handleCaptureResult(data);
                break;
            case 32769:
                if (data != null) {
                    // Missing extras default to coordinates 0 and 0.
                    double longitude = data.getDoubleExtra("longitude", 0);
                    double latitude = data.getDoubleExtra("latitude", 0);
                    String address = data.getStringExtra("address");
                    LocationInfo location = new LocationInfo();
                    location.setLongitude(String.valueOf(longitude));
                    location.setLatitude(String.valueOf(latitude));
                    location.setAddress(address);
                    if (signOutMessage == null) {
                        hideProgress();
                        break;
                    }
                    CompactInfoSource.Location target = signOutMessage.getLocation();
                    // A place farther than 500 from the message's location fails before any
                    // progress is shown or anything is sent.
                    if (GeoUtils.getDistance(Double.parseDouble(target.getLatitude()), Double.parseDouble(target.getLongitude()),
                            latitude, longitude) > 500.0) {
                        showToast(R.string.sign_out_fail_toast);
                        break;
                    }
                    showProgress(getString(R.string.sign_out_loading), false);

                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setType("1033");
                    chatMessage.setMsgId(Long.valueOf(signOutMessage.getMsgId()));
                    chatMessage.setGroupNumber(groupNumber);
                    chatMessage.setLocation(location);
                    MessageService2.getInstance(getActivity().getApplicationContext())
                            .sendMessage(chatMessage, UserInfo.getInstance().getUserId(), 4, new ResponseCallback(this),
                                    MessageService2.getMessageUri(groupNumber));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Single click handler for the header card, the rating dialog, the send button and reply
     * avatars, dispatched by view id; most branches read the message that bindMessage stored as
     * the view's tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                closeSelf();
                break;
            case R.id.title_right_img_btn:
            case R.id.more:
                showMessageMenu();
                break;

            case R.id.like: {
                if (groupNumber != null) {
                    CompactInfoSource item = (CompactInfoSource) v.getTag();
                    if (item != null) {
                        String id = item.getMsgId();
                        if (!StringUtils.isEmpty(id)) {
                            int type = item.getSendStatus();
                            // Likes are skipped for send statuses -13, -12 and -14; a returned
                            // result sets the button's selected state and plays the animation only
                            // when liked.
                            if (-13 != type && -12 != type && -14 != type) {
                                MessageService2.LikeResult result = getTransportService().like(id, groupNumber,
                                        UserInfo.getInstance().getUserId(), 4, contentUri, this);
                                if (result != null) {
                                    if (result.isLiked()) {
                                        v.setSelected(true);
                                        if (likeAnimator == null) {
                                            likeAnimator = new LikeAnimator(getActivity());
                                        }
                                        likeAnimator.play(keyboardLayout, v);
                                    } else {
                                        v.setSelected(false);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }

            case R.id.avatar: {
                CompactInfoSource messageItem = (CompactInfoSource) v.getTag();
                if (messageItem != null && groupNumber != null) {
                    // The variable holds the message type. The same type list as in bindMessage
                    // chooses between the account's message stream (view type 2) and the sender's
                    // profile.
                    String senderId = messageItem.getType();
                    if (!StringUtils.isEmpty(senderId)
                            && !"1068".equals(senderId) && !"1035".equals(senderId) && !"1023".equals(senderId) && !"1024".equals(senderId) &&
                            !"1025".equals(senderId) && !"1026".equals(senderId) && !"1027".equals(senderId) && !"1028".equals(senderId) && !"1041".equals(senderId)
                            && !"8000".equals(senderId)) {
                        ChatFragment.ChatParams builder = new ChatFragment.ChatParams(groupId, groupNumber, groupType, groupName);
                        builder.setViewType(2);
                        builder.setMessageType(senderId);
                        String senderNumber = messageItem.getMsgId();

                        String gn = groupNumber;
                        // The account is looked up only when no id is cached yet; without one the
                        // search subtitle falls back to the category name of this message.
                        if (StringUtils.isEmpty(cachedTag)) {
                            OfficialAccount member = AppManager.queryApp(getActivity(), gn, senderId,
                                    UserInfo.getInstance().getUserId());
                            if (member != null) {
                                cachedName = member.getName();
                                cachedAvatar = member.getAvatar();
                                cachedTag = member.getId();
                            }
                        }
                        if (StringUtils.isEmpty(cachedTag)) {
                            builder.setSubtitle(MessageDao.queryCategoryName(getActivity(), contentUri,
                                    senderNumber,
                                    UserInfo.getInstance().getUserId()));
                        }

                        startActivity(SearchMessage.createIntent(getActivity(), builder));
                    } else {
                        startActivity(PersonInfo.newIntent(getActivity(), messageItem.getUserId(), groupNumber,
                                messageItem.getUserName(), false));
                    }
                }
                break;
            }

            case R.id.name: {
                CompactInfoSource messageItem = (CompactInfoSource) v.getTag();
                if (messageItem != null) {
                    onReplyTo(messageItem.getUserId(), messageItem.getUserName());
                }
                break;
            }

            // Clears any person target so the reply goes to the message itself, then switches the
            // input to this message's draft and hint; skipped for send statuses -13, -12 and -14.
            case R.id.reply: {
                if (groupNumber != null) {
                    CompactInfoSource messageItem = (CompactInfoSource) v.getTag();
                    if (messageItem != null) {
                        String id = messageItem.getMsgId();
                        if (!StringUtils.isEmpty(id)) {
                            int type = messageItem.getSendStatus();
                            if (-13 != type && -12 != type && -14 != type) {
                                replyToUserId = null;
                                replyToName = null;
                                switchReplyTarget(id);

                                if (inputEdit != null) {
                                    inputEdit.setHint(R.string.reply_footer_panel_hint_text);
                                }
                            }
                        }
                    }
                }
                break;
            }

            // Sends the trimmed text, with at-mentions converted by parseAtText and their user ids
            // attached. It follows the same target rules and id parsing as sendMediaReply, and
            // whitespace-only input sends nothing.
            case R.id.btn_ok: {
                if (groupNumber != null && inputEdit != null) {
                    Editable e = inputEdit.getText();
                    String text = e.toString().trim();
                    if (text.length() > 0) {
                        String replyId = replyMsgId;
                        if (StringUtils.isEmpty(replyId)) {
                            replyId = currentReplyId;

                            if (StringUtils.isEmpty(replyId)
                                    || replyId.contains(":")) {
                                return;
                            }
                        }

                        String userId = UserInfo.getInstance().getUserId();
                        ReplyItem replyItem = new ReplyItem();
                        ArrayList<String> foundUserIds = new ArrayList<>();
                        String s = AtHelper.parseAtText(e, foundUserIds);
                        if (s != null) {
                            text = s.trim();
                        }
                        if (!foundUserIds.isEmpty()) {
                            replyItem.setAtUserIds(foundUserIds);
                        }
                        try {
                            replyItem.setMsgId(Long.valueOf(replyId));
                            if (!StringUtils.isEmpty(replyToUserId)) {
                                replyItem.setToUserId(Long.valueOf(replyToUserId));
                            }
                        } catch (NumberFormatException ex) {
                            AppLogger.logError("ViewOfficalAccountMessageFragment", "onReplyAction error", ex);
                            return;
                        }
                        if (replyItem.getToUserId() != null) {
                            replyItem.setToUserName(replyToName);
                        }
                        replyItem.setGroupNumber(groupNumber);
                        replyItem.setContent(text);
                        CacheHelper.prepareReply(replyItem);
                        GroupMember member = GroupMember.query(getActivity(), groupNumber,
                                UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
                        if (member != null) {
                            replyItem.setUserName(member.getName());
                            replyItem.setAvatar(member.getAvatar());
                        }
                        inputEdit.setText("");
                        footerPanel.hidePanels();

                        getTransportService().sendReply(replyItem, userId, new ResponseCallback(this));
                    }
                }
                break;
            }

            // Type "1018" opens the example screen; other types open the message URL, or its share
            // URL, with the last openUrl argument true only for type "1003".
            case R.id.card_link_item: {
                CompactInfoSource messageItem = (CompactInfoSource) v.getTag();
                if (messageItem != null) {
                    int type = messageItem.getSendStatus();
                    if (-12 != type && -13 != type && -14 != type) {
                        String s = messageItem.getType();
                        if ("1018".equals(s)) {
                            Intent i = Example.createIntent(getActivity(), messageItem.getMsgId(), groupNumber,
                                    getString(R.string.example_detail_title));
                            Example.markCommonExample(i);
                            startActivity(i);
                        } else {
                            String url = messageItem.getUrl();
                            if (StringUtils.isEmpty(url)) {
                                url = messageItem.getShareUrl();
                            }
                            if (!StringUtils.isEmpty(url)) {
                                if ("1003".equals(s)) {
                                    UiHelper.openUrl(this, getActivity(), url, null, true);
                                } else {
                                    UiHelper.openUrl(this, getActivity(), url, null, false);
                                }
                            }
                        }
                    }
                }
                break;
            }

            // Reads info directly, so it needs a loaded message. Type "1072" opens the member's
            // stream, "1033" and "1002" use the card id, and "1001", "1039" and "1063" use the
            // message URL; each returns when its id is empty. Other types open the type's message
            // search.
            case R.id.business_name: {
                String ft = info.getType();
                if ("1072".equals(ft)) {
                    GroupInfo3 gi = info.getGroupInfo();
                    if (gi == null) {
                        return;
                    }
                    ResourceListResponse.MemberItem item = gi.getMember();
                    if (item == null || item.getId() == null) {
                        return;
                    }

                    String userId = String.valueOf(item.getId());
                    ChatFragment.ChatParams builder = new ChatFragment.ChatParams(groupId, groupNumber, groupType, groupName, info.getTitle(), userId);
                    builder.setViewType(5);
                    builder.setMessageType(ft);
                    builder.setJson(info.getJson());
                    startActivity(SearchMessage.createIntent(getActivity(), builder));
                } else {
                    if ("1033".equals(ft) || "1002".equals(ft)) {
                        String cardId = info.getCardId();
                        if (!StringUtils.isEmpty(cardId)) {
                            ChatFragment.ChatParams builder = new ChatFragment.ChatParams(groupId, groupNumber, groupType, groupName, info.getTitle(), cardId);
                            builder.setViewType(5);
                            builder.setMessageType(ft);
                            startActivity(SearchMessage.createIntent(getActivity(), builder));
                        }
                        return;
                    }
                    if ("1001".equals(ft) || "1039".equals(ft) || "1063".equals(ft)) {
                        String cardId = info.getUrl();
                        if (!StringUtils.isEmpty(cardId)) {
                            ChatFragment.ChatParams builder = new ChatFragment.ChatParams(groupId, groupNumber, groupType, groupName, info.getTitle(), cardId);
                            builder.setViewType(5);
                            builder.setMessageType(ft);
                            startActivity(SearchMessage.createIntent(getActivity(), builder));
                        }
                        return;
                    }
                }
                ChatFragment.ChatParams builder = new ChatFragment.ChatParams(groupId, groupNumber, groupType, groupName);
                builder.setViewType(2);
                builder.setMessageType(info.getType());
                startActivity(SearchMessage.createIntent(getActivity(), builder));
                break;
            }

            // An ActionItem in tag_obj goes to CacheHelper.handleAction; otherwise the bound
            // message's type picks a screen, and types matched by no branch fall through to a
            // server call with progress.
            case R.id.action_item: {
                Object tag = v.getTag(R.id.tag_obj);
                if (tag instanceof ActionItem) {
                    CacheHelper.handleAction((ActionItem) tag, this, groupId, groupNumber, groupName, groupType);
                } else {
                    CompactInfoSource item1 = (CompactInfoSource) v.getTag();
                    if (item1 != null) {
                        String langType = item1.getType();
                        if ("1018".equals(langType) || "1013".equals(langType)) {
                            Intent intent = Example.createIntent(getActivity(), item1.getMsgId(), groupNumber,
                                    getString(R.string.example_detail_title));
                            Example.markCommonExample(intent);
                            Example.putGroupType(intent, groupType);
                            startActivity(intent);
                        } else if ("1032".equals(langType)) {
                            // Only the first action target supplies the student name and id; a
                            // null target leaves the name empty.
                            List<CompactInfoSource.Target> list = item1.getActions();
                            if (list != null && !list.isEmpty()) {
                                CompactInfoSource.Target data = list.get(0);
                                String title = "";
                                String studentId = "";
                                if (data != null) {
                                    title = StringUtils.nullToEmpty(data.getName());
                                    studentId = data.getId();
                                }

                                String msg = item1.getTitle();
                                String id = item1.getMsgId();
                                startActivity(TeacherEncourage.newIntent(getActivity(),
                                        msg, id, studentId, groupNumber, title, contentUri));
                            }
                        } else if ("1040".equals(langType)) {
                            // no action for this type
                        } else if ("1047".equals(langType)) {
                            String from = item1.getUserId();
                            int notPublishable = item1.getState();

                            // Users other than role "2" and not the sender open the answer screen
                            // while the state is not 1 and the result screen once it is 1; role
                            // "2" and the sender open PraxisAnswerTeacher.
                            if (!"2".equals(userRole) && !StringUtils.matches(from, UserInfo.getInstance().getUserId())
                                    && 1 != notPublishable) {
                                startActivity(PraxisAnswer.newIntent(getActivity(), groupNumber, item1.getMsgId()));
                            } else if (!"2".equals(userRole) && !StringUtils.matches(from, UserInfo.getInstance().getUserId())) {
                                startActivity(PraxisAnswerResult.newIntent(getActivity(), item1.getMsgId(), groupNumber));
                            } else {
                                startActivity(PraxisAnswerTeacher.newIntent(getActivity(), item1.getMsgId(), groupNumber));
                            }
                        } else if ("1004".equals(langType) ||
                                "1003".equals(langType) || "1042".equals(langType) || "url".equals(item1.getSubType()) || "1064".equals(item1.getSubType())) {
                            String s = item1.getUrl();
                            if (StringUtils.isEmpty(s)) {
                                s = item1.getShareUrl();
                            }
                            if (!StringUtils.isEmpty(s)) {
                                if ("1003".equals(langType) || "1004".equals(langType)) {
                                    UiHelper.openUrl(this, getActivity(), s, null, true);
                                } else {
                                    UiHelper.openUrl(this, getActivity(), s, null, false);
                                }
                            }
                        } else if ("1033".equals(langType)) {
                            // The message is kept in signOutMessage before the place picker opens,
                            // because the 32769 result and onLocationResult compare against its
                            // location.
                            signOutMessage = item1;
                            Intent intent = BaseSearchLocation.createIntent(getActivity());
                            intent.putExtra("title", getString(R.string.sign_out_address_title));
                            startActivityForResult(intent, 32769);
                        } else if ("1059".equals(langType)) {
                            // Role "2", the sender, or state 1 opens the recite list; anyone else
                            // opens the detail for this message.
                            if ("2".equals(userRole) || StringUtils.isEqual(UserInfo.getInstance().getUserId(), item1.getUserId())
                                    || item1.getState() == 1) {
                                ChatFragment.ChatParams builder = new ChatFragment.ChatParams(groupId, groupNumber, groupType, groupName);
                                builder.setViewType(7);
                                builder.setMsgId(item1.getMsgId());

                                startActivity(ReciteMessage.buildIntent(getActivity(), builder));
                            } else {
                                startActivity(ReciteMessageDetail.buildIntent(getActivity(), groupId, groupNumber,
                                        groupType, groupName, item1.getMsgId()));
                            }
                        } else if ("1002".equals(langType)) {
                            // With no subtype, a message without a URL opens grading and one with
                            // a URL opens it as a web page; with a subtype the same role rule as
                            // "1059" applies, and the detail screen depends on subtype "1002" or
                            // "1067".
                            if (StringUtils.isEmpty(item1.getSubType())) {
                                String s = item1.getUrl();
                                if (StringUtils.isEmpty(s)) {
                                    startActivity(PublishHomeWorkGrade.newIntent(getActivity(), item1.getMsgId(), groupNumber));
                                } else {
                                    Intent intent = ViewWebPage.newIntent(getActivity(), null, s);
                                    ViewWebPage.setShowMenu(intent);
                                    startActivity(intent);
                                }
                            } else if ("2".equals(userRole) || StringUtils.isEqual(UserInfo.getInstance().getUserId(), item1.getUserId())
                                    || item1.getState() == 1) {
                                ChatFragment.ChatParams builder = new ChatFragment.ChatParams(groupId, groupNumber, groupType, groupName);
                                builder.setViewType(7);
                                builder.setMsgId(item1.getMsgId());

                                startActivity(ReciteMessage.buildIntent(getActivity(), builder));
                            } else {
                                String s = item1.getSubType();
                                if ("1002".equals(s)) {
                                    startActivity(ReciteMessageDetail.buildIntent(getActivity(), groupId, groupNumber,
                                            groupType, groupName, item1.getMsgId()));
                                } else if ("1067".equals(s)) {
                                    startActivity(ImgTextHomeworkMessageDetail.newIntent(getActivity(), groupId, groupNumber,
                                            groupType, groupName, item1.getMsgId()));
                                }
                            }
                        } else {
                            ensureResultHandler();
                            showProgress(getString(R.string.submitting_data), true);

                            if ("1020".equals(langType)) {
                                // Type "1020" flips the state: state 1 sends flag 0 and any other
                                // state sends 1; every other unmatched type is marked read.
                                int flag = item1.getState() == 1 ? 0 : 1;
                                getTransportService().toggleMessageState(groupNumber, item1.getMsgId(),
                                        UserInfo.getInstance().getUserId(), flag, 4, null, new ResponseCallback(this));
                            } else {
                                getTransportService().markRead(groupNumber, new String[]{item1.getMsgId()},
                                        UserInfo.getInstance().getUserId(), 4, null, new ResponseCallback(this));
                            }
                        }
                    }
                }
                break;
            }

            case R.id.vote_title: {
                // Vote titles do nothing in group types 8, 9 and 10.
                if ("9".equals(groupType) || "10".equals(groupType) || "8".equals(groupType)) {
                    return;
                }

                CompactInfoSource compactInfoSource = (CompactInfoSource) v.getTag();
                if (compactInfoSource != null) {
                    String id = compactInfoSource.getMsgId();
                    String langType = compactInfoSource.getType();
                    // Type "1047" does nothing; "1013" opens its questionnaire result page and
                    // other types open the read-member list.
                    if (!"1047".equals(langType)) {
                        if ("1013".equals(langType)) {
                            Intent intent = ViewWebPage.newIntent(getActivity(), null,
                                    UrlBuilder.buildUrl("/rest/questionnaire/query/result/%1$s", id));
                            ViewWebPage.setShowMenu(intent);
                            startActivity(intent);
                        } else {
                            startActivity(ReadMember.buildIntent(getActivity(), id, groupNumber, compactInfoSource.getType()));
                        }
                    }
                }
                break;
            }

            case R.id.rating_count: {
                CompactInfoSource tag = (CompactInfoSource) v.getTag();
                if (tag != null) {
                    // A new dialog is built on every tap with five whole-star steps starting at 0,
                    // and the message is put on the ok button so the ok branch knows what is
                    // rated.
                    ratingDialog = new Dialog(getActivity(), R.style.dialog);
                    View v1 = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_course, null);
                    ratingBar = (RatingBar) v1.findViewById(R.id.rating_bar);
                    ratingBar.setNumStars(5);
                    ratingBar.setRating(0.0f);
                    ratingBar.setStepSize(1.0f);
                    ratingBar.setOnRatingBarChangeListener(new NoticeRatingListener(this));
                    v1.findViewById(R.id.cancel).setOnClickListener(this);
                    v1.findViewById(R.id.ok).setTag(tag);
                    v1.findViewById(R.id.ok).setOnClickListener(this);
                    ratingDialog.setContentView(v1);
                    ratingDialog.setOnDismissListener(this);
                    ratingDialog.show();
                }
                break;
            }

            case R.id.ok: {
                CompactInfoSource tag = (CompactInfoSource) v.getTag();
                if (tag != null && ratingBar != null) {
                    float rating = ratingBar.getRating();
                    // A zero rating only shows a toast and keeps the dialog open.
                    if (rating == 0.0f) {
                        showToast(R.string.evaluate_score_empty_toast);
                    } else {
                        if (ratingDialog != null && ratingDialog.isShowing()) {
                            ratingDialog.dismiss();
                        }

                        showProgress(getString(R.string.submitting_data), true);

                        String langType = tag.getType();
                        // Types "1060" and "1067" submit to the homework score path and every
                        // other type to the subject score path.
                        String url = "1060".equals(langType) || "1067".equals(langType) ? "/rest/homework/score.json" : "/rest/subjectmerge/score.json";
                        getTransportService().submitScore(tag.getMsgId(), groupNumber, rating, null,
                                UserInfo.getInstance().getUserId(), url, new ResponseCallback(this));
                    }
                }
                break;
            }

            case R.id.cancel:
                if (ratingDialog != null && ratingDialog.isShowing()) {
                    ratingDialog.dismiss();
                }
                break;

            case R.id.category_name: {
                CompactInfoSource tag = (CompactInfoSource) v.getTag();
                MessageCardEventUtil.openSearchMessage(this, getActivity(), tag, groupId, groupNumber, groupName, groupType);
                break;
            }

            case R.id.live_small_icon:
            case R.id.live_icon: {
                CompactInfoSource tag = (CompactInfoSource) v.getTag();
                if (tag != null) {
                    int type = tag.getSendStatus();
                    // Live screens are not opened for send statuses -14, -12 and -13.
                    if (-14 != type && -12 != type && -13 != type) {
                        startActivity(ChannelMain.newIntent(getActivity(), tag.getMsgId(), groupId, groupNumber));
                    }
                }
                break;
            }

            case R.id.icon: {
                // Reply avatars use id icon and carry their ReplyItem as the tag, set in the
                // adapter.
                ReplyItem replyItem = (ReplyItem) v.getTag();
                if (replyItem != null) {
                    startActivity(SchoolPersonInfo.buildIntent(getActivity(), groupNumber, groupId,
                            String.valueOf(replyItem.getUserId()), replyItem.getAvatar(), replyItem.getUserName()));
                }
                break;
            }

            case R.id.client: {
                CompactInfoSource messageItem = (CompactInfoSource) v.getTag();
                MessageCardEventUtil.openClientInfo(this, getActivity(), messageItem, groupNumber);
                break;
            }

            case R.id.give_greeting_card_as_present: {
                CompactInfoSource messageItem = (CompactInfoSource) v.getTag();
                MessageCardEventUtil.openGreetingCardSelect(this, getActivity(), messageItem, groupNumber);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Reads the launch arguments. With neither group number nor message id the activity finishes
     * and finished makes the later lifecycle steps return early. Replies are always enabled here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            groupId = arguments.getString("group_id");
            groupNumber = arguments.getString("group_number");
            groupType = arguments.getString("group_type");
            groupName = arguments.getString("group_name");
            msgId = arguments.getString("msg_id");
            contentUri = (Uri) arguments.getParcelable("content_uri");
            positionToReplyId = arguments.getString("position_to_reply_id");
        }
        if (StringUtils.isEmpty(groupNumber) && StringUtils.isEmpty(msgId)) {
            finished = true;
            getActivity().finish();
        }
        UserInfo.checkLogin();
        replyListEnabled = true;
    }

    /**
     * Releases everything tied to the view: observers are unregistered and nulled, menus released
     * and nulled so they are rebuilt on a new view, dialogs dismissed, and cached lists cleared.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (replyViews != null) {
            Collection<ArrayList<View>> arrayListCollection = replyViews.values();
            if (arrayListCollection != null && !arrayListCollection.isEmpty()) {
                for (ArrayList<View> list : arrayListCollection) {
                    if (list != null) {
                        list.clear();
                    }
                }
            }
            replyViews.clear();
        }

        if (headerViews != null) {
            headerViews.clear();
        }

        if (failedLoadUrls != null) {
            failedLoadUrls.clear();
        }

        if (likeAnimator != null) {
            likeAnimator.release();
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        if (shareHelper != null) {
            // The share SDK is stopped only when a ShareHelper was created in this view's
            // lifetime.
            ShareSDK.stopSDK(getActivity());
            shareHelper = null;
        }

        ContentResolver cr = getActivity().getContentResolver();
        if (messageObserver != null) {
            cr.unregisterContentObserver(messageObserver);
            messageObserver = null;
        }

        if (permissionObserver != null) {
            cr.unregisterContentObserver(permissionObserver);
            permissionObserver = null;
        }

        if (reviewObserver != null) {
            cr.unregisterContentObserver(reviewObserver);
            reviewObserver = null;
        }

        if (copyMenu != null) {
            copyMenu.release();
            copyMenu = null;
        }

        if (replyDrafts != null) {
            replyDrafts.clear();
        }

        if (longPressMenu != null) {
            longPressMenu.release();
            longPressMenu = null;
        }

        if (cardMenu != null) {
            cardMenu.release();
            cardMenu = null;
        }

        if (ratingDialog != null) {
            if (ratingDialog.isShowing()) {
                ratingDialog.dismiss();
            }
            ratingDialog = null;
        }

        if (mediaItems != null) {
            mediaItems.clear();
            mediaItems = null;
        }

        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Tapping one's own reply opens the long-press menu. Tapping someone else's named reply
     * targets that person under the key "msgId:userId", for example "123:45", and scrolls the
     * tapped row 100 ms later.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        ReplyItem item = (ReplyItem) adapterView.getItemAtPosition(position);
        if (item != null) {
            Long userId = item.getUserId();
            if (userId != null) {
                if (String.valueOf(userId).equals(UserInfo.getInstance().getUserId())) {
                    onItemLongClick(adapterView, view, position, l);
                } else {
                    String name = item.getUserName();
                    if (!StringUtils.isEmpty(name)) {
                        replyToUserId = String.valueOf(userId);
                        replyToName = name;

                        switchReplyTarget(String.format("%s:%s", msgId, userId));
                        if (inputEdit != null) {
                            inputEdit.setHint(getString(R.string.reply_footer_panel_hint_reply_to,
                                    name));
                        }

                        // The scroll offset is the row height plus the 14dp divider; a pending
                        // scroll is removed first so only the latest tap runs.
                        int height = view.getHeight();
                        listView.removeCallbacks(scrollToReply);
                        replyScrollOffset = height + dividerHeight;
                        replyPosition = position;
                        listView.postDelayed(scrollToReply, 100);
                    }
                }
            }
        }
    }

    /**
     * Offers copy, plus delete for the reply's sender or when canDelete is true. Returns false,
     * leaving the press unconsumed, when the row has no reply or id or the menu is already
     * showing.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ReplyItem replyItem = (ReplyItem) parent.getItemAtPosition(position);
        if (replyItem == null) {
            return false;
        }
        Long rid = replyItem.getId();
        if (rid == null) {
            return false;
        }

        if (longPressMenu != null && longPressMenu.isShowing()) {
            return false;
        }

        if (listView != null) {
            KeyboardUtils.hideKeyboard(listView);
        }

        longPressMsgId = String.valueOf(rid);
        // The source id is always the shown message, since all listed replies belong to it.
        longPressSourceId = msgId;

        if (longPressMenu == null) {
            longPressMenu = new ActionSheet(getActivity());
            longPressMenu.setListener(this);
        } else {
            longPressMenu.clear();
        }

        longPressMenu.addItem(1, getString(R.string.copy));
        copyContent = replyItem.getContent();

        Long senderId = replyItem.getUserId();
        if (canDelete || (senderId != null && String.valueOf(senderId).equals(UserInfo.getInstance().getUserId()))) {
            longPressMenu.addItem(2, getString(R.string.delete));
        }

        longPressMenu.show();

        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (footerPanel != null) {
            footerPanel.onPause();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * A scroll gesture hides the footer's panels and then the whole footer.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (footerPanel != null && footerPanel.getVisibility() == View.VISIBLE) {
            footerPanel.hidePanels();
            footerPanel.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView abslistview, int scrollState) {
        // Any state other than idle (0) hides the keyboard, so the input does not stay up while
        // the list moves.
        if (scrollState != 0 && footerPanel != null) {
            footerPanel.hideKeyboard();
        }
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback stops whenever the fragment leaves the screen.
        clearAudioPlayback();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // gestureDetector is created in onViewCreated, so this must not be reached before then.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Builds the list, the header card and the footer; onActivityCreated relies on the fields set
     * here, and it returns early when finished is set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (finished) {
            return;
        }
        if (groupName != null) {
            UiHelper.setTitle(this, groupName);
        }
        UiHelper.setBackButton(view, this);

        keyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        keyboardLayout.setKeyboardStateListener(this);
        listView = (MGSwipeRefreshListView) view.findViewById(R.id.list);
        ((ListView) listView.getRefreshableView()).setOnItemClickListener(this);
        ((ListView) listView.getRefreshableView()).setOnItemLongClickListener(this);
        listView.setOnScrollListener((AbsListView.OnScrollListener) this);
        listView.setOnRefreshListener((MGSwipeRefreshListView.OnRefreshListener) this);
        // Pull-to-refresh is off; more replies load only through the list footer and onLoadMore.
        listView.setPullRefreshEnabled(false);
        listView.setupFooter();

        // The card and divider are added as non-selectable list headers, so click positions
        // include them; the click handlers use getItemAtPosition, which maps past the headers.
        View header = LayoutInflater.from(getActivity())
                .inflate(R.layout.view_offical_account_message_header, (ViewGroup) listView.getRefreshableView(), false);
        ((ListView) listView.getRefreshableView()).addHeaderView(header, null, false);

        gestureDetector = new GestureDetectorCompat(getActivity(), this);

        card = new CardViewHolder(header);
        if (card.avatarView != null) {
            card.avatarView.setOnClickListener(this);
        }
        // The resend view is hidden and the card's own reply button too, so replies start from the
        // footer or by tapping a reply row.
        card.resendView.setVisibility(View.GONE);
        card.nameView.setOnClickListener(this);
        card.moreButton.setOnClickListener(this);
        card.replyButton.setVisibility(View.GONE);
        card.likeButton.setOnClickListener(this);
        card.resendView.setOnClickListener(this);
        // The text view carries this fragment under tag_on_tag_click_listener, so tag taps inside
        // the text come back here.
        card.bindTextLayout(true, this, this, this, true, 10000).getTextView()
                .setTag(R.id.tag_on_tag_click_listener, this);

        viewCountText = (TextView) header.findViewById(R.id.view_count);
        viewCountText.setVisibility(View.VISIBLE);
        likeCountText = (TextView) header.findViewById(R.id.like_count);
        likeCountText.setVisibility(View.VISIBLE);
        multiImagesStub = (ViewStub) header.findViewById(R.id.multi_images_stub);

        footerPanel = (FooterPanel) view.findViewById(R.id.footer_panel_stub);
        footerPanel.init();
        footerPanel.setPanelCallback((FooterPanel.PanelCallback) this);
        footerPanel.setKeyboardLayout(keyboardLayout);
        footerPanel.setupMediaPanel();
        footerPanel.setupFacePanel();
        footerPanel.setRecordListener((AudioRecorder.RecordResultListener) this);

        inputEdit = footerPanel.getInputEdit();
        inputEdit.initInput();
        // At-mention input is wired only outside group types 5, 8 and 9.
        if (!"5".equals(groupType) && !"8".equals(groupType) && !"9".equals(groupType)) {
            inputEdit.setOnAtListener(this);
            inputEdit.addTextChangedListener(new AtHelper.AtTextWatcher(getActivity()));
        }
        inputEdit.applyInputSettings();

        footerPanel.getSendButton().setOnClickListener(this);

        footerPanel.hideKeyboard();

        ImageView dividerView = new ImageView(getActivity());
        dividerView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
        dividerView.setBackgroundColor(getResources().getColor(R.color.pref_item_divider));
        ((ListView) listView.getRefreshableView()).addHeaderView(dividerView, null, false);

        avatarMargin = KeyboardUtils.dip2px(getActivity(), 10.0f);
        // 14dp, the value onItemClick adds to a row height for the scroll offset.
        dividerHeight = KeyboardUtils.dip2px(getActivity(), 14.0f);

        // An empty footer view one list-item height tall ends the list.
        View configFooter = new View(getActivity());
        configFooter.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.notify_list_item_height));
        ((ListView) listView.getRefreshableView()).addFooterView(configFooter, null, false);
        UserInfo.checkLogin();
        // The HTML stub is found here so bindMessage can inflate it on the first HTML message.
        htmlTextStub = (ViewStub) header.findViewById(R.id.html_text_stub);
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        // Closing the progress dialog ends any wait for a reply delete, so a later 1033 response
        // leaves progress alone.
        if (awaitingDelete) {
            awaitingDelete = false;
        }
    }

    /**
     * Runs off the main thread with (context, msgId, groupNumber, userId) as its parameters; when
     * MessageService2 reports unsynced state for the message it issues markRead. Being an inner
     * class, it reads contentUri from the fragment.
     */
    final class BackgroundSendTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            Context context = (Context) params[0];
            String msgId = (String) params[1];
            String groupNum = (String) params[2];
            String userId = (String) params[3];
            if (MessageService2.hasUnsynced(context, groupNum, msgId, userId)) {
                MessageService2.getInstance(context.getApplicationContext())
                        .markRead(groupNum, new String[]{msgId}, userId, getPageSize(),
                                contentUri, new ResponseCallback(
                                        ViewOfficalAccountMessageFragment.this));
            }
            return null;
        }
    }

    /**
     * Handles links in the HTML view. URLs under the server base, or the default base when none is
     * set, are matched against this message's photo attachments, and a match opens the image
     * viewer at its position in aId order. Every other URL opens on a web page screen; returning
     * true means the web view itself never navigates.
     */
    private final class LinkInterceptClient extends MGWebView.WebClient {

        public LinkInterceptClient() {
        }

        @Override
        public boolean interceptUrl(MGWebView mgWebView, String url) {
            String base = UserInfo.getInstance().getServerUrl();
            if (url.startsWith(StringUtils.isEmpty(base) ? UrlBuilder.BASE_URL : base)) {
                // The part from the last '/' keeps its slash; a URL ending in "/files/a.jpg" gives
                // "/a.jpg", which must equal a stored rUri value.
                String relativePath = url.substring(url.lastIndexOf('/'));
                if (!StringUtils.isEmpty(relativePath)) {
                    Cursor cursor = null;
                    int count = 0;
                    int targetPosition = -1;
                    try {
                        cursor = getActivity().getContentResolver().query(AttachmentTable.CONTENT_URI,
                                new String[]{"rUri"},
                                "msgId=? AND type=? AND userId=?",
                                new String[]{msgId, "photo", UserInfo.getInstance().getUserId()},
                                "aId ASC");
                        if (cursor != null) {
                            count = cursor.getCount();
                            if (count > 0) {
                                // The index counts photo rows in aId order, matching the image
                                // viewer's positions; the indicator appears only when the message
                                // has more than one photo.
                                for (int i = 0; cursor.moveToNext(); i++) {
                                    if (relativePath.equals(cursor.getString(0))) {
                                        targetPosition = i;
                                        break;
                                    }
                                }
                            }
                        }
                    } finally {
                        DbUtils.closeCursor(cursor);
                    }

                    if (targetPosition >= 0) {
                        Intent intent = ViewImages.createIntent(getActivity(), msgId, targetPosition);
                        ViewImages.setSaveEnabled(intent, true);
                        if (count > 1) {
                            ViewImages.setShowIndicator(intent);
                        }
                        startActivity(intent);
                        return true;
                    }
                }
            }

            Intent intent = ViewWebPage.newIntent(getActivity(), "", url);
            startActivity(intent);

            return true;
        }
    }

    /**
     * Posts handler message 4102 on any group-extra change while attached, which recomputes
     * reviewEnabled and the footer visibility.
     */
    private final class ReviewStateObserver extends ContentObserver {

        private Handler handler;

        public ReviewStateObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (isAdded()) {
                handler.sendEmptyMessage(4102);
            }
        }
    }

    /**
     * Posts handler message 4101 on any group-member change while attached, which recomputes
     * delete rights.
     */
    private final class PermissionObserver extends ContentObserver {

        private Handler handler;

        public PermissionObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (isAdded()) {
                handler.sendEmptyMessage(4101);
            }
        }
    }

    /**
     * Posts handler message 4098 when this message's row changes while attached, which reloads and
     * rebinds the header card.
     */
    private final class MessageObserver extends ContentObserver {

        private Handler handler;

        public MessageObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (isAdded()) {
                handler.sendEmptyMessage(4098);
            }
        }
    }

    /**
     * Renders ReplyItem rows from the list given to setItems. It keeps that reference rather than
     * a copy, so changes to replyList show after notifyDataSetChanged.
     */
    final class ReplyListAdapter extends SimpleListAdapter {

        private List items;
        private View.OnClickListener itemClickListener;
        private Context context;
        private LayoutInflater inflater;
        private int textSize;

        public ReplyListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            textSize = FaceParser.FaceSize.getReplySize(context);
        }

        @Override
        protected int getItemLayout(int position) {
            // The last row gets the full-width divider background and every other row the
            // list-item background.
            return position == getCount() - 1 ? R.drawable.bg_pref_item_divider_full : R.drawable.bg_notify_list_item;
        }

        /**
         * Inflates rows with a cached holder. Reply text gets a "reply to" prefix when an
         * addressee is named, then face images and colored links; null text shows as empty.
         */
        @Override
        public View getView8(int position, View convertView, ViewGroup parent) {
            ReplyItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.notify_list_item, parent, false);
                holder = new ReplyItemHolder();
                convertView.setTag(holder);

                holder.findViews(convertView);

                if (itemClickListener != null) {
                    // The avatar listener is attached only when a row is first inflated, so it
                    // must be set before the list shows rows.
                    holder.avatarView.setOnClickListener(itemClickListener);
                }

                holder.contentView.setSingleLine(false);
                // Reply text may wrap up to 100 lines.
                holder.contentView.setMaxLines(100);
            } else {
                holder = (ReplyItemHolder) convertView.getTag();
            }

            ReplyItem item = (ReplyItem) getItem(position);
            if (item != null) {
                ImageHelper.loadAvatar(holder.avatarView, item.getAvatar());
                holder.avatarView.setTag(item);
                holder.nameView.setText(StringUtils.nullToEmpty(item.getUserName()));

                CharSequence replyText;
                if (StringUtils.isEmpty(item.getToUserName())) {
                    replyText = item.getContent();
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(context.getString(R.string.reply_footer_panel_hint_reply_to, item.getToUserName()));
                    if (!StringUtils.isEmpty(item.getContent())) {
                        sb.append(item.getContent());
                    }
                    replyText = sb.toString();
                }

                if (replyText != null && replyText.length() > 0) {
                    CharSequence faceText = FaceParser.getInstance(context).parse(replyText, 0, textSize);
                    replyText = UrlSpanHelper.linkUrlsWithColor(context, faceText, 0);
                } else if (replyText == null) {
                    replyText = "";
                }
                holder.contentView.setText(replyText);

                // An unparsable time leaves the time view empty rather than keeping a recycled
                // row's text.
                Date date = DateUtils.parse(item.getTime());
                if (date != null) {
                    holder.timeView.setText(DateUtils.formatTime(context, date.getTime()));
                } else {
                    holder.timeView.setText("");
                }
            }

            return convertView;
        }

        public void setItemClickListener(View.OnClickListener listener) {
            itemClickListener = listener;
        }

        public void setItems(List items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        /**
         * Caches the four row views found by id once per inflated row.
         */
        final class ReplyItemHolder {
            ImageView avatarView;
            TextView nameView;
            TextView contentView;
            TextView timeView;

            void findViews(View view) {
                avatarView = (ImageView) view.findViewById(R.id.icon);
                nameView = (TextView) view.findViewById(R.id.title);
                contentView = (TextView) view.findViewById(R.id.content);
                timeView = (TextView) view.findViewById(R.id.time);
            }
        }
    }

}
