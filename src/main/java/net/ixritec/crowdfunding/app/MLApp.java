/*
 * Application subclass that stores itself in a static field when onCreate runs, sets debug logging
 * and crash reporting from saved preferences, and creates an _ML folder on external storage with
 * voice, video and crash subfolders. It also holds a shared User reference and a View that other
 * code can set and read back.
 */
package net.ixritec.crowdfunding.app;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;

import com.way.util.CrashHandler;
import com.way.util.L;
import com.way.util.PreferenceUtils;

import java.io.File;

import net.ixritec.crowdfunding.bean.User;

public class MLApp extends Application {

	private static MLApp mApplication;
	public User user = User.getInstance();
	private View targetView;
	private Typeface typeFace;

	/**
	 * Returns null until onCreate has run and stored the instance.
	 */
	public static synchronized MLApp getInstance() {
		return mApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		L.isDebug = PreferenceUtils.getPrefBoolean(this, "isneedlog", false);
		// Crash reporting is on by default; only a saved false for "reportcrash" skips installing
		// the handler.
		if (PreferenceUtils.getPrefBoolean(this, "reportcrash", true)) {
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(this);
		}
		initData();
	}

	/**
	 * Points at the video folder made by initData and ends with a separator, so a file name can be
	 * appended directly.
	 */
	public String getVideoDirPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "_ML" + File.separator + "video"
				+ File.separator;
	}

	/**
	 * The parent _ML folder is made first because mkdir creates one level only, and each subfolder
	 * needs it to exist.
	 */
	private void initData() {
		File mlDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "_ML");
		if (!mlDir.exists()) {
			mlDir.mkdir();
		}
		
		File voiceDir = new File(mlDir, "voice");
		if (!voiceDir.exists()) {
			voiceDir.mkdir();
		}
		
		File videoDir = new File(mlDir, "video");
		if (!videoDir.exists()) {
			videoDir.mkdir();
		}
		
		File crashDir = new File(mlDir, "crash");
		if (!crashDir.exists()) {
			crashDir.mkdir();
		}
	}

	public View getTargetView() {
		return targetView;
	}

	public void setTargetView(View view) {
		this.targetView = view;
	}

	public Typeface getTypeFace() {
		return typeFace;
	}

}
