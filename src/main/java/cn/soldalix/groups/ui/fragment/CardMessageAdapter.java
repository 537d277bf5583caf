/*
 * Renders a list of CompactInfoSource messages as ListView rows. Rows whose view type is 1 get a
 * small notice layout; all other rows get a card inflated from getLayoutId() and filled through a
 * CardContentHolder. getItemView picks the row kind, inflates and wraps a new row or reuses an old
 * one, then runs a long chain of holder bind calls. Which parts show depends on the message type
 * code, senderType and the show flags. Listeners and shared lists come in through the constructor
 * and setters and are read again on every bind, so rows bound after a setter call see the new
 * value. The adapter is also the attachment, duration, text-split and image-loading callback for
 * the views it binds: it caches split results and collects image URLs that failed with a missing
 * file.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.CollectItem;
import cn.soldalix.groups.logic.database.DbSqlUtils.CourseAttachment;
import cn.soldalix.groups.logic.model.CompactInfoSource;
import cn.soldalix.groups.logic.transport.data.MessageBody;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.AvatarRenderer;
import cn.soldalix.groups.ui.view.CardViewHolder;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.MeetingNoteView;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageSpanHelper;
import cn.soldalix.groups.ui.view.PlanLogView;
import cn.soldalix.groups.ui.view.PlanSpanHelper;
import cn.soldalix.groups.ui.view.PraiseShowView;
import cn.soldalix.groups.ui.view.QuestionView;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.ui.view.VideoView;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.ImageLoadListener;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.hn.yhqjyj.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardMessageAdapter extends BaseListAdapter implements
        AttachmentsView.AttachmentAdapter, MessageAudiosView.DurationProvider, CardViewHolder.TextSplitter,
        ImageLoadingListener {

    private Fragment fragment;
    /**
     * Set by releaseAttachments; once true, onLoadingFailed stops adding failed URLs to imageUrls.
     */
    private boolean loadFailed;
    private final Context context;
    /**
     * When false, the more button is hidden on every card, whatever the message type or owner.
     */
    private boolean showAvatar = true;
    private boolean showReplyBar = false;
    /**
     * Together with MessageService2.isInteractiveType, decides whether the like and reply buttons
     * are shown; setShowActions and disableActions change it.
     */
    private boolean showActions = true;
    private String currentUserId;
    /**
     * Backing list, held by reference. A null list makes getCount return 0, so getItemAt is not
     * reached by the list while it is unset.
     */
    private ArrayList<CompactInfoSource> items;
    /**
     * Holds the style value from AvatarRenderer.Style.getStyle, not a message type code.
     * getItemView declares a local messageType that shadows it, so the style is read there as
     * this.messageType.
     */
    private int messageType;
    private final View.OnClickListener itemClickListener;
    private ApprovalView.ApprovalListener approvalListener;
    private MessageAudiosView.OnAudioClickListener audioCallback;
    private CardViewHolder.GroupNameSpan.GroupClickListener audioListener;
    private MessageAudiosView.AudioStateBinder audioPlayListener;
    private CardViewHolder.CategoryNameSpan.CategoryClickListener recordListener;
    /**
     * Image URIs whose load failed with FileNotFoundException. onLoadingFailed adds to it, and it
     * is passed to bindImages and bindReplies; while null, nothing is recorded.
     */
    private ArrayList<String> imageUrls;
    /**
     * Given to bindContent on each card bind, as handed in by the constructor.
     */
    private ArrayList<String> imageUrlList;
    /**
     * Created by setImageUrls with this adapter as its listener and cleared by releaseAttachments.
     * It is handed to bindImages and bindReplies, which receive null once it has been released.
     */
    private ImageLoadListener attachmentsHelper;
    private ImagesView.ImageListener imageListener;
    private QuestionView.QuestionListener questionListener;
    private AttachmentsView.OnAttachmentClickListener attachmentsListener;
    private PraiseShowView.OnPraiseClickListener praiseListener;
    private ReplyListView.OnReplyClickListener replyClickListener;
    private ReplyListView.OnImageClickListener replyItemListener;
    private ReplyListView.OnExpandClickListener replyListener;
    private ReplyListView.OnLinkClickListener replyPraiseListener;
    private ReplyListView.OnReplyLongClickListener replyLongListener;
    private int replyMarginTop;
    private PlanLogView.PlanLogListener planLogListener;
    /**
     * While true, every newly inflated row, notice or card, is wrapped in a FrameLayout with
     * itemPadding at the bottom.
     */
    private boolean firstBind;
    /**
     * Handed unchanged to bindReplies; this adapter neither reads nor changes the map itself.
     */
    private HashMap<String, ArrayList<View>> replyMap;
    private ArrayList<View> replyContainers;
    private int itemPadding;
    private MeetingNoteView.MeetingNoteListener meetingNoteListener;
    private String groupId;
    private ArrayList<String> attachmentUrls;
    private int bottomPadding;
    private PlanSpanHelper.PlanSpan.PlanClickListener planListener;
    private ExpandTextLayout.OnExpandListener expandListener;
    private MessageSpanHelper.MessageSpan.MessageClickListener messageListener;
    private String senderType;
    private View.OnClickListener clickListener;
    private VideoView.OnVideoClickListener videoListener;
    private ArrayList<View> replyViews;
    private ArrayList<View> extraViews;
    /**
     * Lets the more button show on "1019" messages sent by other users.
     */
    private boolean showDelete;
    /**
     * Set only by enableHeaderMode; when true, bindBusinessName is told to expand for any
     * non-empty message type other than "1068".
     */
    private boolean forceExpand;
    private HashMap<String, CollectItem> infoMap;
    /**
     * Memo of split results keyed by the split key. Only non-null results are stored, and
     * setInfoMap clears it so stale icon and title pairs are not served.
     */
    private HashMap<String, String[]> urlCache;

    /**
     * @param context    Context
     * @param itemClickListener 响应单击事件的
     * @param imageListener     图片的加载监听
     * @param imageUrlList      图片的Url列表
     * @param replyMap           楼层的回复对象
     * @param currentUser 当前用户
     */
    public CardMessageAdapter(Fragment fragment, Context context,
                              View.OnClickListener itemClickListener,
                              ImagesView.ImageListener imageListener,
                              ArrayList<String> imageUrlList,
                              HashMap<String, ArrayList<View>> replyMap,
                              ArrayList<View> replyContainers,
                              ArrayList<View> extraViews,
                              String currentUser,
                              int itemPadding, String groupId) {
        this.fragment = fragment;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
        this.imageListener = imageListener;
        this.imageUrlList = imageUrlList;
        this.replyMap = replyMap;
        this.replyContainers = replyContainers;
        this.extraViews = extraViews;

        // Resolved to pixels once here and passed to every bindReplies call.
        this.replyMarginTop = context.getResources()
                .getDimensionPixelOffset(R.dimen.card_message_list_item_replies_view_margin_top);
        this.currentUserId = currentUser;
        // Makes getItemView wrap each freshly inflated row in a padded container; see
        // wrapItemView.
        this.firstBind = true;
        this.itemPadding = itemPadding;
        this.messageType = AvatarRenderer.Style.getStyle(context);
        this.groupId = groupId;
        // Bottom padding restored on the card when no message detail view is attached; it is
        // compared against in getItemView to avoid redundant setPadding calls.
        this.bottomPadding = context.getResources()
                .getDimensionPixelSize(R.dimen.card_message_list_item_padding_bottom);
    }

    @Override
    public int getViewTypeCount() {
        // Two row layouts exist: the notice row for view type 1 and the card row for the others.
        // ListView requires getItemViewType to return values from 0 up to this count minus one.
        return 2;
    }

    /**
     * Casts to CourseAttachment, so any other item type throws ClassCastException. The server id
     * parsed as a long serves as the timestamp, e.g. "1700" gives 1700, while empty or non-numeric
     * ids give 0.
     */
    public final long getItemTimestamp(Object obj) {
        return parseTime(((CourseAttachment) obj));

    }

    /**
     * Falls back to the size text only when the stored duration is below 1. For example, duration
     * 0 with size text "42" gives 42. With "abc" the parse fails quietly and the original 0 or
     * negative value is returned.
     */
    private static long parseDuration(CourseAttachment item) {
        long duration = item.getDuration();
        if (duration < 1 && !StringUtils.isEmpty(item.getSizeText())) {
            try {
                duration = Long.parseLong(item.getSizeText());

            } catch (Exception e) {
            }
        }
        return duration;
    }

    /**
     * Returns 0 when the id is empty or fails Long.parseLong, e.g. "12a"; the exception is
     * swallowed.
     */
    private static long parseTime(CourseAttachment item) {
        String time = item.getServerId();
        if (!StringUtils.isEmpty(time)) {
            try {
                return Long.parseLong(time);

            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * 上级与自身不同时返回上级名称
     */
    public final String getItemTitle(Object obj) {
        CompactInfoSource.SourceItem item = (CompactInfoSource.SourceItem) obj;
        String parentId = item.getParentId();
        // Three cases count as "no parent" and return null: an empty id, the literal "0", or a
        // parent id equal to the item's own id. Parent id "7" on item "9" returns the parent name;
        // "9" on item "9" returns null.
        if (StringUtils.isEmpty(parentId) || "0".equals(parentId) || parentId.equals(item.getId())) {
            return null;

        } else {
            return item.getParentName();
        }
    }

    @Override
    public final long getDuration(Object obj) {
        CourseAttachment item = (CourseAttachment) obj;
        return parseDuration(item);

    }

    public final String getItemSummary(Object obj) {
        CourseAttachment item = (CourseAttachment) obj;
        return item.getContent();
    }

    public final String getItemCacheKey(Object obj) {
        CourseAttachment item = (CourseAttachment) obj;
        // Derives the key from the attachment content through CacheHelper.getExtension rather than
        // from its id or name.
        return CacheHelper.getExtension(item.getContent());
    }

    /**
     * Returns the attachment name, the same value getItemCode returns.
     */
    public final String getItemIdText(Object obj) {
        CourseAttachment item = (CourseAttachment) obj;
        return item.getName();
    }

    public final String getItemCode(Object obj) {
        CourseAttachment item = (CourseAttachment) obj;
        return item.getName();
    }

    /**
     * Wraps the view in a FrameLayout that adds only bottom padding. The inner view fills the
     * width and wraps its height, and the container gets AbsListView.LayoutParams so it can stand
     * as a list row itself.
     */
    public static View wrapWithPadding(Context context, View view, int padding) {
        final FrameLayout container = new FrameLayout(context);
        container.setPadding(0, 0, 0, padding);
        container.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        return container;
    }

    private View wrapItemView(View view) {
        // The inner card takes its pressed and selected state from the wrapper, which becomes the
        // actual list row; without this, row press feedback would not reach the card's drawables.
        view.setDuplicateParentStateEnabled(true);
        return wrapWithPadding(context, view, itemPadding);
    }

    /**
     * True only when actions are enabled and the type is interactive. getItemView uses it for the
     * like and reply buttons, while its local flag messageImageOnly comes from isDetailType
     * instead.
     */
    protected boolean isMessageImageOnly(String messageType) {
        return showActions && MessageService2.isInteractiveType(messageType);
    }

    /**
     * Subclasses may supply another card layout. It must contain the replyButton, moreButton,
     * resendView, likeButton and optionsView that getItemView uses without null checks.
     */
    protected int getLayoutId() {
        return R.layout.card_message_list_item;
    }

    @Override
    public final View getItemView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        // Notice rows: a new view is inflated, wrapped and tagged with its holder; a reused view
        // returns the holder from its tag. Only the icon is reset on each bind.
        if (itemViewType == 1) {
            NotifyHolder holder1;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.notify_msg_item, parent, false);
                if (firstBind) {
                    // After wrapping, convertView is the FrameLayout, so the holder tag is set on
                    // the wrapper and getTag on a reused row finds it.
                    convertView = wrapItemView(convertView);
                }

                holder1 = new NotifyHolder(convertView);
                convertView.setTag(holder1);
                // Click listeners are attached once at creation; the shared itemClickListener
                // tells sources apart by the view it receives.
                holder1.icon.setOnClickListener(itemClickListener);
                holder1.text.setOnClickListener(itemClickListener);

            } else {
                holder1 = (NotifyHolder) convertView.getTag();
            }
            holder1.icon.setImageResource(R.drawable.ic_notify_msg);

        } else {
            CardContentHolder holder;
            CompactInfoSource item = getItemAt(position);
            final String messageType = item.getMessageType();
            // Detail-type messages hide the avatar, skip the reply list and audio controls, and
            // switch on the message detail view further down.
            boolean messageImageOnly = MessageService2.isDetailType(messageType);
            if (convertView == null) {
                convertView = inflater.inflate(getLayoutId(), parent, false);
                if (firstBind) {
                    convertView = wrapItemView(convertView);
                }
                holder = new CardContentHolder(convertView);

                if (holder.avatarView != null) {
                    holder.avatarView.setOnClickListener(itemClickListener);
                }
                // Both the reply and the more button carry their row under tag_convert_view. This
                // is set only at creation, which holds because a row keeps the same root view when
                // reused.
                holder.replyButton.setTag(R.id.tag_convert_view, convertView);

                holder.moreButton.setOnClickListener(itemClickListener);
                holder.moreButton.setTag(R.id.tag_convert_view, convertView);

                holder.resendView.setOnClickListener(itemClickListener);
                convertView.setTag(holder);

            } else {
                holder = (CardContentHolder) convertView.getTag();
            }

            // Both branches set visibility and the listener, since a reused row may still carry
            // the buttons of a different message type.
            if (isMessageImageOnly(messageType)) {
                holder.likeButton.setOnClickListener(itemClickListener);
                holder.likeButton.setVisibility(View.VISIBLE);
                holder.replyButton.setOnClickListener(itemClickListener);
                holder.replyButton.setVisibility(View.VISIBLE);
                holder.optionsView.setVisibility(View.VISIBLE);

            } else {
                holder.likeButton.setVisibility(View.GONE);
                holder.likeButton.setOnClickListener(null);
                holder.replyButton.setVisibility(View.GONE);
                holder.replyButton.setOnClickListener(null);
            }

            boolean supportDelete;
            // The more button shows when avatars are enabled and either the type is not "1019",
            // the current user sent the message, or showDelete is on. Example: a "1019" message
            // from another user with showDelete false hides it.
            if (showAvatar && (!"1019".equals(item.getMessageType())
                    || StringUtils.isEqual(currentUserId, item.getUserId()) || showDelete)) {
                UserInfo.getInstance().getUserId();
                supportDelete = true;
            } else {
                supportDelete = false;
            }
            if (supportDelete) {
                holder.moreButton.setVisibility(View.VISIBLE);

            } else {
                holder.moreButton.setVisibility(View.GONE);
            }
            // Stores the item under a keyed tag, so it sits beside the holder kept in the default
            // tag.
            convertView.setTag(R.id.tag_obj, item);
            String senderType = this.senderType;

            if (holder.avatarView != null) {
                String subScribeType = item.getMessageType();
                // senderType "5" or a detail-type message hides the avatar altogether. Otherwise
                // the type picks the source: the user's avatar for the listed codes, the message
                // body sender for "1072", and the icon from split for the rest.
                if ("5".equals(senderType) || MessageService2.isDetailType(subScribeType)) {
                    holder.avatarView.setVisibility(View.GONE);

                } else {
                    if (StringUtils.isEmpty(subScribeType) || "0".equals(subScribeType) || "1068".equals(subScribeType)
                            || "1019".equals(subScribeType) || "1060".equals(subScribeType) || "1067".equals(subScribeType) || "1071".equals(subScribeType)) {
                        ImageLoader.displayAvatar(holder.avatarView, item.getAvatar());

                    } else if ("1072".equals(subScribeType)) {
                        MessageBody messageBody = item.getMessageBody();
                        if (messageBody != null && messageBody.getSender() != null) {
                            String iconUri = messageBody.getSender().getAvatar();
                            ImageLoader.displayAvatar(holder.avatarView, iconUri);
                        } else {

                            // No sender in the body, so it falls back to the icon from infoMap
                            // through split; when split returns null, displayIcon is given null.
                            String avatarUri = null;
                            String[] result = split(subScribeType);
                            if (result != null && result.length == 2) {
                                avatarUri = result[0];
                            }
                            ImageLoader.displayIcon(holder.avatarView, avatarUri);
                        }
                    } else {
                        String avatarUri = null;
                        String[] result = split(subScribeType);
                        if (result != null && result.length == 2) {
                            avatarUri = result[0];
                        }
                        ImageLoader.displayIcon(holder.avatarView, avatarUri);
                    }
                    // The avatar view carries the item so itemClickListener can tell which message
                    // was tapped.
                    holder.avatarView.setTag(item);
                    holder.avatarView.setVisibility(View.VISIBLE);
                }
            }

            holder.bindName(context, item, senderType, itemClickListener);
            holder.nameView.setTag(item);

            holder.bindGroupName(item, senderType, audioListener, recordListener);

            int status = item.getStatus();
            // Status -13 or -12 shows the send_loading string in place of the formatted creation
            // time.
            if (-13 == status || -12 == status) {
                holder.timeView.setText(context.getString(R.string.send_loading));
            } else {
                holder.timeView.setText(DateUtils.formatTime(this.context, item.getCreateTime()));
            }

            holder.resendView.setTag(item);
            holder.moreButton.setTag(item);
            holder.likeButton.setTag(item);
            holder.replyButton.setTag(item);
            // The reply button also carries the adapter position under tag_position, beside the
            // item in its default tag.
            holder.replyButton.setTag(R.id.tag_position, position);

            holder.bindSendStatus(item);
            holder.bindLikeState(item, currentUserId);
            holder.bindTitleText(senderType, item);
            holder.bindMeetingTime(item);
            holder.bindClientName(item, itemClickListener);
            holder.bindCategoryName(item, senderType, itemClickListener);

            // "1034" messages hide the text layout here; their content is shown by the PlanLogView
            // bound further down.
            if ("1034".equals(messageType)) {
                ExpandTextLayout textLayout = holder.bindTextLayout(false, null, null, null, false, 7);
                if (textLayout != null) {
                    textLayout.setVisibility(View.GONE);
                }
            } else {
                final boolean userMessage;
                // Only a detail-type message with at least one attachment passes 2 as the last int
                // to bindContent; every other message passes 7.
                if (MessageService2.isDetailType(messageType)) {
                    List<CourseAttachment> attachments = item.getAttachments();
                    if (attachments == null || attachments.isEmpty()) {
                        userMessage = false;

                    } else {
                        userMessage = true;
                    }
                } else {
                    userMessage = false;
                }
                holder.bindContent(fragment, item, context, this.messageType, planListener, messageListener, expandListener,
                        imageUrlList, messageImageOnly, clickListener, userMessage ? 2 : 7, null);
            }

            holder.bindCompactInfo(item);
            holder.bindApproval(item, currentUserId, approvalListener);
            holder.bindEncourage(item);
            holder.bindQuestion(item, questionListener);
            holder.bindPositions(item);
            holder.bindAudios(item, !messageImageOnly, audioCallback, replyViews, this, audioPlayListener);
            holder.bindImages(item, imageListener, attachmentsHelper, imageUrls, messageImageOnly, attachmentUrls);
            holder.bindAttachments(item, this, replyContainers, attachmentsListener, showReplyBar, videoListener, currentUserId);
            holder.bindJoinCount(item, context, itemClickListener);
            holder.bindPraise(item, praiseListener, null);
            // Clears the replies on the item itself, not just in the view, so "1034" and "1031"
            // cards never show a reply list and the item keeps no replies afterwards.
            if ("1034".equals(messageType)
                    || "1031".equals(messageType)) {
                item.setReplies((ArrayList) null);
            }

            // Replies are shown unless the message is a detail type or "1071".
            holder.bindReplies(item, !messageImageOnly && !"1071".equals(messageType), replyClickListener, replyLongListener, replyMap,
                    replyItemListener, replyListener, replyPraiseListener, replyMarginTop, messageListener, null, imageUrls, attachmentsHelper, null);

            // The business name text comes from the infoMap entry for the message type and is null
            // when no entry exists.
            holder.bindBusinessName(item, forceExpand && !StringUtils.isEmpty(messageType) && !"1068".equals(messageType),
                    getInfoName(messageType), itemClickListener);

            holder.bindAction(context, item, itemClickListener, currentUserId, groupId);

            // Read counts are bound only for the listed type codes, an empty or "0" type, or any
            // message whose content type is "url". Other rows skip the call and keep whatever the
            // holder already shows.
            if ("1006".equals(messageType)
                    || "1020".equals(messageType)
                    || "1002".equals(messageType)
                    || "1059".equals(messageType)
                    || "1032".equals(messageType)
                    || "1040".equals(messageType)
                    || "url".equals(item.getContentType())
                    || "1004".equals(messageType)
                    || "1005".equals(messageType)
                    || "1048".equals(messageType)
                    || "1063".equals(messageType)
                    || "1050".equals(messageType)
                    || "1021".equals(messageType)
                    || "1051".equals(messageType)
                    || "1001".equals(messageType)
                    || "1039".equals(messageType)
                    || "1003".equals(messageType)
                    || "1042".equals(messageType)
                    || "1033".equals(messageType)
                    || StringUtils.isEmpty(messageType)
                    || "0".equals(messageType)
                    || "1068".equals(messageType)
            ) {
                holder.bindReadCount(item, context, itemClickListener, senderType);
            }

            if (item != null && "1034".equals(item.getMessageType())) {
                // With true the plan log view is used directly. With false the call only fetches
                // it for hiding, and the result may be null.
                holder.getPlanLogView(true, planListener, messageListener, planLogListener)
                        .bind(item, this.messageType, currentUserId);
            } else {
                PlanLogView planLogView = holder.getPlanLogView(false, planListener, messageListener, planLogListener);
                if (planLogView != null) {
                    planLogView.setVisibility(View.GONE);
                }
            }
            holder.bindTeacherDesign(item, planListener, messageListener, planLogListener, this.messageType, true);
            // Only "1040" messages bind the meeting note view; for all others an existing one is
            // hidden.
            if (item != null && "1040".equals(item.getMessageType())) {
                MeetingNoteView meetingNoteView = holder.getMeetingNoteView(true, planListener, messageListener, meetingNoteListener);
                if (meetingNoteView != null) {
                    meetingNoteView.bind(item, currentUserId, this.messageType);
                }
            } else {
                MeetingNoteView meetingNoteView = holder.getMeetingNoteView(false, planListener, messageListener, meetingNoteListener);
                if (meetingNoteView != null) {
                    meetingNoteView.setVisibility(View.GONE);
                }
            }

            // The flag is true for the listed type codes only; bindRating gets it together with
            // the group id.
            holder.bindRating(groupId, item,
                    "1031".equals(messageType)
                            || "1029".equals(messageType)
                            || "1030".equals(messageType)
                            || "1012".equals(messageType)
                            || "1043".equals(messageType)
                            || "1052".equals(messageType)
                            || "1053".equals(messageType)
                            || "1054".equals(messageType)
                            || "1060".equals(messageType)
                            || "1067".equals(messageType)
                            || "1072".equals(messageType)
                    ,
                    context, itemClickListener);
            holder.bindActionItems(item, extraViews, itemClickListener);
            holder.bindSource(context, item);
            holder.bindLive(context, item, itemClickListener);

            // Because && binds tighter than ||, this reads: detail type, or senderType "5" with
            // type "1048" or "1051". isEnabled uses the same test.
            if (messageImageOnly || "5".equals(senderType) && ("1048".equals(messageType) || "1051".equals(messageType))) {
                View messageDetailView = holder.getMessageDetailView(true);
                if (messageDetailView != null) {
                    messageDetailView.setVisibility(View.VISIBLE);
                    messageDetailView.setTag(item);
                    // With the detail view shown, the card's bottom padding drops to 0; in every
                    // other case it is reset to bottomPadding. Padding is only touched when it
                    // differs from the target.
                    if (holder.cardItemView.getPaddingBottom() != 0) {
                        holder.cardItemView.setPadding(holder.cardItemView.getPaddingLeft(),
                                holder.cardItemView.getPaddingTop(),
                                holder.cardItemView.getPaddingRight(), 0);
                    }
                } else {
                    if (holder.cardItemView.getPaddingBottom() != bottomPadding) {
                        holder.cardItemView.setPadding(holder.cardItemView.getPaddingLeft(),
                                holder.cardItemView.getPaddingTop(),
                                holder.cardItemView.getPaddingRight(), bottomPadding);
                    }
                }

            } else {
                View v = holder.getMessageDetailView(false);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
                if (holder.cardItemView.getPaddingBottom() != bottomPadding) {
                    holder.cardItemView.setPadding(holder.cardItemView.getPaddingLeft(),
                            holder.cardItemView.getPaddingTop(),
                            holder.cardItemView.getPaddingRight(), bottomPadding);
                }
            }

            holder.bindGiveGreetingCard(item, itemClickListener);
        }

        return convertView;
    }

    public final void setAudioListener(CardViewHolder.GroupNameSpan.GroupClickListener audioListener) {
        this.audioListener = audioListener;
    }

    private final LayoutInflater inflater;

    public final void setRecordListener(CardViewHolder.CategoryNameSpan.CategoryClickListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * Casts to CompactInfoSource.SourceItem and returns its children; like the getters below it,
     * any other item type throws ClassCastException.
     */
    public final List getSubItems(Object obj) {
        return ((CompactInfoSource.SourceItem) obj).getChildren();

    }

    public final String getItemExtra(Object obj) {
        return ((CompactInfoSource.SourceItem) obj).getExtra();
    }

    public final String getItemText(Object obj) {
        return ((CompactInfoSource.SourceItem) obj).getText();
    }

    public final String getItemKey(Object item) {
        CompactInfoSource.SourceKey sk = (CompactInfoSource.SourceKey) item;
        return sk.getKey();
    }

    public final String getItemValue(Object item) {
        CompactInfoSource.SourceKey sk = (CompactInfoSource.SourceKey) item;
        return sk.getValue();
    }

    /**
     * 根据位置获取项
     *
     * @param position the position from which to get the item 位置获取项
     */
    private CompactInfoSource getItemAt(int position) {
        // Throws if items is null or the position is out of range; callers rely on getCount having
        // bounded the position.
        return items.get(position);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, which hasStableIds returning false allows; row identity cannot
        // come from ids.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        CompactInfoSource item = getItemAt(position);
        boolean enabled;
        if (item != null) {
            int status = item.getStatus();
            if (-12 == status || -13 == status || -14 == status) {
                enabled = true;
            } else {
                String messageType = item.getMessageType();
                if (MessageService2.isDetailType(messageType) || "5".equals(senderType) && ("1048".equals(messageType) || "1051".equals(messageType))) {
                    enabled = true;
                } else {
                    enabled = false;
                }
            }
        } else {
            enabled = false;
        }
        return enabled;
    }

    public final void enableHeaderMode() {
        this.forceExpand = true;
    }

    public final void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public final void setApprovalListener(ApprovalView.ApprovalListener approvalListener) {
        this.approvalListener = approvalListener;
    }

    public final void setAttachmentsListener(AttachmentsView.OnAttachmentClickListener listener) {
        this.attachmentsListener = listener;
    }

    public final void setExpandListener(ExpandTextLayout.OnExpandListener listener) {
        this.expandListener = listener;
    }

    public final void setMeetingNoteListener(MeetingNoteView.MeetingNoteListener listener) {
        this.meetingNoteListener = listener;
    }

    public final void setAudioCallback(MessageAudiosView.OnAudioClickListener audioCallback) {
        this.audioCallback = audioCallback;
    }

    public final void setAudioPlayListener(MessageAudiosView.AudioStateBinder audioPlayListener) {
        this.audioPlayListener = audioPlayListener;
    }

    public final void setPlanLogListener(PlanLogView.PlanLogListener listener) {
        this.planLogListener = listener;
    }

    public final void setPraiseListener(PraiseShowView.OnPraiseClickListener praiseListener) {
        this.praiseListener = praiseListener;
    }

    public final void setQuestionListener(QuestionView.QuestionListener questionListener) {
        this.questionListener = questionListener;
    }

    public final void setReplyClickListener(ReplyListView.OnReplyClickListener replyClickListener) {
        this.replyClickListener = replyClickListener;
    }

    public final void setReplyLongListener(ReplyListView.OnReplyLongClickListener listener) {
        this.replyLongListener = listener;
    }

    public final void setReplyItemListener(ReplyListView.OnImageClickListener replyItemListener) {
        this.replyItemListener = replyItemListener;
    }

    public final void setReplyListener(ReplyListView.OnExpandClickListener replyListener) {
        this.replyListener = replyListener;
    }

    public final void setReplyPraiseListener(ReplyListView.OnLinkClickListener replyPraiseListener) {
        this.replyPraiseListener = replyPraiseListener;
    }

    public final void setVideoListener(VideoView.OnVideoClickListener videoListener) {
        this.videoListener = videoListener;
    }

    public final void setPlanListener(PlanSpanHelper.PlanSpan.PlanClickListener planListener) {
        this.planListener = planListener;
    }

    public final void setMessageListener(MessageSpanHelper.MessageSpan.MessageClickListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * Despite its name this replaces groupId, which is passed to bindAction and bindRating;
     * currentUserId stays as set in the constructor.
     */
    public final void setCurrentUser(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // A URI is recorded only when recording is still on, a list exists, the failure is
        // IO_ERROR and its cause is FileNotFoundException. Example: a missing cached file adds its
        // URI once, and a later failure for the same URI adds nothing.
        if (!loadFailed && failReason != null && imageUrls != null && FailReason.FailType.IO_ERROR == failReason.getType()) {
            Throwable throwable = failReason.getCause();
            if (throwable instanceof FileNotFoundException && !imageUrls.contains(imageUri)) {
                imageUrls.add(imageUri);
            }
        }
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {

    }

    /**
     * A helper is created only for a non-null list and only once. Passing null later keeps the old
     * helper, but onLoadingFailed then records nothing.
     */
    public final void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
        if (this.imageUrls != null) {
            if (attachmentsHelper == null) {
                attachmentsHelper = new ImageLoadListener(this);
            }
        }
    }

    /**
     * Swapping the map empties urlCache so split rebuilds its pairs from the new entries.
     */
    public final void setInfoMap(HashMap<String, CollectItem> infoMap) {
        this.infoMap = infoMap;
        if (urlCache != null) {
            urlCache.clear();
        }
    }

    /**
     * Returns the name of the infoMap entry for the type, or null when there is no map, no key, or
     * a null entry.
     */
    private String getInfoName(String type) {
        String name = null;
        if (infoMap != null && infoMap.containsKey(type)) {
            CollectItem item = infoMap.get(type);
            if (item != null) {
                name = item.getName();
            }
        }
        return name;
    }

    public final void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    @Override
    public final String[] split(String key) {
        // On the first call the cache is created empty, so the lookup step is skipped.
        if (urlCache == null) {
            urlCache = new HashMap<>();

        } else if (urlCache.containsKey(key)) {
            return urlCache.get(key);
        }

        if (infoMap != null && infoMap.containsKey(key)) {
            CollectItem item = infoMap.get(key);
            if (item != null) {
                String iconUrl = item.getIconUrl();
                String title = item.getTitle();
                String[] result = new String[]{iconUrl, title};
                urlCache.put(key, result);
                return result;

            }
        }
        return null;
    }

    public final void disableAvatar() {
        this.showAvatar = false;
    }

    public final void setSenderType(String senderType) {
        this.senderType = senderType;
    }

    public final void setItems(ArrayList<CompactInfoSource> items) {
        this.items = items;
    }

    public final void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    public final void disableReplyBar() {
        this.showReplyBar = false;
    }

    public final void setReplyViews(ArrayList<View> replyViews) {
        this.replyViews = replyViews;
    }

    public final void setAttachmentUrls(ArrayList<String> attachmentUrls) {
        this.attachmentUrls = attachmentUrls;
    }

    public final void disableActions() {
        this.showActions = false;
    }

    /**
     * Turns off URL recording for good and drops the helper. A later setImageUrls creates a new
     * helper, but loadFailed stays true.
     */
    public final void releaseAttachments() {
        loadFailed = true;
        attachmentsHelper = null;
    }

    /**
     * Holds the icon and text of a notice row; the icon is reset on each bind.
     */
    final class NotifyHolder {
        public ImageView icon;
        public TextView text;
        public View view;

        public NotifyHolder(View view) {
            this.view = view;
            icon = (ImageView) view.findViewById(R.id.notify_icon);
            text = (TextView) view.findViewById(R.id.notify_text);
        }
    }

    public static final class CardContentHolder extends CardViewHolder {

        /** Share, delete and count are in resource rows only; more is the card's more button. */
        public final View shareView;
        public final View deleteView;
        public final View moreView;
        public final TextView countView;

        /**
         * super(view) runs first, so moreButton already holds what CardViewHolder assigned when
         * moreView is aliased to it.
         */
        public CardContentHolder(View view) {
            super(view);
            shareView = view.findViewById(R.id.vmsg_share);
            deleteView = view.findViewById(R.id.delete);
            moreView = moreButton;
            countView = (TextView) view.findViewById(R.id.count);
        }
    }
}
