// Stand-in for the Cardboard SDK's CardboardView (the VR device's SDK, which is not served): a
// SurfaceView that draws nothing, keeps its flags and its renderer, and turns a tap into the
// activity's onCardboardTrigger().
package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class CardboardView extends SurfaceView {

	private boolean mAlignmentMarkerEnabled = true;
	private boolean mDistortionCorrectionEnabled = true;
	private boolean mSettingsButtonEnabled = true;
	private boolean mVignetteEnabled = true;
	private boolean mVRMode = true;
	private Object mRenderer;
	private CardboardActivity mTriggerListener;
	private final GestureDetector mTapDetector;

	public CardboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mTriggerListener != null) {
					mTriggerListener.onCardboardTrigger();
				}
				return true;
			}
		});
	}

	void setTriggerListener(CardboardActivity activity) {
		mTriggerListener = activity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mTapDetector.onTouchEvent(event);
		super.onTouchEvent(event);
		return true;
	}

	/**
	 * Takes any object, where the Cardboard SDK accepts only its own renderer types.
	 */
	public void setRenderer(Object renderer) {
		mRenderer = renderer;
	}

	public void setAlignmentMarkerEnabled(boolean enabled) {
		mAlignmentMarkerEnabled = enabled;
	}

	public void setDistortionCorrectionEnabled(boolean enabled) {
		mDistortionCorrectionEnabled = enabled;
	}

	public void setSettingsButtonEnabled(boolean enabled) {
		mSettingsButtonEnabled = enabled;
	}

	public void setVignetteEnabled(boolean enabled) {
		mVignetteEnabled = enabled;
	}

	public void setVRModeEnabled(boolean enabled) {
		mVRMode = enabled;
	}

	public boolean getVRMode() {
		return mVRMode;
	}
}
