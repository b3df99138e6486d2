// Stand-in for the toast helper of the com.way utility library, which is not served: shows the
// text or string resource as a short or long Toast.
package com.way.util;

import android.content.Context;
import android.widget.Toast;

public class T {

	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, int message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
