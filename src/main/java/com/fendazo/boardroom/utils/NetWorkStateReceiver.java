/*
 * Reacts to connectivity broadcasts by working out whether any network is connected, storing that
 * in NetStateCache and posting a NewChangeBar event on the default EventBus for subscribers. When
 * connected it also asks LoadImgUtil to retry pending images. On a move to connected from not
 * connected, or from no earlier reading, it starts MyService with a recovery action and logs the
 * step through PresetRecoveryDiagnostics.
 */
package com.fendazo.boardroom.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.fendazo.boardroom.loopservice.MyService;
import com.fendazo.boardroom.utils.events.NewChangeBar;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络状态变化监听器
 * 继承BroadcastReceiver
 * 实现onReceive()方法
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
    /**
     * Static so the previous reading survives across receiver instances in the process; it starts
     * null, so the first connected broadcast counts as a recovery.
     */
    private static Boolean lastConnected;


    /**
     * 自动重连服务
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive (Context context, Intent intent) {
        System.out.println("网络状态发生变化");
        //检测API是不是小于21
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //获得ConnectivityManager对象
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取ConnectivityManager对象对应的NetworkInfo对象
            //获取WIFI连接的信息
            android.net.NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            //获取移动数据连接的信息
            NetworkInfo dataNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // The three true branches reduce to: connected if Wi-Fi or mobile data is connected;
            // only when neither is does the cache go false, which also marks service and socket
            // down.
            if (wifiNetworkInfo.isConnected() && dataNetworkInfo != null && dataNetworkInfo.isConnected()) {
                NetStateCache.getInstance().setBoolNetworkStatus(true);
            } else if (wifiNetworkInfo.isConnected() && !(dataNetworkInfo != null && dataNetworkInfo.isConnected())) {
                NetStateCache.getInstance().setBoolNetworkStatus(true);
            } else if (!wifiNetworkInfo.isConnected() && dataNetworkInfo != null && dataNetworkInfo.isConnected()) {
                NetStateCache.getInstance().setBoolNetworkStatus(true);
            } else {
                NetStateCache.getInstance().setBoolNetworkStatus(false);
            }
        } else {
            System.out.println("API level 大于23");
            //获得ConnectivityManager对象
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取所有网络连接的信息
            Network[] networks = connMgr.getAllNetworks();
            //通过循环将网络信息逐个取出来
            StringBuilder sb = new StringBuilder();
            // Appends one piece per connected network, so an empty builder after the loop means
            // none is connected; this branch runs on API 21 and above.
            for (int i = 0; i < networks.length; i++) {
                //获取ConnectivityManager对象对应的NetworkInfo对象
                NetworkInfo networkInfo = connMgr.getNetworkInfo(networks[i]);
                if (networkInfo.isConnected()) {
                    sb.append(networkInfo.getTypeName() + "已连接");
                }
            }
            if (sb.toString().equals("")) {
                NetStateCache.getInstance().setBoolNetworkStatus(false);
            } else {
                NetStateCache.getInstance().setBoolNetworkStatus(true);
            }
        }
        NewChangeBar b = new NewChangeBar();
        EventBus.getDefault().post(b);

        // Read back from the cache so both API paths feed the same decision below.
        boolean connected = NetStateCache.getInstance().getBoolNetworkStatus();
        if (connected) {
            LoadImgUtil.retryPendingImages();
        }

        // Example: readings false, true, true start the service once, on the second broadcast; a
        // later false followed by true starts it again.
        if (connected && !Boolean.TRUE.equals(lastConnected)) {
            Intent recover = new Intent(context, MyService.class);
            recover.setAction("com.fendazo.boardroom.action.RECOVER_NETWORK");
            recover.putExtra("name", "network-recovered");
            // From Android 8.0 a background start must use startForegroundService, which requires
            // the service to call startForeground soon after it starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(recover);
            } else {
                context.startService(recover);
            }
            PresetRecoveryDiagnostics.lifecycle(context, "NetWorkStateReceiver", "receiver", "explicit-service-recovery");
        }
        // Updated after every broadcast, connected or not, so the next transition is measured from
        // this reading.
        lastConnected = connected;
    }
}
