package cn.soldalix.groups.logic.database;

import android.net.Uri;

/**
 * Content URIs of the tables that MGProvider serves, one nested class per table. The paths match
 * the UriMatcher of MGProvider and the tables match what MainDatabaseHelper creates.
 */
public final class DbTables {

    public static final Uri CONTENT_URI = Uri.parse("content://cn.soldalix.hn.yhqjyj");

    private DbTables() {
    }

    private static Uri uri(String path) {
        return Uri.withAppendedPath(CONTENT_URI, path);
    }

    /**
     * LoginAccount, the accounts that logged in on this device.
     */
    public static final class LoginTable {
        public static final Uri CONTENT_URI = uri("la");
    }

    /**
     * User, the profile of each account.
     */
    public static final class UserTable {
        public static final Uri CONTENT_URI = uri("u");
    }

    /**
     * Children, the children of each account.
     */
    public static final class ChildTable {
        public static final Uri CONTENT_URI = uri("lch");
    }

    /**
     * OnlineServer, the online services listed at login.
     */
    public static final class RecordTable {
        public static final Uri CONTENT_URI = uri("onSer");
    }

    /**
     * MGroup, the groups of each user. The other names are the same URI under the names the
     * callers use when they look a group up.
     */
    public static final class GroupContract {
        public static final Uri CONTENT_URI = uri("g");
        public static final Uri contentUri = CONTENT_URI;
        public static final Uri NOTIFY_URI = CONTENT_URI;
        public static final Uri numberUri = CONTENT_URI;
        public static final Uri GROUP_INFO = CONTENT_URI;
        public static final Uri GROUP_ID_KEY = CONTENT_URI;
        public static final Uri GROUP_NUMBER_COLUMN = CONTENT_URI;
        public static final Uri GROUP_TYPE = CONTENT_URI;
        public static final Uri SCOPE_GROUP = CONTENT_URI;
        public static final Uri TYPE_CLASS = CONTENT_URI;
        public static final Uri VISITOR_TYPE = CONTENT_URI;
        public static final Uri groupNumberKey = CONTENT_URI;
        public static final Uri subscriberType = CONTENT_URI;
        public static final Uri userId = CONTENT_URI;
        /** GroupRelation, the members of the groups. */
        public static final Uri groupType = uri("gr");
    }

    public static final class Groups {
        public static final Uri CONTENT_URI = GroupContract.CONTENT_URI;
    }

    /**
     * The category list looks its group up in MGroup.
     */
    public static final class GroupInfo {
        public static final Uri CATEGORY_TYPE = GroupContract.CONTENT_URI;
    }

    /**
     * GroupRelation, one row per member of a group.
     */
    public static final class ChatContract {
        public static final Uri CONTENT_URI = uri("gr");
        public static final Uri contentUri = CONTENT_URI;
    }

    public static final class GroupMembers {
        public static final Uri CONTENT_URI = ChatContract.CONTENT_URI;
    }

    public static final class RelationContract {
        public static final Uri MEMBER_URI = ChatContract.CONTENT_URI;
    }

    /**
     * MetaData, the key/value extras of groups, members and services.
     */
    public static final class MemberContract {
        public static final Uri CONTENT_URI = uri("mt");
    }

    public static final class GroupUris {
        public static final Uri CONTENT_URI = MemberContract.CONTENT_URI;
        public static final Uri contentUri = CONTENT_URI;
        public static final Uri NOTIFY_URI = CONTENT_URI;
    }

    public static final class Messages {
        public static final Uri CONTENT_URI = MemberContract.CONTENT_URI;
    }

    public static final class ExtraValueUris {
        public static final Uri contentUri = MemberContract.CONTENT_URI;
    }

    /**
     * GroupAppRelation, the apps of each group; JOIN_URI joins each row with its App row.
     */
    public static final class NoticeContract {
        public static final Uri CONTENT_URI = uri("gar");
        public static final Uri contentUri = CONTENT_URI;
        public static final Uri JOIN_URI = uri("gar/app");
    }

    /**
     * App, the apps known to the user.
     */
    public static final class AppContract {
        public static final Uri CONTENT_URI = uri("app");
    }

    /**
     * Praxis, the cached practice questions.
     */
    public static final class PraxisContract {
        public static final Uri CONTENT_URI = uri("pra");
    }

    /**
     * PraxisAnswer, the answer drafts of practice messages.
     */
    public static final class PraxisAnswerContract {
        public static final Uri CONTENT_URI = uri("praa");
    }

    /**
     * IMSession, the chat sessions.
     */
    public static final class SessionContract {
        public static final Uri CONTENT_URI = uri("is");
    }

    /**
     * IMMsg, the chat messages.
     */
    public static final class MessageContract {
        public static final Uri CONTENT_URI = uri("im");
    }

    /**
     * PersonMemoInfo, the names the user gave to other people.
     */
    public static final class PersonContract {
        public static final Uri CONTENT_URI = uri("pmi");
    }

    /**
     * Unread. CONTENT_URI is the grouping path: a column appended to it becomes the GROUP BY.
     */
    public static final class GroupMessageTable {
        public static final Uri uri = uri("ur");
        public static final Uri contentUri = uri;
        public static final Uri NOTIFY_URI = uri;
        public static final Uri CONTENT_URI = uri("ur/gb");
    }

    /**
     * Message, the base message table.
     */
    public static final class MessageTable {
        public static final Uri CONTENT_URI = uri("m");
    }

    /**
     * Notify, the notice messages.
     */
    public static final class NoticeTable {
        public static final Uri CONTENT_URI = uri("ntf");
    }

    /**
     * MsgCacheSearch, the messages found by a search, kept in MsgCacheV2.db.
     */
    public static final class MessageSearchTable {
        public static final Uri CONTENT_URI = uri("mc/s");
    }

    /**
     * Attachment, the files of the messages; BASE_URI with a group number appended joins them
     * with that group's message table.
     */
    public static final class CardsProvider {
        public static final Uri CONTENT_URI = uri("atta");
        public static final Uri uri = CONTENT_URI;
        public static final Uri msgUri = CONTENT_URI;
        public static final Uri TIME_URI = CONTENT_URI;
        public static final Uri BASE_URI = uri("atta/gno");
        /** AttachmentCCourse, the files of the college courses. */
        public static final Uri otherUri = uri("ccatta");
    }

    /**
     * AttachmentIm, the files of the chat messages, where downloads are recorded.
     */
    public static final class Download {
        public static final Uri CONTENT_URI = uri("iatta");
    }

    /**
     * CCourseMessage, the college course messages; catalogUri takes a course number.
     */
    public static final class CourseUris {
        public static final Uri contentUri = uri("ccm");
    }

    public static final class CourseCatalogUris {
        public static final Uri catalogUri = uri("ccm/cno");
    }

    /**
     * WMRMsg, the messages that wait for the user's reply.
     */
    public static final class ReplyTable {
        public static final Uri CONTENT_URI = uri("wmrm");
        public static final Uri contentUri = CONTENT_URI;
        public static final Uri uri = CONTENT_URI;
    }

    /**
     * MsgTime, the times of messages not read yet.
     */
    public static final class ReadStatusTable {
        public static final Uri contentUri = uri("mti");
        public static final Uri uri = contentUri;
    }

    /**
     * SysMsg, the system messages; rows expire at eTime.
     */
    public static final class ExpireTable {
        public static final Uri contentUri = uri("smsg");
    }
}
