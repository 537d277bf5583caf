package cn.soldalix.groups.logic.transport.data;

/**
 * The reply to removing members from a group: any reply with a result code (the group replies
 * that removeRelations parses are one).
 */
public class DeleteRelationsResponse extends BaseResponse {
}
