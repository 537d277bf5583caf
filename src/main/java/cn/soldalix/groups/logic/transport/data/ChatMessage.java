/*
 * Models one chat message as it travels between client and server. Gson fills the private fields
 * from the server's JSON through fromJsonString or fromElement, and toJson turns a locally built
 * message back into JSON. Many setters are aliases that write the same backing field under another
 * name: for example, setGroupNumber and setGroupId both write groupId, so whichever is called last
 * wins. Media, positions, time slots, replies, praises and duty records parse as lists of their
 * own types, and children parse recursively as ChatMessage.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.JsonElement;

import java.util.List;

import cn.soldalix.groups.util.AppLogger;
import cn.soldalix.groups.util.JsonHelper;

/**
 * 消息
 */
public class ChatMessage extends BaseStatusBean {

    /**
     * Log tag passed to AppLogger when parsing fails.
     */
    private static final String TAG = "Message";

    /**
     * Server id of the message; setId and setMsgId both write it, and getId and getSmId both read
     * it.
     */
    private Long id;

    /**
     * Read through getParentId and getPMsgId; setParentId is its only writer.
     */
    private Long parentId;

    private String title;

    private String content;

    private String htmlContent;

    /**
     * Reference kept on an outgoing message; setRefId and setMessageId both write it.
     */
    private String refId;

    /**
     * Written by setUserId, updateUserId and setUserIdAlt, which do the same thing; read by
     * getUserId and getUserIdAlt.
     */
    private Long userId;

    private String userName;

    /**
     * Written by setUserAvatar and setAvatar.
     */
    private String userAvatar;

    private String businessName;

    private Long fromUserId;

    private String fromUserName;

    private String fromClientId;

    private String fromUserAvatar;

    /**
     * Group key; setGroupNumber and getGroupNumber are aliases for setGroupId and getGroupId, not
     * a separate field.
     */
    private String groupId;

    private String groupName;

    /**
     * Read by getMedias, getMediaFiles and getAttachments, and written by setMedias and
     * setMediaFiles; all of them share this one list.
     */
    private List<MediaFile> medias;

    /**
     * A list, separate from the single position field: setPositions fills this one, while
     * setPosition and setLocation fill position.
     */
    private List<LocationInfo> positions;

    /**
     * Written by setTimes and setTimeSlots.
     */
    private List<TimeSlot> times;

    private Integer praiseCount;

    /**
     * Has a setter, while readCount beside it has none, so readCount comes only from parsed JSON.
     */
    private Integer readed;

    private Integer readCount;

    private String extension;

    private String extensionType;

    private String createTime;

    private String modifyTime;

    /**
     * Written by setType and setMessageType; msgType and subType are independent fields.
     */
    private String type;

    /**
     * Mentioned or notified user ids; setNotify, setAtUserIds and setMemberIds all replace this
     * same list.
     */
    private List<String> notify;

    private List<String> tagging;

    private Integer shareCount;

    private Integer childCount;

    private Integer collectCount;

    /**
     * Written by setCategoryId, setCourseId and setSubjectId. The matching name setters all write
     * categoryName, so an id and a name set through different aliases still land in one pair.
     */
    private Long categoryId;

    private String isPrivate;

    private String categoryName;

    private Integer reviewCount;

    /**
     * Boxed, so a message without a score parses to null, not zero; isScore is a separate Integer
     * read by getIsScore.
     */
    private Float score;

    private Integer isScore;

    /** 消息的内置动作. **/
    private String internalAction;

    /**
     * Set through setOriginalId; originalUserName and originalContent beside it have no setter and
     * come from parsed JSON.
     */
    private Long originalId;

    private String originalUserName;

    /**
     * Child messages parsed recursively as ChatMessage, each with its own lists.
     */
    private List<ChatMessage> children;

    private List<ReplyItem> replys;

    private List<Praise> praises;

    /**
     * Written by setToUsers, setPraiseList and setReceivers; it is a different list from praises,
     * which has no setter.
     */
    private List<Praise> toUsers;

    private String isComment;

    private String level;

    /**
     * Nested MessageData holding a list of strings; it is set only through setTable.
     */
    private MessageData table;

    private String originalContent;

    private String msgType;

    private String recommend;

    /**
     * Object form of the recommend status, kept apart from the recommend string; the two are set
     * independently and nothing here keeps them in step.
     */
    private TypeStatus __recommendObj;

    /**
     * Extra JSON carried as a string; setMsgJson, setData, setExtData, setGroupInfo and
     * setCompactInfo all overwrite it.
     */
    private String msgJson;

    private LocationInfo position;

    /**
     * Written by setAddressDates, setDutyDayRecords and setDutyTimes.
     */
    private List<DutyDayRecord> addressDates;

    private String subType;

    private String shareUrl;

    /**
     * No getter; it is set through setIsAt and sent out when toJson serializes the message.
     */
    private String isAt;

    private String receiverFlag;

    /**
     * 位置列表
     *
     * @return 位置列表
     */
    public final List<LocationInfo> getPositions() {
        return positions;
    }

    /**
     * 收藏人数
     *
     * @return 收藏人数
     */
    public final Integer getCollectCount() {
        return collectCount;
    }

    /**
     * 标题
     *
     * @return 标题
     */
    public final String getTitle() {
        return title;
    }

    public final void setTable(MessageData table) {
        this.table = table;
    }

    public final void setPosition(LocationInfo position) {
        this.position = position;
    }

    public final void setScore(Float score) {
        this.score = score;
    }

    public final void setReaded(Integer readed) {
        this.readed = readed;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setMedias(List<MediaFile> medias) {
        this.medias = medias;
    }

    /**
     * No setter here; only parsing fills it.
     */
    public final List<Praise> getPraises() {
        return praises;
    }

    /**
     * HTML 内容
     *
     * @return HTML 内容
     */
    public final String getHtmlContent() {
        return htmlContent;
    }

    /**
     * 推荐状态
     */
    public final String getRecommend() {
        return recommend;
    }

    public final TypeStatus getRecommendObj() {
        return __recommendObj;
    }

    public final void setRecommendObj(TypeStatus recommendObj) {
        __recommendObj = recommendObj;
    }

    public final void setFromUserId(Long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public final void setNotify(List<String> notify) {
        this.notify = notify;
    }

    public final Long getId() {
        return id;
    }

    public final void setUserId(Long userId) {
        this.userId = userId;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setTagging(List<String> tagging) {
        this.tagging = tagging;
    }

    public final String getRefId() {
        return refId;
    }

    public final void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public final void setRefId(String refId) {
        this.refId = refId;
    }

    public final void setToUsers(List<Praise> toUsers) {
        this.toUsers = toUsers;
    }

    public final Long getFromUserId() {
        return fromUserId;
    }

    public final void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public final void setFromClientId(String fromClientId) {
        this.fromClientId = fromClientId;
    }

    public final void setTimes(List<TimeSlot> times) {
        this.times = times;
    }

    public final String getFromClientId() {
        return fromClientId;
    }

    public final void setOriginalId(Long originalId) {
        this.originalId = originalId;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setAddressDates(List<DutyDayRecord> addressDates) {
        this.addressDates = addressDates;
    }

    public final String getContent() {
        return content;
    }

    /**
     * Identical in effect to setUserId and setUserIdAlt.
     */
    public final void updateUserId(Long userId) {
        this.userId = userId;
    }

    public final void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public final void setPositions(List<LocationInfo> positions) {
        this.positions = positions;
    }

    public final String getGroupId() {
        return groupId;
    }

    public final void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    public final String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public final void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public final String getFromUserName() {
        return fromUserName;
    }

    public final void setExtension(String extension) {
        this.extension = extension;
    }

    public final List<MediaFile> getMedias() {
        return medias;
    }

    public final void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public final void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }

    public final Integer getPraiseCount() {
        return praiseCount;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getExtension() {
        return extension;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Unlike the parse methods, this does not catch errors, so a serialization failure propagates
     * to the caller.
     */
    public final String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    public final void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public final String getCreateTime() {
        return createTime;
    }

    public final void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public final String getModifyTime() {
        return modifyTime;
    }

    public final void setIsPrivate(String isPrivate) {
        this.isPrivate = isPrivate;
    }

    public final String getExtensionType() {
        return extensionType;
    }

    public final void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public final String getType() {
        return type;
    }

    public final void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public final List<String> getNotify() {
        return notify;
    }

    public final void setIsComment(String isComment) {
        this.isComment = isComment;
    }

    public final List<String> getTagging() {
        return tagging;
    }

    public final void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public final List<ReplyItem> getReplys() {
        return replys;
    }

    public final void setMsgJson(String msgJson) {
        this.msgJson = msgJson;
    }

    public final List<Praise> getToUsers() {
        return toUsers;
    }

    public final void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public final Long getUserId() {
        return userId;
    }

    public final void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public final Long getParentId() {
        return parentId;
    }

    public final String getUserName() {
        return userName;
    }

    public final String getUserAvatar() {
        return userAvatar;
    }

    public final String getBusinessName() {
        return businessName;
    }

    public final Integer getShareCount() {
        return shareCount;
    }

    public final Integer getChildCount() {
        return childCount;
    }

    public final Long getCategoryId() {
        return categoryId;
    }

    public final String getIsPrivate() {
        return isPrivate;
    }

    public final Integer getReaded() {
        return readed;
    }

    public final Integer getReadCount() {
        return readCount;
    }

    public final String getGroupName() {
        return groupName;
    }

    public final String getCategoryName() {
        return categoryName;
    }

    public final Integer getReviewCount() {
        return reviewCount;
    }

    public final Float getScore() {
        return score;
    }

    public final Integer getIsScore() {
        return isScore;
    }

    public final String getInternalAction() {
        return internalAction;
    }

    public final Long getOriginalId() {
        return originalId;
    }

    public final String getOriginalUserName() {
        return originalUserName;
    }

    public final List<ChatMessage> getChildren() {
        return children;
    }

    public final List<TimeSlot> getTimes() {
        return times;
    }

    public final String getLevel() {
        return level;
    }

    public final List<DutyDayRecord> getAddressDates() {
        return addressDates;
    }

    public final String getIsComment() {
        return isComment;
    }

    public final String getOriginalContent() {
        return originalContent;
    }

    public final String getMsgType() {
        return msgType;
    }

    public final String getMsgJson() {
        return msgJson;
    }

    /**
     * 解析聊天消息对象
     *
     * @param content 化消息对象的 json 串
     * @return 对象, 如果解析失败, 则返回null
     */
    public static ChatMessage fromJsonString(String content) {
        ChatMessage msg = null;
        try {
            // Malformed JSON makes Gson throw; the catch logs it through AppLogger and the method
            // returns null, so callers must check the result.
            msg = JsonHelper.getGson().fromJson(content, ChatMessage.class);
        } catch (Exception e) {
            AppLogger.error(TAG, "fromJson error", e);
        }
        return msg;
    }

    /**
     * Works like fromJsonString but takes an already parsed JsonElement, so text taken from a
     * larger document need not be reparsed; failures are logged and give null.
     */
    public static ChatMessage fromElement(JsonElement element) {
        ChatMessage msg = null;
        try {
            msg = JsonHelper.getGson().fromJson(element, ChatMessage.class);
        } catch (Exception e) {
            AppLogger.error(TAG, "fromJson error", e);
        }
        return msg;
    }

    /**
     * Wraps the string list set through setData; it is the value of the table field.
     */
    public static final class MessageData {
        private List<String> data;


        public final void setData(List<String> data) {
            this.data = data;
        }
    }

    /**
     * The group the message is sent to.
     */
    public final String getGroupNumber() {
        return groupId;
    }

    public final void setGroupNumber(String groupNumber) {
        this.groupId = groupNumber;
    }

    /**
     * Writes the same field as setType; calling both leaves the later value.
     */
    public final void setMessageType(String type) {
        this.type = type;
    }

    public final String getSubType() {
        return subType;
    }

    public final void setSubType(String subType) {
        this.subType = subType;
    }

    public final List<MediaFile> getMediaFiles() {
        return medias;
    }

    public final void setMediaFiles(List<MediaFile> medias) {
        this.medias = medias;
    }

    /**
     * A system message's parent message.
     */
    public final Long getPMsgId() {
        return parentId;
    }

    public final Long getSmId() {
        return id;
    }

    public final void setMsgId(Long id) {
        this.id = id;
    }

    public final Long getUserIdAlt() {
        return userId;
    }

    public final void setUserIdAlt(Long userId) {
        this.userId = userId;
    }

    public final String getShareUrl() {
        return shareUrl;
    }

    /**
     * The users mentioned (notified) by the message.
     */
    public final void setAtUserIds(List<String> userIds) {
        this.notify = userIds;
    }

    /**
     * Overwrites the same notify list as setAtUserIds, so mentioned users and member ids cannot
     * both be held at once.
     */
    public final void setMemberIds(List<String> userIds) {
        this.notify = userIds;
    }

    public final void setIsAt(String isAt) {
        this.isAt = isAt;
    }

    public final void setCourseId(Long id) {
        this.categoryId = id;
    }

    public final void setCourseName(String name) {
        this.categoryName = name;
    }

    /**
     * Writes the same field as setCourseId, so a message carries at most one category id whichever
     * alias is used.
     */
    public final void setSubjectId(Long id) {
        this.categoryId = id;
    }

    public final void setSubjectName(String name) {
        this.categoryName = name;
    }

    /**
     * The message's extra JSON (msgJson), under the names its publishers use.
     */
    public final void setData(String json) {
        this.msgJson = json;
    }

    public final void setExtData(String json) {
        this.msgJson = json;
    }

    public final void setGroupInfo(String json) {
        this.msgJson = json;
    }

    /**
     * Writes the same list as setAddressDates and setDutyTimes. The assignment keeps the caller's
     * list, so later changes to that list show in the message.
     */
    public final void setDutyDayRecords(List<DutyDayRecord> records) {
        this.addressDates = records;
    }

    public final void setDutyTimes(List<DutyDayRecord> records) {
        this.addressDates = records;
    }

    /**
     * Fills the single position, not the positions list.
     */
    public final void setLocation(LocationInfo location) {
        this.position = location;
    }

    public final void setPraiseList(List<Praise> users) {
        this.toUsers = users;
    }

    /**
     * Fills toUsers, the same list setPraiseList fills; getToUsers reads it back.
     */
    public final void setReceivers(List<Praise> users) {
        this.toUsers = users;
    }

    public final void setReceiverFlag(String receiverFlag) {
        this.receiverFlag = receiverFlag;
    }

    public final void setTimeSlots(List<TimeSlot> times) {
        this.times = times;
    }

    public final List<MediaFile> getAttachments() {
        return medias;
    }

    /**
     * Writes userAvatar, not fromUserAvatar.
     */
    public final void setAvatar(String avatar) {
        this.userAvatar = avatar;
    }

    /**
     * One more writer of msgJson; a later call to any of the msgJson setters replaces what this
     * stored.
     */
    public final void setCompactInfo(String json) {
        this.msgJson = json;
    }

    /**
     * The local reference (refId) the server's copy is matched by.
     */
    public final void setMessageId(String id) {
        this.refId = id;
    }
}
