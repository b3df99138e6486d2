package net.ixritec.crowdfunding;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import com.way.util.PreferenceUtils;

import net.ixritec.crowdfunding.activity.MainPageActivity;
import net.ixritec.crowdfunding.activity.NewLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the splash screen leads to login, or to the main page when a session is saved. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void withoutSessionLandsOnLogin() throws Exception {
		assertEquals(NewLoginActivity.class, Start.launch().getClass());
	}

	@Test
	public void withSessionLandsOnMainPage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceUtils.setPrefString(context, "session", "s-1");
		assertEquals(MainPageActivity.class, Start.launch().getClass());
	}
}
