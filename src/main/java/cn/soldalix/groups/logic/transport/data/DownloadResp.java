package cn.soldalix.groups.logic.transport.data;

/**
 * The reply to a sent message as the recitation screen reads it; MessageResponse and
 * MessageListResponse build on it.
 */
public class DownloadResp extends AvatarUploadResponse {
}
