/*
 * Holds a group's member counts. Counts extends CountInfo and adds getTotal. getCounts and
 * getCountInfo return the same Counts object. Each count is an Integer and is null when the reply
 * leaves it out.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * How many members a group has, by kind.
 */
public class MemberCountResp extends AvatarUploadResponse {

    /**
     * Declared as Counts rather than CountInfo, so getTotal is reachable from either getter.
     */
    private Counts counts;

    public final Counts getCounts() {
        return counts;
    }

    public final Counts getCountInfo() {
        return counts;
    }

    public static class CountInfo {

        private Integer memberCount;

        private Integer unActiveCount;

        private Integer parentCount;

        private Integer studentCount;

        public final Integer getMemberCount() {
            return memberCount;
        }

        public final Integer getUnActiveCount() {
            return unActiveCount;
        }

        public final Integer getParentCount() {
            return parentCount;
        }

        public final Integer getStudentCount() {
            return studentCount;
        }
    }

    public static class Counts extends CountInfo {

        /**
         * Sums nothing; the total is memberCount as the server sent it, and null when that is
         * missing.
         */
        public final Integer getTotal() {
            return getMemberCount();
        }
    }
}
