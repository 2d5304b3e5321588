/*
 * Drives a single meeting room's status screen: room name, address, the meeting in progress, the
 * list of coming meetings, a live clock, and background and logo images. All room data comes from
 * the LoopDataCache singleton; loadStatusData renders it into the views, and runs on resume, on
 * each NewLoopDataEvent from polling, and from controlAd. The extend and finish buttons first open
 * a login screen and record the wanted action in backState; onResume performs it once a user id is
 * present, then resets backState. The three Retrofit requests post a dismiss message back to
 * mHandler on completion. handleMessage also runs a clock tick that re-posts itself every second
 * until onStop sets activityStop.
 */
package com.fendazo.boardroom.roomstatus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.allrooms.AllRoomStatusActivity;
import com.fendazo.boardroom.allrooms.MarqueTextView;
import com.fendazo.boardroom.login.LoginEntryActivity;
import com.fendazo.boardroom.roomstatus.adapter.MeetListAdapter;
import com.fendazo.boardroom.roomstatus.model.RoomStatus;
import com.fendazo.boardroom.roomstatus.model.Section;
import com.fendazo.boardroom.roomstatus.view.NoScrollWebView;
import com.fendazo.boardroom.saver.ScreenSaverActivity;
import com.fendazo.boardroom.set.SettingActivity;
import com.fendazo.boardroom.subscribe.SubscribeActivity;
import com.fendazo.boardroom.utils.AppUtil;
import com.fendazo.boardroom.utils.ArrayListUtil;
import com.fendazo.boardroom.utils.BaseActivity;
import com.fendazo.boardroom.utils.CustomDialogListener;
import com.fendazo.boardroom.utils.CustomDialogListener2;
import com.fendazo.boardroom.utils.DensityUtil;
import com.fendazo.boardroom.utils.DeviceUtil;
import com.fendazo.boardroom.utils.DeviceUuidFactory;
import com.fendazo.boardroom.utils.DialogHelper;
import com.fendazo.boardroom.utils.DialogHelper2;
import com.fendazo.boardroom.utils.ErrorPostUtil;
import com.fendazo.boardroom.utils.LoadImgUtil;
import com.fendazo.boardroom.utils.LogUtil;
import com.fendazo.boardroom.utils.LoginDataCache;
import com.fendazo.boardroom.utils.LoopDataCache;
import com.fendazo.boardroom.utils.MyApplication;
import com.fendazo.boardroom.utils.PresetRecoveryDiagnostics;
import com.fendazo.boardroom.utils.RoomStatusLoadingView;
import com.fendazo.boardroom.utils.RoomStatusUtil;
import com.fendazo.boardroom.utils.RouterUtil;
import com.fendazo.boardroom.utils.StatusBar;
import com.fendazo.boardroom.utils.TimeUtil;
import com.fendazo.boardroom.utils.ToastUtil;
import com.fendazo.boardroom.utils.events.NewChangeBar;
import com.fendazo.boardroom.utils.events.NewChangeSaverStyleEvent;
import com.fendazo.boardroom.utils.events.NewChangeStyleEvent;
import com.fendazo.boardroom.utils.events.NewLoadImageEvent;
import com.fendazo.boardroom.utils.events.NewLoopDataEvent;
import com.fendazo.boardroom.utils.events.NewNotifacationEvent;
import com.fendazo.boardroom.utils.events.NewResetEvent;
import com.fendazo.boardroom.utils.events.NewShowMediaEvent;
import com.fendazo.boardroom.utils.network.NetworkHelper;
import com.fendazo.boardroom.utils.network.NetworkService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so that initViews can register the activity itself on each
 * clickable layout; onClick then dispatches by view id.
 */
public class RoomStatusActivity extends BaseActivity implements View.OnClickListener {
    TextView tvOver;
    TextView tvBook;
    TextView tvSignIn;
    MarqueTextView tvStatus;
    LinearLayout llFinish;
    LinearLayout llSignIn;
    LinearLayout llSubscribe;
    LinearLayout llYanchang;
    RelativeLayout rlNotice;
    ImageView ivIcon;
    LinearLayout llAllrooms;
    RelativeLayout rlQrcode;
    RelativeLayout rlFinshQrcode;
    ImageView ivFinishQRCode;
    ImageView ivFinishQRCodeBg;
    MarqueTextView tvRoomName;
    TextView tvPerson;
    LinearLayout llPerson;
    TextView tvMeetTime;
    TextView tvTime;
    LinearLayout llMeetState;
    TextView tvWeek;
    TextView tvDay;
    ImageView ivBackground;
    ImageView ivQRCode;
    TextView tvQRCodeText;
    TextView tvExpandText;
    TextView tvDate;
    LinearLayout llFunction;
    LinearLayout llMeetTime;
    TextView tvLine;
    TextView tvBusy;
    TextView tvFree;
    TextView tvAdress;
    TextView tvMeetNum;
    ListView listView;
    LinearLayout llAddress;
    RelativeLayout layout;

    /**
     * Built in onCreate with strLoading as its text, shown at the start of each request, and
     * dismissed only through the handler message posted by the request callbacks.
     */
    QMUITipDialog tipDialog;
    /**
     * Shared by isShowDailog and the NewResetEvent branch so the rebind prompt is shown at most
     * once at a time; only the dialog's Yes handler sets it back to false.
     */
    boolean isShowDialog = false;
    /**
     * Last list given to the adapter; it starts null and each loadStatusData compares it with the
     * freshly computed list, so the adapter is replaced only when the sections change.
     */
    ArrayList<Section> showList;
    TextView tvMeetContent;

    NoScrollWebView webview;
    /**
     * Refreshed from LoopDataCache.getCacheRoom() in onResume and on NewLoopDataEvent;
     * loadStatusData and the extend, finish and sign-in requests read the current section from it.
     */
    RoomStatus roomStatus;

    /**
     * All of these labels are read once by initString; strRoomFree is used both as the status line
     * and as the meeting-content text when no meeting is coming.
     */
    String strRoomFree;
    String strRoomFree2;
    String strIsChecked;
    String strMeetingChecked;
    String strExtend;
    String strmins;
    String strmeets;
    String strToast4, strToast5;
    String strLoading;
    String strWarnFinish, strWarnExtend, strWarnCheckin, strSkip;
    StatusBar bar;
    public int backState = 0;//登录返回后要执行的操作：1 延长，2 结束
    /**
     * Set false in onStart and true in onStop; while true, the clock tick stops re-posting itself
     * and style and screen-saver events are ignored.
     */
    boolean activityStop;

    /**
     * Sets the mNeedScreenSaver flag inherited from BaseActivity before any lifecycle callback
     * runs; the flag takes effect in the base class.
     */
    public RoomStatusActivity() {
        mNeedScreenSaver = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        hideNavKey(mActivity);
        initString();
        SharedPreferences sharedPreferences = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        boolean isBigScreen = sharedPreferences.getBoolean("isBigScreen", false);
        // On a big-screen device the all-rooms screen is started on top, but this activity is not
        // finished and still sets up its own views below.
        if (isBigScreen) {
            LogUtil.i("BigScreen", "isBigScreen");
            Intent intent1 = new Intent(mActivity, AllRoomStatusActivity.class);
            startActivity(intent1);
        }
        initViews();
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(strLoading)
                .create();
    }

    /**
     * Loads every label from string resources in one place, so later text comparisons in
     * loadStatusData match against the same strings that were set.
     */
    void initString() {
        strRoomFree = getResources().getString(R.string.roomstates_6hours_nomeeting);
        strRoomFree2 = getResources().getString(R.string.roomstates_reserveable);
        strIsChecked = getResources().getString(R.string.roomstates_checkined);
        strMeetingChecked = getResources().getString(R.string.roomstates_checkin);
        strExtend = getResources().getString(R.string.extend);
        strmins = getResources().getString(R.string.minutes);
        strToast4 = getResources().getString(R.string.checkin_skip);
        strToast5 = getResources().getString(R.string.rebind_skip);
        strLoading = getResources().getString(R.string.loading_skip);
        strWarnFinish = getResources().getString(R.string.finish_warn);
        strWarnExtend = getResources().getString(R.string.extend_warn);
        strWarnCheckin = getResources().getString(R.string.checkin_warn);
        strmeets = getResources().getString(R.string.roomstates_hint);
        strSkip = getResources().getString(R.string.status_skip);
    }

    /**
     * Renders roomStatus and the cached room into the views. It needs a cached room:
     * getCacheRoom().getName() throws when the cache holds none, which is why the callers in
     * onResume and onMessageEvent wrap it in try/catch. Each text view is written only when its
     * text differs, so a poll that returns identical data leaves those views untouched.
     */
    void loadStatusData() {
        Section roomCurrentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        Section roomNextSection = RoomStatusUtil.getRoomNextSection(roomStatus);
        ArrayList<Section> showList2 = RoomStatusUtil.getRoomSectionList(roomStatus);
        LoopDataCache loopDataCache = LoopDataCache.getInstance();
        // Stops before any view is touched if the singleton is not available.
        if (loopDataCache == null) {
            return;
        }

        if (!tvRoomName.getText().toString().equals(loopDataCache.getCacheRoom().getName())) {
            tvRoomName.setText(loopDataCache.getCacheRoom().getName());
        }
        // The address row is hidden and its text cleared when the city name is null or empty;
        // otherwise the row is shown with the name.
        if (!tvAdress.getText().toString().equals(roomStatus.getCityName())) {
            if (roomStatus.getCityName() == null || roomStatus.getCityName().equals("")) {
                llAddress.setVisibility(View.GONE);
                tvAdress.setText("");
            } else {
                llAddress.setVisibility(View.VISIBLE);
                tvAdress.setText(roomStatus.getCityName());
            }
        }

        // With no coming meeting, the person, time, list and count views are hidden and the free
        // message is shown instead. Its height is the dimension in pixels divided by the screen
        // density: if y50 resolved to 75 px on a density-1.5 screen, the height set would be 50
        // px.
        if (roomNextSection == null) {
            llPerson.setVisibility(View.GONE);
            llMeetTime.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            tvMeetNum.setVisibility(View.GONE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density;
            tvMeetContent.setText(strRoomFree);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvMeetContent.getLayoutParams();
            layoutParams.height = (int) (getResources().getDimension(R.dimen.y50) / density);
            tvMeetContent.setLayoutParams(layoutParams);
            tvMeetContent.setVisibility(View.VISIBLE);
        } else {
            // The heading is the hint text followed by the section count in brackets; three
            // sections give strmeets + "(3)".
            String strMeetNum = strmeets + "(" + showList2.size() + ")";
            tvMeetContent.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            tvMeetNum.setVisibility(View.VISIBLE);
            if (!strMeetNum.equals(tvMeetNum.getText().toString())) {
                tvMeetNum.setText(strMeetNum);
            }
            // A copy of the new list is stored in showList and wrapped in a new MeetListAdapter,
            // so the next refresh compares against exactly what is on screen.
            if (!ArrayListUtil.isListEqual(showList, showList2)) {
                showList = new ArrayList<>(showList2);
                MeetListAdapter meetListAdapter = new MeetListAdapter(showList, 1);
                listView.setAdapter(meetListAdapter);
            }
        }

        SharedPreferences sharedPreferences = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        AppUtil.setShow(llAllrooms, llSubscribe);

        // With no current meeting, every meeting-only control is hidden. The status line reads
        // strRoomFree when nothing is coming either, and strRoomFree2 when a later meeting exists.
        if (roomCurrentSection == null) {// 无会议
            llMeetTime.setVisibility(View.GONE);
            llPerson.setVisibility(View.GONE);
            tvBusy.setVisibility(View.GONE);
            tvFree.setVisibility(View.VISIBLE);
            llYanchang.setVisibility(View.GONE);
            llSignIn.setVisibility(View.GONE);
            llFinish.setVisibility(View.GONE);
            rlQrcode.setVisibility(View.GONE);
            rlFinshQrcode.setVisibility(View.GONE);
            if (roomNextSection == null) {
                if (!tvStatus.getText().toString().equals(strRoomFree)) {
                    tvStatus.setText(strRoomFree);
                }
            } else {
                if (!tvStatus.getText().toString().equals(strRoomFree2)) {
                    tvStatus.setText(strRoomFree2);
                }
            }
        } else {
            // 有会议进行中
            String startTime = TimeUtil.getHourString(roomCurrentSection.getStartMinutes());
            // Start and end are minute counts turned into clock text by TimeUtil and shown joined
            // as "start-end"; the reserve's user name is read from the current section without a
            // null check.
            String endTime = TimeUtil.getHourString(roomCurrentSection.getEndMinutes());

            tvBusy.setVisibility(View.VISIBLE);
            tvFree.setVisibility(View.GONE);
            llMeetTime.setVisibility(View.VISIBLE);
            tvMeetTime.setText(startTime + "-" + endTime);
            llPerson.setVisibility(View.VISIBLE);
            tvPerson.setText(roomCurrentSection.getReserve().getUserName());
            if (!tvStatus.getText().toString().equals(roomCurrentSection.getName())) {
                tvStatus.setText(roomCurrentSection.getName());
            }

            // Each of the three branches below hides rlQrcode. Only the one where QR sign-in is 1
            // and the section has member sign-in loads the check-in QR into ivQRCode, from the
            // stored address prefix plus getMemberCheck().
            if (loopDataCache.getQrSign() == 1) {
                if (roomCurrentSection.getIsMemberSign()) {
                    rlQrcode.setVisibility(View.GONE);
                    // A failed load shows the white button background; images are kept in the
                    // memory cache, so repeated refreshes with the same URL reuse the bitmap.
                    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.white_btn_bg)
                            .resetViewBeforeLoading(false).cacheInMemory(true)
                            .bitmapConfig(Bitmap.Config.ARGB_8888).build();
                    // The saved server address is used as a prefix for the relative image paths;
                    // if none is saved, the default "" leaves the path on its own.
                    String address = sharedPreferences.getString("address", "");
                    String qrCodeUrl = address + roomCurrentSection.getMemberCheck();
                    ImageLoader.getInstance().displayImage(qrCodeUrl, ivQRCode, options);
                } else {
                    rlQrcode.setVisibility(View.GONE);
                }
            } else {
                rlQrcode.setVisibility(View.GONE);
            }

            // The finish QR panel needs both a QR path and a background path. Loading is chained:
            // the QR starts only after the background completes, and the panel is made visible
            // only after the QR completes. A failed load never reaches onLoadingComplete, so it
            // leaves the panel's visibility as it was.
            if ( !loopDataCache.getCacheRoom().getFinishQrCode().isEmpty() &&
                    !loopDataCache.getCacheRoom().getFinishBackground().isEmpty()) {
                DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.white_btn_bg)
                        .resetViewBeforeLoading(false).cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.ARGB_8888).build();
                String address = sharedPreferences.getString("address", "");
                String qrCodeUrl = address + loopDataCache.getCacheRoom().getFinishQrCode();
                String bgUrl = address + loopDataCache.getCacheRoom().getFinishBackground();
                ImageLoader.getInstance().displayImage(bgUrl, ivFinishQRCodeBg, options,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                ImageLoader.getInstance().displayImage(qrCodeUrl, ivFinishQRCode, options,
                                        new SimpleImageLoadingListener() {
                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                super.onLoadingComplete(imageUri, view, loadedImage);
                                                rlFinshQrcode.setVisibility(View.VISIBLE);
                                            }
                                        });
                            }
                        });
            } else {
                rlFinshQrcode.setVisibility(View.GONE);
            }

            // Whenever a meeting is in progress, the sign-in button is hidden, and the extend and
            // finish buttons follow the enable flags in the cache.
            llSignIn.setVisibility(View.GONE);
            if (LoopDataCache.getInstance().getEnableExtend()) {
                llYanchang.setVisibility(View.VISIBLE);
            } else {
                llYanchang.setVisibility(View.GONE);
            }
            if (LoopDataCache.getInstance().getEnableRelease()) {
                llFinish.setVisibility(View.VISIBLE);
            } else {
                llFinish.setVisibility(View.GONE);
            }
        }

        // Runs after the earlier branch, so when there is neither a current nor a next meeting it
        // replaces the strRoomFree text set above with strSkip and the taller y150-based height.
        if (roomCurrentSection == null && roomNextSection == null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density;
            tvMeetContent.setText(strSkip);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvMeetContent.getLayoutParams();
            layoutParams.height = (int) (getResources().getDimension(R.dimen.y150) / density);
            tvMeetContent.setLayoutParams(layoutParams);
            tvMeetContent.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 209441) {// 请求结束，关闭加载框
            tipDialog.dismiss();
            hideNavKey(mActivity);
        }
        // Each tick redraws time, weekday, date and day, then schedules the next one in 1000 ms.
        // The chain ends once onStop has set activityStop, and startTimeRefresh in onResume starts
        // it again.
        if (msg.what == 348705) {// 刷新日期时间星期
            String strTime = TimeUtil.getTimeString(2);
            tvTime.setText(strTime);
            String week = TimeUtil.getWeekStr();
            String date = TimeUtil.getCurrentYearMonth();
            String day = TimeUtil.getCurrentDay();
            tvWeek.setText(week);
            tvDate.setText(date);
            tvDay.setText(day);
            if (!activityStop) {
                mHandler.sendEmptyMessageDelayed(348705, 1 * 1000);
            }
        }
    }

    /**
     * Finds every view, registers click listeners, and applies the Arial font from assets to the
     * time, meeting time, day and date. setSelected(true) on the two MarqueTextViews lets their
     * marquee scroll, since a TextView marquee only runs while selected.
     */
    private void initViews() {
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "Arial.ttf");
        tvBook = findViewById(R.id.tv_book);
        tvOver = findViewById(R.id.tv_over);
        tvSignIn = findViewById(R.id.tv_signin);
        tvStatus = findViewById(R.id.tv_status);
        llFinish = findViewById(R.id.ll_finish);
        llFinish.setOnClickListener(this);
        llSignIn = findViewById(R.id.ll_signin);
        llSignIn.setOnClickListener(this);
        llSubscribe = findViewById(R.id.ll_subscribe);
        llSubscribe.setOnClickListener(this);
        llYanchang = findViewById(R.id.ll_yanchang);
        llYanchang.setOnClickListener(this);
        rlNotice = findViewById(R.id.rl_notice);
        ivIcon = findViewById(R.id.iv_icon);
        llAllrooms = findViewById(R.id.ll_allrooms);
        llAllrooms.setOnClickListener(this);
        rlQrcode = findViewById(R.id.rl_qrcode);
        rlFinshQrcode = findViewById(R.id.rl_finishqrcode);
        ivFinishQRCode = findViewById(R.id.iv_finishqrcode);
        ivFinishQRCodeBg = findViewById(R.id.iv_finishqrcodebg);
        tvRoomName = findViewById(R.id.tv_room_name);
        tvPerson = findViewById(R.id.tv_person);
        llPerson = findViewById(R.id.ll_person);
        tvMeetTime = findViewById(R.id.tv_meet_time);
        tvMeetTime.setTypeface(typeFace);
        tvTime = findViewById(R.id.tv_time);
        tvTime.setTypeface(typeFace);
        llMeetState = findViewById(R.id.ll_meet_state);
        tvWeek = findViewById(R.id.tv_week);
        tvDay = findViewById(R.id.tv_day);
        tvDay.setTypeface(typeFace);
        ivBackground = findViewById(R.id.iv_background);
        ivQRCode = findViewById(R.id.iv_qrcode);
        tvQRCodeText = findViewById(R.id.qrcode_text);
        tvExpandText = findViewById(R.id.expandText);
        tvDate = findViewById(R.id.tv_date);
        tvDate.setTypeface(typeFace);
        tvStatus.setSelected(true);
        tvRoomName.setSelected(true);

        llFunction = findViewById(R.id.ll_function);
        llMeetTime = findViewById(R.id.ll_meet_time);
        tvLine = findViewById(R.id.tv_line);
        tvBusy = findViewById(R.id.tv_busy);
        tvFree = findViewById(R.id.tv_free);
        tvAdress = findViewById(R.id.tv_room_address);
        tvMeetNum = findViewById(R.id.tv_meet_num);
        listView = findViewById(R.id.lv_meet_list);
        tvMeetContent = findViewById(R.id.tv_meet_content);
        llAddress = findViewById(R.id.ll_address);
        layout = findViewById(R.id.cl_parent);
        layout = findViewById(R.id.cl_parent);
        // The status bar is attached to the root layout cl_parent and set to its bottom position;
        // AppUtil.controlBar later toggles it on resume and on NewChangeBar.
        bar = new StatusBar(RoomStatusActivity.this, layout);
        bar.setBottomStatus();
        initHideButton();
        // No separators are added: if getExpandTime() returned 30, the label would be strExtend +
        // "30" + strmins. The value is read only here, during onCreate.
        String strExtendTime = strExtend + LoopDataCache.getInstance().getExpandTime() + strmins;
        tvExpandText.setText(strExtendTime);
        initImageLoader();
    }

    /**
     * Clears the WebView cache, makes it visible, and enables JavaScript, DOM storage, the app
     * cache and media playback without a user gesture before loading the URL.
     */
    private void loadWebView(String url) {
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webview.clearCache(true);
        webview.setVisibility(View.VISIBLE);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);//打开js
        webSettings.setMediaPlaybackRequiresUserGesture(false);//播放音频，多媒体需要用户手动？设置为false为可自动播放
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //获取网页内容
        webview.loadUrl(url);
    }

    /**
     * Removes the WebView from the root layout, destroys it and drops the reference. The null
     * check lets onStop call this every time, and controlAd reads a null webview as "no ad showing
     * yet".
     */
    private void exitWebView() {
        if (webview != null) {
            layout.removeView(webview);
            webview.destroy();
            webview = null;
        }
    }

    /**
     * Reports each call through ErrorPostUtil, and returns early with a second report if the
     * ImageLoader singleton is not initialised. Otherwise it loads the cached background and logo,
     * each prefixed with the saved server address.
     */
    private void loadImages() {
        ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "执行loadImages：loadImages");
        if (!ImageLoader.getInstance().isInited()) {
            ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "执行loadImagesImageLoader：未初始化");
            return;
        }

        SharedPreferences sharedPreferences = MyApplication.application
                .getSharedPreferences("Setting", MODE_PRIVATE);
        String address = sharedPreferences.getString("address", "");

        String backgroundPath = LoopDataCache.getInstance().getBackground();
        String logoPath = LoopDataCache.getInstance().getLogo();
        LoadImgUtil.loadBackgroundImg(address + backgroundPath, ivBackground);
        LoadImgUtil.loadLogoImg(address + logoPath, ivIcon);
    }


    /**
     * Delay 0 puts the first clock tick at the back of the main-thread queue, so it runs right
     * after the current lifecycle work finishes.
     */
    private void startTimeRefresh() {
        mHandler.sendEmptyMessageDelayed(348705, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideNavKey(mActivity);
        isShowDailog();
        // Any style other than 1 hands off to RouterUtil; the rest of onResume still runs
        // afterwards.
        int style = LoopDataCache.getInstance().getStyle();
        if (style != 1) {
            RouterUtil.router(this, style);
        }
        AppUtil.controlBar(this, bar);
        AppUtil.setShow(llAllrooms, llSubscribe);

        // Fills the clock at once, so the views are not stale until the first queued tick runs.
        String strTime = TimeUtil.getTimeString(2);
        tvTime.setText(strTime);
        String week = TimeUtil.getWeekStr();
        String date = TimeUtil.getCurrentYearMonth();
        String day = TimeUtil.getCurrentDay();
        tvWeek.setText(week);
        tvDate.setText(date);
        tvDay.setText(day);
        startTimeRefresh();

        // The cache may hold no room. loadStatusData then throws and RoomStatusLoadingView handles
        // it; loadImages and the notification view, which need no room, run either way.
        roomStatus = LoopDataCache.getInstance().getCacheRoom();
        try {
            loadStatusData();
        } catch (Exception e) {
            RoomStatusLoadingView.handle(this,"status-onResume",e);
        }
        loadImages();
        DeviceUtil.setViewNotification(this, rlNotice);

        // The pending extend or finish runs only if the login screen left a non-blank user id.
        // backState is cleared either way, so a cancelled login does not trigger the action on a
        // later resume.
        if (backState != 0) {
            String id = LoginDataCache.getInstance().getUsrId();
            if (id != null && !id.trim().equals("")) {
                if (backState == 1) {
                    ExtendRequest();
                } else if (backState == 2) {
                    finishRequest();
                }
            }
            backState = 0;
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
        // The WebView is torn down whenever the screen is no longer visible.
        exitWebView();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object object) {
        if (object instanceof NewLoopDataEvent) {// 接受到轮询请求数据返回事件
            // Poll results without a cached room are ignored, which keeps loadStatusData away from
            // the missing-room case here.
            if (LoopDataCache.getInstance().getCacheRoom() != null) {
                roomStatus = LoopDataCache.getInstance().getCacheRoom();
                try {
                    loadStatusData();
                } catch (Exception e) {
                    RoomStatusLoadingView.handle(this,"status-event",e);
                }
            }
        } else if (object instanceof NewNotifacationEvent) {
            DeviceUtil.setViewNotification(this, rlNotice);
        } else if (object instanceof NewLoadImageEvent) {// 加载图片
            loadImages();
        } else if (object instanceof NewResetEvent) {// 重置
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
        } else if (object instanceof NewChangeStyleEvent) {
            // Style changes are ignored while the screen is stopped; onResume reads the style from
            // the cache again, so the change still takes effect on return.
            if (!activityStop) {
                int styleId = ((NewChangeStyleEvent) object).getStyle();
                if (styleId != 1) {
                    RouterUtil.router(this, styleId);
                }
            }
        } else if (object instanceof NewChangeBar) {
            AppUtil.controlBar(this, bar);
        } else if (object instanceof NewChangeSaverStyleEvent) {
            // A non-zero saver style opens the screen saver at once; zero cancels the inherited
            // timer and sets it to null. Both happen only while the screen is visible.
            int saverStyle = ((NewChangeSaverStyleEvent) object).getSaverStyle();
            if (!activityStop) {
                if (saverStyle != 0) {
                    Intent intent0 = new Intent(this, ScreenSaverActivity.class);
                    startActivity(intent0);
                    overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                } else {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        } else if (object instanceof NewShowMediaEvent) {
            // A media event re-evaluates the ad list through controlAd, then cancels the inherited
            // timer whatever the result.
            controlAd();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_subscribe://预约
            case R.id.btn_more:
                Intent intent1 = new Intent(mActivity, SubscribeActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
                break;
            case R.id.ll_signin://签到
                // Both dialog answers hide the navigation keys again; only Yes sends the sign-in
                // request, with type "SignIn".
                DialogHelper.showDialog(strToast4, new CustomDialogListener() {
                    @Override
                    public void onYesClicked() {
                        super.onYesClicked();
                        hideNavKey(mActivity);
                        String strType = "SignIn";
                        signInRequest(strType);
                    }

                    @Override
                    public void onNoClicked() {
                        super.onNoClicked();
                        hideNavKey(mActivity);
                    }
                }, mActivity);
                break;
            case R.id.ll_allrooms://全部会议室
                Intent intent2 = new Intent(mActivity, AllRoomStatusActivity.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                break;
            case R.id.ll_yanchang://延长
                Intent intent5 = new Intent(mActivity, LoginEntryActivity.class);
                startActivity(intent5);
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                // Set after startActivity but before the login screen appears, because starting an
                // activity is asynchronous; this screen's onResume on return then reads the value.
                backState = 1;
                break;
            case R.id.ll_finish://结束
                Intent intent6 = new Intent(mActivity, LoginEntryActivity.class);
                startActivity(intent6);
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
                backState = 2;
                break;
        }
    }

    /**
     * Does not call super, so the back key never closes this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * 结束会议请求
     */
    private void finishRequest() {
        tipDialog.show();
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        String deviceUUID = new DeviceUuidFactory(this).getDeviceUuid();
        String id = LoginDataCache.getInstance().getUsrId();
        System.out.println("deviceUUID:" + deviceUUID);
        TimeUtil.get8HourTime();
        Section roomCurrentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (roomCurrentSection == null) {
            ToastUtil.showToastWithImg(strWarnFinish);
            mHandler.sendEmptyMessage(209441);
            return;
        }
        String strOperate = "Finish";
        // The URL string only mirrors the request's parameters for ErrorPostUtil reports; the
        // request itself is built by NetworkService.doFinish.
        String requestURL = "controllerpad/roomreserve.aspx?operate=" + strOperate
                + "&deviceId=" + deviceUUID + "&id=" + roomCurrentSection.getReserveId() + "&userID=" + id;

        networkService.doFinish(strOperate, deviceUUID, roomCurrentSection.getReserveId(), id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                try {
                    // Retrofit gives a null body for a non-2xx response, so that case throws here
                    // and is reported from the catch with code -1, like malformed JSON.
                    String result = response.body().string().trim();//结果
                    JSONObject json = new JSONObject(result);
                    int errorCode = json.optInt("error");
                    LogUtil.i("RoomStatusActiviy--doFinish", result);
                    ErrorPostUtil.checkErrorPost(errorCode, RoomStatusActivity.this, requestURL, result);
                    String strRes = json.optString("msg");
                    // A logout through qrExit follows only when the server returns error 0 and the
                    // login came in with getFromFlag() equal to 820; the server's msg is shown as
                    // a toast in every parsed case.
                    if (errorCode == 0 && LoginDataCache.getInstance().getFromFlag() == 820) {
                        qrExit();
                    }
                    ToastUtil.showToastWithImg(strRes);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1, mActivity, requestURL, e.toString());
                }
                LoginDataCache.getInstance().cleanCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                String msg = t.getMessage();
                ToastUtil.showToastWithImg(msg);
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity.this, requestURL, t.getMessage());
            }
        });
    }

    /**
     * 延长请求
     */
    private void ExtendRequest() {
        tipDialog.show();
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        String deviceUUID = new DeviceUuidFactory(this).getDeviceUuid();
        System.out.println("deviceUUID:" + deviceUUID);
        String id = LoginDataCache.getInstance().getUsrId();
        TimeUtil.get8HourTime();
        Section roomCurrentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (roomCurrentSection == null) {
            ToastUtil.showToastWithImg(strWarnExtend);
            mHandler.sendEmptyMessage(209441);
            return;
        }
        String strOperate = "Extend";
        String requestURL = "controllerpad/roomreserve.aspx?operate=" + strOperate
                + "&deviceId=" + deviceUUID + "&id=" + roomCurrentSection.getReserveId() + "&userID=" + id;

        networkService.doEntend(strOperate, deviceUUID, roomCurrentSection.getReserveId(), id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                try {
                    String result = response.body().string().trim();//结果
                    JSONObject json = new JSONObject(result);
                    int errorCode = json.optInt("error");
                    LogUtil.i("RoomStatusActiviy--doEntend", result);
                    ErrorPostUtil.checkErrorPost(errorCode, RoomStatusActivity.this, requestURL, result);
                    String strRes = json.optString("msg");
                    if (errorCode == 0) {
                        if (LoginDataCache.getInstance().getFromFlag() == 820) {
                            qrExit();
                        }
                        LoginDataCache.getInstance().cleanCache();
                    }
                    ToastUtil.showToastWithImg(strRes);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1, mActivity, requestURL, e.toString());
                }
                LoginDataCache.getInstance().cleanCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                String msg = t.getMessage();
                ToastUtil.showToastWithImg(msg);
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity.this, requestURL, t.getMessage());
            }
        });
    }

    /**
     * 签到请求
     */
    private void signInRequest(final String strOpreate) {
        tipDialog.show();
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        String deviceUUID = new DeviceUuidFactory(this).getDeviceUuid();
        System.out.println("deviceUUID:" + deviceUUID);
        TimeUtil.get8HourTime();
        Section roomCurrentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (roomCurrentSection == null) {
            mHandler.sendEmptyMessage(209441);
            ToastUtil.showToastWithImg(strWarnCheckin);
            return;
        }
        String strOperate = "Sign";
        String requestURL = "controllerpad/roomreserve.aspx?operate=" + strOperate
                + "&deviceId=" + deviceUUID + "&id=" + roomCurrentSection.getReserveId() + "&type=" + strOpreate;

        networkService.doSignIn(strOperate, deviceUUID, roomCurrentSection.getReserveId(), strOpreate).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                try {
                    String result = response.body().string().trim();//结果
                    LogUtil.i("RoomStatusActiviy--doSignIn", result);
                    JSONObject json = new JSONObject(result);
                    int errorCode = json.optInt("error");
                    ErrorPostUtil.checkErrorPost(errorCode, RoomStatusActivity.this, requestURL, result);
                    String strRes = json.optString("msg");
                    // On success the buttons switch locally to extend and finish without waiting
                    // for a poll. The next loadStatusData sets them again from the enable flags
                    // and hides sign-in.
                    if (errorCode == 0 && strOpreate.equals("SignIn")) {
                        llSignIn.setVisibility(View.GONE);
                        llYanchang.setVisibility(View.VISIBLE);
                        llFinish.setVisibility(View.VISIBLE);
                    }
                    ToastUtil.showToastWithImg(strRes);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1, mActivity, requestURL, e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                String msg = t.getMessage();
                ToastUtil.showToastWithImg(msg);
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity.this, requestURL, t.getMessage());
            }
        });
    }

    /**
     * layoutType 0 moves the meeting-state block and layoutType 2 moves the QR panel; any other
     * type leaves both alone. positon 0 anchors the block at the left (or near corner) and any
     * other value anchors it at the right. Each margin comes from a dimension divided by density
     * and passed through DensityUtil.dip2px.
     */
    private void moveView(int layoutType, int positon) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        LinearLayout.LayoutParams layoutParamss = (LinearLayout.LayoutParams) llSubscribe.getLayoutParams();
        if (layoutType == 0) {
            if (positon == 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llMeetState.getLayoutParams();
                layoutParams.leftMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.x80) / density);
                layoutParams.topMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.y160) / density);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                llMeetState.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llMeetState.getLayoutParams();
                layoutParams.rightMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.x64) / density);
                layoutParams.topMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.y432) / density);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                llMeetState.setLayoutParams(layoutParams);
            }
        } else if (layoutType == 2) {
            if (positon == 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlQrcode.getLayoutParams();
                layoutParams.bottomMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.y56) / density);
                layoutParams.rightMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.x162) / density);
                rlQrcode.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlQrcode.getLayoutParams();
                layoutParams.bottomMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.y220) / density);
                layoutParams.rightMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.x402) / density);
                rlQrcode.setLayoutParams(layoutParams);
            }
        }
    }

    //横竖屏切换
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the new orientation and hands the change to the superclass; no layout change
        // happens here on rotation.
        int orientation = newConfig.orientation;
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Asks the otp endpoint to log the device out. The response's code defaults to -1, and
     * data.userID defaults to -1 when the key is absent. A toast is shown unless both are 0. If
     * "data" is missing, optJSONObject returns null and the call throws into the catch.
     */
    public void qrExit() {
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        String deviceUUID = new DeviceUuidFactory(this).getDeviceUuid();
        String strOperate = "logout";
        String requestURL = "/controllerpad/otp.aspx?operate=" + strOperate + "&deviceId=" + deviceUUID;
        networkService.getQrExit(strOperate, deviceUUID).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = response.body().string().trim();//结果
                    JSONObject json = new JSONObject(result);
                    int error = json.optInt("code", -1);
                    LogUtil.i("RoomStatusActivity--qrExit", result);
                    ErrorPostUtil.checkErrorPost(error, RoomStatusActivity.this, requestURL, result);
                    String msg = json.optString("msg");
                    int userID = json.optJSONObject("data").optInt("userID", -1);
                    LogUtil.i("RoomStatusActivity", userID + " " + error);
                    if (userID != 0 || error != 0) {//注销挤人失败
                        ToastUtil.showToastWithImg(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorPostUtil.checkErrorPost(-1, mActivity, requestURL, e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String msg = t.getMessage();
                ToastUtil.showToastWithImg(msg);
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity.this, requestURL, t.getMessage());
            }
        });
    }

    /**
     * With ads in the cache, the show flag is set and an existing WebView is reloaded, or
     * loadStatusData runs when none exists. With no ads, the flag is cleared and the status is
     * re-rendered. Any exception goes to PresetRecoveryDiagnostics instead of escaping the event
     * handler.
     */
    private void controlAd() {
        try {
            if (LoopDataCache.getInstance().getAdList().size() > 0) {
                LoopDataCache.getInstance().setAdShow(true);
                if (webview != null) {// 之前有广告并正在显示
                    webview.reload();
                } else {// 首次显示广告
                    loadStatusData();
                }
            } else {
                LoopDataCache.getInstance().setAdShow(false);
                loadStatusData();
            }
        } catch (Exception e) {
            PresetRecoveryDiagnostics.exception(this,"status-operation",e);
        }
    }

    /**
     * Runs on each resume. An empty saved roomId means no room is bound, so the rebind prompt
     * opens once and Yes leads to the settings screen.
     */
    private void isShowDailog() {
        SharedPreferences sharedPreferences = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        String roomId = sharedPreferences.getString("roomId", "");
        if (roomId.equals("") && !isShowDialog) {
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
    }

    /**
     * Uses commit rather than apply, so the cleared roomId is written synchronously before the
     * next onResume check reads it.
     */
    private void clearIdAndFirst() {
        SharedPreferences.Editor editor = MyApplication.application
                .getSharedPreferences("Setting", MODE_PRIVATE).edit();//获取编辑器
        editor.putBoolean("isFirst", true);
        editor.putString("roomId", "");
        editor.commit();
    }
}
