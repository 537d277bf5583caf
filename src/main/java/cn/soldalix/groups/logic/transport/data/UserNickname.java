/*
 * Nickname record used by NicknameRequest and NicknameResponse, holding an operator id, a user id
 * and the nickname.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * 用户昵称
 */
public final class UserNickname {
    /**
     * Separate from userId; the two are set independently and may differ.
     */
    private Long operatorId;

    private Long userId;

    private String nickname;

    public final Long getOperatorId() {
        return operatorId;
    }

    public final void setOperatorId(Long operatorId) {
        this.operatorId = operatorId;
    }

    public final Long getUserId() {
        return userId;
    }

    public final void setUserId(Long userId) {
        this.userId = userId;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final String getNickname() {
        return nickname;
    }
}
