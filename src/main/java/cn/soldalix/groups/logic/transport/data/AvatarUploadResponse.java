package cn.soldalix.groups.logic.transport.data;

/**
 * The reply most requests get: the result code, and on failure the server's message.
 */
public class AvatarUploadResponse extends DeleteRelationsResponse {

    private String message;

    public final String getMessage() {
        return message;
    }
}
