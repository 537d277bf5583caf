/*
 * Sign-in and sign-out record reply; getRecords returns the list stored in the field signs.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 签到签退记录的应答
 */
public class SignResp extends AvatarUploadResponse{

    private List<SignRecord> signs;

    public final List<SignRecord> getRecords() {
        return signs;
    }

    /**
     * Pairs a sign-in time and address with a sign-out time and address; each short getter name
     * maps to a full field name, as getInAddr does to signInAddress.
     */
    public final class SignRecord{
        private String signInTime;

        private String signInAddress;

        private String signOutTime;

        private String signOutAddress;

        public final String getInTime() {
            return signInTime;
        }

        public final String getInAddr() {
            return signInAddress;
        }

        public final String getOutTime() {
            return signOutTime;
        }

        public final String getOutAddr() {
            return signOutAddress;
        }
    }
}
