/*
 * Username and password login screen. Text watchers check that the name has exactly 11 characters
 * and the password at least 6; they toggle check icons, and BtnBg sets the login button's
 * background and clickability. A login click re-checks the trimmed values, posts loginname and
 * password as JSON, and passes the reply to parseJsonData. On success that method saves the
 * session, opens MainPageActivity, posts a login event and closes this screen. The visitor button
 * instead clears the user, session and cookies, posts a logout event and opens the main page.
 */
package net.ixritec.crowdfunding.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvevio.d5.view.DialogUtil;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.way.util.PreferenceUtils;
import com.ypy.eventbus.EventBus;

import net.ixritec.crowdfunding.R;
import net.ixritec.crowdfunding.app.MLApp;
import net.ixritec.crowdfunding.app.MLEvent;
import net.ixritec.crowdfunding.bean.LoginInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mUserName, mUserPwd;
    private Button mBtnVtor, mLogin;
    private TextView mTvforgot, mTvSignIn;
    private String password, loginname;
    RelativeLayout mRlWebWrap;
    RelativeLayout mRlWebMask;
    /**
     * Validity flags written by the watchers; each watcher passes both of them to BtnBg.
     */
    private boolean lgname = false;
    private boolean lgpwd = false;
    /**
     * Set in beforeTextChanged and read in afterTextChanged to decide each field's validity.
     */
    private CharSequence prevNameText, prevPwdText;
    private ImageView nameCheckIcon, pwdCheckIcon;

    /**
     * Starts this screen from any Context with an explicit intent and no extras.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, NewLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_new_login);
        initView();
    }

    @Override
    protected void initView() {
        nameCheckIcon = (ImageView) findViewById(R.id.anl_r1);
        pwdCheckIcon = (ImageView) findViewById(R.id.anl_r2);
        mTvSignIn = (TextView) findViewById(R.id.anl_tv_signin);
        mTvSignIn.setOnClickListener(this);
        mTvforgot = (TextView) findViewById(R.id.anl_tv_forgotpwd);
        mTvforgot.setOnClickListener(this);
        mBtnVtor = (Button) findViewById(R.id.anl_btn_visitor);
        mBtnVtor.setOnClickListener(this);

        mLogin = (Button) findViewById(R.id.anl_btn_login);
        mLogin.setOnClickListener(this);
        mUserName = (EditText) findViewById(R.id.anl_et_loginname);
        mUserName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                prevNameText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly 11 characters is valid; both 10 and 12 hide the icon and clear lgname.
                if (prevNameText.length() == 11) {
                    nameCheckIcon.setVisibility(View.VISIBLE);
                    lgname = true;
                    BtnBg(lgname,lgpwd);
                } else {
                    nameCheckIcon.setVisibility(View.GONE);
                    lgname = false;
                    BtnBg(lgname,lgpwd);
                }

            }
        });
        mUserPwd = (EditText) findViewById(R.id.anl_et_loginpwd);
        mUserPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevPwdText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Six or more characters is valid; there is no upper limit.
                if (prevPwdText.length() >= 6) {
                    pwdCheckIcon.setVisibility(View.VISIBLE);
                    lgpwd = true;
                    BtnBg(lgname, lgpwd);
                } else {
                    pwdCheckIcon.setVisibility(View.GONE);
                    lgpwd = false;
                    BtnBg(lgname, lgpwd);
                }
            }
        });

    }

    /**
     * Parameters shadow the fields of the same names; only (true, true) gives bg_btn_newlogin and
     * a clickable button, and any false gives bg_btn_newlogin2 and an unclickable one.
     */
    public void BtnBg(boolean lgname,boolean lgpwd) {
        if (lgname == true && lgpwd == true) {
            mLogin.setBackground(getResources().getDrawable(R.drawable.bg_btn_newlogin));
            mLogin.setClickable(true);
        }else{
            mLogin.setBackground(getResources().getDrawable(R.drawable.bg_btn_newlogin2));
            mLogin.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.amp_web_mask:
                mRlWebWrap.removeAllViews();
                mRlWebWrap.setVisibility(View.GONE);
                break;
            case R.id.anl_btn_login:
                // Values are trimmed here before the same length rules are checked again, so a
                // name with surrounding spaces must still be 11 characters after trimming.
                loginname = mUserName.getText().toString().trim();
                password = mUserPwd.getText().toString().trim();
                if (!TextUtils.isEmpty(loginname)
                        && !TextUtils.isEmpty(password)) {
                    // Tip: 用户名的长度
                    if (loginname.length() == 11 && password.length() >= 6) {
                        // If either check fails, the click does nothing, with no toast.
                        login(loginname, password);
                    }
                }
                break;
            case R.id.anl_tv_signin:
                SignInActivity.actionStart(this);
                break;
            case R.id.anl_tv_forgotpwd:
                FindpwdActivity.actionStart(this);
                break;
            case R.id.anl_btn_visitor:
                // Order: drop the in-memory user, blank the stored session, clear Ion's cookies,
                // then announce logout before opening the main page.
                MLApp.getInstance().user = null;
                PreferenceUtils.setPrefString(mContext, "session", "");
                Ion.getDefault(mContext).getCookieMiddleware().clear();
                EventBus.getDefault().post(new MLEvent(MLEvent.E_LOGOUT));
                Intent intent = new Intent(this, MainPageActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    //登陆
    private void login(String name, String pwd) {
        // Same dialog and callback pattern as the SMS login, but the body is {"loginname",
        // "password"} and reply handling is left to parseJsonData.
        mLoadingDialog = DialogUtil.createLoadingDialog2(mContext, "loading...");
        mLoadingDialog.showAtLocation(getCurrentFocus(), Gravity.CENTER, 0, 0);
        JSONObject o1 = new JSONObject();
        try {
            o1.put("loginname", name);
            o1.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ion.with(mContext, "https://api.example/user/login")
                .setStringBody(o1.toString())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        mLoadingDialog.dismiss();
                        if (e != null) {
                            com.way.util.T.showShort(mContext, R.string.net_error);
                        } else {
                            if (result.isJsonNull()) {
                                com.way.util.T.showShort(mContext, R.string.net_error);
                            } else {
                                // The whole reply is serialized back to a string because
                                // LoginInfo.objectFromData parses text.
                                parseJsonData(result.toString());
                            }
                        }
                    }
                });
    }

    /**
     * Builds a LoginInfo from the reply text; a null result gives the generic error, and only a
     * code equal to "0" counts as success.
     */
    private void parseJsonData(String json) {
        LoginInfo loginInfo = LoginInfo.objectFromData(json);
        if (loginInfo == null) {
            com.way.util.T.showShort(mContext, R.string.net_error);
            return;
        }
        // Comparing with "0".equals keeps a missing code from throwing; a null code simply goes to
        // the failure branch.
        if ("0".equals(loginInfo.getCode())) {
            com.way.util.T.showShort(mContext, "登录成功");
            String session = loginInfo.getResult().getSession();
            PreferenceUtils.setPrefString(mContext, "session", session);
            //登录成功后返回首页
            Intent intent = new Intent(this, MainPageActivity.class);
            // The main page is started before the login event is posted and this screen is
            // finished.
            startActivity(intent);
            EventBus.getDefault().post(new MLEvent(MLEvent.E_LOGIN));
            finish();
        } else {
            String message = loginInfo.getMessage();
            // A null or empty server message falls back to the generic network error string.
            if (TextUtils.isEmpty(message)) {
                com.way.util.T.showShort(mContext, R.string.net_error);
            } else {
                com.way.util.T.showShort(mContext, message);
            }
        }
    }

}
