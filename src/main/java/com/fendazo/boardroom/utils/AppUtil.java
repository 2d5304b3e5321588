/*
 * Shared view helpers: setShow toggles the info and reservation panels from flags in
 * LoopDataCache, and controlBar fills a StatusBar from NetStateCache, the cached room, the current
 * light color and the device uuid. controlBar expects the bar's container to hold TextViews at
 * child indexes 0 to 3.
 */
package com.fendazo.boardroom.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * AppUtil 通用的方法
 */

public class AppUtil {

    public static void setShow(LinearLayout llInfo, LinearLayout llReserve){
        boolean isInfoShow = LoopDataCache.getInstance().getOverview();
        boolean isReserveShow = LoopDataCache.getInstance().getReserve();
        if (isInfoShow){
            llInfo.setVisibility(View.VISIBLE);
        } else {
            llInfo.setVisibility(View.GONE);
        }
        if (isReserveShow){
            llReserve.setVisibility(View.VISIBLE);
        } else {
            llReserve.setVisibility(View.GONE);
        }
    }


    public static void controlBar(Context context, StatusBar bar) {
        if (bar == null){
            return;
        }
        LinearLayout container = bar.getContainer();

        // The bar is hidden only when all four flags are true; otherwise the first failing flag in
        // the order network, service, socket, time picks the code, so with the network up and the
        // service down the text is "v" plus DeviceUtil.packageName(context) plus "  Error-102".
        if (NetStateCache.getInstance().getBoolNetworkStatus() && NetStateCache.getInstance().getBoolSocketStatus() && NetStateCache.getInstance().getBooleSrviceStatus() && NetStateCache.getInstance().getBooltimeStatus()) {
            bar.setBarVisibility(View.GONE);
        } else {
            String version = "v" + DeviceUtil.packageName(context);
            if (!NetStateCache.getInstance().getBoolNetworkStatus()) {
                version += "  Error-101";
            } else if (!NetStateCache.getInstance().getBooleSrviceStatus()) {
                version += "  Error-102";
            } else if (!NetStateCache.getInstance().getBoolSocketStatus()) {
                version += "  Error-103";
            } else if (!NetStateCache.getInstance().getBooltimeStatus()) {
                version += "  Error-104";
                // A time failure also marks the service status false, so on the next call, unless
                // that flag is set back, the service check matches first and Error-102 is shown.
                NetStateCache.getInstance().setBooleSrviceStatus(false);
            }
            ((TextView) container.getChildAt(0)).setText(version);
            ((TextView) container.getChildAt(1)).setText(NetStateCache.getInstance().getStrNetworkStatus());
            ((TextView) container.getChildAt(2)).setText(NetStateCache.getInstance().getStrServiceStatus());
            bar.setBarVisibility(View.VISIBLE);
        }

        //房间号
        String title = null;
        // The room line below is updated even when the bar is hidden, and "暂无" is shown when no
        // room is cached.
        if (LoopDataCache.getCache() != null && LoopDataCache.getCache().getCacheRoom() != null) {
            title = "" + LoopDataCache.getCache().getCacheRoom().getID();
        }
        if (title == null) {
            title = "暂无";
        }

        //设置底部信息（灯光、房间号、设备后4位）
        DeviceUuidFactory factory = new DeviceUuidFactory(context);
        String uuid = factory.getDeviceUuid();
        // substring keeps the last four characters of the uuid, so the uuid must be at least four
        // characters long.
        String s = LightUtil.getInstance().getNowColor() + "  " + title +  "  " + uuid.substring(uuid.length() - 4);
        ((TextView) container.getChildAt(3)).setText(s);
    }
}
