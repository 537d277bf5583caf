package cn.soldalix.groups.logic.transport.data;

/**
 * The reply to the CRM requests: the client groups and their members, as in GroupResp.
 */
public class CommonResponse extends GroupResp {
}
