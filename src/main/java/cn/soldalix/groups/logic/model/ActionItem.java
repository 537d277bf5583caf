package cn.soldalix.groups.logic.model;

/**
 * One action of a message card, as the server lists it in the card's actions JSON.
 */
public class ActionItem implements ActionState {

	private String title;
	private String type;
	private String url;
	private String data;

	@Override
	public final String getTitle() {
		return title;
	}

	@Override
	public final String getType() {
		return type;
	}

	@Override
	public final String getUrl() {
		return url;
	}

	@Override
	public final String getData() {
		return data;
	}
}
