/*
 * Request object that wraps one UserNickname set through its only setter.
 */
package cn.soldalix.groups.logic.transport.data;

public final class NicknameRequest {
    private UserNickname userNickname;

    public final void setUserNickname(UserNickname userNickname) {
        this.userNickname = userNickname;
    }
}
