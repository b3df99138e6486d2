/*
 * Home screen with a three-button bottom bar that swaps a fragment into one container, a one-time
 * web overlay, and press-back-twice-to-exit. initView binds the views, shows the overlay only if a
 * preference flag is unset, then calls onClick on the middle button so startup follows the same
 * path as a tap. Each tab branch cancels every pending Ion request and restyles all three buttons:
 * orange text and the "on" icon for the selected one, and that button is disabled. The branch then
 * replaces the container with a new fragment instance. onKeyDown uses a handler-cleared flag to
 * demand a second back press within two seconds.
 */
package net.ixritec.crowdfunding.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.cyvevio.d5.utl.WindowUtl;
import com.koushikdutta.ion.Ion;
import com.way.util.PreferenceUtils;
import com.way.util.T;

import net.ixritec.crowdfunding.R;
import net.ixritec.crowdfunding.fragment.LeftFragment;
import net.ixritec.crowdfunding.fragment.MainFragment;
import net.ixritec.crowdfunding.fragment.RightFragment;

public class MainPageActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Preference key recording that the overlay has already been shown once.
     */
    private static final String IS_SHOW = "is_show";
    /**
     * Wrapper that holds the web view; hiding it or emptying it removes the overlay.
     */
    RelativeLayout mRlWebWrap;
    /**
     * Layer over the web page whose click closes the overlay.
     */
    RelativeLayout mRlWebMask;
    private WebView mWebView;
    private Button mButton;
    private LeftFragment mLeftFragment;
    private MainFragment mMainFragment;
    private RightFragment mRightFragment;
    private FragmentTransaction mLeftTransaction;
    private FragmentTransaction mMainTransaction;
    private FragmentTransaction mRightTransaction;
    private Fragment mContent;
    private RadioButton mRdobtnLeft;
    private RadioButton mRdobtnMain;
    private RadioButton mRdobtnRight;
    private Drawable drawableTopLeft;
    private Drawable drawableTopRight;
    private Drawable drawableTopMain;
    private ImageView mImageView;
    /**
     * Posts the delayed reset of flag on this screen's thread.
     */
    private Handler handler = new Handler();
    /**
     * True during the two seconds after a first back press, when a second press is passed to the
     * default handling.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtl.setTranslucentStatus(this);
        setContentView(R.layout.a_main_page);

        initView();

    }

    protected void initView() {
        mRlWebWrap = (RelativeLayout) findViewById(R.id.amp_rl_mask);
        mRlWebMask = (RelativeLayout) findViewById(R.id.amp_web_mask);
        mWebView = (WebView) findViewById(R.id.amp_web);
        mImageView = (ImageView) findViewById(R.id.amp_iv_mainpic);
        mRdobtnLeft = (RadioButton) findViewById(R.id.amp_rdobtn_left);
        mRdobtnMain = (RadioButton) findViewById(R.id.amp_rdobtn_middle);
        mRdobtnRight = (RadioButton) findViewById(R.id.amp_rdobtn_right);

        mRdobtnLeft.setOnClickListener(this);
        mRdobtnMain.setOnClickListener(this);
        mRdobtnRight.setOnClickListener(this);
        // 设置中间钮点击
        mRdobtnMain.setTextColor(getResources().getColor(R.color.colorOrange));

        // 创建广告
        setAdvertisement();
        // 打开时显示中间的项目列表
        onClick(mRdobtnMain);
    }

    /**
     * Shows the bundled web page on first launch only: the flag defaults to false, and it is set
     * to true as soon as the page is loaded, so the overlay is skipped on the next launch even if
     * it was never closed.
     */
    private void setAdvertisement() {
        // 取出存储的参数
        boolean isShow = PreferenceUtils.getPrefBoolean(getApplicationContext(),
                IS_SHOW, false);
        if (!isShow) {
            mRlWebWrap.setVisibility(View.VISIBLE);
            // The click is handled by the amp_web_mask case in onClick.
            mRlWebMask.setOnClickListener(this);

            WebSettings wSet = mWebView.getSettings();
            wSet.setJavaScriptEnabled(true);

            // Loads app/champion.html from the APK's assets folder.
            mWebView.loadUrl("file:///android_asset/"+"app/champion.html");

            // 初始化显示时设置
            PreferenceUtils.setPrefBoolean(getApplicationContext(), IS_SHOW, true);
        } else {
            mRlWebWrap.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.amp_rdobtn_left:

                // Cancels every pending request of the default Ion instance before the content
                // changes.
                Ion.getDefault(this).cancelAll();
                mImageView.setImageResource(R.mipmap.icon_yuliren_off);

                mRdobtnRight.setTextColor(getResources().getColor(R.color.colorBlack));
                mRdobtnMain.setTextColor(getResources().getColor(R.color.colorBlack));
                mRdobtnLeft.setTextColor(getResources().getColor(R.color.colorOrange));

                drawableTopRight = getResources().getDrawable(R.mipmap.icon_geren_off);
                mRdobtnRight.setCompoundDrawablesWithIntrinsicBounds(null, drawableTopRight, null, null);

                drawableTopLeft = getResources().getDrawable(R.mipmap.icon_yurenquan_on);
                mRdobtnLeft.setCompoundDrawablesWithIntrinsicBounds(null, drawableTopLeft, null, null);

                // The selected button is disabled so tapping it again does not rebuild its
                // fragment; the other two are re-enabled.
                mRdobtnLeft.setEnabled(false);
                mRdobtnMain.setEnabled(true);
                mRdobtnRight.setEnabled(true);
                // A new fragment is created on every switch, so nothing carries over from an
                // earlier visit to this tab.
                mLeftFragment = new LeftFragment();
                getFragmentManager().beginTransaction().replace(R.id.amp_ft_fragment, mLeftFragment)
                        .commit();
                break;
            case R.id.amp_rdobtn_middle:

                Ion.getDefault(this).cancelAll();
                // The main picture shows its "on" image only while the middle tab is selected.
                mImageView.setImageResource(R.mipmap.icon_yuliren_on);

                mRdobtnRight.setTextColor(getResources().getColor(R.color.colorBlack));
                mRdobtnLeft.setTextColor(getResources().getColor(R.color.colorBlack));
                mRdobtnMain.setTextColor(getResources().getColor(R.color.colorOrange));

                drawableTopRight = getResources().getDrawable(R.mipmap.icon_geren_off);
                mRdobtnRight.setCompoundDrawablesWithIntrinsicBounds(null, drawableTopRight, null, null);

                mRdobtnLeft.setEnabled(true);
                mRdobtnMain.setEnabled(false);
                mRdobtnRight.setEnabled(true);

                drawableTopLeft = getResources().getDrawable(R.mipmap.icon_yurenquan_off);
                mRdobtnLeft.setCompoundDrawablesWithIntrinsicBounds(null, drawableTopLeft, null, null);

                mMainFragment = new MainFragment();
                getFragmentManager().beginTransaction().replace(R.id.amp_ft_fragment, mMainFragment)
                        .commit();
                break;
            case R.id.amp_rdobtn_right:

                Ion.getDefault(this).cancelAll();
                mImageView.setImageResource(R.mipmap.icon_yuliren_off);

                mRdobtnRight.setTextColor(getResources().getColor(R.color.colorOrange));
                mRdobtnLeft.setTextColor(getResources().getColor(R.color.colorBlack));
                mRdobtnMain.setTextColor(getResources().getColor(R.color.colorBlack));

                drawableTopRight = getResources().getDrawable(R.mipmap.icon_geren_on);
                mRdobtnRight.setCompoundDrawablesWithIntrinsicBounds(null, drawableTopRight, null, null);

                mRdobtnLeft.setEnabled(true);
                mRdobtnMain.setEnabled(true);
                mRdobtnRight.setEnabled(false);

                drawableTopLeft = getResources().getDrawable(R.mipmap.icon_yurenquan_off);
                mRdobtnLeft.setCompoundDrawablesWithIntrinsicBounds(null, drawableTopLeft, null, null);
                mRightFragment = new RightFragment();
                getFragmentManager().beginTransaction().replace(R.id.amp_ft_fragment, mRightFragment)
                        .commit();
                break;
            case R.id.amp_web_mask:
                // Removing the children as well as hiding the wrapper means the overlay cannot be
                // shown again while this instance lives.
                mRlWebWrap.removeAllViews();
                mRlWebWrap.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the first back press, so the screen stays open.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && !flag) {
            T.showShort(getApplicationContext(), "再按一次退出应用");
            flag = true;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    flag = false;
                }
            }, 2000);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

}
