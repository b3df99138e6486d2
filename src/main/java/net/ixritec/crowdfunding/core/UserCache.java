package net.ixritec.crowdfunding.core;

import android.content.Context;
import android.text.TextUtils;

import com.way.util.PreferenceUtils;

public class UserCache {

    /**
     * A user counts as logged in while the "session" preference saved at login is not empty.
     */
    public static boolean isLogin(Context context) {
        // Reads the same "session" preference that InvestActivity sends; nothing here asks the
        // server.
        return !TextUtils.isEmpty(PreferenceUtils.getPrefString(context, "session", ""));
    }
}
