/*
 * Runs the admin console screen. It shows the cached room name, a live clock, device details (IP,
 * the id from DeviceUuidFactory, MAC, network state) and display toggles saved in the "Setting"
 * SharedPreferences. onCreate picks a layout, binds the views and restores the saved flags, and
 * checkbox listeners write each change back at once. onResume draws the clock and starts a
 * one-second handler loop that handleMessage keeps reposting. The buttons lead to the language
 * picker, settings, light setup, a reboot prompt, a return path or exit; exit logs the event,
 * broadcasts "action.exit", stops MyService and resets cached state.
 */
package com.fendazo.boardroom.set;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.allrooms.AllRoomStatusActivity;
import com.fendazo.boardroom.allrooms.MarqueTextView;
import com.fendazo.boardroom.loopservice.MyService;
import com.fendazo.boardroom.roomstatus.model.RoomStatus;
import com.fendazo.boardroom.utils.AndroidAdjustResizeBugFix;
import com.fendazo.boardroom.utils.AppUtil;
import com.fendazo.boardroom.utils.BaseActivity;
import com.fendazo.boardroom.utils.CustomDialogListener;
import com.fendazo.boardroom.utils.DeviceUtil;
import com.fendazo.boardroom.utils.DeviceUuidFactory;
import com.fendazo.boardroom.utils.DialogHelper;
import com.fendazo.boardroom.utils.ImmersiveNavigationController;
import com.fendazo.boardroom.utils.LightUtil;
import com.fendazo.boardroom.utils.LoadImgUtil;
import com.fendazo.boardroom.utils.LoopDataCache;
import com.fendazo.boardroom.utils.MyApplication;
import com.fendazo.boardroom.utils.NetStateCache;
import com.fendazo.boardroom.utils.StatusBar;
import com.fendazo.boardroom.utils.TimeUtil;
import com.fendazo.boardroom.utils.ToastUtil;
import com.fendazo.boardroom.utils.events.NewChangeBar;
import com.fendazo.boardroom.utils.events.NewLoadImageEvent;
import com.fendazo.boardroom.utils.network.NetworkHelper;
import com.fendazo.boardroom.utils.network.NetworkService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AdminLoginActivity extends BaseActivity implements View.OnClickListener {

    TextView tvTime, tvDate, tvWeek, tvBack, tvSettings,
        tvIP, tvNet, tvCode, tvMac, tvMacTilte, tvNetTilte,
        tvIPTilte, tvDeviceIdtitle, tvLanguagetext, tvExit;

    CheckBox swIsshow, swIsshowSub, swIsBigScreen, swIsLightMode;
    RelativeLayout layout;

    MarqueTextView tvRoomName;
    ImageView ivBackground, ivIcon;

    View btnSetLight, btnCollection, btnLanguage, btnSet, btnExit, btnReturn;
    String yourChoice;
    LinearLayout llReboot;

    StatusBar bar;
    TextView tvSetLight;

    String strNetabnormal;
    String strNetNormal;
    RoomStatus roomStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //不同横竖屏加载不同的布局
        int orientation = this.getResources().getConfiguration().orientation;
        // The layout is chosen once, from the orientation at creation time. Both layouts must
        // define every id looked up below, because the results are used without null checks; the
        // face-mode view is the only exception.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_admin_console_landscape);
        } else {
            setContentView(R.layout.activity_admin_console_portrait);
        }
        AndroidAdjustResizeBugFix.assistActivity(this);
        // Must run before tvNet is filled at the end of onCreate, which reads strNetNormal and
        // strNetabnormal.
        initString();

        tvIP = (TextView) findViewById(R.id.tv_ip);
        tvCode = (TextView) findViewById(R.id.tv_code);
        tvMac = (TextView) findViewById(R.id.tv_mac);
        tvNet = (TextView) findViewById(R.id.tv_net);
        swIsLightMode = (CheckBox) findViewById(R.id.isLightMode);

        btnCollection = findViewById(R.id.btn_collection);
        // The collection button is hidden and gets no click listener, so onClick never receives
        // it.
        btnCollection.setVisibility(View.GONE);

        btnSetLight = findViewById(R.id.btn_setLight);
        btnSetLight.setOnClickListener(this);

        btnLanguage = findViewById(R.id.btn_language);
        btnLanguage.setOnClickListener(this);

        btnSet = findViewById(R.id.btn_set);
        btnSet.setOnClickListener(this);

        btnExit = findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(this);

        btnReturn = findViewById(R.id.btn_back);
        btnReturn.setOnClickListener(this);

        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tvLanguagetext = (TextView) findViewById(R.id.tv_languageText);

        tvRoomName = (MarqueTextView) findViewById(R.id.tv_room_name);
        layout = findViewById(R.id.cl_parent);
        tvIPTilte = (TextView) findViewById(R.id.tv_iptitle);
        tvDeviceIdtitle = (TextView) findViewById(R.id.tv_deviceidtitle);
        tvMacTilte = (TextView) findViewById(R.id.tv_mactitle);
        tvNetTilte = (TextView) findViewById(R.id.tv_nettitle);

        ivBackground = (ImageView) findViewById(R.id.iv_background);
        tvSettings = (TextView) findViewById(R.id.tv_settings);
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvExit = (TextView) findViewById(R.id.tv_exit);

        tvRoomName.setSelected(true);
        llReboot = (LinearLayout) findViewById(R.id.ll_reboot);
        llReboot.setOnClickListener(this);

        bar = new StatusBar(this, layout);
        bar.setBottomStatus();

        //房间信息
        if (LoopDataCache.getInstance().getCacheRoom() != null) {
            roomStatus = LoopDataCache.getInstance().getCacheRoom();
        }
        if (roomStatus == null) {
            tvRoomName.setText("");
        } else {
            tvRoomName.setText(roomStatus.getName());
        }

        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        String address = sp.getString("address", "");
        // The default "中文" matches the first item of the language dialog and the default used by
        // MyBaseAdapter, so the label and the dialog's check mark agree when nothing has been
        // saved.
        String local = sp.getString("local", "中文");
        tvLanguagetext.setText(local);

        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        // The image loader is set up here, before the logo and background loads below.
        ImageLoader.getInstance().init(config);
        LoadImgUtil.loadLogoImg("", ivIcon);
        LoadImgUtil.loadBackgroundImg("", ivBackground);

        swIsshow = (CheckBox) findViewById(R.id.isShowALL);
        swIsshowSub = (CheckBox) findViewById(R.id.isShowSubscribe);
        //隐藏预定系统和显示全部预订
        swIsshow.setVisibility(View.GONE);
        swIsshowSub.setVisibility(View.GONE);
        swIsBigScreen = (CheckBox) findViewById(R.id.isBigScreen);//是否为大屏

        boolean isshow = sp.getBoolean("isShow", false);
        boolean isshowSub = sp.getBoolean("isShowSub", false);
        boolean isBigScreen = sp.getBoolean("isBigScreen", false);//大屏
        boolean isLightMode = sp.getBoolean("isLightMode", false);//灯光模式

        swIsshow.setChecked(isshow);
        swIsshowSub.setChecked(isshowSub);
        // The big-screen toggle is visible only when the stored isShow flag is true. Because the
        // isShow checkbox is hidden, that flag can only come from a value saved earlier.
        swIsBigScreen.setVisibility(isshow ? View.VISIBLE : View.GONE);
        swIsBigScreen.setChecked(isBigScreen);

        swIsLightMode.setChecked(isLightMode);

        View faceMode = findViewById(R.id.isFaceMode);
        if (faceMode != null) {
            faceMode.setVisibility(View.GONE);
        }

        // The listeners are attached after the setChecked calls above, so restoring the saved
        // states does not cause writes back to preferences.
        swIsshow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sh = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sh.edit();
                // Turning isShow on stores isShow=true, reveals the big-screen toggle and resets
                // isBigScreen to false. Calling setChecked(false) on that toggle can also fire its
                // own listener, which commits the same false value. Turning isShow off stores
                // false for both keys and hides the toggle.
                if (isChecked) {
                    edit.putBoolean("isShow", true);
                    swIsBigScreen.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    edit.putBoolean("isBigScreen", false);
                    swIsBigScreen.setChecked(false);
                } else {
                    edit.putBoolean("isShow", false);
                    edit.putBoolean("isBigScreen", false);
                    swIsBigScreen.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
                // commit writes synchronously, so the return button reads the new isBigScreen
                // value right away.
                edit.commit();
            }
        });

        // Mirrors the checkbox into isBigScreen, which the return button reads to decide where to
        // go.
        swIsBigScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sh = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sh.edit();
                if (isChecked) {
                    edit.putBoolean("isBigScreen", true);
                } else {
                    edit.putBoolean("isBigScreen", false);
                }
                edit.commit();
            }
        });

        swIsshowSub.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sh = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sh.edit();
                if (isChecked) {
                    edit.putBoolean("isShowSub", true);
                } else {
                    edit.putBoolean("isShowSub", false);
                }
                edit.commit();
            }
        });

        tvTime = findViewById(R.id.tv_time);
        tvDate = findViewById(R.id.tv_date);
        tvWeek = findViewById(R.id.tv_week);

        // These device values are read only once, at creation; nothing in this class refreshes
        // tvNet afterward.
        tvIP.setText(DeviceUtil.getIPAddress(mActivity));
        tvCode.setText(new DeviceUuidFactory(this).getDeviceUuid().toString());
        tvMac.setText(DeviceUtil.getMac(mActivity));
        tvNet.setText(DeviceUtil.isNetworkConnected(mActivity) ? strNetNormal : strNetabnormal);

    }

    /**
     * Loads the normal and abnormal network labels from resources, for use in the network status
     * line.
     */
    void initString() {
        strNetNormal = getResources().getString(R.string.netowrk_normal);
        strNetabnormal = getResources().getString(R.string.netowrk_abnormal);
    }

    @Override
    public void handleMessage(Message msg) {
        // 0x55221 marks a clock tick. Each handled tick posts the next one a second later, so one
        // started chain keeps running.
        if (msg.what == 0x55221) {
            String currentHour = TimeUtil.getTimeString(2);
            tvTime.setText(currentHour);//时间
            String currentDateString = TimeUtil.getCurrentDateString();
            String weekStr = TimeUtil.getWeekStr();
            // The date and weekday are joined with a single space.
            tvDate.setText(currentDateString + " " + weekStr);
            mHandler.sendEmptyMessageDelayed(0x55221, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs rather than else-if, but view ids are distinct, so at most
        // one branch matches a click.
        if (v.getId() == R.id.btn_language) {
            showSingleChoiceDialog();
        }

        if (v.getId() == R.id.btn_back) {
            SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
            boolean isBigScreen = sp.getBoolean("isBigScreen", false);
            // With isBigScreen set, the screen opens AllRoomStatusActivity and finishes with a
            // top-in/fade-out animation. Otherwise it just finishes and shows the previous screen
            // with the reverse animation.
            if (isBigScreen) {
                startActivity(new Intent(mActivity, AllRoomStatusActivity.class));
                finish();
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
            } else {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.anim_top_out);
            }
        }
        if (v.getId() == R.id.btn_exit) {
            // postInfo only enqueues an asynchronous request, so exitApp runs at once and the log
            // call may finish after the exit broadcast.
            postInfo();
            exitApp();
        }

        if (v.getId() == R.id.btn_set) {
            startActivity(new Intent(mActivity, SettingActivity.class));
        }

        if (v.getId() == R.id.btn_setLight) {
            startActivity(new Intent(mActivity, SetLightActivityMore.class));
        }

        if (v.getId() == R.id.ll_reboot) {
            // hideNavKey runs on both the yes and the no path, so navigation keys are hidden again
            // however the dialog closes.
            DialogHelper.showDialog(getResources().getString(R.string.admin_reboot_hint), new CustomDialogListener() {
                @Override
                public void onYesClicked() {
                    super.onYesClicked();
                    DeviceUtil.reboot(mActivity);
                    hideNavKey(mActivity);
                }

                @Override
                public void onNoClicked() {
                    super.onNoClicked();
                    hideNavKey(mActivity);
                }
            }, mActivity);
        }
    }

    /**
     * The body is empty, so the system back key does nothing. The screen is left through the
     * return, exit, language or reboot actions.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Takes every posted event type on the main thread, but only NewChangeBar and
     * NewLoadImageEvent cause any work.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object object) {
        if (object instanceof NewChangeBar) {
            AppUtil.controlBar(this, bar);
            bar.setBarVisibility(View.VISIBLE);
        }else if (object instanceof NewLoadImageEvent) {
            LoadImgUtil.loadLogoImg("", ivIcon);
            LoadImgUtil.loadBackgroundImg("", ivBackground);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        //时间处理
        String currentHour = TimeUtil.getTimeString(2);
        tvTime.setText(currentHour);//时间
        String currentDateString = TimeUtil.getCurrentDateString();
        String weekStr = TimeUtil.getWeekStr();
        tvDate.setText(currentDateString + " " + weekStr);
        startTimeRefresh();
        //控制bar
        AppUtil.controlBar(this, bar);
        bar.setBarVisibility(View.VISIBLE);
    }

    /**
     * Schedules the first tick 1000 ms ahead; handleMessage then keeps the loop going.
     */
    private void startTimeRefresh() {
        mHandler.sendEmptyMessageDelayed(0x55221, 1000);
    }


    /**
     * The position of each item is its index: 0 is "中文" and 1 is "English". The stored "local"
     * string must match one of these exactly for MyBaseAdapter to mark it.
     */
    private void showSingleChoiceDialog() {
        final String[] items = {"中文", "English"};//添加单选框的文本数组
        MyBaseAdapter myBaseAdapter = new MyBaseAdapter(this, items);//自定义适配器
        /**
         * 创建对话框
         */
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setAdapter(myBaseAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    // which is the tapped row index. The -1 guard keeps it from indexing items out
                    // of range.
                    if (which != -1) {
                        yourChoice = items[which];
                        tvLanguagetext.setText(items[which]);
                        edit.putString("local", items[which]);
                        edit.commit();
                    }
                    dialog.dismiss();
                    // The exit broadcast is sent and RouterActivity started whether or not a
                    // language was stored.
                    Intent intent = new Intent();
                    intent.setAction("action.exit");
                    sendBroadcast(intent);
                    Intent intent1 = new Intent(AdminLoginActivity.this, RouterActivity.class);
                    startActivity(intent1);
                }
            }).create();
        dialog.show();
        // Immersive navigation is applied to the dialog's window after show().
        ImmersiveNavigationController.apply(dialog.getWindow());
    }

    /**
     * 提交数据
     */
    public void postInfo() {
        // Sends a log record to the server that the console was left. With no stored address it
        // returns before building any request; for example, address "" means no network call.
        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        String address = sp.getString("address", "");
        String code = new DeviceUuidFactory(this).getDeviceUuid();
        String time = TimeUtil.getCurrentDateString() + " " + TimeUtil.getTimeString(2);
        // isLogin is always sent as 1 with this record.
        int isLogin = 1;
        if (address.equals("")) {
            return;
        }
        Retrofit commonRetrofit = NetworkHelper.getCommonRetrofit();
        NetworkService service = commonRetrofit.create(NetworkService.class);
        Call<ResponseBody> call = service.postInfo("SetLog",
            code, "退出OPM", time, DeviceUtil.packageName(this), isLogin);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // For an unsuccessful HTTP response, Retrofit's body() is null. The exception
                    // that follows is caught below, as are malformed JSON and I/O errors.
                    String result = response.body().string().trim();
                    JSONObject js = new JSONObject(result);
                    // optDouble returns NaN when "error" is missing, and NaN != 0 is true. So
                    // {"error":0} shows nothing, {"error":1,"msg":"x"} shows a toast with "x", and
                    // a reply without "error" also shows a toast with msg, or "" if msg is absent.
                    double aDouble = js.optDouble("error");
                    String msg = js.optString("msg");
                    if (aDouble != 0) {
                        ToastUtil.showToastWithImg("" + msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored without any message to the user.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Ends the kiosk session: it shows the system bar again, broadcasts "action.exit" to listening
     * components, stops MyService, clears NetStateCache and calls LightUtil.turnOnOrOff with 0. It
     * does not call finish itself.
     */
    public void exitApp() {
        DeviceUtil.showBar(this);
        Intent intent = new Intent();
        intent.setAction("action.exit");
        sendBroadcast(intent);
        Intent intent2 = new Intent(this, MyService.class);
        stopService(intent2);
        NetStateCache.getInstance().clear();
        LightUtil.getInstance().turnOnOrOff(0);
    }
}
