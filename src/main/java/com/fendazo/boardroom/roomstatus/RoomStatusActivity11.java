/*
 * Drives a full-screen meeting-room status display: it shows the room's name, address and clock,
 * the meeting in progress, and a list of upcoming meetings, all taken from the shared
 * LoopDataCache. The screen is refreshed in onResume and whenever EventBus delivers a
 * NewLoopDataEvent; both paths store the cached room in roomStatus before calling loadStatusData.
 * Extend and finish first open a login screen and record the pending action in backState, and the
 * next onResume sends the matching Retrofit request. Sign-in asks for confirmation in a dialog and
 * then calls the server directly. A Handler loop refreshes the clock once per second until onStop
 * sets activityStop, and the network callbacks close the loading dialog by posting message 209441
 * to that same Handler.
 */
package com.fendazo.boardroom.roomstatus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import retrofit2.Response;

/**
 * Status screen for a single room. It only reads room data from LoopDataCache and never loads it
 * itself. The layout is activity_status11, and onResume sends the device elsewhere whenever the
 * cached style is not 12.
 */
public class RoomStatusActivity11 extends BaseActivity implements View.OnClickListener {
    /**
     * Room snapshot copied from LoopDataCache.getCacheRoom() in onResume and on NewLoopDataEvent.
     * loadStatusData reads it, and so do the three request methods, which use it to find the
     * current section and its reserve id.
     */
    RoomStatus roomStatus;
    /**
     * True from onStop until the next onStart. While it is set, the clock loop stops re-posting
     * itself and style-change and screen-saver events are ignored.
     */
    boolean activityStop;
    /**
     * Guard shared by isShowDailog and the NewResetEvent branch, so that only one rebind dialog is
     * shown at a time. It is cleared only when the user presses yes.
     */
    boolean isShowDialog = false;

 
    //UI
    ImageView ivIcon;
    LinearLayout llAllrooms;
    LinearLayout llSubscribe;
    LinearLayout llYanchang;
    LinearLayout llFinish;
    LinearLayout llSignIn;//签到按钮
    RelativeLayout rlQrcode;  //小程序的二维码
    RelativeLayout rlFinshQrcode; //小程序的二维码     
    RelativeLayout rlMeetstatus;
    LinearLayout llMeetState;
    LinearLayout llState;
    RelativeLayout rlNotice;
    LinearLayout llFreeStatus;
    ImageView ivStatePic;
    LinearLayout llAddress;
    LinearLayout llFunction;
    NoScrollWebView webview;
    RelativeLayout layout;
    StatusBar bar;
    ImageView ivBackground;
    ImageView ivQRCode;
    ImageView ivReviewed;//审核图标
    TextView tvQRCodeText;
    TextView tvExpandText;//结束时间面板上 延长时间字段
    ImageView ivFinishQRCode;
    ImageView ivFinishQRCodeBg;
    TextView tvDate;
    TextView tvTime;
    TextView tvWeek;
    TextView tvMeetTime;
    TextView tvPerson;
    MarqueTextView tvStatus;
    ListView listView;
    TextView tvRoomName;
    TextView tvLine;
    TextView tvAdress;
    TextView tvRoomAddress;
    TextView tvStateText;
    TextView tvBook;
    TextView tvSignIn;//会议已签到标签
    TextView tvOver;//会议已结束标签
    TextView tvSixFree;// 全天未预定标签
    LinearLayout llOutlook;

    /**
     * Localised strings filled by initString during onCreate. Every one of them is null until that
     * call has run.
     */
    String strIsChecked;
    String strMeetingChecked;
    String strExtend;
    String strmins;
    String strToast4;

    String strToast5;
    String strLoading;
    String strWarnFinish;
    String strWarnExtend;
    String strWarnCheckin;
    String strOffLine;
    String strNoMeeting;
    String strEmploying;

    /**
     * Loading dialog shown at the start of each extend, finish or sign-in request. handleMessage
     * dismisses it when message 209441 arrives.
     */
    QMUITipDialog tipDialog;//等待框
    /**
     * Copy of the notification list last written to the marquee. loadNotification compares the
     * cache against it so the text is rebuilt only when the content changes.
     */
    ArrayList<String> tmpNotification;
    /**
     * Action waiting for the login screen to return: 0 means none, 1 means extend and 2 means
     * finish. onClick sets it and onResume consumes it and resets it to 0.
     */
    public int backState = 0;

    /**
     * Upcoming-section list last handed to the adapter. loadStatusData compares it with a freshly
     * built list so the ListView adapter is replaced only when the sections differ.
     */
    ArrayList<Section> showList;

    {
        // Set in an instance initializer, so the flag inherited from BaseActivity is already true
        // before any lifecycle method runs.
        mNeedScreenSaver = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews calls findViewById. Otherwise every view
        // lookup would return null.
        setContentView(R.layout.activity_status11);
        hideNavKey(mActivity);
        // Must run before the tip dialog is built below, because the dialog's text comes from
        // strLoading.
        initString();
        SharedPreferences shared = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // When the "isBigScreen" setting is on, the all-rooms screen is started on top. This
        // activity still goes on to initialise itself and stays in the back stack.
        if (shared.getBoolean("isBigScreen", false)) {
            LogUtil.i("BigScreen", "isBigScreen");
            Intent intent = new Intent(mActivity, AllRoomStatusActivity.class);
            startActivity(intent);
        }
        initViews();
        // Built once and reused by each request. show() is called at the start of a request and
        // dismiss() runs through message 209441.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(strLoading)
                .create();
    }

    /**
     * Reads every user-visible string from resources once, so later code can use the fields
     * without calling getResources each time.
     */
    void initString() {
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
        strOffLine = getResources().getString(R.string.roomstates_offline);
        strNoMeeting = getResources().getString(R.string.roomstates_nomeeting);
        strEmploying = getResources().getString(R.string.roomstates_employing);
    }

    /**
     * Fills the scrolling notice bar from LoopDataCache. It hides the bar when there are no
     * notifications, and it leaves the bar as it is when the list equals the one already shown.
     */
    void loadNotification() {
        ArrayList<String> notifications = LoopDataCache.getInstance().getNotifications();
        if (notifications != null && notifications.size() != 0) {
            // Compares content with the last list shown, so the marquee is not reset on every data
            // refresh while the same notices are still active.
            if (!ArrayListUtil.isListStringEqual(notifications, tmpNotification)) {
                // Copies the list, so later changes to the cache's own list cannot change what
                // this comparison sees next time.
                tmpNotification = new ArrayList<>(notifications);
                rlNotice.setVisibility(View.VISIBLE);
                // Selection is what starts a marquee TextView scrolling, so setSelected(true) is
                // needed for the text to move.
                MarqueTextView marqueTextView = (MarqueTextView) findViewById(R.id.marquee_text);
                marqueTextView.setSelected(true);
                int screenWidth = DeviceUtil.getScreenWidth(this);
                // Counts how many spaces fill one screen width, with each space's measured width
                // scaled by 1.25. For example, a 1920 px screen and an 8 px space give 1920 / 10.0
                // = 192, and the loop then adds 196 leading spaces.
                int width = (int) ((float) screenWidth / (float) (DeviceUtil.getFontWidth(" ", this) * 1.25));
                String content = "";
                // The leading blanks make the first notice scroll in from the right edge instead
                // of appearing already on screen.
                for (int i = 0; i < width + 4; i++) {
                    content = content + " ";
                }
                // Each notice is prefixed with a "   |   " separator, so the text reads as blanks,
                // then " | A | B", and so on.
                for (String filename : tmpNotification) {
                    content = content + "   |   " + filename;
                }

                marqueTextView.setText(content);
            }
        } else {
            // Both a null list and an empty list hide the bar. tmpNotification is left as it is,
            // so a later list identical to the last one shown will not show the bar again.
            rlNotice.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the status panel from roomStatus and LoopDataCache. The order is: name, address and
     * review badge first; then the offline and in-use screens, which both return early; then the
     * upcoming list; and finally either the free panel or the current-meeting panel with its
     * buttons. Callers wrap it in try/catch, so any exception thrown here is reported, not fatal.
     */
    void loadStatusData() {

        //获得两个状态对应的Section
        Section currenSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        // Current and next sections are both worked out by RoomStatusUtil from the same snapshot.
        // nextSection only decides whether the upcoming list or the no-bookings label is shown.
        Section nextSection = RoomStatusUtil.getRoomNextSection(roomStatus);
        // The list is built on every call, but it reaches the adapter only when it differs from
        // showList.
        ArrayList<Section> showList1 = RoomStatusUtil.getRoomSectionList(roomStatus);

        // The room name and room address come from the cache. The city name comes from the
        // roomStatus field, which the callers refresh from that same cache just before calling
        // this method.
        LoopDataCache loopDataCache = LoopDataCache.getInstance();
        if (loopDataCache == null) {
            return;
        }
        loopDataCache.getCacheRoom().getName().length();
        //重新刷数据

        if (!tvRoomName.getText().toString().equals(loopDataCache.getCacheRoom().getName())) {
            // Each text is written only when it has changed, which avoids needless relayouts and,
            // for the marquee-style room name, restarting its scroll.
            tvRoomName.setText(loopDataCache.getCacheRoom().getName());
        }
        // tvAdress is bound to tv_room_address and holds the city name. A null or empty city hides
        // the whole address row and clears the text.
        if (!tvAdress.getText().toString().equals(this.roomStatus.getCityName())) {
            if (this.roomStatus.getCityName() != null && !this.roomStatus.getCityName().equals("")) {
                llAddress.setVisibility(View.VISIBLE);
                tvAdress.setText(this.roomStatus.getCityName());
            } else {
                llAddress.setVisibility(View.GONE);
                tvAdress.setText("");
            }
        }
        // tvRoomAddress is bound to tv_address and shows the room address from the cache.
        if (!tvRoomAddress.getText().toString().equals(loopDataCache.getRoomAddress())) {
            tvRoomAddress.setText(loopDataCache.getRoomAddress());
        }
        if (LoopDataCache.getInstance().getCheck()) {
            // measure(0, 0) passes an UNSPECIFIED spec for both sides, so the measured width is
            // the text's natural width even before layout. The review badge is then placed just
            // past the end of the address text.
            tvRoomAddress.measure(0, 0);
            int width = tvRoomAddress.getMeasuredWidth();
            ReviewUtil.setReview(this, ivReviewed,
                    width + getResources().getDimension(R.dimen.y57), getResources().getDimension(R.dimen.y200));
            ivReviewed.setVisibility(View.VISIBLE);
        } else {
            ivReviewed.setVisibility(View.GONE);
        }

        // The offline check comes before the in-use check, so a device that is both offline and in
        // use shows the offline screen.
        if (!loopDataCache.isOnLine) {
            setOffLine();
            return;
        }

        if (loopDataCache.getEmploying()) {
            setEmploying();
            return;
        }

        // The "address" preference is the server base URL. Image paths from the cache are
        // relative, so they are appended to it when the QR URLs are built below.
        SharedPreferences shared = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);

        // 房间是否可用
        AppUtil.setShow(llAllrooms, llSubscribe);

        //获取底部即将到来的两个列表
        if (nextSection == null) {
            // With no next section the list is hidden and the no-bookings label is shown. showList
            // keeps its old value, so the adapter is rebuilt when sections return.
            tvSixFree.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            tvSixFree.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The adapter is replaced only on a content change, so a periodic data refresh does
            // not reset the list's scroll position.
            if (!ArrayListUtil.isListEqual(showList, showList1)) {
                showList = new ArrayList<Section>(showList1);
                // The adapter gets its own copy of the list together with the constant 4 that
                // MeetListAdapter takes.
                MeetListAdapter adapter = new MeetListAdapter(showList,4);
                listView.setAdapter(adapter);
            }
        }

        // With no current meeting, the free panel with the cup icon is shown and every meeting
        // action and both QR panels are hidden.
        if (currenSection == null) {//当前没有会议，更改状态的UI
            llState.setVisibility(View.INVISIBLE);
            llFreeStatus.setVisibility(View.VISIBLE);
            rlMeetstatus.setVisibility(View.GONE);
            llYanchang.setVisibility(View.INVISIBLE);
            llSignIn.setVisibility(View.INVISIBLE);
            llFinish.setVisibility(View.INVISIBLE);
            ivStatePic.setImageResource(R.drawable.ic_cup2);
            tvStateText.setText(strNoMeeting);
            rlQrcode.setVisibility(View.GONE);
            rlFinshQrcode.setVisibility(View.GONE);
        } else {//正在进行会议
            // Section times are kept in minutes and shown as hour strings joined by '-'.
            String startTime = TimeUtil.getHourString(currenSection.getStartMinutes());
            String endTime = TimeUtil.getHourString(currenSection.getEndMinutes());
            rlMeetstatus.setVisibility(View.VISIBLE);
            llState.setVisibility(View.VISIBLE);
            llFreeStatus.setVisibility(View.GONE);
            tvMeetTime.setText(startTime + '-' + endTime);
            tvPerson.setText(currenSection.getReserve().getUserName());
            // Written only on a change, so the marquee name does not restart scrolling on every
            // refresh.
            if (!tvStatus.getText().toString().equals(currenSection.getName())) {
                tvStatus.setText(currenSection.getName());
            }

            // rlQrcode ends up GONE in every branch here. When QR sign is 1 and the section allows
            // member sign-in, the member check image is still loaded into ivQRCode from the server
            // address plus getMemberCheck().
            if (loopDataCache.getQrSign() == 1) {
                if (currenSection.getIsMemberSign()) {
                    rlQrcode.setVisibility(View.GONE);
                    DisplayImageOptions options = new DisplayImageOptions.Builder().
                            showImageOnFail(R.drawable.white_btn_bg).
                            resetViewBeforeLoading(false).cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).
                            build();
                    String uri = currenSection.getMemberCheck();
                    String address = shared.getString("address", "");
                    String qrUrl = address + uri;
                    ImageLoader.getInstance().displayImage(qrUrl, ivQRCode, options);
                } else {
                    rlQrcode.setVisibility(View.GONE);
                }
            } else {
                rlQrcode.setVisibility(View.GONE);
            }
            // 会议结束后的二维码
            if (loopDataCache.getCacheRoom().getFinishQrCode().isEmpty() || loopDataCache.getCacheRoom().getFinishBackground().isEmpty()) {
                rlFinshQrcode.setVisibility(View.GONE);
            } else {
                //显示小程序二维码的界面
                DisplayImageOptions options = new DisplayImageOptions.Builder().
                        showImageOnFail(R.drawable.white_btn_bg).
                        resetViewBeforeLoading(false).cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).
                        build();
                // Shown only when the room has both a finish QR path and a background path. The
                // background is loaded first, the QR is loaded only after the background
                // completes, and the panel becomes visible only after the QR completes. As a
                // result, the panel appears only once both images have loaded.
                String address = shared.getString("address", "");
                String qrUrl = address + loopDataCache.getCacheRoom().getFinishQrCode();
                String bgUrl = address + loopDataCache.getCacheRoom().getFinishBackground();
                ImageLoader.getInstance().displayImage(bgUrl, ivFinishQRCodeBg, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        ImageLoader.getInstance().displayImage(qrUrl, ivFinishQRCode, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                rlFinshQrcode.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
            // For reserve types other than 2, extend and finish each follow their own enable flag
            // in the cache. Type 2 shows the outlook marker and hides all three action buttons.
            // Sign-in is hidden in both cases and is shown elsewhere only after a successful
            // sign-in response.
            if (currenSection.getReserveType() != 2) {
                llOutlook.setVisibility(View.GONE);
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
            } else {
                llOutlook.setVisibility(View.VISIBLE);
                llSignIn.setVisibility(View.GONE);
                llYanchang.setVisibility(View.GONE);
                llFinish.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Sent by every request path once it has finished. It closes the loading dialog and hides
        // the navigation keys again, since a dialog can bring them back.
        if (msg.what == 209441) {//隐藏提示框
            tipDialog.dismiss();
            hideNavKey(mActivity);
        }
        // Clock tick: it refreshes the time, weekday and date, then schedules itself again after
        // 1000 ms. The loop ends at the first tick after onStop sets activityStop.
        if (msg.what == 348705) {

            String curTime = TimeUtil.getTimeString(1);
            tvTime.setText(curTime);
            String week = TimeUtil.getWeekStr();
            String date = TimeUtil.getCurrentDateString();
            tvWeek.setText(week);
            tvDate.setText(date);
            if (!activityStop) {
                // The only place that keeps the loop alive. Each tick schedules exactly one
                // successor, and startTimeRefresh starts a new chain.
                mHandler.sendEmptyMessageDelayed(348705, 1000);
            }
        }


    }

    /**
     * Binds every view, sets the fonts and marquee selection, builds the status bar and review
     * badge, and writes the extend label. It runs once from onCreate, before any data is loaded.
     */
    private void initViews() {
        // Arial.ttf is loaded from assets and applied to the meeting time, the clock and the date.
        Typeface mtypefaceT = Typeface.createFromAsset(getAssets(), "Arial.ttf");//加载字体
        //绑定控件
        tvBook = (TextView) findViewById(R.id.tv_book);
        tvOver = (TextView) findViewById(R.id.tv_over);
        tvSignIn = (TextView) findViewById(R.id.tv_signin);
        tvStatus = (MarqueTextView ) findViewById(R.id.tv_status);
        llFinish= (LinearLayout) findViewById(R.id.ll_finish);
        llSignIn= (LinearLayout) findViewById(R.id.ll_signin);
        llSubscribe= (LinearLayout) findViewById(R.id.ll_subscribe);
        llYanchang= (LinearLayout) findViewById(R.id.ll_yanchang);
        rlNotice = (RelativeLayout) findViewById(R.id.rl_notice);
        // Only these four layouts and llAllrooms are given this activity as their click listener.
        // Those are the ids onClick can receive from them.
        llFinish.setOnClickListener(this);
        llSignIn.setOnClickListener(this);
        llSubscribe.setOnClickListener(this);
        llYanchang.setOnClickListener(this);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        llAllrooms = (LinearLayout) findViewById(R.id.ll_allrooms);
        llAllrooms.setOnClickListener(this);
        rlQrcode = (RelativeLayout) findViewById(R.id.rl_qrcode);
        rlFinshQrcode = (RelativeLayout)findViewById(R.id.rl_finishqrcode);
        ivFinishQRCode = (ImageView) findViewById(R.id.iv_finishqrcode);
        ivFinishQRCodeBg = (ImageView) findViewById(R.id.iv_finishqrcodebg);
        tvRoomName = (TextView) findViewById(R.id.tv_room_name);
        tvPerson = (TextView) findViewById(R.id.tv_person);
        tvMeetTime = (TextView) findViewById(R.id.tv_meet_time);
        tvMeetTime.setTypeface(mtypefaceT);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvTime.setTypeface(mtypefaceT);
        llMeetState = (LinearLayout) findViewById(R.id.ll_meet_state);
        tvWeek = (TextView) findViewById(R.id.tv_week);
        ivBackground = (ImageView) findViewById(R.id.iv_background);
        ivQRCode = (ImageView) findViewById(R.id.iv_qrcode);
        tvQRCodeText = (TextView) findViewById(R.id.qrcode_text);
        tvExpandText = (TextView) findViewById(R.id.expandText);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvDate.setTypeface(mtypefaceT);
        llState = (LinearLayout) findViewById(R.id.ll_state);
        //设置跑马灯循环展示
        tvStatus.setSelected(true);
        // A TextView marquee scrolls only while it is selected, so long room names scroll here
        // too.
        tvRoomName.setSelected(true);
        tvRoomName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        llFunction = (LinearLayout) findViewById(R.id.ll_function);
        tvLine = (TextView) findViewById(R.id.tv_line);
        tvAdress = (TextView) findViewById(R.id.tv_room_address);
        listView = (ListView) findViewById(R.id.lv_meet_list);
        rlMeetstatus = (RelativeLayout) findViewById(R.id.rl_meet_status);
        llFreeStatus = (LinearLayout) findViewById(R.id.ll_free_status);
        tvSixFree = (TextView) findViewById(R.id.tv_sixfree);
        tvRoomAddress = (TextView) findViewById(R.id.tv_address);
        ivStatePic = (ImageView) findViewById(R.id.iv_state_pic);
        tvStateText = (TextView) findViewById(R.id.tv_state_text);
        llOutlook =  (LinearLayout) findViewById(R.id.ll_outlook);
        llAddress= (LinearLayout) findViewById(R.id.ll_address);
        layout = (RelativeLayout) findViewById(R.id.cl_parent);
        // StatusBar is attached to the root layout. AppUtil.controlBar later toggles it in
        // onResume and on NewChangeBar.
        bar = new StatusBar(this, layout);
        bar.setBottomStatus(Color.BLACK);

        // Creates the review badge inside the root layout. loadStatusData later positions it and
        // shows or hides it.
        ivReviewed = ReviewUtil.initReview(this, layout);
        initHideButton();
        // The extend label is built once here from getExpandTime(), for example "extend" + 30 +
        // "minutes". A later change in the cache is not reflected until the activity is created
        // again.
        String extendTime = strExtend + LoopDataCache.getInstance().getExpandTime() + strmins;
        tvExpandText.setText(extendTime);
        initImageLoader();// 初始化imageloader
    }

    /**
     * Sets up the webview field for media playback and loads the URL. It assumes webview is
     * non-null.
     */
    private void loadWebView(String url) {
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Passing true also clears the disk cache, so previously loaded content is not shown
        // first.
        webview.clearCache(true);//清除前一次缓存，避免闪烁
        webview.setVisibility(View.VISIBLE);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Lets media in the page autoplay with no touch from anyone, which an unattended display
        // needs.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.loadUrl(url);
    }

    /**
     * Detaches the web view and destroys it. Nulling the field makes later calls skip it, and
     * controlAd then falls back to loadStatusData.
     */
    private void exitWebView() {
        if (webview != null) {
            layout.removeView(webview);
            webview.destroy();
            webview = null;
        }
    }

    /*异步加载图片 */
    private void loadImages() {
        // Reports a diagnostic entry on every call, before doing anything else.
        ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "执行loadImages：loadImages");
        // Skips all image loading when the image loader singleton has not been initialised, and
        // reports that case.
        if (!ImageLoader.getInstance().isInited()) {
            ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "执行loadImagesImageLoader：未初始化");
            return;
        }
        // Both URLs are the saved server address plus a relative path from the cache. With no
        // saved address, the relative path is used as it is.
        SharedPreferences shared = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        String address = shared.getString("address", "");
        String url1 = address + LoopDataCache.getInstance().getBackground();
        // 加载循环展示中的背景图
        LoadImgUtil.loadBackgroundImg(url1, ivBackground);
        String url2 = address + LoopDataCache.getInstance().getLogo();
        // 加载循环展示中的logo
        LoadImgUtil.loadLogoImg(url2, ivIcon);
    }

    /**
     * Posts the first clock tick with no delay. The tick handler then repeats it every second.
     */
    private void startTimeRefresh() {
        mHandler.sendEmptyMessageDelayed(348705, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Re-applies the whole screen each time it becomes visible. That covers routing by style, the
     * bar, the clock, the status and images, and finally any extend or finish action left waiting
     * for a login.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideNavKey(mActivity);
        // Asks for a room to be bound when no roomId is saved.
        isShowDailog();
        int style = LoopDataCache.getInstance().getStyle();
        // Any style other than 12 is routed to another screen through RouterUtil. The rest of this
        // method still runs afterwards.
        if (style != 12) {
            RouterUtil.router(this, style);
        }
        AppUtil.controlBar(this, bar);
        AppUtil.setShow(llAllrooms, llSubscribe);
        String curTime = TimeUtil.getTimeString(1);
        tvTime.setText(curTime);
        String week = TimeUtil.getWeekStr();
        // The date here comes from getCurrentYearMonth. The first clock tick replaces it with
        // getCurrentDateString.
        String date = TimeUtil.getCurrentYearMonth();
        tvWeek.setText(week);
        tvDate.setText(date);
        startTimeRefresh();
        // roomStatus must be set before loadStatusData runs, because the data methods and request
        // methods all read this snapshot.
        roomStatus = LoopDataCache.getInstance().getCacheRoom();

        //加载状态数据
        try {
            loadStatusData();
        } catch (Exception ex) {
            RoomStatusLoadingView.handle(this, "status-onResume", ex);
        }
        loadImages();
        DeviceUtil.setViewNotification(this, rlNotice);


        // Runs when returning from LoginEntryActivity. The request is sent only if the login left
        // a non-blank user id. backState is reset either way, so an abandoned login does not
        // trigger the action later.
        if (backState != 0) {
            String useID = LoginDataCache.getInstance().getUsrId();
            if (useID != null && !useID.trim().equals("")) {
                if (backState == 1) {//延长
                    ExtendRequest();
                } else if (backState == 2) {//结束
                    finishRequest();
                }

            }
            backState = 0;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lets the clock loop keep re-posting and re-enables handling of style and screen-saver
        // events.
        activityStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityStop = true;
        // Destroys any web view whenever the screen is no longer visible.
        exitWebView();
    }

    /**
     * Receives every EventBus event on the main thread as a plain Object and dispatches on its
     * type, so event classes that are not matched are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)/*主线程*/
    public void onMessageEvent(Object event) {
        if (event instanceof NewLoopDataEvent) {
            // Refreshes only when the cache holds a room. Otherwise the previous snapshot stays on
            // screen.
            if (LoopDataCache.getInstance().getCacheRoom() != null) {
                this.roomStatus = LoopDataCache.getInstance().getCacheRoom();
                try {
                    loadStatusData();
                }//加载状态数据
                catch (Exception ex) {
                    RoomStatusLoadingView.handle(this, "status-event", ex);
                }
            }
        } else if (event instanceof NewNotifacationEvent) {
            DeviceUtil.setViewNotification(this, rlNotice);
        } else if (event instanceof NewLoadImageEvent) {
            loadImages();
        } else if (event instanceof NewResetEvent) {
            // A reset clears the saved room binding first, then shows the rebind dialog unless one
            // is already open. Pressing yes opens the settings screen.
            clearIdAndFirst();
            if (!isShowDialog) {
                isShowDialog = true;
                DialogHelper2.showDialog(strToast5, new CustomDialogListener2() {
                    @Override
                    public void onYesClicked() {
                        super.onYesClicked();

                        Intent intent = new Intent(mActivity, SettingActivity.class);
                        RoomStatusActivity11.this.startActivity(intent);
                        isShowDialog = false;
                    }
                }, mActivity);
            }
        } else if (event instanceof NewChangeStyleEvent) {
            // Style changes are acted on only while the screen is visible. A hidden screen picks
            // up the new style in its next onResume.
            if (!activityStop)//true 时，页面不可见
            {
                int style = ((NewChangeStyleEvent) event).getStyle();
                if (style != 12) {
                    RouterUtil.router(this, style);
                }
            }
        } else if (event instanceof NewChangeBar) {
            AppUtil.controlBar(this, bar);
        } else if (event instanceof NewChangeSaverStyleEvent) {
            // A non-zero saver style opens the screen saver with a slide-in animation. Zero
            // cancels the inherited idle timer, if one is running.
            int style = ((NewChangeSaverStyleEvent) event).getSaverStyle();
            if (!activityStop)//true 时，页面不可见
            {
                if (style != 0) {
                    Intent intent = new Intent(this, ScreenSaverActivity.class);
                    startActivity(intent);
                    this.overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                } else {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }


        } else if (event instanceof NewShowMediaEvent) {
            // Media changes rerun the ad check and stop the idle timer.
            controlAd();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /*设备不在线*/
    private void setOffLine() {
        // Offline screen: the free panel with the offline icon and text, no list, and every
        // action, navigation button and QR panel hidden.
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
        ivStatePic.setImageResource(R.drawable.ic_offline2);
        tvStateText.setText(strOffLine);
        rlQrcode.setVisibility(View.GONE);
        rlFinshQrcode.setVisibility(View.GONE);
    }

    /*设备使用中*/
    private void setEmploying() {
        // Same layout as setOffLine. The only difference is the in-use text.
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
        ivStatePic.setImageResource(R.drawable.ic_offline2);
        tvStateText.setText(strEmploying);
        rlQrcode.setVisibility(View.GONE);
        rlFinshQrcode.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Extend and finish need a logged-in user, so they only open the
        // login screen and record the action; onResume performs it.
        switch (v.getId()) {

            // btn_more and ll_subscribe share the same handling, which opens the booking screen.
            case R.id.btn_more:
            case R.id.ll_subscribe:
                Intent intent1 = new Intent(mActivity, SubscribeActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
                break;
            case R.id.ll_allrooms:
                Intent intent2 = new Intent(mActivity, AllRoomStatusActivity.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                break;
            case R.id.ll_finish:
                Intent intent3 = new Intent(mActivity, LoginEntryActivity.class);
                startActivity(intent3);
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
                // Set after startActivity. The login screen appears only once the call returns, so
                // the value is in place before this activity's next onResume.
                backState = 2;
                break;
            case R.id.ll_signin:
                // Sign-in needs no login. It only needs confirmation, after which it goes straight
                // to the server.
                DialogHelper.showDialog(strToast4, new CustomDialogListener() {
                    @Override
                    public void onYesClicked() {
                        super.onYesClicked();
                        hideNavKey(mActivity);
                        // Passing "SignIn" is what makes a successful response switch the buttons
                        // in signInRequest.
                        String type = "SignIn";
                        signInRequest(type);
                    }

                    @Override
                    public void onNoClicked() {
                        super.onNoClicked();
                        hideNavKey(mActivity);
                    }
                }, mActivity);
                break;
            case R.id.ll_yanchang:
                Intent intent4 = new Intent(mActivity, LoginEntryActivity.class);
                startActivity(intent4);
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                backState = 1;
                break;
            default:
                break;
        }
    }

    /*会议结束，发送一个Request、回执*/
    private void finishRequest() {
        // Shows the loading dialog first. Every exit path below, including the early return, sends
        // message 209441 to close it.
        tipDialog.show();
        NetworkService apiService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        String deviceUUID = deviceUuidFactory.getDeviceUuid();
        // Taken from the login that the finish button started. onResume has already checked that
        // it is not blank.
        String userId = LoginDataCache.getInstance().getUsrId();

        System.out.println("deviceUUID:" + deviceUUID);
        TimeUtil.get8HourTime();
        // Looks up the current meeting from the snapshot at the time the request is made. If the
        // meeting has already ended, a warning is shown and no request is sent.
        Section currentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (currentSection == null) {
            ToastUtil.showToastWithImg(strWarnFinish);
            mHandler.sendEmptyMessage(209441);
            return;
        }

        String type = "Finish";

        // This string is never sent. It is only handed to ErrorPostUtil, which records which
        // request a reply or failure belongs to.
        String request = "controllerpad/roomreserve.aspx?operate=Finish&deviceId=" + deviceUUID + "&id=" + currentSection.getReserveId() + "&userID=" + userId;

        Call<ResponseBody> call = apiService.doFinish(type, deviceUUID, currentSection.getReserveId(), userId);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // With Retrofit on Android these callbacks run on the main thread, so the handler
                // message and toasts below can run directly.
                mHandler.sendEmptyMessage(209441);
                int rtnCode = -1;
                String errorMessage = "";
                try {
                    // response.body() is null for an HTTP error status, and non-JSON text makes
                    // the parser throw. Both cases end in the catch below.
                    errorMessage = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(errorMessage);
                    // optInt returns 0 when "error" is missing, so a reply without that field is
                    // treated as a success.
                    rtnCode = jsonObject.optInt("error");
                    ErrorPostUtil.checkErrorPost(rtnCode, RoomStatusActivity11.this, request, errorMessage);
                    String rtnMessage = jsonObject.optString("msg");

                    if (rtnCode == 0) {
                        // When the login came from the source flagged 820, a successful finish
                        // also sends the logout request through qrExit.
                        if(LoginDataCache.getInstance().getFromFlag() == 820) {
                            qrExit();
                        }
                        LoginDataCache.getInstance().cleanCache();
                    }
                    ToastUtil.showToastWithImg(rtnMessage);

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    // the body can only be read once, so report what was already read
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, errorMessage);
                }
                // Runs after success, a server error and a parse failure alike. Each extend or
                // finish therefore needs a fresh login.
                LoginDataCache.getInstance().cleanCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                String error = t.getMessage();
                ToastUtil.showToastWithImg(error);
                // Failure also clears the login, so a retry has to go through the login screen
                // again.
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity11.this, request, t.getMessage());
            }
        });
    }

    /*会议延长，发送一个Request、回执*/
    private void ExtendRequest() {
        // Same flow as finishRequest, with the "Extend" operation and the extend warning. On
        // success it logs out through qrExit when the flag is 820 and clears the login.
        tipDialog.show();
        NetworkService apiService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        String deviceUUID = deviceUuidFactory.getDeviceUuid();
        System.out.println("deviceUUID:" + deviceUUID);
        String userId = LoginDataCache.getInstance().getUsrId();
        TimeUtil.get8HourTime();
        // Extending only makes sense during a meeting. Without a current section, no request is
        // sent.
        Section currentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (currentSection == null) {
            ToastUtil.showToastWithImg(strWarnExtend);
            mHandler.sendEmptyMessage(209441);
            return;
        }
        String type = "Extend";
        String request = "controllerpad/roomreserve.aspx?operate=Extend&deviceId=" + deviceUUID + "&id=" + currentSection.getReserveId() + "&userID=" + userId;

        // The reserve id of the current section tells the server which booking to extend.
        Call<ResponseBody> call = apiService.doEntend(type, deviceUUID, currentSection.getReserveId(), userId);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                int rtnCode = -1;
                String errorMessage = "";
                try {
                    errorMessage = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(errorMessage);
                    rtnCode = jsonObject.optInt("error");
                    ErrorPostUtil.checkErrorPost(rtnCode, RoomStatusActivity11.this, request, errorMessage);
                    String rtnMessage = jsonObject.optString("msg");
                    if (rtnCode == 0) {
                        if(LoginDataCache.getInstance().getFromFlag() == 820) {
                            qrExit();
                        }
                        LoginDataCache.getInstance().cleanCache();
                    }
                    ToastUtil.showToastWithImg(rtnMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    // the body can only be read once, so report what was already read
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, errorMessage);

                }
                // The login is cleared whatever the server replied.
                LoginDataCache.getInstance().cleanCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                String error = t.getMessage();
                ToastUtil.showToastWithImg(error);
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity11.this, request, t.getMessage());
            }
        });
    }

    /*点击签到操作，发出一个Request*/
    private void signInRequest(String type) {
        // Signs in to the current meeting. Unlike extend and finish, it sends no user id and
        // leaves the login cache as it is.
        tipDialog.show();
        NetworkService apiService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        String deviceUUID = deviceUuidFactory.getDeviceUuid();
        System.out.println("deviceUUID:" + deviceUUID);
        TimeUtil.get8HourTime();
        // With no meeting in progress, the warning is shown and the dialog is closed without a
        // request.
        Section currentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (currentSection == null) {
            mHandler.sendEmptyMessage(209441);

            ToastUtil.showToastWithImg(strWarnCheckin);
            return;
        }
        String sign = "Sign";
        String request = "controllerpad/roomreserve.aspx?operate=Sign&deviceId=" + deviceUUID + "&id=" + currentSection.getReserveId() + "&type=" + type;
        // The operation is always "Sign". The caller's type string is sent as a separate
        // parameter.
        Call<ResponseBody> call = apiService.doSignIn(sign, deviceUUID, currentSection.getReserveId(), type);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                int rtnCode = -1;
                String errorMessage = "";

                try {
                    errorMessage = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(errorMessage);
                    rtnCode = jsonObject.optInt("error");
                    ErrorPostUtil.checkErrorPost(rtnCode, RoomStatusActivity11.this, request, errorMessage);
                    String rtnMessage = jsonObject.optString("msg");
                    // A successful "SignIn" hides the sign-in button and shows both extend and
                    // finish, whatever the enable flags are. The next loadStatusData call
                    // re-applies the flags.
                    if (rtnCode == 0) {
                        if (type.equals("SignIn")) {
                            llSignIn.setVisibility(View.GONE);
                            llYanchang.setVisibility(View.VISIBLE);
                            llFinish.setVisibility(View.VISIBLE);
                        }
                    }
                    ToastUtil.showToastWithImg(rtnMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    // the body can only be read once, so report what was already read
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, errorMessage);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures show the exception message as a toast and report it. The button
                // state is left as it was.
                mHandler.sendEmptyMessage(209441);
                String error = t.getMessage();
                ToastUtil.showToastWithImg(error);
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity11.this, request, t.getMessage());
            }
        });
    }



    /*二维码的位置变化*/
    private void moveView(int leftOrRight, int downOrUp) {
        // Moves the member QR panel between corners. Only leftOrRight == 2 does anything; downOrUp
        // 0 pins it bottom-left and any other value pins it top-right.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Dimension resources are already in pixels. Dividing by density gives dp, which
        // DensityUtil.dip2px converts back to pixels for the margins.
        float dp = dm.density;
        if (leftOrRight == 2) {//右侧设置 2
            if (downOrUp == 0) {//下面设置 0
                RelativeLayout.LayoutParams qrLayoutParams = (RelativeLayout.LayoutParams) rlQrcode.getLayoutParams();
                float margin = getResources().getDimension(R.dimen.y38);
                qrLayoutParams.bottomMargin = DensityUtil.dip2px(mActivity, margin / dp);
                margin = getResources().getDimension(R.dimen.x53);
                qrLayoutParams.leftMargin = DensityUtil.dip2px(mActivity, margin / dp);
                // The opposite-corner rules are removed before the new ones are added. Otherwise
                // RelativeLayout would keep both the top and bottom anchors and stretch the panel.
                qrLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                qrLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                qrLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                qrLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlQrcode.setLayoutParams(qrLayoutParams);
            } else {//上面设置 1
                RelativeLayout.LayoutParams qrLayoutParams = (RelativeLayout.LayoutParams) rlQrcode.getLayoutParams();
                float margin = getResources().getDimension(R.dimen.y35);
                // Top-right placement uses the y35 top margin and the x450 right margin.
                qrLayoutParams.topMargin = DensityUtil.dip2px(mActivity, margin / dp);
                margin = getResources().getDimension(R.dimen.x450);
                qrLayoutParams.rightMargin = DensityUtil.dip2px(mActivity, margin / dp);
                qrLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                qrLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                qrLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                qrLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlQrcode.setLayoutParams(qrLayoutParams);
            }
        }
    }

    /**
     * Logs the device out on the server through the "logout" operation with its device UUID. It is
     * called after a successful extend or finish when the login flag is 820.
     */
    public void qrExit() {
        NetworkService apiService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        String deviceUUID = deviceUuidFactory.getDeviceUuid();
        String operate = "logout";
        String request = "/controllerpad/otp.aspx?operate=" + operate + "&deviceId=" + deviceUUID;
        Call<ResponseBody> call = apiService.getQrExit(operate, deviceUUID);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String errorMessage = "";
                try{
                    int rtnUserid = -1;
                    int rtnCode = -1;
                    String rtnMessage = "";
                    errorMessage = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(errorMessage);
                    // This reply uses a "code" field, not "error", and defaults to -1 when the
                    // field is missing.
                    rtnCode = jsonObject.optInt("code", -1);
                    ErrorPostUtil.checkErrorPost(rtnCode, RoomStatusActivity11.this, request, errorMessage);
                    rtnMessage = jsonObject.optString("msg");
                    // If "data" is missing, optJSONObject returns null and the next line throws.
                    // The catch then reports the reply with code -1.
                    JSONObject jb = jsonObject.optJSONObject("data");
                    rtnUserid = jb.optInt("userID", -1);
                    LogUtil.i("RoomStatusActivity",String.valueOf(rtnUserid)+" "+String.valueOf(rtnCode));
                    // Silent only when both the code and the returned userID are 0. Any other
                    // result shows the server's message.
                    if (rtnUserid == 0 && rtnCode == 0) {
                        return;
                    } else {
                        ToastUtil.showToastWithImg(rtnMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // the body can only be read once, so report what was already read
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, errorMessage);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String error = t.getMessage();
                ToastUtil.showToastWithImg(error);
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity11.this, request, t.getMessage());
            }
        });
    }


    /**
     * Records in the cache whether there are ads to show. It reloads the web view when one exists
     * and otherwise redraws the status panel; any exception goes to PresetRecoveryDiagnostics.
     */
    private void controlAd() {
        try {
            // getAdList() must be non-null here. A null list throws, which ends in the catch.
            if (LoopDataCache.getInstance().getAdList().size() > 0) {
                LoopDataCache.getInstance().setAdShow(true);
                if (webview != null) {
                    webview.reload();
                } else {
                    loadStatusData();
                }
            } else {
                LoopDataCache.getInstance().setAdShow(false);
                loadStatusData();
            }
        } catch (Exception ex) {
            PresetRecoveryDiagnostics.exception(this, "status-operation", ex);
        }
    }

    /**
     * Prompts to bind a room when the saved roomId is empty. The isShowDialog guard keeps repeated
     * resumes from stacking dialogs.
     */
    private void isShowDailog() {
        SharedPreferences shared = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        if (shared.getString("roomId", "").equals("") && !isShowDialog) {
            isShowDialog = true;
            DialogHelper2.showDialog(strToast5, new CustomDialogListener2() {
                @Override
                public void onYesClicked() {
                    super.onYesClicked();
                    Intent intent = new Intent(mActivity, SettingActivity.class);
                    RoomStatusActivity11.this.startActivity(intent);
                    // The guard is cleared only on yes, so a prompt closed any other way blocks
                    // further prompts.
                    isShowDialog = false;
                }
            }, mActivity);
        }
    }

    /**
     * Marks the app as first-run and clears the room binding. After this, isShowDailog prompts on
     * every resume until a room is bound again.
     */
    private void clearIdAndFirst() {
        SharedPreferences shared = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("isFirst", true);
        editor.putString("roomId", "");
        // commit writes the change synchronously before returning, so the cleared roomId is stored
        // before the dialog that follows is shown.
        editor.commit();
    }

    /**
     * Left empty so the back key does nothing. The status screen can only be left through its own
     * buttons or through routing.
     */
    @Override
    public void onBackPressed() {
    }
}
