/*
 * Shows one day's bookable room sections in two grids and lets the user select a contiguous range,
 * then reserves it with the login cached in LoginDataCache. onCreate picks the layout, loads
 * today's sections through requestData and starts an inactivity countdown; requestData rebuilds
 * the adapters, whose click listeners edit selection flags on the shared room96Sections list.
 * refreshSubmitButton records in the submit button's tag whether anything is selected. onClick
 * either routes to a login screen or calls doSubscribe, and a successful reservation reloads the
 * day. The countdown ends the screen through finish or qrExit, and a handler loop redraws the
 * clock every second while the activity is started.
 */
package com.fendazo.boardroom.subscribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fendazo.boardroom.R;
import com.fendazo.boardroom.login.LoginActivity;
import com.fendazo.boardroom.login.LoginEntryActivity;
import com.fendazo.boardroom.login.VerifyActivity;
import com.fendazo.boardroom.roomstatus.model.RoomStatus;
import com.fendazo.boardroom.roomstatus.model.Section;
import com.fendazo.boardroom.set.SettingActivity;
import com.fendazo.boardroom.subscribe.view.DividerItemDecoration;
import com.fendazo.boardroom.subscribe.view.MyRecyclerViewAdapter;
import com.fendazo.boardroom.utils.AppUtil;
import com.fendazo.boardroom.utils.BaseActivity;
import com.fendazo.boardroom.utils.CustomDialogListener2;
import com.fendazo.boardroom.utils.DeviceUuidFactory;
import com.fendazo.boardroom.utils.DialogHelper2;
import com.fendazo.boardroom.utils.ErrorPostUtil;
import com.fendazo.boardroom.utils.LoadImgUtil;
import com.fendazo.boardroom.utils.LogUtil;
import com.fendazo.boardroom.utils.LoginDataCache;
import com.fendazo.boardroom.utils.LoopDataCache;
import com.fendazo.boardroom.utils.MyApplication;
import com.fendazo.boardroom.utils.RoomStatusUtil;
import com.fendazo.boardroom.utils.StatusBar;
import com.fendazo.boardroom.utils.TimeUtil;
import com.fendazo.boardroom.utils.ToastUtil;
import com.fendazo.boardroom.utils.events.NewChangeBar;
import com.fendazo.boardroom.utils.events.NewLoadImageEvent;
import com.fendazo.boardroom.utils.events.NewLoopDataEvent;
import com.fendazo.boardroom.utils.events.NewResetEvent;
import com.fendazo.boardroom.utils.network.NetworkHelper;
import com.fendazo.boardroom.utils.network.NetworkService;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Network callbacks never touch the UI state they finish with directly; they post numbered
 * messages that handleMessage acts on.
 */
public class SubscribeActivity extends BaseActivity implements View.OnClickListener {

    public static final int EXTERNAL_STORAGE_REQ_CAMERA_CODE = 10;

    StatusBar bar;

    String facetoken;
    /**
     * Read again from LoginDataCache on every onResume; it picks the doSubscribe type both on
     * resume and on submit, and 820 also makes leaving go through qrExit.
     */
    int fromFlag; //817 手机号mobile   818 人脸识别face  820 扫码onetime
    /**
     * Null or blank means no user is logged in: the countdown panel stays hidden and submit routes
     * to a login screen instead of reserving.
     */
    String userId;

    float density;
    RecyclerView leftView;
    RecyclerView rightView;
    Button btnTimeLeft;
    Button btnTimeRight;
    ImageView ivBackground;


    TextView tvAM;
    TextView tvPM;
    TextView tvBack;
    TextView tvDate;
    TextView tvSelectDate;
    TextView tvSelectWeek;
    TextView tvTime;
    TextView tvWeek;
    TextView tvCountDown;  // 操作倒计时
    View btnReturn;  // 返回按钮
    View btnSubmit;  // 确定按钮
    TextView tvSubmit;
    TextView tvCountDownTile;

    /**
     * Every section of the loaded day; selection flags live on these objects, and both half lists
     * hold the same references, so a flag set through one list shows in the other.
     */
    ArrayList<Section> room96Sections;
    /**
     * First half of room96Sections, split at size()/2, backing the left grid; for 96 sections it
     * holds indices 0..47 and after12List holds 48..95.
     */
    ArrayList<Section> before12List;
    ArrayList<Section> after12List;
    MyRecyclerViewAdapter leftAdapter;
    MyRecyclerViewAdapter rightAdapter;

    ArrayList<View> lines;
    ArrayList<View> status;
    ArrayList<TextView> times;

    /**
     * True between onStart and onStop; the clock loop reposts itself only while it is true, and
     * the countdown's exit action runs only while it is true.
     */
    boolean activityCurrent;

    /**
     * Inactivity countdown; onStop cancels and nulls it, and restartCountDown replaces it so each
     * call starts from the full countDownTime.
     */
    CountDownTimer timer;



    RoomStatus roomStatus;

    /**
     * Built once in onCreate and reused; shown before each request and dismissed through handler
     * message 209442 on response or failure.
     */
    QMUITipDialog tipDialog;

    /**
     * Copied from LoginDataCache on each onResume; the mobile reservation path sends username and
     * password.
     */
    String mobile, username;
    String password;

    /**
     * Localized texts loaded once in initString; the tip dialog and the toasts read them later.
     */
    String strOperationTime;
    String strChooseTime;
    String YES;
    String strToasr;
    String No;
    String strLoading;
    String strResult;
    String strResult2;
    String strFace_permission;
    String strCamera_permission;
    String strToast5;

    /**
     * Length of the inactivity countdown in milliseconds, read from an integer resource and passed
     * straight to CountDownTimer.
     */
    Integer countDownTime;

    LinearLayout llCountDown;

    /**
     * Keeps the room-not-set dialog from stacking: set when isShowDailog or a reset event opens
     * it, cleared when its confirm button is pressed.
     */
    public boolean isShowDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must supply every view id looked up below, because the lookups are used
        // without null checks.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            setContentView(R.layout.activity_subscribe_landscape);

        } else {
            //竖屏
            setContentView(R.layout.activity_subscribe_portrait);

        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        // initString has to run before the tip dialog is built, since strLoading is its text;
        // initViews has to run before tvSelectDate is written.
        initString();
        initViews();

        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvAM = (TextView) findViewById(R.id.textView4);
        tvPM = (TextView) findViewById(R.id.textView5);
        // A long press on this view opens VerifyActivity.
        findViewById(R.id.view_hidebutton).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(mActivity, VerifyActivity.class);
                startActivity(intent);
                return true;
            }
        });

        tvCountDownTile = (TextView) findViewById(R.id.tv_countdown);

        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(strLoading)
                .create();

        // Loads today's sections; getParamDateString turns the date into the form the request
        // expects.
        String currentDate = TimeUtil.getCurrentDateString();
        String param = TimeUtil.getParamDateString(currentDate);  // 封装成post参数需要的
        requestData(param);
        // tvSelectDate is the selected-date state: onClick steps it one day at a time and
        // doSubscribe reads it back to build the reservation date.
        String currentDate2 = TimeUtil.getDate(System.currentTimeMillis());
        tvSelectDate.setText(currentDate2);
        tvSelectWeek.setText(TimeUtil.getWeek(currentDate2));
        // A broadcast with this action finishes the screen; the receiver is unregistered in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        //这里注册一个接收过滤器接收跨表广播
        intentFilter.addAction("closeSubscribeActivity");
        registerReceiver(receiver, intentFilter);

        // userId is still null here (onResume sets it), so the panel stays hidden while the timer
        // runs; when it ends with no QR login cached, onFinish closes the screen.
        restartCountDown();
    }


    /**
     * Finishes on any intent delivered; the filter registered in onCreate limits delivery to the
     * one action.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SubscribeActivity.this.finish();
        }
    };

    void initString() {
        strOperationTime = getResources().getString(R.string.subscribe_strOperationTime);
        strChooseTime = getResources().getString(R.string.subscribe_strChooseTime);
        YES = getResources().getString(R.string.confirm);
        strToasr = getResources().getString(R.string.subscribe_strToasr);
        No = getResources().getString(R.string.cancel2);
        strLoading = getResources().getString(R.string.loading_skip);
        strResult = getResources().getString(R.string.subscribe_strResult);
        strResult2 = getResources().getString(R.string.subscribe_strResult2);
        strFace_permission = getResources().getString(R.string.subscribe_face_permission);
        strCamera_permission = getResources().getString(R.string.subscribe_camera_permission);
        strToast5 = getResources().getString(R.string.rebind_skip);
        // Must be read before the first restartCountDown, which hands it to CountDownTimer.
        countDownTime = getResources().getInteger(R.integer.countDownTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks that a room id is saved and, if not, asks the user to open settings.
        isShowDailog();
        AppUtil.controlBar(this, bar);
        // Draws the clock at once; startTimeRefresh below keeps it updated every second.
        String timeStr = TimeUtil.getTimeString(2);
        tvTime.setText(timeStr);
        String dateStr = TimeUtil.getCurrentDateString();
        String weekStr = TimeUtil.getWeekStr();
        tvDate.setText(dateStr + " " + weekStr);
        tvWeek.setText(weekStr);

        // Login state is reread on every resume, so returning from LoginActivity or
        // LoginEntryActivity picks up the new user.
        userId = LoginDataCache.getInstance().getUsrId();
        mobile = LoginDataCache.getInstance().getMobile();
        username = LoginDataCache.getInstance().getUsername();
        password = LoginDataCache.getInstance().getPassword();
        fromFlag = LoginDataCache.getInstance().getFromFlag();

        // With no user cached, no timer is started here; since onStop nulls the timer, a
        // logged-out screen that comes back from the background runs no countdown.
        if (userId != null && !userId.trim().equals("")) {
            restartCountDown();
        }

        // A cached login submits the current selection right away, so slots picked before going to
        // log in are reserved on return; any other flag value does nothing.
        switch (fromFlag) {
            case 817:
                doSubscribe("mobile");
                break;
            case 818:
                doSubscribe("face");
                break;
            case 820:
                doSubscribe("otp");
                break;
        }
        startTimeRefresh();

    }

    @Override
    protected void onStart() {
        super.onStart();
        activityCurrent = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Exceptions from dismissing the dialog are swallowed so the lifecycle steps below still
        // run.
        try {
            if (tipDialog != null) {
                if (tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }

        activityCurrent = false;
        // 取消倒计时
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the cached login so the next instance starts logged out; the receiver registered
        // in onCreate is released here.
        LoginDataCache.getInstance().cleanCache();
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * EventBus delivers on the main thread; any posted object arrives here and the branches below
     * pick by its class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object message) {
        // NewLoopDataEvent is accepted but causes no action.
        if (message instanceof NewLoopDataEvent) {
        } else if (message instanceof NewResetEvent) {
            // A reset wipes the saved room id and sets isFirst, then offers SettingActivity unless
            // the dialog is already showing.
            clearIdAndFirst();
            if (!isShowDialog) {
                isShowDialog = true;
                DialogHelper2.showDialog(strToast5, new CustomDialogListener2() {
                    @Override
                    public void onYesClicked() {
                        super.onYesClicked();
                        Intent intent = new Intent(mActivity, SettingActivity.class);
                        startActivity(intent);
                        isShowDialog = false;
                    }
                }, mActivity);
            }
        } else if (message instanceof NewChangeBar) {
            // Reapplies the status bar settings to this screen's bar.
            AppUtil.controlBar(this, bar);
        } else if (message instanceof NewLoadImageEvent) {
            // Reloads the background image into ivBackground.
            LoadImgUtil.loadBackgroundImg("",  ivBackground);
        }


    }


    /**
     * Message codes are checked with separate ifs, so each message runs at most the one matching
     * branch.
     */
    @Override
    public void handleMessage(Message msg) {
        // Message 209441 only hides the navigation keys.
        if (msg.what == 209441) {
            hideNavKey(mActivity);
        }
        // Message 209442 ends a request: it dismisses the loading dialog and hides the navigation
        // keys.
        if (msg.what == 209442) {
            tipDialog.dismiss();
            hideNavKey(mActivity);
        }
        // Message 348705 redraws the time, date and week labels, then reposts itself after 1000 ms
        // while activityCurrent is true, which forms the once-a-second clock loop.
        if (msg.what == 348705) {
            String timeStr = TimeUtil.getTimeString(2);
            tvTime.setText(timeStr);
            String dateStr = TimeUtil.getCurrentDateString();

            String weekStr = TimeUtil.getWeekStr();
            tvDate.setText(dateStr + " " + weekStr);
            tvWeek.setText(weekStr);
            if (activityCurrent) {
                mHandler.sendEmptyMessageDelayed(348705, 1000);
            }
        }
        // Message 21841 comes from a confirmed qrExit and closes the screen.
        if (msg.what == 21841) {
            finish();
        }
        // Message 21842 follows a reservation that the server did not reject;
        // LoopDataCache.getCheck chooses which result text the toast shows, and the countdown
        // restarts.
        if (msg.what == 21842) {
            String resultStr = (LoopDataCache.getInstance().getCheck()) ? strResult2 : strResult;
            hideNavKey(mActivity);
            restartCountDown(); // 重置倒计时
            ToastUtil.showToastWithImg(resultStr);
        }

    }

    private void initViews() {
        llCountDown = (LinearLayout) findViewById(R.id.ll_count_down);
        // Stays hidden until restartCountDown finds a logged-in user.
        llCountDown.setVisibility(View.INVISIBLE);
        leftView = (RecyclerView) findViewById(R.id.rv_left);
        rightView = (RecyclerView) findViewById(R.id.rv_right);
        ivBackground = (ImageView) findViewById(R.id.iv_background);

        // Two columns per grid, so list position p sits in row p / 2.
        GridLayoutManager staggeredGridLayoutManager = new GridLayoutManager(mActivity, 2);
        staggeredGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        leftView.setLayoutManager(staggeredGridLayoutManager);

        GridLayoutManager staggeredGridLayoutManager2 = new GridLayoutManager(mActivity, 2);
        rightView.setLayoutManager(staggeredGridLayoutManager2);

        // One decoration instance serves both grids.
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this);
        rightView.addItemDecoration(mDividerItemDecoration);
        leftView.addItemDecoration(mDividerItemDecoration);

        tvTime = (TextView) findViewById(R.id.tv_time);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvWeek = (TextView) findViewById(R.id.tv_week);
        btnTimeLeft = (Button) findViewById(R.id.btn_time_left);
        btnTimeLeft.setOnClickListener(this);
        btnTimeRight = (Button) findViewById(R.id.btn_time_right);
        btnTimeRight.setOnClickListener(this);
        tvSelectDate = (TextView) findViewById(R.id.tv_select_date);
        tvSelectWeek = (TextView) findViewById(R.id.tv_select_week);

        // The first date shown is today, the earliest selectable day, so stepping back starts
        // disabled.
        btnTimeLeft.setEnabled(false);


        tvCountDown = (TextView) findViewById(R.id.tv_count_down);

        btnReturn = findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(this);
        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        // The status bar is attached to the root layout, and AppUtil.controlBar updates it on
        // resume and on NewChangeBar events.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.cl_parent);
        bar = new StatusBar(this, layout);
        bar.setBottomStatus();
        LoadImgUtil.loadBackgroundImg("", ivBackground);
    }

    // 设置时间变化
    private void startTimeRefresh() {
        // Starts the clock loop that handleMessage keeps going for message 348705.
        mHandler.sendEmptyMessageDelayed(348705, 1000);
    }

    private void restartCountDown() {
        // The countdown panel is visible only for a logged-in user, but the timer runs either way.
        if (userId != null && !userId.trim().equals("")) {
            llCountDown.setVisibility(View.VISIBLE);
        } else {
            llCountDown.setVisibility(View.INVISIBLE);
        }
        // Both branches build the same timer; the second first cancels the running one, so every
        // call restarts the full countDownTime.
        if (timer == null) {
            timer = new CountDownTimer(countDownTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows the remaining time, updated every 1000 ms.
                    String countDown = TimeUtil.getTimeString(millisUntilFinished);
                    tvCountDown.setText(countDown);
                }

                @Override
                public void onFinish() {
                    // The timeout toast appears even when stopped; the exit below runs only while
                    // the activity is started.
                    ToastUtil.showToastWithImg(strOperationTime);
                    if (activityCurrent) {
                        timer.cancel();
                        userId = null;

                        int flag = LoginDataCache.getInstance().getFromFlag();
                        String usrId = LoginDataCache.getInstance().getUsrId();
                        // A QR login with a cached user id must log out on the server first;
                        // qrExit closes the screen only when the server confirms.
                        if (820 == flag && !usrId.equals("")) {
                            qrExit();
                        } else {
                            // Any other login, or no login, closes at once with the slide-out
                            // animation.
                            finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.anim_bottom_out);
                        }
                    }
                }
            };
        } else {
            timer.cancel();
            timer = null;
            timer = new CountDownTimer(countDownTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String countDown = TimeUtil.getTimeString(millisUntilFinished);
                    tvCountDown.setText(countDown);
                }

                @Override
                public void onFinish() {
                    ToastUtil.showToastWithImg(strOperationTime);
                    if (activityCurrent) {
                        userId = null;
                        timer.cancel();

                        int flag = LoginDataCache.getInstance().getFromFlag();
                        String usrId = LoginDataCache.getInstance().getUsrId();
                        if (820 == flag && !usrId.equals("")) {
                            qrExit();
                        } else {
                            finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.anim_bottom_out);
                        }
                    }
                }
            };

        }
        timer.start();
    }

    @Override
    public void onClick(View view) {

        // Any click by a non-null user, including blank, resets the inactivity countdown before
        // the button is handled.
        if (userId != null) {
            restartCountDown();
        }


        // 日期选择，往左
        if (view.getId() == R.id.btn_time_left) {
            String currentSelect = tvSelectDate.getText().toString();
            currentSelect = TimeUtil.getBeforeDate(currentSelect);
            String weekNow = TimeUtil.getWeek(currentSelect);
            String maxDateStr = TimeUtil.getNext4DayDate();
            tvSelectDate.setText(currentSelect);
            tvSelectWeek.setText(weekNow);

            String currentDate = TimeUtil.getCurrentDateString();
            // 处理左按钮
            if (currentSelect.equals(currentDate)) {
                btnTimeLeft.setEnabled(false);
            } else {
                btnTimeLeft.setEnabled(true);
            }
            if (currentSelect.equals(maxDateStr)) {
                btnTimeRight.setEnabled(false);
            } else {
                btnTimeRight.setEnabled(true);
            }
            // Reloading rebuilds both half lists, so any selection on the previous day is dropped.
            String param = TimeUtil.getParamDateString(tvSelectDate.getText().toString());  // 封装成post参数需要的
            requestData(param);
        }
        // 日期选择，往右
        if (view.getId() == R.id.btn_time_right) {
            String currentSelect = tvSelectDate.getText().toString();
            String currentDate = TimeUtil.getCurrentDateString();
            currentSelect = TimeUtil.getNextDate(currentSelect);
            String weekNow = TimeUtil.getWeek(currentSelect);
            String maxDateStr = TimeUtil.getNext4DayDate();
            tvSelectDate.setText(currentSelect);
            tvSelectWeek.setText(weekNow);
            // 处理左按钮
            if (currentSelect.equals(currentDate)) {
                btnTimeLeft.setEnabled(false);
            } else {
                btnTimeLeft.setEnabled(true);
            }
            if (currentSelect.equals(maxDateStr)) {
                btnTimeRight.setEnabled(false);
            } else {
                btnTimeRight.setEnabled(true);
            }
            String param = TimeUtil.getParamDateString(tvSelectDate.getText().toString());  // 封装成post参数需要的
            requestData(param);
        }
        //   确定按钮
        if (view.getId() == R.id.btn_submit) {
            // The tag is written by refreshSubmitButton; before the first load it is null, and
            // Boolean.TRUE.equals treats that as inactive.
            boolean isActive = Boolean.TRUE.equals(btnSubmit.getTag());
            if (isActive) {

                if (userId == null || userId.trim().equals("")) {
                    // No user yet: the login type chooses the route; 4 only shows a toast, 2 does
                    // nothing, 1 opens LoginActivity and 0 or any other value opens
                    // LoginEntryActivity, after which onResume submits.
                    int type = LoopDataCache.getInstance().getLogintype();
                    switch (type) {
                        case 4:
                            goQrcodeActivity();
                            break;
                        case 2:
                            break;
                        case 1:
                            goLoginActivity();
                            break;
                        case 0:
                            goEntryActivity();
                            break;
                        default:
                            goEntryActivity();
                    }
                } else {
                    // Logged in: reserve through the path that matches how the user logged in;
                    // unknown flags do nothing.
                    switch (fromFlag) {
                        case 817:
                            doSubscribe("mobile");
                            break;
                        case 818:
                            doSubscribe("face");
                            break;
                        case 820:
                            doSubscribe("otp");
                            break;
                        default:
                            break;
                    }
                }
            } else {

                // Nothing is selected, so the user is asked to choose a time.
                ToastUtil.showToastWithImg(strChooseTime);


            }
        }
        // 返回按钮
        if (view.getId() == R.id.btn_return) {
            // Leaving clears the user and stops the countdown, then takes the same
            // QR-logout-or-finish route as a timeout.
            userId = null;
            if (timer != null) {
                timer.cancel();
            }


            int flag = LoginDataCache.getInstance().getFromFlag();
            String usrId = LoginDataCache.getInstance().getUsrId();
            if (820 == flag && !usrId.equals("")) {
                qrExit();
            } else {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.anim_bottom_out);
            }


        }
    }

    private void requestData(String date) {

        // Fetches the sections for one date and rebuilds both grids from them; date must be in the
        // form getParamDateString produces.
        NetworkService service = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        String deviceUuid = new DeviceUuidFactory(this).getDeviceUuid();
        System.out.println("deviceUUID:" + deviceUuid);

        tipDialog.show();
        // Copy of the call used only as context for error reporting.
        String request = "controllerpad/roomreserve.aspx?operate=Info&deviceId=" + deviceUuid + "&Date=" + date;
        Call<ResponseBody> padRooms = service.getPadRooms("Info", String.valueOf(deviceUuid), date);
        padRooms.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideNavKey(mActivity);
                mHandler.sendEmptyMessage(209442);
                // 解析
                try {
                    // ErrorPostUtil sees every parsed response first; error 1 shows the server
                    // message and leaves the grids from the previous load in place.
                    String string = response.body().string().trim();
                    JSONObject object = new JSONObject(string);
                    int error = object.optInt("error");
                    String msg = object.optString("msg");
                    ErrorPostUtil.checkErrorPost(error, SubscribeActivity.this, request, msg);
                    if (object.optInt("error") == 1) {
                        ToastUtil.showToastWithImg(msg);
                        return;
                    }
                    // Only the first entry of data.List is used; a missing key throws inside the
                    // try and is reported with code -1.
                    JSONObject d = object.optJSONObject("data");
                    JSONArray l = d.optJSONArray("List");
                    JSONObject o = l.optJSONObject(0);
                    String s1 = o.toString();
                    RoomStatus roomStatus = JSON.parseObject(s1, RoomStatus.class);
                    room96Sections = RoomStatusUtil.getRoom96Sections(roomStatus, date);
                    // An empty day returns early, leaving the earlier adapters and half lists
                    // untouched.
                    if (room96Sections.size() == 0) {
                        return;
                    }

                    // Split at size()/2: 96 sections give 48 and 48; an odd count n puts n/2
                    // rounded down on the left.
                    before12List = new ArrayList<>();
                    after12List = new ArrayList<>();

                    for (int i = 0; i < room96Sections.size(); i++) {
                        if (i < room96Sections.size() / 2) {
                            before12List.add(room96Sections.get(i));
                        } else {
                            after12List.add(room96Sections.get(i));
                        }
                    }

                    leftAdapter = new MyRecyclerViewAdapter(mActivity, before12List);
                    // Left positions equal room96Sections indices because the left list starts at
                    // index 0.
                    leftAdapter.setOnItemClickListener(new MyRecyclerViewAdapter.OnRecyclerItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {


                            // start and last are the first and last selected indices, -1 when none
                            // is selected; the branches below keep the selection one contiguous
                            // run.
                            restartCountDown(); // 重置倒计时
                            Section section = room96Sections.get(position);
                            int start = isHasSelected(room96Sections);
                            int last = isHasLastSelected(room96Sections);
                            // 已有选中状态
                            if (start >= 0) {
                                // preChecked stops the run before a reserved section: with start
                                // 10, a tap on 20 and 15 reserved, predicted is 14, the target
                                // becomes 14 and the toast explains the stop.
                                int predicted = preChecked(room96Sections, start, position);
                                if (predicted != -1) {
                                    position = predicted;
                                    ToastUtil.showToastWithImg(strToasr);
                                }

                                // Tapping the first selected section clears the selection; when
                                // the clamp moved the target onto start, a reserved neighbour is
                                // in the way and nothing changes.
                                if (start == position) {
                                    // 两个点相靠，则不处理
                                    if (predicted == position){
                                        return;
                                    }
                                    // 清除所有状态
                                    for (int i = 0; i < room96Sections.size(); i++) {
                                        room96Sections.get(i).setLocalSelectStatus(false);
                                    }

                                } else if (position > start) {
                                    // 先清除所有
                                    for (int i = 0; i < room96Sections.size(); i++) {
                                        room96Sections.get(i).setLocalSelectStatus(false);
                                    }
                                    // A target past the current end extends the run from start to
                                    // the target.
                                    if (position > last) {
                                        // 修改从start到pos的状态
                                        for (int i = start; i <= position; i++) {
                                            room96Sections.get(i).setLocalSelectStatus(true);

                                        }

                                    } else {
                                        // 两个点相靠，则修改点击的前一个
                                        if (position == predicted) {
                                            for (int i = start; i <= position; i++) {
                                                room96Sections.get(i).setLocalSelectStatus(true);

                                            }
                                        } else {
                                            for (int i = start; i <= position - 1; i++) {
                                                room96Sections.get(i).setLocalSelectStatus(true);
                                            }
                                        }

                                    }
                                } else if (position < start) {
                                    // 先清除所有
                                    for (int i = 0; i < room96Sections.size(); i++) {
                                        room96Sections.get(i).setLocalSelectStatus(false);
                                    }

                                    // A target before start extends the run backwards, keeping its
                                    // end: 10..12 with a tap on 5 gives 5..12 when nothing between
                                    // is reserved.
                                    for (int i = position; i < last + 1; i++) {
                                        room96Sections.get(i).setLocalSelectStatus(true);
                                    }
                                }

                            } else {
                                // 转换状态
                                section.setLocalSelectStatus(!section.isLocalSelectStatus());
                            }
                            // Both adapters refresh because one run can cross from the left grid
                            // into the right.
                            refreshSubmitButton();
                            leftAdapter.notifyDataSetChanged();
                            rightAdapter.notifyDataSetChanged();
                        }
                    });
                    leftView.setAdapter(leftAdapter);
                    leftAdapter.notifyDataSetChanged();

                    rightAdapter = new MyRecyclerViewAdapter(mActivity, after12List);
                    rightAdapter.setOnItemClickListener(new MyRecyclerViewAdapter.OnRecyclerItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {


                            restartCountDown(); // 重置倒计时
                            // Relies on before12List holding exactly 48 sections, meaning
                            // room96Sections holds 96; the logic below mirrors the left listener
                            // with this shifted index.
                            int rgPos = position + 48;  // 右侧列表在全天列表中的位置
                            Section section = room96Sections.get(rgPos);
                            int start = isHasSelected(room96Sections);
                            int last = isHasLastSelected(room96Sections);
                            // 已有选中状态
                            if (start >= 0) {
                                int predicted = preChecked(room96Sections, start, rgPos);
                                if (predicted != -1) {
                                    rgPos = predicted;
                                    ToastUtil.showToastWithImg(strToasr);
                                }

                                if (start == rgPos) {
                                   if (predicted == rgPos) {
                                        // 两个点相靠，则不处理
                                        return;
                                    } else {
                                        // 清除所有状态
                                        for (int i = 0; i < room96Sections.size(); i++) {
                                            room96Sections.get(i).setLocalSelectStatus(false);
                                        }

                                    }

                                } else if (rgPos > start) {
                                    // 先清除所有
                                    for (int i = 0; i < room96Sections.size(); i++) {
                                        room96Sections.get(i).setLocalSelectStatus(false);
                                    }
                                    if (rgPos > last) {
                                        // 修改从start到pos的状态
                                        for (int i = start; i <= rgPos; i++) {
                                            room96Sections.get(i).setLocalSelectStatus(true);

                                        }

                                    } else {
                                        // 两个点相靠，则修改点击的前一个
                                        if (rgPos == predicted) {
                                            for (int i = start; i <= rgPos; i++) {
                                                room96Sections.get(i).setLocalSelectStatus(true);

                                            }
                                        } else {
                                            for (int i = start; i <= rgPos - 1; i++) {
                                                room96Sections.get(i).setLocalSelectStatus(true);
                                            }
                                        }

                                    }
                                } else if (rgPos < start) {
                                    // 先清除所有
                                    for (int i = 0; i < room96Sections.size(); i++) {
                                        room96Sections.get(i).setLocalSelectStatus(false);
                                    }

                                    for (int i = rgPos; i < last + 1; i++) {
                                        room96Sections.get(i).setLocalSelectStatus(true);
                                    }
                                }

                            } else {
                                // 转换状态
                                section.setLocalSelectStatus(!section.isLocalSelectStatus());
                            }
                            refreshSubmitButton();
                            leftAdapter.notifyDataSetChanged();
                            rightAdapter.notifyDataSetChanged();
                        }
                    });
                    rightView.setAdapter(rightAdapter);
                    rightAdapter.notifyDataSetChanged();
                    // Called after every load so a fresh day with no selection shows the submit
                    // button inactive.
                    refreshSubmitButton();


                    // dayRelativeMinute / 15 gives the section index that is scrolled to: 570
                    // gives 38, which is under 48, so the left grid goes to 38; 840 gives 56, so
                    // the right grid goes to 56 - 48 = 8.
                    long dayRelativeMinute = TimeUtil.getDayRelativeMinute();
                    String cc = TimeUtil.getCurrentDateString3();
                    int time = ((int) dayRelativeMinute / 15);
                    // Only today's date scrolls to the current section; other days open at left
                    // index 32 and right index 4.
                    if (cc.equals(date)) {
                        if (time < 48) {
                            ((GridLayoutManager) leftView.getLayoutManager()).scrollToPositionWithOffset(time, 0);
                            ((GridLayoutManager) rightView.getLayoutManager()).scrollToPositionWithOffset(4, 0);
                        } else {
                            ((GridLayoutManager) leftView.getLayoutManager()).scrollToPositionWithOffset(32, 0);
                            ((GridLayoutManager) rightView.getLayoutManager()).scrollToPositionWithOffset(time-48, 0);
                        }
                    } else {
                        ((GridLayoutManager) leftView.getLayoutManager()).scrollToPositionWithOffset(32, 0);
                        ((GridLayoutManager) rightView.getLayoutManager()).scrollToPositionWithOffset(4, 0);

                    }
                } catch (Exception e) {
                    // A parse failure still dismisses the dialog and reports the exception text
                    // with code -1.
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209442);
                    ErrorPostUtil.checkErrorPost(-1, SubscribeActivity.this.mActivity, request, String.valueOf(e));
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure dismisses the dialog, shows the error text and reports it with
                // code -1.
                hideNavKey(mActivity);
                mHandler.sendEmptyMessage(209442);
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1, SubscribeActivity.this, request, t.getMessage());
            }
        });
    }

    /**
     * Collects selected sections in order across both halves and formats the first one's start
     * minutes; with no selection, or before any load, the exception path returns "".
     */
    private String getSelectStartTime() {
        try {
            ArrayList<Section> sections = new ArrayList<>();
            for (int i = 0; i < before12List.size(); i++) {
                Section curSection = before12List.get(i);
                if (curSection.isLocalSelectStatus()) {
                    sections.add(curSection);
                }
            }

            for (int j = 0; j < after12List.size(); j++) {
                Section afterSection = after12List.get(j);
                if (afterSection.isLocalSelectStatus()) {
                    sections.add(afterSection);
                }
            }

            return TimeUtil.getSubscribeTimeStr(sections.get(0).getStartMinutes());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same scan as getSelectStartTime, but formats the last selected section's end minutes; the
     * same cases return "".
     */
    private String getSelectEndTime() {
        try {
            ArrayList<Section> sections = new ArrayList<>();
            for (int i = 0; i < before12List.size(); i++) {
                Section curSection = before12List.get(i);
                if (curSection.isLocalSelectStatus()) {
                    sections.add(curSection);
                }
            }

            for (int j = 0; j < after12List.size(); j++) {
                Section afterSection = after12List.get(j);
                if (afterSection.isLocalSelectStatus()) {
                    sections.add(afterSection);
                }
            }

            return TimeUtil.getSubscribeTimeStr(sections.get(sections.size() - 1).getEndMinutes());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Must only be called after requestData has built both half lists; it styles the submit button
     * by whether any section is selected and stores that flag as its tag.
     */
    private void refreshSubmitButton() {
        boolean selectFlag = false;
        for (int i = 0; i < before12List.size(); i++) {
            Section curSection = before12List.get(i);
            if (curSection.isLocalSelectStatus()) {
                selectFlag = true;
            }
        }

        for (int j = 0; j < after12List.size(); j++) {
            Section afterSection = after12List.get(j);
            if (afterSection.isLocalSelectStatus()) {
                selectFlag = true;
            }
        }
        if (!selectFlag) {
            btnSubmit.setBackground(getResources().getDrawable(R.drawable.press_unactive));
            TextView submitText = (TextView) btnSubmit.findViewById(R.id.tv_submit);
            submitText.setTextColor(Color.parseColor("#696969"));
            ImageView imageView = (ImageView) btnSubmit.findViewById(R.id.iv_queren);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_dark_queren));
        } else {
            btnSubmit.setBackground(getResources().getDrawable(R.drawable.press_active));
            TextView submitText = (TextView) btnSubmit.findViewById(R.id.tv_submit);
            submitText.setTextColor(Color.parseColor("#99000000"));
            ImageView imageView = (ImageView) btnSubmit.findViewById(R.id.iv_queren);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_dark_queren));
        }
        btnSubmit.setTag(selectFlag);
    }

    /**
     * Opened for result with request code 816 and the slide-in animation.
     */
    private void goEntryActivity() {
        Intent intent = new Intent(mActivity, LoginEntryActivity.class);
        startActivityForResult(intent, 816);
        overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
    }

    /**
     * Opened for result with request code 817.
     */
    private void goLoginActivity() {
        Intent intent = new Intent(mActivity, LoginActivity.class);
        startActivityForResult(intent, 817);
    }

    /**
     * Login type 4 only shows a toast.
     */
    private void goQrcodeActivity() {
        ToastUtil.showToastWithImg(strFace_permission);
    }

    /**
     * Sends the reservation for the selected run on the date in tvSelectDate; type "face" or "otp"
     * sends userId, and any other type sends the cached username and password.
     */
    private void doSubscribe(String type) {
        NetworkService service = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        String deviceUuid = new DeviceUuidFactory(this).getDeviceUuid();
        System.out.println("deviceUUID:" + deviceUuid);

        String startTime = getSelectStartTime();
        // Keeps the first five characters, the length of "17:03", so it can be compared with the
        // formatted start time.
        String currentTimeStr = TimeUtil.getTimeString(2).substring(0, "17:03".length());
        String currentDate = TimeUtil.getCurrentDateString3();

        String endTime = getSelectEndTime();

        Date date = new Date(System.currentTimeMillis());

        String dateStr = TimeUtil.getParamDateString(tvSelectDate.getText().toString());
        // For today, a start earlier than now is raised to now; plain string order works because
        // both strings have the same fixed width, so 09:00 against 09:20 becomes 09:20.
        if (dateStr.equals(currentDate)) {
            if (startTime.compareTo(currentTimeStr) < 0) {
                startTime = currentTimeStr;
            }
        }

        tipDialog.show();

        // Both paths report every response to ErrorPostUtil; any error value other than 1,
        // including a missing key that optInt reads as 0, counts as success.
        if (type.equals("face") || type.equals("otp")) {
            String request = "controllerpad/roomreserve.aspx?operate=Reserve&deviceId=" + deviceUuid
                    + "&type=" + type + "&userID=" + userId + "&startDate=" + dateStr + "&startTime=" + startTime + "&endTime=" + endTime;
            Call<ResponseBody> faceSubscribe = service.doFaceSubscribe("Reserve", String.valueOf(deviceUuid), type, userId, dateStr, startTime, endTime);
            faceSubscribe.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    hideNavKey(mActivity);
                    mHandler.sendEmptyMessage(209442);
                    try {
                        String string = response.body().string().trim();
                        LogUtil.i("Subscribe_response", "---" + string);
                        JSONObject object = new JSONObject(string);
                        int errorCode = object.optInt("error");
                        ErrorPostUtil.checkErrorPost(errorCode, SubscribeActivity.this, request, string);
                        // On rejection this path returns without reloading; on success it posts
                        // 21842 and reloads so the new booking shows as reserved and the selection
                        // clears.
                        if (object.optInt("error") == 1) {
                            ToastUtil.showToastWithImg(object.optString("msg"));
                            return;
                        } else {
                            mHandler.sendEmptyMessage(21842);
                        }
                        requestData(dateStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(209442);
                        ErrorPostUtil.checkErrorPost(-1, SubscribeActivity.this.mActivity, request, String.valueOf(e));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideNavKey(mActivity);
                    mHandler.sendEmptyMessage(209442);
                    ToastUtil.showToastWithImg(t.getMessage());
                    ErrorPostUtil.checkErrorPost(-1, SubscribeActivity.this, request, t.getMessage());
                }
            });
        } else {
            // Unlike the face and otp path, this one reloads the day after a rejection as well as
            // after a success.
            String userName = username;
            String password = this.password;
            // 错误上报中不带明文密码
            String request = "controllerpad/roomreserve.aspx?operate=Reserve&deviceId=" + deviceUuid
                    + "&type=mobile&mobile=" + userName + "&password=***" + "&startDate=" + dateStr + "&startTime=" + startTime + "&endTime=" + endTime;
            Call<ResponseBody> userPost = service.doUserSubscribe("Reserve", String.valueOf(deviceUuid), "mobile", userName, password, dateStr, startTime, endTime);
            userPost.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    hideNavKey(mActivity);
                    mHandler.sendEmptyMessage(209442);
                    try {
                        String string = response.body().string().trim();

                        LogUtil.i("Subscribe_response", "password---" + string);

                        JSONObject object = new JSONObject(string);
                        int errorCode = object.optInt("error");
                        ErrorPostUtil.checkErrorPost(errorCode, SubscribeActivity.this, request, string);
                        if (object.optInt("error") == 1) {
                            ToastUtil.showToastWithImg(object.optString("msg"));
                        } else {
                            mHandler.sendEmptyMessage(21842);
                        }
                        requestData(dateStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(209442);
                        ErrorPostUtil.checkErrorPost(-1, SubscribeActivity.this.mActivity, request, String.valueOf(e));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideNavKey(mActivity);
                    mHandler.sendEmptyMessage(209442);
                    ToastUtil.showToastWithImg(t.getMessage());
                    ErrorPostUtil.checkErrorPost(-1, SubscribeActivity.this, request, t.getMessage());
                }
            });
        }
    }

    /**
     * Index of the first selected section, or -1 when none is selected.
     */
    private int isHasSelected(ArrayList<Section> sections) {
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            if (section.isLocalSelectStatus()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the last selected section, scanning from the end, or -1 when none is selected.
     */
    private int isHasLastSelected(ArrayList<Section> sections) {
        for (int i = sections.size() - 1; i >= 0; i--) {
            Section section = sections.get(i);
            if (section.isLocalSelectStatus()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans from left toward right inclusive, in either direction, for a section with a
     * reservation; it returns the index one step back toward left, or -1 if none: (10, 20) with 15
     * reserved gives 14, and (10, 3) with 6 reserved gives 7.
     */
    private int preChecked(ArrayList<Section> sections, int left, int right) {
        if (left < right) {
            for (int i = left; i <= right; i++) {
                if (sections.get(i).getReserve() != null) {
                    return i - 1;
                }
            }
        } else {
            for (int i = left; i >= right; i--) {
                if (sections.get(i).getReserve() != null) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    /**
     * Asks the server to end the QR session; the screen closes through message 21841 only when
     * code and data.userID are both 0, and missing values default to -1, so it stays open
     * otherwise.
     */
    public void qrExit(){
        NetworkService service = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        String deviceUuid = new DeviceUuidFactory(this).getDeviceUuid();

        Call<ResponseBody> qrScreenOut = service.getQrExit("logout", deviceUuid);
        String request = "/controllerpad/otp.aspx?operate=logout&deviceId=" + deviceUuid;
        qrScreenOut.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideNavKey(mActivity);
                try {
                    String string = response.body().string().trim();
                    JSONObject object = new JSONObject(string);
                    int errorCode = object.optInt("code", -1);
                    ErrorPostUtil.checkErrorPost(errorCode, SubscribeActivity.this, request, string);
                    String msg = object.optString("msg");
                    JSONObject data = object.optJSONObject("data");
                    int userID = data.optInt("userID", -1);
                    LogUtil.i("RoomStatusActivity", userID + " " + errorCode);
                    if (userID == 0 && errorCode == 0) {
                        mHandler.sendEmptyMessage(21841);
                    } else {
                        // A refused logout leaves the screen open and shows the server message.
                        ToastUtil.showToastWithImg(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorPostUtil.checkErrorPost(-1, SubscribeActivity.this.mActivity, request, String.valueOf(e));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideNavKey(mActivity);
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1, SubscribeActivity.this, request, t.getMessage());
            }
        });
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed(){}

    /**
     * Opens the settings dialog when no room id is saved, once until the user confirms it.
     */
    private void isShowDailog(){
        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        String roomId = sp.getString("roomId","");
        if (roomId.equals("")&&!isShowDialog){
            isShowDialog = true;
            DialogHelper2.showDialog(strToast5, new CustomDialogListener2() {
                @Override
                public void onYesClicked() {
                    super.onYesClicked();
                    Intent intent = new Intent(mActivity, SettingActivity.class);
                    startActivity(intent);
                    isShowDialog = false;
                }
            },mActivity);
        }

    }

    /**
     * commit writes synchronously, so the cleared room id is stored before the dialog that follows
     * can send the user to SettingActivity.
     */
    private void clearIdAndFirst() {
        SharedPreferences.Editor sp = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
        sp.putBoolean("isFirst",true);
        sp.putString("roomId","");
        sp.commit();
    }

}
