/*
 * Records one duty day or meeting slot: the day and the start and end times as text, plus the room
 * as an id and a name. The room fields have setters only, so here they are filled in for sending
 * and not read back.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * One duty day or meeting time of a message, with the room it takes place in.
 */
public class DutyDayRecord {

    private String day;

    private String startTime;

    private String endTime;

    /**
     * The id and the name are set separately, and nothing keeps them matching.
     */
    private Long roomId;

    private String roomName;

    public final String getDay() {
        return day;
    }

    public final void setDay(String day) {
        this.day = day;
    }

    public final String getStartTime() {
        return startTime;
    }

    public final void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public final String getEndTime() {
        return endTime;
    }

    public final void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public final void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public final void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
