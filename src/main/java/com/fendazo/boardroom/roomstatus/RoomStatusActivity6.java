/*
 * Runs the style-6 room status screen, which shows the room name, background, logo, notifications
 * and an optional full-size media overlay, all filled from the LoopDataCache singleton and the
 * "Setting" SharedPreferences. onResume does a full refresh: it reloads a visible web view,
 * cancels the base-class timer, routes to another screen when the cached style is not 6, then
 * redraws the overlay, the text, the images and the notifications. EventBus events arriving on the
 * main thread re-run the same pieces one at a time. The activityStop flag, which onStart and
 * onStop keep up to date, blocks style switching while the screen is stopped. The isShowDialog
 * flag keeps the rebind dialog from being stacked.
 */
package com.fendazo.boardroom.roomstatus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendazo.boardroom.Display.DisplayWindow;
import com.fendazo.boardroom.R;
import com.fendazo.boardroom.allrooms.AllRoomStatusActivity;
import com.fendazo.boardroom.login.VerifyActivity;
import com.fendazo.boardroom.roomstatus.view.NoScrollWebView;
import com.fendazo.boardroom.set.SettingActivity;
import com.fendazo.boardroom.utils.AppUtil;
import com.fendazo.boardroom.utils.BaseActivity;
import com.fendazo.boardroom.utils.CustomDialogListener2;
import com.fendazo.boardroom.utils.DeviceUtil;
import com.fendazo.boardroom.utils.DeviceUuidFactory;
import com.fendazo.boardroom.utils.DialogHelper2;
import com.fendazo.boardroom.utils.ErrorPostUtil;
import com.fendazo.boardroom.utils.LoadImgUtil;
import com.fendazo.boardroom.utils.LogUtil;
import com.fendazo.boardroom.utils.LoopDataCache;
import com.fendazo.boardroom.utils.MyApplication;
import com.fendazo.boardroom.utils.PresetRecoveryDiagnostics;
import com.fendazo.boardroom.utils.RoomStatusLoadingView;
import com.fendazo.boardroom.utils.RouterUtil;
import com.fendazo.boardroom.utils.StatusBar;
import com.fendazo.boardroom.utils.events.NewChangeBar;
import com.fendazo.boardroom.utils.events.NewChangeSaverStyleEvent;
import com.fendazo.boardroom.utils.events.NewChangeStyleEvent;
import com.fendazo.boardroom.utils.events.NewLoadImageEvent;
import com.fendazo.boardroom.utils.events.NewLoopDataEvent;
import com.fendazo.boardroom.utils.events.NewNotifacationEvent;
import com.fendazo.boardroom.utils.events.NewResetEvent;
import com.fendazo.boardroom.utils.events.NewShowMediaEvent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomStatusActivity6 extends BaseActivity {

    StatusBar bar;
    /**
     * Set to true when the rebind dialog opens and cleared only by its yes button, so while the
     * dialog is up, later reset events clear preferences but open no second dialog.
     */
    boolean isShowDialog = false;
    ImageView ivIcon,ivBackground;
    RelativeLayout rlNotice;
    RelativeLayout rlParent;
    NoScrollWebView webview;
    TextView tvRoomName;
    DisplayWindow window;

    String strToast5;
    /**
     * True from onStop until the next onStart; while it is true, NewChangeStyleEvent is ignored.
     */
    boolean activityStop;

    public RoomStatusActivity6() {
        mNeedScreenSaver = true;
    }

    @Override
    protected void onCreate(Bundle sis) {
        super.onCreate(sis);
        setContentView(R.layout.activity_status6);
        hideNavKey(mActivity);
        SharedPreferences settings = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        boolean sonyIsBigScreen = settings.getBoolean("isBigScreen", false);
        strToast5 = getResources().getString(R.string.rebind_skip);
        // The big-screen activity is started on top without finishing this one, and initViews
        // still runs, so this screen stays in the back stack under it.
        if (sonyIsBigScreen) {
            LogUtil.i("BigScreen", "isBigScreen");
            Intent intent2 = new Intent(mActivity, AllRoomStatusActivity.class);
            startActivity(intent2);
        }
        initViews();
    }

    private void initViews() {
        ivIcon = findViewById(R.id.iv_icon);
        ivBackground = findViewById(R.id.iv_background);
        rlNotice = findViewById(R.id.rl_notice);
        webview = findViewById(R.id.webview);
        rlParent = findViewById(R.id.cl_parent);
        tvRoomName = findViewById(R.id.tv_room_name);

        // The same StatusBar instance is later handed to AppUtil.controlBar whenever a
        // NewChangeBar event arrives.
        bar = new StatusBar(this, rlParent);
        bar.setBottomStatus();

        View settings = findViewById(R.id.iv_set);
        initImageLoader();

        // The settings icon opens VerifyActivity with a slide-in-from-top animation instead of
        // going straight to settings.
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mActivity, VerifyActivity.class);
                startActivity(mIntent);
                overridePendingTransition(com.fendazo.boardroom.R.anim.anim_top_in, com.fendazo.boardroom.R.anim.fade_out);
            }
        });

        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        deviceUuidFactory.getDeviceUuid();
        sp.getString("address","");
    }

    private void loadWebView(String url) {
        // Colour 0 is fully transparent, so views behind the web view show through areas the page
        // leaves empty.
        webview.setBackgroundColor(0);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Passing true also deletes disk-cached files, so the next load fetches the page again.
        webview.clearCache(true);
        WebSettings webSettings = webview.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false); //可以播放自带视频等 音频
        // 开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.loadUrl(url);
    }

    /**
     * Only stops loading; the view is kept so onResume can reload it when the screen comes back.
     */
    private void exitWebView(){
        if(webview!=null){
            webview.stopLoading();
        }

    }

    private void loadImages() {
        ErrorPostUtil.postErrorInfo(this,getClass().getSimpleName()+"执行loadImages：loadImages");
        // If the image library is not initialised, the failure is reported and the current images
        // stay as they are.
        if (!ImageLoader.getInstance().isInited()) {
            ErrorPostUtil.postErrorInfo(this,getClass().getSimpleName()+"执行loadImagesImageLoader：未初始化");
            return;
        }
        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        String address = sp.getString("address","");
        String bgUrl = LoopDataCache.getInstance().getBackground();
        // Both URLs are the stored server address with the cached relative path appended, e.g.
        // address "A" and path "/bg.png" give "A/bg.png".
        LoadImgUtil.loadBackgroundImg(address+bgUrl, ivBackground);
        String logoUrl = LoopDataCache.getInstance().getLogo();
        LoadImgUtil.loadLogoImg(address+logoUrl, ivIcon);
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden web view is left alone; only a visible one is refreshed when the screen comes
        // back.
        if (webview != null && webview.getVisibility() == View.VISIBLE) {
            webview.reload();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        //检查主题是否切换
        int style = LoopDataCache.getInstance().getStyle();
        if(style != 6){
            RouterUtil.router(this,style);
        }
        showWindow();
        // Any exception from the text, image or notification refresh goes to
        // PresetRecoveryDiagnostics, so a failure here does not break onResume.
        try {
            //加载文字信息
            if (LoopDataCache.getInstance().getCacheRoom() != null) {
                loadStatusData();
            }
            loadImages();
            DeviceUtil.setViewNotification(this, rlNotice);

        } catch (Exception e) {
            PresetRecoveryDiagnostics.exception(this,"status-operation",e);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        activityStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityStop = true;
        exitWebView();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Receives every posted event type and dispatches by instanceof; it runs on the main thread,
     * so each branch can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        if (event instanceof NewLoopDataEvent) {
            if (LoopDataCache.getInstance().getCacheRoom() != null) {
                try {
                    loadStatusData();
                } catch (Exception e) {
                    RoomStatusLoadingView.handle(this,"status-event",e);
                }
            }
        } else if (event instanceof NewNotifacationEvent) {
            DeviceUtil.setViewNotification(this, rlNotice);
        } else if (event instanceof NewLoadImageEvent) {
            loadImages();
        } else if (event instanceof NewResetEvent) {
            // Preferences are cleared on every reset event, even when the dialog is already
            // showing and none is added.
            clearIdAndFirst();
            if (!isShowDialog){
                isShowDialog = true;
                DialogHelper2.showDialog(strToast5, new CustomDialogListener2(){
                    @Override
                    public void onYesClicked() {
                        super.onYesClicked();
                        Intent mIntent = new Intent(mActivity, SettingActivity.class);
                        startActivity(mIntent);
                        isShowDialog = false;
                    }
                },mActivity);
            }
        } else if (event instanceof NewChangeStyleEvent) { //切换界面
            // A stopped screen does not route; the next onResume compares the cached style anyway.
            if(activityStop){
                return;
            }
            NewChangeStyleEvent newEvent = (NewChangeStyleEvent)event;
            int style = newEvent.getStyle();
            if(style == 6){
                return;
            }
            RouterUtil.router(this,style);
        } else if (event instanceof NewChangeBar) {
            AppUtil.controlBar(this, bar);
        } else if (event instanceof NewChangeSaverStyleEvent){
            // 屏保样式切换在此界面无需处理
        } else if (event instanceof NewShowMediaEvent) {
            showWindow();
        }
    }


    /**
     * 显示播放界面
     */
    void showWindow() {
        // A null list leaves any current overlay unchanged. An empty list removes the overlay. A
        // non-empty list creates one full-size window on rlParent the first time and refreshes its
        // items on every call.
        ArrayList<Map> addlist=LoopDataCache.getInstance().getAdList();

        if(addlist==null){
            return;
        }
        if(addlist.size()>0){
            if(window==null){
                window=new DisplayWindow(this);
                window.createWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, rlParent, 0);
            }
            window.setAdapter(addlist);
        }else{
            if(window!=null){
                window.removeWindow(rlParent);
                window= null;
            }
        }
    }

    /**
     * 加载界面需要更新的数据
     */
    void loadStatusData() {
        LoopDataCache loopDataCache = LoopDataCache.getInstance();
        if (loopDataCache == null) {
            return;
        }
        // The name is only set when it differs from the cached one, so repeated loop-data events
        // with the same room leave the TextView untouched.
        String name = tvRoomName.getText().toString();
        if (!name.equals(loopDataCache.getCacheRoom().getName())) {
            tvRoomName.setText(loopDataCache.getCacheRoom().getName());
        }
    }


    /**
     * Opens the rebind dialog when no room id is stored and no dialog is already open; the yes
     * button opens SettingActivity.
     */
    private void isShowDailog(){
        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        String roomId = sp.getString("roomId","");
        if(roomId .equals("") && isShowDialog == false){
            isShowDialog = true;
            DialogHelper2.showDialog(strToast5, new CustomDialogListener2(){
                @Override
                public void onYesClicked() {
                    super.onYesClicked();
                    Intent mIntent = new Intent(mActivity, SettingActivity.class);
                    startActivity(mIntent);
                    isShowDialog = false;
                }
            },mActivity);
        }
    }


    private void clearIdAndFirst() {
        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFirst",true);
        editor.putString("roomId","");
        // commit writes synchronously, so the cleared room id and the first-run flag are stored
        // before the dialog or SettingActivity can read them.
        editor.commit();
    }
}
