package cn.soldalix.groups.logic.transport.data;

/**
 * The reply to uploading a recording.
 */
public class MediaResResponse extends AvatarUploadResponse {

    private MediaResData resource;

    public final MediaResData getResource() {
        return resource;
    }

    public static class MediaResData {

        private String url;

        public final String getUrl() {
            return url;
        }
    }
}
