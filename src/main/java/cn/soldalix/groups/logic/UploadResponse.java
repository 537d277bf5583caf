package cn.soldalix.groups.logic;

/**
 * The file store's reply to an upload, read as { "code": 1, "data": { "fileId": ..., "url": ... } }.
 */
public final class UploadResponse {

	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static final class Data {

		private String fileId;
		private String url;

		public String getFileId() {
			return fileId;
		}

		public String getUrl() {
			return url;
		}
	}
}
