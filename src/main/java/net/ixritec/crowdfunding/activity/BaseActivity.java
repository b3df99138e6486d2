package net.ixritec.crowdfunding.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.ypy.eventbus.EventBus;

import net.ixritec.crowdfunding.app.MLEvent;

/**
 * Base of the app's screens: keeps the context and the loading popup, and receives MLEvents from
 * the EventBus while the screen exists. Subclasses call initView and initData themselves.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    protected Context mContext;
    protected PopupWindow mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Registered for the screen's whole life, so events still arrive while another screen
        // covers it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event reaches a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected void initView() {
    }

    protected void initData() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Does nothing by default; subclasses override it to react to MLEvents.
     */
    public void onEvent(MLEvent event) {
    }
}
