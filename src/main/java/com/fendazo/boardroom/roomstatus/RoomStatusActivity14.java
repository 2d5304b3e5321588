/*
 * Drives a single-room status screen: it copies the current room from LoopDataCache into
 * roomStatus, then paints the free or occupied state, the current and next meeting, QR images and
 * a 32-slot timeline, and it offers extend, finish, sign-in, booking and all-rooms actions.
 * Rendering goes through loadStatusData, which runs from a delayed handler message after onResume,
 * from NewLoopDataEvent on the EventBus, and from controlAd. Handler messages also tick the clock
 * each second and, after bottomView has built the timeline, add hour labels next to the hour
 * lines; loadStatusData writes to those labels, and they are posted earlier (500 ms after
 * onCreate) than the first render (1000 ms after onResume). Extend and finish first open
 * LoginEntryActivity: the click sets backState, and the next onResume sends the matching request
 * when a user id is cached. Request callbacks dismiss the loading dialog through the handler and
 * report failures through ErrorPostUtil.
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
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also serves as its own click listener; every clickable view wired in initViews routes to
 * onClick.
 */
public class RoomStatusActivity14 extends BaseActivity implements View.OnClickListener {

    /**
     * Root area whose background colour switches between a free tint and an occupied tint in
     * loadStatusData.
     */
    FrameLayout flBackground;
    /**
     * Button containers and detail rows whose visibility loadStatusData and the sign-in callback
     * toggle by room state.
     */
    LinearLayout llSignIn, llFinish, llSubscribe, llTime, llPerson, llYanchang, llSubPerson, llSubTime,llAddress,
            llAllrooms;
    TextView tvTime, tvWeek, tvSignIn, tvOver, tvBook, tvRoomName, tvPerson, tvMeetTime, tvStatus, tvQRCodeText,tvExpandText,
            tvSubPerson, tvSubMeetTime,tvDate;
    ImageView ivIcon, ivBackground, ivQRCode, ivFinishQRCode, ivFinishQRCodeBg, ivQuiet;
    StatusBar bar;
    RelativeLayout rlLayout, rlNotice, rlFinshQrcode;

    /**
     * Snapshot of the room taken from LoopDataCache; loadStatusData and all three request methods
     * derive the current section from it, so it must be assigned before any of them runs.
     */
    RoomStatus roomStatus;
    /**
     * Keeps the rebind dialog from stacking: set when the dialog is shown, cleared only when the
     * user taps yes, so a dismissed dialog blocks later prompts.
     */
    boolean isShowDialog = false;
    /**
     * Display density; dimension values (pixels) are divided by it to get dp before
     * DensityUtil.dip2px converts back to pixels.
     */
    float density;
    /**
     * Pending action after login: 1 means extend, 2 means finish, 0 means none; onClick sets it
     * and onResume consumes and resets it.
     */
    public int backState = 0;
    LinearLayout layout;
    /**
     * lines holds the 8 hour markers (every fourth of the 32 markers) and status holds the 32 slot
     * blocks, both filled in bottomView.
     */
    ArrayList<View> lines, status;
    /**
     * Hour labels, one per hour marker, created by message 14610; loadStatusData fills label i / 4
     * for every fourth section.
     */
    ArrayList<TextView> times;
    /**
     * Last notification list shown, kept so loadNotification can skip rebuilding the marquee when
     * the cache holds the same strings.
     */
    ArrayList<String> tmpNotification;
    /**
     * Strings loaded once in initString; strMeeting and strMeetTime read the same resource.
     */
    String strNextMeeting, strSixFree, strMeeting, strMeetingChecked, strExtend, strmins, strToast4, strToast5,
            strIsChecked, strLoading,
            strRoomFree, strMeetTime, strWarnFinish, strWarnCheckin, strWarnExtend,strWarnFace;

    /**
     * Loading spinner shown at the start of each request method and dismissed when message 209441
     * is handled.
     */
    QMUITipDialog tipDialog;

    /**
     * Released in onStop by exitWebView; controlAd reloads it when present and otherwise
     * re-renders the status.
     */
    NoScrollWebView webview;
    TextView tvAdress;
    /**
     * True from onStop until onStart; it ends the once-per-second clock loop and makes style and
     * screen-saver events do nothing while hidden.
     */
    boolean activityStop;
    /**
     * Sets the inherited screen-saver flag before any lifecycle callback runs.
     */
    public RoomStatusActivity14() {
        mNeedScreenSaver = true;
    }
    /**
     * Order matters here: initString must run before initViews (which builds the extend caption
     * from strExtend and strmins) and before the dialog (which uses strLoading), and bottomView
     * runs last because it posts the message that builds the hour labels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status14);
        hideNavKey(mActivity);
        // Reads the shared "Setting" preferences that the rest of this class also uses for the
        // server address and room id.
        SharedPreferences setting = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        boolean isBigScreen = setting.getBoolean("isBigScreen", false);
        // On big-screen devices the all-rooms screen is started on top, but this activity is not
        // finished, so the rest of onCreate still runs.
        if (isBigScreen) {
            Intent intent = new Intent(mActivity, AllRoomStatusActivity.class);
            startActivity(intent);
        }

        // Density is needed before bottomView and the label builder convert dimensions.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        density = metric.density;

        initString();
        initViews();

        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(strLoading)
                .create();
        bottomView();
    }

    /**
     * Rebuilds the scrolling notice from the cached notifications, hiding the notice bar when the
     * cache is null or empty and returning early when the list equals the one already shown.
     */
    void loadNotification() {
        ArrayList<String> tmpCacheNotification = LoopDataCache.getInstance().getNotifications();
        if (tmpCacheNotification == null || tmpCacheNotification.size() == 0) {
            rlNotice.setVisibility(View.GONE);
        } else {
            // Compares with the list shown last time so an unchanged list does not restart the
            // marquee text.
            if (ArrayListUtil.isListStringEqual(tmpCacheNotification, tmpNotification)) {
                return;
            }
            // A copy is stored so later changes to the cached list are seen as different on the
            // next call.
            tmpNotification = new ArrayList<>(tmpCacheNotification);
            rlNotice.setVisibility(View.VISIBLE);
            MarqueTextView marqueTextView = findViewById(R.id.marquee_text);
            marqueTextView.setSelected(true);
            // Leading padding is a count of spaces about one screen wide, assuming each space
            // takes 1.25 times its measured width, plus 4 more; for example a 1280 px screen and
            // an 8 px space give 1280 / 10 = 128, so 132 spaces.
            int fontWidth = DeviceUtil.getFontWidth(" ", this);

            int screenWidth = DeviceUtil.getScreenWidth(this);
            int size = (int) (screenWidth / (fontWidth + fontWidth * 0.25f));
            String strNotification = "";
            for (int i = 0; i < size + 4; i++) {
                strNotification += " ";
            }
            // Each notification is appended after a "   |   " separator, so the first item is also
            // preceded by one.
            for (String notification : tmpNotification) {
                strNotification += ("   |   " + notification);
            }
            marqueTextView.setText(strNotification);
        }
    }

    /**
     * Caches display strings from resources so the render code does not look them up on each
     * refresh.
     */
    void initString() {
        strNextMeeting = getResources().getString(R.string.status3_nextmeeting);
        // Fixed literal rather than a resource; it follows strNextMeeting when there is no next
        // section.
        strSixFree = "暂无";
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
     * Repaints the whole screen from roomStatus and LoopDataCache; it assumes roomStatus is set,
     * and every caller wraps it in a try block or checks the cached room first.
     */
    void loadStatusData() {
        String tmp;
        // Current and next sections are both derived from roomStatus by RoomStatusUtil; a null
        // current section means the room is free now.
        Section curSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        Section nextSection = RoomStatusUtil.getRoomNextSection(roomStatus);
        // Text is compared first so an unchanged name is not reset on every refresh.
        if (!roomStatus.getName().equals(tvRoomName.getText().toString()))
            tvRoomName.setText(roomStatus.getName());

        LoopDataCache loopDataCache = LoopDataCache.getInstance();

        // Address is only touched when it differs; a null or empty city hides the row and blanks
        // the text so the next comparison sees an empty string.
        if(!tvAdress.getText().toString().equals(roomStatus.getCityName())){
            if (roomStatus.getCityName() == null || roomStatus.getCityName().equals("")) {
                llAddress.setVisibility(View.GONE);
                tvAdress.setText("");
            }else {
                llAddress.setVisibility(View.VISIBLE);
                tvAdress.setText(roomStatus.getCityName());
            }
        }

        // Checked after the name and address updates, so those still refresh even if this returns.
        if (loopDataCache == null) return;

            // With no next section the row shows the "none" placeholder and the organiser row is
            // hidden.
            if (nextSection == null) {
            //无下个会议
            tvMeetTime.setVisibility(View.VISIBLE);
            tmp = strNextMeeting + strSixFree;
            tvMeetTime.setText(tmp);
            llPerson.setVisibility(View.GONE);
        } else {
            //有下个会议
            String startTime = TimeUtil.getHourString(nextSection.getStartMinutes());
            String endTime = TimeUtil.getHourString(nextSection.getEndMinutes());
            tvMeetTime.setVisibility(View.VISIBLE);
            // Two lines: the next-meeting label with the meeting name, then the slot label with
            // start and end times formatted by TimeUtil from minute counts.
            tmp = strNextMeeting + nextSection.getName() + "\n" + strMeetTime + startTime + " - " + endTime;
            tvMeetTime.setText(tmp);
            llPerson.setVisibility(View.VISIBLE);

            tvPerson.setText(nextSection.getReserve().getUserName());
        }

        SharedPreferences setting = MyApplication.application.getSharedPreferences("Setting",
                Context.MODE_PRIVATE);
        // Re-applies AppUtil.setShow to the all-rooms and subscribe buttons on each render, as
        // onResume also does.
        AppUtil.setShow(llAllrooms,llSubscribe);
        // Free state: fixed free tint, every action button, the QR images and the current-meeting
        // rows are hidden, and only the reservable text is shown.
        if (curSection == null) {
            //皮肤
            flBackground.setBackgroundColor(Color.parseColor("#cc57703D"));

            //按钮
            llYanchang.setVisibility(View.GONE);
            llSignIn.setVisibility(View.GONE);
            llFinish.setVisibility(View.GONE);
            ivQuiet.setVisibility(View.GONE);

            ivQRCode.setVisibility(View.GONE);
            tvQRCodeText.setVisibility(View.GONE);
            llSubPerson.setVisibility(View.GONE);
            llSubTime.setVisibility(View.GONE);
            rlFinshQrcode.setVisibility(View.GONE);

            tvStatus.setVisibility(View.VISIBLE);
            // Setting text only when it changes avoids restarting the status text each refresh.
            if (!tvStatus.getText().toString().equals(strRoomFree)) {
                tvStatus.setText(strRoomFree);
            }
        } else {
            //皮肤
            String startTime = TimeUtil.getHourString(curSection.getStartMinutes());
            String endTime = TimeUtil.getHourString(curSection.getEndMinutes());

            llSubPerson.setVisibility(View.VISIBLE);
            llSubTime.setVisibility(View.VISIBLE);
            tvSubPerson.setText(curSection.getReserve().getUserName());
            tmp = startTime + " - " + endTime;
            tvSubMeetTime.setText(tmp);

            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setActivated(true);
            if (!tvStatus.getText().toString().equals(curSection.getName())) {
                tvStatus.setText(curSection.getName());
            }

            // Fixed occupied tint, applied on every render in this branch.
            flBackground.setBackgroundColor(Color.parseColor("#70F08080"));

            //按钮
            if (loopDataCache.getQrSign() == 1) {
                if (curSection.getIsMemberSign()) {
                    ivQRCode.setVisibility(View.GONE);
                    tvQRCodeText.setVisibility(View.GONE);
                    DisplayImageOptions imgOptions = new DisplayImageOptions.Builder()
                            .showImageOnFail(R.drawable.white_btn_bg)
                            .resetViewBeforeLoading(false)
                            .cacheInMemory(true)
                            .bitmapConfig(Bitmap.Config.ARGB_8888)
                            .build();
                    // Image URLs are the saved "address" setting (empty if unset) followed by the
                    // relative path from the section or cache.
                    String noticeUrl = setting.getString("address", "");
                    String url = noticeUrl + curSection.getMemberCheck();
                    ImageLoader.getInstance().displayImage(url, ivQRCode, imgOptions);
                } else {
                    ivQRCode.setVisibility(View.GONE);
                    tvQRCodeText.setVisibility(View.GONE);
                }
            } else {
                ivQRCode.setVisibility(View.GONE);
                tvQRCodeText.setVisibility(View.GONE);
            }

            // The finish QR block is used only when both the QR path and its background path are
            // non-empty; otherwise the block is hidden.
            if (!loopDataCache.getCacheRoom().getFinishQrCode().isEmpty() &&
                    !loopDataCache.getCacheRoom().getFinishBackground().isEmpty()) {
                DisplayImageOptions imgOptions = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.drawable.white_btn_bg)
                        .resetViewBeforeLoading(false)
                        .cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .build();
                String noticeUrl = setting.getString("address", "");
                String url = noticeUrl + loopDataCache.getCacheRoom().getFinishQrCode();
                String backgroundurl = noticeUrl + loopDataCache.getCacheRoom().getFinishBackground();

                // Background loads first and the QR loads only after it completes; the block
                // becomes visible only after the QR also completes, so a failed load leaves its
                // visibility as it was.
                ImageLoader.getInstance().displayImage(backgroundurl, ivFinishQRCodeBg, imgOptions,
                        new SimpleImageLoadingListener(){
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);

                                ImageLoader.getInstance().displayImage(url, ivFinishQRCode, imgOptions,
                                        new SimpleImageLoadingListener(){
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


            //消掉签到
            llSignIn.setVisibility(View.GONE);
            // During a meeting sign-in is always hidden, while extend and finish follow the enable
            // flags in LoopDataCache.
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

        // 时间刻度展示
        ArrayList<Section> sections = RoomStatusUtil.getRoom32Sections(roomStatus,
                roomStatus.getSearchTimes().get(0));
        // Fills the timeline from the 32 sections for the first search time; status has 32 blocks
        // and times 8 labels, so more than 32 sections would overrun them, and times must already
        // be built by message 14610. Every fourth section labels an hour, for example i = 8 writes
        // label 8 / 4 = 2.
        for (int i = 0; i < sections.size(); i++) {
            View tmpStatus = status.get(i);
            Section roomSection = sections.get(i);
            // Only sections at multiples of four carry a label, matching the hour markers built in
            // bottomView.
            if (i % 4 == 0) {
                times.get(i / 4).setText(roomSection.getWholeHour());
            }
            if (tmpStatus != null) {
                // No reservation gives the free drawable, a reserved section with isStart gives
                // the begin drawable, and any other reserved section the busy drawable.
                if (roomSection.getReserve() == null) {
                    tmpStatus.setBackground(getResources().getDrawable(R.drawable.ic_time_free));
                } else if (roomSection.isStart()) {
                    tmpStatus.setBackground(getResources().getDrawable(R.drawable.ic_time_begin));
                } else {
                    tmpStatus.setBackground(getResources().getDrawable(R.drawable.ic_time_busy));
                }
            }
        }
    }

    /**
     * Dispatches four message codes: dismiss the loading dialog, tick the clock, build the hour
     * labels, and run the first render.
     */
    @Override
    public void handleMessage(Message msg) {
        // Sent by every request path when it ends, so the spinner closes and the navigation keys
        // are hidden again.
        if (msg.what == 209441) {
            tipDialog.dismiss();
            hideNavKey(mActivity);
        }
        // Updates time and date, then reposts itself every second until onStop sets activityStop;
        // startTimeRefresh in onResume starts it again.
        if (msg.what == 348705) {
            String strTime;
            strTime = TimeUtil.getTimeString(2);
            tvTime.setText(strTime);
            TimeUtil.getWeekStr();
            String strDate = TimeUtil.getCurrentDateString();
            tvDate.setText(strDate);
            if (!activityStop) {
                mHandler.sendEmptyMessageDelayed(348705, 1000);
            }
        }
        // Builds one label per hour marker; line.getLeft() has a value only after layout, which is
        // why bottomView posts this message with a delay. A new list replaces times each run.
        if(msg.what == 14610){
            times = new ArrayList<>();
            for (View line : lines) {
                RelativeLayout relativeLayout = findViewById(R.id.rl_bottom);
                TextView textView = new TextView(mActivity);
                // Dimension pixels divided by density give a dp value that is then used as the sp
                // size.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.s16) / density);
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setText("--:--");
                int dp40 = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.x67) / density);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dp40, ViewGroup.LayoutParams.WRAP_CONTENT);
                int dp30 = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.y35) / density);
                params.topMargin = dp30;
                int deltaX = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.x5) / density);
                // Each label starts at its marker's left edge plus a small x5 offset and sits y35
                // below the top of the bottom bar.
                params.leftMargin = line.getLeft() + deltaX;
                LogUtil.i("line.getLeft()", "" + params.leftMargin);
                textView.setLayoutParams(params);
                relativeLayout.addView(textView);
                times.add(textView);
            }
        }
        // First render after onResume, posted one second late; errors go to RoomStatusLoadingView
        // with the status-initial-render tag.
        if(msg.what==13058){
            try {
                roomStatus = LoopDataCache.getInstance().getCacheRoom();
                loadStatusData();
            } catch (Exception e) {
                RoomStatusLoadingView.handle(this, "status-initial-render", e);
            }
        }
    }

    /**
     * Looks up every view, wires the five clickable containers to onClick, builds the status bar
     * and extend caption, and then runs the inherited image-loader and hide-button setup.
     */
    private void initViews() {
        tvBook = findViewById(R.id.tv_book);
        tvOver = findViewById(R.id.tv_over);
        tvSignIn = findViewById(R.id.tv_signin);
        tvStatus = findViewById(R.id.tv_status);
        ivQuiet =findViewById(R.id.iv_quiet);

        llFinish = findViewById(R.id.ll_finish);
        llFinish.setOnClickListener(this);
        llSignIn = findViewById(R.id.ll_signin);
        llSignIn.setOnClickListener(this);
        llSubscribe = findViewById(R.id.ll_subscribe);
        llSubscribe.setOnClickListener(this);
        llYanchang = findViewById(R.id.ll_yanchang);
        llYanchang.setOnClickListener(this);
        rlNotice = findViewById(R.id.rl_notice);
        flBackground = findViewById(R.id.fl_bg);
        // The background area starts hidden; loadStatusData later changes only its colour.
        flBackground.setVisibility(View.GONE);
        ivIcon =findViewById(R.id.iv_icon);
        llAllrooms = findViewById(R.id.ll_allrooms);
        llAllrooms.setOnClickListener(this);
        llTime = findViewById(R.id.ll_time);
        tvRoomName = findViewById(R.id.tv_room_name);
        tvPerson=findViewById(R.id.tv_person);
        llPerson=findViewById(R.id.ll_person);
        tvSubPerson=findViewById(R.id.tv_subscribe_person);
        llSubPerson = findViewById(R.id.ll_subscribe_person);
        tvMeetTime = findViewById(R.id.tv_meet_time);
        llSubTime = findViewById(R.id.ll_subscribe_time);
        tvSubMeetTime = findViewById(R.id.tv_subscribe_time);
        tvTime = findViewById(R.id.tv_time);
        tvWeek = findViewById(R.id.tv_week);

        ivBackground = findViewById(R.id.iv_background);
        ivQRCode = findViewById(R.id.iv_qrcode);
        rlFinshQrcode = findViewById(R.id.rl_finishqrcode);
        ivFinishQRCode = findViewById(R.id.iv_finishqrcode);
        ivFinishQRCodeBg = findViewById(R.id.iv_finishqrcodebg);
        tvQRCodeText = findViewById(R.id.qrcode_text);


        tvExpandText = findViewById(R.id.expandText);
        tvDate = findViewById(R.id.tv_date);
        tvStatus.setSelected(true);
        llAddress = findViewById(R.id.ll_address);
        tvAdress = findViewById(R.id.tv_room_address);
        //皮肤
        rlLayout = (RelativeLayout) findViewById(R.id.cl_parent);

        // Status bar is attached to the root layout here; onResume and NewChangeBar events apply
        // AppUtil.controlBar to it.
        bar = new StatusBar(this, rlLayout);
        bar.setBottomStatus();

        // Extend caption is built from the cached expand time once, so a later change to that time
        // shows only after the activity is created again.
        String strTmp = strExtend + LoopDataCache.getInstance().getExpandTime() + strmins;
        tvExpandText.setText(strTmp);

        initImageLoader();
        initHideButton();
    }

    /**
     * Configures the web view for JavaScript, DOM storage, app cache and autoplay without a user
     * gesture, drops any cached content, shows it and loads the given URL.
     */
    private void loadWebView(String advUrl) {
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webview.clearCache(true);
        webview.setVisibility(View.VISIBLE);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);//允许加载javascript
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDomStorageEnabled(true);//开启本地DOM存储
        //缓存数据到本地
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//自适应
        webview.loadUrl(advUrl);
    }

    /**
     * Removes the web view from the root, destroys it and clears the field, so a second call does
     * nothing and controlAd falls back to loadStatusData.
     */
    private void exitWebView() {
        if (webview != null) {
            rlLayout.removeView(webview);
            webview.destroy();
            webview = null;
        }
    }

    /**
     * Posts a diagnostic entry on each call, skips both loads when the ImageLoader singleton is
     * not initialised, and otherwise loads background and logo from the saved address plus the
     * cached relative paths.
     */
    private void loadImages() {
        ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "执行loadImages：loadImages");
        if (!ImageLoader.getInstance().isInited()) {
            ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "执行loadImagesImageLoader：未初始化");
            return;
        }

        String strBg = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("address", "");
        LoadImgUtil.loadBackgroundImg(strBg + LoopDataCache.getInstance().getBackground(), ivBackground);

        LoadImgUtil.loadLogoImg(strBg + LoopDataCache.getInstance().getLogo(), ivIcon);

    }

    /**
     * Starts the clock loop with no delay; handling 348705 then reposts it every second.
     */
    private void startTimeRefresh() {
        mHandler.sendEmptyMessageDelayed(348705, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Order: hide navigation, prompt for a room binding if none is saved, route away when the
     * cached style is not 15, refresh bar, buttons and clock, schedule the first render, load
     * images and notices, then run any pending extend or finish.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideNavKey(mActivity);
        isShowDailog();
        int style = LoopDataCache.getInstance().getStyle();
        // Routing does not return, so the rest of onResume still runs for this screen.
        if (style != 15) {
            RouterUtil.router(this, style);
        }
        AppUtil.controlBar(this, bar);
        AppUtil.setShow(llAllrooms,llSubscribe);
        String strTime = TimeUtil.getTimeString(2);
        tvTime.setText(strTime);
        TimeUtil.getWeekStr();
        String strDate = TimeUtil.getCurrentDateString();
        tvDate.setText(strDate);
        startTimeRefresh();
        // Render is delayed one second, after the hour labels posted 500 ms after onCreate on a
        // fresh start.
        mHandler.sendEmptyMessageDelayed(13058, 1000);
        loadImages();
        DeviceUtil.setViewNotification(RoomStatusActivity14.this, rlNotice);

        // The pending action runs only when login left a non-blank user id; backState is reset
        // either way, so a cancelled login does not repeat it on the next resume.
        if (backState != 0) {
            String usrId = LoginDataCache.getInstance().getUsrId();
            if (usrId != null && !usrId.trim().equals("")) {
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
        // Allows the clock loop and style or saver events to act again.
        super.onStart();
        activityStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Web view is destroyed on every stop; the clock loop ends after its next tick sees the
        // flag.
        exitWebView();
        activityStop = true;
    }

    /**
     * EventBus delivers on the main thread; the event type picks the action, and unknown types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        // New loop data re-renders only when the cache has a room; render errors go to
        // RoomStatusLoadingView with the status-event tag.
        if (event instanceof NewLoopDataEvent) {
            // 收到数据，插入
            if (LoopDataCache.getInstance().getCacheRoom() != null) {
                roomStatus = LoopDataCache.getInstance().getCacheRoom();
                try {
                    loadStatusData();
                } catch (Exception e) {
                    RoomStatusLoadingView.handle(this, "status-event", e);
                }
            }
        } else if (event instanceof NewNotifacationEvent) {
            DeviceUtil.setViewNotification(RoomStatusActivity14.this, rlNotice);
        } else if (event instanceof NewLoadImageEvent) {
            loadImages();
        }  else if (event instanceof NewResetEvent) {
            // A reset clears the saved room id and sets isFirst, then shows the rebind prompt
            // once; tapping yes opens SettingActivity.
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
            // Style changes are ignored while stopped; onResume checks the cached style again when
            // the screen returns.
            if (!activityStop) {
                int style = ((NewChangeStyleEvent) event).getStyle();
                if (style != 15) {
                    RouterUtil.router(this, style);
                }
            }
        } else if (event instanceof NewChangeBar) {
            AppUtil.controlBar(this, bar);
        } else if (event instanceof NewChangeSaverStyleEvent) {
            // A non-zero saver style opens the screen saver while visible; zero cancels the
            // inherited timer.
            int saverStyle = ((NewChangeSaverStyleEvent) event).getSaverStyle();
            if (!activityStop) {
                if (saverStyle != 0) {
                    Intent intent = new Intent(this, ScreenSaverActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                } else {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        } else if (event instanceof NewShowMediaEvent) {
            // Ad state is refreshed first, then the inherited timer is cancelled.
            controlAd();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Builds the timeline in the bottom bar: each of 32 passes adds a thin marker followed by a
     * weight-1 block, so the blocks share the free width equally, four per hour. Markers at i % 4
     * == 0 are tall coloured hour lines kept in lines (8 of them); the other 24 are transparent
     * spacers.
     */
    void bottomView() {
        int hour = DensityUtil.dip2px(mActivity,
                getResources().getDimension(R.dimen.y30) / density);

        layout = findViewById(R.id.cl_bottom);
        int oneDp = DensityUtil.dip2px(mActivity,
                getResources().getDimension(R.dimen.x1) / density);
        lines = new ArrayList<>();
        status = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            View view = new View(mActivity);
            LinearLayout.LayoutParams params;
            if (i % 4 == 0) {// 整点
                view.setBackgroundColor(getResources().getColor(R.color.line_status));
                int twoHour = DensityUtil.dip2px(mActivity,
                        getResources().getDimension(R.dimen.y60) / density);
                params = new LinearLayout.LayoutParams(
                        oneDp, twoHour);
                params.gravity = Gravity.TOP;
                int threePx = DensityUtil.dip2px(mActivity,
                        getResources().getDimension(R.dimen.y3) / density);
                params.topMargin = threePx;
                // The first hour line gets no side margins, so it sits flush with the start of the
                // bar.
                if (i != 0) {
                    params.leftMargin = DensityUtil.dip2px(mActivity,
                            getResources().getDimension(R.dimen.x1) / density);
                    params.rightMargin = DensityUtil.dip2px(mActivity,
                            getResources().getDimension(R.dimen.x1) / density);
                }
                lines.add(view);
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.trans));
                params = new LinearLayout.LayoutParams(
                        oneDp, hour);
            }
            // Generated ids give each view a distinct id.
            view.setId(View.generateViewId());
            params.gravity = Gravity.TOP;
            view.setLayoutParams(params);
            layout.addView(view);

            View block = new View(mActivity);
            // 设置颜色
            block.setBackground(getResources().getDrawable(R.drawable.ic_time_free));
            block.setId(View.generateViewId());
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, hour, 1);
            params2.gravity = Gravity.TOP;
            block.setLayoutParams(params2);
            layout.addView(block);

            status.add(block);
        }

        layout.invalidate();
        layout.requestLayout();
        // Labels read marker positions, so they are built after a 500 ms delay to let this layout
        // pass finish first.
        mHandler.sendEmptyMessageDelayed(14610,500);
    }

    @Override
    public void onClick(View v) {
        // Finish and extend do not call the server here: they open the login screen and record
        // backState, and onResume sends the request on return.
        switch (v.getId()) {
            case R.id.btn_more:
            case R.id.ll_subscribe:
                Intent intent = new Intent(mActivity, SubscribeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
                break;
            case R.id.ll_allrooms:
                Intent intent1 = new Intent(mActivity, AllRoomStatusActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                break;

            // 签退
            case R.id.ll_finish:
                startActivity(new Intent(mActivity, LoginEntryActivity.class));
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
                backState = 2;
                break;
            case R.id.ll_signin:
                // Sign-in asks for confirmation first; only yes sends a "SignIn" request, and both
                // answers hide the navigation keys again.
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
            // 延长
            case R.id.ll_yanchang:
                startActivity(new Intent(mActivity, LoginEntryActivity.class));
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
                backState = 1;
                break;
            default:
                break;
        }
    }

    /**
     * 网络通信，签退
     */
    private void finishRequest() {
        // Without a current section it warns and closes the spinner before any call and leaves the
        // login cache as it is; otherwise it sends Finish with device id, reservation id and user
        // id.
        tipDialog.show();
        NetworkService service = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        String deviceUUID = deviceUuidFactory.getDeviceUuid();
        String userID = LoginDataCache.getInstance().getUsrId();
        System.out.println("deviceUUID:" + deviceUUID);

        TimeUtil.get8HourTime();
        Section curSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (curSection == null) {
            ToastUtil.showToastWithImg(strWarnFinish);
            mHandler.sendEmptyMessage(209441);
            return;
        }
        Integer id = curSection.getReserveId();
        // This query string only labels error reports; the request itself goes through doFinish.
        final String request = "controllerpad/roomreserve.aspx?operate=Finish&deviceId=" +
                deviceUUID + "&id=" + curSection.getReserveId() + "&userID=" + userID;
        Call<ResponseBody> call = service.doFinish("Finish", deviceUUID, id, userID);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);

                String json = null;
                try {
                    // Any failure to read or parse the body, including a null body, lands in the
                    // catch and is reported with code -1 and the raw text, which may still be
                    // null.
                    json = response.body().string().trim();
                    JSONObject body = new JSONObject(json);
                    int error = body.optInt("error");
                    ErrorPostUtil.checkErrorPost(error, RoomStatusActivity14.this, request, json);
                    String msg = body.optString("msg");
                    if (error == 0) {
                        int fromFlag = LoginDataCache.getInstance().getFromFlag();
                        //签退成功，二维码登录时退出登录
                        if (fromFlag == 820) {
                            qrExit();
                        }
                    }
                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, json);
                }
                // Login cache is cleared after every response, parsed or not, and again in
                // onFailure, so each extend or finish needs a fresh login.
                LoginDataCache.getInstance().cleanCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity14.this, request, t.getMessage());
            }
        });
    }

    /**
     * 网络通信，延长
     */
    private void ExtendRequest() {
        // Same flow as finishRequest with the Extend operation and its own warning text when no
        // meeting is in progress.
        tipDialog.show();

        NetworkService service = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        String deviceUUID = deviceUuidFactory.getDeviceUuid();
        System.out.println("deviceUUID:" + deviceUUID);
        String userID = LoginDataCache.getInstance().getUsrId();

        TimeUtil.get8HourTime();
        Section curSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (curSection == null) {
            ToastUtil.showToastWithImg(strWarnExtend);
            mHandler.sendEmptyMessage(209441);
            return;
        }
        Integer id = curSection.getReserveId();

        final String request = "controllerpad/roomreserve.aspx?operate=Extend&deviceId=" +
                deviceUUID + "&id=" + curSection.getReserveId() + "&userID=" + userID;
        Call<ResponseBody> call = service.doEntend("Extend", deviceUUID, id, userID);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                String json = null;
                try {
                    json = response.body().string().trim();
                    JSONObject body = new JSONObject(json);
                    int error = body.optInt("error");
                    ErrorPostUtil.checkErrorPost(error, RoomStatusActivity14.this, request, json);
                    String msg = body.optString("msg");
                    if (error == 0) {
                        int fromFlag = LoginDataCache.getInstance().getFromFlag();
                        //延时成功，二维码登录时退出登录
                        if (fromFlag == 820) {
                            qrExit();
                        }
                        // Successful extends clear the login cache here and again after the try
                        // block; failed ones are cleared only below.
                        LoginDataCache.getInstance().cleanCache();
                    }
                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, json);
                }
                LoginDataCache.getInstance().cleanCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity14.this, request, t.getMessage());
            }
        });
    }

    /**
     * 网络通信，签到
     */
    private void signInRequest(final String type) {
        // Sends a Sign request with the given type and no user id; unlike extend and finish it
        // leaves the login cache untouched.
        tipDialog.show();

        NetworkService service = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        String deviceUUID = deviceUuidFactory.getDeviceUuid();
        System.out.println("deviceUUID:" + deviceUUID);

        TimeUtil.get8HourTime();
        Section curSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (curSection == null) {
            ToastUtil.showToastWithImg(strWarnCheckin);
            mHandler.sendEmptyMessage(209441);
            return;
        }
        Integer id = curSection.getReserveId();

        final String request = "controllerpad/roomreserve.aspx?operate=Sign&deviceId=" + deviceUUID + "&id=" + curSection.getReserveId() + "&type=" + type;
        Call<ResponseBody> call = service.doSignIn("Sign", deviceUUID, id, type);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mHandler.sendEmptyMessage(209441);
                String json = null;
                try {
                    json = response.body().string().trim();
                    JSONObject body = new JSONObject(json);
                    int error = body.optInt("error");
                    ErrorPostUtil.checkErrorPost(error, RoomStatusActivity14.this, request, json);
                    String msg = body.optString("msg");
                    if (error == 0) {
                        // A successful "SignIn" swaps the buttons directly, hiding sign-in and
                        // showing extend and finish, without waiting for the next render.
                        if (type.equals("SignIn")) {
                            llSignIn.setVisibility(View.GONE);
                            llYanchang.setVisibility(View.VISIBLE);
                            llFinish.setVisibility(View.VISIBLE);
                        }
                    }
                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, json);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity14.this, request, t.getMessage());
            }
        });
    }

    /**
     * Logs the device out of the QR login; this response uses "code" (default -1) rather than
     * "error" and reads userID from a "data" object.
     */
    public void qrExit() {
        NetworkService service = NetworkHelper.getCommonRetrofit()
                .create(NetworkService.class);
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        String deviceUUID = deviceUuidFactory.getDeviceUuid();

        final String request = "/controllerpad/otp.aspx?operate=logout" + "&deviceId=" + deviceUUID;
        Call<ResponseBody> call = service.getQrExit("logout", deviceUUID);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String json = null;
                try {
                    json = response.body().string().trim();
                    JSONObject body = new JSONObject(json);
                    int error = body.optInt("code", -1);
                    ErrorPostUtil.checkErrorPost(error, RoomStatusActivity14.this, request, json);
                    String msg = body.optString("msg");

                    JSONObject bodyData = body.optJSONObject("data");
                    // A missing data object throws here and is reported as -1 by the catch.
                    int userid = bodyData.optInt("userID", -1);

                    LogUtil.i("RoomStatusActivity", userid + " " + error);

                    // A code of 0 together with userID 0 ends quietly; any other combination shows
                    // the server message.
                    if (userid == 0 && error == 0) {
                        return;
                    }
                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, json);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity14.this, request, t.getMessage());
            }
        });
    }

    /**
     * Marks ads as shown when the cached ad list is non-empty, reloading the web view if one
     * exists; otherwise, or with no ads, it re-renders the status. Errors go to
     * PresetRecoveryDiagnostics.
     */
    private void controlAd() {
        try {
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
        } catch (Exception e) {
            PresetRecoveryDiagnostics.exception(this, "status-operation", e);
        }
    }

    /**
     * Empty override: the back key leaves this screen in place.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Shows the rebind prompt when no room id is saved and no prompt is already open; tapping yes
     * opens SettingActivity and clears the guard.
     */
    private void isShowDailog() {
        SharedPreferences setting = MyApplication.application.getSharedPreferences("Setting",
                Context.MODE_PRIVATE);
        String id = setting.getString("roomId", "");
        if (id.equals("") && !isShowDialog) {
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
     * Writes isFirst true and an empty room id with commit, which saves synchronously, so the
     * check in the next onResume already sees the empty id.
     */
    private void clearIdAndFirst() {
        SharedPreferences setting = MyApplication.application.getSharedPreferences("Setting",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean("isFirst", true);
        editor.putString("roomId", "");
        editor.commit();
    }

}
