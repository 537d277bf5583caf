/*
 * Models a reply listing users, each with a name, an avatar and a list of group relations.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class RelatedUsersResponse extends AvatarUploadResponse {
	
    public final List<RelatedUser> getUsers() {
        return users;
    }
    
    private List<RelatedUser> users;

    /**
     * Non-static inner class, tied to an enclosing response instance.
     */
    public final class RelatedUser
    {
        private String name;
        private String avatar;
        private List<UserGroupRelation> relations;

        public final String getName() {
            return name;
        }

        public final String getAvatar() {
            return avatar;
        }

        public final List<UserGroupRelation> getRelations() {
            return relations;
        }
    }

    public final class UserGroupRelation
    {
        private String name;
        private String groupName;

        /**
         * getValue returns the relation's name and getTitle returns its groupName, so callers read
         * them under names that differ from the fields.
         */
        public final String getValue() {
            return name;
        }

        public final String getTitle() {
            return groupName;
        }
    }
}
