/*
 * Guards entry to AdminLoginActivity with a password. The login button compares the typed text
 * with the Password value in the Setting preferences, falling back to a string resource. On a
 * match it opens the admin screen and finishes. onCreate builds the layout for the current
 * orientation, focuses the password field, keeps the keyboard visible and sets up the image loader
 * before loading the background. The back key is ignored, so btn_back and a correct password are
 * the only ways out.
 */
package com.fendazo.boardroom.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.set.AdminLoginActivity;
import com.fendazo.boardroom.utils.AndroidAdjustResizeBugFix;
import com.fendazo.boardroom.utils.AppUtil;
import com.fendazo.boardroom.utils.BaseActivity;
import com.fendazo.boardroom.utils.LoadImgUtil;
import com.fendazo.boardroom.utils.MyApplication;
import com.fendazo.boardroom.utils.StatusBar;
import com.fendazo.boardroom.utils.ToastUtil;
import com.fendazo.boardroom.utils.events.NewChangeBar;
import com.fendazo.boardroom.utils.events.NewLoadImageEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VerifyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Typed as View because only clicks are needed from these two buttons.
     */
    View btnLogin,btnBack;
    ImageView ivBackground;
    MyEditText etPassword;
    ScrollView scrollView;
    QMUITipDialog tipDialog;

    StatusBar bar;

    String strToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_admin_login_landscape);//横屏

        } else {
            setContentView(R.layout.activity_admin_login_portrait);//竖屏
        }

        //适配键盘遮挡布局
        AndroidAdjustResizeBugFix.assistActivity(this);

        initString();

        btnLogin=findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

        btnBack=findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        etPassword=findViewById(R.id.et_password);

        scrollView=findViewById(R.id.scroll_id);

        ivBackground = findViewById(R.id.iv_background);

        RelativeLayout cl = findViewById(R.id.cl_parent);
        bar = new StatusBar(this, cl);
        bar.setBottomStatus();

        // A long press on the hidden view starts another VerifyActivity on top of this one, which
        // stays open beneath it.
        findViewById(R.id.view_hidebutton).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent=new Intent(mActivity,VerifyActivity.class);
                startActivity(intent);
                return true;
            }
        });

        //密码框获取焦点
        etPassword.setFocusable(true);
        etPassword.setFocusableInTouchMode(true);
        etPassword.requestFocus();

        // Together with requestFocus above, this brings the keyboard up as soon as the window
        // gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);

        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        // ImageLoader is configured with defaults here, ahead of the background load below.
        ImageLoader.getInstance().init(config);

        LoadImgUtil.loadBackgroundImg("",ivBackground);
        etPassword.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
//    当按下回车键的时候
                if(keyCode==KeyEvent.KEYCODE_ENTER){
//    清除edittext的焦点
                    etPassword.clearFocus();
//    关闭键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Returning false lets the EditText still handle Enter after the keyboard is
                // closed.
                return false;
            }
        });


    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object obj) {
        // NewChangeBar reapplies the status bar and NewLoadImageEvent reloads the background;
        // other events are ignored.
        if(obj instanceof NewChangeBar){
            AppUtil.controlBar(this,bar);
        }else if(obj instanceof NewLoadImageEvent){
            LoadImgUtil.loadBackgroundImg("",ivBackground);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void handleMessage(Message msg) {

    }




    void initString(){
        // The same toast serves both an empty entry and a wrong password.
        strToast=getResources().getString(R.string.login_skip);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login:
                String pwd = etPassword.getText().toString();

                boolean cancel=false;

                // Whitespace-only input, such as three spaces, trims to empty and is rejected
                // before any comparison.
                cancel = pwd==null||pwd.trim().equals("");

                if(cancel){
                    ToastUtil.showToastWithImg(strToast);
                }
                else {
                    etPassword.setFocusable(true);

                    SharedPreferences pref = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
                    // The resource default applies only while no Password has been saved under
                    // Setting.
                    String sPassword = pref.getString("Password", getResources().getString(R.string.password));
                    // The comparison below is exact and untrimmed, so " 1234" does not match
                    // "1234", even though the empty check above trimmed.
                    String sPwd=etPassword.getText().toString();
                    //校验密码
                    if (!sPwd.equals(sPassword)) {
                        //校验失败
                        ToastUtil.showToastWithImg(strToast);
                    } else {
                        //登录跳转
                        startActivity(new Intent(mActivity, AdminLoginActivity.class));
                        // Because this screen finishes, returning from AdminLoginActivity skips
                        // it.
                        finish();
                        overridePendingTransition(R.anim.anim_top_in, R.anim.fade_out);
                    }
                }
                break;
            case R.id.btn_back:
                //关闭键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden first because the window keeps it always visible.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.anim_top_out);
                break;
        }

    }



    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume and on every NewChangeBar event.
        AppUtil.controlBar(VerifyActivity.this,bar);
    }

    /**
     * 重写返回函数
     */
    @Override
    public void onBackPressed() {
        // The back key does nothing on this screen.
        return;
    }
}
