package cn.soldalix.groups.logic.transport.data;

/**
 * The reply to publishing a message (the meeting screen reads it so); MessageListResponse adds
 * the messages.
 */
public class MessageResponse extends DownloadResp {
}
