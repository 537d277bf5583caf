/*
 * Reply listing user-to-group relations. Each entry pairs a user id and name with a group id and
 * name, has no setters, and is filled by reflection-based deserialization.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class GroupRelationResp extends AvatarUploadResponse {

    private List<GroupRelation> relations;

    public final List<GroupRelation> getRelations() {
        return relations;
    }

    public final class GroupRelation {
        private Long userId;
        private String name;
        private String groupId;
        private String groupName;

        public final Long getUserId() {
            return userId;
        }

        public final String getName() {
            return name;
        }

        public final String getGroupId() {
            return groupId;
        }

        public final String getGroupName() {
            return groupName;
        }
    }
}
