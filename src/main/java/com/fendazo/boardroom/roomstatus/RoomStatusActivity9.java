/*
 * Shows one meeting room's status on a panel: name, address, the current and next booking, a
 * 32-cell timeline bar, a clock, notices, background and logo images, plus buttons for booking,
 * viewing all rooms, signing in, extending and finishing a meeting. All room data comes from the
 * LoopDataCache singleton; onResume and each NewLoopDataEvent copy its cached room into roomStatus
 * and call loadStatusData to redraw every view. Timing runs through Handler messages: 0x55221
 * ticks the clock each second, 0x3912 adds hour labels once the bar has been laid out, 0x3302 does
 * the first render and 0x33221 closes the loading dialog. Extend and Finish are deferred: the
 * click opens LoginEntryActivity and records backState, and onResume sends the request after the
 * user returns with a cached user id. Each request goes through the Retrofit NetworkService, and
 * its JSON reply is read for an "error" code and a "msg" shown as a toast.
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
import java.util.Iterator;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so initViews can register this activity on each action layout;
 * onClick then routes by view id.
 */
public class RoomStatusActivity9 extends BaseActivity implements View.OnClickListener {

    TextView tvBook;
    TextView tvOver;
    TextView tvSignIn;
    /**
     * Holds the current meeting name, or strRoomFree when no section is running; loadStatusData
     * only calls setText when the text differs.
     */
    MarqueTextView tvStatus;
    /**
     * Finish QR code and its background; both images must finish loading before rlFinshQrcode is
     * shown.
     */
    ImageView ivFinishQRCode,ivFinishQRCodeBg;
    ImageView ivQuiet;
    ImageView ivIcon;
    LinearLayout llAllrooms;
    LinearLayout llSubscribe;
    LinearLayout llTime;
    LinearLayout llSubTime;
    TextView tvRoomName;
    TextView tvPerson;
    TextView tvSubPerson;
    TextView tvMeetTime;
    TextView tvSubMeetTime;
    TextView tvTime;
    TextView tvWeek;
    ImageView ivBackground;
    /**
     * Action buttons whose visibility loadStatusData sets for each section, and which
     * signInRequest changes right after a successful sign-in.
     */
    LinearLayout llFinish, llSignIn, llYanchang;
    NoScrollWebView webview;
    FrameLayout flBackground;
    TextView tvExpandText,tvQRCodeText,tvAdress,tvDate;
    StatusBar bar;
    LinearLayout llAddress;
    RelativeLayout rlLayout;
    RelativeLayout rlNotice;
    LinearLayout llSubPerson,llPerson;

    /**
     * Room snapshot taken from LoopDataCache.getCacheRoom(), replaced on message 0x3302 and on
     * NewLoopDataEvent. loadStatusData and the three request methods read the current section from
     * it, so it must be assigned before any of them runs.
     */
    RoomStatus roomStatus;

    /**
     * Loading dialog that each request method shows first; it is closed only when handleMessage
     * receives 0x33221, which every request path sends.
     */
    QMUITipDialog tipDialog;

    //防止重复弹出重置对话框
    boolean isShowDialog = false;

    //从登录页返回后需执行的操作
    //0：未被设置，1：Extend状态，2：Finish状态
    public int backState = 0;

    ImageView ivQRCode;
    RelativeLayout rlFinshQrcode;
    /**
     * True between onStop and onStart; while set, the clock loop stops rescheduling itself and
     * style and screen-saver events are ignored.
     */
    boolean activityStop;

    /**
     * Sets the inherited mNeedScreenSaver flag at construction, so it already holds before any
     * lifecycle callback runs.
     */
    public RoomStatusActivity9() {
        mNeedScreenSaver = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout must be set before initViews finds views, density must
        // exist before bottomView divides dimensions by it, and initString must run before the
        // dialog builder reads strLoading.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_status9);
        hideNavKey(mActivity);


        // Reads "isBigScreen" from the "Setting" preferences, defaulting to false. When it is
        // true, AllRoomStatusActivity is started, but this activity still carries on with the rest
        // of its setup.
        boolean isBigScreen = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE).getBoolean("isBigScreen", false);

        if (isBigScreen) {
            startActivity(new Intent(mActivity, AllRoomStatusActivity.class));
        }

        // The display density is used by bottomView and handleMessage to turn pixel dimensions
        // back into dp values, which are then passed to DensityUtil.dip2px.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;

        // Must precede initViews, which builds the extend label from strExtend and strmins.
        initString();

        initViews();

        //加载对话框初始化
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(strLoading)
                .create();


        // Builds the timeline bar and posts 0x3912 so the hour labels are added after layout has
        // run.
        bottomView();

    }

    /**
     * The notice list last put into the marquee; loadNotification compares against it so an
     * unchanged list does not reset the scrolling text.
     */
    ArrayList<String> tmpNotification;

    /**
     * Hides the notice bar when the cached list is null or empty. Otherwise, only when the list
     * differs from tmpNotification, it copies the list, shows the bar and rebuilds the marquee
     * text: leading blanks first, then every notice prefixed by a separator.
     */
    void loadNotification() {
        ArrayList<String> notifications = LoopDataCache.getInstance().getNotifications();

        //判断有新的公告消息，赋值给temp
        if (notifications == null || notifications.size() == 0) {
            rlNotice.setVisibility(View.GONE);
        } else {
            if (!ArrayListUtil.isListStringEqual(notifications, tmpNotification)) {
                // A new ArrayList is made so later changes to the cached list cannot alter the
                // list used for the comparison.
                tmpNotification = new ArrayList<>(notifications);
                rlNotice.setVisibility(View.VISIBLE);

                MarqueTextView tvContent = findViewById(R.id.marquee_text);
                tvContent.setSelected(true);
                String contentText = "";
                //前置空白, 4个加空白数量
                int devide = (int) ((float) DeviceUtil.getScreenWidth(this) / (float) (DeviceUtil.getFontWidth(" ", this) * 1.25)) + 4;
                for (int i = 0; i < devide; i++) {
                    contentText += " ";
                }

                for (String notice : tmpNotification) {
                    String rawContent = notice;
                    // Every notice, the first one included, gets the separator, so the text reads
                    // blanks, then "   |   A   |   B".
                    contentText += "   |   " + rawContent;
                }
                tvContent.setText(contentText);
            }
        }


    }

    /**
     * Localized strings loaded once by initString; strMeeting and strMeetTime come from the same
     * resource.
     */
    String strNextMeeting,strSixFree,strMeeting,strRoomFree,strIsChecked,strMeetingChecked,strMeetTime,strExtend,strmins;
    String strToast4,strToast5,strLoading;
    String strWarnFinish,strWarnExtend,strWarnCheckin,strWarnFace;

    /**
     * Reads each string resource once, into the fields that loadStatusData, the request methods
     * and the dialogs use.
     */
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
     * Redraws the whole status screen from roomStatus: name and address first, then the
     * next-meeting text, then either the free layout or the busy layout for the current section,
     * and finally the 32 timeline cells. It throws on a null roomStatus or null cached data, so
     * every caller wraps it in try/catch and hands the exception to RoomStatusLoadingView or
     * PresetRecoveryDiagnostics.
     */
    void loadStatusData() {

        Section section = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        Section nextSection = RoomStatusUtil.getRoomNextSection(roomStatus);


        // setText runs only when the name changed, so repeated refreshes with the same data leave
        // the view untouched.
        if (!roomStatus.getName().equals(tvRoomName.getText().toString())) {
            tvRoomName.setText(roomStatus.getName());
        }

        LoopDataCache loopDataCache = LoopDataCache.getInstance();

        // The address row is updated only when the city text differs. A null or empty city hides
        // the row and clears the text; for example, an empty city with an already empty label
        // changes nothing.
        if (!tvAdress.getText().toString().equals(roomStatus.getCityName())){
            if (roomStatus.getCityName() != null && !roomStatus.getCityName().equals("")){
                llAddress.setVisibility(View.VISIBLE);
                tvAdress.setText(roomStatus.getCityName());
            }else {
                llAddress.setVisibility(View.GONE);
                tvAdress.setText("");
            }
        }

        // Stops here, skipping everything below, if the singleton accessor returned null.
        if (loopDataCache == null) {
            return;
        }

        // No booking ahead: the meeting-time line shows strNextMeeting followed by strSixFree, and
        // the person row is hidden.
        if (nextSection == null) {
            tvMeetTime.setVisibility(View.VISIBLE);
            tvMeetTime.setText(strNextMeeting + strSixFree);
            llPerson.setVisibility(View.GONE);
        } else {

            // Section times are minute counts turned into hour strings by TimeUtil. The text has
            // two lines, the meeting name on the first and "start - end" on the second. The next
            // section's reserve is expected to be non-null here.
            String start = TimeUtil.getHourString(nextSection.getStartMinutes());
            String end = TimeUtil.getHourString(nextSection.getEndMinutes());

            tvMeetTime.setVisibility(View.VISIBLE);
            tvMeetTime.setText(strNextMeeting+nextSection.getName()+"\n"+strMeetTime + start + " - " + end);
            llPerson.setVisibility(View.VISIBLE);
            tvPerson.setText(nextSection.getReserve().getUserName());

        }

        // The "address" preference is the base prefix that every image path below is appended to.
        SharedPreferences diySet = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);

        // The visibility of the all-rooms and subscribe buttons is applied on every refresh as
        // well as in onResume.
        AppUtil.setShow(llAllrooms, llSubscribe);

        // No current section: the room is free, so every meeting action, QR view and
        // current-booking row is hidden and the status shows strRoomFree.
        if (section == null) {

            flBackground.setBackgroundColor(Color.parseColor("#cc57703D"));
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

            if (!tvStatus.getText().toString().equals(strRoomFree)) {
                tvStatus.setText(strRoomFree);
            }

        } else {
            // A meeting is running: its booker and "start - end" slot fill the sub rows, and the
            // meeting name becomes the status text.
            String start = TimeUtil.getHourString(section.getStartMinutes());
            String end = TimeUtil.getHourString(section.getEndMinutes());
            llSubPerson.setVisibility(View.VISIBLE);
            llSubTime.setVisibility(View.VISIBLE);
            tvSubPerson.setText(section.getReserve().getUserName());
            tvSubMeetTime.setText(start + " - " + end);

            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setActivated(true);

            if (!tvStatus.getText().toString().equals(section.getName())) {
                tvStatus.setText(section.getName());
            }

            flBackground.setBackgroundColor(Color.parseColor("#70F08080"));

            // The member-sign QR image is requested only when the cache's QR sign flag is 1 and
            // the section has member sign. A failed load shows white_btn_bg, and the bitmap is
            // kept in the memory cache.
            if (LoopDataCache.getInstance().getQrSign() == 1) {
                if (section.getIsMemberSign()) {
                    ivQRCode.setVisibility(View.GONE);
                    tvQRCodeText.setVisibility(View.GONE);
                    DisplayImageOptions options = new DisplayImageOptions
                            .Builder().showImageOnFail(R.drawable.white_btn_bg)
                            .resetViewBeforeLoading(false)
                            .cacheInMemory(true)
                            .bitmapConfig(Bitmap.Config.ARGB_8888)
                            .build();
                    // Plain string concatenation with no separator added, so the stored address
                    // must end exactly where the relative path begins.
                    String url = diySet.getString("address", "") + section.getMemberCheck();
                    ImageLoader.getInstance().displayImage(url, ivQRCode, options);
                } else {
                    ivQRCode.setVisibility(View.GONE);
                    tvQRCodeText.setVisibility(View.GONE);
                }
            } else {
                ivQRCode.setVisibility(View.GONE);
                tvQRCodeText.setVisibility(View.GONE);
            }

            // The finish QR panel is used only when both the QR path and the background path are
            // non-empty. The background loads first and the QR loads only in its completion
            // callback. The container becomes visible only after the QR completes, so it never
            // appears with just one image. If a load fails, onLoadingComplete is not called and
            // the container keeps its previous visibility.
            if (!(LoopDataCache.getInstance().getCacheRoom().getFinishQrCode().isEmpty() || LoopDataCache.getInstance().getCacheRoom().getFinishBackground().isEmpty())) {
                DisplayImageOptions options = new DisplayImageOptions
                        .Builder().showImageOnFail(R.drawable.white_btn_bg)
                        .resetViewBeforeLoading(false)
                        .cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .build();
                // Both URLs share one options object and one address prefix; qrCodeUrl is a local
                // captured by the inner listener.
                String address = diySet.getString("address", "");
                String qrCodeUrl = address + LoopDataCache.getInstance().getCacheRoom().getFinishQrCode();
                String qrBgUrl = address + LoopDataCache.getInstance().getCacheRoom().getFinishBackground();

                ImageLoader.getInstance().displayImage(qrBgUrl, ivFinishQRCodeBg, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        ImageLoader.getInstance().displayImage(qrCodeUrl, ivFinishQRCode, options, new SimpleImageLoadingListener() {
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

            // While a meeting runs, sign-in is hidden and the extend and finish buttons follow the
            // cache's enable flags.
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

        // Fills the bar from the sections of the first search time. Cell i takes status.get(i),
        // and every fourth cell also sets hour label i / 4, so i = 12 updates times.get(3) while i
        // = 13 sets no label. This relies on times having been built by message 0x3912, which
        // bottomView posts 500 ms after creation, while onResume delays the first render to 1000
        // ms.
        ArrayList<Section> sectionList = RoomStatusUtil.getRoom32Sections(roomStatus, roomStatus.getSearchTimes().get(0));
        for (int i = 0; i < sectionList.size(); i++) {
            View view = status.get(i);
            Section sec = sectionList.get(i);
            if (i % 4 == 0) {
                TextView tv = times.get(i / 4);
                String wholeHour = sec.getWholeHour();
                tv.setText(wholeHour);
            }
            if (view != null) {
                // Cell drawable: free when the section has no reserve, begin when it is the start
                // of a booking, busy for the rest of a booking.
                if (sec.getReserve() == null) {
                    view.setBackground(getResources().getDrawable(R.drawable.ic_time_free));
                } else {
                    if (sec.isStart()) {
                        //开始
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
        // Sent by every request path, on success, failure and early return, to close the loading
        // dialog and re-apply the hidden navigation keys.
        if (msg.what == 0x33221) {
            //关闭loading框
            tipDialog.dismiss();
            hideNavKey(mActivity);
        }
        // Clock tick: updates time and date, then posts itself again 1000 ms later unless the
        // activity is stopped. startTimeRefresh starts this loop, and onStop ends it because the
        // next tick does not repost.
        if (msg.what == 0x55221) {
            String timeString = TimeUtil.getTimeString(2);
            tvTime.setText(timeString);
            TimeUtil.getWeekStr();
            String dateString = TimeUtil.getCurrentDateString();
            tvDate.setText(dateString);
            if (!activityStop) {
                mHandler.sendEmptyMessageDelayed(0x55221, 1000);
            }
        }
        // Adds one "--:--" hour label under each divider line in rl_bottom. It runs from a delayed
        // message because line.getLeft() stays 0 until the bar has been laid out. The times list
        // is rebuilt here, and loadStatusData later writes real hours into it.
        if(msg.what==0x3912){
            times = new ArrayList<>();
            for (View line:
                    lines) {
                RelativeLayout parent = findViewById(R.id.rl_bottom);
                TextView textView = new TextView(mActivity);
                // The dimension is in pixels; dividing by density gives a dp value, which is then
                // used as the sp text size.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.s16)/density);
                textView.setTextColor(Color.parseColor("#ffffff"));
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setText("--:--");
                float width = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.x67)/density);
                //设置通过代码控件的宽高
                RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams((int) width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                //控件层级，添加控件的左边的间距
                layoutParam.topMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.y35)/density);
                float padding = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.x5)/density);
                // Each label sits at its divider's left edge plus x5 padding; for example, a line
                // at 120 px with 5 px padding gets a left margin of 125.
                layoutParam.leftMargin = (int) (line.getLeft()+padding);
                LogUtil.i("line.getLeft()", "" + layoutParam.leftMargin);
                textView.setLayoutParams(layoutParam);
                parent.addView(textView);
                times.add(textView);

            }
        }
        // First render after resume: reloads the cached room and redraws it; any failure goes to
        // RoomStatusLoadingView with the tag "status-initial-render".
        if (msg.what == 0x3302) {

            try {

                roomStatus = LoopDataCache.getInstance().getCacheRoom();
                loadStatusData();

            } catch (Exception e) {

                RoomStatusLoadingView.handle(this, "status-initial-render", e);

            }

        }
    }

    /**
     * Finds every view and registers this activity as click listener on the finish, sign-in,
     * subscribe, extend and all-rooms layouts. It hides the coloured background layer, attaches
     * the StatusBar to the root layout and sets the extend label, then calls the inherited
     * image-loader and hide-button setup.
     */
    private void initViews() {

        tvBook = findViewById(R.id.tv_book);
        tvOver = findViewById(R.id.tv_over);
        tvSignIn = findViewById(R.id.tv_signin);
        tvStatus = findViewById(R.id.tv_status);
        ivQuiet = findViewById(R.id.iv_quiet);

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
        flBackground.setVisibility(View.GONE);
        ivIcon = findViewById(R.id.iv_icon);
        llAllrooms = findViewById(R.id.ll_allrooms);
        llAllrooms.setOnClickListener(this);
        llTime = findViewById(R.id.ll_time);
        tvRoomName = findViewById(R.id.tv_room_name);
        tvPerson = findViewById(R.id.tv_person);
        llPerson = findViewById(R.id.ll_person);
        tvSubPerson = findViewById(R.id.tv_subscribe_person);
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
        tvDate= findViewById(R.id.tv_date);
        tvStatus.setSelected(true);
        llAddress = findViewById(R.id.ll_address);
        tvAdress = findViewById(R.id.tv_room_address);

        rlLayout = findViewById(R.id.cl_parent);
        // AppUtil.controlBar later shows or hides this bar, both in onResume and on NewChangeBar.
        bar = new StatusBar(this, rlLayout);
        bar.setBottomStatus();

        // The label is built from the cached extend time; for example, 30 gives strExtend + "30" +
        // strmins. It is read only here, at creation.
        String text = strExtend+LoopDataCache.getInstance().getExpandTime()+strmins;
        tvExpandText.setText(text);

        initImageLoader();
        initHideButton();
    }


    /**
     * Turns on JavaScript, DOM storage, app cache and media playback without a user gesture,
     * clears the cache, shows the view and loads the given URL. webview must be non-null before
     * this is called.
     */
    private void loadWebView(String adUrl) {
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

        webview.loadUrl(adUrl);
    }

    /**
     * Removes the web view from the root layout, destroys it and drops the reference, so controlAd
     * afterwards falls back to loadStatusData. A repeat call does nothing because of the null
     * check.
     */
    private void exitWebView() {
        if (webview != null) {
            rlLayout.removeView(webview);
            webview.destroy();
            webview = null;
        }
    }

    /**
     * Logs the call through ErrorPostUtil, then returns early if ImageLoader is not initialized.
     * Otherwise it loads the background and logo from the stored address prefix joined to the
     * cached paths.
     */
    private void loadImages() {

        ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "执行loadImages：loadImages");

        if (!ImageLoader.getInstance().isInited()) {
            ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "执行loadImagesImageLoader：未初始化");
            return;
        }

        SharedPreferences diySet = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);

        String address = diySet.getString("address", "");

        String background = address + LoopDataCache.getInstance().getBackground();
        LoadImgUtil.loadBackgroundImg(background, ivBackground);

        String icon = address + LoopDataCache.getInstance().getLogo();
        LoadImgUtil.loadLogoImg(icon, ivIcon);
    }

    //开始时间刷新
    private void startTimeRefresh() {
        // Posts the first clock tick at once; handleMessage then reschedules it every second.
        mHandler.sendEmptyMessageDelayed(0x55221, 0);
    }

    /**
     * Only defers to the base class.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each resume re-applies immersive mode, checks for a missing room binding, routes to another
     * style if needed, refreshes bar and buttons, restarts the clock, schedules the first render
     * 1000 ms later, reloads images and notices, and finally runs any extend or finish left
     * pending by a login.
     */
    @Override
    public void onResume() {
        super.onResume();

        //重新应用沉浸式模式
        hideNavKey(mActivity);

        isShowDailog();

        int style = LoopDataCache.getInstance().getStyle();

        // Only a cached style other than 10 is passed to RouterUtil.router.
        if (style != 10) {
            RouterUtil.router(this, style);
        }

        AppUtil.controlBar(this, bar);

        AppUtil.setShow(llAllrooms, llSubscribe);

        String timeString = TimeUtil.getTimeString(2);
        tvTime.setText(timeString);
        TimeUtil.getWeekStr();
        String dateString = TimeUtil.getCurrentDateString();
        tvDate.setText(dateString);
        startTimeRefresh();

        mHandler.sendEmptyMessageDelayed(0x3302, 1000);

        loadImages();

        DeviceUtil.setViewNotification(this, rlNotice);

        // backState is 1 after the extend button and 2 after the finish button. The request is
        // sent only if LoginDataCache has a non-blank user id, and backState goes back to 0 in
        // every case, so a cancelled login is not retried on the next resume. For example, a user
        // id of " " trims to empty, so nothing is sent and backState still resets.
        if (backState != 0) {

            String usrId = LoginDataCache.getInstance().getUsrId();
            if (usrId != null && !usrId.trim().equals("")){
                if (backState == 1){
                    //Extend状态
                    ExtendRequest();
                }else if(backState == 2){
                    //finish状态
                    finishRequest();
                }
            }
            backState = 0;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-allows clock rescheduling and event handling when the activity becomes visible again.
        activityStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The web view is destroyed on every stop; activityStop is then set so the pending clock
        // tick stops the loop.
        exitWebView();
        activityStop = true;
    }


    /**
     * EventBus subscriber delivered on the main thread; it takes any Object and branches on its
     * concrete event type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        if (event instanceof NewLoopDataEvent) {

            // New loop data is applied only when a cached room exists; render errors go to
            // RoomStatusLoadingView with the tag "status-event".
            if (LoopDataCache.getInstance().getCacheRoom() != null) {
                this.roomStatus = LoopDataCache.getInstance().getCacheRoom();
                try {

                    loadStatusData();

                } catch (Exception e) {

                    RoomStatusLoadingView.handle(this, "status-event", e);

                }
            }

        } else if (event instanceof NewNotifacationEvent) {

            DeviceUtil.setViewNotification(this, rlNotice);

        } else if (event instanceof NewLoadImageEvent) {
            loadImages();
        } else if (event instanceof NewResetEvent) {

            // A reset stores isFirst true and an empty roomId in the "Setting" preferences before
            // the dialog is offered.
            clearIdAndFirst();

            // isShowDialog keeps a second reset event, or onResume's check, from stacking another
            // dialog. Pressing yes opens SettingActivity and clears the flag.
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
            // Style changes are ignored while the activity is stopped; only a style other than 10
            // is routed.
            if (!activityStop) {
                int style = ((NewChangeStyleEvent) event).getStyle();
                if (style != 10) {
                    RouterUtil.router(this, style);
                }
            }
        } else if (event instanceof NewChangeBar) {
            AppUtil.controlBar(this, bar);
        } else if (event instanceof NewChangeSaverStyleEvent) {
            // While visible, a non-zero saver style opens ScreenSaverActivity, and zero cancels
            // and clears the inherited timer.
            int style = ((NewChangeSaverStyleEvent) event).getSaverStyle();
            if (!activityStop) {
                if (style != 0) {
                    startActivity(new Intent(this, ScreenSaverActivity.class));
                    overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                } else {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        } else if (event instanceof NewShowMediaEvent) {
            // Re-evaluates the ad state, then cancels and clears the inherited timer.
            controlAd();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Display density set in onCreate, the divisor for every dimension converted in this class.
     */
    float density;

    /**
     * lines holds the 8 divider views (slots 0, 4, … 28), status the 32 timeline cells and times
     * the 8 hour labels built later; layout is the bar's container.
     */
    ArrayList<View> lines;
    ArrayList<View> status;
    ArrayList<TextView> times;
    LinearLayout layout;

    /**
     * Builds the 32-slot bar. Each slot adds a narrow spacer followed by a cell with width 0 and
     * weight 1, so all 32 cells share the remaining width equally. On every fourth slot the spacer
     * becomes a coloured divider, taller (y60) with a y3 top margin, and it gets x1 side margins
     * except on slot 0. The labels need measured positions, so 0x3912 is posted 500 ms later.
     */
    void bottomView() {
        float barh = getResources().getDimension(R.dimen.y30);
        int h = DensityUtil.dip2px(mActivity, barh/density);
        layout = findViewById(R.id.cl_bottom);
        int width = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.x1)/density);
        lines = new ArrayList<>();
        status = new ArrayList<>();
        for (int i = 0; i < 32; i++){
            View view = new View(mActivity);
            LinearLayout.LayoutParams layoutParams;
            View view1 = new View(mActivity);
            if (i%4 == 0){
                //画线
                view.setBackgroundColor(getResources().getColor(R.color.line_status));
                float w = getResources().getDimension(R.dimen.y60);
                int height = DensityUtil.dip2px(mActivity, w/density);
                layoutParams = new LinearLayout.LayoutParams(width, height);
                layoutParams.gravity = Gravity.TOP;
                float top = getResources().getDimension(R.dimen.y3);
                int topn = DensityUtil.dip2px(mActivity, top/density);
                layoutParams.topMargin = topn;
                if (i != 0){
                    float margin = getResources().getDimension(R.dimen.x1);
                    layoutParams.leftMargin = DensityUtil.dip2px(mActivity, margin/density);
                    layoutParams.rightMargin = DensityUtil.dip2px(mActivity, margin/density);
                }
                lines.add(view);
            }else{
                view.setBackgroundColor(getResources().getColor(R.color.trans));
                layoutParams = new LinearLayout.LayoutParams(width, h);
            }
            // Dynamically created views get generated ids so they do not clash with layout ids.
            view.setId(View.generateViewId());
            layoutParams.gravity = Gravity.TOP;
            view.setLayoutParams(layoutParams);
            layout.addView(view);

            //区间
            view1.setBackground(getResources().getDrawable(R.drawable.ic_time_free));
            view1.setId(View.generateViewId());
            layoutParams = new LinearLayout.LayoutParams(0, h, 1.0f);
            layoutParams.gravity = Gravity.TOP;
            view1.setLayoutParams(layoutParams);
            layout.addView(view1);
            status.add(view1);
        }
        layout.invalidate();
        layout.requestLayout();
        mHandler.sendEmptyMessageDelayed(0x3912, 500);

    }

    /**
     * Routes clicks by view id. Finish and extend only open LoginEntryActivity and set backState;
     * the network call runs later in onResume. Sign-in asks for confirmation first and sends the
     * "SignIn" label on yes; both answers re-apply immersive mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_subscribe:
            case R.id.btn_more:
                startActivity(new Intent(mActivity, SubscribeActivity.class));
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
                break;
            case R.id.ll_allrooms:
                startActivity(new Intent(mActivity, AllRoomStatusActivity.class));
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                break;
            case R.id.ll_finish:

                startActivity(new Intent(mActivity, LoginEntryActivity.class));
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
                backState = 2;
                break;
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

                startActivity(new Intent(mActivity, LoginEntryActivity.class));
                overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
                backState = 1;
                break;
        }
    }


    //完成会议按钮逻辑
    private void finishRequest() {
        // Shows the dialog, then, with no current section, warns and closes it. Otherwise it sends
        // Finish with the device UUID, reserve id and user id. The reply's "error" and "msg" are
        // reported and toasted, and error 0 with from-flag 820 also calls qrExit. The login cache
        // is cleared after every reply or failure, but not on the no-section return.
        tipDialog.show();
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);

        String deviceUUID = new DeviceUuidFactory(this).getDeviceUuid();

        String userId = LoginDataCache.getInstance().getUsrId();

        System.out.println("deviceUUID:" + deviceUUID);

        TimeUtil.get8HourTime();

        Section section = RoomStatusUtil.getRoomCurrentSection(roomStatus);

        if (section == null) {

            ToastUtil.showToastWithImg(strWarnFinish);
            mHandler.sendEmptyMessage(0x33221);

            return;
        }

        // This string is used only to describe the call in error reports; the request itself is
        // made by doFinish.
        final String request = "controllerpad/roomreserve.aspx?operate=Finish&deviceId=" + deviceUUID
                + "&id=" + section.getReserveId() + "&userID=" + userId;

        networkService.doFinish("Finish", deviceUUID, section.getReserveId(), userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                mHandler.sendEmptyMessage(0x33221);
                try {
                    // Retrofit gives a null body for an unsuccessful HTTP status, so such replies
                    // end in the catch block and are reported with code -1.
                    String jsonData = response.body().string().trim();
                    JSONObject jb = new JSONObject(jsonData);
                    // optInt returns 0 when "error" is missing, so a reply without that key is
                    // treated as success.
                    int errorCode = jb.optInt("error");

                    ErrorPostUtil.checkErrorPost(errorCode, RoomStatusActivity9.this, request, jsonData);


                    String errorMsg = jb.optString("msg");

                    if (errorCode == 0) {
                        if (LoginDataCache.getInstance().getFromFlag() == 820) {
                            qrExit();
                        }
                    }

                    ToastUtil.showToastWithImg(errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();

                    mHandler.sendEmptyMessage(0x33221);
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, e.toString());
                }
                //使用验证码状态被清空
                LoginDataCache.getInstance().cleanCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                mHandler.sendEmptyMessage(0x33221);

                ToastUtil.showToastWithImg(t.getMessage());
                //使用验证码状态被清空
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity9.this, request, t.getMessage());
            }
        });
    }

    //加长时间按钮逻辑
    private void ExtendRequest() {
        // Same flow as finishRequest with the Extend operation. On success the login cache is
        // cleared inside the branch and again after it, so it ends up cleared on every outcome
        // except the no-section return.
        tipDialog.show();
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);

        String deviceUUID = new DeviceUuidFactory(this).getDeviceUuid();

        System.out.println("deviceUUID:" + deviceUUID);

        String userId = LoginDataCache.getInstance().getUsrId();

        TimeUtil.get8HourTime();

        Section section = RoomStatusUtil.getRoomCurrentSection(roomStatus);

        if (section == null) {
            ToastUtil.showToastWithImg(strWarnExtend);
            mHandler.sendEmptyMessage(0x33221);

            return;
        }

        final String request = "controllerpad/roomreserve.aspx?operate=Extend&deviceId=" + deviceUUID
                + "&id=" + section.getReserveId() + "&userID=" + userId;

        // The reply handling mirrors finishRequest; only the qrExit check and the extra cache
        // clear sit inside the success branch.
        networkService.doEntend("Extend", deviceUUID, section.getReserveId(), userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                mHandler.sendEmptyMessage(0x33221);
                try {
                    String jsonData = response.body().string().trim();
                    JSONObject jb = new JSONObject(jsonData);
                    int errorCode = jb.optInt("error");

                    ErrorPostUtil.checkErrorPost(errorCode, RoomStatusActivity9.this, request, jsonData);

                    String errorMsg = jb.optString("msg");

                    if (errorCode == 0) {
                        //清缓存
                        if (LoginDataCache.getInstance().getFromFlag() == 820) {

                            qrExit();
                        }
                        LoginDataCache.getInstance().cleanCache();
                    }

                    ToastUtil.showToastWithImg(errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();

                    mHandler.sendEmptyMessage(0x33221);
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, e.toString());
                }
                LoginDataCache.getInstance().cleanCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                mHandler.sendEmptyMessage(0x33221);

                ToastUtil.showToastWithImg(t.getMessage());
                //使用验证码状态被清空
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity9.this, request, t.getMessage());
            }
        });
    }

    //签到按钮逻辑
    private void signInRequest(final String label) {
        // Sends the Sign operation with label as its type; no user id is sent and the login cache
        // is left as it is. On error 0 with label "SignIn", the sign-in button is swapped for
        // extend and finish at once, without waiting for the next loadStatusData.
        tipDialog.show();
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);

        String deviceUUID = new DeviceUuidFactory(this).getDeviceUuid();

        System.out.println("deviceUUID:" + deviceUUID);

        TimeUtil.get8HourTime();

        Section section = RoomStatusUtil.getRoomCurrentSection(roomStatus);

        if (section == null) {
            ToastUtil.showToastWithImg(strWarnCheckin);
            mHandler.sendEmptyMessage(0x33221);

            return;
        }

        final String request = "controllerpad/roomreserve.aspx?operate=Sign&deviceId=" + deviceUUID
                + "&id=" + section.getReserveId() + "&type=" + label;

        networkService.doSignIn("Sign", deviceUUID, section.getReserveId(), label).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                mHandler.sendEmptyMessage(0x33221);
                try {
                    String jsonData = response.body().string().trim();
                    JSONObject jb = new JSONObject(jsonData);
                    int errorCode = jb.optInt("error");
                    ErrorPostUtil.checkErrorPost(errorCode, RoomStatusActivity9.this, request, jsonData);
                    String errorMsg = jb.optString("msg");
                    if (errorCode == 0 && label.equals("SignIn")) {
                        llSignIn.setVisibility(View.GONE);
                        llYanchang.setVisibility(View.VISIBLE);
                        llFinish.setVisibility(View.VISIBLE);
                    }
                    ToastUtil.showToastWithImg(errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();

                    mHandler.sendEmptyMessage(0x33221);
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                mHandler.sendEmptyMessage(0x33221);
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity9.this, request, t.getMessage());
            }
        });
    }

    //调用/controllerpad/otp.aspx退出会话
    public void qrExit() {
        // Logs out the device session with no loading dialog. The reply's "code" defaults to -1
        // and data.userID to -1, and msg is toasted unless both are 0. For example, code 0 with
        // userID 0 stays silent, while code 0 with userID 5 shows the message. A reply without
        // "data" throws inside the try and is reported with -1.
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);

        String deviceUUID = new DeviceUuidFactory(this).getDeviceUuid();

        final String request = "/controllerpad/otp.aspx?operate=logout" +
                "&deviceId=" + deviceUUID;

        networkService.getQrExit("logout", deviceUUID).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String jsonData = response.body().string().trim();
                    JSONObject jb = new JSONObject(jsonData);
                    int code = jb.optInt("code", -1);
                    ErrorPostUtil.checkErrorPost(code, RoomStatusActivity9.this, request, jsonData);
                    String msg = jb.optString("msg");
                    JSONObject datas = jb.optJSONObject("data");
                    int userID = datas.optInt("userID", -1);
                    LogUtil.i("RoomStatusActivity", "" + userID + " " + code);
                    if (userID != 0 || code != 0) {
                        ToastUtil.showToastWithImg(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity9.this, request, t.getMessage());
            }
        });
    }

    //广告播放回调
    private void controlAd() {
        // A non-empty ad list sets adShow true and reloads the web view if one exists, otherwise
        // redraws the status. An empty list sets adShow false and redraws. Any exception, such as
        // a null ad list, goes to PresetRecoveryDiagnostics with the tag "status-operation".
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

    //重置提示对话框
    private void isShowDailog() {
        // The device counts as unbound when the stored roomId is empty or absent, as it defaults
        // to "". It runs on every resume, and isShowDialog lets only one rebind dialog be open at
        // a time.
        boolean isFirst = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE).getString("roomId", "").equals("");
        if (isFirst && !isShowDialog) {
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

    //清第一次启动
    private void clearIdAndFirst() {
        // commit writes synchronously, so the empty roomId is already stored when a later
        // isShowDailog reads it.
        SharedPreferences.Editor et = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
        et.putBoolean("isFirst", true);
        et.putString("roomId", "");
        et.commit();
    }

    /**
     * Left empty and without a super call, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

}
