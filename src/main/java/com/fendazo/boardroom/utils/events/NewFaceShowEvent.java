package com.fendazo.boardroom.utils.events;

/**
 * One recognised face for FaceShow: the avatar's image URI and the user's name.
 */
public class NewFaceShowEvent {
    private String avatar;
    private String username;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
