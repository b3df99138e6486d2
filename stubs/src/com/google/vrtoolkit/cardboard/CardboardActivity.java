// Stand-in for the Cardboard SDK's CardboardActivity (the VR device's SDK, which is not served):
// an Activity that a CardboardView reports its trigger to.
package com.google.vrtoolkit.cardboard;

import android.app.Activity;

public class CardboardActivity extends Activity {

	public void setCardboardView(CardboardView cardboardView) {
		cardboardView.setTriggerListener(this);
	}

	/** Called when the viewer's trigger is pressed; here, when the view is tapped. */
	public void onCardboardTrigger() {
	}
}
