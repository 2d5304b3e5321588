/*
 * Tracks network, service, socket and booltimeStatus flags in one shared instance, all starting
 * true. Setters cascade downward: marking the network down also marks service and socket down, and
 * marking the service down marks the socket down, while setting a flag to true changes only that
 * flag. The two string getters turn the network and service flags into status labels.
 */
package com.fendazo.boardroom.utils;

public class NetStateCache {

    //网络连接状态
    boolean boolNetworkStatus = true;

    public String getStrNetworkStatus() {
        if (boolNetworkStatus) {
            return "网络状态:" + "已连接";
        } else {
            return "网络状态:" + "未连接";
        }
    }

    public boolean getBoolNetworkStatus() {
        return boolNetworkStatus;
    }

    public void setBoolNetworkStatus(boolean boolNetworkStatus) {
        this.boolNetworkStatus = boolNetworkStatus;
        // Example: false clears socket, then service, whose setter clears socket again; true
        // leaves service and socket as they were.
        if (!boolNetworkStatus) {
            setBoolSocketStatus(false);
            setBooleSrviceStatus(false);
        }
    }

    //服务连接状态
    boolean boolServiceStatus = true;
    public String getStrServiceStatus() {
        if (boolServiceStatus) {
            return "服务连接状态:" + "已连接";
        } else {
            return "服务连接状态:" + "未连接";
        }
    }
    public boolean getBooleSrviceStatus() {
        return boolServiceStatus;
    }

    public void setBooleSrviceStatus(boolean connectStatus) {
        this.boolServiceStatus = connectStatus;
        if (!connectStatus) {
            setBoolSocketStatus(false);
        }
    }

    //存入短连接socket的状态
    boolean boolSocketStatus = true;

    public boolean getBoolSocketStatus() {
        return boolSocketStatus;
    }

    public void setBoolSocketStatus(boolean boolSocketStatus) {
        this.boolSocketStatus = boolSocketStatus;
    }

    boolean booltimeStatus = true;

    public boolean getBooltimeStatus() {
        return booltimeStatus;
    }

    public void setBooltimeStatus(boolean booltimeStatus) {
        this.booltimeStatus = booltimeStatus;
    }

    //单例
    private static NetStateCache cache;
    public static NetStateCache getInstance(){
        if (cache == null){
            cache = new NetStateCache();
        }
        return cache;
    }

    /**
     * Drops the shared instance; the object it is called on keeps its flags, and the next
     * getInstance() returns a fresh one with every flag true.
     */
    public void clear(){
        cache = null;
    }
}
