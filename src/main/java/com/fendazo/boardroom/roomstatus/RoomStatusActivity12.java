/*
 * Shows one meeting room's live status screen: room name and addresses, the current meeting with
 * its time and booker, a list of coming sections, a notice marquee, a running clock, and rows for
 * extend, finish, sign-in, subscribe and all rooms. All data comes from the LoopDataCache
 * singleton: onResume and each NewLoopDataEvent copy its cached room into roomStatus, then call
 * loadStatusData, which picks the offline, employing, free or in-meeting layout. Extend and finish
 * first open LoginEntryActivity after onClick records backState, and the next onResume sends the
 * matching Retrofit request if a user id was cached. Every request callback posts message 209441
 * to the shared handler to close the loading dialog. Message 348705 re-posts itself every second
 * to keep the clock running while the activity is started.
 */
package com.fendazo.boardroom.roomstatus;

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
 * Implements View.OnClickListener so the rows that initViews registers with
 * setOnClickListener(this) all go through the single onClick switch.
 */
public class RoomStatusActivity12 extends BaseActivity implements View.OnClickListener {

    /**
     * Stops the rebind dialog from stacking. isShowDailog and the NewResetEvent branch both set it
     * before showing the dialog, and it is cleared only when the user confirms and goes to
     * SettingActivity. While it stays true, neither path shows another dialog.
     */
    boolean isShowDialog = false;
    /**
     * 0 means no pending action, 1 means extend after login and 2 means finish after login.
     * onClick sets it just before LoginEntryActivity opens. onResume acts on it and then resets it
     * to 0, so the action runs on one resume only.
     */
    public int backState = 0;

    /**
     * Sets the inherited mNeedScreenSaver flag in the constructor, so it is already true before
     * any lifecycle callback of the base class runs.
     */
    public RoomStatusActivity12() {
        mNeedScreenSaver = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initString must run before initViews, because initViews builds the extend label from
        // strExtend and strmins. It must also run before the tip dialog is built, because that
        // dialog uses strLoading.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status12);
        hideNavKey(mActivity);
        initString();
        // With the big-screen flag set, AllRoomStatusActivity is started on top, but this activity
        // still finishes its setup and stays in the back stack underneath.
        boolean isBigScreen = MyApplication.application.getSharedPreferences("Setting", 0).getBoolean("isBigScreen", false);
        if (isBigScreen) {
            LogUtil.i("BigScreen", "isBigScreen");
            startActivity(new Intent(mActivity, AllRoomStatusActivity.class));
        }
        initViews();
        // The single loading dialog is built here. Each request method shows it, and handleMessage
        // closes it on message 209441.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(strLoading)
                .create();
    }


    /**
     * Localized texts are resolved once by initString and kept in fields, so the status methods
     * and the network callbacks can reuse them.
     */
    String strToast4, strToast5, strIsChecked, strMeetingChecked, strExtend, strmins, strLoading, strNoMeeting,
            strWarnFinish, strWarnExtend, strWarnCheckin, strWarnFace, strOffLine, strEmploying;


    /**
     * Reads each string resource once. Any field not assigned here stays null.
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
     * Hides the notice row when the cached notice list is null or empty. Otherwise the marquee
     * text is rebuilt only when the list differs from tmpNotification, so repeated calls with the
     * same notices do not restart the scrolling text.
     */
    void loadNotification() {
        ArrayList<String> notifications = LoopDataCache.getInstance().getNotifications();
        if (notifications == null || notifications.size() == 0)
            rlNotice.setVisibility(View.GONE);
        else {
            if (!ArrayListUtil.isListStringEqual(notifications, tmpNotification)) {
                // A copy is kept, so a later change to the cache's list cannot make the next
                // comparison wrongly report the lists as equal.
                tmpNotification = new ArrayList<>(notifications);
                rlNotice.setVisibility(View.VISIBLE);
                MarqueTextView tvMarquee = (MarqueTextView) findViewById(R.id.marquee_text);
                tvMarquee.setSelected(true);
                int w = DeviceUtil.getFontWidth(" ", this);
                // The padding count is the screen width divided by 1.25 times the width of one
                // space. For example, a 1920 px screen with an 8 px space gives 1920 / 10 = 192,
                // and the loop below then adds 196 leading spaces.
                int count = (int) (DeviceUtil.getScreenWidth(this) / (w * 1.25));
                // leading blank padding so the marquee starts off screen
                String ss = "";
                for (int i = 0; i < count + 4; i++) {
                    ss += " ";
                }
                for (String s : tmpNotification) {
                    // Each notice is appended after a "   |   " separator. Notices A and B give
                    // the padding followed by "   |   A   |   B".
                    ss += "   |   " + s;
                }
                tvMarquee.setText(ss);
            }
        }


    }

    /**
     * Main refresh of the screen from the roomStatus field, so callers must assign roomStatus
     * first, as onResume and the NewLoopDataEvent branch do. The room name, addresses and review
     * badge are always updated first. The offline and employing states then return early, so the
     * list and meeting panels are left as setOffLine or setEmploying set them. Callers wrap this
     * method in try/catch, because a null room, name or reserve throws out of it.
     */
    void loadStatusData() {

        // The current section, the next section and the full section list all come from roomStatus
        // and are worked out before the cache is checked.
        Section nowSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);

        Section nextSection = RoomStatusUtil.getRoomNextSection(roomStatus);

        ArrayList<Section> tempList = RoomStatusUtil.getRoomSectionList(roomStatus);

        LoopDataCache loopDataCache = LoopDataCache.getInstance();
        if (loopDataCache == null)
            return;

        // This bare length() call dereferences the cached room and its name. If either one is
        // null, the call throws before any view is changed, and the caller's catch handles it.
        loopDataCache.getCacheRoom().getName().length();
        // The text is replaced only when it differs, so the repeated refreshes leave an unchanged,
        // scrolling label alone.
        if (!tvRoomName.getText().toString().equals(loopDataCache.getCacheRoom().getName()))
            tvRoomName.setText(loopDataCache.getCacheRoom().getName());

        // A null or empty city name hides the whole address row. In that case the label is
        // cleared as well.
        if (!tvAdress.getText().toString().equals(roomStatus.getCityName())) {
            if (roomStatus.getCityName() == null || roomStatus.getCityName().equals("")) {
                llAddress.setVisibility(View.GONE);
                tvAdress.setText("");
            } else {
                llAddress.setVisibility(View.VISIBLE);
                tvAdress.setText(roomStatus.getCityName());
            }
        }

        if (!tvRoomAddress.getText().toString().equals(loopDataCache.getRoomAddress()))
            tvRoomAddress.setText(loopDataCache.getRoomAddress());

        // When the cache's check flag is set, the review badge is placed after the address text.
        // measure(0, 0) uses unspecified specs, so the measured width is the text's natural width.
        // That width plus the y57 dimension is passed on together with the y200 dimension.
        if (LoopDataCache.getInstance().getCheck()) {
            tvRoomAddress.measure(0, 0);
            int addressWidth = tvRoomAddress.getMeasuredWidth();
            ReviewUtil.setReview(RoomStatusActivity12.this, ivReviewed, addressWidth +
                    getResources().getDimension(R.dimen.y57), getResources().getDimension(R.dimen.y200));
            ivReviewed.setVisibility(View.VISIBLE);
        } else {
            ivReviewed.setVisibility(View.GONE);
        }


        // Offline takes priority: if the room is both offline and employing, the offline screen is
        // shown.
        if (!loopDataCache.isOnLine) {
            setOffLine();
            return;
        } else if (loopDataCache.getEmploying()) {
            setEmploying();
            return;
        }

        // The stored server address is the prefix for every image path used below.
        SharedPreferences sp = MyApplication.application
                .getSharedPreferences("Setting", 0);
        // Restores the all-rooms and subscribe rows, which setOffLine and setEmploying set to
        // INVISIBLE.
        AppUtil.setShow(llAllrooms, llSubscribe);

        // With no next section, a placeholder text replaces the list. The list itself is built
        // from the whole section list, not only the next section.
        if (nextSection == null) {
            tvSixFree.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            tvSixFree.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A new adapter is set only when the section list changed, which keeps the ListView
            // from being reset on every refresh. showList holds a copy for the next comparison.
            if (!ArrayListUtil.isListEqual(showList, tempList)) {
                showList = new ArrayList<>(tempList);
                MeetListAdapter meetListAdapter = new MeetListAdapter(showList, 4);
                listView.setAdapter(meetListAdapter);
            }
        }

        // No current section gives the free layout: a cup icon, the no-meeting text, action rows
        // set INVISIBLE and both QR panels hidden.
        if (nowSection == null) {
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

        } else {
            String sStart = TimeUtil.getHourString(nowSection.getStartMinutes());
            String sEnd = TimeUtil.getHourString(nowSection.getEndMinutes());

            rlMeetstatus.setVisibility(View.VISIBLE);
            llState.setVisibility(View.VISIBLE);
            llFreeStatus.setVisibility(View.GONE);

            tvMeetTime.setText(sStart + "-" + sEnd);
            // getReserve() must not be null here. If it is, the call throws into the caller's
            // catch after the panels above have already been switched.
            tvPerson.setText(nowSection.getReserve().getUserName());
            if (!tvStatus.getText().toString().equals(nowSection.getName()))
                tvStatus.setText(nowSection.getName());

            // The member QR image is requested only when the room's qrSign is 1 and the section is
            // marked for member sign. Its URL is the server address followed by the section's
            // memberCheck path.
            if (loopDataCache.getQrSign() == 1) {
                if (nowSection.getIsMemberSign() == true) {
                    //获取会议室二维码
                    rlQrcode.setVisibility(View.GONE);
                    DisplayImageOptions options = new DisplayImageOptions.Builder().
                            showImageOnFail(R.drawable.white_btn_bg).
                            resetViewBeforeLoading(false).
                            cacheInMemory(true).
                            bitmapConfig(Bitmap.Config.ARGB_8888).
                            build();
                    String address = sp.getString("address", "");
                    String imgUrl = address + nowSection.getMemberCheck();
                    ImageLoader.getInstance().displayImage(imgUrl, ivQRCode, options);

                } else {
                    rlQrcode.setVisibility(View.GONE);

                }
            } else {
                rlQrcode.setVisibility(View.GONE);
            }

            // The finish-QR panel needs both the QR path and the background path to be non-empty.
            // Either getter returning null throws here instead.
            if (!loopDataCache.getCacheRoom().getFinishQrCode().isEmpty() && !loopDataCache.getCacheRoom().getFinishBackground().isEmpty()) {
                DisplayImageOptions options = new DisplayImageOptions.Builder().
                        showImageOnFail(R.drawable.white_btn_bg).
                        resetViewBeforeLoading(false).
                        cacheInMemory(true).
                        bitmapConfig(Bitmap.Config.ARGB_8888).
                        build();
                String address = sp.getString("address", "");
                String qrCodeUrl = address + loopDataCache.getCacheRoom().getFinishQrCode();
                String backgroundUrl = address + loopDataCache.getCacheRoom().getFinishBackground();

                // The background loads first, and the QR image is requested only from its
                // completion callback. The panel becomes visible only after both have completed. A
                // failed load goes to Universal Image Loader's failure callback instead, so the
                // panel keeps whatever visibility it had.
                ImageLoader.getInstance().displayImage(backgroundUrl, ivFinishQRCodeBg, options,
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

            // For reserve types other than 2, the extend and finish rows follow the cache's enable
            // flags, and the sign-in and outlook rows are hidden. Type 2 shows the outlook row and
            // hides all three action rows.
            if (nowSection.getReserveType() != 2) {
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


    /**
     * Runs on the activity's handler. Message 209441 closes the loading dialog and hides the
     * navigation keys again. Message 348705 refreshes the clock, week and date.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 209441:
                tipDialog.dismiss();
                hideNavKey(mActivity);
                break;
            case 348705: {
                String timeHHmm = TimeUtil.getTimeString(1);
                tvTime.setText(timeHHmm);
                String week = TimeUtil.getWeekStr();
                String date = TimeUtil.getCurrentDateString();
                tvWeek.setText(week);
                tvDate.setText(date);

                // The tick re-posts itself 1000 ms later until onStop sets activityStop, which
                // ends the chain at the next tick. onResume starts it again through
                // startTimeRefresh.
                if (!activityStop)
                    mHandler.sendEmptyMessageDelayed(348705, 1000);
            }
            break;

        }
    }

    /**
     * View references bound in initViews. The status methods only change their visibility and
     * content.
     */
    ImageView ivFinishQRCode, ivFinishQRCodeBg, ivQRCode, ivReviewed;
    MarqueTextView tvStatus;
    TextView tvBook, tvOver, tvSignIn, tvRoomName, tvPerson, tvMeetTime,
            tvQRCodeText, tvExpandText,tvDate, tvTime, tvAdress, tvWeek, tvRoomAddress, tvLine,tvStateText;
    LinearLayout llMeetState, llState;
    LinearLayout llYanchang, llSignIn, llFinish, llFunction, llOutlook,
    llAllrooms,llSubscribe,llAddress;
    RelativeLayout layout, rlQrcode, rlFinshQrcode, rlNotice, rlMeetstatus;
    /**
     * Snapshot of LoopDataCache's cached room. onResume and NewLoopDataEvent reassign it before
     * loadStatusData reads it, and the three request methods take the current section from it at
     * request time.
     */
    RoomStatus roomStatus;
    /**
     * The section list last given to the adapter, compared against in loadStatusData to avoid
     * rebuilding an unchanged list.
     */
    ArrayList<Section> showList;
    /**
     * The notices last written to the marquee. It starts as null, so the first non-empty list
     * always counts as changed.
     */
    ArrayList<String> tmpNotification;
    ImageView ivIcon;
    ImageView ivBackground, ivStatePic;
    NoScrollWebView webview;
    LinearLayout llFreeStatus;
    TextView tvSixFree;
    QMUITipDialog tipDialog;
    ListView listView;
    /**
     * Status bar drawn over the root layout. AppUtil.controlBar adjusts it on resume and on each
     * NewChangeBar event.
     */
    StatusBar bar;

    /**
     * Binds the views and wires the clickable rows to onClick. The Arial.ttf asset font is applied
     * to the meeting time, the clock and the date.
     */
    private void initViews() {
        Typeface meetTypeFace = Typeface.createFromAsset(getAssets(),"Arial.ttf");
        tvBook = (TextView) findViewById(R.id.tv_book);
        tvOver = (TextView) findViewById(R.id.tv_over);
        tvSignIn = (TextView) findViewById(R.id.tv_signin);


        tvStatus = (MarqueTextView) findViewById(R.id.tv_status);

        llFinish = (LinearLayout) findViewById(R.id.ll_finish);
        llFinish.setOnClickListener(this);
        llSignIn = (LinearLayout) findViewById(R.id.ll_signin);
        llSignIn.setOnClickListener(this);
        llSubscribe = (LinearLayout) findViewById(R.id.ll_subscribe);
        llSubscribe.setOnClickListener(this);
        llYanchang = (LinearLayout) findViewById(R.id.ll_yanchang);
        llYanchang.setOnClickListener(this);
        rlNotice = (RelativeLayout) findViewById(R.id.rl_notice);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        llAllrooms = (LinearLayout) findViewById(R.id.ll_allrooms);
        llAllrooms.setOnClickListener(this);

        rlQrcode = (RelativeLayout) findViewById(R.id.rl_qrcode);
        rlFinshQrcode = (RelativeLayout) findViewById(R.id.rl_finishqrcode);

        ivFinishQRCode = (ImageView) findViewById(R.id.iv_finishqrcode);
        ivFinishQRCodeBg = (ImageView) findViewById(R.id.iv_finishqrcodebg);

        tvRoomName = (TextView) findViewById(R.id.tv_room_name);
        tvPerson = (TextView) findViewById(R.id.tv_person);
        tvMeetTime = (TextView) findViewById(R.id.tv_meet_time);
        tvMeetTime.setTypeface(meetTypeFace);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvTime.setTypeface(meetTypeFace);
        llMeetState = (LinearLayout) findViewById(R.id.ll_meet_state);

        tvWeek = (TextView) findViewById(R.id.tv_week);

        ivBackground = (ImageView) findViewById(R.id.iv_background);

        ivQRCode = (ImageView) findViewById(R.id.iv_qrcode);

        tvQRCodeText = (TextView) findViewById(R.id.qrcode_text);
        tvExpandText = (TextView)findViewById(R.id.expandText);

        tvDate = (TextView) findViewById(R.id.tv_date);
        tvDate.setTypeface(meetTypeFace);
        llState = (LinearLayout) findViewById(R.id.ll_state);
        tvStatus.setSelected(true);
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
        llOutlook = (LinearLayout)findViewById(R.id.ll_outlook);
        llAddress = (LinearLayout)findViewById(R.id.ll_address);
        layout = (RelativeLayout) findViewById(R.id.cl_parent);
        // Both the status bar and the review badge are attached to the root layout, so the layout
        // lookup must come before them.
        bar = new StatusBar(this, layout);
        bar.setBottomStatus(0xff000000);
        ivReviewed = ReviewUtil.initReview(this, layout);
        initHideButton();

        // The label is strExtend, then the expand time, then strmins, with no separator added. It
        // is read once here, so a later change to the cached expand time shows only after the
        // activity is created again.
        String expandStr = strExtend + LoopDataCache.getInstance().getExpandTime()  + strmins;
        tvExpandText.setText(expandStr);
        initImageLoader();
    }


    /**
     * Sets up the web view for media: plugins on, a hardware layer, JavaScript, DOM storage, app
     * cache, default cache mode and playback without a user gesture. The cache is cleared before
     * the URL is loaded.
     */
    private void loadWebView(String url) {
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);//硬件加速模式
        webview.clearCache(true);
        webview.setVisibility(View.VISIBLE);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.loadUrl(url);
    }

    /**
     * Detaches and destroys the web view, then nulls the field, so controlAd falls back to
     * loadStatusData instead of reload. It is called from onStop.
     */
    private void exitWebView() {
        if (webview != null) {
            layout.removeView(webview);
            webview.destroy();
            webview = null;
        }
    }

    /**
     * Reports each call through ErrorPostUtil. When ImageLoader is not initialized, it reports
     * that too and returns, so the background and logo stay as they were.
     */
    private void loadImages() {
        ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "执行loadImages：" + "loadImages");
        if (!ImageLoader.getInstance().isInited()) {
            ErrorPostUtil.postErrorInfo(this, getClass().getSimpleName() + "执行loadImagesImageLoader：" + "未初始化");
            return;
        }
        SharedPreferences sp = MyApplication.application
                .getSharedPreferences("Setting", 0);

        String address = sp.getString("address", "");
        // Background and logo URLs are the stored server address followed by the cached relative
        // paths.
        LoadImgUtil.loadBackgroundImg(address + LoopDataCache.getInstance().getBackground(), ivBackground);
        LoadImgUtil.loadLogoImg(address + LoopDataCache.getInstance().getLogo(), ivIcon);


    }

    private void startTimeRefresh() {
        // A zero delay makes the first clock tick run as soon as the handler is free. That tick
        // replaces the date onResume set from getCurrentYearMonth with getCurrentDateString.
        mHandler.sendEmptyMessageDelayed(348705, 0);
    }

    @Override
    public void onPause() {
        super.onPause();

    }


    /**
     * The order on resume is: hide the navigation keys, check binding, route by style, update the
     * bar and clock, refresh the status from the cache, load the images and notices, then run any
     * action still waiting from the login screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        hideNavKey(mActivity);

        isShowDailog();

        // Style 13 keeps this screen. Any other value is handed to RouterUtil, and the rest of
        // onResume still runs afterwards.
        int style = LoopDataCache.getInstance().getStyle();
        if (style != 13) {
            RouterUtil.router(this, style);
        }

        AppUtil.controlBar(this, bar);
        AppUtil.setShow(llAllrooms, llSubscribe);
        String timeHHmm = TimeUtil.getTimeString(1);
        tvTime.setText(timeHHmm);
        String week = TimeUtil.getWeekStr();
        String date = TimeUtil.getCurrentYearMonth();
        tvWeek.setText(week);
        tvDate.setText(date);

        startTimeRefresh();

        // roomStatus is reassigned from the cache before loadStatusData reads it.
        roomStatus = LoopDataCache.getInstance().getCacheRoom();
        try {
            loadStatusData();
        } catch (Exception e) {
            RoomStatusLoadingView.handle(this, "status-onResume", e);
        }
        loadImages();
        DeviceUtil.setViewNotification(this, rlNotice);

        // Runs the action recorded before LoginEntryActivity opened, but only if a non-blank user
        // id was cached. For example, tapping extend sets backState to 1, and the next resume with
        // a cached id calls ExtendRequest. Either way, backState goes back to 0.
        if (backState != 0) {
            String usrId = LoginDataCache.getInstance().getUsrId();
            if (usrId == null || usrId.trim().equals("")){
                //do nothing
            }else {
                if (backState == 1) {
                    ExtendRequest();
                } else if (backState == 2) {
                    finishRequest();
                }
            }
            backState = 0;
        }
    }


    /**
     * Set false in onStart and true in onStop. It ends the clock chain and makes the style and
     * saver events do nothing while the screen is not visible.
     */
    boolean activityStop;

    @Override
    protected void onStart() {
        super.onStart();
        activityStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityStop = true;
        // The web view is destroyed on every stop, so it does not keep loading media in the
        // background.
        exitWebView();
    }


    /**
     * EventBus delivers on the main thread, so each branch can change views directly. Events are
     * dispatched by their runtime type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        if (event instanceof NewLoopDataEvent) {
            // A data event arriving while the cache has no room is ignored, which leaves the last
            // screen in place.
            if (LoopDataCache.getInstance().getCacheRoom() != null) {
                roomStatus = LoopDataCache.getInstance().getCacheRoom();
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
            // The stored room id is cleared first, so isShowDailog on a later resume also sees the
            // device as unbound.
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
            if (activityStop)
                return;
            // Style changes are ignored while stopped. onResume reads the current style again and
            // routes then.
            int style = ((NewChangeStyleEvent) event).getStyle();
            if (style != 13) {
                RouterUtil.router(this, style);
            }
        } else if (event instanceof  NewChangeBar) {
            AppUtil.controlBar(this, bar);
        } else if (event instanceof NewChangeSaverStyleEvent) {
            int style_saver = ((NewChangeSaverStyleEvent) event).getSaverStyle();
            if (activityStop)
                return;
            // A non-zero saver style opens the screen saver, unless the activity is stopped. Zero
            // cancels the inherited timer and sets it to null.
            if (style_saver != 0) {
                Intent intent = new Intent(this, ScreenSaverActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);

            } else {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }

        } else if (event instanceof NewShowMediaEvent) {
            // A media event re-evaluates the ad list and also cancels the inherited timer.
            controlAd();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Offline layout: free panel with the offline icon and text, action and navigation rows
     * INVISIBLE, the list hidden behind the placeholder, and both QR panels hidden. The next
     * online refresh restores the navigation rows through AppUtil.setShow.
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
        ivStatePic.setImageResource(R.drawable.ic_offline2);
        tvStateText.setText(strOffLine);
        rlQrcode.setVisibility(View.GONE);
        rlFinshQrcode.setVisibility(View.GONE);
    }

    /**
     * Same layout as setOffLine, with the same icon. The only difference is the employing text.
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
        ivStatePic.setImageResource(R.drawable.ic_offline2);
        tvStateText.setText(strEmploying);
        rlQrcode.setVisibility(View.GONE);
        rlFinshQrcode.setVisibility(View.GONE);
    }

    /**
     * Finish and extend both open LoginEntryActivity and record backState, so onResume can send
     * the request once login returns. They differ only in the value stored and the entry
     * animation. Sign-in asks for confirmation first.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_more:
            case R.id.ll_subscribe:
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
                        // Hides the navigation keys again after the dialog closes, then sends the
                        // sign-in request with type "SignIn".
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
                overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                backState = 1;
                break;
            default:
                break;
        }
    }


    /**
     * Sends the finish request for the meeting that is current at this moment. The loading dialog
     * is shown first, and every exit path posts 209441 to close it.
     */
    private void finishRequest() {

        tipDialog.show();
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory factory = new DeviceUuidFactory(this);
        String deviceUUID = factory.getDeviceUuid();
        String userID = LoginDataCache.getInstance().getUsrId();
        System.out.println("deviceUUID:" + deviceUUID);

        TimeUtil.get8HourTime();

        // The current section is computed again from roomStatus at request time. With no meeting
        // running, a warning toast is shown and nothing is sent.
        Section nowSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (nowSection == null) {
            ToastUtil.showToastWithImg(strWarnFinish);
            mHandler.sendEmptyMessage(209441);
            return;
        }

        // Only used as the location passed to ErrorPostUtil. It mirrors the query that doFinish
        // sends.
        String fromURL = "controllerpad/roomreserve.aspx?operate=Finish&deviceId=" + deviceUUID + "&id="
                + nowSection.getReserveId() + "&userID=" + userID;
        Call<ResponseBody> call = networkService.doFinish("Finish", deviceUUID,
                nowSection.getReserveId(), userID);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> responseCall, Response<ResponseBody> response) {

                // The dialog is closed before the body is parsed, so a parse failure cannot leave
                // it open.
                mHandler.sendEmptyMessage(209441);
                try {
                    // Retrofit gives a null body for non-2xx responses. The resulting exception
                    // lands in the catch, and no toast is shown.
                    String body  = response.body().string().trim();
                    JSONObject obj = new JSONObject(body);
                    int error = obj.optInt("error");
                    ErrorPostUtil.checkErrorPost(error, RoomStatusActivity12.this, fromURL, body);
                    String msg = obj.optString("msg");
                    // An error value of 0 means success. A login that carries from flag 820 also
                    // sends the QR logout request.
                    if (error == 0) {
                        // 扫码取消立马跳转到二维码界面
                        if (LoginDataCache.getInstance().getFromFlag() == 820) {
                            qrExit();
                        }
                        LoginDataCache.getInstance().cleanCache();
                    }
                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                }
                // Every response path and the failure path clear the login cache, so each extend
                // or finish needs a fresh login.
                LoginDataCache.getInstance().cleanCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> responseCall, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity12.this, fromURL, t.getMessage());

            }
        });
    }

    /**
     * Same flow as finishRequest, but with the Extend operation and the extend warning. A failure
     * while reading the response is also reported with code -1.
     */
    private void ExtendRequest() {

        tipDialog.show();
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
        DeviceUuidFactory factory = new DeviceUuidFactory(this);
        String deviceUUID = factory.getDeviceUuid();
        System.out.println("deviceUUID:" + deviceUUID);
        String userID = LoginDataCache.getInstance().getUsrId();

        TimeUtil.get8HourTime();

        Section nowSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
        if (nowSection == null) {
            ToastUtil.showToastWithImg(strWarnExtend);
            mHandler.sendEmptyMessage(209441);
            return;
        }

        String fromURL = "controllerpad/roomreserve.aspx?operate=Extend&deviceId="
                + deviceUUID + "&id=" + nowSection.getReserveId()+"&userID="+userID;
        Call<ResponseBody> call = networkService.doEntend("Extend", deviceUUID,
                nowSection.getReserveId(), userID);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> responseCall, Response<ResponseBody> response) {

                mHandler.sendEmptyMessage(209441);
                try {
                    String body  = response.body().string().trim();
                    JSONObject obj = new JSONObject(body);
                    int error = obj.optInt("error");
                    ErrorPostUtil.checkErrorPost(error, RoomStatusActivity12.this, fromURL, body);
                    String msg = obj.optString("msg");
                    if (error == 0) {
                        // 扫码取消立马跳转到二维码界面
                        if (LoginDataCache.getInstance().getFromFlag() == 820) {
                            qrExit();
                        }
                        LoginDataCache.getInstance().cleanCache();
                    }
                    ToastUtil.showToastWithImg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(209441);
                    ErrorPostUtil.checkErrorPost(-1, mActivity, fromURL, String.valueOf(e));
                }
                LoginDataCache.getInstance().cleanCache();
            }

            @Override
            public void onFailure(Call<ResponseBody> responseCall, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                LoginDataCache.getInstance().cleanCache();
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity12.this, fromURL, t.getMessage());
            }
        });
    }

    /**
     * Sign-in sends the device id, the reservation id and a type instead of a user id, and does
     * not touch the login cache.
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
            mHandler.sendEmptyMessage(209441);
            ToastUtil.showToastWithImg(strWarnCheckin);
            return;
        }

        String fromURL = "controllerpad/roomreserve.aspx?operate=Sign&deviceId="
                + deviceUUID + "&id=" + nowSection.getReserveId()+"&type="+type;
        Call<ResponseBody> call = networkService.doSignIn("Sign", deviceUUID,
                nowSection.getReserveId(), type);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> responseCall, Response<ResponseBody> response) {

                mHandler.sendEmptyMessage(209441);
                try {
                    String body  = response.body().string().trim();
                    JSONObject obj = new JSONObject(body);
                    int error = obj.optInt("error");
                    ErrorPostUtil.checkErrorPost(error, RoomStatusActivity12.this, fromURL, body);
                    String msg = obj.optString("msg");
                    // On success, the rows are swapped right away, without waiting for the next
                    // data refresh: sign-in is hidden, and extend and finish are shown.
                    if (error == 0) {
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
                    ErrorPostUtil.checkErrorPost(-1, mActivity, fromURL, String.valueOf(e));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> responseCall, Throwable t) {
                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity12.this, fromURL, t.getMessage());
            }
        });
    }

    /**
     * Moves the member QR panel when location is 2. moveType 0 anchors it bottom-left, and any
     * other value anchors it top-right.
     */
    private void moveView(int location, int moveType) {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;

        if (location == 2) {
            if (moveType == 0) {
                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) rlQrcode.getLayoutParams();

                // The dimension in pixels is divided by density to get dp, then dip2px turns it
                // back to pixels. For example, 57 px at density 1.5 gives 38 dp and then about 57
                // px again.
                lp2.bottomMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.y38) / density);
                lp2.leftMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.x53) / density);

                // The rules for the opposite edges are removed, because a RelativeLayout child
                // aligned to both top and bottom, or both left and right, is stretched between
                // them.
                lp2.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp2.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                rlQrcode.setLayoutParams(lp2);
            } else {
                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) rlQrcode.getLayoutParams();

                lp2.topMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.y35) / density);
                lp2.rightMargin = DensityUtil.dip2px(mActivity, getResources().getDimension(R.dimen.x450) / density);

                lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp2.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp2.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);

                rlQrcode.setLayoutParams(lp2);
            }
        }
    }


    /**
     * Sends the QR logout for this device. A toast is shown unless both code and userID come back
     * as 0. For example, code 0 with userID 5 shows the message.
     */
    public void qrExit() {
        NetworkService networkService = NetworkHelper.getCommonRetrofit().create(NetworkService.class);

        DeviceUuidFactory factory = new DeviceUuidFactory(this);
        String deviceUUID = factory.getDeviceUuid();
        String fromURL = "/controllerpad/otp.aspx?operate=logout" + "&deviceId=" + deviceUUID;
        Call<ResponseBody> call = networkService.getQrExit("logout", deviceUUID);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> responseCall, Response<ResponseBody> response) {
                try {
                    String body  = response.body().string().trim();
                    JSONObject jsonObject = new JSONObject(body);
                    // Both defaults are -1, so a missing code or userID counts as a failure and
                    // shows the toast.
                    int code = jsonObject.optInt("code", -1);
                    ErrorPostUtil.checkErrorPost(code, RoomStatusActivity12.this, fromURL, body);
                    String msg = jsonObject.optString("msg");
                    // A response without a data object makes data null. The next line then throws,
                    // and the catch reports the error.
                    JSONObject data = jsonObject.optJSONObject("data");
                    int userID = data.optInt("userID", -1);
                    LogUtil.i("RoomStatusActivity", userID + " " + code);
                    if (userID != 0 || code != 0) {
                        ToastUtil.showToastWithImg(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorPostUtil.checkErrorPost(-1, mActivity, fromURL, String.valueOf(e));
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> responseCall, Throwable t) {
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1, RoomStatusActivity12.this, fromURL, t.getMessage());
            }
        });
    }

    /**
     * A non-empty ad list sets the cache's adShow flag and reloads the web view if one exists, or
     * refreshes the status otherwise. An empty list clears the flag and refreshes the status. Any
     * exception, including a null ad list, goes to PresetRecoveryDiagnostics.
     */
    private void controlAd() {
        try {
            int midiaCount = LoopDataCache.getInstance().getAdList().size();

            if (midiaCount > 0) {
                LoopDataCache.getInstance().setAdShow(true);
                if (webview!=null){
                    //retry load ad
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
     * An empty stored roomId is treated as an unbound device and brings up the rebind dialog.
     * isShowDialog keeps it to a single dialog until the user confirms.
     */
    private void isShowDailog() {
        SharedPreferences sharedPreferences = MyApplication.application.getSharedPreferences("Setting", 0);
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
     * Marks the app as first-run and clears the room id. commit() writes synchronously, so reads
     * that follow see the cleared values.
     */
    private void clearIdAndFirst() {
        SharedPreferences sharedPreferences = MyApplication.application.getSharedPreferences("Setting", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isFirst", true);
        editor.putString("roomId", "");
        editor.commit();
    }

    /**
     * No call to super, so the default back handling that would finish the activity never runs.
     */
    @Override
    public void onBackPressed() {
        //防止用户退出此界面
    }
}
