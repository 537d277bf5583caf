package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

public final class ResourceRequest {
	private ChapterResource resource;

	/**
	 * @param resource 要设置的 resource
	 */
	public final void setResource(ChapterResource resource) {
		this.resource = resource;
	}

	/**
	 * Returns null on failure after printing the stack trace.
	 */
	public final String toJson() {
	   try {
	       return JsonHelper.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
	   return null;
	}

	/**
	 * Adds chapterId and resourceTypeId to the fields inherited from ChatMessage. All of them are
	 * serialized together inside resource.
	 */
	public final static class ChapterResource extends ChatMessage {

		private Long chapterId;

		private Long resourceTypeId;

		/**
		 * @param chapterId 要设置的 chapterId
		 */
		public final void setChapterId(Long chapterId) {
			this.chapterId = chapterId;
		}

		public final void setResourceTypeId(Long resourceTypeId) {
			this.resourceTypeId = resourceTypeId;
		}
	}
}
