/*
 * Gathers one message for display from three sources: columns set through many alias setters,
 * lists attached later, and values read on demand from the type-specific JSON string. That JSON is
 * parsed lazily into a cached JsonObject by json(), and every setter of the JSON string clears
 * that cache and the cached action list, so the next read parses again. The string, integer,
 * jsonText, object and list helpers turn one named member into a value, giving null or 0 instead
 * of throwing when the member is absent, null or of the wrong shape. getStatus combines the local
 * send state with the signed-in user's id to choose a card code.
 */
package cn.soldalix.groups.logic.model;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.database.DbSqlUtils.CourseAttachment;
import cn.soldalix.groups.logic.transport.data.EncourageData;
import cn.soldalix.groups.logic.transport.data.GroupInfo3;
import cn.soldalix.groups.logic.transport.data.MessageBody;
import cn.soldalix.groups.logic.transport.data.MessageExtension;
import cn.soldalix.groups.util.JsonHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A message as the cards and detail screens show it: the columns of its stored row, the lists
 * MessageDataHelper loads beside it (attachments, replies, likes, times, places) and values of its
 * type-specific JSON (mJson), read by name: getShareUrl reads "shareUrl", getEndTime "endTime",
 * and so on.
 */
public class CompactInfoSource {

	/**
	 * One field behind three getters (getMsgId, getId, getMessageId) and two setters; most columns
	 * below follow the same pattern of several alias accessors over one field, so every alias
	 * reads and writes the same value.
	 */
	private String msgId;
	private String type;
	private String title;
	private String content;
	private long createTime;
	private String fromUserId;
	private String fromUserName;
	private String fromUserAvatar;
	/**
	 * Set through setLs, setLocalStatus or setSendStatus; getSendStatus returns it raw, while
	 * getStatus turns it into a card code.
	 */
	private int localStatus;
	private String extraType;
	private String extra;
	private String targetName;
	private int readed;
	/**
	 * Who read the message; getCount falls back to it only when the JSON has no "count" member.
	 */
	private int readCount;
	private int likeCount;
	private int likeState;
	private int replyCount;
	private int collectCount;
	/**
	 * Boxed, so it stays null until set, unlike the int counters, which start at 0; callers
	 * unboxing getReviewCount must expect null.
	 */
	private Integer reviewCount;
	private String groupName;
	/**
	 * Returned by getGroupId; no getter is named after this field.
	 */
	private String groupNo;
	private String categoryId;
	private String categoryName;
	private String score;
	private String businessName;
	private String feedbackCId;
	private String sendMessageName;
	/**
	 * The sub type (mType); getMessageType returns type, not this field, so the two must not be
	 * confused when reading.
	 */
	private String messageType;
	/**
	 * Source text of the json cache; set it only through setMJson, setMessageJson or setMsgJson,
	 * which drop the cached parse and the cached action list.
	 */
	private String messageJson;
	private String status;
	private String isPrint;
	private int imageShowStyle;
	private String hardware;
	private String recommend;
	private String isComment;
	private String editTime;
	private String extraText;
	private CharSequence displayText;

	public final String getMsgId() {
		return msgId;
	}

	public final String getId() {
		return msgId;
	}

	public final String getMessageId() {
		return msgId;
	}

	public final void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public final void setId(String msgId) {
		this.msgId = msgId;
	}

	/**
	 * getType, getMsgType and getMessageType all return this same field.
	 */
	public final String getType() {
		return type;
	}

	public final String getMsgType() {
		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getContent() {
		return content;
	}

	public final String getContentText() {
		return content;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	/**
	 * Creation time in milliseconds.
	 */
	public final long getCreateTime() {
		return createTime;
	}

	public final void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * getFromUserId, getUserId and getSenderId all return the sender; getStatus compares it with
	 * the signed-in user's id.
	 */
	public final String getFromUserId() {
		return fromUserId;
	}

	public final String getUserId() {
		return fromUserId;
	}

	public final String getSenderId() {
		return fromUserId;
	}

	public final void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public final String getFromUserName() {
		return fromUserName;
	}

	public final String getFromName() {
		return fromUserName;
	}

	public final String getUserName() {
		return fromUserName;
	}

	public final void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public final void setFromName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public final String getFromUserAvatar() {
		return fromUserAvatar;
	}

	public final String getFromAvatar() {
		return fromUserAvatar;
	}

	public final String getAvatar() {
		return fromUserAvatar;
	}

	public final void setFromUserAvatar(String fromUserAvatar) {
		this.fromUserAvatar = fromUserAvatar;
	}

	public final void setFromAvatar(String fromUserAvatar) {
		this.fromUserAvatar = fromUserAvatar;
	}

	/**
	 * Local state: 0 sent, 1 being sent, 2 failed.
	 */
	public final int getSendStatus() {
		return localStatus;
	}

	public final void setLs(int localStatus) {
		this.localStatus = localStatus;
	}

	public final void setLocalStatus(int localStatus) {
		this.localStatus = localStatus;
	}

	public final void setSendStatus(int localStatus) {
		this.localStatus = localStatus;
	}

	public final void setExtraType(String extraType) {
		this.extraType = extraType;
	}

	public final void setEt(String extraType) {
		this.extraType = extraType;
	}

	/**
	 * The extension (ex): type-specific data as the server sent it, mostly JSON.
	 */
	public final String getExtData() {
		return extra;
	}

	public final String getExtInfo() {
		return extra;
	}

	/**
	 * setExtra, setEx and setExtension all write extra; getExtension parses it afresh on each
	 * call, so unlike the JSON setters they have no cache to clear.
	 */
	public final void setExtra(String extra) {
		this.extra = extra;
	}

	public final void setEx(String extra) {
		this.extra = extra;
	}

	public final void setExtension(String extra) {
		this.extra = extra;
	}

	/**
	 * Who the message was sent as or to (tName); a name starting with "sys" marks a system message.
	 */
	public final String getSenderType() {
		return targetName;
	}

	public final void setTName(String targetName) {
		this.targetName = targetName;
	}

	public final void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public final void setToName(String targetName) {
		this.targetName = targetName;
	}

	public final void setReaded(int readed) {
		this.readed = readed;
	}

	public final void setRead(int readed) {
		this.readed = readed;
	}

	public final void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public final void setRc(int readCount) {
		this.readCount = readCount;
	}

	public final int getLikeCount() {
		return likeCount;
	}

	public final void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public final void setLc(int likeCount) {
		this.likeCount = likeCount;
	}

	public final void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public final int getCollectCount() {
		return collectCount;
	}

	public final void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}

	public final Integer getReviewCount() {
		return reviewCount;
	}

	public final void setRevC(Integer reviewCount) {
		this.reviewCount = reviewCount;
	}

	public final void setReviewCount(Integer reviewCount) {
		this.reviewCount = reviewCount;
	}

	public final String getGroupName() {
		return groupName;
	}

	public final void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * The group's id is the group number column (groupNo).
	 */
	public final String getGroupId() {
		return groupNo;
	}

	public final void setGroupNo(String groupNo) {
		this.groupNo = groupNo;
	}

	public final void setGroupNumber(String groupNo) {
		this.groupNo = groupNo;
	}

	public final String getCategoryId() {
		return categoryId;
	}

	public final void setCId(String categoryId) {
		this.categoryId = categoryId;
	}

	public final void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public final void setClassId(String categoryId) {
		this.categoryId = categoryId;
	}

	public final String getCategoryName() {
		return categoryName;
	}

	public final String getColumnName() {
		return categoryName;
	}

	public final void setCName(String categoryName) {
		this.categoryName = categoryName;
	}

	public final void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public final void setClassName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * The rating the message received, as text.
	 */
	public final String getRating() {
		return score;
	}

	public final void setNScore(String score) {
		this.score = score;
	}

	public final void setNotificationScore(String score) {
		this.score = score;
	}

	public final void setScore(String score) {
		this.score = score;
	}

	/**
	 * Where the message came from (bh).
	 */
	public final String getBusinessName() {
		return businessName;
	}

	public final void setBh(String businessName) {
		this.businessName = businessName;
	}

	public final void setBusinessHint(String businessName) {
		this.businessName = businessName;
	}

	public final void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public final void setFcId(String feedbackCId) {
		this.feedbackCId = feedbackCId;
	}

	public final void setFeedbackCId(String feedbackCId) {
		this.feedbackCId = feedbackCId;
	}

	public final void setSmName(String sendMessageName) {
		this.sendMessageName = sendMessageName;
	}

	public final void setSendMessageName(String sendMessageName) {
		this.sendMessageName = sendMessageName;
	}

	/**
	 * The message's type (as getType), e.g. "1002".
	 */
	public final String getMessageType() {
		return type;
	}

	/**
	 * The sub type (mType), e.g. "url" for a link.
	 */
	public final String getMsgSubType() {
		return messageType;
	}

	public final String getSubType() {
		return messageType;
	}

	public final String getContentType() {
		return messageType;
	}

	public final void setMType(String messageType) {
		this.messageType = messageType;
	}

	public final void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public final void setMsgSubType(String messageType) {
		this.messageType = messageType;
	}

	/**
	 * The type-specific JSON object (mJson); the derived getters below read it.
	 */
	public final String getMJson() {
		return messageJson;
	}

	public final String getJson() {
		return messageJson;
	}

	/**
	 * Dropping json and actions makes the next derived getter parse the new text; without this,
	 * getShareUrl, getActions and the rest would keep answering from the old JSON.
	 */
	public final void setMJson(String messageJson) {
		this.messageJson = messageJson;
		this.json = null;
		this.actions = null;
	}

	/**
	 * Same as setMJson under another name.
	 */
	public final void setMessageJson(String messageJson) {
		this.messageJson = messageJson;
		this.json = null;
		this.actions = null;
	}

	/**
	 * Same as setMJson; all three must clear both caches.
	 */
	public final void setMsgJson(String messageJson) {
		this.messageJson = messageJson;
		this.json = null;
		this.actions = null;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	/**
	 * "1" for a private message (isP).
	 */
	public final String getPrivacy() {
		return isPrint;
	}

	public final void setIsP(String isPrint) {
		this.isPrint = isPrint;
	}

	public final void setIsPrint(String isPrint) {
		this.isPrint = isPrint;
	}

	public final void setImageShowStyle(int imageShowStyle) {
		this.imageShowStyle = imageShowStyle;
	}

	public final void setIss(int imageShowStyle) {
		this.imageShowStyle = imageShowStyle;
	}

	public final void setHC(String hardware) {
		this.hardware = hardware;
	}

	/**
	 * The recommendation state as JSON (rcm).
	 */
	public final String getRecommendInfo() {
		return recommend;
	}

	public final void setRcm(String recommend) {
		this.recommend = recommend;
	}

	public final void setIsc(String isComment) {
		this.isComment = isComment;
	}

	public final void setEditTime(String editTime) {
		this.editTime = editTime;
	}

	public final void setExtraText(String extraText) {
		this.extraText = extraText;
	}

	/**
	 * Text prepared for display, with spans.
	 */
	public final CharSequence getDisplayText() {
		return displayText;
	}

	public final void setDisplayText(CharSequence displayText) {
		this.displayText = displayText;
	}

	/**
	 * Plain text for display, kept apart from displayText, which may carry spans.
	 */
	private String displayContent;
	private EncourageData.Encourage encourageInfo;
	/**
	 * Cache of getActions; null means not read yet, or that the JSON had no usable "actions".
	 */
	private List<CardAction> actions;
	private ArrayList<? extends CourseAttachment> attachments;
	private ArrayList<? extends CourseAttachment> audios;
	private ArrayList<? extends CourseAttachment> images;
	private ArrayList<Reply> replies;
	private ArrayList<Praise> praises;
	private List<Meeting> meetings;
	private ArrayList<Position> positions;
	/**
	 * Parse of messageJson, made on first use by json(); null means it has not been parsed since
	 * the last JSON setter ran.
	 */
	private JsonObject json;

	public final String getDisplayContent() {
		return displayContent;
	}

	public final void setDisplayContent(String displayContent) {
		this.displayContent = displayContent;
	}

	/**
	 * toString keeps the characters and drops any spans; a null argument clears the field.
	 */
	public final void setDisplayContent(CharSequence displayContent) {
		this.displayContent = displayContent == null ? null : displayContent.toString();
	}

	/**
	 * The local state in the cards' codes: -12 while it is being sent, -14 when sending failed,
	 * else -15 for the user's own message and -11 for another's.
	 */
	public final int getStatus() {
		// The send state is checked first, so the user's own message still being sent gives -12,
		// not -15. For example, localStatus 0 with signed-in user u1 gives -15 when fromUserId is
		// u1 and -11 when it is u2.
		if (localStatus == 1) {
			return -12;
		}
		if (localStatus == 2) {
			return -14;
		}
		// With no user id, no message counts as the user's own, so every settled message gives
		// -11.
		String userId = UserInfo.getInstance().getUserId();
		return userId != null && userId.equals(fromUserId) ? -15 : -11;
	}

	/**
	 * The praise of a 1005 message, read from its extension once and kept.
	 */
	public final EncourageData.Encourage getEncourageInfo() {
		// Only returns what setEncourageInfo last stored, or null; nothing in this class fills it
		// from the extension.
		return encourageInfo;
	}

	public final void setEncourageInfo(EncourageData.Encourage encourageInfo) {
		this.encourageInfo = encourageInfo;
	}

	// ------------------------------------------------------------------ the lists beside it

	/**
	 * The attachments, as items of whichever attachment type the caller lists them as.
	 */
	@SuppressWarnings("unchecked")
	public final <T extends CourseAttachment> ArrayList<T> getAttachments() {
		// The cast is unchecked: the list keeps the element type it was set with, so a caller
		// naming another subtype fails only with a ClassCastException when it reads an element.
		return (ArrayList<T>) attachments;
	}

	public final void setAttachments(ArrayList<? extends CourseAttachment> attachments) {
		this.attachments = attachments;
	}

	@SuppressWarnings("unchecked")
	public final <T extends CourseAttachment> ArrayList<T> getAudios() {
		return (ArrayList<T>) audios;
	}

	public final void setAudios(ArrayList<? extends CourseAttachment> audios) {
		this.audios = audios;
	}

	@SuppressWarnings("unchecked")
	public final <T extends CourseAttachment> ArrayList<T> getImages() {
		return (ArrayList<T>) images;
	}

	public final void setImages(ArrayList<? extends CourseAttachment> images) {
		this.images = images;
	}

	/**
	 * setPhotos, getPhotos and getFullImages share the images list with setImages and getImages.
	 */
	public final void setPhotos(ArrayList<? extends CourseAttachment> photos) {
		setImages(photos);
	}

	public final <T extends CourseAttachment> ArrayList<T> getPhotos() {
		return getImages();
	}

	public final <T extends CourseAttachment> ArrayList<T> getFullImages() {
		return getImages();
	}

	public final ArrayList<Reply> getReplies() {
		return replies;
	}

	@SuppressWarnings("unchecked")
	public final void setReplies(ArrayList replies) {
		this.replies = replies;
	}

	public final ArrayList<Praise> getPraises() {
		return praises;
	}

	public final void setPraises(ArrayList<Praise> praises) {
		this.praises = praises;
	}

	public final List<Meeting> getMeetings() {
		return meetings;
	}

	public final void setMeetings(List<Meeting> meetings) {
		this.meetings = meetings;
	}

	public final ArrayList<Position> getPositions() {
		return positions;
	}

	public final void setPositions(ArrayList<Position> positions) {
		this.positions = positions;
	}

	/**
	 * The card's action buttons, read from the "actions" JSON unless set; as CardAction or as
	 * Target, which is one.
	 */
	@SuppressWarnings("unchecked")
	public final <T extends CardAction> List<T> getActions() {
		// Reads the "actions" array on the first call and keeps the list until a JSON setter or
		// setActions replaces it. When "actions" is missing or fails to convert, the field stays
		// null, the lookup is repeated on the next call, and null is returned again.
		if (actions == null && json().has("actions")) {
			// Parsed as Target items, so callers may take them as CardAction or as Target, since
			// Target extends CardAction; the cast through List<?> only changes the static type.
			actions = (List<CardAction>) (List<?>) fromJson(json().get("actions"), new TypeToken<ArrayList<Target>>() {
			}.getType());
		}
		return (List<T>) actions;
	}

	/**
	 * A list set here is returned by getActions until the next JSON setter clears it.
	 */
	public final void setActions(List<CardAction> actions) {
		this.actions = actions;
	}

	public final String getActionsJson() {
		// The raw JSON text of the member, for example a whole array, read without using the
		// cached list.
		return jsonText("actions");
	}

	// ------------------------------------------------------------------ values of the type's JSON

	private JsonObject json() {
		// Parses at most once per JSON string: a null string, a syntax error, or JSON that is not
		// an object, such as an array or a bare number, all leave an empty object, so every later
		// lookup simply finds nothing.
		if (json == null) {
			JsonObject parsed = null;
			if (messageJson != null) {
				try {
					JsonElement e = JsonParser.parseString(messageJson);
					parsed = e.isJsonObject() ? e.getAsJsonObject() : null;
				} catch (RuntimeException e) {
					parsed = null;
				}
			}
			// Caching an empty object rather than null stops bad text from being parsed again on
			// every call.
			json = parsed != null ? parsed : new JsonObject();
		}
		return json;
	}

	private String string(String name) {
		JsonElement e = json().get(name);
		// Primitives come back as their text and anything else as JSON: {"a":5} gives "5",
		// {"a":"x"} gives "x", {"a":{"b":1}} gives {"b":1}, and a missing or null "a" gives null.
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private int integer(String name) {
		JsonElement e = json().get(name);
		try {
			// Missing, null or unconvertible members give 0, so 0 cannot be told from absence:
			// {"n":7} and {"n":"7"} both give 7, while {"n":"x"} gives 0.
			return e == null || e.isJsonNull() ? 0 : e.getAsInt();
		} catch (RuntimeException ex) {
			return 0;
		}
	}

	/**
	 * Unlike string, this keeps string members quoted: {"s":"x"} gives "x" with its quotes, so the
	 * value can be passed on as JSON.
	 */
	private String jsonText(String name) {
		JsonElement e = json().get(name);
		return e == null || e.isJsonNull() ? null : e.toString();
	}

	/**
	 * Uses the shared Gson from JsonHelper; conversion errors give null instead of an exception,
	 * so callers get null for a missing member and for a malformed one alike.
	 */
	private static <T> T fromJson(JsonElement e, Type type) {
		if (e == null || e.isJsonNull()) {
			return null;
		}
		try {
			return JsonHelper.getGson().fromJson(e, type);
		} catch (RuntimeException ex) {
			return null;
		}
	}

	/**
	 * Builds a new object on every call; nothing read this way is cached.
	 */
	private <T> T object(String name, Class<T> type) {
		return fromJson(json().get(name), type);
	}

	private <T> T list(String name, TypeToken<T> type) {
		return fromJson(json().get(name), type.getType());
	}

	public final String getShareUrl() {
		return string("shareUrl");
	}

	public final String getUrl() {
		return string("url");
	}

	public final String getLinkUrl() {
		return string("linkUrl");
	}

	public final String getViewUrl() {
		return string("viewUrl");
	}

	public final String getHtml() {
		return string("html");
	}

	public final String getSummary() {
		return string("summary");
	}

	public final String getDescription() {
		return string("description");
	}

	public final String getDefaultTitle() {
		return string("defaultTitle");
	}

	public final String getSource() {
		return string("source");
	}

	public final String getEndTime() {
		return string("endTime");
	}

	public final String getCardId() {
		return string("cardId");
	}

	public final String getSearchKey() {
		return string("searchKey");
	}

	public final String getSearchTitle() {
		return string("searchTitle");
	}

	public final String getSubject() {
		return string("subject");
	}

	public final String getReplyFlag() {
		return string("replyFlag");
	}

	public final String getStatusJson() {
		// The "status" member as raw JSON text; it has no link to getStatus or to the status
		// field.
		return jsonText("status");
	}

	/**
	 * The answer to the request as the server words it, for the approval view.
	 */
	public final String getApprovalData() {
		// A string member comes back as its text, and an object or array as its JSON.
		return string("approval");
	}

	public final String getApprovalExtra() {
		return string("approvalExtra");
	}

	/** The count the card shows: the type's own ("count": joined, submitted, ...), else who read it. */
	public final int getCount() {
		// For example, {"count":3} with readCount 10 gives 3, no "count" gives 10, and
		// {"count":null} gives 0, because has is true for an explicit null and integer maps null
		// to 0.
		return json().has("count") ? integer("count") : readCount;
	}

	public final int getViewCount() {
		// 0 when absent, like every integer getter here.
		return integer("viewCount");
	}

	/** 1 once the user has done what the message asks (joined, answered, ...). */
	public final int getDoneState() {
		return integer("doneState");
	}

	public final int getMyStatus() {
		return integer("myStatus");
	}

	public final int getEvaluateStatus() {
		return integer("evaluateStatus");
	}

	public final int getReplyFlags() {
		return integer("replyFlags");
	}

	/** 1 when the message may no longer be answered (e.g. a closed exercise). */
	public final int getState() {
		return integer("state");
	}

	/**
	 * The extension read as the sender's description (names, source, clients); null when it is
	 * not such JSON.
	 */
	public final MessageExtension getExtension() {
		// Parsed from extra on every call with no cache; text Gson cannot read as a
		// MessageExtension gives null.
		if (extra == null) {
			return null;
		}
		try {
			return JsonHelper.getGson().fromJson(extra, MessageExtension.class);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public final GroupInfo3 getGroupInfo() {
		// Converted afresh on each call; null when "group" is missing, null or not convertible.
		return object("group", GroupInfo3.class);
	}

	/**
	 * The "user" member is read into the same GroupInfo3 type as "group".
	 */
	public final GroupInfo3 getUserInfo() {
		return object("user", GroupInfo3.class);
	}

	public final MessageBody getMessageBody() {
		return object("body", MessageBody.class);
	}

	public final Location getLocation() {
		return object("location", Location.class);
	}

	public final SignLocation getSignLocation() {
		return object("signLocation", SignLocation.class);
	}

	/** The places of a sign-in: "positions" as the message was sent, or the server's "locations". */
	public final ArrayList<PositionItem> getLocations() {
		// An explicit "locations" member wins even when it is null or malformed; the result is
		// then null, and "positions" is not tried.
		return list(json().has("locations") ? "locations" : "positions", new TypeToken<ArrayList<PositionItem>>() {
		});
	}

	public final List<UserItem> getUserItems() {
		// Read from "users" as UserItem items; null when the member is missing or malformed.
		return list("users", new TypeToken<ArrayList<UserItem>>() {
		});
	}

	public final List<Recipient> getRecipients() {
		return list("recipients", new TypeToken<ArrayList<Recipient>>() {
		});
	}

	/**
	 * Each call converts the "logs" array again and returns new items.
	 */
	public final ArrayList<PlanLogItem> getPlanLogs() {
		return list("logs", new TypeToken<ArrayList<PlanLogItem>>() {
		});
	}

	// ------------------------------------------------------------------ nested items

	/** A reply to the message, with the files it carries and the replies to it. */
	public static class Reply {

		private String id;
		private String parentId;
		private String userId;
		private String userName;
		private String avatar;
		private String toUserId;
		private String toUserName;
		private String content;
		private long createTime;
		/**
		 * Files carried by this reply; set by setAttachments and null until then.
		 */
		private ArrayList<CourseAttachment> attachments;
		/**
		 * Replies to this reply, forming a tree; no setter writes it, so only reflection-based
		 * filling can give it a value, and otherwise it stays null.
		 */
		private ArrayList<Reply> children;

		public final String getId() {
			return id;
		}

		public final void setId(String id) {
			this.id = id;
		}

		/** The message replied to. */
		public final String getParentId() {
			return parentId;
		}

		public final void setParentId(String parentId) {
			this.parentId = parentId;
		}

		public final String getUserId() {
			return userId;
		}

		public final void setUserId(String userId) {
			this.userId = userId;
		}

		public final String getUserName() {
			return userName;
		}

		public final void setUserName(String userName) {
			this.userName = userName;
		}

		public final String getAvatar() {
			return avatar;
		}

		public final void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public final String getToUserId() {
			return toUserId;
		}

		public final void setToUserId(String toUserId) {
			this.toUserId = toUserId;
		}

		public final String getToUserName() {
			return toUserName;
		}

		public final void setToUserName(String toUserName) {
			this.toUserName = toUserName;
		}

		public final String getContent() {
			return content;
		}

		public final void setContent(String content) {
			this.content = content;
		}

		public final long getCreateTime() {
			return createTime;
		}

		public final void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public final ArrayList<CourseAttachment> getAttachments() {
			return attachments;
		}

		public final void setAttachments(ArrayList<CourseAttachment> attachments) {
			this.attachments = attachments;
		}

		public final ArrayList<Reply> getChildren() {
			return children;
		}
	}

	/** Someone who liked the message. */
	public static class Praise {

		private String userId;
		private String userName;

		public final String getUserId() {
			return userId;
		}

		public final void setUserId(String userId) {
			this.userId = userId;
		}

		public final String getUserName() {
			return userName;
		}

		public final void setUserName(String userName) {
			this.userName = userName;
		}
	}

	/** A time slot of a meeting or live message. */
	public static class Meeting {

		private String id;
		private String title;
		/**
		 * Kept as text; no format is enforced here.
		 */
		private String time;
		private String type;
		private String status;

		public final String getId() {
			return id;
		}

		public final void setId(String id) {
			this.id = id;
		}

		public final String getTitle() {
			return title;
		}

		public final void setTitle(String title) {
			this.title = title;
		}

		public final String getTime() {
			return time;
		}

		public final void setTime(String time) {
			this.time = time;
		}

		public final String getType() {
			return type;
		}

		public final void setType(String type) {
			this.type = type;
		}

		public final String getStatus() {
			return status;
		}

		public final void setStatus(String status) {
			this.status = status;
		}
	}

	/** A place of the message; coordinates as text. */
	public static class Position {

		/**
		 * Coordinates are kept as text; callers must parse them before doing arithmetic, and a
		 * missing one is null.
		 */
		private String name;
		private String latitude;
		private String longitude;

		public final String getName() {
			return name;
		}

		public final void setName(String name) {
			this.name = name;
		}

		public final String getLatitude() {
			return latitude;
		}

		public final void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public final String getLongitude() {
			return longitude;
		}

		public final void setLongitude(String longitude) {
			this.longitude = longitude;
		}
	}

	/** A place where someone signed in or out, with the time. */
	public static class PositionItem extends Position {

		/**
		 * With no setters, these get values only through reflection, as Gson does when
		 * getLocations converts the JSON items.
		 */
		private String address;
		private String time;

		public final String getAddress() {
			return address;
		}

		public final String getTime() {
			return time;
		}
	}

	/** The place a sign-in message asks people to be at. */
	public static class SignLocation extends Position {
	}

	/** The place a sign-out is checked against. */
	public static class Location extends Position {
	}

	/** A member named by the message, e.g. an approver or a praised student. */
	public static class UserItem {

		/**
		 * Filled the same way by getUserItems from the "users" array.
		 */
		private String userId;
		private String name;

		public final String getUserId() {
			return userId;
		}

		public final String getName() {
			return name;
		}
	}

	/** Whom the message is about. */
	public static class Recipient {

		/**
		 * Filled by getRecipients from the "recipients" array.
		 */
		private String id;
		private String name;

		public final String getId() {
			return id;
		}

		public final String getName() {
			return name;
		}
	}

	/** An entry of a teacher's log; type -12 to -14 marks one still being sent or failed. */
	public static class PlanLogItem {

		private String id;
		private String name;
		private String content;
		private int type;
		/**
		 * getPlanLogs builds new items on every call, so text set here lives only on the one item
		 * it was set on.
		 */
		private CharSequence displayText;

		public final String getId() {
			return id;
		}

		public final String getName() {
			return name;
		}

		public final String getContent() {
			return content;
		}

		public final int getType() {
			return type;
		}

		public final CharSequence getDisplayText() {
			return displayText;
		}

		public final void setDisplayText(CharSequence displayText) {
			this.displayText = displayText;
		}
	}

	/** A row with a title and a subtitle. */
	public static class Entry {

		private String title;
		/**
		 * Entry and its subclass Option have only getters, so both are filled only by reflection.
		 */
		private String subtitle;

		public final String getTitle() {
			return title;
		}

		public final String getSubtitle() {
			return subtitle;
		}
	}

	/** An option of a poll. */
	public static class Option extends Entry {
	}

	/** An action naming a member (e.g. the student a praise is for). */
	public static class Target extends CardAction {

		/**
		 * Filled by getActions, which reads every "actions" item as a Target.
		 */
		private String id;
		private String name;

		public final String getId() {
			return id;
		}

		public final String getName() {
			return name;
		}
	}

	/** An entry of a category tree. */
	public static class SourceItem {

		private String id;
		private String parentId;
		private String parentName;
		private String text;
		private String extra;
		/**
		 * Items of the same type, so the tree can nest to any depth.
		 */
		private List<SourceItem> children;

		public final String getId() {
			return id;
		}

		public final String getParentId() {
			return parentId;
		}

		public final String getParentName() {
			return parentName;
		}

		public final String getText() {
			return text;
		}

		public final String getExtra() {
			return extra;
		}

		public final List<SourceItem> getChildren() {
			return children;
		}
	}

	/** A key and its value. */
	public static class SourceKey {

		private String key;
		private String value;

		public final String getKey() {
			return key;
		}

		/**
		 * setText writes value; key has no setter.
		 */
		public final void setText(String value) {
			this.value = value;
		}

		public final String getValue() {
			return value;
		}
	}
}
