/*
 * Holds the Socket.IO event names the app uses and builds a Socket.IO client socket for a given
 * URL. Each getInstance call replaces the stored socket with a new one; if creation fails, the
 * error is logged and the previously stored socket, or null on the first call, is returned.
 */
package com.fendazo.boardroom.utils.network;

import com.fendazo.boardroom.utils.LogUtil;

import io.socket.client.IO;
import io.socket.client.Socket;

public class JWebSocketClient {
    private static Socket socket;
    /**
     * Event names are plain mutable statics shared by all callers.
     */
    public static String Join = "join";
    public static String Command = "newCommand";
    public static String Broadcast = "broadcast";
    public static String ShowMedia = "showMedia";
    public static String InformShutdown = "informShutdown";
    public static String ShowNotification = "showNotification";
    public static String UpdateOverview = "updateOverview";
    public static String UpdateNotification = "updateNotification";
    public static String UpdateSoftware = "updateSoftware";
    public static String UpdateMeetingRoom = "updateMeetingRoom";
    public static String UpdateOpmMeetings = "updateOpmMeetings";
    public static String UpdateResources = "updateResources";
    public static Socket getInstance(String url) {
        try {
            socket = IO.socket(url);
        } catch (Exception e) {
            LogUtil.e("Socket", e.getMessage());
        }
        return socket;
    }
}
