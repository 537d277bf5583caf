/*
 * Builds a profile update body: the caller sets name, avatar and mobile on a Profile, then stores
 * it with setProfile.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * The body of a profile update.
 */
public class UploadProfileRequest {

    private Profile profile;

    public final void setProfile(Profile profile) {
        this.profile = profile;
    }

    /**
     * Profile is an inner, non-static class, so each one is created through an outer instance, as
     * in request.new Profile().
     */
    public final class Profile {

        private String name;

        private String avatar;

        private String mobile;

        public final void setName(String name) {
            this.name = name;
        }

        public final void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public final void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
