package cn.soldalix.groups.logic.transport.data;

/**
 * The reply to a practice submission.
 */
public class PraxisAnswerResponse extends AvatarUploadResponse {
}
