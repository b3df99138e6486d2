// Stand-in for the logging helper of the com.way utility library, which is not served: logs to
// android.util.Log only while isDebug is on.
package com.way.util;

import android.util.Log;

public class L {

	public static boolean isDebug = false;

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}
}
