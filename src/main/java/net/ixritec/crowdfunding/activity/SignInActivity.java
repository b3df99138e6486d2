package net.ixritec.crowdfunding.activity;

import android.content.Context;
import android.content.Intent;

/**
 * First step of registration: the same phone number screen as FindpwdActivity, leading on to
 * SetInfoActivity with that number.
 */
public class SignInActivity extends FindpwdActivity {

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SignInActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only the next step differs from FindpwdActivity: the entered number goes on to
     * SetInfoActivity.
     */
    @Override
    protected void next(String num) {
        SetInfoActivity.actionStart(this, num);
    }
}
