package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.http.base.TransportResponse.ResponseListener;
import cn.soldalix.groups.util.RequestHandle;

/**
 * Uploads answer media through AvatarUploader; the reply (code 768) is an UploadResponse and its
 * header data the UploadRequest that names the local file.
 */
public final class UploadManager {

	private final Context context;

	private UploadManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static UploadManager getInstance(Context context) {
		return new UploadManager(context);
	}

	public RequestHandle uploadFile(String path, Object tag, ResponseListener listener) {
		return AvatarUploader.upload(context, path, new UploadRequest(path, tag), listener, UploadResponse.class);
	}

	/**
	 * What an upload was asked for: the local file and the caller's tag.
	 */
	public static final class UploadRequest {

		private final String filePath;
		private final Object tag;

		UploadRequest(String filePath, Object tag) {
			this.filePath = filePath;
			this.tag = tag;
		}

		public String getFilePath() {
			return filePath;
		}

		public Object getTag() {
			return tag;
		}
	}
}
