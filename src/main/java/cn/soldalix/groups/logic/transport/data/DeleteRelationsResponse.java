package cn.soldalix.groups.logic.transport.data;

/**
 * The reply to removing members from a group.
 */
public class DeleteRelationsResponse extends AvatarUploadResponse {
}
