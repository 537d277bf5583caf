/*
 * Models a reply carrying a school's details and a ts value. SchoolInfo2 holds location, type,
 * status and group data for one school and can be parsed from and written to JSON itself; when
 * Gson throws, it prints the stack trace and returns null. SchoolUserRef is a plain pair of a user
 * id and a group id.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

public class SchoolResponse extends AvatarUploadResponse {

    /**
     * getTs and getTimestamp return the same boxed value, which is null when absent.
     */
    public final Long getTs() {
        return ts;
    }

    public final Long getTimestamp() {
        return ts;
    }

    public final SchoolInfo2 getSchool() {
        return school;
    }

    private Long ts;
    /**
     * Public, so it can be read or replaced without going through getSchool.
     */
    public SchoolInfo2 school;

    public static final class SchoolUserRef {
        /**
         * Package-private fields, so other classes in this package can reach them directly as well
         * as through the accessors.
         */
        String userId;

        public final String getUserId() {
            return userId;
        }

        public final void setUserId(String userId) {
            this.userId = userId;
        }

        public final String getGroupId() {
            return groupId;
        }

        public final void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        String groupId;
    }

    public static class SchoolInfo2 {
        private Long id;
        private Long areaId;
        private String areaName;
        private Long cityId;
        private String name;
        private String fullName;
        private String schoolType;
        private String schoolTypeName;
        private String openType;
        private String openTypeName;
        private String status;
        private String areaFullName;
        private Long provinceId;
        private String provinceName;
        private String address;
        private String cityName;
        private String createTime;
        private String modifyTime;
        private String groupId;
        private String avatar;
        private String category;

        /**
         * Catches any Gson exception, prints it and returns null.
         */
        public static SchoolInfo2 parse(String out) {
            try {
                return JsonHelper.getGson().fromJson(out, SchoolInfo2.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public final Long getId() {
            return id;
        }

        public final String getName() {
            return name;
        }

        public final String getFullName() {
            return fullName;
        }

        /**
         * Returns the display name schoolTypeName, not the schoolType code.
         */
        public final String getType() {
            return schoolTypeName;
        }

        /**
         * Returns areaFullName rather than areaName.
         */
        public final String getArea() {
            return areaFullName;
        }

        public final String getAvatar() {
            return avatar;
        }

        /**
         * Alias of getAvatar.
         */
        public final String getLogo() {
            return avatar;
        }

        public final String getGroupId() {
            return groupId;
        }

        public final String toJson() {
            try {
                return JsonHelper.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public final String getCategory() {
            return category;
        }

        public final String getSchoolId() {
            // Converts the boxed id to text: for example, 42 becomes "42". A null id gives null
            // rather than the string "null".
            return id == null ? null : String.valueOf(id);
        }
    }
}
