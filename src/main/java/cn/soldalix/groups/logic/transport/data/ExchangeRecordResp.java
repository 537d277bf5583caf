/*
 * Holds an exchange-record reply as a list of ExchangeRecord2 entries, each a read-only set of
 * strings for prize name, logo, creation time and status.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 兑换记录
 */

public class ExchangeRecordResp extends AvatarUploadResponse {

    private List<ExchangeRecord2> exchangeRecords;

    public final List<ExchangeRecord2> getExchangeRecords() {
        return exchangeRecords;
    }

    /**
     * Non-static inner class with no setters: each instance belongs to an enclosing reply, and its
     * fields are filled by reflection.
     */
    public final class ExchangeRecord2{
        private String prizeName;
        private String prizeLogo;
        private String createTime;
        private String status;

        public final String getPrizeName() {
            return prizeName;
        }

        public final String getPrizeLogo() {
            return prizeLogo;
        }

        public final String getCreateTime() {
            return createTime;
        }

        public final String getStatus() {
            return status;
        }
    }
}
