/*
 * Holds a rooms-and-dates response and the request that asks for it. AddressRequest is filled
 * through its setters and turned into JSON with toJson8. The response's rooms list and
 * addressDates come back through Gson parsing, and RoomInfo can be serialized or parsed on its
 * own.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

import java.util.List;

public class AddressBook extends BaseResponse {

    /**
     * Has no setter, so only Gson parsing fills it, and it stays null when the response omits it.
     */
    private List<RoomInfo> rooms;

    public List<DutyDayRecord> addressDates;

    public final List<RoomInfo> getRooms() {
        return rooms;
    }

    public final List<DutyDayRecord> getAddressDates() {
        return addressDates;
    }

    public static final class AddressRequest {
        /** 请求群组编号 **/
        private String groupId;

        private DutyDayRecord addressDate;

        public final void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public final void setAddressDate(DutyDayRecord addressDate) {
            this.addressDate = addressDate;
        }

        /**
         * Serialization errors are printed and swallowed, so callers get null instead of an
         * exception and must check for it.
         */
        public final String toJson8() {
            String s = null;
            try {
                s = JsonHelper.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }
    }

    public static class RoomInfo {

        private Long id;

        private String name;

        private String status;

        public final Long getId() {
            return id;
        }

        public final String getName() {
            return name;
        }

        public final String getStatus() {
            return status;
        }

        public final String toJson() {
            String s = null;
            try {
                s = JsonHelper.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }

        public static RoomInfo parse(String json) {
            RoomInfo stat = null;
            try {
                // Returns null when Gson rejects the JSON, and the error is only printed to the
                // standard error stream.
                stat = JsonHelper.getGson().fromJson(json, RoomInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return stat;
        }
    }
}
