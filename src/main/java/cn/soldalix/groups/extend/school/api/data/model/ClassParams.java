/*
 * Request bodies for the school screens, each built field by field with setters. PersonRecord is
 * the central type: it carries a person's identity, their group, a class name and logo, and nests
 * SchoolMemberContact relations, CourseItem extension values and an Info for the class's start
 * year. Relation wraps a list of PersonRecord, while ClassQuery and KeywordsQuery carry search
 * terms. Values can be put in but not read back through these classes; CourseItem.getValueId is
 * the one exception.
 */
package cn.soldalix.groups.extend.school.api.data.model;

import java.util.ArrayList;

/**
 * The bodies of the school requests: classes, people and their relations.
 */
public final class ClassParams {

    /**
     * A person as sent to the school requests.
     */
    public static class PersonRecord {

        /**
         * No field here has an initializer, so each one, the Integer ones included, stays null
         * until a setter or init gives it a value.
         */
        private String id;

        private String userId;

        private String userName;

        private String userType;

        private String memberId;

        private String contactId;

        private String relationId;

        /**
         * groupId and groupNumber are separate fields. ApplyJoinClass fills only groupNumber, with
         * the campus number that SelectCampus returns.
         */
        private String groupId;

        private String groupNumber;

        private String type;

        /**
         * When a class is created, text holds the new class's name and avatar holds its logo.
         */
        private String text;

        private String remark;

        private String avatar;

        private String birthday;

        private String idCard;

        /**
         * These are Integer rather than int, so they stay null until setSex, setStay or init sets
         * them.
         */
        private Integer sex;

        private Integer stay;

        private Info info;

        /**
         * The set methods store the caller's list itself, not a copy. Changing that list after the
         * call also changes this record.
         */
        private ArrayList<SchoolMemberContact> contacts;

        private ArrayList<CourseItem> extensions;

        public final void setId(String id) {
            this.id = id;
        }

        public final void setUserId(String userId) {
            this.userId = userId;
        }

        public final void setUserName(String userName) {
            this.userName = userName;
        }

        public final void setUserType(String userType) {
            this.userType = userType;
        }

        public final void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public final void setContactId(String contactId) {
            this.contactId = contactId;
        }

        public final void setRelationId(String relationId) {
            this.relationId = relationId;
        }

        public final void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public final void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public final void setType(String type) {
            this.type = type;
        }

        public final void setText(String text) {
            this.text = text;
        }

        public final void setRemark(String remark) {
            this.remark = remark;
        }

        public final void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public final void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public final void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public final void setSex(Integer sex) {
            this.sex = sex;
        }

        public final void setStay(Integer stay) {
            this.stay = stay;
        }

        public final void setInfo(Info info) {
            this.info = info;
        }

        public final void setContacts(ArrayList<SchoolMemberContact> contacts) {
            this.contacts = contacts;
        }

        /**
         * This sets the same field as setContacts, so whichever of the two is called last decides
         * the list.
         */
        public final void setMembers(ArrayList<SchoolMemberContact> contacts) {
            this.contacts = contacts;
        }

        public final void setExtensions(ArrayList<CourseItem> extensions) {
            this.extensions = extensions;
        }

        /**
         * This is another setter for extensions. A later setItems replaces a list given by
         * setExtensions, and the other way round.
         */
        public final void setItems(ArrayList<CourseItem> extensions) {
            this.extensions = extensions;
        }

        /**
         * Sends sex and stay as 0 (not given) unless they are set afterwards.
         */
        public final void init() {
            // Order matters here. init overwrites any sex or stay set before it, so call it first
            // and the specific setters after it.
            sex = 0;
            stay = 0;
        }

        /**
         * A value of one of the person's extension fields; action "d" deletes it.
         */
        public static class CourseItem {

            private String id;

            private String userId;

            private String contactId;

            private String category;

            private String key;

            private String value;

            private String valueId;

            private String valueName;

            /**
             * The setter stores whatever string it is given. Nothing in this class checks the
             * action against known values.
             */
            private String action;

            public final void setId(String id) {
                this.id = id;
            }

            public final void setUserId(String userId) {
                this.userId = userId;
            }

            public final void setContactId(String contactId) {
                this.contactId = contactId;
            }

            public final void setCategory(String category) {
                this.category = category;
            }

            public final void setKey(String key) {
                this.key = key;
            }

            public final void setValue(String value) {
                this.value = value;
            }

            /**
             * This is the only getter in ClassParams, so valueId is the one value a caller can
             * read back from a built item.
             */
            public final String getValueId() {
                return valueId;
            }

            public final void setValueId(String valueId) {
                this.valueId = valueId;
            }

            public final void setValueName(String valueName) {
                this.valueName = valueName;
            }

            public final void setAction(String action) {
                this.action = action;
            }
        }

        /**
         * A relation of the person to another member, e.g. a parent of a student.
         */
        public static class SchoolMemberContact {

            private String memberId;

            private String childRelationId;

            private String type;

            private String text;

            private String birthday;

            public final void setMemberId(String memberId) {
                this.memberId = memberId;
            }

            public final void setChildRelationId(String childRelationId) {
                this.childRelationId = childRelationId;
            }

            public final void setType(String type) {
                this.type = type;
            }

            public final void setText(String text) {
                this.text = text;
            }

            public final void setBirthday(String birthday) {
                this.birthday = birthday;
            }
        }

        /**
         * The school year a class started in.
         */
        public static class Info {

            /**
             * groupNumber is a Long here, while PersonRecord.groupNumber and
             * ClassQuery.groupNumber are Strings. The same number therefore goes in as a different
             * type depending on the object.
             */
            private Long groupNumber;

            private String startName;

            private String startValue;

            public final void setGroupNumber(Long groupNumber) {
                this.groupNumber = groupNumber;
            }

            public final void setStartName(String startName) {
                this.startName = startName;
            }

            public final void setStartValue(String startValue) {
                this.startValue = startValue;
            }
        }
    }

    /**
     * A class search.
     */
    public static class ClassQuery {

        private String schoolKey;

        private String groupNumber;

        private String classNumber;

        private String content;

        public final void setSchoolKey(String schoolKey) {
            this.schoolKey = schoolKey;
        }

        public final void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public final void setClassNumber(String classNumber) {
            this.classNumber = classNumber;
        }

        public final void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * The body of a relation request.
     */
    public static class Relation {

        /**
         * The list is stored as given, not copied. A request covering several people carries one
         * PersonRecord for each person.
         */
        private ArrayList<PersonRecord> personRecords;

        public final void setPersonRecords(ArrayList<PersonRecord> personRecords) {
            this.personRecords = personRecords;
        }
    }

    /**
     * A school search, kept with the request.
     */
    public static class KeywordsQuery {

        private String keywords;

        /**
         * regionId is a Long, the same type as the ids in RegionResp, so the id of a picked
         * province, city or area can be set directly.
         */
        private Long regionId;

        public final void setKeywords(String keywords) {
            this.keywords = keywords;
        }

        public final void setRegionId(Long regionId) {
            this.regionId = regionId;
        }
    }
}
