package com.fendazo.boardroom.utils;

/**
 * The user logged in on this device for booking. fromFlag tells how: 817 account/mobile, 818
 * face, 820 QR code (SubscribeActivity); 0 when nobody is logged in.
 */
public class LoginDataCache {

    String usrId = "";
    int fromFlag = 0;
    String username = "";
    String password = "";
    String mobile = "";

    public String getUsrId() {
        return usrId;
    }

    public void setUsrId(String usrId) {
        this.usrId = usrId;
    }

    public int getFromFlag() {
        return fromFlag;
    }

    public void setFromFlag(int fromFlag) {
        this.fromFlag = fromFlag;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Logs the user out: the strings go back to "" (callers compare usrId with "" unguarded) and
     * the flag to 0.
     */
    public void cleanCache() {
        usrId = "";
        fromFlag = 0;
        username = "";
        password = "";
        mobile = "";
    }

    //单例模式
    private static LoginDataCache cache;

    public static LoginDataCache getInstance() {
        if (cache == null) {
            cache = new LoginDataCache();
        }
        return cache;
    }
}
