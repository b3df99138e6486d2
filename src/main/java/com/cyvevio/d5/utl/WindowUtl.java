/*
 * One static helper that makes an activity's status bar translucent by adding a window flag.
 */
package com.cyvevio.d5.utl;

import android.app.Activity;
import android.view.WindowManager;

public class WindowUtl {

    /**
     * 状态栏透明，内容延伸到状态栏下
     */
    public static void setTranslucentStatus(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
