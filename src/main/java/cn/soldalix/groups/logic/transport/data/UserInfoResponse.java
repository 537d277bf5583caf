/*
 * Reads the logged-in user's profile: name, avatar and mobile, plus the related people as lists of
 * UserInfo2 for parents, teachers and students.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * The logged-in user's own profile.
 */
public class UserInfoResponse extends AvatarUploadResponse {

    private UserInfoBody userInfo;

    public final UserInfoBody getUserInfo() {
        return userInfo;
    }

    public static class UserInfoBody {

        private String name;

        private String avatar;

        private String mobile;

        /**
         * Each of these three lists is null when the reply leaves its key out, so check for null
         * before iterating.
         */
        private List<UserInfo2> parentInfo;

        private List<UserInfo2> teacherInfo;

        private List<UserInfo2> students;

        public final String getName() {
            return name;
        }

        public final String getAvatar() {
            return avatar;
        }

        public final String getMobile() {
            return mobile;
        }

        public final List<UserInfo2> getParentInfo() {
            return parentInfo;
        }

        public final List<UserInfo2> getTeacherInfo() {
            return teacherInfo;
        }

        public final List<UserInfo2> getStudents() {
            return students;
        }
    }
}
