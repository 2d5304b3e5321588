package com.fendazo.boardroom.roomstatus.model;

import java.util.ArrayList;

/**
 * One meeting room as the server sends it ("meetingRoom", or an entry of data.List), parsed with
 * fastjson. Field names follow the JSON keys. searchTimes is not in the JSON; DataParse sets it.
 */
public class RoomStatus {
    Integer ID;
    String Name;
    String CityName;
    ArrayList<Section> Sections;
    /**
     * Paths of the finish QR code and its background; "" when the room has none, never null.
     */
    String FinishQrCode = "";
    String FinishBackground = "";
    ArrayList<Long> searchTimes;

    public Integer getID() {
        return ID;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public ArrayList<Section> getSections() {
        return Sections;
    }

    public void setSections(ArrayList<Section> sections) {
        Sections = sections;
    }

    public String getFinishQrCode() {
        return FinishQrCode;
    }

    public void setFinishQrCode(String finishQrCode) {
        FinishQrCode = finishQrCode == null ? "" : finishQrCode;
    }

    public String getFinishBackground() {
        return FinishBackground;
    }

    public void setFinishBackground(String finishBackground) {
        FinishBackground = finishBackground == null ? "" : finishBackground;
    }

    public ArrayList<Long> getSearchTimes() {
        return searchTimes;
    }

    public void setSearchTimes(ArrayList<Long> searchTimes) {
        this.searchTimes = searchTimes;
    }
}
