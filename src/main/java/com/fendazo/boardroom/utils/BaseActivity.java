/*
 * Common base for the app's screens. On create it keeps the display awake, hides the action bar,
 * sets up immersive navigation and registers a receiver that finishes the activity when the exit
 * broadcast arrives. Start and stop pair EventBus registration, and stop also releases the
 * navigation controller. Resume reapplies immersive mode, restores room data for the status screen
 * and restarts the screen-saver timer. Messages posted to mHandler go to the subclass's
 * handleMessage, and subclasses change behaviour through the three mNeed flags, which are read
 * only when the matching callback runs.
 */
package com.fendazo.boardroom.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.login.VerifyActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

// Activity基类
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate; the exit receiver and the hide-button listener use it.
     */
    public AppCompatActivity mActivity;
    public String LOG_TAG = "tag:" + getClass().getSimpleName();
    public Handler mHandler;
    public CountDownTimer timer;
    /**
     * ErrorHandle.restartAPP broadcasts the same literal "action.exit", so every live BaseActivity
     * finishes before the app restarts.
     */
    public static final String EXITACTION = "action.exit";
    private class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mActivity.finish();
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so each instance holds it for exactly
     * its created lifetime.
     */
    private ExitReceiver exitReceiver = new ExitReceiver();

    // 是否开启EventBus
    protected boolean mNeedEventBus = true;

    // 是否需要隐藏的功能
    protected boolean mNeedHideButton = true;

    //标记是否要开启屏保功能
    protected boolean mNeedScreenSaver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(DisplayAwakePolicy.requiredWindowFlags());
        // Created on the thread running onCreate, so messages are handled there and passed on to
        // the subclass's handleMessage.
        mHandler = new MyHandler(this);
        mActivity = this;
        ImmersiveNavigationController.install(this);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        IntentFilter filter=new IntentFilter();
        filter.addAction(EXITACTION);
        // One registration per onCreate; the matching unregisterReceiver in onDestroy must stay,
        // or the receiver outlives the activity.
        registerReceiver(exitReceiver,filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImmersiveNavigationController.install(this);

        // Registration in onStart pairs with unregistration in onStop; a failure, such as EventBus
        // rejecting a class with no subscriber methods, is logged instead of crashing.
        if (mNeedEventBus) {
            try {
                EventBus.getDefault().register(this);
            }catch(Exception exception){
                PresetRecoveryDiagnostics.exception(this, "eventbus-register", exception);
            }
        }
    }

    public void hideNavKey(Context context) {
        if (context instanceof Activity){
            ImmersiveNavigationController.apply((Activity) context);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        ImmersiveNavigationController.apply(this);
        // The match is a prefix of the simple class name, so any class whose name begins with
        // RoomStatusActivity also restores data here.
        if (this.getClass().getSimpleName().startsWith("RoomStatusActivity")) {
            boolean ready = RoomDataSnapshotStore.restoreIfNeeded(this, mHandler, "status-activity-resume");
            if (!ready) {
                RoomStatusLoadingView.show(this, "data-not-ready");
            }
        }
        if(mNeedScreenSaver){//需要屏保
            // A saver style of 0 leaves the screen saver off; otherwise any running timer is
            // cancelled first, so only one countdown exists.
            if (LoopDataCache.getInstance().getSaverStyle() != 0){//开启屏保
                if (timer != null) {
                    timer.cancel();
                }
                timer = DeviceUtil.setScreenSaver(null,this);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public abstract void handleMessage(Message msg);

    /**
     * The weak reference lets a destroyed activity be collected while messages are still queued;
     * those messages are then dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<BaseActivity> mActivity;

        MyHandler(BaseActivity activity) {
            mActivity = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity theActivity = mActivity.get();
            super.handleMessage(msg);
            if (theActivity != null) {
                theActivity.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onStop() {
        ImmersiveNavigationController.release(this);
        super.onStop();
        if (mNeedEventBus) {
            try {
                EventBus.getDefault().unregister(this);
            }catch(Exception exception){
                PresetRecoveryDiagnostics.exception(this, "eventbus-unregister", exception);
            }
        }
        // The timer is cleared only when the screen saver is enabled, matching the only case in
        // which onResume created it.
        if(mNeedScreenSaver && timer!=null){//关闭屏保
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 窗口获得焦点时隐藏导航栏
        if (hasFocus) {
            ImmersiveNavigationController.apply(this);
        }
    }

    /**
     * Call after the layout is set, since findViewById returns null before that and the long-press
     * link to VerifyActivity would be skipped.
     */
    protected void initHideButton() {
        if (mNeedHideButton) {
            View hideButton = findViewById(R.id.view_hidebutton);
            if (hideButton != null) {
                hideButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Intent intent = new Intent(mActivity, VerifyActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                        return true;
                    }
                });
            }
        }
    }

    protected void initImageLoader() {
        // ImageLoader is a process-wide singleton, so only the first activity to get here
        // configures it.
        boolean isInit = ImageLoader.getInstance().isInited();//判断Loader是否初始化过, 避免重复
        if (!isInit) {
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
            ImageLoader.getInstance().init(config);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(exitReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            // The warning appears only when a result exists and the first one is denied; an empty
            // grantResults array shows nothing.
            case 101: {//自动升级权限
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showToastWithImg("无法使用自动升级功能！！");
                }
            }
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
