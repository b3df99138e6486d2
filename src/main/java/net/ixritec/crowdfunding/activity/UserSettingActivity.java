/*
 * Shows one button whose action depends on whether UserCache reports a login when the screen is
 * created. Logged in, it reads exit and clears the user and saved session, opens MainPageActivity,
 * shows a visitor toast and posts an E_LOGOUT event; logged out, it reads login and opens
 * NewLoginActivity.
 */
package net.ixritec.crowdfunding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.way.util.PreferenceUtils;
import com.way.util.T;
import com.ypy.eventbus.EventBus;

import net.ixritec.crowdfunding.R;
import net.ixritec.crowdfunding.app.MLApp;
import net.ixritec.crowdfunding.app.MLEvent;
import net.ixritec.crowdfunding.core.UserCache;

public class UserSettingActivity extends BaseActivity {

    private Button mButton;

    private boolean isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        initView();
        setListener();
        initData();
    }

    @Override
    protected void initView() {
        mButton = (Button) findViewById(R.id.btn_setting);
    }

    @Override
    protected void initData() {
        // Read once here; switchLoginState acts on this stored value, not on a fresh check.
        isLogin = UserCache.isLogin(mContext);
        mButton.setText(isLogin ? R.string.exit : R.string.login);
    }

    private void setListener() {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLoginState();
            }
        });
    }

    private void switchLoginState() {
        if (isLogin) {
            exit();
        } else {
            skipToLogin();
        }
    }

    private void skipToLogin() {
        NewLoginActivity.actionStart(this);
    }

    private void skipToMain() {
        Intent intent = new Intent(this, MainPageActivity.class);
        startActivity(intent);
        T.showShort(this, R.string.visitor);
        // The logout event is posted after MainPageActivity is started, letting subscribers update
        // to the visitor state.
        EventBus.getDefault().post(new MLEvent(MLEvent.E_LOGOUT));
    }

    private void exit() {
        // Clears the in-memory user and the stored session together so both read as logged out.
        MLApp.getInstance().user = null;
        PreferenceUtils.setPrefString(mContext, "session", "");
        skipToMain();
    }
}
