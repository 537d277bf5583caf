package cn.soldalix.groups.logic.model;

/**
 * What an action button of a message card does: its label, the kind of action, and the address or
 * data it acts on.
 */
public interface ActionState {

	String getTitle();

	/**
	 * The kind of action, e.g. "url" to open the address in a web page.
	 */
	String getType();

	String getUrl();

	/**
	 * Extra data of the action as the server sent it (JSON), or null.
	 */
	String getData();
}
