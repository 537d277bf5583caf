package cn.soldalix.groups.logic;

/**
 * Names the per-course tables of the college course messages.
 */
public final class CCourseLogic {

	private CCourseLogic() {
	}

	/**
	 * The table of one college course's messages, e.g. "CCourseMessage_12"; null for a number that
	 * cannot name a table.
	 */
	public static String getCCourseMessageTableName(String courseNumber) {
		return MessageService2.tableName("CCourseMessage", courseNumber);
	}
}
