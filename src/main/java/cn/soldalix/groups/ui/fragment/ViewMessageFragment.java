/*
 * Shows one message as a full card and lets the user reply to it, play its audio and open what it
 * links to. onCreate reads the message and group ids from the arguments, and onViewCreated builds
 * the card holder and the footer reply panel. onActivityCreated then loads the message row,
 * attaches replies and other extras through MessageExtrasLoader, and binds the result to the card.
 * Three ContentObservers post codes to the shared handler, and handleMessage reloads the card, the
 * delete right or the review flag in response. Reply targets, per-target drafts and the one clip
 * that is playing are kept in fields that the click, panel and audio callbacks share.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;

import cn.ipipa.android.framework.util.KeyboardUtils;
import cn.ipipa.android.framework.util.StringUtils;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageExtrasLoader;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.MessageService2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbSqlUtils.AnswerRecord;
import cn.soldalix.groups.logic.database.DbSqlUtils.CollectInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.CollectItem;
import cn.soldalix.groups.logic.database.DbSqlUtils.CourseAttachment;
import cn.soldalix.groups.logic.database.DbSqlUtils.ExtraValue;
import cn.soldalix.groups.logic.database.DbSqlUtils.GroupMember;
import cn.soldalix.groups.logic.database.DbSqlUtils.ReplyRecord;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.logic.location.LocationClient;
import cn.soldalix.groups.logic.location.LocationHelper;
import cn.soldalix.groups.logic.model.ActionState;
import cn.soldalix.groups.logic.model.CompactInfoSource;
import cn.soldalix.groups.logic.transport.UrlBuilder;
import cn.soldalix.groups.logic.transport.http.base.ResponseCallback;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.GroupInfo3;
import cn.soldalix.groups.logic.transport.data.LocationInfo;
import cn.soldalix.groups.logic.transport.data.MediaFile;
import cn.soldalix.groups.logic.transport.data.ReplyItem;
import cn.soldalix.groups.logic.transport.data.ResourceListResponse;
import cn.soldalix.groups.logic.transport.data.TypeStatus;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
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
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.TeacherEncourage;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.view.ActionSheet;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.AtHelper;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.AvatarRenderer;
import cn.soldalix.groups.ui.view.CardViewHolder;
import cn.soldalix.groups.ui.view.CategoryIconLoader;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ExpandTextView;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.KeyboardStateListener;
import cn.soldalix.groups.ui.view.LinkTextView;
import cn.soldalix.groups.ui.view.MediaPanel;
import cn.soldalix.groups.ui.view.MentionHelper;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.PlanLogView;
import cn.soldalix.groups.ui.view.PraiseShowView;
import cn.soldalix.groups.ui.view.QuestionView;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.ui.view.VideoView;
import cn.soldalix.groups.ui.view.VoiceInputView;
import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.AudioRecorder;
import cn.soldalix.groups.util.BackInterceptor;
import cn.soldalix.groups.util.CacheHelper;
import cn.soldalix.groups.util.DateUtils;
import cn.soldalix.groups.util.FileOpener;
import cn.soldalix.groups.util.FooterPanel;
import cn.soldalix.groups.util.GeoUtils;
import cn.soldalix.groups.util.ImageLoader;
import cn.soldalix.groups.util.JsonHelper;
import cn.soldalix.groups.util.UiHelper;
import cn.soldalix.hn.yhqjyj.R;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Implements many view and helper callback interfaces, so the card holder, footer panel, action
 * sheets, image loader and audio player all pass `this` and call back into the same fragment
 * state.
 */
public final class ViewMessageFragment extends CardMessageFragment implements
        DialogInterface.OnDismissListener,
        Handler.Callback,
        GestureDetector.OnGestureListener,
        View.OnClickListener,
        View.OnTouchListener,
        FooterPanel.PanelCallback,
        BackInterceptor,
        AudioRecorder.RecordResultListener,
        LocationHelper.LocationListener,
        AttachmentsView.OnItemClickListener,
        AttachmentsView.ActionListener,
        AudioBubbleView.AudioPlayer.Callback,
        ExpandTextLayout.OnTextActionListener,
        FaceEditText.MentionListener,
        ImagesView.OnImageClickListener,
        MediaPanel.Callback,
        MessageAudiosView.OnAudioClickListener,
        MessageAudiosView.AudioStateBinder,
        MessageAudiosView.DurationProvider,
        PlanLogView.PlanLogListener,
        PraiseShowView.OnPraiseClickListener,
        ReplyListView.OnReplyClickListener,
        ReplyListView.OnImageClickListener,
        ReplyListView.OnAvatarClickListener,
        ReplyListView.OnReplyLongClickListener,
        ReplyListView.OnLinkClickListener,
        ReplyListView.OnAudioClickListener,
        VideoView.OnVideoClickListener,
        LinkTextView.LinkSpan.Listener,
        AtHelper.AtSpan.Listener,
        KeyboardStateListener,
        CardViewHolder.ContentFormatter,
        CardViewHolder.TextSplitter,
        com.nostra13.universalimageloader.core.d.a {


	/**
	 * The order of these columns is the order loadMessage reads them by index, 0 to 29; adding,
	 * removing or reordering one means shifting every later cursor index there.
	 */
	private final String[] queryColumns = {"msgId", "fuId", "fun", "fua", "content", "cTime", "ls", "type",
			"title", "et", "ex", "tName", "readed", "rc", "lc", "gName", "gNo", "cId", "cName", "revC", "nScore",
			"bh", "fcId", "smName", "mType", "mJson", "status", "isP", "iss", "rcm"};

	/**
	 * The three observers are registered at most once each in onActivityCreated, guarded by null
	 * checks, and are unregistered and nulled in onDestroyView.
	 */
	private MessageObserver messageObserver;
	private AuthObserver authObserver;
	private ReviewObserver reviewObserver;
	/**
	 * Role of the current user in this group, read once in onActivityCreated; click routing
	 * compares it with "2" to choose between answer screens and result or teacher screens.
	 */
	private String groupRole;


	/**
	 * Set only by loadManagerState, true when the role query returns "1"; it adds the delete item
	 * to the reply menu and is passed to showMessageMenu.
	 */
	private boolean canDelete = false;

	/**
	 * Image URIs whose load failed with FileNotFoundException; the list is handed to the image and
	 * reply bindings and grows without duplicates.
	 */
	private ArrayList<String> failedImageUrls;
	private ArrayList<View> itemViews;
    /**
     * Passed to bindReplies for reuse of reply row views; every list inside it and the map itself
     * are cleared in onDestroyView.
     */
    private HashMap<String, ArrayList<View>> viewCache;
    /**
     * True while a server-side reply delete is in flight; it makes response 1033 dismiss the
     * progress dialog and is cleared again in onDismissed.
     */
    private boolean deletePending;
    private int repliesMargin;
	private int maxWidth;

    private AudioBubbleView.AudioPlayer audioPlayer;
    private View audioBubble;
    /**
     * audioUrl keeps what startAudioPlayback received as `url`, which is the local file in the
     * calls here, while audioPath keeps the remote URL; playAudioMessage and refreshAudioBubble
     * match attachments against them in that order.
     */
    private String audioUrl;
	private String audioPath;
	private String audioMsgId;
    /**
     * Set to the `remote` flag of the last startAudioPlayback; when a bubble is rebound, true
     * shows the loading state instead of the playing state.
     */
    private boolean audioPlaying;

	String msgId;
	private CompactInfoSource currentMsg;
    /**
     * Ids of messages marked by onMarkSelected; handed to bindContent so the card can show its
     * mark.
     */
    private ArrayList<String> selectedIds;
    private ArrayList<String> groupMembers;
    /**
     * Set after each observer-driven reload; onLoadMore then runs loadGroupStatus again.
     */
    private boolean needsReload;

    /**
     * Cleared when the member picker opens; while false, onFooterKey returns false without passing
     * the key to the footer.
     */
    boolean inputReady = true;
    private String pendingTargetId;
    private String pendingTargetName;
    FooterPanel footerPanel;
    FaceEditText inputEdit;
    private DetectKeyboardRelativeLayout keyboardLayout;
	/**
	 * Key of the reply target shown in the footer: a message id for a top-level reply, or
	 * "parentId:userId" for a reply to a person. Drafts are stored under it, and senders refuse a
	 * key with ':' when replyThreadId is empty.
	 */
	private String currentReplyKey;
	private String replyThreadId;
	private String replyToUserId;
	private String replyToText;
	/**
	 * Set by onReplyTo and onReplyTarget so the row click that follows a name tap is swallowed by
	 * onReplyItemClick; handler code 4100 clears it 200 ms later.
	 */
	private boolean ignoreNextRefresh = false;
	/**
	 * Filled by onReplyLongPress for the reply menu: selectedId is the reply id, selectedTitle its
	 * parent id and selectedText its content.
	 */
	private String selectedId;
	private String selectedTitle;
	private String selectedText;
	private String copiedText;
	private RatingBar ratingBar;

	/**
	 * Set in onCreate when both the group id and the message id are empty; the view and activity
	 * setup then return early while the activity finishes.
	 */
	private boolean argsInvalid;
	private String replyPositionId;

	/**
	 * contentUri may arrive in the arguments; if it does not, onActivityCreated falls back to the
	 * group's message URI before the first query.
	 */
	private Uri contentUri;
	private Uri hwUri;
	private Uri trUri;
	private Uri doorUri;
	private CardViewHolder messageView;
	/**
	 * Unsent reply text per reply key, written and read by showReplyPanel when the target changes.
	 */
	private HashMap<String, String> draftMap;
    private ActionSheet copyMenu;
    private ActionSheet replyMenu;
	/**
	 * Despite their names, these three hold the icon, icon colour and app id of the message's
	 * category item; bindMessage sets the first two to "" when lookup finds nothing, so the lookup
	 * there runs at most once.
	 */
	private String locationName;
	private String locationCity;
	private String locationId;

    private Dialog evaluateDialog;

    /**
     * Receives the observer codes and the delayed reset; handleMessage is its callback.
     */
    private final Handler handler = new Handler(this);
    private GestureDetectorCompat mDetector;
	/**
	 * The position handed to openMemberPicker, or -1; after the picker returns mentions, the
	 * single character at this index is deleted.
	 */
	private int insertPos = -1;
    /**
     * Inverse of the group's "m_group_is_review" extra; together with supportsReply it decides
     * whether the like and reply buttons are shown.
     */
    private boolean reviewEnabled = true;
	/**
	 * Message whose sign-out is being checked, set from the action item click before the location
	 * picker opens.
	 */
	private CompactInfoSource signLocationMsg;
	/**
	 * Built once by onMediaPanelReady and reused for later panels; cleared and nulled in
	 * onDestroyView.
	 */
	private ArrayList<MediaPanel.Item> mediaPanels;

	private MessageService2 transport;

	protected LocationClient loader;

    /**
     * Fetches the service singleton lazily with the application context, so it can be reached
     * before and after any single activity instance.
     */
    @Override
	protected MessageService2 getDataService() {
		if (transport == null) {
			transport = MessageService2.getInstance(getActivity().getApplicationContext());
		}
		return transport;
	}

	public static ViewMessageFragment newInstance(Bundle bundle) {
		ViewMessageFragment fragment = new ViewMessageFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_message, container, false);
	}

    /**
     * Needs onCreate's argument fields and the holder built in onViewCreated; it loads the row,
     * decorates it, binds it, and only then starts the observers and background refresh.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (argsInvalid) {
            return;
        }
        // Read before bindMessage, which uses the flag to decide whether the like and reply
        // buttons are visible.
        reviewEnabled = !ExtraValue.isTrue(getActivity(), UserInfo.getInstance().getUserId(), groupId,
                "m_group_is_review");
        ensureResultHandler();
        if (contentUri == null) {
			contentUri = MessageService2.getMessageUri(groupId);
        }
        // A missing row, or one with status 'd', gives null, and the activity closes instead of
        // showing an empty card.
        CompactInfoSource msg = loadMessage();
        if (msg == null) {
            getActivity().finish();
        } else {
			if (hwUri == null) {
				hwUri = MessageService2.getLikeUri();
			}
			if (trUri == null) {
				trUri = MessageService2.memberUri();
			}
			if (doorUri == null) {
				doorUri = MessageService2.getReplyUri();
			}

			Context context = getActivity();
			String userId = UserInfo.getInstance().getUserId();

			// The user id is passed in both user positions of the query.
			groupRole = GroupMember.getRole(getActivity(), groupId, userId, userId);

			// The loaders take a batch list, so the single message is wrapped; after they run the
			// list is cleared and msg is used on its own.
			ArrayList<CompactInfoSource> messages = new ArrayList<CompactInfoSource>();
			messages.add(msg);

			// Each loader that takes ids receives just this one id, so only this message's
			// replies, likes, notices and cards are read.
			String[] loginfo = {msg.getMsgId()};
			MessageExtrasLoader.loadReplies(context, doorUri, loginfo, userId, messages,
					(MessageExtrasLoader.ReplyCallback) null);
			MessageExtrasLoader.loadHwInfo(context, hwUri, loginfo, userId, false, messages, null);
			MessageExtrasLoader.loadLatestReplies(context, doorUri, userId, messages, true, null, null);
			MessageExtrasLoader.loadTrInfo(context, trUri, loginfo, userId, messages);
			MessageExtrasLoader.loadNotices(context, DbTables.NoticeTable.CONTENT_URI, loginfo, userId, messages);
			MessageExtrasLoader.loadCards(context, DbTables.CardsProvider.CONTENT_URI, loginfo, userId, messages,
					(MessageExtrasLoader.CardCallback) null);
			MessageExtrasLoader.loadReplyDetails(context, DbTables.ReplyTable.CONTENT_URI, loginfo, userId, messages);

            messages.clear();

			currentMsg = msg;

			 // Only for these listed type codes with a non-empty title does the title bar show the
			 // message title, and the read state is both marked and synced with the server.
			 final String t = currentMsg.getType();
	            if (!StringUtils.isEmpty(currentMsg.getTitle()) && ("1035".equals(t) || "1060".equals(t) ||  "1067".equals(t)
	                    || "1023".equals(t) || "1024".equals(t) ||"1025".equals(t)||"1026".equals(t)||"1027".equals(t)||"1028".equals(t)||
	                    "1041".equals(t)||"8000".equals(t))) {
					UiHelper.setTitleText(this, currentMsg.getTitle());
					// 标记为已读
					getDataService().markMessageRead(msgId, groupId, UserInfo.getInstance().getUserId(),
							new ResponseCallback(this));
					getDataService().syncReadState(msgId, UserInfo.getInstance().getUserId(), 0L,
							new ResponseCallback(this));
				}

            // These collections must exist before bindMessage, because it hands them to the
            // holder's image, attachment and reply bindings.
            viewCache = new HashMap<String, ArrayList<View>>();

            repliesMargin = getResources()
                    .getDimensionPixelOffset(R.dimen.card_message_list_item_replies_view_margin_top);
			maxWidth = AvatarRenderer.Metrics.getMaxWidth(getActivity());

            failedImageUrls = new ArrayList<String>();
            itemViews = new ArrayList<View>();

            bindMessage(msg);

            // Walks the replies looking for the id given in the arguments; the loop stops at the
            // match and has no other effect.
            final String replyPositionId = ViewMessageFragment.this.replyPositionId;
            if (!StringUtils.isEmpty(replyPositionId)) {

                final ArrayList<CompactInfoSource.Reply> replies = msg.getReplies();
                if (replies != null && !replies.isEmpty()) {
                    for (CompactInfoSource.Reply reply : replies) {
                        if (replyPositionId.equals(reply.getId())) {
                            break;
                        }
                    }
                }
			}

			 // Sets canDelete now, before any reply long press can build the menu.
			 loadManagerState();

	            final ContentResolver cr = getActivity().getContentResolver();

                // Registered with notifyForDescendants true, so changes under the message item
                // URI, the chat contract or the group URIs reach the handler as 4098, 4101 and
                // 4102.
                if (messageObserver == null) {
                    messageObserver = new MessageObserver(handler);
                    cr.registerContentObserver(MessageService2.getMessageItemUri(groupId, msgId), true,
                            messageObserver);
                }

                if (authObserver == null) {
                    authObserver = new AuthObserver(handler);
                    cr.registerContentObserver(DbTables.ChatContract.CONTENT_URI, true, authObserver);
                }

                if (reviewObserver == null) {
                    reviewObserver = new ReviewObserver(handler);
                    cr.registerContentObserver(DbTables.GroupUris.CONTENT_URI, true, reviewObserver);
                }

                loadGroupStatus();

                // The background sync runs only when needsSync says so; its arguments must follow
                // the order SyncTask reads them: context, message id, group id, user id.
                if (MessageService2.needsSync(currentMsg)) {
                    AsyncTaskCompat.executeParallel(new SyncTask(), getActivity().getApplicationContext(), msgId,
                            groupId, UserInfo.getInstance().getUserId());
                }
        }
    }

    /**
     * Runs the server sync off the main thread; as an inner class it reads the outer fragment's
     * getMessageSource and contentUri and passes the fragment to the response callback.
     */
    final class SyncTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            Context context = (Context) params[0];
            String msgId = (String) params[1];
            String groupId = (String) params[2];
            String userId = (String) params[3];
            // shouldSync is checked again in the background before the network call, on top of the
            // needsSync check made on the main thread.
            if (MessageService2.shouldSync(context, groupId, msgId, userId)) {
				MessageService2.getInstance(context.getApplicationContext()).syncMessages(groupId,
						new String[]{msgId}, userId, getMessageSource(), contentUri,
						new ResponseCallback(ViewMessageFragment.this));
            }
            return null;
        }
    }

    /**
     * Builds the card holder and the footer; onActivityCreated later binds data to messageView, so
     * this must run first.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (argsInvalid) {
            return;
        }
        UiHelper.setTitle(this, R.string.view_message_title);
        UiHelper.setBackButton(view, this);
        if (groupName != null) {
            UiHelper.setSubtitle(this, groupName);
        }

        keyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        keyboardLayout.setKeyboardStateListener(this);

        View card = view.findViewById(R.id.card_item);
        ((ScrollView) view.findViewById(R.id.scroll_view)).setOnTouchListener(this);
        mDetector = new GestureDetectorCompat(getActivity(),this);

        // Every button on the card routes its clicks to onClick, which tells them apart by view id
        // and recovers the message from the view tag.
        CardViewHolder holder = messageView = new CardViewHolder(card);
        holder.avatarView.setOnClickListener(this);
        holder.nameView.setOnClickListener(this);
        holder.resendView.setOnClickListener(this);
        holder.moreButton.setOnClickListener(this);
        holder.likeButton.setOnClickListener(this);
        holder.replyButton.setOnClickListener(this);

        // The footer starts hidden and becomes visible only through showReplyPanel.
        footerPanel = (FooterPanel) view.findViewById(R.id.footer_panel_stub);
        footerPanel.initViews();
        footerPanel.setVisibility(View.GONE);
        footerPanel.bindKeyboardLayout(keyboardLayout);
        footerPanel.setPanelCallback((FooterPanel.PanelCallback) this);
        footerPanel.setupFacePanel();
        footerPanel.setupMediaPanel();
        footerPanel.setRecordListener((AudioRecorder.RecordResultListener) this);

        footerPanel.setVoiceListener(new PlaybackListener());

        inputEdit = footerPanel.getEditText();
        inputEdit.initInput();
        // @-mentions are turned on for every group type except "5", "8" and "9".
        if (!"5".equals(msgType) && !"8".equals(msgType) && !"9".equals(msgType)) {
            inputEdit.setMentionListener(this);
            inputEdit.addTextChangedListener(new MentionHelper.MentionWatcher(getActivity()));
        }
		inputEdit.enableEmoji();
        footerPanel.getSendButton().setOnClickListener(this);
        footerPanel.setupVoicePanel();
    }

	/**
	 * Reads the argument keys into the fields the later lifecycle steps use; classId and groupId
	 * come from differently named keys.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			classId = bundle.getString("group_id");
			groupId = bundle.getString("group_number");
			msgType = bundle.getString("group_type");
			groupName = bundle.getString("group_name");
			msgId = bundle.getString("msg_id");
			contentUri = (Uri) bundle.getParcelable("content_uri");
			replyPositionId = bundle.getString("position_to_reply_id");
		}

        // Only the case where both ids are empty counts as invalid; one empty id still lets setup
        // continue.
        if (StringUtils.isEmpty(groupId) && StringUtils.isEmpty(msgId)) {
            argsInvalid = true;
            getActivity().finish();
        }
    }


	/**
	 * -1 is Activity.RESULT_OK. Any other result returns early, and when the member picker (code
	 * 3) was cancelled the input still gets its focus back.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != -1) {
			if (requestCode == 3) {
				focusInputLater();
			}
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
			// Code 1 finishes onSelectMembers: the picked user is assigned to the target id and
			// name stored before the picker opened.
			case 1: {
				final String json = data.getStringExtra("text");
				if (!StringUtils.isEmpty(json)) {
					final UserInfo2 userInfo = UserInfo2.fromJson(json);
					if (userInfo != null) {
						ensureResultHandler();
						showProgress(getString(R.string.submitting_data), true);
						getDataService().assignMember(groupId, pendingTargetId, UserInfo.getInstance().getUserId(),
                                userInfo.getId(), pendingTargetName, 4, new ResponseCallback(this), null);
					}
				}
			}
			break;
			case 2: {
				handlePickResult(data);
			}
			break;
			// Code 3 inserts mentions for the picked users. Example: the text is "hi @", with '@'
			// at 3 and the caret at 4, so insertPos is 3; the mentions go in at 4, then the '@' at
			// index 3 is deleted.
			case 3: {
				if (data == null) {
					insertPos = -1;
					focusInputLater();
					return;
				}
				String json = data.getStringExtra("text");
				if (StringUtils.isEmpty(json)) {
					insertPos = -1;
					focusInputLater();
					return;
				}
				ArrayList<UserInfo2> atUsers = null;
				// Users who fail to parse, or who lack an id or a name, are skipped; with none
				// left the method only restores focus.
				Type type = new CardListTypeToken(this).getType();
				try {
					atUsers = JsonHelper.getGson().fromJson(json, type);
				} catch (Exception e) {
					AppLogger.error("ViewMessageFragment", "at fromJson error", e);
				}

				if (atUsers == null || atUsers.isEmpty()) {
					focusInputLater();
					return;
				}
				StringBuilder builder = new StringBuilder();
				for (UserInfo2 user : atUsers) {
					if (user != null) {
						final String userId = user.getUserId();
						final String userName = user.getName();
						if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(userName)) {
							continue;
						}
						builder.append(MentionHelper.buildMention(userName, userId, true));
					}
				}

				if (builder.length() <= 0) {
					focusInputLater();
					return;
				}
				boolean needDelChar = insertPos >= 0;
				int start = inputEdit.getSelectionStart();
				int end = inputEdit.getSelectionEnd();
				// With a selection, the mentions replace the selected range instead of being
				// inserted at the caret.
				if (start == end) {
					inputEdit.getText().insert(start, builder.toString());
					if (needDelChar) {
						inputEdit.getText().delete(insertPos, insertPos + 1);
					}
				} else {
					inputEdit.getText().replace(start, end, builder.toString());
					if (needDelChar) {
						inputEdit.getText().delete(insertPos, insertPos + 1);
					}
				}
				focusInputLater();
				insertPos = -1;
				return;
			}
			// Code 32769 returns a picked place. The sign location's latitude and longitude must
			// parse as doubles; a distance over 500 from it rejects the sign-out with a toast.
			case 32769: {
				if (data != null) {
					double longitude = data.getDoubleExtra("longitude", 0.0);
					double latitude = data.getDoubleExtra("latitude", 0.0);
					String city = data.getStringExtra("address");

					LocationInfo info = new LocationInfo();
					info.setLongitude(String.valueOf(longitude));
					info.setLatitude(String.valueOf(latitude));
					info.setAddress(city);
					if (signLocationMsg == null) {
						dismissProgress();
						// This break, like the one after the toast, leaves the whole switch, so
						// nothing is sent.
						break;
					}
					CompactInfoSource.SignLocation signLocation = signLocationMsg.getSignLocation();
					double distance = GeoUtils.getDistance(Double.parseDouble(signLocation.getLatitude()), Double
							.parseDouble(signLocation.getLongitude()), latitude, longitude);
					if (distance > 500) {
						showToast(R.string.sign_out_fail_toast);
						break;
					}
					showProgress(getString(R.string.sign_out_loading), false);

					// The sign-out goes to the server as a "1033" chat message that carries the
					// original message id and the picked location.
					ChatMessage c = new ChatMessage();
					c.setType("1033");
					c.setMsgId(Long.valueOf(signLocationMsg.getMsgId()));
					c.setGroupNumber(groupId);
					c.setLocation(info);

					MessageService2.getInstance(getActivity().getApplicationContext()).sendMessage(c,
							UserInfo.getInstance().getUserId(), 4, new ResponseCallback(this),
							MessageService2.getMessageUri(groupId));
				}
			}
			break;
			default: {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		}
	}

	/**
	 * A camera capture path takes priority over gallery paths. Each gallery file that exists is
	 * sent as its own photo reply, and the footer is hidden afterwards even when nothing was sent.
	 */
	private void handlePickResult(Intent data) {
		if (data == null) {
			return;
		}
		if (data.hasExtra("capture_path")) {
			String capturePath = data.getStringExtra("capture_path");
			if (StringUtils.isEmpty(capturePath)) {
				showToast(R.string.action_failed);
				return;
			}
			File capture = new File(capturePath);
			if (!capture.exists()) {
				showToast(R.string.action_failed);
				return;
			}
			sendMediaMessage(capture, null, "photo");
		} else {
			String[] selectedPaths = data.getStringArrayExtra("selected_paths");
			if (selectedPaths != null && selectedPaths.length > 0) {
				for (String path : selectedPaths) {
					File file = new File(path);
					if (file.exists()) {
						sendMediaMessage(file, null, "photo");
					}
				}
			}
		}
		footerPanel.hidePanels();
		footerPanel.setVisibility(View.GONE);
	}

	/**
	 * Clears deletePending when the progress dialog closes, so a later 1033 response does not
	 * dismiss another dialog.
	 */
	@Override
	protected void onDismissed() {
		super.onDismissed();

		if (deletePending) {
			deletePending = false;
		}
	}

	/**
	 * Releases the caches, observers, menus, dialog, player and location client so nothing keeps
	 * the dead view or keeps calling back into it.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

        if (viewCache != null) {
            Collection<ArrayList<View>> collection = viewCache.values();
            if (collection != null && !collection.isEmpty()) {
                for (ArrayList<View> views : collection) {
                    if (views != null) {
                        views.clear();
                    }
                }
            }
            viewCache.clear();
        }

        if (itemViews != null) {
            itemViews.clear();
        }

        if (selectedIds != null) {
            selectedIds.clear();
        }

        if (failedImageUrls != null) {
            failedImageUrls.clear();
        }

		final ContentResolver cr = getActivity().getContentResolver();

        if (messageObserver != null) {
            cr.unregisterContentObserver(messageObserver);
            messageObserver = null;
        }

        if (authObserver != null) {
            cr.unregisterContentObserver(authObserver);
            authObserver = null;
        }

        if (reviewObserver != null) {
            cr.unregisterContentObserver(reviewObserver);
            reviewObserver = null;
        }

        if(copyMenu != null) {
        	copyMenu.release();
        	copyMenu = null;
        }
        
        if(draftMap != null) {
        	draftMap.clear();
        }
        
        if(replyMenu != null) {
        	replyMenu.release();
        	replyMenu = null;
        }

        if(evaluateDialog != null) {
            if(evaluateDialog.isShowing()) {
                evaluateDialog.dismiss();
            }
            evaluateDialog = null;
        }

        if (mediaPanels != null) {
            mediaPanels.clear();
            mediaPanels = null;
        }

        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }

        if (loader != null) {
            loader.stop();
        }
	}

	@Override
	public void onDismiss(DialogInterface di) {
		
	}

	/**
	 * Card text is never split into parts here, and format returns the text unchanged.
	 */
	@Override
	public String[] split(String content) {
		return new String[0];
	}

	@Override
	public CharSequence format(CharSequence text) {
		return text;
	}


	/**
	 * Runs the observer codes on the handler: 4098 reloads and rebinds the card, 4100 ends the
	 * click-swallow window, 4101 rereads the delete right and 4102 rereads the review flag.
	 * Returns false for every code.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
			case 4098: {
				// Repeats onActivityCreated's load and decoration; if the row is gone or marked
				// deleted, the screen closes.
				CompactInfoSource msg2 = loadMessage();
				if (msg2 == null) {
					getActivity().finish();
				} else {
					final Context context = getActivity();
					final String userId = UserInfo.getInstance().getUserId();

					ArrayList<CompactInfoSource> messages = new ArrayList<CompactInfoSource>();
					messages.add(msg2);

					String[] loginfo = {msg2.getMsgId()};

					MessageExtrasLoader.loadReplies(context, doorUri, loginfo, userId, messages,
							(MessageExtrasLoader.ReplyCallback) null);
					MessageExtrasLoader.loadHwInfo(context, hwUri, loginfo, userId, false, messages, null);
					MessageExtrasLoader.loadLatestReplies(context, doorUri, userId, messages, true, null, null);
					MessageExtrasLoader.loadTrInfo(context, trUri, loginfo, userId, messages);
					MessageExtrasLoader.loadNotices(context, DbTables.NoticeTable.CONTENT_URI, loginfo, userId,
							messages);
					MessageExtrasLoader.loadCards(context, DbTables.CardsProvider.CONTENT_URI, loginfo, userId,
							messages, (MessageExtrasLoader.CardCallback) null);
					MessageExtrasLoader.loadReplyDetails(context, DbTables.ReplyTable.CONTENT_URI, loginfo, userId,
							messages);
					messages.clear();

					currentMsg = msg2;
					bindMessage(currentMsg);
				}
				needsReload = true;
			}
			break;
			case 4100: {
				ignoreNextRefresh = false;
			}
			break;
			case 4101:
				loadManagerState();
				break;
			case 4102:
				reviewEnabled = !ExtraValue.isTrue(getActivity(), UserInfo.getInstance().getUserId(), groupId,
						"m_group_is_review");
				break;
			default:
				break;
		}

		return false;
	}

	/**
	 * Queries one row by message id, group number and current user, skipping status 'd', and
	 * copies columns by their index in queryColumns; returns null when there is no row, and the
	 * cursor is closed in every case.
	 */
	private CompactInfoSource loadMessage() {
		Cursor cursor = null;
		try {
			String selection = "msgId=? AND gNo=? AND status NOT IN ('d') AND userId=?";
			String[] selectionArgs;
			selectionArgs = new String[]{msgId, groupId, UserInfo.getInstance().getUserId()};
			cursor = getActivity().getContentResolver()
					.query(contentUri, queryColumns, selection,
							selectionArgs, null);
			CompactInfoSource msg = null;
			if (cursor != null && cursor.moveToFirst()) {
				msg = new CompactInfoSource();
				msg.setMsgId(cursor.getString(0));
				msg.setFromUserId(cursor.getString(1));
				msg.setFromName(cursor.getString(2));
				msg.setFromAvatar(cursor.getString(3));
				msg.setContent(cursor.getString(4));
				msg.setCreateTime(cursor.getLong(5));
				msg.setLs(cursor.getInt(6));
				msg.setType(cursor.getString(7));
				msg.setTitle(cursor.getString(8));
				msg.setExtraText(cursor.getString(9));
				msg.setExtra(cursor.getString(10));
				msg.setTargetName(cursor.getString(11));
				msg.setRead(cursor.getInt(12));
				msg.setReadCount(cursor.getInt(13));
				msg.setLikeCount(cursor.getInt(14));
				msg.setGroupName(cursor.getString(15));
				msg.setGroupNumber(cursor.getString(16));
				msg.setClassId(cursor.getString(17));
				msg.setClassName(cursor.getString(18));
				// Column 19 is read as an int and boxed for the setter.
				msg.setReviewCount(Integer.valueOf(cursor.getInt(19)));
				msg.setScore(cursor.getString(20));
				msg.setBh(cursor.getString(21));
				msg.setFcId(cursor.getString(22));
				msg.setSmName(cursor.getString(23));
                msg.setMsgSubType(cursor.getString(24));
				msg.setMJson(cursor.getString(25));
				msg.setStatus(cursor.getString(26));
				msg.setIsP(cursor.getString(27));
				msg.setIss(cursor.getInt(28));
				msg.setRcm(cursor.getString(29));
			}

			return msg;
		} finally {
			DbSqlUtils.closeCursor(cursor);
		}
	}

	/**
	 * Responses that arrive after the fragment is detached are ignored. The listed request ids
	 * dismiss the progress dialog; 1033 dismisses it only while a reply delete is pending.
	 */
	@Override
	protected void onMessageReceived(final TransportResponse response) {
		super.onMessageReceived(response);
		if (!isAdded()) {
			return;
		}

		switch (response.getRequest().getRequestId()) {
			case 1026:
			case 1027:
            case 1037:
            case 1039:
            case 1043: {
                dismissProgress();
                break;
            }
			case 1033: {
				if (deletePending) {
					dismissProgress();
				}
			}
			break;
			default:
				break;
		}
	}

	@Override
	protected void deleteMessage(String msgId) {
		// The superclass performs the delete; the screen then closes because its only message is
		// gone.
		super.deleteMessage(msgId);
		closeSelf();
	}

	@Override
	protected int getMessageSource() {
		// Source code 4 is sent with the sync; the send, assign and confirm calls in this file
		// pass the same 4 by hand.
		return 4;
	}

	@Override
	public void onPause() {
		super.onPause();

		if (footerPanel != null) {
			footerPanel.pause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Playback is stopped whenever the fragment leaves the foreground.
		stopAudio();
	}

	/**
	 * Plays a clip or, on a second tap of the playing clip, stops it. Order: a local file with
	 * data, then the player's cached file, then streaming the URL. Example: if the attachment's
	 * message id equals audioMsgId, the tap stops playback instead of restarting it.
	 */
	private synchronized void playAudioMessage(View bubble,
			CourseAttachment attachment, String userName, String title) {
		final String msgId = attachment.getMsgId();
		final String filePath = attachment.getLocalPath();
		final String attUrl = attachment.getUrl();
		if ((msgId != null && StringUtils.equals(msgId, audioMsgId))
				|| (filePath != null && StringUtils.equals(filePath, audioUrl))
				|| (attUrl != null && StringUtils.equals(attUrl, audioPath))) {
			// 如果已经在播放相同的录音，停止播放
			stopAudio();
			return;
		} else if(StringUtils.isEmpty(filePath) && StringUtils.isEmpty(attUrl)) {
			stopAudio();
			return;
		}
        if (title == null) {
            title = userName;
        }

		if (!StringUtils.isEmpty(filePath)) {
			File f = new File(filePath);
			// 如果已经下载了，则播放
			if (f.exists() && f.length() > 0) {
				startAudioPlayback(filePath, null, title, msgId, false, bubble);
				return;
			}
		}
		if (!StringUtils.isEmpty(attUrl)) {
            // Cache lookup is keyed by userName; an empty or missing cached file falls through to
            // streaming.
            String audioUrl = audioPlayer != null ? audioPlayer.getCachedFile(userName) : null;
            if (!StringUtils.isEmpty(audioUrl)) {
                File f = new File(audioUrl);
                // 如果已经下载了，则播放
                if (f.exists() && f.length() > 0) {
                    startAudioPlayback(audioUrl, null, title, msgId, false, bubble);
                    return;
                }
            }

            // 否则从远程获取
            startAudioPlayback(null, attUrl, title, msgId, true, bubble);
		}else {
			stopAudio();
		}
	}

	/**
	 * Resets the previous bubble, records the new clip in the audio fields, then starts the
	 * player; the bubble shows loading for a stream and playing for a local file.
	 */
	private void startAudioPlayback(String url, String path, String userName, String msgId, boolean remote, View bubble) {

		{
			
			if (audioBubble != null) {//判断是否正在播放
				((AudioBubbleView) audioBubble).reset();
			}
			
			audioMsgId = msgId;
			audioUrl = url;
			audioPath = path;
			audioBubble = bubble;
			audioPlaying = remote;
			if (audioPlayer == null) {
				// The player is created on first use with this fragment as its callback and
				// released in onDestroyView.
				audioPlayer = new AudioBubbleView.AudioPlayer(getActivity(), this);
			}
			audioPlayer.play(url, path, userName, msgId);
			if (bubble != null) {
				if (remote) {
					((AudioBubbleView) bubble).showLoading();
				} else {
					((AudioBubbleView) bubble).showPlaying();
				}
			}
		}
	}

	/**
	 * Clears the matching fields, so the next tap on any clip starts it again; audioPlaying is
	 * left as it was.
	 */
	private void stopAudio() {
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
		audioMsgId = null;
		audioUrl = null;
		audioPath = null;
        if (audioBubble != null) {
            ((AudioBubbleView) audioBubble).reset();
            audioBubble = null;
        }
	}

    /**
     * Called when a bubble view is rebound. If its attachment matches the current clip, the
     * playing or loading state is restored and audioBubble moves to the new view; otherwise the
     * bubble is reset.
     */
    private void refreshAudioBubble(View bubble, Object state) {
        if (bubble != null) {
            AudioBubbleView abv = (AudioBubbleView) bubble;
            CourseAttachment att = (CourseAttachment) state;
            if (att != null
                    && ((att.getMsgId() != null && StringUtils.equals(att.getMsgId(), audioMsgId))
                    || (att.getLocalPath() != null && StringUtils.equals(att.getLocalPath(), audioUrl))
                    || (att.getUrl() != null && StringUtils.equals(att.getUrl(), audioPath)))) {
                if (audioPlaying) {
                    abv.showLoading();
                } else {
                    abv.showPlaying();
                }
                audioBubble = bubble;
            } else {
                abv.reset();
            }
        }
    }

    /**
     * The id list from CollectInfo is queried once and kept; the menu is not reopened while it is
     * already showing.
     */
    private void showMoreMenu() {
		synchronized (this) {
			if (actionMenu == null || !actionMenu.isShowing()) {
				if (groupMembers == null) {
					groupMembers = CollectInfo.queryIds(getActivity(), UserInfo.getInstance().getUserId());
				}
				showMessageMenu(currentMsg, groupMembers, canDelete);
			}
		}
	}


	/**
	 * With no group id the delete right is false; otherwise it is true only when the role query
	 * returns "1".
	 */
	private void loadManagerState() {
		if (StringUtils.isEmpty(groupId)) {
			canDelete = false;
			return;
		}
		final Context context = getActivity();
		String member = GroupMember.queryRole(context, groupId, UserInfo.getInstance().getUserId(),
				UserInfo.getInstance().getUserId());
		canDelete = "1".equals(member);
	}


	/**
	 * Fills every part of the card from one message and tags each clickable view with it for
	 * onClick. The visibility of the like and reply buttons reads the field this.currentMsg, which
	 * both callers assign before calling.
	 */
	private void bindMessage(CompactInfoSource currentMsg) {
		Context context = getActivity();
		final CardViewHolder holder = this.messageView;
		final String courseType = currentMsg.getType();
		final String userId = UserInfo.getInstance().getUserId();

		if (holder.avatarView != null) {
			// For non-empty types outside this list the avatar slot shows a category icon: type
			// 1072 uses the group member's avatar, and other types use the category icon cached in
			// the location fields. Listed or empty types show the sender's avatar.
			if (!StringUtils.isEmpty(courseType) && !"1068".equals(courseType) && !"1035".equals(courseType)
                    && !"1023".equals(courseType)&& !"1024".equals(courseType)&& !"1025".equals(courseType)&& !"1026".equals(courseType)
					&& !"1027".equals(courseType)&& !"1028".equals(courseType) && !"1041".equals(courseType)  && !"8000".equals(courseType)) {
                boolean canShow = false;
				if ("1072".equals(courseType)) {
					GroupInfo3 groupInfo = currentMsg.getGroupInfo();
					if (groupInfo != null && groupInfo.getMember() != null) {
						ImageLoader.displayAvatar(holder.avatarView, groupInfo.getMember().getAvatar());
						canShow = true;
					}
				}
                // The category lookup runs only while locationName is still null; the "" defaults
                // stop it from repeating on rebinds.
                if (!canShow && locationName == null) {
                    //使用本地预制图片
                    CollectItem item = GroupManager.findCategory(context, groupId, courseType, userId);
                    if (item != null) {
                        locationName = item.getIcon();
                        locationCity = item.getIconColor();
                        locationId = item.getAppId();
                    }

                    if (locationName == null) {
                        locationName = "";
                    }
                    if (locationCity == null) {
                        locationCity = "";
                    }
                }
                CategoryIconLoader.getInstance(getActivity()).load(holder.avatarView, locationName, locationCity);
			} else {
				ImageLoader.displayAvatar(holder.avatarView, currentMsg.getFromAvatar());
			}
			holder.avatarView.setTag(currentMsg);
		}

		holder.bindName(context, currentMsg, msgType, this);
		holder.nameView.setTag(currentMsg);
		final long creatTime = currentMsg.getCreateTime();
		holder.timeView.setText(DateUtils.formatTime(context, creatTime));
		holder.resendView.setTag(currentMsg);
		holder.moreButton.setTag(currentMsg);
		holder.likeButton.setTag(currentMsg);
		holder.replyButton.setTag(currentMsg);
		holder.bindSendStatus(currentMsg);
		holder.bindLikeState(currentMsg, userId);
		holder.bindTitleText(msgType, currentMsg);
		holder.bindMeetingTime(currentMsg);
		holder.bindClientName(currentMsg, (View.OnClickListener) this);
		holder.bindCategoryName(currentMsg, msgType, (View.OnClickListener) this);
		holder.bindCompactInfo(currentMsg);
		holder.bindContent(this, currentMsg, context, maxWidth, this, this, this, selectedIds, false, this, 7, this);
		holder.bindApproval(currentMsg, userId, (ApprovalView.OnApprovalListener) this);
		holder.bindEncourage(currentMsg);
		holder.bindQuestion(currentMsg, (QuestionView.OptionSelectListener) this);
		holder.bindPositions(currentMsg);
		holder.bindAudios(currentMsg, true, this, null, this, this);
		holder.bindImages(currentMsg, this, this, failedImageUrls, false, null);
		holder.bindAttachments(currentMsg, this, itemViews, this, false, this, UserInfo.getInstance().getUserId());
		holder.bindJoinCount(currentMsg, context, this);
		holder.bindPraise(currentMsg, this, null);
		holder.bindReplies(currentMsg, !"1071".equals(courseType), this, this, viewCache, this, null, this, repliesMargin, this,this, failedImageUrls, this, this);
		holder.bindGiveGreetingCard(currentMsg, this);

		// The business name row is bound only for group types "1" and "2".
		if ("2".equals(msgType)||"1".equals(msgType)) {
			holder.bindBusinessName(currentMsg, !StringUtils.isEmpty(currentMsg.getType()) && !"1068".equals(currentMsg.getType()), locationId, this);
		}

        holder.bindAction(context,currentMsg,this,userId, groupRole);

        // The read count is shown only for the listed type codes, for sub-type "url", and for an
        // empty type.
        if ("1006".equals(courseType) || "1020".equals(courseType) ||"1002".equals(courseType)||"1059".equals(courseType)
                 || "1032".equals(courseType)
                 || "1040".equals(courseType) || "url".equals(currentMsg.getMsgSubType())
                 || "1004".equals(courseType) || "1005".equals(courseType) || "1048".equals(courseType)||  "1063".equals(courseType)
                 || "1050".equals(courseType)|| "1021".equals(courseType)|| "1051".equals(courseType)
                 || "1001".equals(courseType) || "1039".equals(courseType)
                 || "1003".equals(courseType) || "1042".equals(courseType) || "1033".equals(courseType)
                 || StringUtils.isEmpty(courseType)|| "0".equals(courseType) || "1068".equals(courseType)) {

				holder.bindReadCount(currentMsg, context, this, msgType);

			}

		// The boolean is true for the listed type codes and tells the holder whether this type
		// takes a rating.
		holder.bindRating(groupRole, currentMsg, "1031".equals(courseType) || "1029".equals(courseType) || "1030".equals(courseType) ||"1012".equals(courseType) ||
                "1043".equals(courseType) || "1052".equals(courseType) || "1053".equals(courseType) || "1054".equals(courseType)
                || "1060".equals(courseType) || "1067".equals(courseType) || "1072".equals(courseType), context, this);

		holder.bindActionItems(currentMsg, (ArrayList) null, (View.OnClickListener) this);
		holder.bindSource(context, currentMsg);
		holder.bindLive(context, currentMsg, this);
        holder.bindTeacherDesign(currentMsg, this, this, this, maxWidth,false);

        if (holder != null) {
            // Like and reply need both the review flag and a type that supportsReply accepts;
            // otherwise the buttons are hidden and any open reply footer is closed.
            if(reviewEnabled && this.currentMsg != null && MessageService2.supportsReply(this.currentMsg.getType())) {
                holder.likeButton.setVisibility(View.VISIBLE);
                holder.replyButton.setVisibility(View.VISIBLE);
                holder.optionsView.setVisibility(View.VISIBLE);
            }
            else {
                holder.likeButton.setVisibility(View.GONE);
                holder.replyButton.setVisibility(View.GONE);
                hideFooterPanel();
            }
        }

		// Runs after the visibility block, so a status of "1" or "3" in the status JSON hides the
		// options row even when replies are allowed.
		String extra = currentMsg.getStatusJson();
		if (!StringUtils.isEmpty(extra)) {
			TypeStatus ts = TypeStatus.fromJson(extra);
			if (ts != null) {
				String status = ts.getStatus();
				if ("1".equals(status) || "3".equals(status)) {
					holder.optionsView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Does nothing unless the footer is visible, so it is cheap to call on every scroll.
	 */
	private void hideFooterPanel() {
		if (footerPanel != null && footerPanel.getVisibility() == View.VISIBLE) {
			footerPanel.hidePanels();
			footerPanel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs NotifyRefreshTask on the parallel executor with the application context, group id and
	 * user id.
	 */
	private void loadGroupStatus() {
        AsyncTaskCompat.executeParallel(new NotifyRefreshTask(this),
                getActivity().getApplicationContext(), groupId, UserInfo.getInstance().getUserId());
	}

	/**
	 * Turns any change under the message item URI into handler code 4098. The observer is built
	 * with the handler, so onChange runs on the handler's thread, and changes after detach are
	 * dropped.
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
	 * Turns chat contract changes into code 4101, which rereads the delete right.
	 */
	private final class AuthObserver extends ContentObserver {
		private Handler handler;

		public AuthObserver(Handler handler) {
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
    * Turns group URI changes into code 4102, which rereads the review flag.
    */
   private final class ReviewObserver extends ContentObserver {
       private Handler handler;

       public ReviewObserver(Handler handler) {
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
	 * Returns false while the member picker is open. When no mention is being typed and the face
	 * panel is closed, it posts a status hide after 100 ms.
	 */
	@Override
	public boolean onFooterKey(int keyCode) {
		if(!inputReady) {
			return false;
		}
		if(footerPanel != null) {
			boolean peek = footerPanel.handleKey(keyCode);
			if(footerPanel.getInputState().getMentionIndex() < 0) {
				if(!footerPanel.isFacePanelShown()) {
					inputEdit.postDelayed(new HideStatusRunnable(this), 100L);
				}
			}
			return peek;
		}

		return true;
	}
	@Override
	public boolean isFooterShown() {
		return footerPanel != null && footerPanel.getVisibility() == View.VISIBLE;
	}

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Any scroll of the card closes the reply footer; returning false means the detector does not
     * mark the event as handled.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        hideFooterPanel();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

	/**
	 * Shows the reply footer for the given key, saving the draft of the previous key.
	 */
	private boolean showReplyPanel(String threadId) {
		// Returns false without a footer, or when the same target is already shown with the face
		// or media panel open; the keyboard is then left alone.
		if (footerPanel == null) {
			return false;
		}
		if (footerPanel.getVisibility() == View.VISIBLE && threadId.equals(currentReplyKey)) {
			if (!footerPanel.isFacePanelShown() && !footerPanel.isMediaPanelShown()) {
				footerPanel.showKeyboard();
				return true;
			}
			return false;
		}
		footerPanel.setVisibility(View.VISIBLE);
		footerPanel.resetPanels();
		footerPanel.showKeyboard();
		// Example: switching from "100" holding "hello " to "100:7" stores draftMap["100"] =
		// "hello", then loads draftMap["100:7"] or clears the input. An empty input removes the
		// old key's draft.
		if (!threadId.equals(currentReplyKey)) {
			final boolean origEmpty = currentReplyKey == null;
			if (!origEmpty) {
				if (inputEdit.length() > 0) {
					if (draftMap == null) {
						draftMap = new HashMap<String, String>();
					}
					final Editable editable = inputEdit.getText();
                    String draft = MentionHelper.extractMentions(editable, new ArrayList<String>());
                    if (draft == null) {
                        draft = editable.toString().trim();
                    } else {
                        draft = draft.trim();
                    }
					draftMap.put(currentReplyKey, draft);
				} else if (draftMap != null) {
					draftMap.remove(currentReplyKey);
				}
			}
			String draft = null;
			if (draftMap != null) {
				draft = draftMap.get(threadId);
			}
			if (draft != null && draft.length() > 0) {
				// The stored draft is rendered back with face images at face size, and the caret
				// is put at its end.
				inputEdit.setText(AvatarRenderer.getInstance(getActivity()).format(draft, 0,
						AvatarRenderer.Metrics.getFaceSize(getActivity())));
				inputEdit.setSelection(draft.length());
			} else {
				inputEdit.setText("");
			}

			currentReplyKey = threadId;
		}
		return true;
	}

	/**
	 * Code 4100 arrives 200 ms later and ends the window in which the next row click is swallowed.
	 */
	private void scheduleResetReply() {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(4100, 200L);
		}
	}
	/**
	 * thread picks the reply's target user, otherwise its author. The swallow flag is set even
	 * when the id is empty, but the reset is scheduled only when the profile actually opens.
	 */
	public void onReplyTarget(Object target, boolean thread) {
		this.ignoreNextRefresh = true;
		final CompactInfoSource.Reply reply = (CompactInfoSource.Reply) target;
		String replyId;
		String userName;
		if (thread) {
			replyId = reply.getToUserId();
			userName = reply.getToUserName();
		} else {
			replyId = reply.getUserId();
			userName = reply.getUserName();
		}

		if (!StringUtils.isEmpty(replyId)){
			onPersonClick(replyId, userName);
			scheduleResetReply();
		}
	}

	@Override
	public void onReplyTo(String userId, String userName) {
		this.ignoreNextRefresh = true;
		onPersonClick(userId, userName);
		scheduleResetReply();
	}

	/**
	 * A tap on someone else's reply targets that person under the reply's parent, with key
	 * "parentId:userId" (for example "55:9"). A tap on one's own reply only refreshes its audio
	 * bubble.
	 */
	@Override
	public void onReplyItemClick(ReplyListView v, View item, Object data) {
		if (ignoreNextRefresh) {
			ignoreNextRefresh = false;
			return;
		}
        CompactInfoSource.Reply attachment = (CompactInfoSource.Reply) data;
        final String validId = attachment.getUserId();
        if (!UserInfo.getInstance().getUserId().equals(
                validId)) {
            String userName = attachment.getUserName();
            if (!StringUtils.isEmpty(userName)) {
                String threadId = replyThreadId = attachment.getParentId();
                replyToUserId = validId;
                replyToText = userName;
                String key = String.format("%s:%s", threadId, validId);
                showReplyPanel(key);
                if (inputEdit != null) {
                    inputEdit.setHint(getString(R.string.reply_footer_panel_hint_reply_to,
                            userName));
                }
            }
        } else {
            View bubble = item != null ? item.findViewById(R.id.bubble) : null;
            ArrayList<CourseAttachment> atts = attachment.getAttachments();
            if (bubble instanceof AudioBubbleView && atts != null && !atts.isEmpty()) {
                refreshAudioBubble(bubble, atts.get(0));
            }
        }
    }

	@Override
	public void onAddImages(ImagesView src) {
		MessageCardEventUtil.openMessageAttachment(this, getActivity(), currentMsg);
	}

	@Override
	public void onImageClick(ImagesView src, View item, int position) {
		MessageCardEventUtil.openMessageImage(this, getActivity(), currentMsg, item, position);
	}

	/**
	 * The copy sheet is built once and cleared before reuse; item 3 copies the long-pressed text
	 * with its mentions stripped.
	 */
	@Override
	public void onTextLongPress(ExpandTextLayout src, String text) {
		if (copyMenu == null || !copyMenu.isShowing()) {
			if(src != null) {
				KeyboardUtils.hideKeyboard(src);
			}
			copiedText = text;
			if (copyMenu == null) {
				copyMenu = new ActionSheet(getActivity());
				copyMenu.setOnItemClickListener(this);
			} else {
				copyMenu.clear();
			}
			copyMenu.addItem(3, getString(R.string.copy));
			copyMenu.show();
		}
	}

	@Override
	public void onExpandChanged(ExpandTextLayout src,
			ExpandTextView targetView, boolean expand) {

	}

    /**
     * Sheets are told apart by identity. In the reply menu, item 1 copies and item 2 deletes: send
     * statuses -10, -11 and -15 are deleted on the server behind a progress dialog, any other
     * status only locally.
     */
    @Override
    public void onPopupItemClick(ActionSheet as, ActionSheet.Item item) {
		if(as == replyMenu) {
			switch (item.getId()) {
			case 1: {
				if(selectedText != null) {
					CacheHelper.copyToClipboard(getActivity(), (CharSequence) selectedText);
				}
				break;
			}
			case 2: {
				if(selectedId != null && selectedTitle != null) {
					final String selectedOneId = selectedId;
					final String parentId = selectedTitle;
					final String currentUserId = UserInfo.getInstance().getUserId();
					Uri uri = MessageService2.getReplyUri();
					int result = ReplyRecord.getStatus(getActivity(), uri, selectedOneId, parentId,
							currentUserId);
					if (result != -10 && result != -11 && result != -15) {
						MessageService2.deleteLocalReply(getActivity(), uri, this.groupId, selectedOneId, parentId,
								currentUserId);
						break;
					}
					getDataService().deleteReply(uri, selectedOneId, this.groupId, parentId,
							currentUserId, new ResponseCallback(this));
					deletePending = true;
					showProgress(
                            getString(R.string.card_message_list_deleting_reply),
                            true);
				}
				break;
			}
			default:
				break;
			}
		} else if(as == copyMenu) {
			switch (item.getId()) {
			case 3: {
				if (copiedText != null) {
					CacheHelper.copyToClipboard(getActivity(),
							(CharSequence) MentionHelper.stripMentions(copiedText));
				}
				break;
			}
			default:
				break;
			}
		} else if(as == joinMenu) {
			onMeetingJoinChoice((ActionSheet.ActionSheetItem) item);
		} else if(as == actionMenu) {
			handleMenuAction((ActionSheet.ActionSheetItem) item, currentMsg);
		}
    }

	/**
	 * Sends a photo or audio file as a reply. The parent is replyThreadId, or else a key without
	 * ':'; the parent and reply-to ids must parse as longs. Example: key "100" gives parent 100,
	 * while "100:7" without a thread id sends nothing.
	 */
	private void sendMediaMessage(File file, Long duration, String type) {
		String tid = replyThreadId;
		if (StringUtils.isEmpty(tid)) {
			tid = currentReplyKey;
			if (StringUtils.isEmpty(tid) || tid.contains(":")) {
				return;
			}
		}
		MediaFile mediaFile = new MediaFile();
		mediaFile.setPath(file.getPath());
		mediaFile.setName(file.getName());
		// For audio the size field carries the recorded duration; for other files it carries the
		// byte length.
		if ("audio".equals(type)) {
			mediaFile.setSize(String.valueOf(duration));
		} else {
			mediaFile.setSize(String.valueOf(file.length()));
		}
		mediaFile.setType(type);
		ArrayList<MediaFile> mediaFiles = new ArrayList<MediaFile>();
		mediaFiles.add(mediaFile);

		final String userId = UserInfo.getInstance().getUserId();
		// 创建消息
		ReplyItem replyItem = new ReplyItem();
		try {
			replyItem.setParentId(Long.valueOf(tid));
			if (!StringUtils.isEmpty(replyToUserId)) {
				replyItem.setReplyUserId(Long.valueOf(replyToUserId));
			}
		} catch (NumberFormatException e) {
			AppLogger.error("ViewMessageFragment", "onReplyAction error", e);
			return;
		}
		if(replyItem.getReplyUserId() != null) {
			replyItem.setReplyUserName(replyToText);
		}
		replyItem.setGroupNumber(groupId);
		replyItem.setMediaFiles(mediaFiles);

		CacheHelper.prepareReply(replyItem);

		// 查询群成员信息
		GroupMember groupMember = GroupMember.query(getActivity(), groupId,
                UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
		if (groupMember != null) {
			replyItem.setUserName(groupMember.getName());
			replyItem.setUserAvatar(groupMember.getAvatar());
		}

		// The reply is stored locally first; only a saved record is handed to MessageService to be
		// sent.
		ReplyRecord record = MessageService2.saveReply(getActivity(), replyItem, userId, null);
		if (record != null) {
			// 通知后台立即开始发送
			MessageService.getInstance(getActivity()).sendPending(record.getId(), groupId, userId);
		}
	}

	/**
	 * The item list holds only the default item and is built on the first call; the callback is
	 * attached on every call.
	 */
	@Override
	public void onMediaPanelReady(MediaPanel panel) {
		if (mediaPanels == null) {
			mediaPanels = new ArrayList<MediaPanel.Item>();
			mediaPanels.add(panel.getDefaultItem());
			panel.setItems(mediaPanels);
		}
		panel.setCallback(this);
	}

	@Override
	public void onMediaAction(MediaPanel.Item action) {
		final String id = action.getId();
		// Item "1" opens the image picker limited to one image, and its result returns as request
		// code 2.
		if ("1".equals(id)) {
            // 相册
            Intent intent = SelectImages.createIntent(getActivity());
            SelectImages.setMaxCount(intent, 1);
			startActivityForResult(intent, 2);
        }
	}

    @Override
    public void onRecordFinished(AudioRecorder recorder, String path, long duration, boolean cancel) {
        File file = new File(path);
        if (!file.exists() || file.length() < 1) {
            showToast(R.string.chat_record_file_incorrect);
        } else {
            sendMediaMessage(file, Long.valueOf(duration), "audio");
            footerPanel.hidePanels();
            footerPanel.setVisibility(View.GONE);
        }
    }

	@Override
	protected Uri getContentUri() {
		return contentUri;
	}

	 /**
	  * Falls back to the size text when the stored duration is below 1. Example: duration 0 and
	  * size text "12" give 12; "abc" keeps 0.
	  */
	 private static long parseDuration(CourseAttachment attachment) {
			long duration = attachment.getDuration();
			if (duration < 1 && !StringUtils.isEmpty(attachment.getSizeText())) {
				try {
					duration = Long.parseLong(attachment.getSizeText());
				} catch (Exception e) {
				}
			}
			return duration;
		}
		
	 /**
	  * Returns 0 for empty or unparseable size text instead of throwing.
	  */
	 private static long parseLongText(CourseAttachment attachment) {
			String d = attachment.getSizeText();
			if (!StringUtils.isEmpty(d)) {
				try {
					return Long.parseLong(d);
				} catch (Exception e) {
				}
			}
			return 0L;
		}

	/**
	 * Returns false when the menu is already up. Otherwise it records the reply's id, parent and
	 * text and offers copy, plus delete when canDelete is set or the user wrote the reply.
	 */
	@Override
	public boolean onReplyLongPress(ReplyListView v, Object data) {
        boolean isShowSending = true;
        if (replyMenu != null && replyMenu.isShowing()) {
            isShowSending = false;
        } else {

            if(v != null){
                KeyboardUtils.hideKeyboard(v);
            }

            CompactInfoSource.Reply reply = (CompactInfoSource.Reply) data;
            selectedId = reply.getId();
            selectedTitle = reply.getParentId();
            if(replyMenu == null) {
                replyMenu = new ActionSheet(getActivity());
                replyMenu.setOnItemClickListener(this);
            } else {
                replyMenu.clear();
            }
            replyMenu.addItem(1, getString(R.string.copy));
            selectedText = reply.getContent();

            if(canDelete || UserInfo.getInstance().getUserId().equals(reply.getUserId())) {
                replyMenu.addItem(2, getString(R.string.delete));
            }
            replyMenu.show();
        }

		return isShowSending;
	}

	@Override
	public void onBindAudioView(View view, Object data) {
		refreshAudioBubble(view, data);
	}

	/**
	 * Uses only the first attachment. Audio plays through playAudioMessage, a photo opens the
	 * viewer for the reply id at position 0 with saving enabled, and other types do nothing.
	 */
	@Override
	public void onReplyAttachmentClick(View view, Object msgData, Object replyData) {
		CompactInfoSource.Reply reply = (CompactInfoSource.Reply) replyData;
		if (reply == null) {
			stopAudio();
			return;
		}
		ArrayList<CourseAttachment> attachments = reply.getAttachments();
		if (attachments == null || attachments.isEmpty()) {
			stopAudio();
			return;
		}
		CourseAttachment attachment = attachments.get(0);
		if (attachment == null) {
			stopAudio();
			return;
		}
		CompactInfoSource message = (CompactInfoSource) msgData;
		String type = attachment.getType();
		if ("audio".equals(type)) {
			playAudioMessage(view, attachment, message.getMsgId(), reply.getId());
		} else if ("photo".equals(type)) {
			Intent intent = ViewImages.newIntent(getActivity(), reply.getId(), 0);
			ViewImages.setSaveEnabled(intent, true);
			startActivity(intent);
		}
	}

	/**
	 * Expects the reply to have at least one attachment, since the first one is read without a
	 * check.
	 */
	public void onAttachActionClick(View view, String type, Object data) {
		if ("audio".equals(type)) {
            CompactInfoSource.Reply rawInfo = (CompactInfoSource.Reply) data;
			final View bubble = view.findViewById(R.id.bubble);
			refreshAudioBubble(bubble, rawInfo.getAttachments().get(0));
		}
	}

	@Override
	public void onVideoClick(CourseAttachment attachment, String title) {
		String url;
		if (attachment != null) {
			String f = attachment.getLocalPath();
			if (StringUtils.isEmpty(f)
					|| !new File(f).exists()) {
				// 如果没有下载那么直接从网络获取
				url = UrlBuilder.getUrl(attachment.getUrl());
			} else {
                // 如果已经下载那么直接从本地获取
				url = f;
			}
			
			Intent intent = VideoPlayer.createIntent(getActivity(),
					DbTables.CardsProvider.CONTENT_URI, title,
					url, attachment.getName(), attachment.getMsgId(), true);
			VideoPlayer.setWatchTimeUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
			startActivity(intent);
		}
	}

    @Override
    public void onPlanLogClick(CompactInfoSource.PlanLogItem item, String type) {
    }

    /**
     * Adds the current message id at most once on mark and removes it on unmark.
     */
    public void onMarkSelected(boolean mark) {
        if (currentMsg != null) {
            if (mark) {
                if (selectedIds == null) {
                    selectedIds = new ArrayList<String>();
                }
                String id = currentMsg.getMsgId();
                if (!selectedIds.contains(id)) {
                    selectedIds.add(id);
                }
            }
            else {
                if (selectedIds != null) {
                    selectedIds.remove(currentMsg.getMsgId());
                }
            }
        }
    }

    /**
     * Blocks footer keys even when classId is empty, but insertPos is stored only when the picker
     * is actually launched with request code 3.
     */
    @Override
    public void openMemberPicker(int pos) {
        inputReady = false;
        if (!StringUtils.isEmpty(classId)) {
            startActivityForResult(GroupMembers.createMultiSelectIntent(getActivity(), classId, groupId,
                    groupName, true, null, null), 3);
            insertPos = pos;
        }
    }

    /**
     * Remembers the target so request code 1 can assign the picked member to it.
     */
    public void onSelectMembers(String action, String data, ArrayList<String> userIds) {
        pendingTargetId = action;
        pendingTargetName = data;
        startActivityForResult(GroupMembers.createMultiSelectIntent(getActivity(), classId, groupId,
                groupName, false, null, userIds), 1);
    }

    public boolean onLoadMore() {
        if (needsReload) {
            loadGroupStatus();
        }
        return false;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Records only IO errors caused by FileNotFoundException, and each URI once.
        if (isAdded()) {
            if (failReason != null) {
                if (failedImageUrls != null
                        && failReason.getType() == FailReason.FailType.IO_ERROR
                        && failReason.getCause() instanceof FileNotFoundException) {
                    if (!failedImageUrls.contains(imageUri)) {
                        failedImageUrls.add(imageUri);
                    }
                }
            }
        }
    }

    @Override
    public void onPersonClick(String userId, String userName) {
        if (groupId != null) {
            startActivity(PersonInfo.newIntent(getActivity(), userId, groupId, userName, false));
        }
    }

    @Override
    public void onAttachmentClick(Object item) {
	    // Attachments of type "url" are ignored. A video plays locally only when its status is 100
	    // and the file exists; other files open through FileOpener with the size text as a number.
	    if (item == null) {
	        return;
        }

        CourseAttachment attachment = (CourseAttachment) item;

	    String type = attachment.getType();
        if ("url".equals(type)) {
            return;
        }
        if ("video".equals(type)) {
			String mediaUrl;
			int status = attachment.getStatus();
			String filePath = attachment.getLocalPath();
			if (100 != status
					|| StringUtils.isEmpty(filePath)
					|| !new File(filePath).exists()) {
				// 如果没有下载那么直接从网络获取
				mediaUrl = UrlBuilder.getUrl(attachment.getUrl());
			} else {
                // 如果已经下载那么直接从本地获取
				mediaUrl = filePath;
			}

            Intent intent = VideoPlayer.createIntent(getActivity(),
                    DbTables.CardsProvider.CONTENT_URI, null,
                    mediaUrl, attachment.getName(), attachment.getMsgId(), true);
			// The watch-time path is set only for group types "12", "13" and "14".
			if ("12".equals(msgType) || "13".equals(msgType) || "14".equals(msgType)) {
				VideoPlayer.setWatchTimeUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
			}
            startActivity(intent);
        } else {
            String link = attachment.getUrl();
            if (!StringUtils.isEmpty(link)) {
                link = UrlBuilder.getUrl(link);
            }
            FileOpener.open(this, DbTables.CardsProvider.CONTENT_URI,
                    attachment.getMsgId(), link, attachment.getLocalPath(),
                    attachment.getName(), parseLongText(attachment), true, 0);
        }
    }

	 /**
	  * These accessors assume the reply list passes the matching object type; any other object
	  * throws ClassCastException.
	  */
	 public int getReplyStatus(Object data) {
	 	return ((CourseAttachment) data).getStatus();
	 }

	public String getReplyCategory(Object reply) {
		return ((CourseAttachment)reply).getType();
	}


	public long getReplyRowId(Object data) {
		return ((CourseAttachment) data).getRowId();
	}
	 
	public String getReplyType(Object data) {
		return ((CourseAttachment)data).getType();
	}
	 
	/**
	 * Returns null when there is no separate target, that is an empty or "0" target id or one
	 * equal to the author. Example: toUserId "0" gives null, toUserId "7" from author "3" gives
	 * the target's name.
	 */
	public String getReplyText(Object data) {
		CompactInfoSource.Reply reply = (CompactInfoSource.Reply) data;
        String replyType = reply.getToUserId();
        if (StringUtils.isEmpty(replyType) || "0".equals(replyType) || replyType.equals(reply.getUserId())) {
            return null;
        } else {
            return reply.getToUserName();
        }
	}
	 
	public String getReplyBody(Object data) {
		return ((CourseAttachment) data).getName();
	}
	 
	@Override
	public long getDuration(Object data) {
		return parseDuration((CourseAttachment) data);
	}

	public long getReplyTime(Object data) {
		return parseLongText((CourseAttachment) data);
	}

	public String getReplyUser(Object data) {
		return ((CompactInfoSource.Reply) data).getUserName();
	}

	public String getReplyId(Object data) {
		return ((CompactInfoSource.Reply)data).getContent();
	}

	public String getTitle(Object data) {
		return ((CompactInfoSource.Entry)data).getTitle();
	}
	 
	/**
	 * Returns the extension of the attachment's file name.
	 */
	public String getReplyDisplayTime(Object data) {
		return CacheHelper.getExtension(((CourseAttachment)data).getName());
	}

	public String getSubtitle(Object data) {
		return ((CompactInfoSource.Entry) data).getSubtitle();
	}

    public void onMediaMessagePrepare(int i) {

    }

	@Override
	public void onSearchClick(String src, View action) {
		if(groupId != null) {
			ChatFragment.ChatParams params = new ChatFragment.ChatParams(classId, groupId, msgType, groupName);
			params.setQueryType(1);
			params.setKeyword(src);
			startActivity(SearchMessage.createIntent(getActivity(), params));
		}
	}

	/**
	 * Refocuses the input 50 ms later through a runnable.
	 */
	private void focusInputLater() {
		inputEdit.postDelayed(new OwnerRefreshRunnable(this), 50L);
	}

	/**
	 * Dispatches on view id; most branches take the message from the view's tag, which bindMessage
	 * set.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img_btn) {
			closeSelf();
		} else if (id == R.id.more) {
			showMoreMenu();
		} else if (id == R.id.like) {
			if (groupId != null) {
				refreshSelected(v, currentMsg);
			}
		} else if (id == R.id.avatar) {

			CompactInfoSource message = (CompactInfoSource) v.getTag();

			if (message != null) {

				if (groupId != null) {
					String userType = message.getType();
                    // Types outside the list open a category search (query type 2), filling the
                    // app id from AnswerRecord when no category app id is known; listed or empty
                    // types open the sender's profile.
                    if (!StringUtils.isEmpty(userType) && !"1068".equals(userType)
                            && !"1035".equals(userType) && !"1023".equals(userType) && !"1024".equals(userType)
                            && !"1025".equals(userType) && !"1026".equals(userType) && !"1027".equals(userType)
                            && !"1028".equals(userType) && !"1041".equals(userType) && !"8000".equals(userType)) {
                        ChatFragment.ChatParams params = new ChatFragment.ChatParams(classId,
                                groupId, this.msgType, groupName);
                        params.setQueryType(2);
                        params.setCategoryType(userType);
                        String msgId = message.getMsgId();
                        if (StringUtils.isEmpty(locationId)) {
                            CollectItem item = GroupManager.findCategory(getActivity(), groupId, userType,
                                    UserInfo.getInstance().getUserId());
                            if (item != null) {
                                locationName = item.getIcon();
                                locationCity = item.getIconColor();
                                locationId = item.getAppId();
                            }
                        }
                        if (StringUtils.isEmpty(locationId)) {
                            params.setAppId(AnswerRecord.queryAppId(getActivity(), contentUri, msgId,
                                    UserInfo.getInstance().getUserId()));
                        }
                        startActivity(SearchMessage.createIntent(getActivity(), params));
                    } else {
                        String fromId = message.getFromUserId();
                        String fromeName = message.getFromName();
                        startActivity(PersonInfo.newIntent(getActivity(), fromId, groupId, fromeName, false));
					}
				}
			}
		} else if (id == R.id.name){
			CompactInfoSource message = (CompactInfoSource) v.getTag();
			if (message != null) {
				onPersonClick(message.getFromUserId(), message.getFromName());
			}
		} else if (id == R.id.reply) {
			if (groupId != null) {
				CompactInfoSource message = (CompactInfoSource) v.getTag();
				if (message != null) {
					final String msgId = message.getMsgId();
					if (!StringUtils.isEmpty(msgId)) {
						int status = message.getSendStatus();
						if (-13 == status
								|| -12 == status
								|| -14 == status) {
							// 未发出的回复不回复
							return;
						}
						// Clearing the thread fields makes the message id itself the send target.
						replyThreadId = null;
						replyToUserId = null;
						replyToText = null;
						this.showReplyPanel(msgId);
                        if (inputEdit != null) {
                            inputEdit.setHint(R.string.reply_footer_panel_hint_text);
                        }
					}
				}
			}
		} else if (id == R.id.btn_ok) {
			// Sends a text reply. Mentions are pulled out into atUserIds and the text may be
			// rewritten; the same parent rules as sendMediaMessage apply, and the input clears
			// only when the local save succeeds.
			if (groupId != null && inputEdit != null) {
				final Editable editable = inputEdit.getText();
				String text = editable.toString().trim();
				if (text.length() > 0) {
					String tid = replyThreadId;
					if (StringUtils.isEmpty(tid)) {
						tid = currentReplyKey;
						if (StringUtils.isEmpty(tid) || tid.contains(":")) {
							return;
						}
					}
					final String userId = UserInfo.getInstance().getUserId();
					// 创建消息
					ReplyItem replyItem = new ReplyItem();

                    ArrayList<String> atUserIds = new ArrayList<String>();
                    String t = MentionHelper.extractMentions(editable, atUserIds);
                    if (t != null) {
                        text = t.trim();
                    }
                    if (!atUserIds.isEmpty()) {
                        replyItem.setAtUserIds(atUserIds);
                    }

					try {
						replyItem.setParentId(Long.valueOf(tid));
						if (!StringUtils.isEmpty(replyToUserId)) {
							replyItem.setReplyUserId(Long.valueOf(replyToUserId));
						}
					} catch (NumberFormatException e) {
						AppLogger.error("ViewMessageFragment", "onReplyAction error", e);
						return;
					}
					if(replyItem.getReplyUserId() != null) {
						replyItem.setReplyUserName(replyToText);
					}
					replyItem.setGroupNumber(groupId);
					replyItem.setContent(text);

					CacheHelper.prepareReply(replyItem);

					// 查询群成员信息
					GroupMember groupMember = GroupMember.query(getActivity(), groupId,
							UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
					if (groupMember != null) {
						replyItem.setUserName(groupMember.getName());
						replyItem.setUserAvatar(groupMember.getAvatar());
					}

					if (MessageService2.saveReply(getActivity(), replyItem, userId, null) != null) {
						inputEdit.setText("");
						footerPanel.hidePanels();
						footerPanel.setVisibility(View.GONE);
						getDataService().sendReply(replyItem, userId, null);
					}
				}
			}
		} else if (id == R.id.category_name) {
			CompactInfoSource message =	(CompactInfoSource)v.getTag();
			MessageCardEventUtil.openSearchMessage(this, getActivity(), message, classId, groupId, groupName, msgType);
		} else if (id == R.id.card_link_item) {
			CompactInfoSource message = (CompactInfoSource)v.getTag();
			if (message != null) {
				int status = message.getSendStatus();
				if ((-12 == status
						|| -13 == status
						|| -14 == status)) {
					// 未发出或删除不让点击
					return;
				}

				// Type 1018 opens the example screen; other types open the link URL, or the view
				// URL when that is empty, passing true only for 1003.
				String type = message.getType();

				if ("1018".equals(type)) {
	                Intent intent = Example.createIntent(getActivity(), message.getMsgId(), groupId,getString(R.string.example_detail_title));
	                Example.markCommonExample(intent);
	                startActivity(intent);
				} else {
					String link = message.getLinkUrl();
					if (StringUtils.isEmpty(link)) {
						link = message.getViewUrl();
					}
					if (!StringUtils.isEmpty(link)) {
						if ("1003".equals(type)) {
							UiHelper.openUrl(this, getActivity(), link, null, true);
						} else {
							UiHelper.openUrl(this, getActivity(), link, null, false);
						}
					}
				}
			}
		} else if (id == R.id.business_name) {
			// Type 1072 searches by its group member id, 1033 and 1002 by the category id, and
			// 1001, 1039 and 1063 by the link URL (all query type 5); anything else falls back to
			// a search by type.
			String  categoryType = currentMsg.getType();
			if("1072".equals(categoryType)) {
				GroupInfo3 groupInfo = currentMsg.getGroupInfo();
				if(groupInfo == null) {
					return;
				}
				ResourceListResponse.MemberItem item = groupInfo.getMember();
				if(item == null || item.getId() == null) {
					return;
				}
				String categoryId = String.valueOf(item.getId());
				ChatFragment.ChatParams params = new ChatFragment.ChatParams(classId, groupId, msgType, groupName,
						currentMsg.getTitle(), categoryId);
				params.setQueryType(5);
				params.setCategoryType(categoryType);
				params.setExtraJson(currentMsg.getMJson());
				startActivity(SearchMessage.createIntent(getActivity(), params));
				return;
			}
			if("1033".equals(categoryType) || "1002".equals(categoryType)) {
				String categoryId = currentMsg.getCategoryId();
				if(!StringUtils.isEmpty(categoryId)) {
					ChatFragment.ChatParams params = new ChatFragment.ChatParams(classId, groupId, msgType,
							groupName, currentMsg.getTitle(), categoryId);
					params.setQueryType(5);
					params.setCategoryType(categoryType);
					startActivity(SearchMessage.createIntent(getActivity(), params));
				}
				return ;
			}
			if("1001".equals(categoryType) || "1039".equals(categoryType) || "1063".equals(categoryType)) {
				String categoryId = currentMsg.getLinkUrl();
				if(!StringUtils.isEmpty(categoryId)) {
					ChatFragment.ChatParams params = new ChatFragment.ChatParams(classId, groupId, msgType,
							groupName, currentMsg.getTitle(), categoryId);
					params.setQueryType(5);
					params.setCategoryType(categoryType);
					startActivity(SearchMessage.createIntent(getActivity(), params));
				}
				return ;
			}

			ChatFragment.ChatParams params = new ChatFragment.ChatParams(classId, groupId, msgType, groupName);
			params.setQueryType(2);
			params.setCategoryType(currentMsg.getType());
			startActivity(SearchMessage.createIntent(getActivity(), params));
		} else if(id == R.id.vote_title) {
			// Ignored for group types "8", "9" and "10" and for type 1047; 1013 opens the result
			// page in a web view without sharing, and other types open the read-member list.
			if("9".equals(msgType) || "10".equals(msgType) || "8".equals(msgType)) {
				return;
			}
			CompactInfoSource message = (CompactInfoSource) v.getTag();
			if(message != null) {
				final String action = message.getMsgId();
				final String categoryType = message.getType();
				if("1047".equals(categoryType)) {
					return;
				}
				if("1013".equals(categoryType)) {
					String url = UrlBuilder.formatUrl("/rest/questionnaire/query/result/%1$s", action);
                    Intent intent = ViewWebPage.newIntent(getActivity(), null, url);
					ViewWebPage.setNoShare(intent);
					startActivity(intent);
					return;
				}
				Intent intent = ReadMember.buildIntent(getActivity(), action, groupId, message.getType());
				startActivity(intent);
			}
		} else if(id == R.id.rating_count) {
			final CompactInfoSource message = (CompactInfoSource) v.getTag();
			if(message != null) {
				// Builds a new dialog each time, with 5 stars, step 1 and a zero start; the OK
				// button carries the message in its tag.
				evaluateDialog = new Dialog(getActivity(), R.style.dialog);
				View contentView = LayoutInflater.from(getActivity())
						.inflate(R.layout.evaluate_course, null);
				ratingBar = (RatingBar) contentView.findViewById(R.id.rating_bar);
				ratingBar.setNumStars(5);
				ratingBar.setRating(0.0f);
				ratingBar.setStepSize(1.0f);
				ratingBar.setOnRatingBarChangeListener(new GroupRatingListener(this));
				contentView.findViewById(R.id.cancel)
						.setOnClickListener(this);
				contentView.findViewById(R.id.ok).setTag(
						message);
				contentView.findViewById(R.id.ok).setOnClickListener(this);
				evaluateDialog.setContentView(contentView);
				evaluateDialog.setOnDismissListener(this);
				evaluateDialog.show();
			}
		} else if(id == R.id.ok) {
			CompactInfoSource message = (CompactInfoSource) v.getTag();
			if(message != null && ratingBar != null) {
				float rating = ratingBar.getRating();
				// A zero rating is refused. Types 1060 and 1067 submit to the homework score path,
				// and all others to the subject score path.
				if(rating == 0.0f) {
					showToast(R.string.evaluate_score_empty_toast);
					return;
				}
				
				if(evaluateDialog != null && evaluateDialog.isShowing()) {
					evaluateDialog.dismiss();
				}

				showProgress(getString(R.string.submitting_data), true);
				String targetId = message.getMsgId();
				String type = message.getType();
				String api = null;
				if("1060".equals(type) || "1067".equals(type)) {
					api = "/rest/homework/score.json";
				} else {
					api = "/rest/subjectmerge/score.json";
				}
				getDataService().submitScore(targetId, groupId, rating, null, UserInfo.getInstance().getUserId(),
						api, new ResponseCallback(this));
			}
		} else if(id == R.id.cancel) {
			if(evaluateDialog != null && evaluateDialog.isShowing()) {
				evaluateDialog.dismiss();
			}
		} else if (id ==R.id.live_icon || id == R.id.live_small_icon) {
			CompactInfoSource msg = (CompactInfoSource)v.getTag();

			if (msg != null){
				int status = msg.getSendStatus();
				if ((-12 == status
						|| -13 == status
						|| -14 == status)) {
					// 未发出或删除不让点击
					return;
				}
				startActivity(ChannelMain.newIntent(getActivity(),msg.getMsgId(),classId, groupId));
			}
		}
		else if(id == R.id.action_item ) {
			// An ActionState tag takes priority; otherwise the message tag is routed by type.
			// Types 1018 and 1013 go to the example screen in the else branch below.
			Object obj = v.getTag(R.id.tag_obj);
			if(obj instanceof ActionState) {
				ActionState applyState = (ActionState)obj;
 				CacheHelper.handleAction(applyState, this, classId, groupId, groupName, msgType);
 				return;
			}
			
			CompactInfoSource message = (CompactInfoSource) v.getTag();
			if (message != null) {
				String type = message.getType();
				if(!"1018".equals(type) && !"1013".equals(type)) {
					// Type 1032 opens the encourage screen for the first recipient, using the
					// title as one id; it returns even when there are no recipients.
					if ("1032".equals(type)) {
					List<CompactInfoSource.Recipient> recipients = message.getRecipients();
					if (recipients != null && !recipients.isEmpty()) {
						CompactInfoSource.Recipient item = recipients.get(0);
						String id1 = "";
						String name = "";
						if (null != item) {
							id1 = StringUtils.nullToEmpty(item.getId());
							name = item.getName();
						}
						String rid = message.getTitle();
						String mid = message.getMsgId();
						startActivity(TeacherEncourage.newIntent(getActivity(), rid, mid, id1, groupId, name, contentUri));
					}
						return;
				}
				if ("1040".equals(type)) {
					showMeetingJoinMenu(message);
					return;
				}

					if ("1047".equals(type)) {
						final String practiceAnswerUserId = message.getFromUserId();
						// Type 1047: a non-"2" role that is not the author and whose done state is
						// not 1 answers; a non-"2" non-author who is done sees the result; anyone
						// else gets the teacher screen.
						int canAgain = message.getDoneState();
						if (!"2".equals(groupRole)
								&& !StringUtils.isEqual(practiceAnswerUserId, UserInfo.getInstance().getUserId())
								&& 1 != canAgain) {
							startActivity(PraxisAnswer.newIntent(getActivity(), groupId, message.getMsgId()));
						} else if (!"2".equals(groupRole)
								&& !StringUtils.isEqual(practiceAnswerUserId, UserInfo.getInstance().getUserId())) {
							startActivity(PraxisAnswerResult.newIntent(getActivity(), message.getMsgId(), groupId));
						} else {
							startActivity(PraxisAnswerTeacher.newIntent(getActivity(), message.getMsgId(), groupId));
						}
						return;
					}

				if ("1004".equals(type) || "1003".equals(type) || "1042".equals(type) || "url".equals(message.getMsgSubType()) || "1064".equals(message.getMsgSubType())) {
					String link = message.getLinkUrl();
					if (StringUtils.isEmpty(link)) {
						link = message.getViewUrl();
					}
					if (!StringUtils.isEmpty(link)) {
						if ("1003".equals(type) || "1004".equals(type)) {
							UiHelper.openUrl(this, getActivity(), link, null, true);
						} else {
							UiHelper.openUrl(this, getActivity(), link, null, false);
						}
					}
					return;
				}

				// Type 1033 stores the message and opens the place picker; the check happens in
				// onActivityResult under code 32769.
				if ("1033".equals(type)) {
					signLocationMsg = message;
					Intent intent = BaseSearchLocation.createIntent(getActivity());
					intent.putExtra("title", getString(R.string.sign_out_address_title));
					startActivityForResult(intent, 32769);
					return;
				}
					if ("1059".equals(type)) {
                        if (!"2".equals(groupRole) && !StringUtils.equals(UserInfo.getInstance().getUserId(), message.getFromUserId())
                                && message.getDoneState() != 1){
							startActivity(ReciteMessageDetail.buildIntent(getActivity(), classId, groupId, msgType, groupName, message.getMsgId()));
						} else {
							ChatFragment.ChatParams params = new ChatFragment.ChatParams(classId, groupId, msgType, groupName);
							params.setQueryType(7);
							params.setParentId(message.getMsgId());
							startActivity(ReciteMessage.buildIntent(getActivity(), params));
						}
						return;
					}

					// Type 1002 with a sub-type picks a detail screen by sub-type (1002 or 1067)
					// for a pending non-"2" non-author, and the recite list otherwise; without a
					// sub-type it opens the grade screen or the link URL.
					if("1002".equals(type)) {
						if (!StringUtils.isEmpty(message.getMsgSubType())) {
							if (!"2".equals(groupRole) && !StringUtils.equals(UserInfo.getInstance().getUserId(), message.getFromUserId())
                                    && message.getDoneState() != 1){
								String cardType = message.getMsgSubType();

                                if ("1002".equals(cardType)) {
                                    startActivity(ReciteMessageDetail.buildIntent(getActivity(), classId, groupId, msgType, groupName, message.getMsgId()));
                                } else if("1067".equals(cardType)){
									startActivity(ImgTextHomeworkMessageDetail.newIntent(getActivity(), classId, groupId, msgType, groupName, message.getMsgId()));
                                }
							} else {
								ChatFragment.ChatParams params = new ChatFragment.ChatParams(classId, groupId, msgType, groupName);
								params.setQueryType(7);
								params.setParentId(message.getMsgId());
								startActivity(ReciteMessage.buildIntent(getActivity(), params));
							}
						} else {
							String viewUrl = message.getLinkUrl();
							if (StringUtils.isEmpty(viewUrl)) {
								startActivity(PublishHomeWorkGrade.newIntent(getActivity(), message.getMsgId(), groupId));
							} else {
								Intent intent = ViewWebPage.newIntent(getActivity(), null, viewUrl);
								ViewWebPage.setNoShare(intent);
								startActivity(intent);
							}
						}
						return;
					}

				ensureResultHandler();
				showProgress(getString(R.string.submitting_data), true);

				// Remaining types go to the server behind a progress dialog: 1020 flips the join
				// state (done state 1 sends 0, any other sends 1), and every other type confirms
				// the message.
				if ("1020".equals(type)) {
					getDataService().updateJoinState(groupId, message.getMsgId(),
                            UserInfo.getInstance().getUserId(),
                            message.getDoneState() != 1 ? 1 : 0, 4, null, new ResponseCallback(this));
				} else {
					getDataService().confirmMessages(groupId,new String[]{message.getMsgId()},
							UserInfo.getInstance().getUserId(), 4, null, new ResponseCallback(this));
					}
				} else {
					Intent intent = Example.createIntent(getActivity(), message.getMsgId(), groupId,
							getString(R.string.example_detail_title));
					Example.markCommonExample(intent);
					Example.putGroupType(intent, msgType);
					startActivity(intent);
				}
			}
		} else if ((id == R.id.client)) {
			CompactInfoSource msg = (CompactInfoSource) v.getTag();
			MessageCardEventUtil.openClientInfo(this, getActivity(), msg, groupId);
		} else if ((id == R.id.give_greeting_card_as_present)) {
			CompactInfoSource msg = (CompactInfoSource) v.getTag();
			MessageCardEventUtil.openGreetingCardSelect(this, getActivity(), msg, groupId);
		}
		
	}

	/**
	 * Stops only when the reported id equals the current clip, so a stop for an earlier clip does
	 * not reset the newer one.
	 */
	@Override
	public void onAudioStopped(String audioUrl, String audioPath) {
		if (audioUrl.equals(audioMsgId)) {
			stopAudio();
		}
	}

	@Override
	public void onAudioEnd(String audioUrl) {
		stopAudio();
	}

	/**
	 * For the current clip, restarts it from the file path as a local play in the same bubble.
	 */
	@Override
	public void onAudioUpdate(String url, String file, String filePath) {
		if (url.equals(audioMsgId)) {
			startAudioPlayback(filePath, null, file, url, false, audioBubble);
		}
	}

	@Override
	public void onAudioClicked(MessageAudiosView v, View item, Object data) {
		// The user name comes from the audios view's tag_obj tag; a null attachment just stops
		// playback.
		CourseAttachment ca = (CourseAttachment) data;
		if (ca == null) {
			stopAudio();
		} else {
			String userName = (String) v.getTag(R.id.tag_obj);
			playAudioMessage(item, ca, userName, null);
		}
	}

	/**
	 * Stops any playing clip when voice recording is about to start; the other voice events are
	 * ignored.
	 */
	private final class PlaybackListener implements VoiceInputView.Listener {
		@Override
		public boolean onPrepare(VoiceInputView source) {
			stopAudio();
			return false;
		}

		@Override
		public void onStop(VoiceInputView source) { }

		@Override
		public void onCancel(VoiceInputView source) { }

		@Override
		public void onError(VoiceInputView source) { }

		@Override
		public void onProgress(VoiceInputView source, long duration) { }
	}

	public void onPanelDismiss() {
		stopAudio();
	}

    @Override
    public void onPanelLayout(boolean sizeChanged, int l, int t, int r, int b) {
        if (footerPanel != null) {
			footerPanel.onKeyboardLayout(sizeChanged, l, t, r, b);
        }
    }

    @Override
    public void onKeyboardHeight(int height) {
        if (footerPanel != null) {
            footerPanel.setKeyboardHeight(height);
        }
    }

	public void onEmptyText(String text) {
		
	}

	@Override
	public void onLinkClick(String url) {
		
	}

	@Override
	public void onUserClick(String id, String user) {
		// A name tap in a reply is followed by the row's click: onReplyTo makes that click be
		// swallowed.
		onReplyTo(id, user);
	}

	public void onUnusedCallback(String admins, String reviewer, String admin) {
		
	}

	@Override
	public void onLocationResult(int result, LocationHelper.LocationResult location) {
		if(!isAdded()) {
			dismissProgress();
			return;
		}

		if(location == null) {
			dismissProgress();
			showToast(R.string.sign_out_location_fail_toast);
			return;
		}

		if(signLocationMsg == null) {
			dismissProgress();
			return;
		}
		CompactInfoSource.SignLocation signLocation = signLocationMsg.getSignLocation();
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		double distance = GeoUtils.getDistance(Double.parseDouble(signLocation.getLatitude()), Double.parseDouble(signLocation
				.getLongitude()), latitude, longitude);
		if (distance > 500) {
			dismissProgress();
			showToast(R.string.sign_out_fail_toast);
			return;
		}

		ChatMessage c = new ChatMessage();
		c.setType("1033");
		c.setGroupNumber(groupId);
		c.setMsgId(Long.valueOf(signLocationMsg.getMsgId()));
		LocationInfo info = new LocationInfo();
		info.setLongitude(String.valueOf(longitude));
		info.setLatitude(String.valueOf(latitude));
		c.setLocation(info);
		MessageService2.getInstance(getActivity().getApplicationContext()).sendMessage(c,
				UserInfo.getInstance().getUserId(), 4, new ResponseCallback(this),
				MessageService2.getMessageUri(groupId));
	
	}

	/**
	 * Returns the attachments of a reply object for the list binding.
	 */
	public List getReplies(Object src) {
		return ((CompactInfoSource.Reply) src).getAttachments();
	}
}
