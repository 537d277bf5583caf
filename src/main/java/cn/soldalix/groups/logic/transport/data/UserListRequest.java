/*
 * Carries a list of user profiles to send, each built through setters only. UserProfile has no
 * getters, so code outside it cannot read the values back through methods. Several setters are
 * aliases that write one field: setUserId and setId, setFlag and setModifyFlag, setBirthday and
 * setBirthDay, and setStudentIdCard and setIdcard. Any field no setter touches stays null.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public final class UserListRequest {
    /**
     * Stores the list passed to setUsers itself, not a copy.
     */
    private List<UserProfile> users;

    /**
     * @param users 要设置的 users
     */
    public final void setUsers(List<UserProfile> users) {
        this.users = users;
    }
    
    /**
     * Static nested, so profiles can be created without an enclosing request.
     */
    public static final class UserProfile {

        private Long id;
        private String name;
        /**
         * Boxed numeric fields stay null until set, rather than defaulting to 0.
         */
        private Integer height;
        private String avatar;
        private Integer weight;
        private String mobile;
        private Integer shoeSize;
        private String password;
        private String validateCode;
        private String status;
        private String birthDay;
        private Integer sex;
        private String idcard;
        /**
         * Has no setter, so it stays null in profiles built here.
         */
        private Integer isStay;
        private String modifyFlag;
        private String type;

        /**
         * @param sex 要设置的 sex
         */
        public final void setSex(Integer sex) {
            this.sex = sex;
        }

        /**
         * @param id 要设置的 id
         */
        public final void setId(Long id) {
            this.id = id;
        }

        /**
         * @param name 要设置的 name
         */
        public final void setName(String name) {
            this.name = name;
        }

        /**
         * @param height 要设置的 height
         */
        public final void setHeight(Integer height) {
            this.height = height;
        }

        /**
         * @param avatar 要设置的 avatar
         */
        public final void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        /**
         * @param weight 要设置的 weight
         */
        public final void setWeight(Integer weight) {
            this.weight = weight;
        }

        /**
         * @param mobile 要设置的 mobile
         */
        public final void setMobile(String mobile) {
            this.mobile = mobile;
        }

        /**
         * @param shoeSize 要设置的 shoeSize
         */
        public final void setShoeSize(Integer shoeSize) {
            this.shoeSize = shoeSize;
        }

        /**
         * @param password 要设置的 password
         */
        public final void setPassword(String password) {
            this.password = password;
        }

        /**
         * @param validateCode 要设置的 validateCode
         */
        public final void setValidateCode(String validateCode) {
            this.validateCode = validateCode;
        }

        /**
         * @param status 要设置的 status
         */
        public final void setStatus(String status) {
            this.status = status;
        }

        /**
         * @param birthDay 要设置的 birthDay
         */
        public final void setBirthDay(String birthDay) {
            this.birthDay = birthDay;
        }

        /**
         * @param idcard 要设置的 idcard
         */
        public final void setIdcard(String idcard) {
            this.idcard = idcard;
        }

        /**
         * The profile's user id.
         */
        public final void setUserId(Long id) {
            // Writes the same field as setId; whichever runs last decides the value.
            this.id = id;
        }

        public final void setModifyFlag(String modifyFlag) {
            this.modifyFlag = modifyFlag;
        }

        /**
         * Writes modifyFlag, the same field setModifyFlag writes.
         */
        public final void setFlag(String modifyFlag) {
            this.modifyFlag = modifyFlag;
        }

        public final void setType(String type) {
            this.type = type;
        }

        /**
         * Writes birthDay; note that its capitalization differs from setBirthDay.
         */
        public final void setBirthday(String birthDay) {
            this.birthDay = birthDay;
        }

        /**
         * A child's identity card number.
         */
        public final void setStudentIdCard(String idcard) {
            // Writes idcard, the field setIdcard also writes.
            this.idcard = idcard;
        }
    }
}
