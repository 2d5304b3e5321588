package com.fendazo.boardroom.allrooms.speech;

import java.util.ArrayList;

/**
 * One meeting to announce: its id, its times (seconds) and the names of the rooms it uses.
 */
public class SpeechBean {
    String meetingId;
    long startTime;
    long endTime;
    ArrayList<String> roomNameList;

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public ArrayList<String> getRoomNameList() {
        return roomNameList;
    }

    public void setRoomNameList(ArrayList<String> roomNameList) {
        this.roomNameList = roomNameList;
    }
}
