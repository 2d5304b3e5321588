/*
 * Drives a single-room status screen that shows the room's current or next booking, a clock, a
 * scrolling notice and a 32-cell timeline for the day, and lets staff extend, finish or check in
 * to the current booking. Room data comes from the LoopDataCache singleton and is rendered by
 * loadStatusData, which runs once from a delayed handler message after each resume and again on
 * every NewLoopDataEvent. The timeline is built in two steps: bottomView creates the cells and
 * tick lines in onCreate, then a message posted 500 ms later adds the hour labels, which
 * loadStatusData later fills. Extend and finish go through LoginEntryActivity first; backState
 * records which action to send once the user returns and a user id is cached. Each network call
 * shows tipDialog and dismisses it by sending message 209441 to the inherited handler.
 */
package com.fendazo.boardroom.roomstatus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.allrooms.AllRoomStatusActivity;
import com.fendazo.boardroom.allrooms.MarqueTextView;
import com.fendazo.boardroom.login.LoginEntryActivity;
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
import retrofit2.Response;

public class RoomStatusActivity3 extends BaseActivity implements View.OnClickListener {

    /**
     * Current room snapshot, refreshed from LoopDataCache.getCacheRoom before each render and read
     * by the three booking requests to find the current section.
     */
    RoomStatus roomStatus;
    ImageView ivQuiet, ivQuiet2;
    String strNextMeeting;
    TextView tvRoomName;
    TextView tvMeetTime;
    NoScrollWebView webview;
    LinearLayout layout;

    String strSixFree;
    String strMeeting;

    /**
     * Built by bottomView: lines holds the 8 tall tick views (every fourth of the 32 separators),
     * and status holds the 32 timeline cells in left-to-right order.
     */
    ArrayList<View> lines;
    ArrayList<View> status;
    /**
     * One hour label per tick line, created by handler message 14610; stays null until that
     * message runs, so any render before it fails on the label lookup.
     */
    ArrayList<TextView> times;
    /**
     * Copy of the last notice list shown, so loadNotification rebuilds the marquee text only when
     * the list actually changes.
     */
    ArrayList<String> tmpNotification;

    ImageView ivBackground, ivIcon;
    QMUITipDialog tipDialog;
    StatusBar bar;
    String strMeetTime;
    String strRoomFree;
    String strIsChecked;
    TextView tvPerson;
    RelativeLayout rlLayout;

    LinearLayout llPerson;
    LinearLayout llSignIn;
    LinearLayout llSubscribe;
    LinearLayout llAllrooms;
    LinearLayout llYanchang;
    LinearLayout llFinish;
    LinearLayout llTime;
    FrameLayout flBackground;
    TextView tvSignIn;
    TextView tvExpandText;
    RelativeLayout rlNotice;
    String strMeetingChecked;
    String strExtend;
    String strmins;
    String strToast4;
    String strToast5;
    String strLoading;
    String strWarnFinish;
    String strWarnExtend;
    String strWarnCheckin;
    MarqueTextView tvStatus, tvStatus2;
    ImageView ivQRCode, ivQRCode2;
    ImageView ivFinishQRCode, ivFinishQRCodeBg;
    RelativeLayout rlFinshQrcode;
    TextView tvQRCodeText, tvQRCodeText2;
    TextView tvBook, tvOver;

    TextView tvTime;
    TextView tvWeek;
    TextView tvDate;
    /**
     * Guards against stacking the rebind dialog; set when it is shown and cleared only when its
     * confirm button is pressed.
     */
    boolean isShowDialog = false;
    /**
     * 1 means an extend and 2 a finish are waiting for the login screen to return; onResume sends
     * the request and resets this to 0.
     */
    public int backState = 0;

    /**
     * Set in onStop and cleared in onStart; it stops the one-second clock loop and makes style and
     * screensaver events be ignored while the screen is not visible.
     */
    boolean activityStop;
    /**
     * Display density, used throughout to turn dimension resources (which getDimension returns in
     * pixels) back into dp before passing them to DensityUtil.dip2px.
     */
    float density;

    /**
     * Sets the inherited mNeedScreenSaver flag before any lifecycle callback runs.
     */
    public RoomStatusActivity3() {
        mNeedScreenSaver = true;
    }

    /**
     * Order matters: initString must run before initViews, which builds the extend label from
     * strExtend and strmins, and before the tip dialog, which uses strLoading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_status3);
        hideNavKey(mActivity);
        SharedPreferences sharedPreferences = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        boolean isBigScreen = sharedPreferences.getBoolean("isBigScreen", false);
        // On a big-screen setup the all-rooms screen is launched on top, but this activity is not
        // finished and still completes its own setup below.
        if (isBigScreen) {
            Intent intent = new Intent(mActivity, AllRoomStatusActivity.class);
            startActivity(intent);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        density = dm.density;

        initString();
        initViews();

        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(strLoading).create();
        // Built last, after density and the views are ready, because the timeline sizes are
        // derived from density.
        bottomView();

    }

    /**
     * Builds the marquee text as a run of leading spaces wide enough to start off-screen, followed
     * by each notice separated by a bar; an empty or null list hides the notice strip.
     */
    void loadNotification() {
        ArrayList<String> notifications = LoopDataCache.getInstance().getNotifications();
        if (notifications != null && notifications.size() != 0) {
            // An unchanged list returns here without touching the view, so the running marquee is
            // not restarted on every call.
            if (!ArrayListUtil.isListStringEqual(notifications, tmpNotification)) {
                tmpNotification = new ArrayList<>(notifications);
                rlNotice.setVisibility(View.VISIBLE);
                MarqueTextView tvWarning = findViewById(R.id.marquee_text);
                tvWarning.setSelected(true);
                int fontSize = DeviceUtil.getFontWidth(" ", this);
                int screenWidth = DeviceUtil.getScreenWidth(this);
                // Space count is the screen width divided by 1.25 times one space's width, for
                // example 1280 px over 1.25 times 8 px gives 128, and the loop then adds 4 more
                // for 132 leading spaces.
                int spaceNum = (int) (screenWidth / (float) (1.25 * fontSize));
                String str = "";
                for (int i = 0; i < spaceNum + 4; i++) {
                    str += " ";
                }
                for (String notification : tmpNotification) {
                    str += "   |   " + notification;
                }
                tvWarning.setText(str);
            }
        } else {
            rlNotice.setVisibility(View.GONE);
        }
    }

    void initString() {
        strNextMeeting = getResources().getString(R.string.status3_nextmeeting);
        strSixFree = getResources().getString(R.string.roomstates_6hours_nomeeting);
        strMeeting = getResources().getString(R.string.status3_meetingslot);
        strMeetTime = getResources().getString(R.string.status3_meetingslot);
        strRoomFree = getResources().getString(R.string.roomstates_reserveable);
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
    }
    /**
     * Renders roomStatus into the screen: next-booking text, free or busy state with its buttons
     * and QR blocks, then the 32-cell timeline; callers wrap it in try/catch because any null in
     * the cached data throws from here.
     */
    void loadStatusData() {

        Section nowSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        Section nextSection = RoomStatusUtil.getRoomNextSection(roomStatus);

        String name = roomStatus.getName();
        // The room name is written only when it differs, avoiding a redundant setText on every
        // refresh.
        if (!(name.equals(tvRoomName.getText().toString()))) {
            tvRoomName.setText(roomStatus.getName());
        }

        LoopDataCache cache = LoopDataCache.getInstance();

        // This check happens after roomStatus has already been read, so it only protects the
        // rendering that uses the cache below.
        if (cache == null) {
            return;
        }
        // No upcoming section: the next-meeting line shows the fixed no-meeting text and the
        // booker row is hidden.
        if (nextSection == null) {
            String meetTimeStr3 = strNextMeeting + strSixFree;
            tvMeetTime.setText(meetTimeStr3);
            llPerson.setVisibility(View.GONE);
        } else {
            String meetStTime = TimeUtil.getHourString(nextSection.getStartMinutes());
            String meetEndTime = TimeUtil.getHourString(nextSection.getEndMinutes());

            // Two-line text: next meeting name, then the slot label with start and end formatted
            // by TimeUtil.getHourString from minute counts.
            String meetTimeStr3 = strNextMeeting + nextSection.getName() + "\n" + strMeetTime + meetStTime + "-" + meetEndTime;
            tvMeetTime.setText(meetTimeStr3);
            llPerson.setVisibility(View.VISIBLE);
            tvPerson.setText(nextSection.getReserve().getUserName());
        }
        SharedPreferences sharedPreferences = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // Re-applies the all-rooms and subscribe button visibility on every render, not just on
        // resume.
        AppUtil.setShow(llAllrooms, llSubscribe);
        if (nowSection == null) {
            //空闲
            flBackground.setBackgroundColor(Color.parseColor("#cc57703D"));
            llYanchang.setVisibility(View.GONE);
            llSignIn.setVisibility(View.GONE);
            llFinish.setVisibility(View.GONE);
            ivQuiet.setVisibility(View.GONE);
            ivQuiet2.setVisibility(View.GONE);
            ivQRCode.setVisibility(View.GONE);
            tvQRCodeText.setVisibility(View.GONE);
            rlFinshQrcode.setVisibility(View.GONE);
            tvStatus2.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.GONE);


            // Compared first so the marquee status text is only reset when the state text really
            // changes.
            if (!tvStatus2.getText().toString().equals(strRoomFree)) {
                tvStatus2.setText(strRoomFree);
            }

        } else {
            //已预定
            String meetStTime = TimeUtil.getHourString(nowSection.getStartMinutes());
            String meetEndTime = TimeUtil.getHourString(nowSection.getEndMinutes());
            // When a booking is in progress, the meeting-time line shows the current slot and
            // replaces the next-meeting text set above.
            String meetTimeStr3 = strMeeting + meetStTime + "-" + meetEndTime;
            tvMeetTime.setText(meetTimeStr3);
            llPerson.setVisibility(View.VISIBLE);
            tvPerson.setText(nowSection.getReserve().getUserName());
            tvStatus2.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.GONE);
            if (!tvStatus2.getText().toString().equals(nowSection.getName())) {
                tvStatus2.setText(nowSection.getName());
            }
            flBackground.setBackgroundColor(Color.parseColor("#70F08080"));
            tvPerson.setText(nowSection.getReserve().getUserName());
            // Member check-in QR is considered only when the cache's QR sign setting is 1 and the
            // current section asks for member sign-in; every branch leaves both QR views and their
            // captions hidden, and the first branch also loads the image built from the stored
            // server address plus the section's check path into both.
            if (cache.getQrSign() == 1) {
                if (nowSection.getIsMemberSign()) {
                    ivQRCode.setVisibility(View.GONE);
                    tvQRCodeText.setVisibility(View.GONE);
                    ivQRCode2.setVisibility(View.GONE);
                    tvQRCodeText2.setVisibility(View.GONE);
                    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.white_btn_bg).resetViewBeforeLoading(false).cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
                    String imgUrl = sharedPreferences.getString("address", "") + nowSection.getMemberCheck();
                    ImageLoader.getInstance().displayImage(imgUrl, ivQRCode, options);
                    ImageLoader.getInstance().displayImage(imgUrl, ivQRCode2, options);
                } else {
                    ivQRCode.setVisibility(View.GONE);
                    tvQRCodeText.setVisibility(View.GONE);
                    ivQRCode2.setVisibility(View.GONE);
                    tvQRCodeText2.setVisibility(View.GONE);
                }
            } else {
                ivQRCode.setVisibility(View.GONE);
                tvQRCodeText.setVisibility(View.GONE);
                ivQRCode2.setVisibility(View.GONE);
                tvQRCodeText2.setVisibility(View.GONE);
            }
            // The finish QR block needs both a QR path and a background path from the cached room;
            // if either is empty it stays hidden, otherwise each path is prefixed with the stored
            // server address.
            if (cache.getCacheRoom().getFinishQrCode().isEmpty() || cache.getCacheRoom().getFinishBackground().isEmpty()) {
                rlFinshQrcode.setVisibility(View.GONE);
            } else {
                DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.white_btn_bg).resetViewBeforeLoading(false).cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
                String serviceAddress = sharedPreferences.getString("address", "");
                String finishQrCode = serviceAddress + cache.getCacheRoom().getFinishQrCode();
                String finishBackground = serviceAddress + cache.getCacheRoom().getFinishBackground();
                // The QR code is loaded only after its background, and the block is shown once both are in
                ImageLoader.getInstance().displayImage(finishBackground, ivFinishQRCodeBg, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        ImageLoader.getInstance().displayImage(finishQrCode, ivFinishQRCode, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                rlFinshQrcode.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }


            // Sign-in is always hidden in the busy state; extend and finish follow the cache's
            // enable flags.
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

        // The first search time is taken as the day to lay out; getRoom32Sections returns the
        // sections for that day in timeline order.
        Long today = (Long) roomStatus.getSearchTimes().get(0);
        ArrayList<Section> sections32 = RoomStatusUtil.getRoom32Sections(roomStatus, today);
        // Each section is painted onto the status cell of the same index, so the list must not be
        // longer than the 32 cells; every fourth index also sets an hour label, for example i = 12
        // writes to times[3] and i = 28 to times[7].
        for (int i = 0; i < sections32.size() - 0; i++) {
            View view = status.get(i);
            Section section = sections32.get(i);
            if (i % 4 == 0) {
                TextView timeView = times.get(i / 4);
                timeView.setText(section.getWholeHour());
            }
            if (view != null) {
                // Cell colours: no reservation is free, the first cell of a reservation gets the
                // begin drawable and the rest of it the busy drawable.
                if (section.getReserve() == null) {
                    view.setBackground(getResources().getDrawable(R.drawable.ic_time_free));
                } else {
                    if (section.isStart()) {
                        view.setBackground(getResources().getDrawable(R.drawable.ic_time_begin));
                    } else {
                        view.setBackground(getResources().getDrawable(R.drawable.ic_time_busy));
                    }
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Shared end of every network call, including the no-booking early exits: closes the
        // loading dialog and hides the navigation keys again, since a dialog can bring them back.
        if (msg.what == 209441) {
            tipDialog.dismiss();
            hideNavKey(mActivity);

        }
        //获取时间
        if (msg.what == 348705) {
            // Clock tick: updates time and date, then reposts itself one second later until the
            // activity is stopped.
            String strTime = TimeUtil.getTimeString(2);
            tvTime.setText(strTime);
            String strWeek = TimeUtil.getWeekStr();
            String strDate = TimeUtil.getCurrentDateString();
            tvDate.setText(strDate + " " + strWeek);
            if (!activityStop) {
                mHandler.sendEmptyMessageDelayed(348705, 1000);
            }
        }
        // Creates the hour labels once the timeline has been laid out, positioning each at its
        // tick line's getLeft plus a small margin; getLeft is only meaningful after layout, which
        // the 500 ms delay from bottomView allows for.
        if (msg.what == 14610) {
            times = new ArrayList<>();
            for (View view : lines) {
                RelativeLayout rlBottom = findViewById(R.id.rl_bottom);
                TextView textView = new TextView(mActivity);
                // Text size resource is converted from pixels to a plain number by dividing by
                // density and then applied in sp units.
                float density2 =getResources().getDimension(R.dimen.s16)/density;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,density2);
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                // Placeholder until loadStatusData writes the real hour into the label.
                textView.setText("--:--");
                float width =getResources().getDimension(R.dimen.x67)/density;
                float topMargin = getResources().getDimension(R.dimen.y35);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mActivity, width), ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = DensityUtil.dip2px(mActivity, topMargin/density);
                float leftMargin = getResources().getDimension(R.dimen.x5) / density;
                params.leftMargin = (int) (view.getLeft() + DensityUtil.dip2px(mActivity, leftMargin));
                LogUtil.i("line.getLeft()",""+params.leftMargin);
                textView.setLayoutParams(params);
                rlBottom.addView(textView);
                times.add(textView);
            }
        }
        // First render after a resume, posted with a one-second delay; failures are handed to
        // RoomStatusLoadingView.handle with a tag instead of crashing.
        if (msg.what == 13058) {
            try {
                roomStatus = LoopDataCache.getInstance().getCacheRoom();
                loadStatusData();
            } catch (Exception e) {
                RoomStatusLoadingView.handle(this, "status-initial-render", e);

            }
        }
    }

    /**
     * Looks up every view by id and wires click listeners on the five action rows; status texts
     * are marked selected because a TextView marquee only scrolls while selected.
     */
    private void initViews() {
        tvBook = (TextView) findViewById(R.id.tv_book);
        tvOver = (TextView) findViewById(R.id.tv_over);
        tvSignIn = (TextView) findViewById(R.id.tv_signin);

        tvStatus = (MarqueTextView) findViewById(R.id.tv_status);
        tvStatus2 = (MarqueTextView) findViewById(R.id.tv_status2);
        ivQuiet = (ImageView) findViewById(R.id.iv_quiet);
        ivQuiet2 = (ImageView) findViewById(R.id.iv_quiet2);


        llFinish = (LinearLayout) findViewById(R.id.ll_finish);
        llFinish.setOnClickListener(this);
        llSignIn = (LinearLayout) findViewById(R.id.ll_signin);
        llSignIn.setOnClickListener(this);
        rlNotice = (RelativeLayout) findViewById(R.id.rl_notice);
        llSubscribe = (LinearLayout) findViewById(R.id.ll_subscribe);
        llSubscribe.setOnClickListener(this);
        llYanchang = (LinearLayout) findViewById(R.id.ll_yanchang);
        llYanchang.setOnClickListener(this);
        flBackground = (FrameLayout) findViewById(R.id.fl_bg);
        // The coloured state background starts hidden; loadStatusData changes only its colour.
        flBackground.setVisibility(View.GONE);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        llAllrooms = (LinearLayout) findViewById(R.id.ll_allrooms);
        llAllrooms.setOnClickListener(this);
        llTime = (LinearLayout) findViewById(R.id.ll_time);
        tvRoomName = (TextView) findViewById(R.id.tv_room_name);
        tvPerson = (TextView) findViewById(R.id.tv_person);
        llPerson = (LinearLayout) findViewById(R.id.ll_person);
        tvMeetTime = (TextView) findViewById(R.id.tv_meet_time);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvWeek = (TextView) findViewById(R.id.tv_week);
        ivBackground = (ImageView) findViewById(R.id.iv_background);
        ivQRCode = (ImageView) findViewById(R.id.iv_qrcode);
        ivQRCode2 = (ImageView) findViewById(R.id.iv_qrcode2);
        tvQRCodeText = (TextView) findViewById(R.id.qrcode_text);
        tvQRCodeText2 = (TextView) findViewById(R.id.qrcode2_text);
        rlFinshQrcode = (RelativeLayout) findViewById(R.id.rl_finishqrcode);
        ivFinishQRCode = (ImageView) findViewById(R.id.iv_finishqrcode);
        ivFinishQRCodeBg = (ImageView) findViewById(R.id.iv_finishqrcodebg);
        tvExpandText = (TextView) findViewById(R.id.expandText);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvStatus.setSelected(true);
        tvStatus2.setSelected(true);

        rlLayout = (RelativeLayout) findViewById(R.id.cl_parent);
        // StatusBar is attached to the root layout and set to the bottom position; later
        // AppUtil.controlBar calls adjust it.
        bar = new StatusBar(this, rlLayout);
        bar.setBottomStatus();

        // Label such as the extend text, then the cache's expand time, then the minutes word, so a
        // 15-minute setting reads as those three parts joined with no separator.
        String extend = strExtend +
                LoopDataCache.getInstance().getExpandTime() + strmins;
        tvExpandText.setText(extend);
        initImageLoader();
        initHideButton();
    }
    /**
     * Shows the web view and loads a page with JavaScript, DOM storage and app cache on, and media
     * allowed to play without a touch; the cache is cleared first so the page is fetched afresh.
     */
    private void loadWebView(String url){

        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        webview.clearCache(true);
        webview.setVisibility(View.VISIBLE);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.loadUrl(url);

    }
    /**
     * Removes the web view from the root layout and destroys it; the field is set to null so later
     * checks such as in controlAd see it as gone.
     */
    private void exitWebView() {
        if (webview != null) {
            rlLayout.removeView(webview);
            webview.destroy();
            webview=null;
        }
    }

    /**
     * Loads the background and logo from the stored server address plus the cache's paths; it logs
     * through ErrorPostUtil and returns early when ImageLoader has not been initialised.
     */
    private void loadImages() {
        ErrorPostUtil.postErrorInfo(this,getClass().getSimpleName() + "执行loadImages：loadImages");
        if (!ImageLoader.getInstance().isInited()) {
            ErrorPostUtil.postErrorInfo(this,getClass().getSimpleName() + "执行loadImagesImageLoader：未初始化");
            return;
        }
        SharedPreferences sharedPreferences = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        String serviceAddress = sharedPreferences.getString("address", "");
        String finishQrCode = serviceAddress + LoopDataCache.getInstance().getBackground();
        LoadImgUtil.loadBackgroundImg(finishQrCode, ivBackground);
        String logoURl = serviceAddress + LoopDataCache.getInstance().getLogo();
        LoadImgUtil.loadLogoImg(logoURl, ivIcon);
    }

    /**
     * Zero delay so the first tick runs on the next handler pass; each tick then reschedules
     * itself.
     */
    private void startTimeRefresh() {
        mHandler.sendEmptyMessageDelayed(348705, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each resume re-checks binding, routes away for any style other than 3, refreshes the clock,
     * schedules the first render, reloads images and notices, and then sends any pending extend or
     * finish.
     */
    @Override
    public void onResume() {
        super.onResume();

        hideNavKey(mActivity);
        isShowDailog();
        int style = LoopDataCache.getInstance().getStyle();

        if (style != 3) {
            RouterUtil.router(RoomStatusActivity3.this, style);
        }

        AppUtil.controlBar(this, bar);
        AppUtil.setShow(llAllrooms,llSubscribe);
        String strTime = TimeUtil.getTimeString(2);
        tvTime.setText(strTime);
        String strWeek = TimeUtil.getWeekStr();
        String strDate = TimeUtil.getCurrentDateString();
        tvDate.setText(strDate + " " + strWeek);
        startTimeRefresh();
        mHandler.sendEmptyMessageDelayed(13058, 1000);
        loadImages();
        DeviceUtil.setViewNotification(this, rlNotice);
        // The pending action is sent only if the login screen left a non-blank user id; either way
        // backState is reset so a later resume does not resend it.
        if (backState != 0) {
            String spCurrentUserID = LoginDataCache.getInstance().getUsrId();
            if (spCurrentUserID != null && !spCurrentUserID.trim().equals("")) {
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

    /**
     * Destroying the web view here frees it whenever the screen is hidden; the flag set next stops
     * the clock loop at its next tick.
     */
    @Override
    protected void onStop() {
        super.onStop();
        exitWebView();
        activityStop = true;

    }

    /**
     * EventBus handler run on the main thread; each event type triggers one kind of refresh or
     * navigation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object object) {
        if (object instanceof NewLoopDataEvent) {
            // A loop-data event re-renders only when the cache holds a room; render errors are
            // reported with their own tag.
            if (LoopDataCache.getInstance().getCacheRoom() != null) {
                roomStatus = LoopDataCache.getInstance().getCacheRoom();
                try {
                    loadStatusData();
                } catch (Exception e) {
                    RoomStatusLoadingView.handle(this, "status-event", e);
                }
            }
        } else if (object instanceof NewNotifacationEvent) {
            DeviceUtil.setViewNotification(this, rlNotice);
        } else if (object instanceof NewLoadImageEvent) {
            loadImages();
        } else if (object instanceof NewResetEvent) {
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
            // Style changes are ignored while stopped; onResume re-reads the style, so the switch
            // still happens when the screen comes back.
            if (!activityStop) {
                int style = ((NewChangeStyleEvent) object).getStyle();
                if (style != 3) {
                    RouterUtil.router(RoomStatusActivity3.this, style);
                }
            }
        } else if (object instanceof NewChangeBar) {
            AppUtil.controlBar(this, bar);

        } else if (object instanceof NewChangeSaverStyleEvent) {
            // A non-zero saver style opens the screensaver while visible; style 0 instead cancels
            // and clears the inherited timer.
            int currentSaverStyle = ((NewChangeSaverStyleEvent) object).getSaverStyle();
            if (!activityStop) {
                if (currentSaverStyle != 0) {
                    Intent intent = new Intent(this, ScreenSaverActivity.class);

                    this.startActivity(intent);
                    this.overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                } else {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        } else if (object instanceof NewShowMediaEvent) {
            // Media events refresh the ad state and also cancel the inherited timer.
            controlAd();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

    }

    /**
     * Does not call super, so Back never closes this screen.
     */
    @Override
    public void onBackPressed() {
        //禁用回退
    }

    /**
     * Fills the timeline row with 32 pairs: a separator view followed by a status cell of width 0
     * and weight 1, so the cells share the free width evenly.
     */
    void bottomView() {
        float heightDimen = getResources().getDimension(R.dimen.y30);
        int height = DensityUtil.dip2px(mActivity, heightDimen/density);
        layout = (LinearLayout) findViewById(R.id.cl_bottom);
        float lineWidthDimen = getResources().getDimension(R.dimen.x1);
        int lineWidth = DensityUtil.dip2px(mActivity, lineWidthDimen/density);

        lines = new ArrayList<>();
        status = new ArrayList<>();
        for (int i = 0; i < 32; i++) {

            View view = new View(mActivity);
            LinearLayout.LayoutParams params;
            // Every fourth separator (i = 0, 4, ..., 28) is a tall coloured tick line, giving 8
            // lines; the other 24 are transparent spacers with the bar height.
            if (i % 4 == 0) {
                view.setBackgroundColor(getResources().getColor(R.color.line_status));
                float lineHeightDimen = getResources().getDimension(R.dimen.y60);
                int lineHeight = DensityUtil.dip2px(mActivity, lineHeightDimen/density);
                params = new LinearLayout.LayoutParams(lineWidth, lineHeight);
                params.gravity = Gravity.TOP;
                float topmargin = getResources().getDimension(R.dimen.y3);
                params.topMargin = DensityUtil.dip2px(mActivity, topmargin/density);
                // The first tick has no side margins so the row starts flush at its left edge.
                if(i!=0){
                    float leftMargin = getResources().getDimension(R.dimen.x1);
                    params.leftMargin = DensityUtil.dip2px(mActivity, leftMargin/density);
                    float rightMargin = getResources().getDimension(R.dimen.x1);
                    params.rightMargin = DensityUtil.dip2px(mActivity, rightMargin/density);
                }

                lines.add(view);
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.trans));
                params = new LinearLayout.LayoutParams(lineWidth, height);
            }
            // Generated ids give the dynamic views unique ids that do not clash with layout ids.
            view.setId(View.generateViewId());
            params.gravity = Gravity.TOP;
            view.setLayoutParams(params);
            layout.addView(view);

            View viewStatus = new View(mActivity);
            viewStatus.setBackground(getResources().getDrawable(R.drawable.ic_time_free));
            viewStatus.setId(View.generateViewId());
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, height, 1);
            params1.gravity = Gravity.TOP;
            viewStatus.setLayoutParams(params1);
            layout.addView(viewStatus);
            status.add(viewStatus);
        }
        layout.invalidate();
        layout.requestLayout();
        // Delayed so the row has been measured and laid out before the labels read each line's
        // left position.
        mHandler.sendEmptyMessageDelayed(14610, 500);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_subscribe:
            case R.id.btn_more:
                Intent intent0 = new Intent(mActivity, SubscribeActivity.class);
                startActivity(intent0);
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);

                break;
            case R.id.ll_allrooms:
                Intent intent1 = new Intent(mActivity, AllRoomStatusActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);

                break;
            // Finish and extend both open the login screen and record the pending action; the
            // request itself is sent from onResume after the user returns.
            case R.id.ll_finish:
                Intent intent2 = new Intent(mActivity, LoginEntryActivity.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
                backState = 2;
                break;
            // Sign-in asks for confirmation first; both buttons hide the navigation keys again,
            // and only confirming sends a SignIn request.
            case R.id.ll_signin:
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
            case R.id.ll_yanchang:
                Intent intent3 = new Intent(mActivity, LoginEntryActivity.class);
                startActivity(intent3);
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
                backState = 1;

                break;

        }
    }

    /**
     * Sends a finish request for the current section using the device id and cached user id; with
     * no current section it warns and ends without a call.
     */
    private void finishRequest() {
        tipDialog.show();
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory factory = new DeviceUuidFactory(this);
        String deviceUUID = factory.getDeviceUuid();
        String usrId = LoginDataCache.getInstance().getUsrId();
        System.out.println("deviceUUID:" + deviceUUID);
        TimeUtil.get8HourTime();
        Section nowSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (nowSection == null) {
            ToastUtil.showToastWithImg(strWarnFinish);
            mHandler.sendEmptyMessage(209441);
            return;
        }
        // Readable form of the request, used only as context in the error reports below.
        String finishRequestUrl = "controllerpad/roomreserve.aspx?operate=Finish&deviceId=" + deviceUUID + "&id=" + nowSection.getReserveId() + "&userID=" + usrId;
        networkService.doFinish("Finish", deviceUUID, nowSection.getReserveId(), usrId).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                String responseBody = null;
                try {
                    // A null body or non-JSON text throws into the catch, which reports error -1
                    // with the raw body or the exception text.
                    responseBody = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(responseBody);
                    int error = jsonObject.optInt("error");
                    ErrorPostUtil.checkErrorPost(error,RoomStatusActivity3.this,finishRequestUrl,responseBody);
                    String msg = jsonObject.optString("msg");
                    // A successful finish also logs the QR session out when the cached from-flag
                    // is 820.
                    if (error == 0 && LoginDataCache.getInstance().getFromFlag() == 820) {
                        qrExit();
                    }
                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1,mActivity,finishRequestUrl,responseBody != null ? responseBody : String.valueOf(e));
                }
                // The cached login is cleared after any response, parsed or not, so every finish
                // needs a fresh login.
                LoginDataCache.getInstance().cleanCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1,RoomStatusActivity3.this,finishRequestUrl,t.getMessage());
            }

        });
    }

    /**
     * Same flow as finishRequest but for an extension, with its own warning text when no section
     * is current.
     */
    private void ExtendRequest() {
        tipDialog.show();
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory factory = new DeviceUuidFactory(this);
        String deviceUUID = factory.getDeviceUuid();
        System.out.println("deviceUUID:" + deviceUUID);
        String usrId = LoginDataCache.getInstance().getUsrId();
        TimeUtil.get8HourTime();
        Section nowSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (nowSection == null) {
            ToastUtil.showToastWithImg(strWarnExtend);
            mHandler.sendEmptyMessage(209441);
            return;
        }
        String extendRequestUrl = "controllerpad/roomreserve.aspx?operate=Extend&deviceId=" + deviceUUID + "&id=" + nowSection.getReserveId() + "&userID=" + usrId;
        networkService.doEntend("Extend", deviceUUID, nowSection.getReserveId(), usrId).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                String body = null;
                try {
                    body = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(body);
                    int error = jsonObject.optInt("error");
                    ErrorPostUtil.checkErrorPost(error,RoomStatusActivity3.this,extendRequestUrl,body);
                    String msg = jsonObject.optString("msg");
                    // On success the QR session may be logged out and the login cache cleared; the
                    // cache is cleared again after the try block, so it is emptied on failure as
                    // well.
                    if (error == 0) {
                        //success
                        if (LoginDataCache.getInstance().getFromFlag() == 820) {
                            qrExit();
                        }
                        LoginDataCache.getInstance().cleanCache();
                    }
                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1,mActivity,extendRequestUrl,body != null ? body : String.valueOf(e));
                }
                LoginDataCache.getInstance().cleanCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1,RoomStatusActivity3.this,extendRequestUrl,t.getMessage());
            }

        });
    }

    /**
     * Sends a check-in of the given type for the current section; unlike finish and extend it uses
     * no user id and leaves the login cache untouched.
     */
    private void signInRequest(String type) {
        tipDialog.show();
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory factory = new DeviceUuidFactory(this);
        String deviceUUID = factory.getDeviceUuid();
        System.out.println("deviceUUID:" + deviceUUID);
        TimeUtil.get8HourTime();
        Section nowSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (nowSection == null) {
            ToastUtil.showToastWithImg(strWarnCheckin);
            mHandler.sendEmptyMessage(209441);
            return;
        }
        String signInRequestUrl = "controllerpad/roomreserve.aspx?operate=Sign&deviceId=" + deviceUUID + "&id=" + nowSection.getReserveId() + "&type=" + type;
        networkService.doSignIn("Sign", deviceUUID, nowSection.getReserveId(), type).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                String responseBody = null;
                try {
                    responseBody = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(responseBody);
                    int error = jsonObject.optInt("error");
                    ErrorPostUtil.checkErrorPost(error,RoomStatusActivity3.this,signInRequestUrl,responseBody);
                    String msg = jsonObject.optString("msg");
                    // A successful SignIn swaps the sign-in button for extend and finish straight
                    // away, without waiting for the next render.
                    if (error == 0 && type.equals("SignIn")) {
                        llSignIn.setVisibility(View.GONE);
                        llYanchang.setVisibility(View.VISIBLE);
                        llFinish.setVisibility(View.VISIBLE);
                    }
                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1,mActivity,signInRequestUrl,responseBody != null ? responseBody : String.valueOf(e));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1,RoomStatusActivity3.this,signInRequestUrl,t.getMessage());
            }
        });
    }

    /**
     * Logs the device out of the QR login session; there is no loading dialog, and errors are only
     * toasted and reported.
     */
    public void qrExit() {
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory factory = new DeviceUuidFactory(this);
        String deviceUUID = factory.getDeviceUuid();
        String loagoutPeqrequestUrl = "/controllerpad/otp.aspx?operate=logout&deviceId=" + deviceUUID;
        networkService.getQrExit("logout", deviceUUID).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body = null;
                try {
                    body = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(body);
                    // Missing code defaults to -1, so a body without it counts as a failure.
                    int code = jsonObject.optInt("code", -1);
                    ErrorPostUtil.checkErrorPost(code,RoomStatusActivity3.this,loagoutPeqrequestUrl,body);
                    String msg = jsonObject.optString("msg");
                    // If the body has no data object this line throws and the catch reports it
                    // with -1.
                    String id = jsonObject.optJSONObject("data").optInt("userID", -1) + "";
                    LogUtil.i("RoomStatusActivity", id + " " + code);
                    // The one quiet outcome is user id 0 with code 0; every other result shows the
                    // server message.
                    if (id.equals("0") && code == 0) {

                    } else {
                        ToastUtil.showToastWithImg(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorPostUtil.checkErrorPost(-1,mActivity,loagoutPeqrequestUrl,body != null ? body : String.valueOf(e));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1,RoomStatusActivity3.this,loagoutPeqrequestUrl,t.getMessage());
            }

        });
    }
    /**
     * Marks whether ads should show from the cache's ad list, then reloads the web view if one
     * exists or re-renders the status screen; any exception goes to PresetRecoveryDiagnostics.
     */
    private void controlAd() {
        try {
            if (LoopDataCache.getInstance().getAdList().size() > 0) {
                LoopDataCache.getInstance().setAdShow(true);
                if (webview != null) {
                    webview.reload();
                }else{
                    loadStatusData();
                }
            } else {
                LoopDataCache.getInstance().setAdShow(false);
                loadStatusData();
            }
        } catch (Exception e) {
            PresetRecoveryDiagnostics.exception(this, "status-operation", e);
        }
    }
    /**
     * An empty stored room id means the device is not bound to a room, so the rebind dialog is
     * shown once until it is confirmed.
     */
    private void isShowDailog() {
        SharedPreferences sharedPreferences = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        String roomId = sharedPreferences.getString("roomId", "");
        if (roomId.equals("")) {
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
        }
    }


    /**
     * commit writes synchronously, so the empty room id is already stored when isShowDailog next
     * reads it.
     */
    private void clearIdAndFirst() {
        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFirst", true);
        editor.putString("roomId", "");
        editor.commit();
    }

}
