/*
 * Reply listing screen-casting entries for devices, each a GroupScreen tied to a group. The list
 * and its entries can be edited through setters, and toJson3 writes the whole reply back to JSON
 * with the shared Gson.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.util.JsonHelper;

/**
 * 设备投屏信息
 */

public class GroupScreenResp extends AvatarUploadResponse {

    private List<GroupScreen> groupScreens;

    public final List<GroupScreen> getGroupScreens() {
        return groupScreens;
    }

    public final void setGroupScreens(List<GroupScreen> groupScreens) {
        this.groupScreens = groupScreens;
    }

    public final String toJson3() {
        return JsonHelper.getGson().toJson(this);
    }

    /**
     * Inner, non-static class, so creating one in code needs an enclosing GroupScreenResp
     * instance, as in resp.new GroupScreen().
     */
    public final class GroupScreen {
        private Long id;
        private String groupId;
        private String groupName;
        private String serialNumber;
        private String type;
        private String callId;
        private Long screenId;

        public final Long getScreenId() {
            return screenId;
        }

        public final void setScreenId(Long screenId) {
            this.screenId = screenId;
        }

        public final void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public final String getSerialNumber() {
            return serialNumber;
        }

        public final void setType(String type) {
            this.type = type;
        }

        public final String getGroupName() {
            return groupName;
        }

        public final void setCallId(String callId) {
            this.callId = callId;
        }
    }
}
