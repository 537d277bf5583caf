/*
 * Models a member list reply: a title plus a list of MemberItem rows, each with a user id, avatar,
 * name, status and value. All of them are read only through getters, so their values come from
 * deserialization.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class MemberListResponse extends AvatarUploadResponse {
    public final String getTitle() {
        return title;
    }

    public final List<MemberItem> getDatas() {
        return datas;
    }

    private String title;
    private List<MemberItem> datas;

    /**
     * Declared as a non-static inner class, so each instance is tied to an enclosing
     * MemberListResponse.
     */
    public final class MemberItem
    {
        private String userId;

        public final String getUserId() {
            return userId;
        }

        public final String getAvatar() {
            return avatar;
        }

        public final String getName() {
            return name;
        }

        public final String getStatus() {
            return status;
        }

        public final String getValue() {
            return value;
        }

        private String avatar;
        private String name;
        private String status;
        private String value;

    }
}
