/*
 * Login response whose single SessionData field carries the token, account details, user profile
 * and three server addresses. Callers never see SessionData directly, because each LoginData
 * getter forwards to it. Some getters return an empty string or null when it is absent, and others
 * dereference it without a check. The nested types model the profile (FamilyInfo with UserProfile
 * children), service records with their MetaData, and a server address as protocol and URI.
 */
package cn.soldalix.groups.logic.transport.data;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;

/**
 * 登录数据
 */
public class LoginData extends BaseResponse {

    /**
     * Private and has no setter, so only Gson parsing can fill it; a response without this object
     * leaves it null.
     */
    private SessionData userData;

    /**
     * 获取tokenId.
     *
     * @return the token id, or an empty string without user data
     */
    public final String getTokenId() {
        return userData != null ? userData.getTokenId() : "";
    }

    /**
     * Returns null, not an empty string as getTokenId does, when user data is missing.
     */
    public final String getId() {
        return userData != null ? userData.getId() : null;
    }

    /**
     * Dereferences userData without a null check, as do the three server getters and
     * getAccountType; call them only on a response that carried user data.
     */
    public final FamilyInfo getUserInfo() {
        return userData.getUserInfo();
    }

    public final ServerAddress getChannelServer() {
        return userData.getChannelServer();
    }

    public final ServerAddress getFileServer() {
        return userData.getFileServer();
    }

    public final ServerAddress getBusinessServer() {
        return userData.getBusinessServer();
    }

    /**
     * Primitive int, so a missing accountType in the JSON reads as zero.
     */
    public final int getAccountType() {
        return userData.getAccountType();
    }

    public final String getAccountStatus() {
        return userData != null ? userData.getAccountStatus() : null;
    }

    /**
     * Null both when user data is missing and when the list is absent.
     */
    public final List<RecordInfo> getOnlineServices() {
        return userData != null ? userData.getOnlineServices() : null;
    }

    /**
     * Extends BaseEntity; all its fields are read-only and filled from parsed JSON.
     */
    public static final class RecordInfo extends BaseEntity {
        private String title;

        private String content;

        private String kind;

        private String owner;

        private String createTime;

        private String modifyTime;

        private List<MetaData> metaDatas;

        public final String getCreateTime() {
            return createTime;
        }

        public final String getModifyTime() {
            return modifyTime;
        }

        public final List<MetaData> getMetaDatas() {
            return metaDatas;
        }

        public final String getTitle() {
            return title;
        }

        public final String getContent() {
            return content;
        }

        public final String getKind() {
            return kind;
        }

        public final String getOwner() {
            return owner;
        }
    }

    /**
     * The type field has no getter; only protocol and uri are exposed.
     */
    public static final class ServerAddress extends BaseStatusBean {

        private int type;
        /**
         * Kept as a raw string; the class does no URI parsing.
         */
        private String uri;
        private String protocol;

        public final String getProtocol() {
            return protocol;
        }

        public final String getUri() {
            return uri;
        }
    }

    /**
     * Private to LoginData, so only the forwarding getters reach it. vscreenData keeps raw
     * JsonElement values by key, and groupId has no getter.
     */
    private static final class SessionData {
        private String id;

        private String tokenId;

        private String accountStatus;

        private FamilyInfo userInfo;

        private Map<String, JsonElement> vscreenData;

        private int accountType;

        private ServerAddress fileServer;

        private ServerAddress channelServer;

        private ServerAddress businessServer;

        private String groupId;

        private List<RecordInfo> onlineServices;

        public final String getTokenId() {
            return tokenId;
        }

        public final FamilyInfo getUserInfo() {
            return userInfo;
        }

        public final ServerAddress getChannelServer() {
            return channelServer;
        }

        public final ServerAddress getFileServer() {
            return fileServer;
        }

        public final ServerAddress getBusinessServer() {
            return businessServer;
        }

        public final String getId() {
            return id;
        }

        public final int getAccountType() {
            return accountType;
        }

        public final String getAccountStatus() {
            return accountStatus;
        }

        public final List<RecordInfo> getOnlineServices() {
            return onlineServices;
        }
    }

    /**
     * Profile returned as the user info; its children are UserProfile entries, and sex is boxed so
     * it can be null.
     */
    public static final class FamilyInfo extends BaseEntity {
        private List<UserProfile> children;

        private String nickname;

        private Integer sex;

        private String idcard;

        private String birthday;

        public final List<UserProfile> getChildren() {
            return children;
        }

        public final String getNickname() {
            return nickname;
        }

        public final Integer getSex() {
            return sex;
        }

        public final String getIdcard() {
            return idcard;
        }

        public final String getBirthday() {
            return birthday;
        }
    }

    /**
     * Read-only profile entry; age, sex and isStay are boxed and are null when the JSON omits
     * them.
     */
    public static final class UserProfile extends BaseEntity {

        private String createTime;

        private String modifyTime;

        private Integer age;

        private Integer sex;

        private Integer isStay;

        private String idcard;

        private String birthDay;

        private String address;


        public final String getCreateTime() {
            return createTime;
        }

        public final String getModifyTime() {
            return modifyTime;
        }

        public final Integer getAge() {
            return age;
        }

        public final Integer getSex() {
            return sex;
        }

        public final Integer getIsStay() {
            return isStay;
        }

        public final String getIdcard() {
            return idcard;
        }

        public final String getBirthDay() {
            return birthDay;
        }

        public final String getAddress() {
            return address;
        }
    }

    /**
     * Holds a FamilyInfo list set through setUsers; it has no getter.
     */
    @SuppressWarnings("unused")
    public static final class UserListHolder {
        private List<FamilyInfo> users;

        public final void setUsers(List<FamilyInfo> users) {
            this.users = users;
        }
    }
}
