/*
 * Phone-number login screen that uses an SMS verification code. The check button sends the typed
 * number to the sms endpoint and starts a 60-second countdown that relabels the button and blocks
 * clicks until a reply arrives or the time runs out. The login button requires both fields to be
 * non-empty, then posts the number and the typed code to the login endpoint while a loading dialog
 * is shown. On a reply code of 0 the shared User singleton is filled from the reply's "result"
 * object, a login event is posted, the session is saved in preferences and the screen closes.
 */
package net.ixritec.crowdfunding.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyvevio.d5.utl.Checking;
import com.cyvevio.d5.view.DialogUtil;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.way.util.L;
import com.way.util.PreferenceUtils;
import com.ypy.eventbus.EventBus;

import net.ixritec.crowdfunding.R;
import net.ixritec.crowdfunding.app.MLApp;
import net.ixritec.crowdfunding.app.MLEvent;
import net.ixritec.crowdfunding.bean.User;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final int LOGIN = 0x1;
    private static final int COMPLETE = 0x2;
    private EditText edtId;
    private EditText edtPw;
    private ImageView mIvBack;
    private Button btnLogin;
    private Button mBtnCheck;
    /**
     * Hold the values read on the last login click; the second field's text is what gets sent as
     * the SMS code.
     */
    private String id;
    private String password;
    /**
     * Countdown created afresh by each getCheck call and cancelled by that request's callback, so
     * the countdown and the reply both write the check button's label.
     */
    private TimeCount time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login);
        // Must run after setContentView, because every findViewById in initView looks in that
        // layout.
        initView();
    }
    @Override
    protected void initView() {
        edtId = (EditText) findViewById(R.id.edt_id);
        edtPw = (EditText) findViewById(R.id.edt_pw);
        mIvBack = (ImageView) findViewById(R.id.al_iv_back);
        mIvBack.setOnClickListener(this);
        btnLogin = (Button) findViewById(R.id.al_btn_login);
        btnLogin.setOnClickListener(this);
        mBtnCheck = (Button) findViewById(R.id.al_btn_check);
        mBtnCheck.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.al_iv_back:
                finish();
                break;
            case R.id.al_btn_check:
                getCheck();
                break;
            case R.id.al_btn_login:
                // The text is read without trimming, so a field holding only spaces passes the
                // empty checks below.
                id = edtId.getText().toString();
                password = edtPw.getText().toString();
                // Each break leaves the switch, so only the first missing field gets a toast and
                // login is not called.
                if (TextUtils.isEmpty(id)) {
                    com.way.util.T.showShort(this, "请填写用户名");
                    break;
                }
                if (TextUtils.isEmpty(password)) {
                    com.way.util.T.showShort(this, "请填写密码");
                    break;
                }
                login(id, password);
                break;
        }
    }
    /**
     * Sends {"phone": id, "smscode": pw} as the request body and handles the parsed JSON reply in
     * the callback, which decides between toasting an error and completing the login.
     */
    private void login(String id, String pw) {
        // Kept in mLoadingDialog so the asynchronous callback can dismiss the same dialog later.
        mLoadingDialog = DialogUtil.createLoadingDialog2(mContext, "loading...");
        // Anchored to whichever view currently has focus and placed at screen center with no
        // offset.
        mLoadingDialog.showAtLocation(getCurrentFocus(), Gravity.CENTER, 0, 0);
        JSONObject o = new JSONObject();
        try {
            o.put("phone", id);
            o.put("smscode", pw);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ion.with(mContext, "https://api.example/user/login")
                .setStringBody(o.toString())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Dismissed before any branch, so the dialog is cleared on network
                        // failure, error code and success alike.
                        mLoadingDialog.dismiss();
                        if (e != null) {
                            com.way.util.T.showShort(mContext, R.string.net_error);
                        } else {
                            if (result.isJsonNull()) {
                                com.way.util.T.showShort(mContext, R.string.net_error);
                            } else {
                                // Code 0 is the only success value; any other code falls through
                                // to the server message or the generic network error.
                                if (result.get("code").getAsInt() == 0) {
                                    com.way.util.T.showShort(mContext, "登录成功");
                                    MLApp.getInstance().user = User.getInstance();
                                    // The "result" object is turned back into a string because
                                    // fromJSONString takes text, not a Gson tree.
                                    MLApp.getInstance().user.fromJSONString(result.get("result").getAsJsonObject().toString());
                                    EventBus.getDefault().post(new MLEvent(MLEvent.E_LOGIN));
                                    // Stored under the "session" key so the session is still
                                    // available after this screen is finished.
                                    PreferenceUtils.setPrefString(mContext, "session", MLApp.getInstance().user.getSession());
                                    finish();
                                } else {
                                    // Uses the server's "errMsg" text when present, otherwise the
                                    // generic network error string.
                                    if (result.has("errMsg")) {
                                        com.way.util.T.showShort(mContext, result.get("errMsg").getAsString());
                                    } else {
                                        com.way.util.T.showShort(mContext, R.string.net_error);
                                    }
                                }
                            }
                        }
                    }
                });
    }
    /**
     * Requests an SMS code for the typed number, tagged with "f":"login", and drives the check
     * button's label from the countdown and then from the reply.
     */
    public void getCheck() {
        if (Checking.isNullorBlank(edtId.getText().toString())) {
            com.way.util.T.showShort(mContext, "请输入手机号");
        } else {
            // 60000 ms total in 1000 ms steps; a tick at 59400 ms left shows "59秒", because
            // integer division drops the fraction.
            time = new TimeCount(60000, 1000);
            time.start();
            JSONObject o = new JSONObject();
            String moble_nb = edtId.getText().toString();
            try {
                o.put("phone", moble_nb);
                o.put("f", "login");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Ion.with(this, "https://api.example/user/sms")
                    .setStringBody(o.toString())
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception exception, String data) {
                            // Cancelling first stops later ticks from overwriting the result label
                            // set below, and the next line makes the button usable again.
                            time.cancel();
                            mBtnCheck.setClickable(true);
                            // A reply that Checking treats as null or blank counts as failure, and
                            // the button only offers a retry, without a toast.
                            if (Checking.isNullorBlank(data)) {
                                mBtnCheck.setText("点击重试");
                            } else {
                                L.d("getCheck", data);
                                try {
                                    JSONObject o = new JSONObject(data);
                                    // This endpoint reports its error text under lowercase
                                    // "errmsg", unlike the "errMsg" key read in login.
                                    if (o.getInt("code") == 0) {
                                        com.way.util.T.showShort(mContext, "获取成功，验证码稍后会发送到您的手机上。");
                                        mBtnCheck.setText("重新获取");
                                    } else {
                                        com.way.util.T.showShort(mContext, o.getString("errmsg"));
                                        mBtnCheck.setText("获取失败，点击重试");
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    com.way.util.T.showShort(mContext, R.string.net_error);
                                    mBtnCheck.setText("获取失败，点击重试");
                                }
                            }
                        }
                    });
        }
    }
    /**
     * Inner class so its callbacks can reach mBtnCheck directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // Runs only if the full 60 seconds pass without the request callback cancelling the
            // timer.
            mBtnCheck.setText("重新验证");
            mBtnCheck.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the button unclickable and shows the remaining whole seconds.
            mBtnCheck.setClickable(false);
            mBtnCheck.setText(millisUntilFinished / 1000 + "秒");
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Starts this screen from any Context with an explicit intent and no extras.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
}
