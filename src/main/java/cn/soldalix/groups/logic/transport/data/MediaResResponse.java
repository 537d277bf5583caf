package cn.soldalix.groups.logic.transport.data;

/**
 * The reply to uploading a recording: the file as every upload answers it, under "info".
 */
public class MediaResResponse extends AvatarUploadResponse {

    private MediaResData info;

    public final MediaResData getResource() {
        return info;
    }

    public static class MediaResData {

        private String url;

        public final String getUrl() {
            return url;
        }
    }
}
