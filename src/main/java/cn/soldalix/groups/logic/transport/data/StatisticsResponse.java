package cn.soldalix.groups.logic.transport.data;

/**
 * The reply to the member statistics request; cached and read back as MemberCountResp.
 */
public class StatisticsResponse extends MemberCountResp {
}
