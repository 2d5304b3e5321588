/*
 * Full-screen idle screen for a room display: a ticking clock with weekday and date, the room
 * name, address and city, background and logo images, and a notification area, all read from
 * LoopDataCache and the Setting preferences. onCreate finds the views and applies the cached saver
 * style, which places an arrow image and the room info block. onResume checks a room is bound,
 * then refreshes clock, texts, images and notifications. A handler message redraws the clock every
 * second until onStop, and main-thread EventBus events redo single parts; tapping the screen or
 * style 0 closes it.
 */
package com.fendazo.boardroom.saver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.roomstatus.model.RoomStatus;
import com.fendazo.boardroom.set.SettingActivity;
import com.fendazo.boardroom.utils.AppUtil;
import com.fendazo.boardroom.utils.BaseActivity;
import com.fendazo.boardroom.utils.CustomDialogListener2;
import com.fendazo.boardroom.utils.DensityUtil;
import com.fendazo.boardroom.utils.DeviceUtil;
import com.fendazo.boardroom.utils.DialogHelper2;
import com.fendazo.boardroom.utils.LoadImgUtil;
import com.fendazo.boardroom.utils.LoopDataCache;
import com.fendazo.boardroom.utils.MyApplication;
import com.fendazo.boardroom.utils.StatusBar;
import com.fendazo.boardroom.utils.TimeUtil;
import com.fendazo.boardroom.utils.events.NewChangeBar;
import com.fendazo.boardroom.utils.events.NewChangeSaverStyleEvent;
import com.fendazo.boardroom.utils.events.NewLoadImageEvent;
import com.fendazo.boardroom.utils.events.NewLoopDataEvent;
import com.fendazo.boardroom.utils.events.NewNotifacationEvent;
import com.fendazo.boardroom.utils.events.NewResetEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScreenSaverActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set false in onStart and true in onStop; the clock message re-posts itself only while this
     * is false, so the once-a-second loop ends after the activity stops.
     */
    boolean activityStop;
    RelativeLayout rlNotice;
    TextView tvRoomName;
    TextView tvRoomAddress, tvDate, tvWeek;

    ImageView ivBackground, ivIcon;
    TextView tvAdress, tvTime;
    RelativeLayout layout;
    LinearLayout llAddress, llRoomInfo;
    RoomStatus roomStatus;
    StatusBar bar;
    String strToast5;
    ImageView img;
    /**
     * Shared by the resume check and the reset event so at most one rebind dialog is raised at a
     * time; it is cleared only in the dialog's yes handler.
     */
    boolean isShowDialog = false;
    /**
     * Chosen in loadStatusData from the saver style: 0 shows the room name in tvRoomName and the
     * address in tvRoomAddress, 1 swaps them.
     */
    int type = 0;
    /**
     * Direction codes passed to setDirection, setImageDirection and setLayoutDirection; they are
     * compared with ==, so their values only need to stay distinct.
     */
    int none = 1;
    int left = 2;
    int right = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_saver);

        hideNavKey(mActivity);
        initString();
        // initViews must run before showStyle, because setDirection adds the arrow image to layout
        // and moves llRoomInfo, both looked up in initViews.
        initViews();
        showStyle(LoopDataCache.getInstance().getSaverStyle());

    }

    void initString() {
        strToast5 = getResources().getString(R.string.rebind_skip);
    }

    /**
     * Copies room name, address and city from the cache into the views, writing each only when its
     * text differs, so repeated calls from events change nothing if the data is the same. Style 5
     * gives 5 > 3, so type 1: the address goes into tvRoomName and the name into tvRoomAddress at
     * size s200; style 2 gives type 0, the reverse, at s300. A style of 0 or below leaves type at
     * its last value. roomStatus must be set first; each caller sets it from the cache just
     * before.
     */
    void loadStatusData() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Dimensions come back in pixels; dividing by density turns them into the dp-style numbers
        // that setTextSize, which takes sp by default, expects.
        float scale = dm.density;
        if (LoopDataCache.getInstance().getSaverStyle() > 3) {
            type = 1;
        } else if (LoopDataCache.getInstance().getSaverStyle() > 0) {
            type = 0;
        }

        LoopDataCache cache = LoopDataCache.getInstance();
        if (cache == null) {
            return;
        }

        if (type == 0) {
            if (!tvRoomName.getText().toString().equals(cache.getCacheRoom().getName())) {
                tvRoomName.setText(cache.getCacheRoom().getName());

            }
        } else {
            if (!tvRoomName.getText().toString().equals(cache.getRoomAddress())) {
                tvRoomName.setText(cache.getRoomAddress());

            }
        }


        // A null city never equals the current text, so with no city this branch runs on every
        // call and keeps the whole address row hidden with empty text.
        if (!tvAdress.getText().toString().equals(roomStatus.getCityName())) {
            if (roomStatus.getCityName() != null && !roomStatus.getCityName().equals("")) {
                llAddress.setVisibility(View.VISIBLE);
                tvAdress.setText(roomStatus.getCityName());
            } else {
                llAddress.setVisibility(View.GONE);
                tvAdress.setText("");
            }

        }

        if (type == 0) {
            if (!tvRoomAddress.getText().toString().equals(cache.getRoomAddress())) {
                tvRoomAddress.setTextSize(getResources().getDimension(R.dimen.s300) / scale);
                tvRoomAddress.setText(cache.getRoomAddress());

                // Only topMargin changes on the view's existing params, so the other layout rules
                // from the XML stay in place.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvRoomAddress.getLayoutParams();
                params.topMargin = (int) (getResources().getDimension(R.dimen.y180) / scale);
                tvRoomAddress.setLayoutParams(params);
            }
        } else {
            if (!tvRoomAddress.getText().toString().equals(cache.getCacheRoom().getName())) {
                tvRoomAddress.setTextSize(getResources().getDimension(R.dimen.s200) / scale);
                tvRoomAddress.setText(cache.getCacheRoom().getName());
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvRoomAddress.getLayoutParams();
                params.topMargin = (int) (getResources().getDimension(R.dimen.y250) / scale);
                tvRoomAddress.setLayoutParams(params);
            }
        }

    }

    @Override
    public void handleMessage(Message msg) {
        // Clock tick: redraws time, weekday and date, then schedules itself one second later
        // unless activityStop is set. The first tick comes from startTimeRefresh with no delay and
        // replaces the month text onResume wrote into tvDate with the full date string.
        if (msg.what == 0x55221) {
            String str = TimeUtil.getTimeString(1);
            tvTime.setText(str);
            String strWeek = TimeUtil.getWeekStr();
            String date = TimeUtil.getCurrentDateString();
            tvWeek.setText(strWeek);
            tvDate.setText(date);
            if (!activityStop) {
                mHandler.sendEmptyMessageDelayed(0x55221, 1000);
            }

        }
    }

    private void initViews() {

        // Loaded from the app's assets; createFromAsset throws if Arial.ttf is not there, which
        // would stop onCreate.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "Arial.ttf");

        rlNotice = (RelativeLayout) findViewById(R.id.rl_notice);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tvRoomName = (TextView) findViewById(R.id.tv_room_name);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvTime.setTypeface(typeFace);
        tvWeek = (TextView) findViewById(R.id.tv_week);
        ivBackground = (ImageView) findViewById(R.id.iv_background);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvDate.setTypeface(typeFace);

        // Selected state is what lets a TextView with marquee ellipsizing scroll; whether this one
        // scrolls depends on its layout attributes.
        tvRoomName.setSelected(true);
        // Field names and ids cross here: tvAdress is tv_room_address and shows the city, while
        // tvRoomAddress is tv_address and shows the room address or name.
        tvAdress = (TextView) findViewById(R.id.tv_room_address);

        tvRoomAddress = (TextView) findViewById(R.id.tv_address);
        llAddress = (LinearLayout) findViewById(R.id.ll_address);
        llRoomInfo = (LinearLayout) findViewById(R.id.ll_room_info);
        layout = (RelativeLayout) findViewById(R.id.cl_parent);

        // Tapping anywhere on the root layout closes the saver and plays the fade-in and top-out
        // transition.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenSaverActivity.this.finish();
                overridePendingTransition(R.anim.fade_in, R.anim.anim_top_out);
            }
        });
        bar = new StatusBar(this, layout);
        bar.setBottomStatus();

        // ImageLoader is set up with default settings here; loadImages returns early unless this
        // has already run.
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                .createDefault(this);
        //Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(configuration);


    }

    /**
     * 设置当前是左方还是右方
     */
    void setDirection(Context context, RelativeLayout layout, int direction) {

        // The arrow image is created and added to the layout only on the first call; later calls
        // reuse it and change only its drawable and params.
        if (img == null) {
            img = new ImageView(context);
            layout.addView(img);
        }
        // The room info block goes opposite the arrow: none or right puts it on the left, left
        // puts it on the right. For none the drawable is left as it was, since the image is
        // hidden.
        if (direction == none) {
            setImageDirection(context, layout, none, img);
            setLayoutDirection(context, layout, left, llRoomInfo);
        } else if (direction == left) {
            img.setImageResource(R.drawable.ic_saver_left);
            setImageDirection(context, layout, left, img);
            setLayoutDirection(context, layout, right, llRoomInfo);
        } else if (direction == right) {
            img.setImageResource(R.drawable.ic_saver_right);
            setImageDirection(context, layout, right, img);
            setLayoutDirection(context, layout, left, llRoomInfo);
        }

    }

    /**
     * Builds new params on each call, so margins and rules from an earlier direction are dropped.
     * Width wraps content; height is the y100 dimension divided by density and passed through
     * DensityUtil.dip2px, as are the margins.
     */
    void setImageDirection(Context _context, RelativeLayout _layout, int direction, ImageView img) {


        DisplayMetrics dm_image = new DisplayMetrics();
        Activity activity = (Activity) _context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm_image);
        float scale1 = dm_image.density;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(mActivity, (int) (_context.getResources().getDimension(R.dimen.y100) / scale1)));
        // For none the image is only hidden; its params are still replaced below.
        if (direction == none) {
            img.setVisibility(View.GONE);
        } else if (direction == left) {
            img.setVisibility(View.VISIBLE);
            layoutParams.topMargin = DensityUtil.dip2px(mActivity, (int) (_context.getResources().getDimension(R.dimen.y550) / scale1));
            layoutParams.leftMargin = DensityUtil.dip2px(mActivity, (int) (_context.getResources().getDimension(R.dimen.x45) / scale1));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (direction == right) {
            img.setVisibility(View.VISIBLE);
            layoutParams.topMargin = DensityUtil.dip2px(mActivity, (int) (_context.getResources().getDimension(R.dimen.y550) / scale1));
            layoutParams.rightMargin = DensityUtil.dip2px(mActivity, (int) (_context.getResources().getDimension(R.dimen.x45) / scale1));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        img.setLayoutParams(layoutParams);
    }

    /**
     * Unlike setImageDirection, this edits llRoomInfo's existing params, so a leftMargin set for
     * one direction is still there after switching to right, and a rightMargin after switching
     * back.
     */
    void setLayoutDirection(Context _context, RelativeLayout _layout, int direction, LinearLayout llRoomInfo) {
        DisplayMetrics dm_ll = new DisplayMetrics();
        Activity activity = (Activity) _context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm_ll);
        float scale1 = dm_ll.density;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llRoomInfo.getLayoutParams();

        // none and left give the same placement: top margin from y530, left margin from x45,
        // aligned to the parent's left edge.
        if (direction == none) {
            layoutParams.topMargin = DensityUtil.dip2px(mActivity, (int) (_context.getResources().getDimension(R.dimen.y530) / scale1));
            layoutParams.leftMargin = DensityUtil.dip2px(mActivity, (int) (_context.getResources().getDimension(R.dimen.x45) / scale1));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (direction == left) {
            layoutParams.topMargin = DensityUtil.dip2px(mActivity, (int) (_context.getResources().getDimension(R.dimen.y530) / scale1));
            layoutParams.leftMargin = DensityUtil.dip2px(mActivity, (int) (_context.getResources().getDimension(R.dimen.x45) / scale1));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (direction == right) {
            layoutParams.topMargin = DensityUtil.dip2px(mActivity, (int) (_context.getResources().getDimension(R.dimen.y530) / scale1));
            layoutParams.rightMargin = DensityUtil.dip2px(mActivity, (int) (_context.getResources().getDimension(R.dimen.x45) / scale1));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        llRoomInfo.setLayoutParams(layoutParams);
    }

    /**
     * Each image URL is the address value saved in the Setting preferences followed by the cached
     * relative path; if no address is saved the prefix is empty.
     */
    private void loadImages() {
        if (!ImageLoader.getInstance().isInited()) {
            return;
        }

        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        String address = sp.getString("address", "");

        LoadImgUtil.loadBackgroundImg(address + LoopDataCache.getInstance().getBackground(), ivBackground);
        LoadImgUtil.loadLogoImg(address + LoopDataCache.getInstance().getLogo(), ivIcon);

    }

    private void startTimeRefresh() {
        mHandler.sendEmptyMessageDelayed(0x55221, 0);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Raises the rebind dialog when no roomId is saved in the Setting preferences.
        isShowDailog();
        AppUtil.controlBar(this, bar);
        String str = TimeUtil.getTimeString(1);
        tvTime.setText(str);


        String strWeek = TimeUtil.getWeekStr();
        String month = TimeUtil.getCurrentYearMonth();
        tvWeek.setText(strWeek);
        tvDate.setText(month);

        startTimeRefresh();

        // Any exception from the status is swallowed here; the images and the notification view,
        // which need no room, load after it either way.
        roomStatus = LoopDataCache.getInstance().getCacheRoom();
        try {
            loadStatusData();
        } catch (Exception e) {

        }
        loadImages();
        // Runs after the room data and images, and needs neither the room nor the images.
        DeviceUtil.setViewNotification(this, rlNotice);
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
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Runs on the main thread, so every branch may touch views directly. Each event type refreshes
     * only its own part: room text, notification view, images, binding reset, style layout or
     * status bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        if (event instanceof NewLoopDataEvent) {
            if (LoopDataCache.getInstance().getCacheRoom() != null) {
                roomStatus = LoopDataCache.getInstance().getCacheRoom();
                try {
                    loadStatusData();
                } catch (Exception e) {

                }
            }


        } else if (event instanceof NewNotifacationEvent) {
            DeviceUtil.setViewNotification(this, rlNotice);
        } else if (event instanceof NewLoadImageEvent) {
            loadImages();
        } else if (event instanceof NewResetEvent) {
            // roomId is emptied and isFirst set before the dialog is shown, so even if the user
            // never confirms, the next onResume finds no room and raises the dialog again, unless
            // one is already flagged as showing.
            clearIdAndFirst();
            if (!isShowDialog) {
                isShowDialog = true;
                DialogHelper2.showDialog(strToast5,
                        new CustomDialogListener2() {
                            @Override
                            public void onYesClicked() {
                                super.onYesClicked();
                                Intent intent = new Intent(mActivity, SettingActivity.class);
                                startActivity(intent);
                                isShowDialog = false;
                            }
                        }, mActivity);
            }

        } else if (event instanceof NewChangeSaverStyleEvent) {
            // loadStatusData picks type from the cached style, not from saverStyle here, so the
            // name and address swap follows whatever the cache holds. This call has no try block,
            // so an exception in it ends the handler before showStyle runs.
            int saverStyle = ((NewChangeSaverStyleEvent) event).getSaverStyle();
            if (LoopDataCache.getInstance().getCacheRoom() != null) {
                roomStatus = LoopDataCache.getInstance().getCacheRoom();
                loadStatusData();
            }

            showStyle(saverStyle);
        } else if (event instanceof NewChangeBar) {
            AppUtil.controlBar(this, bar);
            overridePendingTransition(R.anim.fade_in, R.anim.anim_top_out);
        }
    }

    /**
     * Styles 1 to 3 and 4 to 6 give the same arrow placements (none, left, right); they differ
     * only in the name and address swap that loadStatusData applies above 3. For example, 6 puts
     * the arrow on the right, the room info on the left, and the address in the large name view.
     * Style 0 closes the saver; any other value leaves the layout unchanged.
     */
    private void showStyle(int saverStyle) {
        switch (saverStyle) {
            case 0:
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.anim_top_out);


                break;
            case 1:
                setDirection(this, layout, none);

                break;
            case 2:
                setDirection(this, layout, left);

                break;
            case 3:
                setDirection(this, layout, right);

                break;
            case 4:
                setDirection(this, layout, none);

                break;
            case 5:
                setDirection(this, layout, left);

                break;
            case 6:
                setDirection(this, layout, right);

                break;
            default:
                break;
        }
    }


    /**
     * Only an empty saved roomId triggers the prompt; its yes button opens SettingActivity and
     * clears isShowDialog so a later resume or reset can prompt again.
     */
    private void isShowDailog() {
        SharedPreferences preferences = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        String roomId = preferences.getString("roomId", "");
        if (roomId.equals("")) {
            if (!isShowDialog) {
                isShowDialog = true;
                DialogHelper2.showDialog(strToast5,
                        new CustomDialogListener2() {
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
     * commit writes synchronously, so the empty roomId is already stored when the next onResume
     * runs isShowDailog.
     */
    private void clearIdAndFirst() {
        SharedPreferences preferences = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirst", true);
        editor.putString("roomId", "");
        editor.commit();
    }
}
