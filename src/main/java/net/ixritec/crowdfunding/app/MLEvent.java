/*
 * Event message carrying one of the integer codes below and an optional payload object, which
 * stays null when the one-argument constructor is used.
 */
package net.ixritec.crowdfunding.app;

public class MLEvent {

	/**
	 * Codes are distinct values from 0 to 7.
	 */
	public final static int E_APP_HIDE = 0;
	public final static int E_APP_LOGOUT = 1;
	public final static int E_LOGOUT = 2;
	public static final int WX_LOADING = 3;
	public static final int E_LOGIN = 4;
	public static final int E_MARK_REFRESH = 5;
	public static final int E_USER_INFO_REFRESH = 6;
	public static final int E_PROJECT_REFRESH = 7;

	private int mEvent;
	private Object mData;

	public MLEvent(int event) {
		mEvent = event;
	}

	public MLEvent(int event, Object data) {
		mEvent = event;
		mData = data;
	}

	public int getEvent() {
		return mEvent;
	}

	public Object getData() {
		return mData;
	}
}
