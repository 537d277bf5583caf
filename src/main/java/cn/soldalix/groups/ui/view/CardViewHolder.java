/*
 * Caches the child views of one message-list row and binds a CompactInfoSource model onto them,
 * one section at a time. The constructor looks up the fixed views and the ViewStubs once. Each
 * optional section has a private getter that inflates its stub only when asked to create it and
 * then keeps the inflated view in a field. Each public bind method either fills and shows its
 * section or hides a section that was already inflated, so a recycled row does not keep stale
 * content. Several binds write derived values back into the model so later binds can reuse them,
 * and a few read visibility that other binds set, so call order matters.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.content.FileInfo;
import cn.soldalix.groups.logic.model.CardAction;
import cn.soldalix.groups.logic.model.CompactInfoSource;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.EncourageData;
import cn.soldalix.groups.logic.transport.data.LiveInfo;
import cn.soldalix.groups.logic.transport.data.MessageExtension;
import cn.soldalix.groups.logic.transport.data.QuestionnaireWrapper;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.MovementMethods;
import cn.soldalix.groups.util.TextHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 复用的创建消息列表项辅助类.
 */
@SuppressWarnings({"unused"})
public class CardViewHolder {

    // Root view of the row, passed to the constructor. It is stored as a tag on the business name
    // view, the reply list and the text layout, so code that receives a click on one of those can
    // reach the whole row.
    public View itemView;
    public View headerView;
    public ImageView avatarView;
    public TextView nameView;
    public TextView timeView;
    public TextView failedView;
    public TextView resendView;
    // Each ViewStub field pairs with a view field that stays null until its getter is called with
    // create set to true. After inflation the stub is spent, and every later call returns the
    // cached view instead.
    public ViewStub titleStub;
    public TextView titleView;
    public ViewStub textStub;
    public ExpandTextLayout expandTextLayout;
    public ViewStub imagesStub;
    public ImagesView imagesView;
    public ViewStub praiseStub;
    public PraiseShowView praiseShowView;
    public ViewStub repliesStub;
    public ReplyListView replyListView;
    public ViewStub videoStub;
    public VideoView videoView;
    // Inflated by getLiveView, which also fills the three live child views below it. bindLive uses
    // those children only after getLiveView has returned a non-null view.
    public ViewStub cardLiveStub;
    public View liveView;
    public ScaleFixedImageView liveIconView;
    public ImageView liveSmallIconView;
    public TextView liveValueView;

    public TextView businessNameView;
    public ViewStub linkStub;
    public SingleImageView singleImageView;
    public ViewStub singleImageStub;
    // Inflated by getActionItemView. The actionItemView and actionKeyView fields both come from
    // this one inflated layout, and bindAction writes the button label into actionKeyView.
    public ViewStub actionStub;
    public View actionItemView;
    public TextView actionKeyView;
    public TextView columnNameView;
    public ViewStub columnStub;
    public ViewStub positionStub;
    // Inflated by the public getMessageDetailView. The like and look count fields are looked up in
    // that same call and stay null until it has run.
    public ViewStub messageDetailStub;
    public View messageDetailView;
    public TextView likeCountView;
    public TextView lookCountView;
    public ViewStub actionsStub;
    public CardActionItemsView cardActionItemsView;
    // Gson Type for a list of CardAction. bindActionItems builds it the first time it must parse a
    // JSON string and reuses it for every later parse on this holder.
    private Type actionItemsType;
    public ViewStub categoryStub;
    public TextView categoryNameView;

    public ViewStub compactViewStub;
    public TextView sourceView;
    public CompactInfoView compactInfoView;
    public View cardItemView;
    public ViewStub encourageStub;
    public EncourageView encourageView;
    public ViewStub approvalStub;
    public ApprovalView approvalView;
    public ViewStub meetingTimeStub;
    public MeetingTimeView meetingTimeView;

    public ViewStub planViewStub;
    public PlanLogView planLogView;
    public ViewStub teacherDesignStub;
    public TeacherDesignView teacherDesignView;

    public ViewStub meetingNoteStub;
    public MeetingNoteView meetingNoteView;
    public ViewStub positionsStub;
    public PositionsLayout positionsLayout;
    public ViewStub clientStub;
    public TextView clientView;
    public ViewStub giveGreetingCardStub;
    private View giveGreetingCardView;
    public ViewStub audiosStub;
    public MessageAudiosView messageAudiosView;
    public ViewStub attachmentsStub;
    public AttachmentsView attachmentsView;

    // Footer row that holds the like, reply and more buttons, the rating views and the vote views.
    // bindJoinCount, bindReadCount and bindRating each change its visibility, partly based on
    // likeButton, so the result depends on which of them runs last.
    public View optionsView;
    public ImageButton likeButton;
    public ImageButton replyButton;
    public ImageButton moreButton;
    public RatingBar ratingBar;
    public TextView ratingCountView;
    // The vote icon and vote title are shared by bindJoinCount and bindReadCount. Whichever of the
    // two runs later decides their final text and visibility.
    public ImageView voteIconView;
    public TextView voteTitleView;
    public ViewStub questionStub;
    public QuestionView questionView;

    // Looks up every fixed view and stub once per row. findViewById returns null for an id that is
    // not in the inflated layout, so a field can stay null when the row layout lacks that view.
    // The getters null-check their stubs, and some binds null-check their views.
    public CardViewHolder(View view) {
        itemView = view;
        cardItemView = itemView.findViewById(R.id.card_item);
        headerView = view.findViewById(R.id.header_view);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        nameView = (TextView) view.findViewById(R.id.name);
        timeView = (TextView) view.findViewById(R.id.time);
        failedView = (TextView) view.findViewById(R.id.failed);
        resendView = (TextView) view.findViewById(R.id.resend);
        textStub = (ViewStub) view.findViewById(R.id.text_stub);
        singleImageStub = (ViewStub) view.findViewById(R.id.single_image_stub);
        imagesStub = (ViewStub) view.findViewById(R.id.images_stub);
        optionsView = view.findViewById(R.id.options_view);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        ratingCountView = (TextView) view.findViewById(R.id.rating_count);
        voteIconView = (ImageView) view.findViewById(R.id.vote_icon);
        voteTitleView = (TextView) view.findViewById(R.id.vote_title);
        likeButton = (ImageButton) view.findViewById(R.id.like);
        replyButton = (ImageButton) view.findViewById(R.id.reply);
        moreButton = (ImageButton) view.findViewById(R.id.more);
        praiseStub = (ViewStub) view.findViewById(R.id.praise_stub);
        repliesStub = (ViewStub) view.findViewById(R.id.replies_stub);
        titleStub = (ViewStub) view.findViewById(R.id.title_stub);
        encourageStub = (ViewStub) view.findViewById(R.id.encourage_stub);
        approvalStub = (ViewStub) view.findViewById(R.id.approval_stub);
        questionStub = (ViewStub) view.findViewById(R.id.question_stub);
        messageDetailStub = (ViewStub) view.findViewById(R.id.view_message_detail_stub);
        linkStub = (ViewStub) view.findViewById(R.id.link_stub);
        attachmentsStub = (ViewStub) view.findViewById(R.id.attachments_stub);
        columnStub = (ViewStub) view.findViewById(R.id.column_stub);
        businessNameView = (TextView) view.findViewById(R.id.business_name);
        actionStub = (ViewStub) view.findViewById(R.id.action_stub);
        actionsStub = (ViewStub) view.findViewById(R.id.actions_stub);
        categoryStub = (ViewStub) view.findViewById(R.id.category_stub);
        videoStub = (ViewStub) view.findViewById(R.id.video_stub);
        sourceView = (TextView) view.findViewById(R.id.source);
        // Stores the row root on the business name view under tag_convert_view, so the handler
        // that receives a click on it can get at the row.
        if (businessNameView != null) {
            businessNameView.setTag(R.id.tag_convert_view, itemView);
        }
        columnNameView = (TextView) view.findViewById(R.id.column_name);
        positionStub = (ViewStub) view.findViewById(R.id.position_stub);
        planViewStub = (ViewStub) view.findViewById(R.id.plan_view_stub);
        teacherDesignStub = (ViewStub) view.findViewById(R.id.teacher_design_view_stub);
        compactViewStub = (ViewStub) view.findViewById(R.id.compact_view_stub);
        meetingTimeStub = (ViewStub) view.findViewById(R.id.meeting_time_stub);
        meetingNoteStub = (ViewStub) view.findViewById(R.id.meeting_note_stub);
        audiosStub = (ViewStub) view.findViewById(R.id.audios_stub);
        cardLiveStub = (ViewStub) view.findViewById(R.id.card_live_stub);
        clientStub = (ViewStub) view.findViewById(R.id.client_stub);
        positionsStub = (ViewStub) view.findViewById(R.id.positions_stub);
        giveGreetingCardStub = (ViewStub) view.findViewById(R.id.give_greeting_card_as_present_stub);
    }

    // Inflates the category stub only when create is true, and only once. The click listener is
    // attached only at inflation, so a listener passed on a later call is ignored. When create is
    // false the result is null until an earlier call has inflated the view.
    private TextView getCategoryNameView(boolean create, View.OnClickListener l) {
        if (create && categoryNameView == null && categoryStub != null) {
            categoryNameView = (TextView) categoryStub.inflate().findViewById(R.id.category_name);
            categoryNameView.setOnClickListener(l);
        }
        return categoryNameView;
    }

    // The view cache list given on the first inflating call is the one the actions view keeps. A
    // later call passes a list only in the create case, and that list is ignored once the view
    // exists.
    private CardActionItemsView getCardActionItemsView(boolean create, ArrayList<View> viewList) {
        if (create && cardActionItemsView == null && actionsStub != null) {
            cardActionItemsView = (CardActionItemsView) actionsStub.inflate();
            cardActionItemsView.setViewCache(viewList);
        }
        return cardActionItemsView;
    }

    private MessageAudiosView getMessageAudiosView(boolean create, ArrayList<View> viewList) {
        if (create && messageAudiosView == null && audiosStub != null) {
            messageAudiosView = (MessageAudiosView) audiosStub.inflate();
            messageAudiosView.setViewCache(viewList);
        }
        return messageAudiosView;
    }

    // Unlike the other getters, this one has no create flag. It inflates the question stub the
    // first time it is called, even on the bindQuestion paths that then hide the view.
    private QuestionView getQuestionView() {
        if (questionView == null && questionStub != null) {
            questionView = (QuestionView) questionStub.inflate();
        }
        return questionView;
    }

    // The reply list is tagged with the row root at inflation. The view cache map is set only at
    // that point.
    private ReplyListView getReplyListView(boolean create, HashMap<String, ArrayList<View>> viewMap) {
        if (create && replyListView == null && repliesStub != null) {
            replyListView = (ReplyListView) repliesStub.inflate();
            replyListView.setViewCache(viewMap);
            replyListView.setTag(itemView);
        }
        return replyListView;
    }

    // The click listener is attached only when the client stub is first inflated. bindClientName
    // then tags the view with the model so the listener can read it.
    private TextView getClientView(boolean create, View.OnClickListener l) {
        if (create && clientView == null && clientStub != null) {
            clientView = (TextView) clientStub.inflate();
            clientView.setOnClickListener(l);
        }
        return clientView;
    }

    private AttachmentsView getAttachmentsView(boolean create, ArrayList<View> l) {
        if (create && attachmentsView == null && attachmentsStub != null) {
            attachmentsView = (AttachmentsView) attachmentsStub.inflate();
            attachmentsView.setViewCache(l);
        }
        return attachmentsView;
    }

    private MeetingTimeView getMeetingTimeView(boolean create) {
        if (create && meetingTimeView == null && meetingTimeStub != null) {
            meetingTimeView = (MeetingTimeView) meetingTimeStub.inflate();
        }
        return meetingTimeView;
    }

    // The three listeners are handed to the teacher design view only when it is first inflated.
    // Later calls with create set to false pass them too, but they have no effect.
    private TeacherDesignView getTeacherDesignView(boolean create, LinkTextView.LinkSpan.Listener l,
                                                   AtHelper.AtSpan.Listener l1,
                                                   PlanLogView.PlanLogListener l2) {
        if (create && teacherDesignView == null && teacherDesignStub != null) {
            teacherDesignView = (TeacherDesignView) teacherDesignStub.inflate();
            teacherDesignView.setListeners(l, l1, l2);
        }
        return teacherDesignView;
    }

    // Returns the action_item child of the inflated layout, not the layout root. The key text view
    // is looked up in the same step, so actionKeyView is set exactly when actionItemView is.
    private View getActionItemView(boolean create) {
        if (create && actionItemView == null && actionStub != null) {
            View view = actionStub.inflate();
            actionItemView = view.findViewById(R.id.action_item);
            actionKeyView = (TextView) view.findViewById(R.id.key);
        }
        return actionItemView;
    }

    // The click listener goes on the inner give_greeting_card_as_present view, while the method
    // returns the inflated container. bindGiveGreetingCard tags that container with the model.
    private View getGiveGreetingCardView(boolean create, View.OnClickListener l) {
        if (create && giveGreetingCardView == null && giveGreetingCardStub != null) {
            giveGreetingCardView = giveGreetingCardStub.inflate();
            giveGreetingCardView.findViewById(R.id.give_greeting_card_as_present).setOnClickListener(l);
        }
        return giveGreetingCardView;
    }

    // The title TextView is passed to KeyboardUtils.setupTextView once, right after inflation. It
    // is not passed again on reuse.
    private TextView getTitleView(boolean create) {
        if (create && titleView == null && titleStub != null) {
            titleView = (TextView) titleStub.inflate();
            KeyboardUtils.setupTextView(titleView);
        }
        return titleView;
    }

    private CompactInfoView getCompactInfoView(boolean create) {
        if (create && compactInfoView == null && compactViewStub != null) {
            compactInfoView = (CompactInfoView) compactViewStub.inflate();
        }
        return compactInfoView;
    }

    // Each of these simple getters follows the same rule. With create set to true the stub is
    // inflated once and cached. With create set to false the method only returns what is cached,
    // which may be null.
    private ImagesView getImagesView(boolean create) {
        if (create && imagesView == null && imagesStub != null) {
            imagesView = (ImagesView) imagesStub.inflate();
        }
        return imagesView;
    }

    private SingleImageView getSingleImageView(boolean create) {
        if (create && singleImageView == null && singleImageStub != null) {
            singleImageView = (SingleImageView) singleImageStub.inflate();
        }
        return singleImageView;
    }

    private View getEncourageView(boolean create) {
        if (create && encourageView == null && encourageStub != null) {
            encourageView = (EncourageView) encourageStub.inflate();
        }
        return encourageView;
    }

    private ApprovalView getApprovalView(boolean create) {
        if (create && approvalView == null && approvalStub != null) {
            approvalView = (ApprovalView) approvalStub.inflate();
        }
        return approvalView;
    }

    private PraiseShowView getPraiseShowView(boolean create) {
        if (create && praiseShowView == null && praiseStub != null) {
            praiseShowView = (PraiseShowView) praiseStub.inflate();
        }
        return praiseShowView;
    }

    private VideoView getVideoView(boolean create) {
        if (create && videoView == null && videoStub != null) {
            videoView = (VideoView) videoStub.inflate();
        }
        return videoView;
    }

    // Besides the live container, this caches the large icon, the small icon and the value text.
    // bindLive writes state icons and text into those children on every bind.
    private View getLiveView(boolean create) {
        if (create && liveView == null && cardLiveStub != null) {
            liveView = cardLiveStub.inflate();
            liveIconView = (ScaleFixedImageView) liveView.findViewById(R.id.live_icon);
            liveSmallIconView = (ImageView) liveView.findViewById(R.id.live_small_icon);
            liveValueView = (TextView) liveView.findViewById(R.id.live_value);
        }
        return liveView;
    }

    private PositionsLayout getPositionsLayout(boolean create) {
        if (create && positionsLayout == null && positionsStub != null) {
            positionsLayout = (PositionsLayout) positionsStub.inflate();
        }
        return positionsLayout;
    }

    // Public lazy getter in which the messageDetail flag acts as the create flag. The like and
    // look count views are looked up from the inflated layout at the same time.
    public final View getMessageDetailView(boolean messageDetail) {
        if (messageDetail && messageDetailView == null && messageDetailStub != null) {
            messageDetailView = messageDetailStub.inflate();
            likeCountView = (TextView) messageDetailView.findViewById(R.id.like_count);
            lookCountView = (TextView) messageDetailView.findViewById(R.id.look_count);
        }
        return messageDetailView;
    }

    /**
     * 绑定正文.
     *
     * @param needExpand    true 时按需创建正文布局
     * @param l             tag listener
     * @param atClickL      tag listener
     * @param expandLis     扩展全文或收起时回调
     * @param expand        true 全文 false 收起
     * @param sourceViewVis sourceView 的visible
     * @return ExpandTextView
     */
    public final ExpandTextLayout bindTextLayout(boolean needExpand, LinkTextView.LinkSpan.Listener l,
                                                 AtHelper.AtSpan.Listener atClickL,
                                                 ExpandTextLayout.OnExpandListener expandLis, boolean expand,
                                                 int sourceViewVis) {
        // First-time setup only. The topic and at listeners are stored as tags on the inner
        // TextView, not attached as click listeners, and the shared movement method lets spans in
        // that text receive touches. Listeners passed on later calls do not replace these.
        if (needExpand && expandTextLayout == null && textStub != null) {
            expandTextLayout = (ExpandTextLayout) textStub.inflate();
            expandTextLayout.setOnExpandListener(expandLis);
            expandTextLayout.getTextView().setMovementMethod(MovementMethods.getInstance());
            expandTextLayout.getTextView().setTag(R.id.tag_on_topic_click_listener, l);
            expandTextLayout.getTextView().setTag(R.id.tag_on_at_click_listener, atClickL);
            expandTextLayout.setTag(itemView);
        }

        // The expand or collapse state is applied on every call once the layout exists, even when
        // needExpand is false. sourceViewVis is passed through to the layout unchanged.
        if (expandTextLayout != null) {
            if (!expand) {
                expandTextLayout.collapse(sourceViewVis);
            } else {
                expandTextLayout.expand(sourceViewVis);
            }
        }
        return expandTextLayout;
    }

    // Inflates the meeting note view once and gives it the three listeners at that point only.
    // Later calls just return the cached view.
    public final MeetingNoteView getMeetingNoteView(boolean needExpand, LinkTextView.LinkSpan.Listener l,
                                                 AtHelper.AtSpan.Listener atClickL,
                                                 MeetingNoteView.MeetingNoteListener expandLis) {
        if (needExpand && meetingNoteView == null && meetingNoteStub != null) {
            meetingNoteView = (MeetingNoteView) meetingNoteStub.inflate();
            meetingNoteView.setListeners(l, atClickL, expandLis);
        }
        return meetingNoteView;
    }

    // Same lazy pattern as getMeetingNoteView. The plan log listeners are fixed at first
    // inflation.
    public final PlanLogView getPlanLogView(boolean needExpand, LinkTextView.LinkSpan.Listener l,
                                         AtHelper.AtSpan.Listener atClickL,
                                         PlanLogView.PlanLogListener expandLis) {
        if (needExpand && planLogView == null && planViewStub != null) {
            planLogView = (PlanLogView) planViewStub.inflate();
            planLogView.setListeners(l, atClickL, expandLis);
        }
        return planLogView;
    }

    /**
     * 绑定来自.
     *
     * @param context mContext
     * @param s       model
     */
    public final void bindSource(final Context context, CompactInfoSource s) {
        // Does nothing when the row layout has no source view. A non-empty source is shown through
        // the card_message_list_source_fmt format, and an empty or null source hides the view.
        if (sourceView != null) {
            String source = s.getSource();
            if (!StringUtils.isEmpty(source)) {
                sourceView.setText(context.getString(R.string.card_message_list_source_fmt, source));
                sourceView.setVisibility(View.VISIBLE);
            } else {
                sourceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定直播
     */
    public final void bindLive(Context context, CompactInfoSource s, View.OnClickListener listener) {
        // Only type 1021 inflates and fills the live section. Any other type hides an
        // already-inflated live view and never inflates it.
        if ("1021".equals(s.getType())) {
            View view = getLiveView(true);
            if (view != null) {
                String info = s.getExtInfo();
                if (StringUtils.isEmpty(info)) {
                    view.setVisibility(View.GONE);
                } else {
                    LiveInfo live = LiveInfo.parse(info);
                    if (live == null) {
                        view.setVisibility(View.GONE);
                    } else {
                        // Both the start and end times must parse. If either is missing or
                        // malformed, the whole live section is hidden.
                        Date start = DateUtils.parse(live.getStartTime());
                        Date end = DateUtils.parse(live.getEndTime());
                        if (start != null && end != null) {
                            Date now = new Date();
                            String startText = DateUtils.formatDateTime(start);
                            // Chooses one of three states from the current time. Before the start
                            // it shows the wait icon and the start time. After the end it shows
                            // the play icon and live_end_fmt with the start time. Otherwise it
                            // shows the in-progress title. For example, with start 10:00, end
                            // 11:00 and now 10:30, neither test is true, so the in-progress title
                            // is shown. When now equals the end exactly, end.before(now) is false,
                            // which also counts as in progress.
                            if (now.before(start)) {
                                liveSmallIconView.setImageResource(R.drawable.ico_wait);
                                liveValueView.setText(StringUtils.nullToEmpty(startText));
                            } else if (end.before(now)) {
                                liveSmallIconView.setImageResource(R.drawable.ico_play);
                                liveValueView.setText(context.getString(R.string.live_end_fmt, startText));
                            } else {
                                liveSmallIconView.setImageResource(R.drawable.ico_play);
                                liveValueView.setText(context.getString(R.string.liveing_title));
                            }
                            // Both icons share the listener and carry the model as their tag, so
                            // the handler can read the message from whichever icon was clicked.
                            liveIconView.setOnClickListener(listener);
                            liveSmallIconView.setOnClickListener(listener);
                            liveIconView.setTag(s);
                            liveSmallIconView.setTag(s);
                            view.setVisibility(View.VISIBLE);
                            // Scale and background are set again on every bind, not only at
                            // inflation, so a reused row always gets the same look.
                            liveIconView.setScale(0.4F);
                            liveIconView.setBackgroundResource(R.drawable.bg_video_item);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else {
            View view = getLiveView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定操作按钮
     *
     * @param context  context
     * @param s        model
     * @param listener ItemClickListener
     * @param userId   userId
     * @param userType userType
     */
    public final void bindAction(final Context context, final CompactInfoSource s, View.OnClickListener listener,
                                 final String userId, String userType) {
        // Works in two phases. The first phase decides from the type, the viewer and the status
        // whether the action button may appear at all. The second phase picks its label and can
        // still hide it. add starts as true and is cleared by the type rules below.
        boolean add = true;
        int iss = s.getStatus();
        // Messages with status -14, -12 or -13 never get an action button. The method hides an
        // inflated one and returns before any type rule runs. The same three values also suppress
        // the approval and rating sections.
        if (iss == -14 || iss == -12 || iss == -13) {
            final View view = getActionItemView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return;
        }
        // Type rules for the first phase. 1020 and 1040 are dropped for the sender, and 1040 also
        // when myStatus is not 0. The types in the empty branch below, plus any message whose sub
        // type is url, keep the button. 1033 and 1002 have rules of their own. Every other type is
        // dropped.
        String type = s.getType();
        if ("1020".equals(type) || "1040".equals(type)) {
            String userId1 = s.getFromUserId();
            if ((s.getMyStatus() != 0 && !"1020".equals(type))
                    || StringUtils.isEqual(userId, userId1)) {
                add = false;
            }
        } else if ("1032".equals(type) // 问卷
                || "1047".equals(type) // 练习
                || "1004".equals(type)
                || "1003".equals(type)
                || "1042".equals(type)
                || "url".equals(s.getSubType())
                || "1013".equals(type)
                || "1059".equals(type)
                || "1018".equals(type)
                || "1064".equals(type)
                ) {
        } else if ("1033".equals(type)) {
            add = false;
            // For 1033 the button is allowed only for the sender, and only when ext info is empty
            // or the end time has passed. Example: sender, ext info set and end time passed gives
            // add true, but the label phase then reaches its last branch and hides the button
            // again.
            if (StringUtils.isEqual(userId, s.getFromUserId())) {
                if (StringUtils.isEmpty(s.getExtInfo()) || DateUtils.isOutdated(s.getEndTime())) {
                    add = true;
                }
            }
        } else if ("1002".equals(type)) {
            // For 1002 the button is dropped only when the viewer is not the sender and both ext
            // data and sub type are empty. This is why the publish-grade label further down can
            // only reach the sender.
            if (!StringUtils.isEqual(userId, s.getFromUserId()) && StringUtils.isEmpty(s.getExtData())
                    && StringUtils.isEmpty(s.getSubType())) {
                add = false;
            }
        } else {
            add = false;
        }
        // Second phase. The button is shown, tagged with the model and given the listener before
        // its label is chosen. Any branch below may still set it to GONE.
        if (add) {
            View view = getActionItemView(true);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.setTag(s);
                view.setOnClickListener(listener);
                if (actionItemView == null && actionStub != null) {
                    View actionView = actionStub.inflate();
                    actionKeyView = (TextView) actionView.findViewById(R.id.key);
                }
                TextView keyView = actionKeyView;
                if (keyView != null) {
                    // Text colour and background are reset on every bind because the 1033 branch
                    // switches them to a greyed style. Without this reset, a recycled row would
                    // keep that disabled look for another message.
                    keyView.setTextColor(context.getResources().getColor(R.color.link_text));
                    UiHelper.setBackground(view, R.drawable.bg_card_action_item);
                    if ("1006".equals(type)) {
                        keyView.setText(R.string.mark_read_msg);
                    } else if ("1032".equals(type)) {
                        // 问卷
                        String qStr = s.getExtData();
                        if (StringUtils.isEmpty(qStr)) {
                            view.setVisibility(View.GONE);
                        }
                        // For 1032 the questionnaire is parsed from ext data. A questionnaire that
                        // is not finished shows the instant_encourage label only if it has an end
                        // time that has not yet passed, has user items, and its first user item is
                        // missing or belongs to someone else. Each return leaves the button in the
                        // state set just before it. A finished questionnaire, or one whose first
                        // user item is the viewer's, falls through to GONE.
                        QuestionnaireWrapper.Questionnaire questionnaire = QuestionnaireWrapper.Questionnaire.parse(qStr);
                        if (questionnaire == null) {
                            view.setVisibility(View.GONE);
                        } else {
                            if (!questionnaire.isFinished()) {
                                final String endTime = questionnaire.getEndTime();
                                if (StringUtils.isEmpty(endTime)) {
                                    view.setVisibility(View.GONE);
                                    return;
                                }
                                Date now = new Date();
                                Date et = DateUtils.parse(endTime);
                                if (et == null || et.before(now)) {
                                    view.setVisibility(View.GONE);
                                    return;
                                }
                                List<CompactInfoSource.UserItem> list = s.getUserItems();
                                if (list == null || list.isEmpty()) {
                                    view.setVisibility(View.GONE);
                                    return;
                                }
                                CompactInfoSource.UserItem enc = list.get(0);
                                if (enc == null || !StringUtils.isSame(enc.getUserId(), userId)) {
                                    keyView.setText(context.getString(R.string.instant_encourage));
                                    return;
                                }
                            }
                            view.setVisibility(View.GONE);
                        }
                    } else if ("1040".equals(type)) {
                        // 会议
                        List<CompactInfoSource.Meeting> meeting = s.getMeetings();
                        // For 1040 the button never shows to the sender. For others it shows
                        // meeting_join_title while the first meeting's time has not yet passed,
                        // and it is hidden when that time is missing, unparsable or already past.
                        if (meeting != null && !meeting.isEmpty()) {
                            if (StringUtils.isEqual(s.getFromUserId(), userId)) {
                                view.setVisibility(View.GONE);
                            } else {
                                CompactInfoSource.Meeting infoSource = meeting.get(0);
                                if (infoSource == null) {
                                    view.setVisibility(View.GONE);
                                } else {
                                    Date now = new Date();
                                    Date et = DateUtils.parse(infoSource.getTime());
                                    if (et != null && !et.before(now)) {
                                        keyView.setText(context.getString(R.string.meeting_join_title));
                                        view.setVisibility(View.VISIBLE);
                                    } else {
                                        view.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    } else if ("1047".equals(type)) {
                        // 练习
                        String fromUserId = s.getFromUserId();
                        // For 1047, a viewer whose user type is not 2, who did not send the
                        // message and whose myStatus is not 1 gets the start label. Everyone else
                        // gets the detail label.
                        if (!"2".equals(userType) && !StringUtils.isEqual(fromUserId, userId) && 1 != s.getMyStatus()) {
                            keyView.setText(context.getString(R.string.praxis_start_question));
                        } else {
                            keyView.setText(context.getString(R.string.praxis_action_detail));
                        }
                    } else if ("1042".equals(type)) {
                        String fromUserId = s.getFromUserId();
                        // Same choice as 1047, but without the user type test. A myStatus of 1 or
                        // being the sender gives the detail label.
                        boolean flag = 1 == s.getMyStatus();
                        if (!StringUtils.isEqual(fromUserId, userId) && !flag) {
                            keyView.setText(context.getString(R.string.praxis_start_question));
                        } else {
                            keyView.setText(context.getString(R.string.praxis_action_detail));
                        }
                    } else if ("1018".equals(type) || "1013".equals(type)) {
                        s.getExtData();
                        // For 1018 and 1013 the questionnaire is parsed from the content field,
                        // not from ext data. Finished means the detail label. An empty or
                        // unparsable content counts as unfinished and gets the start label.
                        String qStr = s.getContent();
                        boolean finished = false;
                        if (!StringUtils.isEmpty(qStr)) {
                            QuestionnaireWrapper.Questionnaire questionnaire = QuestionnaireWrapper.Questionnaire.parse(qStr);
                            if (questionnaire != null) {
                                finished = questionnaire.isFinished();
                            }
                        }
                        if (finished) {
                            keyView.setText(context.getString(R.string.praxis_action_detail));
                        } else {
                            keyView.setText(context.getString(R.string.praxis_start_question));
                        }
                    } else if ("1044".equals(type)) {
                        String fromUserId = s.getFromUserId();
                        int status = s.getMyStatus();
                        if (!StringUtils.isEqual(fromUserId, userId) && 1 != status) {
                            keyView.setText(context.getString(R.string.instant_encourage));
                        } else {
                            keyView.setText(context.getString(R.string.already_encourage));
                        }
                    } else if ("1004".equals(type) || "1003".equals(type) || "url".equals(s.getSubType())
                            || "1064".equals(type)) {
                        keyView.setText(context.getString(R.string.action_message_detail));
                    } else if ("1033".equals(type)) {
                        // 签到
                        if (StringUtils.isEqual(s.getFromUserId(), userId) && !DateUtils.isOutdated(s.getEndTime())) {
                            // A sender whose end time has not passed gets the sign_out label.
                            // Otherwise, empty ext info gives the greyed un_sign_out label with no
                            // click listener, and any other case hides the button.
                            keyView.setText(context.getString(R.string.sign_out));
                        } else if (StringUtils.isEmpty(s.getExtInfo())) {
                            keyView.setText(context.getString(R.string.un_sign_out));
                            keyView.setTextColor(context.getResources().getColor(R.color.second_text_color));
                            UiHelper.setBackground(view, R.drawable.bg_card_action_item_normal);
                            view.setOnClickListener(null);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    } else if ("1002".equals(type)) {
                        // For 1002 with a sub type, a viewer who can still act gets one of two
                        // start labels, picked by whether the sub type is 1067, and everyone else
                        // gets recite_action. Without a sub type, empty ext data gives
                        // publish_home_work_grade, which only the sender can reach because of the
                        // first phase. Non-empty ext data gives home_work_grade.
                        if (!StringUtils.isEmpty(s.getSubType())) {
                            String fromUserId = s.getFromUserId();
                            boolean done = 1 == s.getMyStatus();
                            if (!"2".equals(userType) && !StringUtils.isEqual(fromUserId, userId) && !done) {
                                if ("1067".equals(s.getSubType())) {
                                    keyView.setText(context.getString(R.string.home_work_online_img_text));
                                } else {
                                    keyView.setText(context.getString(R.string.home_work_online_recite));
                                }
                            } else {
                                keyView.setText(context.getString(R.string.recite_action));
                            }
                        } else if (StringUtils.isEmpty(s.getExtData())) {
                            keyView.setText(context.getString(R.string.publish_home_work_grade));
                        } else {
                            keyView.setText(context.getString(R.string.home_work_grade));
                        }
                    } else if ("1059".equals(type)) {
                        // For 1059 the start-recite label needs a viewer who is not the sender,
                        // whose myStatus is not 1 and whose user type is not 2. Anyone else sees
                        // recite_detail.
                        String fromUserId = s.getFromUserId();
                        boolean flag = 1 == s.getMyStatus();
                        if (!StringUtils.isEqual(fromUserId, userId) && !flag && !"2".equals(userType)) {
                            keyView.setText(context.getString(R.string.action_start_recite));
                        } else {
                            keyView.setText(context.getString(R.string.recite_detail));
                        }
                    } else {
                        // Of the types that pass the first phase, only 1020 without a url sub type
                        // reaches this branch. Status 0 gives the enroll label and 1 gives the
                        // cancel label. Any other status leaves the key text as it was.
                        int status = s.getMyStatus();
                        if (status == 0) {
                            keyView.setText(context.getString(R.string.my_enroll_title));
                        } else if (1 == status) {
                            keyView.setText(context.getString(R.string.cancel_enroll_title));
                        }
                    }
                }
            }
        } else {
            // When add is false, an action view from an earlier bind of this recycled row is
            // hidden, and nothing is inflated.
            View view = getActionItemView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定NameView
     *
     * @param context   context
     * @param s         model
     * @param groupType groupType
     * @param listener  ItemClickListener
     */
    public final void bindName(final Context context, final CompactInfoSource s, final String groupType,
                               View.OnClickListener listener) {
        String messageType = s.getType();
        // The style last applied to nameView is kept in its tag_item_view_type tag as either title
        // or fromUserName. Colour and text size are reset only when a recycled row switches
        // between the two styles.
        String ntt = (String) nameView.getTag(R.id.tag_item_view_type);
        String t;
        // Group type 5, or a type that MessageService2.isTitleType accepts, selects the title
        // style. Every other message uses the sender-name style.
        if (!"5".equals(groupType) && !MessageService2.isTitleType(messageType)) {
            t = "fromUserName";
        } else {
            t = "title";
        }
        if (ntt == null || !ntt.equals(t)) {
            Resources resources = context.getResources();
            if ("title".equals(t)) {
                nameView.setTextColor(resources.getColor(R.color.first_text_color));
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.ts_32));
            } else {
                nameView.setTextColor(resources.getColor(R.color.link_text));
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.ts_30));
            }
            nameView.setTag(R.id.tag_item_view_type, t);
        }
        int maxLines;
        // The sender-name style shows one line that is clickable with the listener. The title
        // style shows up to two lines and is not clickable. For type 1048, the extension's from
        // name replaces the sender name whenever an extension exists.
        if (!"5".equals(groupType) && !MessageService2.isTitleType(s.getType())) {
            String name = s.getFromUserName();
            if ("1048".equals(messageType)) {
                MessageExtension extension = s.getExtension();
                if (extension != null) {
                    name = extension.getFromName();
                }
            }
            nameView.setText(StringUtils.nullToEmpty(name));
            nameView.setClickable(true);
            nameView.setOnClickListener(listener);
            maxLines = 1;
        } else {
            nameView.setText(StringUtils.nullToEmpty(s.getTitle()));
            nameView.setClickable(false);
            maxLines = 2;
        }
        if (maxLines > 1) {
            nameView.setSingleLine(false);
            nameView.setMaxLines(maxLines);
        } else {
            nameView.setSingleLine(true);
        }
    }

    /**
     * 绑定正文内容
     */
    public final void bindContent(Fragment fragment, CompactInfoSource s, Context context, int textSize,
                                  LinkTextView.LinkSpan.Listener l,
                                  AtHelper.AtSpan.Listener atClickL,
                                  ExpandTextLayout.OnExpandListener expandLis, ArrayList<String> expandedIds,
                                  boolean expand, View.OnClickListener listener, int sourceViewVis,
                                  ContentFormatter formatter) {
        // The text to display is worked out once per model and stored back with setDisplayContent.
        // Later binds of the same model skip the type-specific work while that stored value is
        // non-null. Paths that store null are worked out again on the next bind.
        String type = s.getType();
        String content = s.getDisplayContent();
        if (content == null) {
            String messageType = s.getType();
            // For 1007 the display content is the trimmed title of the first question in the
            // questionnaire stored in ext data. An empty list, a null first question or an
            // unparsable questionnaire leaves the content null.
            if ("1007".equals(messageType)) {
                String data = s.getExtData();
                if (StringUtils.isEmpty(data)) {
                    content = null;
                } else {
                    QuestionnaireWrapper.Questionnaire questionnaire = QuestionnaireWrapper.Questionnaire.parse(data);
                    if (questionnaire == null) {
                        content = null;
                    } else {
                        List<QuestionnaireWrapper.QuestionnaireQuestion> questions = questionnaire.getQuestions();
                        if (questions != null && !questions.isEmpty()) {
                            QuestionnaireWrapper.QuestionnaireQuestion question = questions.get(0);
                            if (question == null) {
                                content = null;
                            } else {
                                content = question.getTitle();
                                if (content != null) {
                                    content = content.trim();
                                }
                                s.setDisplayContent(content);
                            }
                        } else {
                            content = null;
                        }
                    }
                }
            } else if ("1032".equals(messageType)) {
                String data = s.getExtData();
                String date = "";
                if (!StringUtils.isEmpty(data)) {
                    QuestionnaireWrapper.Questionnaire questionnaire = QuestionnaireWrapper.Questionnaire.parse(data);
                    if (questionnaire != null) {
                        Date endTime = DateUtils.parse(questionnaire.getEndTime());
                        if (endTime != null) {
                            date = DateUtils.formatDate(endTime);
                        }
                    }
                }
                String text = s.getContent();
                // For 1032 the content is wrapped in one of two formats, depending on whether the
                // questionnaire end date parsed. Example: content T with end date D uses
                // encourage_person_date_fmt with T and D. When no date is available,
                // encourage_person_fmt with T alone is used. The result is trimmed.
                content = (StringUtils.isEmpty(date)
                        ? context.getString(R.string.encourage_person_fmt, text)
                        : context.getString(R.string.encourage_person_date_fmt, text, date)).trim();
                s.setDisplayContent(content);
            } else if ("1037".equals(messageType)) {
                content = s.getContent();
                if (!StringUtils.isEmpty(content)) {
                    // For 1037 non-empty content is wrapped in compact_content_fmt. Later in this
                    // method the text before the first full-width colon is made bold.
                    content = context.getString(R.string.compact_content_fmt, content);
                }
                s.setDisplayContent(content);
            } else if (!"1018".equals(messageType) && !"1013".equals(messageType)) {
                // For 1051 with sub type 4, the extension's source name is put in front with a
                // full-width colon. Example: source News and content hi give News：hi. Without a
                // source name the content is used alone.
                if ("1051".equals(messageType) && "4".equals(s.getSubType())) {
                    content = s.getContent();
                    MessageExtension extension = s.getExtension();
                    if (extension != null) {
                        String sourceName = extension.getSourceName();
                        if (!StringUtils.isEmpty(sourceName)) {
                            content = String.format("%s\uff1a%s", sourceName, StringUtils.nullToEmpty(content));
                        }
                    }
                    s.setDisplayContent(content);
                } else {
                    content = s.getContent();
                    if (content != null) {
                        // Without a formatter the markup is stripped here. With one, the content
                        // is only trimmed, so the markup reaches formatter.format further down.
                        if (formatter == null) {
                            content = TextHelper.replaceMarkup(content, "").trim();
                        } else {
                            content = content.trim();
                        }
                        s.setDisplayContent(content);
                    }
                }
            } else {
                // For 1018 and 1013 the title is shown in place of the content.
                content = s.getTitle();
                s.setDisplayContent(content);
            }
        }
        // Null or empty display content hides an existing text layout without inflating one.
        if (content != null && content.length() > 0) {
            ExpandTextLayout layout = bindTextLayout(true, l, atClickL, expandLis, expand, sourceViewVis);
            // setContent receives the raw content, while the visible text set further down comes
            // from the display content worked out above.
            layout.setContent(s.getContent());
            layout.setOnClickListener(listener);
            layout.getTextView().setOnClickListener(listener);
            // The fragment is stored through a WeakReference, so this tag does not keep the
            // fragment reachable for as long as the row view exists.
            layout.getTextView().setTag(R.id.tag_fragment,
                    fragment != null ? new WeakReference<Fragment>(fragment) : null);
            layout.setExpandedIds(expandedIds);
            // The span-built text is cached on the model with setDisplayText. Face parsing, link
            // spans and bolding therefore run only the first time a model is bound.
            CharSequence text = s.getDisplayText();
            if (text == null) {
                // A supplied formatter takes priority. Otherwise markup is stripped, and title
                // types also collapse runs of newlines, so a, three newlines, b becomes a,
                // newline, b.
                CharSequence parsed = formatter != null ? formatter.format(content)
                        : MessageService2.isTitleType(s.getType())
                        ? TextHelper.replaceMarkup(content, "").replaceAll("\n+", "\n").trim()
                        : TextHelper.replaceMarkup(content, "").trim();
                // For 1005 the face parser runs first and link spans are added on top of its
                // result. If LinkSpanHelper.addSpans returns null, the face-parsed text is used as
                // it is.
                if ("1005".equals(type)) {
                    CharSequence faces = FaceParser.getInstance(context).parse(parsed, 0, textSize);
                    CharSequence linked = LinkSpanHelper.addSpans(context, faces, l, atClickL);
                    text = linked != null ? linked : faces;
                } else {
                    text = TextHelper.buildDisplayText(context, parsed, textSize);
                }
                if ("1037".equals(type)) {
                    // 冒号前的标题加粗
                    int end = content.indexOf("\uff1a") + 1;
                    SpannableStringBuilder builder = new SpannableStringBuilder(text);
                    if (end > 0) {
                        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    text = builder;
                }
                s.setDisplayText(text);
            }
            layout.setDisplayText(s.getMessageId(), text);
            layout.setVisibility(View.VISIBLE);
        } else {
            // Hide path. needExpand is false, so the layout is not inflated, and the values passed
            // only feed expand or collapse on a layout that already exists.
            ExpandTextLayout layout = bindTextLayout(false, null, null, null, false, 7);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定发送状态
     */
    public final void bindSendStatus(CompactInfoSource s) {
        // Status -14 shows the failed label in place of the time. The resend label is hidden in
        // both branches.
        if (s.getStatus() == -14) {
            failedView.setVisibility(View.VISIBLE);
            resendView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
        } else {
            failedView.setVisibility(View.GONE);
            resendView.setVisibility(View.GONE);
            timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定参与人数
     */
    public final void bindJoinCount(CompactInfoSource s, Context context, View.OnClickListener listener) {
        // A join count is shown only for 1007, 1018 and 1013. The questionnaire is read from ext
        // data, or from content for 1013. An empty or unparsable questionnaire counts as 0.
        String type = s.getType();
        if ("1007".equals(type) || "1018".equals(type) || "1013".equals(type)) {
            String data = s.getExtData();
            if ("1013".equals(s.getType())) {
                data = s.getContent();
            }
            int count;
            if (StringUtils.isEmpty(data)) {
                count = 0;
            } else {
                QuestionnaireWrapper.Questionnaire questionnaire = QuestionnaireWrapper.Questionnaire.parse(data);
                if (questionnaire == null) {
                    count = 0;
                } else {
                    count = questionnaire.getJoinCount();
                }
            }
            // A positive count shows the vote views with join_title_fmt, for example 3 gives the
            // text built from join_title_fmt with 3, and tags the title with the model for the
            // listener.
            if (count > 0) {
                optionsView.setVisibility(View.VISIBLE);
                voteIconView.setVisibility(View.VISIBLE);
                voteTitleView.setVisibility(View.VISIBLE);
                voteTitleView.setText(context.getString(R.string.join_title_fmt, Integer.valueOf(count)));
                voteTitleView.setOnClickListener(listener);
                voteTitleView.setTag(s);
            } else {
                // optionsView is hidden only when likeButton is GONE, so the footer stays visible
                // for the like button. This depends on likeButton visibility having been set
                // before this call.
                if (likeButton.getVisibility() == View.GONE) {
                    optionsView.setVisibility(View.GONE);
                }
                voteIconView.setVisibility(View.GONE);
                voteTitleView.setVisibility(View.GONE);
                voteTitleView.setClickable(false);
            }
        } else {
            if (likeButton.getVisibility() == View.GONE) {
                optionsView.setVisibility(View.GONE);
            }
            voteIconView.setVisibility(View.GONE);
            voteTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定阅读、提交等人数
     */
    public final void bindReadCount(CompactInfoSource s, Context context, View.OnClickListener listener,
                                    String groupType) {
        // optionsView first simply follows likeButton visibility. The branches below can then
        // force it visible when they show a count.
        String type = s.getType();
        if (likeButton.getVisibility() == View.VISIBLE) {
            optionsView.setVisibility(View.VISIBLE);
        } else {
            optionsView.setVisibility(View.GONE);
        }
        // For 1032 no icon is shown. The title reads already_encourage only for a finished
        // questionnaire, is not clickable, and the listener passed in is not used.
        if ("1032".equals(type)) {
            String data = s.getExtData();
            voteIconView.setVisibility(View.GONE);
            if (StringUtils.isEmpty(data)) {
                voteTitleView.setVisibility(View.GONE);
            } else {
                QuestionnaireWrapper.Questionnaire questionnaire = QuestionnaireWrapper.Questionnaire.parse(data);
                if (questionnaire == null) {
                    voteTitleView.setVisibility(View.GONE);
                } else if (questionnaire.isFinished()) {
                    optionsView.setVisibility(View.VISIBLE);
                    voteTitleView.setVisibility(View.VISIBLE);
                    voteTitleView.setText(context.getString(R.string.already_encourage));
                    voteTitleView.setClickable(false);
                } else {
                    voteTitleView.setVisibility(View.GONE);
                }
            }
        } else {
            // In groups of type 5 or 9 the count is shown but not clickable, because the listener
            // is dropped before it could be attached.
            if ("5".equals(groupType) || "9".equals(groupType)) {
                listener = null;
                voteTitleView.setClickable(false);
            }
            int count = s.getCount();
            // A count of 0 or less hides the vote views, except for 1002 with a sub type. Example:
            // type 1002, sub type set and count 0 still shows submit_home_work_fmt with 0.
            if (count <= 0 && (!"1002".equals(type) || StringUtils.isEmpty(s.getSubType()))) {
                voteIconView.setVisibility(View.GONE);
                voteTitleView.setVisibility(View.GONE);
            } else {
                // Privacy value 1 shows the private icon next to the count. Any other value hides
                // it.
                if ("1".equals(s.getPrivacy())) {
                    voteIconView.setImageResource(R.drawable.bg_small_private);
                    voteIconView.setVisibility(View.VISIBLE);
                } else {
                    voteIconView.setVisibility(View.GONE);
                }
                optionsView.setVisibility(View.VISIBLE);
                voteTitleView.setVisibility(View.VISIBLE);
                // Tag, clickability and listener are set only when a listener is available, so the
                // model reaches the handler through the title's tag.
                if (listener != null) {
                    voteTitleView.setTag(s);
                    voteTitleView.setClickable(true);
                    voteTitleView.setOnClickListener(listener);
                }
                // For the url sub type, 1042 shows a join count. Other types need the extension:
                // with a source name they use url_count_fmt, for example 5 and S, otherwise just
                // the bare number. Without an extension the title is hidden.
                if ("url".equals(s.getSubType())) {
                    if ("1042".equals(type)) {
                        voteTitleView.setText(context.getString(R.string.join_title_fmt, Integer.valueOf(count)));
                    } else {
                        MessageExtension extension = s.getExtension();
                        if (extension == null) {
                            voteTitleView.setVisibility(View.GONE);
                        } else {
                            voteIconView.setVisibility(View.GONE);
                            if (!StringUtils.isEmpty(extension.getSourceName())) {
                                voteTitleView.setText(context.getString(R.string.url_count_fmt,
                                        Integer.valueOf(count), extension.getSourceName()));
                            } else {
                                voteTitleView.setText(String.valueOf(count));
                            }
                        }
                    }
                } else if ("1020".equals(type)) {
                    // The remaining types pick a format by type: enroll, meeting join, homework
                    // submit, or read count. 1002 uses the submit format only when it has a sub
                    // type.
                    voteTitleView.setText(context.getString(R.string.enroll_count_fmt, Integer.valueOf(count)));
                } else if ("1040".equals(type)) {
                    voteTitleView.setText(context.getString(R.string.meeting_join_fmt, Integer.valueOf(count)));
                } else if ("1059".equals(type)) {
                    voteTitleView.setText(context.getString(R.string.submit_home_work_fmt, Integer.valueOf(count)));
                } else if ("1002".equals(type)) {
                    if (!StringUtils.isEmpty(s.getSubType())) {
                        voteTitleView.setText(context.getString(R.string.submit_home_work_fmt,
                                Integer.valueOf(count)));
                    } else {
                        voteTitleView.setText(context.getString(R.string.read_msg_count_fmt,
                                Integer.valueOf(count)));
                    }
                } else {
                    voteTitleView.setText(context.getString(R.string.read_msg_count_fmt, Integer.valueOf(count)));
                }
            }
        }
    }

    /**
     * 绑定客户信息.
     *
     * @param s model
     */
    public final void bindClientName(final CompactInfoSource s, View.OnClickListener listener) {
        // Only the first client in the extension's client list is shown. A missing extension, a
        // null list or an empty list hides the view without inflating it.
        MessageExtension extension = s.getExtension();
        List<ClientInfo> clients;
        ClientInfo client;
        if (extension != null && (clients = extension.getClients()) != null && !clients.isEmpty()) {
            client = clients.get(0);
        } else {
            client = null;
        }
        if (client != null) {
            TextView cv = getClientView(true, listener);
            if (cv != null) {
                cv.setText(StringUtils.nullToEmpty(client.getName()));
                cv.setVisibility(View.VISIBLE);
                cv.setTag(s);
            }
        } else {
            TextView cv = getClientView(false, null);
            if (cv != null) {
                cv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定附件和视频. The provider is the list's; the attachment rows read their names and sizes
     * from the items themselves.
     */
    public final void bindAttachments(CompactInfoSource s, AttachmentsView.AttachmentInfoProvider provider,
                                      ArrayList<View> viewList,
                                      AttachmentsView.OnAttachmentClickListener clickListener,
                                      boolean splitVideos, VideoView.OnVideoClickListener videoListener,
                                      String userId) {
        // With splitVideos set, items whose type is video go to the video view and all other items
        // go to the attachments view. Example: pdf, video and jpg give files pdf and jpg and
        // videos video. Without splitting, every item goes to the attachments view and the video
        // view is hidden.
        ArrayList<FileInfo.Item> items = s.getAttachments();
        ArrayList<FileInfo.Item> files = null;
        ArrayList<FileInfo.Item> videos = null;
        if (splitVideos) {
            if (items != null && !items.isEmpty()) {
                for (FileInfo.Item item : items) {
                    if ("video".equals(item.getType())) {
                        if (videos == null) {
                            videos = new ArrayList<>();
                        }
                        videos.add(item);
                        continue;
                    }
                    if (files == null) {
                        files = new ArrayList<>();
                    }
                    files.add(item);
                }
            }
        } else {
            files = items;
        }
        if (files != null && !files.isEmpty()) {
            AttachmentsView view = getAttachmentsView(true, viewList);
            view.setOnAttachmentClickListener(clickListener);
            // The second argument tells the attachments view whether the current user sent the
            // message.
            view.setData(files, StringUtils.isEqual(userId, s.getFromUserId()));
            view.setVisibility(View.VISIBLE);
        } else {
            AttachmentsView view = getAttachmentsView(false, null);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        if (videos != null && !videos.isEmpty()) {
            VideoView view = getVideoView(true);
            if (view != null) {
                // The video view also receives the message type along with the videos and the
                // click listener.
                view.setData(videos, videoListener, s.getType());
                view.setVisibility(View.VISIBLE);
            }
        } else {
            VideoView view = getVideoView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定图片
     */
    public final void bindImages(CompactInfoSource s, ImagesView.ImageListener l,
                                 com.nostra13.universalimageloader.core.listener.ImageLoadingListener loadingListener,
                                 ArrayList<String> urls,
                                 boolean single, ArrayList<String> selectedPaths) {
        // In grid mode the grid is filled and the single-image view is hidden. In single mode it
        // is the other way round, so at most one of the two image views is visible at a time.
        if (!single) {
            ArrayList<FileInfo.Item> images = s.getImages();
            if ("1033".equals(s.getType())) {
                ArrayList<CompactInfoSource.Position> positions = s.getPositions();
                if (positions != null && !positions.isEmpty()) {
                    if (images == null) {
                        images = new ArrayList<>();
                    }
                    FileInfo.Item first = null;
                    if (images.size() > 0) {
                        first = images.get(0);
                    }
                    // For 1033 with positions, a synthetic item of type position is placed first
                    // in the image list and saved to the model. The type check on the first item
                    // stops repeat binds of the same model from adding it again.
                    if (first == null || !"position".equals(first.getType())) {
                        // At most two positions become points. Example: three positions give a 2
                        // by 2 array, with index 0 holding the latitude and index 1 the longitude.
                        double[][] points = new double[Math.min(2, positions.size())][];
                        for (int i = 0; i < points.length; i++) {
                            points[i] = new double[2];
                            CompactInfoSource.Position position = positions.get(i);
                            try {
                                points[i][0] = Double.parseDouble(position.getLatitude());
                            } catch (Exception e) {
                                // 坐标无效时保持 0
                            }
                            try {
                                points[i][1] = Double.parseDouble(position.getLongitude());
                            } catch (Exception e) {
                                // 坐标无效时保持 0
                            }
                        }
                        FileInfo.Item item = new FileInfo.Item();
                        item.setType("position");
                        item.setPoints(points);
                        // When the model already has an image list, the item is inserted into that
                        // same list. Otherwise a new list is made and set on the model.
                        images.add(0, item);
                        s.setImages(images);
                    }
                }
            }
            if (images != null && !images.isEmpty()) {
                ImagesView view = getImagesView(true);
                // Selected paths are passed on only when non-null, so a null argument leaves the
                // grid's earlier selection in place.
                if (selectedPaths != null) {
                    view.setSelectedPaths(selectedPaths);
                }
                view.setOnImageClickListener(l);
                view.setData(images, loadingListener, urls);
                view.setTag(s);
                view.setVisibility(View.VISIBLE);
            } else {
                ImagesView view = getImagesView(false);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
            SingleImageView view = getSingleImageView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        } else {
            ImagesView view = getImagesView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            ArrayList<FileInfo.Item> images = s.getImages();
            if (images != null && !images.isEmpty()) {
                SingleImageView singleView = getSingleImageView(true);
                if (singleView != null) {
                    singleView.setVisibility(View.VISIBLE);
                    singleView.setData(images, loadingListener, urls);
                }
            } else {
                SingleImageView singleView = getSingleImageView(false);
                if (singleView != null) {
                    singleView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 绑定点赞
     *
     * @param s             model
     * @param l             l
     * @param subViewClickL subViewClickL
     */
    public final void bindPraise(CompactInfoSource s,
                                 PraiseShowView.OnPraiseClickListener l,
                                 PraiseShowView.ItemView.OnItemClickListener subViewClickL) {
        ArrayList<CompactInfoSource.Praise> praises = s.getPraises();
        // Praises are shown only for message types that are not title types and are not 1071. An
        // empty or null praise list hides an existing praise view without inflating it.
        if (praises != null && !praises.isEmpty() && !MessageService2.isTitleType(s.getType())
                && !"1071".equals(s.getType())) {
            PraiseShowView graph4Object = getPraiseShowView(true);
            if (graph4Object != null) {
                graph4Object.setData(praises, l, subViewClickL);
            }
        } else {
            PraiseShowView graph4Object = getPraiseShowView(false);
            if (graph4Object != null) {
                graph4Object.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定Question
     *
     * @param s model
     * @param l l
     */
    public final void bindQuestion(CompactInfoSource s, QuestionView.OptionSelectListener l) {
        // Only type 1007 with non-empty ext data shows the question view. The view is bound with
        // the message id, the raw question string and the message status.
        if ("1007".equals(s.getType())) {
            String questionStr = s.getExtData();
            if (StringUtils.isEmpty(questionStr)) {
                QuestionView graph4Object = getQuestionView();
                if (graph4Object != null) {
                    graph4Object.setVisibility(View.GONE);
                }
            } else {
                QuestionView questionObj = getQuestionView();
                questionObj.setVisibility(View.VISIBLE);
                questionObj.bind(s.getMessageId(), questionStr, l, s.getStatus());
            }
        } else {
            QuestionView graph4Object = getQuestionView();
            if (graph4Object != null) {
                graph4Object.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定老师的设计
     */
    public final void bindTeacherDesign(CompactInfoSource s, LinkTextView.LinkSpan.Listener l,
                                        AtHelper.AtSpan.Listener atClickL,
                                        PlanLogView.PlanLogListener callback, int position, boolean show) {
        // The teacher design view shows only when the model is non-null, show is true and the type
        // is 1031. The listeners take effect only on the first inflation, and the list position is
        // passed on to setLogs.
        if (s != null && show && "1031".equals(s.getType())) {
            TeacherDesignView view = getTeacherDesignView(true, l, atClickL, callback);
            if (view != null) {
                view.setLogs(s, position);
            }
        } else {
            TeacherDesignView view = getTeacherDesignView(false, l, atClickL, callback);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定点赞
     *
     * @param s      model
     * @param userId userId
     */
    public final void bindLikeState(CompactInfoSource s, String userId) {
        // The like button is selected when any praise belongs to the current user. The loop stops
        // at the first match, and an empty or null list leaves it unselected.
        ArrayList<CompactInfoSource.Praise> praises = s.getPraises();
        boolean liked = false;
        if (praises != null && !praises.isEmpty()) {
            Iterator<CompactInfoSource.Praise> iterator = praises.iterator();
            while (iterator.hasNext()) {
                if (StringUtils.isEqual(iterator.next().getUserId(), userId)) {
                    liked = true;
                    break;
                }
            }
        }
        likeButton.setSelected(liked);
    }

    /**
     * 绑定分类名称.
     *
     * @param model     model
     * @param groupType groupType
     * @param l         l
     */
    public final void bindCategoryName(CompactInfoSource model, String groupType, View.OnClickListener l) {
        // The category label is skipped for group type 5 and for the listed message types.
        // Otherwise it needs both a non-empty category id and a non-empty category name, and
        // carries the model as its tag for the click listener.
        if (!"5".equals(groupType) && !"1001".equals(model.getType()) && !"1039".equals(model.getType())
                && !"1033".equals(model.getType()) && !"1047".equals(model.getType())
                && !"1063".equals(model.getType()) && !"1002".equals(model.getType())
                && !"1011".equals(model.getType()) && !"1016".equals(model.getType())) {
            TextView categoryNameTextView = getCategoryNameView(true, l);
            if (categoryNameTextView != null) {
                if (StringUtils.isEmpty(model.getCategoryId())) {
                    categoryNameTextView.setVisibility(View.GONE);
                } else {
                    String categoryName = model.getCategoryName();
                    if (StringUtils.isEmpty(categoryName)) {
                        categoryNameTextView.setVisibility(View.GONE);
                    } else {
                        categoryNameTextView.setVisibility(View.VISIBLE);
                        categoryNameTextView.setText(StringUtils.nullToEmpty(categoryName));
                        categoryNameTextView.setTag(model);
                    }
                }
            }
        } else {
            TextView categoryNameTextView = getCategoryNameView(false, l);
            if (categoryNameTextView != null) {
                categoryNameTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定审批信息
     *
     * @param model  消息对象
     * @param userId userId
     * @param l      l
     */
    public final void bindApproval(CompactInfoSource model, String userId, ApprovalView.OnApprovalClickListener l) {
        int status = model.getStatus();
        String type = model.getType();
        String extra = model.getApprovalExtra();
        // Approval data is shown only for 1001, 1039 and 1063 when the status is not -14, -12 or
        // -13.
        if (("1001".equals(type) || "1039".equals(type) || "1063".equals(type))
                && status != -14 && status != -12 && status != -13) {
            ApprovalView bazhiView = getApprovalView(true);
            if (bazhiView != null) {
                bazhiView.setData(model.getUserItems(), type, model.getMessageId(), userId,
                        model.getApprovalData(), l, extra);
            }
        } else {
            ApprovalView bazhiView = getApprovalView(false);
            if (bazhiView != null) {
                bazhiView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定群名称和分类名称.
     *
     * @param s                  model
     * @param groupType          groupType
     * @param groupNameClickL    群名称的点击回调
     * @param categoryNameClickL 分类标签的点击回调
     */
    public final void bindGroupName(CompactInfoSource s, String groupType,
                                    GroupNameSpan.GroupClickListener groupNameClickL,
                                    CategoryNameSpan.CategoryClickListener categoryNameClickL) {
        if (columnNameView != null) {
            // Group names are shown only in group type 10. Category names are shown only for title
            // types or group type 5. The category name falls back to the column name when it is
            // empty.
            boolean showGroup = "10".equals(groupType);
            boolean titleType = MessageService2.isTitleType(s.getType()) || "5".equals(groupType);
            if (!showGroup && !titleType) {
                columnNameView.setVisibility(View.GONE);
            } else {
                String groupName = s.getGroupName();
                boolean hideGroup = !(showGroup && !StringUtils.isEmpty(groupName));
                String categoryName = s.getCategoryName();
                if (StringUtils.isEmpty(categoryName)) {
                    categoryName = s.getColumnName();
                }
                boolean hideCategory = !(titleType && !StringUtils.isEmpty(categoryName));
                if (hideGroup && hideCategory) {
                    columnNameView.setVisibility(View.GONE);
                } else {
                    // Each shown part is followed by a space, and the last space is then removed,
                    // so the text is group, category or group space category. At least one part is
                    // present here, so deleteCharAt always has a character to remove.
                    StringBuilder builder = new StringBuilder();
                    if (!hideGroup) {
                        builder.append(groupName);
                        builder.append(" ");
                    }
                    if (!hideCategory) {
                        builder.append(categoryName);
                        builder.append(" ");
                    }
                    builder.deleteCharAt(builder.length() - 1);
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(builder.toString());
                    // Example: group G1 and category C give G1 C, with the group span on 0 to 2
                    // and the category span on 3 to 4. With the group hidden, the category span
                    // starts at 0.
                    if (!hideGroup) {
                        stringBuilder.setSpan(new GroupNameSpan(s.getGroupId(), groupName), 0, groupName.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (!hideCategory) {
                        int start = hideGroup ? 0 : groupName.length() + 1;
                        stringBuilder.setSpan(new CategoryNameSpan(s), start, start + categoryName.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    columnNameView.setVisibility(View.VISIBLE);
                    columnNameView.setText(stringBuilder);
                    // The listeners are stored as tags that the two span classes read on click.
                    // Passing null leaves a listener stored by an earlier bind in place.
                    if (groupNameClickL != null) {
                        columnNameView.setTag(R.id.tag_on_group_name_listener, groupNameClickL);
                    }
                    if (categoryNameClickL != null) {
                        columnNameView.setTag(R.id.tag_on_category_name_listener, categoryNameClickL);
                    }
                    // A movement method is needed for the ClickableSpans to receive taps. It is
                    // installed once, and only if the view has none.
                    if (columnNameView.getMovementMethod() == null) {
                        columnNameView.setMovementMethod(MovementMethods.getInstance());
                    }
                }
            }
        }
    }

    /**
     * 绑定操作项
     */
    @SuppressWarnings("unchecked")
    public final void bindActionItems(CompactInfoSource s, ArrayList<View> viewList, View.OnClickListener listener) {
        // Actions are read from the model first. If none are stored, the JSON string is parsed
        // with Gson and the result is saved to the model, so later binds skip the parse.
        List<CardAction> actions = s.getActions();
        if (actions == null) {
            String json = s.getActionsJson();
            if (json != null && json.length() > 0) {
                try {
                    if (actionItemsType == null) {
                        actionItemsType = new ActionListType().getType();
                    }
                    // A parse failure leaves the actions null, so the section is hidden. Nothing
                    // is stored, so the next bind tries the parse again.
                    actions = (List<CardAction>) JsonHelper.getGson().fromJson(json, actionItemsType);
                    s.setActions(actions);
                } catch (Exception e) {
                    // 解析失败时不显示操作项
                }
            }
        }
        if (actions != null && !actions.isEmpty()) {
            CardActionItemsView view = getCardActionItemsView(true, viewList);
            if (view != null) {
                // Items are rebuilt from scratch on every bind. Each item carries its CardAction
                // under tag_obj, and null entries are skipped. If every entry was null, no child
                // is added and the view is hidden.
                view.removeAllItems();
                for (CardAction action : actions) {
                    if (action != null) {
                        view.addItem(action.getTitle(), listener).setTag(R.id.tag_obj, action);
                    }
                }
                if (view.getChildCount() > 0) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        } else {
            CardActionItemsView view = getCardActionItemsView(false, null);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定语音
     */
    public final void bindAudios(CompactInfoSource s, boolean show, MessageAudiosView.OnAudioClickListener clickListener,
                                 ArrayList<View> viewList, MessageAudiosView.DurationProvider durationProvider,
                                 MessageAudiosView.AudioStateBinder stateBinder) {
        ArrayList<FileInfo.Item> audios = s.getAudios();
        if (show && audios != null && !audios.isEmpty()) {
            MessageAudiosView view = getMessageAudiosView(true, viewList);
            if (view != null) {
                // The listeners are rebound on every call, as the view is reused across rows.
                view.setOnAudioClickListener(clickListener);
                view.setDurationProvider(durationProvider);
                view.setStateListener(stateBinder);
                // The message id is stored on the audios view under tag_obj, so the audio
                // listeners can tell which message the audios belong to.
                view.setTag(R.id.tag_obj, s.getMessageId());
                view.setAudios(audios, false);
                view.setVisibility(View.VISIBLE);
            }
        } else {
            MessageAudiosView view = getMessageAudiosView(false, null);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定回复列表
     */
    public final void bindReplies(CompactInfoSource s, boolean show,
                                  ReplyListView.OnReplyClickListener replyClickListener,
                                  ReplyListView.OnReplyLongClickListener replyLongClickListener,
                                  HashMap<String, ArrayList<View>> viewMap,
                                  ReplyListView.OnImageClickListener imageClickListener,
                                  ReplyListView.OnExpandClickListener expandClickListener,
                                  ReplyListView.OnLinkClickListener linkClickListener,
                                  int topMargin, AtHelper.AtSpan.Listener atClickL,
                                  ReplyListView.OnAvatarClickListener avatarClickListener, ArrayList<String> expandedIds,
                                  com.nostra13.universalimageloader.core.d.a loadingListener,
                                  ReplyListView.OnAudioClickListener audioClickListener) {
        ArrayList<CompactInfoSource.Reply> replies = s.getReplies();
        if (show && replies != null && !replies.isEmpty()) {
            ReplyListView view = getReplyListView(true, viewMap);
            // The row root is stored again on every bind under tag_convert_view. It is separate
            // from the plain tag set at inflation.
            view.setTag(R.id.tag_convert_view, itemView);
            view.setOnReplyClickListener(replyClickListener);
            view.setOnAudioClickListener(audioClickListener);
            view.setOnAvatarClickListener(avatarClickListener);
            view.setOnReplyLongClickListener(replyLongClickListener);
            // Collapsing is switched on by default. When an expand listener is given, reply flags
            // replace this: bit 1 makes the list collapsible, and bit 2 chooses the collapse text
            // with a limit of 200 over the expand text with a limit of 7. Example: flags 3 give
            // collapse and 200, flags 1 give expand and 7, and flags 0 give not collapsible.
            view.setCollapsible(true);
            view.setOnImageClickListener(imageClickListener);
            view.setOnMentionClickListener(atClickL);
            view.setOnLinkClickListener(linkClickListener);
            view.setOnExpandClickListener(expandClickListener);
            view.setExpandedIds(expandedIds);
            view.setLoadingListener(loadingListener);
            boolean collapsible = false;
            if (expandClickListener != null) {
                int flags = s.getReplyFlags();
                if ((flags & 1) != 0) {
                    collapsible = true;
                    if ((flags & 2) != 0) {
                        view.setExpandTextRes(R.string.reply_list_collapse);
                        view.setMaxShowCount(200);
                    } else {
                        view.setExpandTextRes(R.string.reply_list_expand);
                        view.setMaxShowCount(7);
                    }
                }
            }
            // The collapsible flag worked out from the reply flags is applied after the replies
            // are set. Without an expand listener, the default set above stays.
            view.setReplies(s, replies);
            if (expandClickListener != null) {
                view.setCollapsible(collapsible);
            }
            view.setVisibility(View.VISIBLE);
            // The top margin is used only while the praise view is visible. Otherwise it is 0.
            // Layout params are reassigned only when the margin actually changes.
            if (praiseShowView == null || praiseShowView.getVisibility() != View.VISIBLE) {
                topMargin = 0;
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (layoutParams.topMargin != topMargin) {
                layoutParams.topMargin = topMargin;
                view.setLayoutParams(layoutParams);
            }
        } else {
            ReplyListView view = getReplyListView(false, null);
            if (view != null) {
                // The replies are cleared with null arguments before the list is hidden.
                view.setReplies(null, null);
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定业务名称
     *
     * @param s           model
     * @param show        是否显示
     * @param defaultText 默认名称
     * @param listener    listener
     */
    public final void bindBusinessName(CompactInfoSource s, boolean show, String defaultText,
                                       View.OnClickListener listener) {
        // The computed business name is cached in the model. Once set, later binds show the stored
        // value as it is, even if defaultText or other fields differ.
        if (businessNameView != null) {
            if (show && !MessageService2.isTitleType(s.getType())) {
                String businessName = s.getBusinessName();
                String text;
                if (businessName == null) {
                    // A null defaultText falls back to the column name. For 1002 and 1003 the text
                    // is the title followed by the default.
                    if (defaultText == null) {
                        defaultText = s.getColumnName();
                    }
                    String type = s.getType();
                    if (!"1002".equals(type) && !"1003".equals(type)) {
                        // For 1039, 1001, 1033 and 1063 the trimmed title is used. For 1047 the
                        // category name is used. For 1072 the extension's business name is used.
                        // For any other type the result is null, and it then falls back to
                        // defaultText.
                        if (!"1039".equals(type) && !"1001".equals(type) && !"1033".equals(type)
                                && !"1063".equals(type)) {
                            if ("1047".equals(type)) {
                                text = s.getCategoryName();
                            } else if ("1072".equals(type)) {
                                MessageExtension extension = s.getExtension();
                                if (extension != null && extension.getBusiness() != null) {
                                    text = extension.getBusiness().getName();
                                } else {
                                    text = businessName;
                                }
                            } else {
                                text = businessName;
                            }
                        } else {
                            String title = s.getTitle();
                            if (title != null) {
                                text = title.trim();
                                if (text.length() <= 0) {
                                    text = businessName;
                                }
                            } else {
                                text = businessName;
                            }
                        }
                    } else {
                        text = String.format("%s%s", StringUtils.nullToEmpty(s.getTitle()),
                                defaultText != null ? defaultText : "");
                    }
                    if (text == null) {
                        text = defaultText;
                    }
                    // A middle dot is added when a sender name follows the text. Example: type
                    // 1003, title T, default D and a non-empty sender name give TD·. An empty
                    // result is cached as the empty string.
                    if (text != null) {
                        text = text.trim();
                        if (!StringUtils.isEmpty(s.getFromUserName()) && text.length() > 0) {
                            text = String.format("%s\u00b7", text);
                        }
                    }
                    if (text == null) {
                        text = "";
                    }
                    s.setBusinessName(text);
                } else {
                    text = businessName;
                }
                businessNameView.setVisibility(View.VISIBLE);
                businessNameView.setText(text);
                businessNameView.setOnClickListener(listener);
            } else {
                businessNameView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定标题
     *
     * @param groupType 业务类型
     * @param model     消息对象
     */
    public final void bindTitleText(String groupType, CompactInfoSource model) {
        String messageType = model.getType();
        // A title row is shown outside group type 5 only for the listed types and for the url sub
        // type. For 1021 the title comes from the parsed live info, and a missing or unparsable
        // live info leaves no title.
        if (!"5".equals(groupType) && ("1006".equals(messageType) || "1020".equals(messageType)
                || "1040".equals(messageType) || "url".equals(model.getSubType())
                || "1047".equals(messageType) || "1048".equals(messageType) || "1021".equals(messageType))) {
            String text = model.getTitle();
            if ("1021".equals(messageType)) {
                String info = model.getExtInfo();
                if (!StringUtils.isEmpty(info)) {
                    LiveInfo live = LiveInfo.parse(info);
                    if (live != null) {
                        text = live.getTitle();
                    } else {
                        text = "";
                    }
                } else {
                    text = "";
                }
            }
            if (StringUtils.isEmpty(text)) {
                TextView graph4Object = getTitleView(false);
                if (graph4Object != null) {
                    graph4Object.setVisibility(View.GONE);
                }
            } else {
                TextView graph4Object = getTitleView(true);
                graph4Object.setVisibility(View.VISIBLE);
                graph4Object.setText(text);
            }
        } else {
            TextView graph4Object = getTitleView(false);
            if (graph4Object != null) {
                graph4Object.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定满意度
     */
    public final void bindRating(String userType, CompactInfoSource s, boolean show, Context context,
                                 View.OnClickListener l) {
        float defaultRating = 0.0F;
        // The rating is hidden when show is false, the type is empty, or the status is -13, -12 or
        // -14.
        if (show && !StringUtils.isEmpty(s.getType())) {
            int status = s.getStatus();
            if (-13 != status && -12 != status && -14 != status) {
                String type = s.getType();
                // Types other than 1060 and 1067 always show the bar. An unrated message shows a
                // clickable evaluate link tagged with the model. A rated one shows
                // review_count_fmt in the secondary colour and is not clickable.
                if (!"1060".equals(type) && !"1067".equals(type)) {
                    float rating = !StringUtils.isEmpty(s.getRating()) ? Float.parseFloat(s.getRating())
                            : defaultRating;
                    ratingBar.setRating(rating);
                    ratingBar.setVisibility(View.VISIBLE);
                    ratingCountView.setVisibility(View.VISIBLE);
                    // Showing the rating forces the footer row visible, even when an earlier bind
                    // hid it because the like button was gone.
                    if (optionsView != null && optionsView.getVisibility() == View.GONE) {
                        optionsView.setVisibility(View.VISIBLE);
                    }
                    if (s.getEvaluateStatus() != 1) {
                        ratingCountView.setText(context.getString(R.string.evaluate));
                        ratingCountView.setTextColor(context.getResources().getColor(R.color.link_text));
                        if (l != null) {
                            ratingCountView.setOnClickListener(l);
                        }
                        ratingCountView.setTag(s);
                    } else {
                        ratingCountView.setText(context.getString(R.string.review_count_fmt, s.getReviewCount()));
                        ratingCountView.setTextColor(context.getResources().getColor(R.color.second_text_color));
                        ratingCountView.setClickable(false);
                    }
                } else if ("2".equals(userType)) {
                    float rating = !StringUtils.isEmpty(s.getRating()) ? Float.parseFloat(s.getRating())
                            : defaultRating;
                    ratingBar.setRating(rating);
                    ratingBar.setVisibility(View.VISIBLE);
                    ratingCountView.setVisibility(View.VISIBLE);
                    if (optionsView != null && optionsView.getVisibility() == View.GONE) {
                        optionsView.setVisibility(View.VISIBLE);
                    }
                    if (s.getEvaluateStatus() != 1) {
                        ratingCountView.setText(context.getString(R.string.evaluate));
                        ratingCountView.setTextColor(context.getResources().getColor(R.color.link_text));
                        if (l != null) {
                            ratingCountView.setOnClickListener(l);
                        }
                        ratingCountView.setTag(s);
                    } else {
                        ratingCountView.setVisibility(View.GONE);
                    }
                } else {
                    ratingCountView.setVisibility(View.GONE);
                    // Other users of 1060 and 1067 see only the bar, and only when the rating is
                    // non-empty and not the string 0.
                    if (!StringUtils.isEmpty(s.getRating()) && !"0".equals(s.getRating())) {
                        float rating = !StringUtils.isEmpty(s.getRating()) ? Float.parseFloat(s.getRating())
                                : defaultRating;
                        ratingBar.setRating(rating);
                        ratingBar.setVisibility(View.VISIBLE);
                    } else {
                        ratingBar.setVisibility(View.GONE);
                    }
                }
            } else {
                ratingBar.setVisibility(View.GONE);
                ratingCountView.setVisibility(View.GONE);
            }
        } else {
            ratingBar.setVisibility(View.GONE);
            ratingCountView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定会议时间
     *
     * @param s model
     */
    public final void bindMeetingTime(CompactInfoSource s) {
        // The meeting time view shows the first meeting of a 1040 message. Any other type, or an
        // empty meeting list, hides the view without inflating it.
        if ("1040".equals(s.getType()) && s.getMeetings() != null && !s.getMeetings().isEmpty()) {
            MeetingTimeView timeView = getMeetingTimeView(true);
            if (timeView != null) {
                timeView.setMeeting((CompactInfoSource.Meeting) s.getMeetings().get(0));
            }
        } else {
            MeetingTimeView timeView = getMeetingTimeView(false);
            if (timeView != null) {
                timeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定送贺卡
     */
    public final void bindGiveGreetingCard(CompactInfoSource s, View.OnClickListener l) {
        // Only type 1071 shows the greeting card entry. The container is tagged with the model,
        // and the inner button's listener was attached at inflation.
        if ("1071".equals(s.getType())) {
            View view = getGiveGreetingCardView(true, l);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.setTag(s);
            }
        } else {
            View view = getGiveGreetingCardView(false, null);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定卡片
     */
    public final void bindCompactInfo(CompactInfoSource s) {
        // Only type 1037 fills the compact info view. A null model or any other type hides it.
        if (s != null && "1037".equals(s.getType())) {
            CompactInfoView compactInfoView = getCompactInfoView(true);
            if (compactInfoView != null) {
                compactInfoView.setViewData(s);
            }
        } else {
            CompactInfoView compactInfoView = getCompactInfoView(false);
            if (compactInfoView != null) {
                compactInfoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 鼓励
     *
     * @param s model
     */
    public final void bindEncourage(CompactInfoSource s) {
        // For 1005 the parsed encourage data is cached on the model. An empty ext data leaves it
        // null. An unparsable string stores null, so parsing is tried again on the next bind.
        if ("1005".equals(s.getType())) {
            EncourageData.Encourage encourage = s.getEncourageInfo();
            if (encourage == null) {
                String data = s.getExtData();
                if (StringUtils.isEmpty(data)) {
                    encourage = null;
                } else {
                    encourage = EncourageData.Encourage.parse(data);
                    s.setEncourageInfo(encourage);
                }
            }
            if (encourage == null) {
                View view = getEncourageView(false);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            } else {
                EncourageView bazhiView = (EncourageView) getEncourageView(true);
                bazhiView.setVisibility(View.VISIBLE);
                // When the encourage object has no items of its own, it is shown as a one-item
                // list containing itself.
                List<EncourageData.Encourage> list = encourage.getItems();
                if (list == null || list.isEmpty()) {
                    list = new ArrayList<>();
                    list.add(encourage);
                }
                bazhiView.setData(list);
            }
        } else {
            View view = getEncourageView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 位置
     *
     * @param s model
     */
    public final void bindPositions(CompactInfoSource s) {
        // Positions are listed only for 1033 with a non-empty position list. The early return
        // skips the hide code at the end of the method.
        if ("1033".equals(s.getType())) {
            ArrayList<CompactInfoSource.Position> positions = s.getPositions();
            if (positions != null && !positions.isEmpty()) {
                PositionsLayout graph4Object = getPositionsLayout(true);
                if (graph4Object != null) {
                    graph4Object.setData(positions);
                    graph4Object.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
        PositionsLayout graph4Object = getPositionsLayout(false);
        if (graph4Object != null) {
            graph4Object.setVisibility(View.GONE);
        }
    }

    // Optional text formatter for bindContent. When given, content keeps its markup and is only
    // trimmed, and the formatter's result replaces the markup-stripping and span-building steps.
    public interface ContentFormatter {
        CharSequence format(CharSequence text);
    }

    public interface TextSplitter {
        String[] split(String text);
    }

    // Clickable span over the category name in bindGroupName. It keeps the model so that the click
    // can pass it to the listener.
    public static final class CategoryNameSpan extends ClickableSpan {
        private CompactInfoSource model;

        public CategoryNameSpan(CompactInfoSource model) {
            this.model = model;
        }

        @Override
        public final void onClick(View widget) {
            // The listener is looked up from the clicked view's tag_on_category_name_listener tag,
            // which bindGroupName sets. Nothing happens when the tag or the model is null.
            CategoryClickListener l = (CategoryClickListener) widget.getTag(R.id.tag_on_category_name_listener);
            if (l != null && model != null) {
                l.onCategoryClick(model);
            }
        }

        /**
         * The empty override replaces ClickableSpan's default drawing, which underlines the text
         * and colours it as a link. The category text therefore keeps the view's normal paint.
         */
        @Override
        public final void updateDrawState(TextPaint ds) {
        }

        public interface CategoryClickListener {
            void onCategoryClick(CompactInfoSource category);
        }
    }

    // Clickable span over the group name in bindGroupName. A click passes the stored group id to
    // the listener.
    public static final class GroupNameSpan extends ClickableSpan {
        private String groupId;
        private String groupName;

        public GroupNameSpan(String groupId, String groupName) {
            this.groupId = groupId;
            this.groupName = groupName;
        }

        @Override
        public final void onClick(View widget) {
            // The listener is read from the tag_on_group_name_listener tag on the clicked view. If
            // none is set, the click does nothing.
            GroupClickListener l = (GroupClickListener) widget.getTag(R.id.tag_on_group_name_listener);
            if (l != null) {
                l.onGroupClick(groupId);
            }
        }

        /**
         * Empty so the group name is not underlined or link-coloured, as with CategoryNameSpan.
         */
        @Override
        public final void updateDrawState(TextPaint ds) {
        }

        public interface GroupClickListener {
            /**
             * 点击的时候回调
             *
             * @param groupId 点击的群ID
             */
            void onGroupClick(String groupId);
        }
    }

}
