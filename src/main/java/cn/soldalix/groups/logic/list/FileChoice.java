package cn.soldalix.groups.logic.list;

import cn.soldalix.groups.util.JsonHelper;

import java.util.ArrayList;

/**
 * The files picked in the file chooser, and how the pick is handed between screens as JSON.
 */
public final class FileChoice {

	private FileChoice() {
	}

	/**
	 * One local file offered or picked. Type 1 is a video, 2 a music file and 0 any other file.
	 */
	public static final class ChooseFileItem {

		private String id;
		private String name;
		private String path;
		private String size;
		private long time;
		private int type;
		private String thumbnail;

		/**
		 * The media store id of the file, or its path when it has none.
		 */
		public String getId() {
			return id != null ? id : path;
		}

		public void setId(String id) {
			this.id = id;
		}

		/**
		 * The key the chooser queues the file under while it is compressed: its name.
		 */
		public String getKey() {
			return name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getFileName() {
			return name;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getFilePath() {
			return path;
		}

		/**
		 * The size in bytes, as text.
		 */
		public String getSize() {
			return size;
		}

		public void setSize(String size) {
			this.size = size;
		}

		/**
		 * When the file was last modified, in milliseconds; 0 when unknown.
		 */
		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getThumbnail() {
			return thumbnail;
		}

		public void setThumbnail(String thumbnail) {
			this.thumbnail = thumbnail;
		}
	}

	/**
	 * The picked files, passed to and from the chooser as JSON text.
	 */
	public static final class ChooseResult {

		private ArrayList<ChooseFileItem> files;

		public ArrayList<ChooseFileItem> getFiles() {
			return files;
		}

		public void setFiles(ArrayList<ChooseFileItem> files) {
			this.files = files;
		}

		public String toJson() {
			return JsonHelper.getGson().toJson(this);
		}

		public String serialize() {
			return toJson();
		}

		public String getText() {
			return toJson();
		}

		/**
		 * Null when the text is not such JSON.
		 */
		public static ChooseResult fromJson(String json) {
			try {
				return JsonHelper.getGson().fromJson(json, ChooseResult.class);
			} catch (RuntimeException e) {
				return null;
			}
		}

	}
}
