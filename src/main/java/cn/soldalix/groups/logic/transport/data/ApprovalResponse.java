/*
 * Holds an approver's opinion on a request as a status code and written content, both text; the
 * outer class only groups Opinion.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * What an approver answers to a request.
 */
public class ApprovalResponse {

    public static class Opinion {

        /**
         * "1" to approve, "2" to refuse.
         */
        private String status;

        private String content;

        public final String getStatus() {
            return status;
        }

        /**
         * Takes the code as text, and nothing here limits it to "1" or "2".
         */
        public final void setStatus(String status) {
            this.status = status;
        }

        public final String getContent() {
            return content;
        }

        public final void setContent(String content) {
            this.content = content;
        }
    }
}
