/*
 * Each case runs the manifest's launcher through Start.launch(), which idles the main looper for 4
 * s and builds whatever activity the splash started, then checks that activity's class.
 */
package net.ixritec.crowdfunding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import com.way.util.PreferenceUtils;

import net.ixritec.crowdfunding.activity.MainPageActivity;
import net.ixritec.crowdfunding.activity.NewLoginActivity;
import net.ixritec.crowdfunding.activity.splashScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
		// Stored before launch() is called; Robolectric gives each test a fresh application, so
		// the first test starts with no session saved.
		PreferenceUtils.setPrefString(context, "session", "s-1");
		assertEquals(MainPageActivity.class, Start.launch().getClass());
	}

	@Test
	public void backBeforeTheDelayOpensNothing() {
		ActivityController<splashScreen> splash = Robolectric.buildActivity(splashScreen.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		// Idles for the same 4 s that launch() waits, so any start the splash had delayed would
		// have run by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
