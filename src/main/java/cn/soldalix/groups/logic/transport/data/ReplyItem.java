/*
 * Holds one reply: its text, media, the group and parent it belongs to, its author, its sender,
 * the user it answers and the users to notify, plus the status and operation inherited from
 * BaseStatusBean. Many setters are aliases that write the same field: setReplyUserId and
 * setToUserId, setReplyUserName and setToUserName, setUserAvatar and setAvatar, setGroupNumber and
 * setGroupId, setMediaFiles and setMedias, setAtUserIds and setNotify, and setMsgId and
 * setParentId. createTime and modifyTime have getters only, so they are filled by deserialization.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public final class ReplyItem extends BaseStatusBean {
	
    private Long id;
	private String groupId;
    private String content;
	private Long parentId;
	private Long userId;
	private String userName;
	private String avatar;
	private Long fromUserId;
	private String fromUserName;
    /**
     * Holds the list passed in, not a copy, so later changes to that list show here.
     */
    private List<String> notify;
	private String fromClientId;
	private String fromUserAvatar;
	/**
	 * Read by both getCreateTime and getTime.
	 */
	private String createTime;
	private String modifyTime;
	private String extension;
	private String refId;
	/**
	 * setMedias and setMediaFiles both store the given list reference here.
	 */
	private List<MediaFile> medias;
	/**
	 * The user this reply answers, if any.
	 */
	private Long toUserId;
	/**
	 * Set by setToUserName and setReplyUserName, and read by getToUserName.
	 */
	private String toUserName;
	
	
	/**
	 * @param id 要设置的 id
	 */
	public final void setId(Long id) {
		this.id = id;
	}
	/**
	 * @param notify 要设置的 notify
	 */
	public final void setNotify(List<String> notify) {
	    this.notify = notify;
	}
	
	/**
     * @return parentId
     */
    public final Long getParentId() {
        return parentId;
    }

    /**
     * @param parentId 要设置的 parentId
     */
    public final void setParentId(Long parentId) {
        this.parentId = parentId;
    }

	
	/**
	 * @param content 要设置的 content
	 */
	public final void setContent(String content) {
		this.content = content;
	}
	
	/**
     * @param medias 要设置的 medias
     */
    public final void setMedias(List<MediaFile> medias) {
        this.medias = medias;
    }

	public final String getContent() {
		return content;
	}
	
	
	/**
	 * @param userId 要设置的 userId
	 */
	public final void setUserId(Long userId) {
	    this.userId = userId;
	}
	
	/**
	 * @param userName 要设置的 userName
	 */
	public final void setUserName(String userName) {
	    this.userName = userName;
	}
	
	public final Long getUserId() {
		return userId;
	}
	
	/**
	 * @param fromUserId 要设置的 fromUserId
	 */
	public final void setFromUserId(Long fromUserId) {
	    this.fromUserId = fromUserId;
	}
	
	/**
	 * @param avatar 要设置的 avatar
	 */
	public final void setAvatar(String avatar) {
	    this.avatar = avatar;
	}
	
	public final String getUserName() {
		return userName;
	}
	
	/**
	 * @param fromUserName 要设置的 fromUserName
	 */
	public final void setFromUserName(String fromUserName) {
	    this.fromUserName = fromUserName;
	}
	
	public final String getAvatar() {
		return avatar;
	}

	/**
	 * @param fromUserAvatar 要设置的 fromUserAvatar
	 */
	public final void setFromUserAvatar(String fromUserAvatar) {
	    this.fromUserAvatar = fromUserAvatar;
	}
	
	public final Long getFromUserId() {
	    return fromUserId;
	}

    /**
     * @param fromClientId 要设置的 fromClientId
     */
    public final void setFromClientId(String fromClientId) {
        this.fromClientId = fromClientId;
    }

    public final String getFromUserName() {
	    return fromUserName;
	}

	/**
	 * @param refId the refId to set
	 */
	 public final void setRefId(String refId) {
	     this.refId = refId;
	 }
	
	public final String getFromUserAvatar() {
		return fromUserAvatar;
	}
	
	/**
	 * @param groupId the groupId to set
	 */
	 public final void setGroupId(String groupId) {
	     this.groupId = groupId;
	 }
	
	public final String getFromClientId() {
		return fromClientId;
	}

	/**
	 * @param extension the extension to set
	 */
	 public final void setExtension(String extension) {
	     this.extension = extension;
	 }
	
	public final String getRefId() {
		return refId;
	}
	
	public final String getGroupId() {
		return groupId;
	}
	
	public final String getCreateTime() {
		return createTime;
	}
	
	/**
	 * @return id
	 */
	public final Long getId() {
		return id;
	}
	
	public final String getModifyTime() {
		return modifyTime;
	}
	
	public final List<String> getNotify() {
		return notify;
	}
	
	/**
	 * @return medias
	 */
	public final List<MediaFile> getMedias() {
	    return medias;
	}

    public final Long getToUserId() {
        return toUserId;
    }

    public final void setToUserId(Long toUserId) {
        this.toUserId = toUserId;
    }

    public final String getToUserName() {
        return toUserName;
    }

    public final void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    /**
     * Reads toUserId, the same value getToUserId returns.
     */
    public final Long getReplyUserId() {
        return toUserId;
    }

    public final void setReplyUserId(Long toUserId) {
        this.toUserId = toUserId;
    }

    public final void setReplyUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    /**
     * Writes avatar, the same field getAvatar returns.
     */
    public final void setUserAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Alias for getCreateTime.
     */
    public final String getTime() {
        return createTime;
    }

    /**
     * Writes groupId, so it overwrites any value set through setGroupId.
     */
    public final void setGroupNumber(String groupNumber) {
        this.groupId = groupNumber;
    }

    public final void setMediaFiles(List<MediaFile> medias) {
        this.medias = medias;
    }

    /**
     * Stores the given list in notify, replacing anything set with setNotify.
     */
    public final void setAtUserIds(List<String> userIds) {
        this.notify = userIds;
    }

    /**
     * The message this reply is written under.
     */
    public final void setMsgId(Long id) {
        // Writes parentId, the same field setParentId and getParentId use, so no separate message
        // id is kept.
        this.parentId = id;
    }
}
