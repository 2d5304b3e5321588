/*
 * Shows one meeting room's live status on a wall display and lets people act on the current
 * booking. Data comes from the shared LoopDataCache: onResume and a NewLoopDataEvent copy the
 * cached room into roomStatus and call loadStatusData, which redraws the names, the address, the
 * upcoming-meeting list, the current meeting panel and which action buttons appear. Finish and
 * extend first open a login screen and record backState; the next onResume reads it and, if a user
 * id is cached, sends the matching request. Sign-in asks for confirmation and posts at once. Each
 * request shows tipDialog and closes it through handleMessage, which also runs a once-a-second
 * clock loop that stops once onStop sets activityStop.
 */
package com.fendazo.boardroom.roomstatus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.fendazo.boardroom.utils.ReviewUtil;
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
 * Implements View.OnClickListener itself, so every clickable panel registered in initViews goes
 * through the single switch in onClick.
 */
public class RoomStatusActivity5 extends BaseActivity implements View.OnClickListener {
    StatusBar bar;
    NoScrollWebView webview;  //广告的view
    RoomStatus roomStatus;
    /**
     * True from onStop until the next onStart. While it is set, the clock loop in handleMessage
     * stops rescheduling itself, and style-change and screensaver events are ignored.
     */
    boolean activityStop;  //监听页面切换
    LinearLayout llFinish, llSignIn, llYanchang, llAllrooms, llMeetState, llSubscribe, llFunction, llAddress, llState, llFreeStatus, llOutlook;
    TextView tvWeek, tvDate, tvTime, tvRoomAddress, tvAdress, tvStateText, tvSignIn, tvOver, tvBook, tvSixFree, tvPerson, tvMeetTime, tvRoomName, tvLine;
    TextView tvExpandText, tvQRCodeText;
    QMUITipDialog tipDialog;
    ListView listView;
    /**
     * Keeps the unbind dialog from stacking, whether it comes from NewResetEvent or from the
     * roomId check in onResume. It returns to false only when the user presses yes.
     */
    boolean isShowDialog = false;
    ImageView ivBackground, ivIcon, ivQRCode, ivStatePic, ivReviewed;
    RelativeLayout layout, rlNotice, rlQrcode, rlFinshQrcode, rlMeetstatus;
    ImageView ivFinishQRCode, ivFinishQRCodeBg;
    /**
     * Values: 1 means extend and 2 means finish. onClick sets it before LoginEntryActivity opens,
     * and onResume consumes it and always puts it back to 0.
     */
    public int backState = 0; //是否返回延时或结束
    MarqueTextView tvStatus;
    ArrayList<String> tmpNotification;
    /**
     * Copy of the section list last given to the list adapter. loadStatusData compares against it,
     * so the ListView gets a new adapter only when the sections actually change.
     */
    ArrayList<Section> showList;
    String strIsChecked, strMeetingChecked, strExtend, strmins, strToast4, strToast5, strLoading, strWarnFinish, strWarnExtend, strWarnCheckin, strWarnFace, strOffLine, strNoMeeting, strEmploying;

    public RoomStatusActivity5() {
        mNeedScreenSaver = true;   //开启屏保
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status5);
        hideNavKey(mActivity);
        initString();
        // When the Setting preference isBigScreen is true, the all-rooms screen is launched on
        // top. This activity still finishes its own setup below, so it stays underneath with its
        // views initialized.
        SharedPreferences settingPreference = MyApplication.application.getSharedPreferences("Setting", Activity.MODE_PRIVATE);
        if (settingPreference.getBoolean("isBigScreen", false)) {
            LogUtil.i("BigScreen", "isBigScreen");
            Intent intent = new Intent(mActivity, AllRoomStatusActivity.class);
            startActivity(intent);
        }
        // The views are looked up here, before the loading dialog is built and before onResume,
        // because loadStatusData and the clock write straight into the fields it fills.
        initViews();
        // The loading dialog is built once and reused by every request; handleMessage dismisses
        // it.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(strLoading)
                .create();
    }

    /**
     * Resolves the localized texts up front. It must run before initViews, which builds the extend
     * label from strExtend and strmins, and before tipDialog is created with strLoading.
     */
    void initString() {
        strIsChecked = getResources().getString(R.string.roomstates_checkined);
        strMeetingChecked = getResources().getString(R.string.roomstates_checkin);
        strExtend = getResources().getString(R.string.extend);
        strmins = getResources().getString(R.string.minutes);
        strToast4 = getResources().getString(R.string.checkin_skip);
        strToast5 = getResources().getString(R.string.rebind_skip);    //解绑吗
        strLoading = getResources().getString(R.string.loading_skip);
        strWarnFinish = getResources().getString(R.string.finish_warn);
        strWarnExtend = getResources().getString(R.string.extend_warn);
        strWarnCheckin = getResources().getString(R.string.checkin_warn);
        strOffLine = getResources().getString(R.string.roomstates_offline);
        strNoMeeting = getResources().getString(R.string.roomstates_nomeeting);
        strEmploying = getResources().getString(R.string.roomstates_employing);
    }

    void loadNotification() {
        ArrayList<String> notifications = LoopDataCache.getInstance().getNotifications();
        if (notifications == null || notifications.size() == 0) {
            rlNotice.setVisibility(View.GONE);
        } else {
            if (!ArrayListUtil.isListStringEqual(notifications, tmpNotification)) {
                tmpNotification = new ArrayList<>(notifications);
                rlNotice.setVisibility(View.VISIBLE);
                MarqueTextView textView = findViewById(R.id.marquee_text);
                textView.setSelected(true);
                String text = "";
                int spaceNum = (int) (((float) DeviceUtil.getScreenWidth(this)) / (1.25f * (float) DeviceUtil.getFontWidth(" ", this)));
                for (int i = 0; i < spaceNum + 4; i++)
                    text = text + " ";
                for (String item : tmpNotification)
                    text = text + "   |   " + item;
                textView.setText(text);
            }

        }
    }

    /**
     * Redraws the screen from roomStatus and LoopDataCache in a fixed order: header texts first,
     * then the offline and in-use early exits, then the upcoming list and the current-meeting
     * panel. Most labels are written only when the new text differs from what is already shown.
     */
    void loadStatusData() {
        // Sections are read before the cache null check, so roomStatus must already hold a room.
        // onResume and the loop-data event both assign it right before calling here.
        Section currentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        Section nextSection = RoomStatusUtil.getRoomNextSection(roomStatus);
        ArrayList<Section> sectionList = RoomStatusUtil.getRoomSectionList(roomStatus);
        LoopDataCache instance = LoopDataCache.getInstance();
        if (instance == null) {
            return;
        }
        // The result is discarded. This line throws if the cached room or its name is null, and
        // every caller runs loadStatusData inside a try/catch.
        instance.getCacheRoom().getName().length();
        if (!tvRoomName.getText().toString().equals(instance.getCacheRoom().getName()))
            tvRoomName.setText(instance.getCacheRoom().getName());
        // The city row is shown with the city name when that name is non-empty; otherwise it is
        // hidden and cleared. The block is skipped when the label already matches. Example: a null
        // city against an empty label still enters, since "" does not equal null, and the row is
        // hidden.
        if (!tvAdress.getText().toString().equals(roomStatus.getCityName())) {
            if (roomStatus.getCityName() != null && !roomStatus.getCityName().equals("")) {
                llAddress.setVisibility(View.VISIBLE);
                tvAdress.setText(roomStatus.getCityName());
            } else {
                llAddress.setVisibility(View.GONE);
                tvAdress.setText("");
            }
        }
        if (!tvRoomAddress.getText().toString().equals(instance.getRoomAddress())) {
            tvRoomAddress.setText(instance.getRoomAddress());
        }
        // The reviewed badge is placed relative to the address text. measure(0, 0) asks for its
        // unbounded natural width, and ReviewUtil gets that width plus the y57 dimension, together
        // with the y200 dimension.
        if (LoopDataCache.getInstance().getCheck()) {
            tvRoomAddress.measure(0, 0);
            float width = tvRoomAddress.getMeasuredWidth();
            ReviewUtil.setReview(this, ivReviewed, width + getResources().getDimension(R.dimen.y57), getResources().getDimension(R.dimen.y200));
            ivReviewed.setVisibility(View.VISIBLE);
        } else {
            ivReviewed.setVisibility(View.GONE);
        }
        // Offline wins over in-use. Each one returns before the list, the action buttons and
        // AppUtil.setShow are touched, so the booking and all-rooms entries they hide stay hidden
        // until a later refresh gets past these checks.
        if (!instance.isOnLine) {
            setOffLine();
            return;
        }
        if (instance.getEmploying()) {
            setEmploying();
            return;
        }

        // With no next section, the free text replaces the list. Otherwise a new adapter, given 2
        // as its second argument, is built only when the section list differs from the showList
        // copy.
        if (nextSection == null) {
            tvSixFree.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            tvSixFree.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (!ArrayListUtil.isListEqual(showList, sectionList)) {
                showList = new ArrayList<>(sectionList);
                MeetListAdapter adapter = new MeetListAdapter(showList, 2);
                listView.setAdapter(adapter);
            }
        }

        // The server address saved in Setting is the prefix for every image URL below.
        SharedPreferences settingPreference = MyApplication.application.getSharedPreferences("Setting", Activity.MODE_PRIVATE);
        // Restores the booking and all-rooms entries that setOffLine or setEmploying may have
        // hidden.
        AppUtil.setShow(llAllrooms, llSubscribe);
        // No current meeting: the free panel shows the cup icon and the no-meeting text, and every
        // action button and both QR areas are hidden. INVISIBLE keeps the buttons' space in the
        // layout, while GONE removes it.
        if (currentSection == null) {
            llState.setVisibility(View.INVISIBLE);
            llFreeStatus.setVisibility(View.VISIBLE);
            rlMeetstatus.setVisibility(View.GONE);
            llYanchang.setVisibility(View.INVISIBLE);
            llSignIn.setVisibility(View.INVISIBLE);
            llFinish.setVisibility(View.INVISIBLE);
            ivStatePic.setImageResource(R.drawable.ic_cup);
            tvStateText.setText(strNoMeeting);
            rlQrcode.setVisibility(View.GONE);
            rlFinshQrcode.setVisibility(View.GONE);
        } else {
            // Current meeting: the time range is built from the section's start and end minutes
            // and shown as start-end, along with the booker's name from its reservation.
            String startTime = TimeUtil.getHourString(currentSection.getStartMinutes());
            String endTime = TimeUtil.getHourString(currentSection.getEndMinutes());
            rlMeetstatus.setVisibility(View.VISIBLE);
            llState.setVisibility(View.VISIBLE);
            llFreeStatus.setVisibility(View.GONE);
            tvMeetTime.setText(startTime + "-" + endTime);
            tvPerson.setText(currentSection.getReserve().getUserName());

            if (!tvStatus.getText().toString().equals(currentSection.getName()))
                tvStatus.setText(currentSection.getName());
            // rlQrcode is set GONE on every branch here. The member QR image is loaded into
            // ivQRCode only when the room's qrSign is 1 and the section has member sign-in. Its
            // URL is the saved address with the member check path appended.
            if (instance.getQrSign() == 1) {
                if (currentSection.getIsMemberSign()) {
                    rlQrcode.setVisibility(View.GONE);
                    DisplayImageOptions doptions2 = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.white_btn_bg)
                            .resetViewBeforeLoading(false).cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                            .bitmapConfig(Bitmap.Config.ARGB_8888).build();
                    String address2 = settingPreference.getString("address", "") + currentSection.getMemberCheck();
                    ImageLoader.getInstance().displayImage(address2, ivQRCode, doptions2);
                } else
                    rlQrcode.setVisibility(View.GONE);
            } else
                rlQrcode.setVisibility(View.GONE);
            // The finish QR panel needs both the QR path and its background path. If either is
            // empty, the panel is hidden.
            if (instance.getCacheRoom().getFinishQrCode().isEmpty() || instance.getCacheRoom().getFinishBackground().isEmpty()) {
                rlFinshQrcode.setVisibility(View.GONE);
            } else {
                DisplayImageOptions doptions3 = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.white_btn_bg)
                        .resetViewBeforeLoading(false).cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                        .bitmapConfig(Bitmap.Config.ARGB_8888).build();
                String s = settingPreference.getString("address", "");
                String file = s + instance.getCacheRoom().getFinishQrCode();
                String file2 = s + instance.getCacheRoom().getFinishBackground();
                // The loads are chained: the QR image starts only after the background has
                // finished loading, and the panel turns visible only after the QR completes. A
                // failed load of either leaves the panel's visibility unchanged.
                ImageLoader.getInstance().displayImage(file2, ivFinishQRCodeBg, doptions3, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        ImageLoader.getInstance().displayImage(file, ivFinishQRCode, doptions3, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                rlFinshQrcode.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });

            }
            // Reserve type 2 shows the outlook marker and hides every action. Any other type hides
            // sign-in and shows extend and finish only when the cache enables them. Example: type
            // 1 with extend enabled and release disabled shows only the extend button.
            if (currentSection.getReserveType() != 2) {
                llOutlook.setVisibility(View.GONE);
                llSignIn.setVisibility(View.GONE);

                if (LoopDataCache.getInstance().getEnableExtend())
                    llYanchang.setVisibility(View.VISIBLE);
                else
                    llYanchang.setVisibility(View.GONE);

                if (LoopDataCache.getInstance().getEnableRelease())
                    llFinish.setVisibility(View.VISIBLE);
                else
                    llFinish.setVisibility(View.GONE);

            } else {
                llOutlook.setVisibility(View.VISIBLE);
                llSignIn.setVisibility(View.GONE);
                llYanchang.setVisibility(View.GONE);
                llFinish.setVisibility(View.GONE);

            }
        }

    }


    /**
     * Handles two message codes on mHandler. 209441 closes the loading dialog and hides the
     * navigation keys again; 348705 redraws the time, weekday and date.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 209441) {
            tipDialog.dismiss();
            hideNavKey(mActivity);
        }
        if (msg.what == 348705) {
            String getTimeStr = TimeUtil.getTimeString(1);
            tvTime.setText(getTimeStr);
            String getWeekStr = TimeUtil.getWeekStr();
            String yearMothDayStr = TimeUtil.getCurrentDateString();
            tvWeek.setText(getWeekStr);
            tvDate.setText(yearMothDayStr);
            // Reposts itself one second later, which forms the clock loop. The chain stops on the
            // first tick after onStop sets activityStop, and startTimeRefresh starts it again.
            if (!activityStop)
                mHandler.sendEmptyMessageDelayed(348705, 1000);
        }
    }

    /**
     * Looks up every view once and wires click handling. Later methods assume these fields are
     * non-null, so this must run before onResume.
     */
    private void initViews() {
        // The Arial asset font is applied only to the meeting time, clock and date labels.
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
        tvMeetTime = findViewById(R.id.tv_meet_time);
        tvMeetTime.setTypeface(typeFace);
        tvTime = findViewById(R.id.tv_time);
        tvTime.setTypeface(typeFace);
        llMeetState = findViewById(R.id.ll_meet_state);
        tvWeek = findViewById(R.id.tv_week);
        ivBackground = findViewById(R.id.iv_background);
        ivQRCode = findViewById(R.id.iv_qrcode);
        tvQRCodeText = findViewById(R.id.qrcode_text);
        tvExpandText = findViewById(R.id.expandText);
        tvDate = findViewById(R.id.tv_date);
        tvDate.setTypeface(typeFace);
        llState = findViewById(R.id.ll_state);
        // The selected state lets these marquee text views scroll long status and room names.
        tvStatus.setSelected(true);
        tvRoomName.setSelected(true);
        llFunction = findViewById(R.id.ll_function);
        tvLine = findViewById(R.id.tv_line);
        tvAdress = findViewById(R.id.tv_room_address);
        listView = findViewById(R.id.lv_meet_list);
        rlMeetstatus = findViewById(R.id.rl_meet_status);
        llFreeStatus = findViewById(R.id.ll_free_status);
        tvSixFree = findViewById(R.id.tv_sixfree);
        tvRoomAddress = findViewById(R.id.tv_address);
        ivStatePic = findViewById(R.id.iv_state_pic);
        tvStateText = findViewById(R.id.tv_state_text);
        llOutlook = findViewById(R.id.ll_outlook);
        llAddress = findViewById(R.id.ll_address);


        layout = findViewById(R.id.cl_parent);
        // The status bar helper is anchored in the root layout and starts at the bottom position;
        // AppUtil.controlBar adjusts it later.
        bar = new StatusBar(this, layout);
        bar.setBottomStatus();
        // ReviewUtil creates the reviewed badge inside the root layout; loadStatusData positions
        // and shows it.
        ivReviewed = ReviewUtil.initReview(this, layout);
        initHideButton();

        // The label is the extend prefix, the cached expand time and the minutes word joined with
        // no separator. For an expand time of 30, it reads the prefix, then 30, then the minutes
        // text.
        String expandTextS = strExtend + LoopDataCache.getInstance().getExpandTime() + strmins;
        tvExpandText.setText(expandTextS);
        // loadImages returns early unless ImageLoader is initialized, so this call must come
        // before the first onResume.
        initImageLoader();//图片加载库初始化
    }

    private void loadWebView(String ads) {
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webview.clearCache(true);
        webview.setVisibility(View.VISIBLE);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.loadUrl(ads);
    }

    /**
     * Detaches and destroys the web view and clears the field, so controlAd falls back to a plain
     * status refresh afterward. A second call does nothing.
     */
    private void exitWebView() {
        if (webview != null) {
            layout.removeView(webview);
            webview.destroy();
            webview = null;
        }
    }

    //图片加载
    private void loadImages() {
        // Every run is reported through ErrorPostUtil. Drawing is skipped while the image loader
        // is not initialized.
        ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "执行loadImages：loadImages");
        // 未初始化的情况
        if (!ImageLoader.getInstance().isInited()) {
            ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "执行loadImagesImageLoader：未初始化");
            return;
        }
        // Background and logo URLs are the saved server address with the cached relative paths
        // appended. With an empty address, the relative path alone is used.
        SharedPreferences settingPreference = MyApplication.application.getSharedPreferences("Setting", Activity.MODE_PRIVATE);
        String address = settingPreference.getString("address", "");
        LoadImgUtil.loadBackgroundImg(address + LoopDataCache.getInstance().getBackground(), ivBackground);
        LoadImgUtil.loadLogoImg(address + LoopDataCache.getInstance().getLogo(), ivIcon);
    }

    private void startTimeRefresh() {
        // A zero delay runs the first tick on the next handler turn, and handleMessage keeps
        // rescheduling it from there.
        mHandler.sendEmptyMessageDelayed(348705, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Rebuilds everything on each return to the screen: dialogs, routing, clock, room data,
        // images and the notice bar, then any finish or extend left pending in backState.
        super.onResume();
        hideNavKey(mActivity);
        // Shows the unbind dialog when no room id is saved.
        isShowDailog();
        // This layout serves style 5. Any other cached style hands over to the matching screen
        // through RouterUtil, and the rest of this method still runs.
        int style = LoopDataCache.getInstance().getStyle();
        if (style != 5) {
            RouterUtil.router(this, style);
        }
        AppUtil.controlBar(this, bar);
        AppUtil.setShow(llAllrooms, llSubscribe);
        String getTimeStr = TimeUtil.getTimeString(1);
        tvTime.setText(getTimeStr);
        String getWeekStr = TimeUtil.getWeekStr();
        // This first date text comes from getCurrentYearMonth. The clock tick started below
        // overwrites it with getCurrentDateString.
        String yearMothDayStr = TimeUtil.getCurrentYearMonth();
        tvWeek.setText(getWeekStr);
        tvDate.setText(yearMothDayStr);
        startTimeRefresh();
        // roomStatus is replaced before drawing, so the finish and extend requests below act on
        // the same cached room.
        roomStatus = LoopDataCache.getInstance().getCacheRoom();
        try {
            loadStatusData();
        } catch (Exception e) {
            LogUtil.e("loadData", e.getMessage());
            ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "onResume图片加载异常：" + e.getMessage());
        }
        ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "onResume：loadImages 加载");
        loadImages();//图片加载
        ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "onResume：loadImages 加载完成");
        DeviceUtil.setViewNotification(this, rlNotice);
        if (backState != 0) {   //从登录页返回后执行延长或结束
            // A pending action runs only if the login screen left a non-blank user id. Either way
            // backState returns to 0, so an abandoned login never fires later.
            String phoneNumber = LoginDataCache.getInstance().getUsrId();
            if (phoneNumber != null && !phoneNumber.trim().equals("")) {
                if (backState == 1)
                    ExtendRequest();
                else if (backState == 2)
                    finishRequest();
            }
            backState = 0;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityStop = false;
        ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "EventBus.getDefault().register：注册");
        ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "EventBus.getDefault().register：完成注册");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Setting activityStop ends the clock loop and makes style and screensaver events skip
        // this screen while it is hidden.
        activityStop = true;
        exitWebView();
    }

    /**
     * The single EventBus subscriber, run on the main thread. It branches on the event's class, so
     * each event reaches exactly one branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        if (event instanceof NewLoopDataEvent) {  //状态更新
            // Ignored while the cache has no room yet. Otherwise the screen is redrawn from the
            // fresh room, and any failure is handed to RoomStatusLoadingView instead of
            // propagating.
            if (LoopDataCache.getInstance().getCacheRoom() != null) {
                roomStatus = LoopDataCache.getInstance().getCacheRoom();
                try {
                    loadStatusData();
                } catch (Exception e) {
                    RoomStatusLoadingView.handle(this, "status-event", e);
                }
            }
        } else if (event instanceof NewNotifacationEvent) {   //通知显示
            DeviceUtil.setViewNotification(this, rlNotice);
        } else if (event instanceof NewLoadImageEvent) {   //加载图片
            // An exception here is reported instead of propagating out of the event handler.
            try {
                ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "接收到通知：loadImages");
                loadImages();//图片加载
                ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "执行图片更新：loadImages");
            } catch (Exception e) {
                LogUtil.e("loadData", e.getMessage());
                ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "NewLoadImageEvent图片加载异常：" + e.getMessage());
            }
        } else if (event instanceof NewResetEvent) {  //解绑弹窗，视为解绑
            // The stored room id is wiped before the dialog decision, so it is cleared even when a
            // dialog is already open.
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

        } else if (event instanceof NewChangeStyleEvent) {
            // Style changes apply only while the screen is visible, and style 5 leaves this screen
            // in place.
            if (!activityStop) {
                int style = ((NewChangeStyleEvent) event).getStyle();
                if (style != 5) {
                    RouterUtil.router(this, style);
                }
            }
        } else if (event instanceof NewChangeBar) {//调整状态栏
            AppUtil.controlBar(this, bar);
        } else if (event instanceof NewChangeSaverStyleEvent) {
            // A non-zero saver style opens the screensaver with a slide-in transition. Zero
            // cancels the inherited timer instead. Nothing happens while the activity is stopped.
            int savetStyle = ((NewChangeSaverStyleEvent) event).getSaverStyle();
            if (!activityStop) {
                if (savetStyle != 0) {
                    Intent intent = new Intent(this, ScreenSaverActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                } else if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        } else if (event instanceof NewShowMediaEvent) {
            // Media updates refresh the ad state and cancel the inherited timer whether or not the
            // screen is visible.
            controlAd();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Shows the free panel with the offline icon and swaps the list for the free text. All action
     * buttons plus the booking and all-rooms entries become INVISIBLE, and both QR areas are
     * hidden.
     */
    private void setOffLine() {
        llState.setVisibility(View.INVISIBLE);
        llFreeStatus.setVisibility(View.VISIBLE);
        rlMeetstatus.setVisibility(View.GONE);
        llYanchang.setVisibility(View.INVISIBLE);
        llSignIn.setVisibility(View.INVISIBLE);
        llFinish.setVisibility(View.INVISIBLE);
        llSubscribe.setVisibility(View.INVISIBLE);
        llAllrooms.setVisibility(View.INVISIBLE);
        tvSixFree.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        ivStatePic.setImageResource(R.drawable.ic_offline);
        tvStateText.setText(strOffLine);
        rlQrcode.setVisibility(View.GONE);
        rlFinshQrcode.setVisibility(View.GONE);
    }
    /**
     * Same layout as setOffLine, including the offline icon; only the status text differs, saying
     * the room is in use.
     */
    private void setEmploying() {
        llState.setVisibility(View.INVISIBLE);
        llFreeStatus.setVisibility(View.VISIBLE);
        rlMeetstatus.setVisibility(View.GONE);
        llYanchang.setVisibility(View.INVISIBLE);
        llSignIn.setVisibility(View.INVISIBLE);
        llFinish.setVisibility(View.INVISIBLE);
        llSubscribe.setVisibility(View.INVISIBLE);
        llAllrooms.setVisibility(View.INVISIBLE);
        tvSixFree.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        ivStatePic.setImageResource(R.drawable.ic_offline);
        tvStateText.setText(strEmploying);
        rlQrcode.setVisibility(View.GONE);
        rlFinshQrcode.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void onClick(View view) {
        // Finish and extend never post directly: they open the login screen and record backState,
        // and onResume sends the request once the user comes back. backState is read only in
        // onResume, which runs after the login screen closes, so setting it after startActivity
        // still takes effect.
        switch (view.getId()) {
            case R.id.btn_more:
            case R.id.ll_subscribe:
                Intent intent = new Intent(mActivity, SubscribeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
                break;
            case R.id.ll_allrooms:
                intent = new Intent(mActivity, AllRoomStatusActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                break;
            case R.id.ll_finish://结束会议
                intent = new Intent(mActivity, LoginEntryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
                backState = 2;
                break;
            case R.id.ll_signin://签到
                // Sign-in needs only a confirmation, not a login. Both answers hide the navigation
                // keys again.
                DialogHelper.showDialog(strToast4, new CustomDialogListener() {
                    @Override
                    public void onYesClicked() {
                        super.onYesClicked();
                        hideNavKey(mActivity);
                        signInRequest("SignIn");
                    }

                    @Override
                    public void onNoClicked() {
                        super.onNoClicked();
                        hideNavKey(mActivity);
                    }
                }, mActivity);
                break;
            case R.id.ll_yanchang://超时延长
                intent = new Intent(mActivity, LoginEntryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                backState = 1;
                break;
        }
    }

    // 结束会议
    private void finishRequest() {
        // Shows the loading dialog first. Every exit path, including the no-meeting warning, posts
        // 209441 to close it.
        tipDialog.show();
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        String deviceUUID = new DeviceUuidFactory(this).getDeviceUuid();
        String usrId = LoginDataCache.getInstance().getUsrId();
        System.out.println("deviceUUID:" + deviceUUID);
        TimeUtil.get8HourTime();
        // The current section is looked up at send time from roomStatus. When none is current, the
        // finish warning is shown and no request is made.
        Section currentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (currentSection == null) {
            ToastUtil.showToastWithImg(strWarnFinish);
            mHandler.sendEmptyMessage(209441);
            return;
        }
        // This path string is not sent. It is only the label passed to ErrorPostUtil along with
        // the response or error.
        String request = "controllerpad/roomreserve.aspx?operate=Finish" + "&deviceId=" + deviceUUID + "&id=" + currentSection.getReserveId() + "&userID=" + usrId;
        networkService.doFinish("Finish", deviceUUID, currentSection.getReserveId(), usrId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                try {
                    // A null body throws here and lands in the catch, which reports error -1 with
                    // the exception text.
                    String jsonStr = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int error = jsonObject.optInt("error");
                    ErrorPostUtil.checkErrorPost(error, RoomStatusActivity5.this, request, jsonStr);
                    String msg = jsonObject.optString("msg");
                    // An error of 0 is success. When fromFlag is 820, qrExit also logs the device
                    // out.
                    if (error == 0) {
                        if (LoginDataCache.getInstance().getFromFlag() == 820)
                            qrExit();
                        LoginDataCache.getInstance().cleanCache();
                    }
                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, e.toString());
                }
                // Runs after both success and error responses, so the login cache is cleared
                // whatever the server answered.
                LoginDataCache.getInstance().cleanCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity5.this, request, t.getMessage());
            }
        });
    }

    //延时
    private void ExtendRequest() {
        // Same flow as finishRequest, but it calls the extend endpoint and warns with the extend
        // text when no meeting is current.
        tipDialog.show();
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        String deviceUUID = new DeviceUuidFactory(this).getDeviceUuid();
        System.out.println("deviceUUID:" + deviceUUID);
        String usrId = LoginDataCache.getInstance().getUsrId();
        TimeUtil.get8HourTime();//8小时
        Section currentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (currentSection == null) {
            ToastUtil.showToastWithImg(strWarnExtend);
            mHandler.sendEmptyMessage(209441);
            return;
        }
        String request = "controllerpad/roomreserve.aspx?operate=Extend" + "&deviceId=" + deviceUUID + "&id=" + currentSection.getReserveId() + "&userID=" + usrId;
        networkService.doEntend("Extend", deviceUUID, currentSection.getReserveId(), usrId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                try {
                    String jsonStr = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int error = jsonObject.optInt("error");
                    ErrorPostUtil.checkErrorPost(error, RoomStatusActivity5.this, request, jsonStr);
                    String msg = jsonObject.optString("msg");
                    // As in finishRequest, success with fromFlag 820 also runs qrExit, and the
                    // login cache is cleared after every response.
                    if (error == 0) {
                        if (LoginDataCache.getInstance().getFromFlag() == 820)
                            qrExit();
                        LoginDataCache.getInstance().cleanCache();
                    }
                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, e.toString());
                }
                LoginDataCache.getInstance().cleanCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity5.this, request, t.getMessage());
            }
        });
    }

    //SignIn签到
    private void signInRequest(String SignIn) {
        // Posts a sign-in of the given type for the current reservation. No login is involved, so
        // the login cache is left untouched.
        tipDialog.show();
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        String deviceUUID = new DeviceUuidFactory(this).getDeviceUuid();
        System.out.println("deviceUUID:" + deviceUUID);
        TimeUtil.get8HourTime();
        Section currentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (currentSection == null) {
            mHandler.sendEmptyMessage(209441);
            ToastUtil.showToastWithImg(strWarnCheckin);
            return;
        }
        String request = "controllerpad/roomreserve.aspx?operate=Sign" + "&deviceId=" + deviceUUID + "&id=" + currentSection.getReserveId() + "&type=" + SignIn;
        networkService.doSignIn("Sign", deviceUUID, currentSection.getReserveId(), SignIn).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                try {
                    String jsonStr = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int error = jsonObject.optInt("error");
                    ErrorPostUtil.checkErrorPost(error, RoomStatusActivity5.this, request, jsonStr);
                    String msg = jsonObject.optString("msg");
                    if (error == 0) {
                        // After a successful SignIn, the buttons are switched in place without
                        // waiting for a status refresh: sign-in hides, and extend and finish show
                        // even if the cache flags would hide them. The next loadStatusData applies
                        // the flags again.
                        if (SignIn.equals("SignIn")) { // 签到时显示超时延长和结束
                            llSignIn.setVisibility(View.GONE);
                            llYanchang.setVisibility(View.VISIBLE);
                            llFinish.setVisibility(View.VISIBLE);
                        }
                    }
                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity5.this, request, t.getMessage());
            }
        });
    }

    private void moveView(int status, int roomNum) {
        // 获取当前屏幕
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取屏幕密度
        float density = dm.density;
        if (status == 2) {
            if (roomNum == 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlQrcode.getLayoutParams();
                params.bottomMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.y38) / density);
                params.leftMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.x53) / density);
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlQrcode.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlQrcode.getLayoutParams();
                params.topMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.y35) / density);
                params.rightMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.x450) / density);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlQrcode.setLayoutParams(params);
            }
        }
    }

    // 退出二维码扫码登陆账号
    public void qrExit() {
        // Logs the device out of its QR login. Unlike the booking calls, it reads code (default
        // -1) rather than error, and it shows the message only when code or data.userID is
        // non-zero.
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        String deviceID = new DeviceUuidFactory(this).getDeviceUuid();
        String request = "/controllerpad/otp.aspx?operate=logout&deviceId=" + deviceID;
        networkService.getQrExit("logout", deviceID).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String jsonStr = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int error = jsonObject.optInt("code", -1);
                    ErrorPostUtil.checkErrorPost(error, RoomStatusActivity5.this, request, jsonStr);
                    String msg = jsonObject.optString("msg");
                    // A missing data object leaves data null, so the next line throws and the
                    // catch reports it as -1.
                    JSONObject data = jsonObject.optJSONObject("data");
                    int code = data.optInt("userID", -1);
                    LogUtil.i("RoomStatusActivity", code + " " + error);
                    if (code != 0 || error != 0)
                        ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity5.this, request, t.getMessage());
            }
        });
    }

    /**
     * Records in the cache whether any ads exist. With ads, it reloads the web view if one exists
     * and otherwise redraws the status; without ads, it also redraws the status. Any exception,
     * such as a null ad list, goes to PresetRecoveryDiagnostics.
     */
    private void controlAd() {
        try {
            if (LoopDataCache.getInstance().getAdList().size() > 0) {
                LoopDataCache.getInstance().setAdShow(true);
                //控制webView重新加载
                if (webview != null) {
                    webview.reload();
                } else
                    loadStatusData();
            } else {
                LoopDataCache.getInstance().setAdShow(false);
                loadStatusData();
            }

        } catch (Exception e) {
            PresetRecoveryDiagnostics.exception(this, "status-operation", e);

        }
    }

    private void isShowDailog() {
        // Shows the unbind dialog when the saved roomId is empty and no dialog is already open.
        // Pressing yes opens the settings screen and allows the dialog again.
        SharedPreferences SettingPreference = MyApplication.application.getSharedPreferences("Setting", Activity.MODE_PRIVATE);
        String roomId = SettingPreference.getString("roomId", "");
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


    private void clearIdAndFirst() {
        // Marks the device as first run and clears its room id. commit writes synchronously, so
        // isShowDailog in the next onResume already sees the empty id.
        SharedPreferences SettingPreference = MyApplication.application.getSharedPreferences("Setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = SettingPreference.edit();
        editor.putBoolean("isFirst", true);
        editor.putString("roomId", "");
        editor.commit();
    }
}
