/*
 * Shows a login form whose layout follows the current orientation, rejects blank usernames or
 * passwords, and sends the credentials through a Retrofit login call while a loading dialog is
 * shown. Both network callbacks send message code 209441, which handleMessage turns into
 * dismissing the dialog and calling hideNavKey. When the response has error code 0 and a User
 * object, the user ID and credentials go into the LoginDataCache singleton, a closeActivity
 * broadcast is sent and the screen closes; other error codes show a toast. EventBus events reapply
 * the status bar or reload the background image.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.fendazo.boardroom.R;
import com.fendazo.boardroom.utils.AndroidAdjustResizeBugFix;
import com.fendazo.boardroom.utils.AppUtil;
import com.fendazo.boardroom.utils.BaseActivity;
import com.fendazo.boardroom.utils.DeviceUuidFactory;
import com.fendazo.boardroom.utils.ErrorPostUtil;
import com.fendazo.boardroom.utils.LoadImgUtil;
import com.fendazo.boardroom.utils.LogUtil;
import com.fendazo.boardroom.utils.LoginDataCache;
import com.fendazo.boardroom.utils.MyApplication;
import com.fendazo.boardroom.utils.StatusBar;
import com.fendazo.boardroom.utils.ToastUtil;
import com.fendazo.boardroom.utils.events.NewChangeBar;
import com.fendazo.boardroom.utils.events.NewLoadImageEvent;
import com.fendazo.boardroom.utils.network.NetworkHelper;
import com.fendazo.boardroom.utils.network.NetworkService;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    View btnLogin, btnBack;
    EditText etUsername;
    MyEditText etPassword;
    ScrollView scrollView;
    ImageView ivBackground;
    StatusBar bar;
    QMUITipDialog tipDialog;
    /**
     * strToast is shown both for blank input and for a non-zero server error code; strLogin is the
     * loading dialog's tip word.
     */
    String strToast, strLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must define every view ID looked up below, because the lookups do not
        // depend on which layout was chosen.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_login_landscape);
        } else {
            setContentView(R.layout.activity_login_portrait);
        }

        AndroidAdjustResizeBugFix.assistActivity(this);

        // Must run before the dialog is built further down, or the dialog would receive a null
        // strLogin as its tip word.
        initString();

        btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        etUsername = (EditText) findViewById(R.id.et_username);
        etPassword = (MyEditText) findViewById(R.id.et_password);
        scrollView = (ScrollView) findViewById(R.id.scroll_id);
        ivBackground = (ImageView) findViewById(R.id.iv_background);

        etUsername.setFocusable(true);
        etUsername.setFocusableInTouchMode(true);
        // Together with the always-visible soft input mode set below, the keyboard opens on the
        // username field.
        etUsername.requestFocus();

        // VerifyActivity can only be reached by a long press on this view; a plain tap does
        // nothing.
        findViewById(R.id.view_hidebutton).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(mActivity, VerifyActivity.class);
                startActivity(intent);
                return true;
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        SharedPreferences prefs = MyApplication.application.getSharedPreferences("Setting", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        LoadImgUtil.loadBackgroundImg("", ivBackground);

        // Enter hides the keyboard, but returning false still passes the key to the field's
        // default handling.
        etPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    etPassword.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//强制隐藏键盘
                }
                return false;
            }
        });

        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(strLogin)
                .create();
        
        // bar must exist before onResume or a NewChangeBar event, since both pass it to
        // AppUtil.controlBar.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.cl_parent);
        bar = new StatusBar(this, layout);
        bar.setBottomStatus();
    }

    void initString() {
        strToast = getResources().getString(R.string.login_skip);
        strLogin = getResources().getString(R.string.loading_skip);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // hide the loading dialog once the login request has finished
            case 209441:
                tipDialog.dismiss();
                hideNavKey(mActivity);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each field is trimmed before the check, so a password of "   " counts as empty: username
        // "bob" with that password sets flag to false, shows strToast and sends no request.
        if (v.getId() == R.id.btn_login) {

            final String username = etUsername.getText().toString();
            String password = etPassword.getText().toString();
            boolean flag = true;
            if (username == null || username.trim().equals("")) {
                flag = false;
            }
            if (password == null || password.trim().equals("")) {
                flag = false;
            }

            if (flag) {
                etPassword.clearFocus();
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(v.getWindowToken(), 0);
                doLogin(username, password);
            } else {
                ToastUtil.showToastWithImg(strToast);
            }
        }
        // The keyboard is hidden before finishing, and the fade animation replaces the default
        // exit transition.
        if (v.getId() == R.id.btn_back) {
            InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm2.hideSoftInputFromWindow(v.getWindowToken(), 0);
            this.finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * The system back key is ignored, so this screen only closes through btn_back or a successful
     * login.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * MAIN thread mode keeps the view updates on the UI thread; the Object parameter takes every
     * posted type, and types other than these two are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        if (event instanceof NewChangeBar) {
            AppUtil.controlBar(this, bar);
        } else if (event instanceof NewLoadImageEvent) {
            LoadImgUtil.loadBackgroundImg("", ivBackground);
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
    public void onResume() {
        super.onResume();
        // The status bar is reapplied on each resume, not only once in onCreate.
        AppUtil.controlBar(this, bar);
    }

    public void doLogin(final String username, final String password) {
        // The dialog is shown before the call is queued; each callback later sends 209441 so the
        // dialog is dismissed whatever the outcome.
        tipDialog.show();
        Retrofit retrofit = NetworkHelper.getCommonRetrofit();

        NetworkService service = retrofit.create(NetworkService.class);
        Call<ResponseBody> call = service.doLogin("Login", username, password);
        DeviceUuidFactory factory = new DeviceUuidFactory(this);
        // The device UUID is only written to the log here and is not sent with the request.
        String deviceUuid = factory.getDeviceUuid();
        LogUtil.i(LOG_TAG, "deviceUuid:" + deviceUuid);
        // This string only labels the call in error reports from ErrorPostUtil; the password is
        // written as *** in it.
        final String request = "controller/login.aspx?operate=Login" +
                "&account=" + username +
                "&password=" + "***";
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dismiss message is sent before parsing, so the dialog closes even if parsing
                // throws below.
                mHandler.sendEmptyMessage(209441);

                String result = null;
                try {
                    // An empty body or text that is not JSON throws here; the catch below reports
                    // it with code -1 and result, which is still null if reading the body failed.
                    result = response.body().string().trim();
                    JSONObject json = new JSONObject(result);
                    LogUtil.i(LOG_TAG, json.toString());
                    // optInt yields 0 when the "error" key is absent, so such a response takes the
                    // success branch.
                    int error = json.optInt("error");
                    // Every parsed code, including 0, is passed to ErrorPostUtil before branching.
                    ErrorPostUtil.checkErrorPost(error, LoginActivity.this, request, result);
                    String msg = json.optString("msg");

                    if (error == 0) {

                        // If "data" is missing, data is null and the next line throws; the catch
                        // below then reports code -1.
                        JSONObject data = json.optJSONObject("data");

                        JSONObject user = data.optJSONObject("User");
                        // With no User object nothing further happens: no toast is shown and the
                        // screen stays open.
                        if (user != null) {
                            String usrId = user.optString("UserID");

                            // The cache is filled before the broadcast and finish, so it already
                            // holds the new ID and credentials when the screen closes.
                            LoginDataCache.getInstance().setFromFlag(817);
                            LoginDataCache.getInstance().setUsrId(usrId);
                            LoginDataCache.getInstance().setUsername(username);
                            LoginDataCache.getInstance().setPassword(password);

                            Intent intent = new Intent();
                            intent.setAction("closeActivity");
                            sendBroadcast(intent);
                            finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.anim_bottom_out);
                        }
                    } else {
                        ToastUtil.showToastWithImg(strToast);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorPostUtil.checkErrorPost(-1, mActivity, request, result);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a transport failure the dialog is dismissed, the throwable's message is
                // toasted, and it is reported with code -1.
                mHandler.sendEmptyMessage(209441);
                ToastUtil.showToastWithImg(t.getMessage());
                ErrorPostUtil.checkErrorPost(-1, LoginActivity.this, request, t.getMessage());
            }
        });
    }

}
