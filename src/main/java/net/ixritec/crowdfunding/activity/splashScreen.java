/*
 * Shows a local HTML page with JavaScript enabled in a WebView for four seconds, then opens
 * MainPageActivity if UserCache reports a login or NewLoginActivity otherwise, and finishes
 * itself. onDestroy drops the pending delayed task so no navigation happens after the screen is
 * gone.
 */
package net.ixritec.crowdfunding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import net.ixritec.crowdfunding.R;
import net.ixritec.crowdfunding.core.UserCache;

public class splashScreen extends BaseActivity {
    private Handler handler;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.a_splash);
        handler = new Handler();
        // Delay is 4000 ms; the Runnable runs on the main thread through this Handler.
        handler.postDelayed(new Runnable() {
            public void run() {
                skip();
            }
        }, 4000L);
        WebView mWebView = (WebView) findViewById(R.id.as_web);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("file:///android_asset/app/index.html");
    }

    private void skip() {
        Intent intent = null;
        if (UserCache.isLogin(mContext)) {
            intent = new Intent(this, MainPageActivity.class);
        } else {
            intent = new Intent(this, NewLoginActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message, including the delayed skip.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
