/*
 * Holds one meeting-room row, and its getters swap missing values for display defaults. Room name
 * and meeting id fall back to a fixed placeholder, subject and reservation to "- -", times to 0,
 * and states below -1 to 0; the setters store values unchanged.
 */
package com.fendazo.boardroom.allrooms;

public class ViewPagerBean {
    String roomName;
    String subject;
    long startTime;
    long endTime;
    String reservation;
    String city;
    int state;
    String meetingId;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Only null brings the placeholder here, so an empty meeting id is returned as is, unlike an
     * empty room name.
     */
    public String getMeetingId() {
        if (meetingId!=null){
            return meetingId;
        }else{
            return "无";
        }
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getRoomName() {

        if(roomName!=null&&roomName.length()!=0) {
            return roomName;
        }else{
            return "无";
        }
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getSubject() {
        // One fixed subject string is treated like a missing subject and also reads as "- -".
        if(subject!=null&&subject.length()!=0&&!subject.equals("会议室空闲")) {
            return subject;
        }else{
            return "- -";
        }
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getStartTime() {
        // Times are in seconds, and zero or negative values read as 0.
        if (startTime>0) {
            return startTime;
        }else{
            return 0;
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        if (endTime>0) {
            return endTime;
        }else{
            return 0;
        }
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getReservation() {
        if (reservation!=null&&reservation.length()!=0){
            return reservation;
        }else{

            return "- -";
        }
    }

    public void setReservation(String reservation) {
        this.reservation = reservation;
    }

    public int getState() {
        // -1 passes through because the adapter and the speech classes test for it as a blank row;
        // -2 and below read as 0.
        if (state>-2){
            return state;
        }else{
            return 0;
        }
    }

    public void setState(int state) {
        this.state = state;
    }
}
