package cn.soldalix.groups.logic.transport.data;

/**
 * The reply to a file upload: where the uploaded file is.
 */
public class AvatarResponse extends AvatarUploadResponse {

    private AvatarInfo info;

    public final AvatarInfo getInfo() {
        return info;
    }

    public final AvatarInfo getAvatarInfo() {
        return info;
    }

    public final AvatarInfo getData() {
        return info;
    }

    /**
     * The uploaded file: its id and its download URL.
     */
    public static class AvatarInfo {

        private String fileId;

        private String url;

        public final String getFileId() {
            return fileId;
        }

        public final String getUrl() {
            return url;
        }
    }
}
