package cn.soldalix.groups.logic.transport.data;

/**
 * The reply to a recitation download request.
 */
public class DownloadResp extends AvatarUploadResponse {
}
