/*
 * Response that extends AvatarUploadResponse and adds the UserNickname parsed from the reply.
 */
package cn.soldalix.groups.logic.transport.data;

public class NicknameResponse extends AvatarUploadResponse {
    private UserNickname userNickname;

    public final UserNickname getUserNickname() {
        return userNickname;
    }
}
