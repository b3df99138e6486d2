/*
 * Lets a user set a new password for the phone number passed in through actionStart, confirmed by
 * an SMS code. onCreate reads the number, wires the views, starts a 60-second countdown on the
 * resend button and requests a code at once. Text watchers on the three fields keep two validity
 * flags and call BgBtn, which makes submit clickable only when the code field is non-empty and
 * both flags hold. Submit posts the password, code and number, and on success opens
 * NewLoginActivity.
 */
package net.ixritec.crowdfunding.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.way.util.T;

import net.ixritec.crowdfunding.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtCode, mEtpwd, mEtpwd1;

    private Button mBtnSubmit;

    private TextView mBtnCheck, mTvTip;

    private ImageView mBack;

    /**
     * Phone number taken from the "num" extra; used in the tip text and in both request bodies.
     */
    private String num;

    private TimeCount time;

    /**
     * The single countdown used for the resend button; setTimer starts it and each resend click
     * restarts it.
     */
    private TimeCount timer;

    /**
     * Set by the password and confirm watchers and read by BgBtn to decide whether submit is
     * enabled.
     */
    private boolean pwdValid = false;

    private boolean confirmValid = false;

    String code;

    private ImageView pwdValidIcon;

    private ImageView confirmValidIcon;

    private CharSequence pwdText;

    private CharSequence pwdConfirmText;


    /**
     * Entry point for callers: the number put under "num" is what initView reads back, so both
     * keys must match.
     */
    public static void actionStart(Context context, String num) {
        Intent intent = new Intent(context, UpdatePwdActivity.class);
        intent.putExtra("num", num);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_update_pwd);
        // initView must run first because setTimer touches mBtnCheck and getMessageCode sends num,
        // both set there.
        initView();
        setTimer();
        getMessageCode();
    }

    @Override
    protected void initView() {
        num = getIntent().getStringExtra("num");
        Toast.makeText(UpdatePwdActivity.this, num, Toast.LENGTH_SHORT).show();
        pwdValidIcon = (ImageView) findViewById(R.id.aup_r1);
        confirmValidIcon = (ImageView) findViewById(R.id.aup_r2);

        mBack = (ImageView) findViewById(R.id.aup_iv_back);
        mBack.setOnClickListener(this);

        mBtnCheck = (TextView) findViewById(R.id.aup_btn_check);
        mBtnCheck.setOnClickListener(this);
        mTvTip = (TextView) findViewById(R.id.aup_tv_tip);
        mTvTip.setText("验证码已发送到" + num);

        mBtnSubmit = (Button) findViewById(R.id.aup_btn_submit);
        mBtnSubmit.setOnClickListener(this);

        mEtCode = (EditText) findViewById(R.id.aup_et_getcode);
        code = mEtCode.getText().toString();
        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the code can enable or disable submit too, since BgBtn also requires a
                // non-empty code field.
                BgBtn(pwdValid, confirmValid);
            }
        });
        mEtpwd = (EditText) findViewById(R.id.aup_et_setpwd);
        mEtpwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                pwdText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A password counts as valid at six or more characters; for example five
                // characters hides the tick icon and keeps submit disabled.
                if (pwdText.length() >= 6) {
                    pwdValidIcon.setVisibility(View.VISIBLE);
                    pwdValid = true;
                    BgBtn(pwdValid, confirmValid);
                } else {
                    pwdValidIcon.setVisibility(View.GONE);
                    pwdValid = false;
                    BgBtn(pwdValid, confirmValid);
                }
            }
        });
        mEtpwd1 = (EditText) findViewById(R.id.aup_et_setpwd1);
        mEtpwd1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                pwdConfirmText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares the full text of both fields, so confirmValid is only recomputed when
                // the confirm field changes.
                if (mEtpwd.getText().toString().equals(mEtpwd1.getText().toString())) {
                    confirmValidIcon.setVisibility(View.VISIBLE);
                    confirmValid = true;
                    BgBtn(pwdValid, confirmValid);
                } else {
                    confirmValidIcon.setVisibility(View.GONE);
                    confirmValid = false;
                    BgBtn(pwdValid,confirmValid);
                }
            }

        });
        // Sets the initial disabled look, since all fields start empty and both flags false.
        BgBtn(pwdValid, confirmValid);
    }

    // 验证码倒计时
    private void setTimer() {
        // Sixty seconds in one-second steps; the resend button stays unclickable until onFinish
        // makes it clickable again.
        timer = new TimeCount(60 * 1000, 1000);
        timer.start();
        mBtnCheck.setClickable(false);
    }

    class TimeCount extends CountDownTimer {

        /**
         * Last whole second shown; starts at -1 so the first tick always writes a label.
         */
        private int preTime = -1;

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mBtnCheck.setText("重新验证");
            mBtnCheck.setClickable(true);
            cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Stops counting once the activity is closing so no more labels are written to its
            // views.
            if (isFinishing()) {
                cancel();
            } else {
                // Integer division truncates, so 59990 ms left shows 59; if two ticks land in the
                // same second the label is written once.
                int currentTime = (int) (millisUntilFinished / 1000);
                if (currentTime != preTime) {
                    mBtnCheck.setText(currentTime + "秒");
                    preTime = currentTime;
                }
            }

        }
    }


    private void getMessageCode() {
        JSONObject phoneBody = new JSONObject();
        try {
            phoneBody.put("phone", num);
            // The request always carries the fixed flag "f" set to "login" alongside the phone
            // number.
            phoneBody.put("f","login");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ion.with(this, "https://crowdfunding.app.example/user/sms")
                .setStringBody(phoneBody.toString())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject jsonObject) {
                        // A null or JSON-null body means the request failed, reported as a network
                        // error; otherwise the "code" field read as a string decides the toast,
                        // with "0" meaning success.
                        if (jsonObject != null && jsonObject.isJsonNull() == false) {
                            String code = jsonObject.get("code").getAsString();
                            if ("0".equals(code)) {
                                T.showShort(mContext, "获取成功，验证码稍后会发送到您的手机上");
                            } else {
                                T.showShort(mContext, "获取失败，请点击重试");
                            }
                        } else {
                            T.showShort(mContext, R.string.net_error);
                        }
                    }
                });


    }

    public void BgBtn(boolean pwdValid, boolean confirmValid) {
        // Submit is clickable only with a non-empty code and both flags true; any other case gets
        // the second background and is not clickable.
        if (!"".equals(mEtCode.getText().toString()) && pwdValid && confirmValid) {
            mBtnSubmit.setBackground(getResources().getDrawable(R.drawable.bg_btn_newlogin));
            mBtnSubmit.setClickable(true);
        } else {
            mBtnSubmit.setBackground(getResources().getDrawable(R.drawable.bg_btn_newlogin2));
            mBtnSubmit.setClickable(false);
        }
    }


    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aup_iv_back:
                finish();
                break;
            case R.id.aup_btn_check:
                getMessageCode();
                // Calling start again restarts the same countdown from sixty seconds.
                timer.start();
                mBtnCheck.setClickable(false);
                break;
            case R.id.aup_btn_submit:
                // Equality is checked again here because editing the password field after the
                // confirm field leaves confirmValid unchanged.
                if (mEtpwd.getText().toString().equals(mEtpwd1.getText().toString())) {
                    updataPwd();
                }
                break;
        }
    }

    private void updataPwd() {
        String code = mEtCode.getText().toString();
        String pwd = mEtpwd.getText().toString();
        JSONObject pwdBody = new JSONObject();
        try {
            pwdBody.put("password", pwd);
            pwdBody.put("smscode", code);
            pwdBody.put("phone", num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the password, SMS code and phone number as a JSON string body.
        Ion.with(mContext, "https://crowdfunding.app.example/user/update")
                .setStringBody(pwdBody.toString())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject jsonObject) {
                        // A transport error ends here with a network-error toast before the body
                        // is read.
                        if (e != null) {
                            T.showShort(mContext, R.string.net_error);
                            return;
                        }
                        if (jsonObject.isJsonNull()) {
                            T.showShort(mContext, R.string.net_error);
                            return;
                        }
                        // Unlike the SMS request, "code" is read as an int here; any non-zero
                        // value shows the server message if present, otherwise the generic network
                        // error, and stops.
                        int code = jsonObject.get("code").getAsInt();
                        if (code != 0) {
                            if (!jsonObject.has("message")) {
                                T.showShort(mContext, R.string.net_error);
                            } else {
                                T.showShort(mContext, jsonObject.get("message")
                                        .getAsString());
                            }
                            return;
                        }
                        if (jsonObject.has("message")) {
                            T.showShort(mContext, jsonObject.get("message").getAsString());
                        }
                        // Only reached when code is 0; opens the login screen without finishing
                        // this activity.
                        NewLoginActivity.actionStart(mContext);
                    }
                });


    }
}
