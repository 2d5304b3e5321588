/*
 * Runs a full-screen meeting-room status page: room name, city and address, the current meeting, a
 * list of later meetings, a clock, an optional ad window and buttons to book, view all rooms,
 * extend, finish or sign in. Room data comes from the LoopDataCache singleton into roomStatus, and
 * loadStatusData redraws the page from it on resume, on NewLoopDataEvent and from controlAd.
 * Extend and finish first open LoginEntryActivity and record the action in backState, and onResume
 * sends the matching request when the user comes back. Handler message 209441 hides the loading
 * dialog, and 348705 ticks the clock once a second while activityStop is false.
 */
package com.fendazo.boardroom.roomstatus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

import com.fendazo.boardroom.Display.DisplayWindow;
import com.fendazo.boardroom.R;
import com.fendazo.boardroom.allrooms.AllRoomStatusActivity;
import com.fendazo.boardroom.allrooms.MarqueTextView;
import com.fendazo.boardroom.login.LoginEntryActivity;
import com.fendazo.boardroom.roomstatus.adapter.MeetListAdapter;
import com.fendazo.boardroom.roomstatus.model.RoomStatus;
import com.fendazo.boardroom.roomstatus.model.Section;
import com.fendazo.boardroom.roomstatus.view.NoScrollWebView;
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
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 详情页面样式七
 */
public class RoomStatusActivity7 extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Root RelativeLayout (cl_parent); the status bar, the review image and the ad window are
	 * attached to it, and exitWebView removes the web view from it.
	 */
	RelativeLayout layout;
	ImageView ivIcon, ivQRCode, ivFinishQRCode, ivFinishQRCodeBg, ivStatePic,ivBackground;
	TextView tvAdress, tvRoomName, tvLine, tvPerson, tvMeetTime, tvStateText,
			tvRoomAddress, tvDate, tvTime, tvQRCodeText, tvWeek, tvSixFree,tvExpandText,
			tvBook, tvOver, tvSignIn, tvVersion;

	MarqueTextView tvStatus;
	RelativeLayout rlNotice, rlMeetstatus, rlQrcode, rlFinshQrcode;
	LinearLayout llFinish, llYanchang, llSignIn, llAllrooms, llSubscribe,
			llMeetState, llState, llFunction, llFreeStatus, llAddress,
			llRoomInfo, llRoomInfo2, llOutlook;
	NoScrollWebView webview;
	/**
	 * Ad window, null while no ad is shown; showWindow creates it on first use, and it is removed
	 * and set back to null whenever the ad list is empty or null.
	 */
	DisplayWindow window;

	ListView listView;
	/**
	 * Set false in onStart and true in onStop; while true the clock stops re-posting itself and
	 * style-change events are ignored.
	 */
	boolean activityStop;

	/**
	 * Snapshot of LoopDataCache.getCacheRoom(), replaced in onResume and on NewLoopDataEvent; the
	 * three requests take the current section from it, so they act on the last data drawn.
	 */
	RoomStatus roomStatus;
	/**
	 * Copy of the section list last given to the list adapter; loadStatusData compares against it
	 * so the adapter is rebuilt only when the list really changes.
	 */
	ArrayList<Section> showList;

	/**
	 * Localized texts filled by initString; initViews reads strExtend and strmins, and the tip
	 * dialog reads strLoading, so initString must run first.
	 */
	String strIsChecked, strMeetingChecked, strExtend,strmins,strToast4, strToast5, strLoading,strWarnFinish,
			strWarnExtend, strWarnFace, strWarnCheckin, strOffLine,strNoMeeting, strEmploying;

	/**
	 * Loading dialog shown when each request starts; it is dismissed only through handler message
	 * 209441 or in onStop.
	 */
	QMUITipDialog tipDialog;
	// 控制底部虚拟按键状态条
	StatusBar bar;
	ImageView ivReviewed;

	// 重新绑定提示对话框是否正在显示
	boolean isShowDialog = false;

	/**
	 * Turns on the inherited mNeedScreenSaver flag for this page.
	 */
	public RoomStatusActivity7() {
		mNeedScreenSaver = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status7);
		hideNavKey(this.mActivity);
		// initString runs before initViews and before the dialog builder because both read the
		// strings it loads.
		initString();
		SharedPreferences sp = MyApplication.application.getSharedPreferences(
				"Setting", Context.MODE_PRIVATE);
		// 当期页面为大屏显示，打开所有会议室状态页面
		if (sp.getBoolean("isBigScreen", false)) {
			LogUtil.i("BigScreen","isBigScreen");
			// Starting the all-rooms page does not finish this activity; initViews still runs, so
			// this page stays underneath in the back stack.
			Intent intent = new Intent(this.mActivity,AllRoomStatusActivity.class);
			this.startActivity(intent);
		}
		initViews();
		tipDialog = new QMUITipDialog.Builder(this)
				.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
				.setTipWord(strLoading).create();
	}

	void initString() {
		Resources res = getResources();
		strIsChecked = res.getString(R.string.roomstates_checkined);
		strMeetingChecked = res.getString(R.string.roomstates_checkin);
		strExtend = res.getString(R.string.extend);
		strmins = res.getString(R.string.minutes);
		strToast4 = res.getString(R.string.checkin_skip);
		strToast5 = res.getString(R.string.rebind_skip);
		strLoading = res.getString(R.string.loading_skip);
		strWarnFinish = res.getString(R.string.finish_warn);
		strWarnExtend = res.getString(R.string.extend_warn);
		strWarnCheckin = res.getString(R.string.checkin_warn);
		strOffLine = res.getString(R.string.roomstates_offline);
		strNoMeeting = res.getString(R.string.roomstates_nomeeting);
		strEmploying = res.getString(R.string.roomstates_employing);
	}

	/**
	 * Redraws the page from roomStatus and LoopDataCache: room texts, ad layout, review image,
	 * then either the offline or in-use state (with an early return) or the meeting list, the
	 * middle meeting area, the QR panels and the action buttons. Texts are set only when they
	 * differ from what is shown. Exceptions are not caught here; every caller wraps this call in
	 * try/catch.
	 */
	void loadStatusData() {
		Section currentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
		Section nextSection = RoomStatusUtil.getRoomNextSection(roomStatus);
		ArrayList<Section> sectionList = RoomStatusUtil.getRoomSectionList(roomStatus);
		LoopDataCache ldc = LoopDataCache.getInstance();
		// Nothing is redrawn when the cache instance is missing.
		if (ldc == null)
			return;
		ldc.getCacheRoom().getName().length();
		//顶部名称
		if (!tvRoomName.getText().toString().equals(ldc.getCacheRoom().getName()))
			tvRoomName.setText(ldc.getCacheRoom().getName());

		// When the city becomes null or empty, tvAdress is cleared and its row is hidden.
		if (!tvAdress.getText().toString().equals(roomStatus.getCityName())) {
			if (roomStatus.getCityName()!=null&&!roomStatus.getCityName().equals(""))
			{
				llAddress.setVisibility(View.VISIBLE);
				tvAdress.setText(roomStatus.getCityName());
			}
			else {
				llAddress.setVisibility(View.GONE);
				tvAdress.setText("");
			}
		}
		//地址
		if (!tvRoomAddress.getText().toString().equals(ldc.getRoomAddress()))
			tvRoomAddress.setText(ldc.getRoomAddress());
		//推广
		if (ldc.getAdList() != null && ldc.getAdList().size() > 0) {

			// With ads, the ad window is shown and moveView(2, 1) moves the QR panels to the top
			// right and lays the room info out horizontally; without ads, moveView(2, 0) moves
			// them to the bottom left with vertical room info.
			showWindow();//显示广告
			moveView(2, 1);//调整二维码和房间信息布局
		} else {
			// Ad list null or empty: the window is torn down here as well, so no stale ad stays on
			// screen.
			if (window != null) {
				window.removeWindow(layout);
				window = null;
			}
			moveView(2, 0);
		}

		//显示管理员审查二维码
		if (LoopDataCache.getInstance().getCheck()) {
			// measure(0, 0) measures with UNSPECIFIED specs, so getMeasuredWidth gives the address
			// text's natural width even before layout; the review image is that width plus y57
			// wide and y180 high, or plus y60 and y160 high when ads are shown.
			tvRoomAddress.measure(0, 0);
			int width = tvRoomAddress.getMeasuredWidth() + (int) getResources()
					.getDimension(R.dimen.y57);
			int height = (int) getResources().getDimension(R.dimen.y180);
			if (ldc.getAdList() != null && ldc.getAdList().size() > 0) {
				width = tvRoomAddress.getMeasuredWidth() + (int) getResources()
						.getDimension(R.dimen.y60);
				height = (int) getResources().getDimension(R.dimen.y160);
			}

			ReviewUtil.setReview(this, ivReviewed, width, height);
			ivReviewed.setVisibility(View.VISIBLE);
		} else {
			ivReviewed.setVisibility(View.GONE);
		}

		//判断会议室的在不在线，还有会议室的排期
		if (!ldc.isOnLine) {
			setOffLine();
			return;
		}

		if (ldc.getEmploying()) {
			setEmploying();
			return;
		}

		// Holds the server address that is put in front of the relative image paths used below.
		SharedPreferences sp = MyApplication.application.getSharedPreferences(
				"Setting", Context.MODE_PRIVATE);

		// Reached only when the room is online and not in use; setOffLine and setEmploying set
		// these two buttons INVISIBLE, and from here they are handed back to AppUtil.setShow.
		AppUtil.setShow(llAllrooms, llSubscribe);

		//底部会议列表
		if (nextSection == null) {
			// No next section: the list is hidden and the tvSixFree text is shown in its place;
			// when a next section exists, the whole section list is shown.
			tvSixFree.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			tvSixFree.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// The list is copied into a new ArrayList, so showList keeps the contents that were
			// drawn even if the cached list object is changed later; an equal list keeps the
			// current adapter and its scroll position.
			if (!ArrayListUtil.isListEqual(showList, sectionList)) {
				showList = new ArrayList<Section>(sectionList);
				MeetListAdapter adapter = new MeetListAdapter(showList, 3);
				listView.setAdapter(adapter);
			}
		}
			//中间区域
		if (currentSection == null) {
			// No current meeting: the free state with the cup image and strNoMeeting is shown, and
			// the action buttons and both QR panels are hidden.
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
			// Start and end come from minute values through TimeUtil.getHourString and are shown
			// as "start-end".
			String startTime = TimeUtil.getHourString(currentSection.getStartMinutes());
			String endTime = TimeUtil.getHourString(currentSection.getEndMinutes());
			rlMeetstatus.setVisibility(View.VISIBLE);
			llState.setVisibility(View.VISIBLE);
			llFreeStatus.setVisibility(View.GONE);
			tvMeetTime.setText(startTime + "-" + endTime);
			tvPerson.setText(currentSection.getReserve().getUserName());
			if (!tvStatus.getText().toString().equals(currentSection.getName()))
				tvStatus.setText(currentSection.getName());


			//人脸二维码
			if(LoopDataCache.getInstance().getQrSign()==1)
			{
				// The member-check image is loaded only when getQrSign() is 1 and the current
				// section has member sign.
				if (currentSection.getIsMemberSign()) {
					rlQrcode.setVisibility(View.GONE);
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnFail(R.drawable.white_btn_bg)
							.resetViewBeforeLoading(false).cacheInMemory(true)
							.bitmapConfig(Bitmap.Config.ARGB_8888).build();
					// The image URL is the stored "address" string followed by the section's
					// member-check path; for example, "A/" and "p.png" give "A/p.png".
					String imgUrl = sp.getString("address", "")
							+ currentSection
							.getMemberCheck();
					ImageLoader.getInstance().displayImage(imgUrl, ivQRCode,
							options);
				} else {
					rlQrcode.setVisibility(View.GONE);
				}
			}
			else {
				rlQrcode.setVisibility(View.GONE);
			}

			//关闭会议二维码


			if (LoopDataCache.getInstance().getCacheRoom().getFinishQrCode().isEmpty()||
					LoopDataCache.getInstance().getCacheRoom().getFinishBackground().isEmpty())
			{
               // The finish panel needs both a QR path and a background path; if either is empty
               // the panel is hidden.
               rlFinshQrcode.setVisibility(View.GONE);
			}
			else {
				// The background loads first and the QR load is chained in its completion
				// callback, so the panel becomes visible only after both images have loaded; a
				// failed load never reaches onLoadingComplete, so that path does not show the
				// panel.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnFail(R.drawable.white_btn_bg)
						.resetViewBeforeLoading(false).cacheInMemory(true)
						.bitmapConfig(Bitmap.Config.ARGB_8888).build();
				String address = sp.getString("address", "");
				// Both URLs use the same stored address prefix; finishQrcodeUrl is captured by the
				// nested listener, so it must stay effectively final.
				String finishQrcodeUrl = address + LoopDataCache.getInstance().getCacheRoom().getFinishQrCode();
				String finishBackgroundUrl = address + LoopDataCache.getInstance().getCacheRoom().getFinishBackground();

				ImageLoader.getInstance().displayImage(finishBackgroundUrl,ivFinishQRCodeBg, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						ImageLoader.getInstance().displayImage(finishQrcodeUrl,ivFinishQRCode, options, new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								//二维码和背景都加载
								super.onLoadingComplete(imageUri, view, loadedImage);
								rlFinshQrcode.setVisibility(View.VISIBLE);
							}
						} );
					}
				});


			}
			//底部按钮
			if(currentSection.getReserveType()!=2){
				// Any reserve type other than 2 hides llOutlook and shows extend and finish
				// according to the cache's enable flags; type 2 shows llOutlook and hides all
				// three action buttons.
				llOutlook.setVisibility(View.GONE);
				llSignIn.setVisibility(View.GONE);
				if (LoopDataCache.getInstance().getEnableExtend()) {
					llYanchang.setVisibility(View.VISIBLE);
                }
                else {
					llYanchang.setVisibility(View.GONE);
                }
				if (LoopDataCache.getInstance().getEnableRelease()) {
					llFinish.setVisibility(View.VISIBLE);
				}
				else {
					llFinish.setVisibility(View.GONE);
				}
			}
			else{
				llOutlook.setVisibility(View.VISIBLE);
				llSignIn.setVisibility(View.GONE);
				llYanchang.setVisibility(View.GONE);
				llFinish.setVisibility(View.GONE);

				}

		}

	}

	@Override
	public void handleMessage(Message msg) {
		// 隐藏加载对话框
		if (msg.what == 209441) {
			// The dismiss is wrapped so that a failure goes to PresetRecoveryDiagnostics instead
			// of ending the handler call.
			try {
				if (tipDialog != null && tipDialog.isShowing()) {
					tipDialog.dismiss();
				}
			} catch (Exception e) {
				PresetRecoveryDiagnostics.exception(this, "status-operation", e);
			}
			hideNavKey(this.mActivity);

		}
		// 每秒刷新时间
		if (msg.what == 348705) {
			// onResume fills tvDate with getCurrentYearMonth; from the first tick on, this tick
			// overwrites it with getCurrentDateString.
			String time = TimeUtil.getTimeString(1);
			tvTime.setText(time);
			String week = TimeUtil.getWeekStr();
			String date = TimeUtil.getCurrentDateString();
			tvWeek.setText(week);
			tvDate.setText(date);
			// The tick posts itself again 1000 ms later; once onStop sets activityStop, the next
			// tick updates the texts one last time and does not post again.
			if (!activityStop) {
				mHandler.sendEmptyMessageDelayed(348705, 1000);
			}
		}
	}

	// 初始化界面视图
	private void initViews() {

		// Arial from the app assets is applied to the meeting time, the clock and the date.
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "Arial.ttf");
		tvBook = (TextView)findViewById(R.id.tv_book);
		tvOver = (TextView)findViewById(R.id.tv_over);
		tvSignIn = (TextView)findViewById(R.id.tv_signin);
		tvStatus = (MarqueTextView) findViewById(R.id.tv_status);
		llFinish = (LinearLayout) findViewById(R.id.ll_finish);
		// Five buttons use this activity as their click listener: finish, sign in, subscribe,
		// extend and all rooms.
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
		rlFinshQrcode = (RelativeLayout)findViewById(R.id.rl_finishqrcode);
		ivFinishQRCode = (ImageView) findViewById(R.id.iv_finishqrcode);
		ivFinishQRCodeBg = (ImageView)findViewById(R.id.iv_finishqrcodebg);
		tvRoomName = (TextView) findViewById(R.id.tv_room_name);
		tvPerson = (TextView) findViewById(R.id.tv_person);
		tvMeetTime = (TextView) findViewById(R.id.tv_meet_time);
		tvMeetTime.setTypeface(typeFace);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvTime.setTypeface(typeFace);
		llMeetState = (LinearLayout) findViewById(R.id.ll_meet_state);
		tvWeek = (TextView) findViewById(R.id.tv_week);
		ivBackground=(ImageView)findViewById(R.id.iv_background);
		ivQRCode = (ImageView) findViewById(R.id.iv_qrcode);
		tvQRCodeText = (TextView) findViewById(R.id.qrcode_text);
		tvExpandText = (TextView)findViewById(R.id.expandText);

		tvDate = (TextView) findViewById(R.id.tv_date);
		tvDate.setTypeface(typeFace);
		llState = (LinearLayout) findViewById(R.id.ll_state);
		// A TextView with marquee ellipsizing only scrolls while selected, so the status and room
		// name are selected once here.
		tvStatus.setSelected(true);
		tvRoomName.setSelected(true);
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
		llOutlook = (LinearLayout) findViewById(R.id.ll_outlook);
		llAddress = (LinearLayout) findViewById(R.id.ll_address);
		llRoomInfo = (LinearLayout) findViewById(R.id.ll_room_info);
		llRoomInfo2 = (LinearLayout) findViewById(R.id.ll_room_info2);

		layout = (RelativeLayout) findViewById(R.id.cl_parent);
		// The bottom status bar is bound to the root layout, so it must be created after layout is
		// found; onResume and NewChangeBar pass it to AppUtil.controlBar.
		bar = new StatusBar(this, layout);
		bar.setBottomStatus();

		// The review image is created inside the root layout here and only sized and shown later
		// by loadStatusData.
		ivReviewed = ReviewUtil.initReview(this, layout);

		//初始化隐藏动作
		initHideButton();
		// The extend label is built once, as strExtend, then the cache's expand time, then
		// strmins; later changes to the expand time do not update it.
		String expand = strExtend + LoopDataCache.getInstance().getExpandTime() + strmins;
		tvExpandText.setText(expand);

		initImageLoader();
	}

	// 加载WEBVIEW
	private void loadWebView(String url) {
		// Turns on plugins, a hardware layer, JavaScript, autoplay without a user gesture, DOM
		// storage and the app cache, and clears the old cache before the URL loads.
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		webview.clearCache(true);
		webview.setVisibility(View.VISIBLE);
		WebSettings webSetting = webview.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setMediaPlaybackRequiresUserGesture(false);
		webSetting.setDomStorageEnabled(true);
		webSetting.setAppCacheEnabled(true);
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		webview.loadUrl(url);
	}

	private void exitWebView() {
		// The view is detached from the layout before destroy, and the field is set to null so
		// controlAd falls back to loadStatusData.
		if (webview != null) {
			layout.removeView(webview);
			webview.destroy();
			webview = null;
		}
	}

	// 更新背景图片、ICON图片
	private void loadImages() {

		// A diagnostic entry is posted on each call; if the image loader is not yet set up, a
		// second entry is posted and no image is loaded.
		ErrorPostUtil.postErrorInfo(this,this.getClass().getSimpleName() + "执行loadImages："+"loadImages");
		if(!ImageLoader.getInstance().isInited()){
			ErrorPostUtil.postErrorInfo(this,this.getClass().getSimpleName() + "执行loadImagesImageLoader："+"未初始化");
			return;
		}
		SharedPreferences sp = MyApplication.application.getSharedPreferences(
				"Setting", Context.MODE_PRIVATE);
		String address = sp.getString("address", "");
		// Background and logo URLs are the stored address followed by the relative paths from the
		// cache.
		String bgUrl = address + LoopDataCache.getInstance().getBackground();
		LoadImgUtil.loadBackgroundImg(bgUrl, ivBackground);
		String iconUrl = address + LoopDataCache.getInstance().getLogo();
		LoadImgUtil.loadLogoImg(iconUrl, ivIcon);
	}

	private void startTimeRefresh() {
		// A delay of 0 runs the first tick on the handler's next turn; the tick then re-posts
		// itself.
		mHandler.sendEmptyMessageDelayed(348705, 0);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the rebind dialog when no room id is stored.
		isShowDailog();
		int style = LoopDataCache.getInstance().getStyle();
		// 7 is this page's style; any other configured style is routed to its own page.
		if (style != 7) {
			RouterUtil.router(this, style);
		}
		// The inherited timer is cancelled and cleared on every resume.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		//控制底部的栏的显示隐藏
		AppUtil.controlBar(this, bar);
		AppUtil.setShow(llAllrooms, llSubscribe);

		String time = TimeUtil.getTimeString(1);
		tvTime.setText(time);
		String week = TimeUtil.getWeekStr();
		String date = TimeUtil.getCurrentYearMonth();
		tvWeek.setText(week);
		tvDate.setText(date);
		startTimeRefresh();

		// roomStatus must be refreshed before loadStatusData, which reads it for the sections.
		roomStatus = LoopDataCache.getInstance().getCacheRoom();

		try {
			// The ad window's arrayList is cleared before loadStatusData calls showWindow, which
			// passes the current ad list to setAdapter.
			if (window != null)
				window.arrayList = null;
			loadStatusData();
		} catch (Exception e) {
			RoomStatusLoadingView.handle(this, "status-onResume", e);
		}
		loadImages();
		DeviceUtil.setViewNotification(this, rlNotice);

		// backState is set in onClick before LoginEntryActivity opens: 1 sends the extend request,
		// 2 the finish request, and only when a non-blank user id is cached. It is reset to 0 in
		// every case, so one tap leads to at most one request; for example, finish gives 2, login,
		// resume, finishRequest, then 0.
		if (backState != 0) {
			String usrId = LoginDataCache.getInstance().getUsrId();
			if (usrId != null && !usrId.trim().equals("")) {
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
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityStop = true;
		// The web view is torn down and the loading dialog is dismissed whenever the page stops.
		exitWebView();
		try {
			if (tipDialog != null && tipDialog.isShowing()) {
				tipDialog.dismiss();
			}
		} catch (Exception e) {
			PresetRecoveryDiagnostics.exception(this, "status-operation", e);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(Object event) {
		// 更新数据
		if (event instanceof NewLoopDataEvent) {
			// A missing cached room leaves the current display and roomStatus untouched.
			if (LoopDataCache.getInstance().getCacheRoom() != null) {
				roomStatus = LoopDataCache.getInstance().getCacheRoom();
				try {
					loadStatusData();
				} catch (Exception e) {
					RoomStatusLoadingView.handle(this, "status-event", e);
				}
			}
		}
		// 通知
		else if (event instanceof NewNotifacationEvent) {
			DeviceUtil.setViewNotification(this, rlNotice);
		}

		// 图片（背景、icon）
		else if (event instanceof NewLoadImageEvent) {
			loadImages();
		}
		// 重置事件
		else if (event instanceof NewResetEvent) {
			// Clears the stored room id and sets isFirst, then shows the rebind dialog once;
			// isShowDialog goes back to false only when the user confirms, and that opens
			// SettingActivity.
			clearIdAndFirst();
			if (!isShowDialog) {
				isShowDialog = true;
				DialogHelper2.showDialog(strToast5,
						new CustomDialogListener2() {

							@Override
							public void onYesClicked() {
								super.onYesClicked();
								Intent intent = new Intent(mActivity,
										SettingActivity.class);
								startActivity(intent);
								isShowDialog = false;
							}
						}, this.mActivity);
			}
		}
		// 更新样式
		else if (event instanceof NewChangeStyleEvent) {
			// Ignored while the page is stopped; onResume checks the style again anyway.
			if (!activityStop) {
				NewChangeStyleEvent e = (NewChangeStyleEvent) event;
				int style = e.getStyle();
				if (style != 7) {
					RouterUtil.router(this, style);
				}
			}
		}
		// 控制底部栏隐藏
		else if (event instanceof NewChangeBar) {
			AppUtil.controlBar(this, bar);
		}    // 控制广告显示
		else if (event instanceof NewShowMediaEvent) {
			controlAd();
		}
	}

	private void setOffLine() {
		// Offline layout: meeting area, actions, booking and all-rooms buttons are hidden, the
		// placeholder replaces the list, and the offline image and text are shown.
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

	private void setEmploying() {
		// Same layout as setOffLine, also with the offline image; only the text differs,
		// strEmploying.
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

	/**
	 * Action waiting for the login page to return: 0 none, 1 extend, 2 finish; read and reset in
	 * onResume.
	 */
	public int backState = 0;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_more:          // 跳转预订页面
			case R.id.ll_subscribe:
				// Booking slides in from the bottom; the all-rooms page below slides in from the
				// top.
				Intent intent = new Intent(mActivity, SubscribeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
				break;
			case R.id.ll_allrooms:
				startActivity(new Intent(mActivity, AllRoomStatusActivity.class));
				overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
				break;
			case R.id.ll_finish:
				// Finish and extend do not call the server here; they open the login page, and
				// onResume sends the request once the user is back.
				startActivity(new Intent(mActivity, LoginEntryActivity.class));
				overridePendingTransition(R.anim.anim_bottom_in, R.anim.fade_out);
				backState = 2;
				break;
			case R.id.ll_signin:
				// Sign-in asks for confirmation first; the navigation keys are hidden again
				// whichever answer is given.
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
				overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
				backState = 1;
				break;
		}
	}

	private void finishRequest() {
		// The dialog is shown before the current-section check, so the no-meeting path must send
		// 209441 to hide it again.
		tipDialog.show();
		NetworkService service = NetworkHelper.getCommonRetrofit().create(
				NetworkService.class);
		DeviceUuidFactory uf = new DeviceUuidFactory(this);
		String deviceUUID = uf.getDeviceUuid();
		String usrId = LoginDataCache.getInstance().getUsrId();
		System.out.println("deviceUUID:" + deviceUUID);
		TimeUtil.get8HourTime();
		Section currentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);

		if (currentSection == null) {
			ToastUtil.showToastWithImg(strWarnFinish);
			mHandler.sendEmptyMessage(209441);
			return;
		}
		// This string is used only for error reporting through ErrorPostUtil; the call itself is
		// built by doFinish.
		String request = "controllerpad/roomreserve.aspx?operate=Finish&deviceId="+ deviceUUID + "&id="+ currentSection.getReserveId() + "&userID=" + usrId;
		Call<ResponseBody> call = service.doFinish("Finish", deviceUUID,
				currentSection.getReserveId(), usrId);
		call.enqueue(new retrofit2.Callback<ResponseBody>() {

			@Override
			public void onResponse(Call<ResponseBody> call,
								   Response<ResponseBody> response) {
				mHandler.sendEmptyMessage(209441);
				String message = null;
				try {
					// Retrofit gives a null body for unsuccessful responses, so that case and any
					// JSON error end in the catch, which reports error -1.
					message = response.body().string().trim();
					JSONObject obj = new JSONObject(message);
					int error = obj.optInt("error");
					ErrorPostUtil.checkErrorPost(error,RoomStatusActivity7.this , request, message);
					String errorMsg = obj.optString("msg");
					// On error 0 the logout call qrExit is also sent when the login came with
					// from-flag 820; the server's msg is shown as a toast in both cases.
					if (error == 0) {
						if (LoginDataCache.getInstance().getFromFlag() == 820) {
							qrExit();
						}
						LoginDataCache.getInstance().cleanCache();
					}
					ToastUtil.showToastWithImg(errorMsg);

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(209441);

					int error = -1;
					ErrorPostUtil.checkErrorPost(error, mActivity, request, message);
				}
				// The login cache is cleared after every response, and in onFailure too, so each
				// finish needs a new login.
				LoginDataCache.getInstance().cleanCache();
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				mHandler.sendEmptyMessage(209441);
				ToastUtil.showToastWithImg(t.getMessage());
				LoginDataCache.getInstance().cleanCache();
				ErrorPostUtil.checkErrorPost(-1,RoomStatusActivity7.this,request,t.getMessage());
			}
		});
	}

	private void ExtendRequest() {
		// Same flow as finishRequest, but with doEntend, operation "Extend" and the extend
		// warning.
		tipDialog.show();
		NetworkService service = NetworkHelper.getCommonRetrofit().create(
				NetworkService.class);
		DeviceUuidFactory uf = new DeviceUuidFactory(this);
		String deviceUUID = uf.getDeviceUuid();
		System.out.println("deviceUUID:" + deviceUUID);
		String usrId = LoginDataCache.getInstance().getUsrId();
		TimeUtil.get8HourTime();
		Section currentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);

		if (currentSection == null) {
			ToastUtil.showToastWithImg(strWarnExtend);
			mHandler.sendEmptyMessage(209441);
			return;
		}
		String request = "controllerpad/roomreserve.aspx?operate=Extend&deviceId="+ deviceUUID + "&id="+ currentSection.getReserveId() + "&userID=" + usrId;
		Call<ResponseBody> call = service.doEntend("Extend", deviceUUID,
				currentSection.getReserveId(), usrId);
		call.enqueue(new retrofit2.Callback<ResponseBody>() {

			@Override
			public void onResponse(Call<ResponseBody> call,Response<ResponseBody> response) {
				mHandler.sendEmptyMessage(209441);
				String message = null;
				try {
					message = response.body().string().trim();
					JSONObject obj = new JSONObject(message);
					int error = obj.optInt("error");
					ErrorPostUtil.checkErrorPost(error,RoomStatusActivity7.this , request, message);
					String errorMsg = obj.optString("msg");
					if (error == 0) {
						if (LoginDataCache.getInstance().getFromFlag() == 820) {
							qrExit();
						}
						LoginDataCache.getInstance().cleanCache();
					}
					ToastUtil.showToastWithImg(errorMsg);

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(209441);

					int error = -1;
					ErrorPostUtil.checkErrorPost(error, mActivity, request, message);
				}
				LoginDataCache.getInstance().cleanCache();
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				mHandler.sendEmptyMessage(209441);
				ToastUtil.showToastWithImg(t.getMessage());
				LoginDataCache.getInstance().cleanCache();
				ErrorPostUtil.checkErrorPost(-1,RoomStatusActivity7.this,request,t.getMessage());
			}
		});
	}

	private void signInRequest(final String type) {
		// Unlike extend and finish, sign-in sends a type instead of a user id and never clears the
		// login cache.
		tipDialog.show();
		NetworkService service = NetworkHelper.getCommonRetrofit().create(NetworkService.class);
		DeviceUuidFactory uf = new DeviceUuidFactory(this);
		String deviceUUID = uf.getDeviceUuid();
		System.out.println("deviceUUID:" + deviceUUID);
		TimeUtil.get8HourTime();
		Section currentSection = RoomStatusUtil.getRoomCurrentSection(roomStatus);
		if (currentSection == null) {
			mHandler.sendEmptyMessage(209441);
			ToastUtil.showToastWithImg(strWarnCheckin);
			return;
		}
		String request ="controllerpad/roomreserve.aspx?operate=Sign&deviceId="+ deviceUUID + "&id="+ currentSection.getReserveId() + "&type=" + type;
		Call<ResponseBody> call = service.doSignIn("Sign", deviceUUID,
				currentSection.getReserveId(), type);
		call.enqueue(new retrofit2.Callback<ResponseBody>() {

			@Override
			public void onResponse(Call<ResponseBody> call,Response<ResponseBody> response) {
				mHandler.sendEmptyMessage(209441);
				String message = null;
				try {
					message = response.body().string().trim();
					JSONObject obj = new JSONObject(message);
					int error = obj.optInt("error");
					ErrorPostUtil.checkErrorPost(error,RoomStatusActivity7.this , request, message);
					String errorMsg = obj.optString("msg");
					// A successful "SignIn" hides the sign-in button and shows extend and finish
					// at once, without waiting for the next data refresh.
					if (error == 0) {
						if (type.equals("SignIn")) {
							llSignIn.setVisibility(View.GONE);
							llYanchang.setVisibility(View.VISIBLE);
							llFinish.setVisibility(View.VISIBLE);
						}
					}
					ToastUtil.showToastWithImg(errorMsg);

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(209441);
					int error = -1;
					ErrorPostUtil.checkErrorPost(error, mActivity, request, message);
				}

			}
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				mHandler.sendEmptyMessage(209441);
				ToastUtil.showToastWithImg(t.getMessage());
				ErrorPostUtil.checkErrorPost(-1,RoomStatusActivity7.this,request,t.getMessage());
			}
		});

	}

	/**
	 * Only temp 2 does anything; temp2 0 gives the layout without ads, any other value the layout
	 * with ads. Each dimension in pixels is divided by density to get dp, and DensityUtil.dip2px
	 * turns it back into a pixel margin; for example, a 90 px dimension at density 1.5 becomes 60
	 * dp.
	 */
	private void moveView(int temp, int temp2) {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		if (temp == 2) {
			if (temp2 == 0) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlQrcode.getLayoutParams();
				float height = getResources().getDimension(R.dimen.y580) / density;
				float width = getResources().getDimension(R.dimen.x46) / density;
				int xx = DensityUtil.dip2px(mActivity, width);
				int yy = DensityUtil.dip2px(mActivity, height);
				params.bottomMargin = yy;
				params.leftMargin = xx;
				// The rules of the other layout are removed before the new anchors are added, so a
				// panel is never aligned to both opposite edges.
				params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				rlQrcode.setLayoutParams(params);

				RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) rlFinshQrcode.getLayoutParams();
				float height2 = getResources().getDimension(R.dimen.y540) / density;
				float width2 = getResources().getDimension(R.dimen.x10) / density;
				int xx2 = DensityUtil.dip2px(mActivity, width2);
				int yy2 = DensityUtil.dip2px(mActivity, height2);
				params2.bottomMargin = yy2;
				params2.leftMargin = xx2;
				params2.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
				params2.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				rlFinshQrcode.setLayoutParams(params2);

				llRoomInfo.setOrientation(LinearLayout.VERTICAL);
				// Screens taller than 1280 use s150 for the address text and others use s170;
				// setTextSize(float) takes sp, which is why the pixel value is divided by density
				// first.
				if (DensityUtil.getScreenHeight(this) > 1280) {
					float size = getResources().getDimension(R.dimen.s150)
							/ density;
					tvRoomAddress.setTextSize(size);
				} else {
					float size = getResources().getDimension(R.dimen.s170)
							/ density;
					tvRoomAddress.setTextSize(size);
				}
				float size2 = getResources().getDimension(R.dimen.s55) / density;
				tvRoomName.setTextSize(size2);


				LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) llRoomInfo2.getLayoutParams();
				// The int cast drops the fraction of the dp value; 22.7 becomes 22 before dip2px.
				int target3 = (int) (getResources().getDimension(R.dimen.y_30) / density);
				params3.topMargin = DensityUtil.dip2px(mActivity, target3);
				params3.leftMargin = 0;
				llRoomInfo2.setLayoutParams(params3);

				RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) llRoomInfo.getLayoutParams();
				float target4 = getResources().getDimension(R.dimen.y165) / density;
				params4.topMargin = DensityUtil.dip2px(mActivity, target4);
				llRoomInfo.setLayoutParams(params4);
			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlQrcode.getLayoutParams();
				float height = getResources().getDimension(R.dimen.y80) / density;
				float width = getResources().getDimension(R.dimen.x26) / density;
				int xx = DensityUtil.dip2px(mActivity, width);
				int yy = DensityUtil.dip2px(mActivity, height);
				params.topMargin = yy;
				params.rightMargin = xx;
				params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rlQrcode.setLayoutParams(params);

				RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) rlFinshQrcode.getLayoutParams();
				float height3 = getResources().getDimension(R.dimen.y60) / density;
				float width3 = getResources().getDimension(R.dimen.x16) / density;
				int xx3 = DensityUtil.dip2px(mActivity, width3);
				int yy3 = DensityUtil.dip2px(mActivity, height3);
				params3.topMargin = yy3;
				params3.rightMargin = xx3;
				params3.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params3.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rlFinshQrcode.setLayoutParams(params3);


				llRoomInfo.setOrientation(LinearLayout.HORIZONTAL);
				float size = getResources().getDimension(R.dimen.s126) / density;
				tvRoomAddress.setTextSize(size);
				float size2 = getResources().getDimension(R.dimen.s20) / density;
				tvRoomName.setTextSize(size2);


				LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) llRoomInfo2.getLayoutParams();
				float xDp = (float) (getResources().getDimension(R.dimen.y2) / density);
				float xDp5 = (float) (getResources().getDimension(R.dimen.x15) / density);
				// These two hold the y2 and x15 values, cut to whole dp, for the top and left
				// margins.
				int dp_x45 = (int) xDp;
				int dp_y45 = (int) xDp5;
				params4.topMargin = DensityUtil.dip2px(mActivity, dp_x45);
				params4.leftMargin = DensityUtil.dip2px(mActivity, dp_y45);
				llRoomInfo2.setLayoutParams(params4);

				RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) llRoomInfo.getLayoutParams();
				float button_xDp = (float) (getResources().getDimension(R.dimen.y165) / density);
				params5.topMargin = DensityUtil.dip2px(mActivity, button_xDp);

				llRoomInfo.setLayoutParams(params5);

			}
		}

	}

	public void qrExit() {
		NetworkService service = NetworkHelper.getCommonRetrofit().create(
				NetworkService.class);
		DeviceUuidFactory uf = new DeviceUuidFactory(this);
		String deviceUUID = uf.getDeviceUuid();

		// This string is used only for error reporting; the call itself is built by getQrExit.
		final String request = "/controllerpad/otp.aspx?operate=logout"
				+ "&deviceId=" + deviceUUID;
		Call<ResponseBody> call = service.getQrExit("logout", deviceUUID);
		call.enqueue(new retrofit2.Callback<ResponseBody>() {

			@Override
			public void onResponse(Call<ResponseBody> call,Response<ResponseBody> response) {
				String message = null;
				try {
					message = response.body().string().trim();
					JSONObject obj = new JSONObject(message);
					// A missing "code" reads as -1; a missing "data" object throws in the next
					// lines and is reported as -1 in the catch.
					int error = obj.optInt("code", -1);
					ErrorPostUtil.checkErrorPost(error,RoomStatusActivity7.this , request, message);
					String errorMsg = obj.optString("msg");
					JSONObject data = obj.optJSONObject("data");
					int usrid = data.optInt("userID", -1);
					LogUtil.i("RoomStatusActivity",usrid + " " + error);
					// The toast is skipped only when code and userID are both 0; code 0 with
					// userID 5 still shows msg.
					if (usrid != 0 || error != 0) {
						ToastUtil.showToastWithImg(errorMsg);
					}

				} catch (Exception e) {
					e.printStackTrace();

					int error = -1;
					ErrorPostUtil.checkErrorPost(error, mActivity, request, message);
				}

			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				ToastUtil.showToastWithImg(t.getMessage());
				ErrorPostUtil.checkErrorPost(-1,RoomStatusActivity7.this,request,t.getMessage());
			}
		});

	}

	private void controlAd() {
		try {
			// A null ad list throws here and is reported to PresetRecoveryDiagnostics, and the
			// ad-show flag is left unchanged.
			if (LoopDataCache.getInstance().getAdList().size() > 0) {
				LoopDataCache.getInstance().setAdShow(true);
				// An existing web view is reloaded; otherwise the whole page is redrawn, which
				// also adds or removes the ad window.
				if (webview != null)
					webview.reload();
				else
					loadStatusData();
			} else {
				LoopDataCache.getInstance().setAdShow(false);
				loadStatusData();
			}
		} catch (Exception e) {
			PresetRecoveryDiagnostics.exception(this, "status-operation", e);
		}

	}

	void showWindow() {
		// Builds the ad window once and gives it the latest ad list on each call; an empty list
		// tears it down.
		ArrayList<Map> adList = LoopDataCache.getInstance().getAdList();
		if (adList == null)
			return;
		if (adList.size() > 0) {
			if (window == null) {
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
				// Passes -1 as the width, y450 as the height and y295 as the vertical offset, each
				// converted through density and dip2px, with an opaque black background.
				int width = -1;
				int height = (int) DensityUtil.dip2px(mActivity,getResources().getDimension(R.dimen.y450) / density);

				int yOffset = (int) DensityUtil.dip2px(mActivity,getResources().getDimension(R.dimen.y295) / density);
				window = new DisplayWindow(this);
				window.createWindow(width, height, 0, yOffset, layout,
						0xFF000000);
			}
			window.setAdapter(adList);
		} else {
			if (window != null) {
				window.removeWindow(layout);
				window = null;
			}
		}


	}
	// 用于重新绑定提示对话框显示控制
	private void isShowDailog() {
		// isShowDialog keeps a second rebind dialog from stacking while one is still open,
		// including one opened by NewResetEvent.
		if (MyApplication.application.getSharedPreferences("Setting",
				MODE_PRIVATE).getString("roomId", "").equals("")) {
			if (!isShowDialog) {
				isShowDialog = true;
				DialogHelper2.showDialog(strToast5,
						new CustomDialogListener2() {

							@Override
							public void onYesClicked() {
								super.onYesClicked();
								Intent intent = new Intent(mActivity,
										SettingActivity.class);
								startActivity(intent);
								isShowDialog = false;
							}
						}, this.mActivity);
			}
		}
	}

	private void clearIdAndFirst() {
		SharedPreferences spd = MyApplication.application.getSharedPreferences("Setting",MODE_PRIVATE);
		SharedPreferences.Editor spd_edit = spd.edit();
		spd_edit.putBoolean("isFirst", true);
		spd_edit.putString("roomId", "");
		// commit writes synchronously, so the empty room id is already stored when the next
		// onResume reads it.
		spd_edit.commit();
	}

	/**
	 * The back key does nothing on this page, and super is not called.
	 */
	@Override
	public void onBackPressed() {
		//取消back
	}
}
