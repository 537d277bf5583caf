package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

/**
 * 教学资源共享
 */
public final class ResourceShareRequest {
    
    /**
     * Built through setters only and read only by toJson21.
     */
    private Long chapterId;

    private String type;

    private String range;

    private Long fromUserId;

    private Long id;
    
    /**
     * Serialized as a nested object, and null if setResourceUser is never called.
     */
    private ResourceUser resourceUser;
    
    /**
     * Prints the stack trace and returns null on failure.
     */
    public final String toJson21() {
        try {
            return JsonHelper.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param resourceUser 要设置的 resourceUser
     */
    public final void setResourceUser(ResourceUser resourceUser) {
        this.resourceUser = resourceUser;
    }
    
	/**
     * @param id 要设置的 id
     */
    public final void setId(Long id) {
        this.id = id;
    }
    
    /**
     * @param type 要设置的 type
     */
    public final void setType(String type) {
        this.type = type;
    }
    
    /**
     * @param chapterId 要设置的 chapterId
     */
    public final void setChapterId(Long chapterId) {
        this.chapterId = chapterId;
    }
    
    /**
     * @param range 要设置的 range
     */
    public final void setRange(String range) {
        this.range = range;
    }
    
    /**
     * @param fromUserId 要设置的 fromUserId
     */
    public final void setFromUserId(Long fromUserId) {
        this.fromUserId = fromUserId;
    }

	/**
	 * Carries its own chapterId, separate from the outer request's chapterId. Each must be set on
	 * its own.
	 */
	public final static class ResourceUser {
	   private Long resourceId;
	   private Long categoryId;
	   private Long chapterId;
	   private Long userId;
	   /**
	    * fromClientId, refId and groupId are Strings, while the other ids are Long.
	    */
	   private String fromClientId;
	   private String refId;
	   private String groupId;
        /**
         * @param resourceId 要设置的 resourceId
         */
        public final void setResourceId(Long resourceId) {
            this.resourceId = resourceId;
        }
        /**
         * @param groupId 要设置的 groupId
         */
        public final void setGroupId(String groupId) {
            this.groupId = groupId;
        }
        /**
         * @param chapterId 要设置的 chapterId
         */
        public final void setChapterId(Long chapterId) {
            this.chapterId = chapterId;
        }
        /**
         * @param fromClientId 要设置的 fromClientId
         */
        public final void setFromClientId(String fromClientId) {
            this.fromClientId = fromClientId;
        }
        /**
         * @param categoryId 要设置的 categoryId
         */
        public final void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }
        /**
         * @param refId 要设置的 refId
         */
        public final void setRefId(String refId) {
            this.refId = refId;
        }
        /**
         * @param userId 要设置的 userId
         */
        public final void setUserId(Long userId) {
            this.userId = userId;
        }
	}
}
