/*
 * Describes a school for the school requests. A Value holding name, keywords, region and type is
 * set on the school, and toJson turns the whole object into JSON with the app's shared Gson.
 * StudentQuery sits alongside it: a student search made of a user, a class and keywords, each with
 * a getter and a setter.
 */
package cn.soldalix.groups.extend.school.api.data.model;

import cn.soldalix.groups.logic.transport.data.AvatarUploadResponse;
import cn.soldalix.groups.util.JsonHelper;

/**
 * A school: sent as the body of a school search or addition, and the reply to them.
 */
public class School extends AvatarUploadResponse {

    private Value value;

    public final void setValue(Value value) {
        this.value = value;
    }

    /**
     * This serializes the whole object, value included. setValue must be called first, or the
     * school's fields are missing from the JSON.
     */
    public final String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    public static class Value {

        private String name;

        private String keywords;

        /**
         * regionId is a Long, the type of the ids in RegionResp.
         */
        private Long regionId;

        private String type;

        public final void setName(String name) {
            this.name = name;
        }

        public final void setKeywords(String keywords) {
            this.keywords = keywords;
        }

        public final void setRegionId(Long regionId) {
            this.regionId = regionId;
        }

        public final void setType(String type) {
            this.type = type;
        }
    }

    /**
     * A student search, kept with the request.
     */
    public static class StudentQuery {

        private String userId;

        private String classId;

        private String keywords;

        public final String getUserId() {
            return userId;
        }

        public final void setUserId(String userId) {
            this.userId = userId;
        }

        public final String getClassId() {
            return classId;
        }

        public final void setClassId(String classId) {
            this.classId = classId;
        }

        public final String getKeywords() {
            return keywords;
        }

        public final void setKeywords(String keywords) {
            this.keywords = keywords;
        }
    }
}
