package cn.soldalix.groups.logic.transport.data;

/**
 * The reply to exchanging points for a prize.
 */
public class ExchangeResult extends AvatarUploadResponse {
}
