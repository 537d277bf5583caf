package cn.soldalix.groups.logic.model;

import cn.soldalix.groups.logic.database.DbSqlUtils;

/**
 * A built-in entry of a group's app panel (members, schedule, topics, ...), shown beside the
 * group's own apps. Its key starts with "__".
 */
public class ChatOption {

	private final String key;
	private final String title;
	private final int iconRes;

	private ChatOption(String key, String title, int iconRes) {
		this.key = key;
		this.title = title;
		this.iconRes = iconRes;
	}

	public static ChatOption create(String key, String title, int iconRes) {
		return new ChatOption(key, title, iconRes);
	}

	public String getKey() {
		return key;
	}

	public String getId() {
		return key;
	}

	/**
	 * What choosing the entry does, named by its key.
	 */
	public String getOptionType() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public int getIconRes() {
		return iconRes;
	}

	/**
	 * How the app panel shows an entry, whether a ChatOption or one of the group's apps
	 * (DbSqlUtils.CollectItem): its label, and its icon as a resource or an address.
	 */
	public static class ViewBinder {

		public String getLabel(Object item) {
			if (item instanceof ChatOption) {
				return ((ChatOption) item).getTitle();
			}
			return item instanceof DbSqlUtils.CollectItem ? ((DbSqlUtils.CollectItem) item).getName() : null;
		}

		/** The icon of a ChatOption; 0 for an app, whose icon is loaded from getIconUrl. */
		public int getIconRes(Object item) {
			return item instanceof ChatOption ? ((ChatOption) item).getIconRes() : 0;
		}

		public String getIconUrl(Object item) {
			return item instanceof DbSqlUtils.CollectItem ? ((DbSqlUtils.CollectItem) item).getIconUrl() : null;
		}
	}

	/** The panel binder under the names the panels set it by. */
	public static final class Factory extends ViewBinder {
	}

	public static final class ItemRenderer extends ViewBinder {
	}

	public static final class Provider extends ViewBinder {
	}
}
