package cn.soldalix.groups.logic.transport.data;

/**
 * The reply to publishing a meeting message.
 */
public class MessageResponse extends AvatarUploadResponse {
}
