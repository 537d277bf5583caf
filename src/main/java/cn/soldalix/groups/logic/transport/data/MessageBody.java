package cn.soldalix.groups.logic.transport.data;

/**
 * The body of a subscription message: who sent it.
 */
public class MessageBody {

    private UserInfo2 sender;

    public final UserInfo2 getSender() {
        return sender;
    }
}
