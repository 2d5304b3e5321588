/*
 * Holds one user name for a reservation, with a plain getter and setter.
 */
package com.fendazo.boardroom.roomstatus.model;

public class Reserve {
    String UserName;

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }
}
