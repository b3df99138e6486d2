/*
 * Logs in by password on the login screen and checks where that leads. It also offers helpers the
 * other tests reuse: login fills and clicks the form without waiting, so callers wait for the
 * screen to finish or for a toast. setSession and session write and read the "session" preference
 * the app keeps.
 */
package net.ixritec.crowdfunding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.way.util.PreferenceUtils;

import net.ixritec.crowdfunding.activity.MainPageActivity;
import net.ixritec.crowdfunding.activity.NewLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 2: password login against the stand-in backend's seeded user. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	static Activity login(String phone, String password) throws Exception {
		Activity activity = Start.open(new Intent(RuntimeEnvironment.getApplication(), NewLoginActivity.class));
		EditText name = activity.findViewById(R.id.anl_et_loginname);
		EditText pwd = activity.findViewById(R.id.anl_et_loginpwd);
		Button button = activity.findViewById(R.id.anl_btn_login);
		name.append(phone);
		// With only the phone typed, the login button must stay unclickable.
		assertFalse(button.isClickable());
		// Focus moves to the password field before it is typed into, as a user would do; only then
		// must the button become clickable.
		shadowOf(activity).setCurrentFocus(pwd);
		pwd.append(password);
		assertTrue(button.isClickable());
		button.performClick();
		return activity;
	}

	static void setSession(String session) {
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "session", session);
	}

	static String session() {
		// A missing session reads as "", the same as a cleared one.
		return PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "session", "");
	}

	@Test
	public void seededUserLogsInAndLandsOnMainPage() throws Exception {
		Activity activity = login("13800000000", "123456");
		// A successful login finishes the login screen, starts the main page and saves a session.
		Start.waitFor(() -> activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(session().isEmpty());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndSavesNothing() throws Exception {
		login("13800000000", "654321");
		// The refusal comes from the server, so its toast is waited for; no session may be saved.
		Start.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", session());
	}
}
