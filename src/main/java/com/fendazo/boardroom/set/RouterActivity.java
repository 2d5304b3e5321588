/*
 * Shows the launcher's routing screen, which sends the device either to first-run setup, to the
 * settings page or to the room display layout for the current style. onCreate checks the "isFirst"
 * flag in the "Setting" preferences, and onResume restores cached room data, routes by style and
 * posts message 54 so handleMessage starts the background service. EventBus events change the
 * style, refresh the network tips or reset the binding, and each can move the device to another
 * screen. The isShowDialog flag is shared by the resume check and the reset event.
 */
package com.fendazo.boardroom.set;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.guide.StartActivity;
import com.fendazo.boardroom.login.VerifyActivity;
import com.fendazo.boardroom.loopservice.MyService;
import com.fendazo.boardroom.utils.AppUtil;
import com.fendazo.boardroom.utils.BaseActivity;
import com.fendazo.boardroom.utils.CustomDialogListener2;
import com.fendazo.boardroom.utils.DeviceUtil;
import com.fendazo.boardroom.utils.DialogHelper2;
import com.fendazo.boardroom.utils.LogUtil;
import com.fendazo.boardroom.utils.LoopDataCache;
import com.fendazo.boardroom.utils.MyApplication;
import com.fendazo.boardroom.utils.NetStateCache;
import com.fendazo.boardroom.utils.RoomDataSnapshotStore;
import com.fendazo.boardroom.utils.RouterUtil;
import com.fendazo.boardroom.utils.StatusBar;
import com.fendazo.boardroom.utils.events.NewChangeBar;
import com.fendazo.boardroom.utils.events.NewChangeStyleEvent;
import com.fendazo.boardroom.utils.events.NewResetEvent;

import io.socket.client.Socket;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RouterActivity extends BaseActivity {

    boolean isOnbind;
    TextView tvTips;
    Socket socket;
    String strUrlError2,strUrlError3,strRoomError;
    int style=0;
    StatusBar bar;
    String strAddress;
    String strRoomId;
    String strToast5;
    /**
     * Keeps a second rebind dialog from opening while one is showing; it goes back to false only
     * when the user taps yes.
     */
    boolean isShowDialog=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routrer);
        // Strings are loaded before initview and any event, because showNetState and the dialogs
        // read these fields.
        initString();
        initview();
        printLog(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"Download"+File.separator+"opmlog.txt",false);
        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        boolean first = sp.getBoolean("isFirst",true);
        // A missing flag counts as true, so a fresh install always opens StartActivity and closes
        // this screen; the status bar is only built on later launches.
        if (first){
            startActivity(new Intent(mActivity,StartActivity.class));
            finish();
        }else {

            RelativeLayout root = findViewById(R.id.cl_parent);
            bar=new StatusBar(this,root);
            bar.setBottomStatus();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }
    void initString(){
        strUrlError2 = getResources().getString(R.string.set_strUrlError2);
        strUrlError3 = getResources().getString(R.string.set_strUrlError3);
        strRoomError = getResources().getString(R.string.set_strRoomError);
        strToast5 = getResources().getString(R.string.rebind_skip);
    }

    @Override
    public void handleMessage(Message msg) {

        // 49 is posted by bootServer when no server address is stored, and 54 is posted by every
        // onResume.
        if (msg.what==49){
            startActivity(new Intent(this,SettingActivity.class));
            finish();
        }
        if (msg.what==54){
            startBackgroudnService();
        }
    }

    @Override
    public void onResume() {


        // Runs before routing, so an empty "roomId" raises the rebind prompt even when cached data
        // is restored.
        isShowDailog();
        if (RoomDataSnapshotStore.restoreIfNeeded(this, mHandler, "router-resume")) {
            // This local value shadows the field; the field keeps the last style routed to.
            int style = LoopDataCache.getInstance().getStyle();

            // Only styles 1 to 15 are routed, and only when they differ from the last one. For
            // example, cached style 3 with field 0 routes to 3 and stores 3, and the next resume
            // with 3 does nothing.
            if(style>=1&&style<=15&&this.style!=style){
                this.style=style;
                RouterUtil.router(this,style);
            }

        } else {
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText(getResources().getString(R.string.room_data_loading));
        }
        // Sent on every resume, so the service start runs each time the screen comes back to the
        // front.
        mHandler.sendEmptyMessage(54);
        NetStateCache.getInstance().setBoolNetworkStatus(DeviceUtil.checkNetwork(this));
        AppUtil.controlBar(this, bar);
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        if (event instanceof NewChangeStyleEvent){
            int style = ((NewChangeStyleEvent) event).getStyle();
            // Unlike onResume, there is no 1 to 15 range check here, only the snapshot-ready check
            // and the same change check.
            if (RoomDataSnapshotStore.isReady(this) && this.style != style) {
                this.style = style;
                RouterUtil.router(this,style);
            }
        }else if (event instanceof NewChangeBar){
            showNetState();
            AppUtil.controlBar(this, bar);
        }else if (event instanceof NewResetEvent){
            // The binding is cleared before the dialog, so the stored state is reset even if the
            // user never taps yes.
            clearIdAndFirst();
            if (!isShowDialog) {
                isShowDialog=true;
                DialogHelper2.showDialog(strToast5, new CustomDialogListener2() {
                    @Override
                    public void onYesClicked() {
                        super.onYesClicked();
                        Intent intent = new Intent(mActivity, SettingActivity.class);
                        startActivity(intent);
                        isShowDialog=false;
                    }
                }, mActivity);

            }

        }
    }

    public void initview() {
        tvTips = findViewById(R.id.tv_tips);
        View view = findViewById(R.id.view_hidebutton);
        // The long press on this hidden view is the only way shown here to open VerifyActivity.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(mActivity, VerifyActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_top_in,R.anim.fade_out);
                return true;
            }
        });
    }


    public void startBackgroudnService() {
        LogUtil.i("Netconnect","startBackgroudnService");
       bootServer();
    }




    private void bootServer(){
        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        // An empty or missing "address" means no server is set up, so the flow goes to the
        // settings page through message 49.
        if (!sp.getString("address","").equals("")) {
            LogUtil.i("Netconnect","isServiceRunning");

            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText(getResources().getString(R.string.room_data_loading));

            Intent intent = new Intent(this, MyService.class);
            intent.putExtra("name","first");
            // From Android O on, a background app must use startForegroundService, and that
            // service has to call startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LogUtil.i("Netconnect","startForegroundService");
                this.startForegroundService(intent);
            } else {
                LogUtil.i("Netconnect","startService");
                this.startService(intent);
            }
        }else {
            mHandler.sendEmptyMessage(49);// 未配置地址，转到设置页
        }

    }

    private void showNetState() {
        // The checks run in a fixed order and only the first failure is shown: no network gives
        // strUrlError2, then service, socket and time failures give codes 102, 103 and 104.
        if (!NetStateCache.getInstance().getBoolNetworkStatus()) {
            tvTips.setText(strUrlError2);
            tvTips.setVisibility(View.VISIBLE);
        } else if (!NetStateCache.getInstance().getBooleSrviceStatus()){
            tvTips.setText(strUrlError3+"(Error-102)");
            tvTips.setVisibility(View.VISIBLE);
        } else if (!NetStateCache.getInstance().getBoolSocketStatus()){
            tvTips.setText(strUrlError3+"(Error-103)");
            tvTips.setVisibility(View.VISIBLE);
        } else if (!NetStateCache.getInstance().getBooltimeStatus()){
            tvTips.setText(strUrlError3+"(Error-104)");
            tvTips.setVisibility(View.VISIBLE);
        }else {
            tvTips.setText(getResources().getString(R.string.settinging));
            tvTips.setVisibility(View.VISIBLE);
        }
    }

    public void printLog(String logPath,Boolean isPrint) {
        // When isPrint is true, logcat output is sent to logPath by a separate process; onCreate
        // passes false.
        if(isPrint) {
            try {
                Runtime.getRuntime().exec("logcat -f " + logPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void isShowDailog(){
        if (MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE).getString("roomId", "").equals("")) {
            if (!isShowDialog) {
                isShowDialog=true;
                DialogHelper2.showDialog(strToast5, new CustomDialogListener2() {
                    @Override
                    public void onYesClicked() {
                        super.onYesClicked();
                        Intent intent = new Intent(mActivity, SettingActivity.class);
                        startActivity(intent);
                        isShowDialog=false;
                    }
                }, mActivity);

            }
        }

    }

    private void clearIdAndFirst(){
        SharedPreferences sp = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("isFirst",true);
        edit.putString("roomId","");
        // commit writes synchronously, so the cleared flags are stored before the snapshot is
        // invalidated. On the next launch "isFirst" sends the device to StartActivity, and the
        // empty "roomId" makes isShowDailog prompt again.
        edit.commit();
        RoomDataSnapshotStore.invalidateForBindingChange(this, "router-reset");
    }



}
