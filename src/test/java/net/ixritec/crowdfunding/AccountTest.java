/*
 * Drives the account screens under Robolectric: visitor entry, registration, password reset,
 * SMS-code login and the settings button. Each test opens a screen through Start.open, clicks its
 * views, and then follows the intent the screen started next. The helper next checks that intent's
 * target class before opening it. Once phoneStep has seen a code recorded for a phone, the test
 * reads that SMS code back from BackendServer. The saved session is read and written through
 * LoginTest's preference helpers, and Events records which MLEvent codes a flow posts on the
 * default EventBus.
 */
package net.ixritec.crowdfunding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.ixritec.crowdfunding.activity.FindpwdActivity;
import net.ixritec.crowdfunding.activity.LoginActivity;
import net.ixritec.crowdfunding.activity.MainPageActivity;
import net.ixritec.crowdfunding.activity.NewLoginActivity;
import net.ixritec.crowdfunding.activity.SetInfoActivity;
import net.ixritec.crowdfunding.activity.SignInActivity;
import net.ixritec.crowdfunding.activity.UpdatePwdActivity;
import net.ixritec.crowdfunding.activity.UserSettingActivity;
import net.ixritec.crowdfunding.app.MLApp;
import net.ixritec.crowdfunding.app.MLEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/** Jobs 3, 4, 5, 6 and 18: visitor, register, forgotten password, SMS-code login, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** Collects the events posted on the app's bus. */
	public static class Events {
		/**
		 * Event codes, in the order they were posted while this instance was registered.
		 */
		public final List<Integer> seen = new ArrayList<>();

		/**
		 * The bus calls this for each posted MLEvent while the instance is registered; only the
		 * event's code is kept.
		 */
		public void onEvent(MLEvent event) {
			seen.add(event.getEvent());
		}
	}

	private static Activity open(Class<? extends Activity> cls) throws Exception {
		return Start.open(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Opens the screen the activity started last. */
	private static Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
		// If the screen started nothing, the intent is null and the next line fails with a
		// NullPointerException; a different target fails the assertEquals.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Start.open(intent);
	}

	private static android.view.View popup() {
		// Robolectric keeps the last PopupWindow the app showed; the avatar picker's camera and
		// album options are looked up in its content view.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void visitorClearsSessionAndOpensMainPage() throws Exception {
		// A non-empty session is stored first, so the test can see the visitor button clear it.
		LoginTest.setSession("old");
		Events events = new Events();
		EventBus.getDefault().register(events);
		Activity login = open(NewLoginActivity.class);
		login.findViewById(R.id.anl_btn_visitor).performClick();
		// session() also returns "" for a missing key, so this passes whether the value was
		// emptied or removed.
		assertEquals("", LoginTest.session());
		// Exactly one E_LOGOUT is expected; a second event or a login event would make the lists
		// differ.
		assertEquals(List.of(MLEvent.E_LOGOUT), events.seen);
		assertTrue(login.isFinishing());
		next(login, MainPageActivity.class);
		EventBus.getDefault().unregister(events);
	}

	/**
	 * From a link of the login screen through the phone number screen it opens to the screen
	 * after it, which has sent an SMS code to that phone.
	 */
	private static Activity phoneStep(int link, Class<? extends Activity> numberScreen,
			Class<? extends Activity> codeScreen, String phone) throws Exception {
		Activity login = open(NewLoginActivity.class);
		login.findViewById(link).performClick();
		Activity number = next(login, numberScreen);
		((EditText) number.findViewById(R.id.af_et_num)).append(phone);
		// Asking for a code is what starts the next screen, so next is called right after the
		// click.
		number.findViewById(R.id.af_btn_getcode).performClick();
		Activity next = next(number, codeScreen);
		// Waits until BackendServer holds a code for this phone, so callers can read it with
		// smsCode without getting null.
		Start.waitFor(() -> BackendServer.smsCode(phone) != null);
		return next;
	}

	private static Activity signUp(String phone) throws Exception {
		return phoneStep(R.id.anl_tv_signin, SignInActivity.class, SetInfoActivity.class, phone);
	}

	private static void fill(Activity info, String code) {
		((EditText) info.findViewById(R.id.asinfo_et_setpwd)).append("abcdef");
		((EditText) info.findViewById(R.id.asinfo_et_name)).append("新人");
		((EditText) info.findViewById(R.id.asinfo_et_getcode)).append(code);
	}

	@Test
	public void registerWithCameraAvatarThenLogIn() throws Exception {
		Activity info = signUp("13900000000");
		assertFalse(info.findViewById(R.id.al_btn_check).isClickable());
		// Tapping the avatar area shows the popup with camera and album options.
		info.findViewById(R.id.asinfo_rl_pic).performClick();
		ShadowActivity shadow = shadowOf(info);
		popup().findViewById(R.id.p_tv_takepic).performClick();
		// The camera request is answered with RESULT_OK and an 8x8 bitmap under the "data" extra,
		// the shape a camera thumbnail result takes.
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadow.receiveResult(camera, Activity.RESULT_OK, photo);
		// A second pick, from the album, is cancelled; the test then goes on expecting the camera
		// avatar to count.
		info.findViewById(R.id.asinfo_rl_pic).performClick();
		popup().findViewById(R.id.p_tv_picalbum).performClick();
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		fill(info, BackendServer.smsCode("13900000000"));
		// Submit becomes clickable once password, name and code are filled.
		assertTrue(info.findViewById(R.id.asinfo_btn_submit).isClickable());
		info.findViewById(R.id.asinfo_btn_submit).performClick();
		// After the registration success toast, the screen is expected to have started the login
		// screen.
		Start.waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		next(info, NewLoginActivity.class);
		// The new account logs in with the password that fill typed, and a session must then be
		// saved.
		Activity login = LoginTest.login("13900000000", "abcdef");
		Start.waitFor(login::isFinishing);
		assertFalse(LoginTest.session().isEmpty());
	}

	@Test
	public void registerWithoutAvatarOrWithWrongCodeIsRefused() throws Exception {
		Activity info = signUp("13900000001");
		// The typed code always differs from the one sent: if BackendServer sent "000000" the test
		// types "111111", otherwise "000000".
		fill(info, "000000".equals(BackendServer.smsCode("13900000001")) ? "111111" : "000000");
		info.findViewById(R.id.asinfo_btn_submit).performClick();
		// With no avatar set, the screen refuses at once, before any request, so no wait is
		// needed.
		assertEquals("未设置头像", ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.asinfo_rl_pic).performClick();
		popup().findViewById(R.id.p_tv_picalbum).performClick();
		Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
		// The album request must be an ACTION_GET_CONTENT intent; it is answered with a file Uri
		// to a three-byte temp file.
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		java.io.File picture = java.io.File.createTempFile("avatar", ".png");
		java.nio.file.Files.write(picture.toPath(), new byte[] {1, 2, 3});
		shadowOf(info).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.fromFile(picture)));
		info.findViewById(R.id.asinfo_btn_submit).performClick();
		// With an avatar set, the wrong code now reaches the server, and its code-error message is
		// awaited.
		Start.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void forgottenPasswordIsReplacedThroughSmsCode() throws Exception {
		String phone = "13800000001";
		Activity update = phoneStep(R.id.anl_tv_forgotpwd, FindpwdActivity.class, UpdatePwdActivity.class, phone);
		Button submit = update.findViewById(R.id.aup_btn_submit);
		((EditText) update.findViewById(R.id.aup_et_getcode)).append(BackendServer.smsCode(phone));
		((EditText) update.findViewById(R.id.aup_et_setpwd)).append("newpass");
		((EditText) update.findViewById(R.id.aup_et_setpwd1)).append("newpas");
		// The confirmation holds "newpas", one letter short of "newpass", so submit stays
		// unclickable; appending "s" makes both fields equal and enables it.
		assertFalse(submit.isClickable());
		((EditText) update.findViewById(R.id.aup_et_setpwd1)).append("s");
		assertTrue(submit.isClickable());
		submit.performClick();
		Start.waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		next(update, NewLoginActivity.class);
		// The seeded password "123456" must now fail with the wrong-password toast.
		LoginTest.login(phone, "123456");
		Start.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		Activity again = LoginTest.login(phone, "newpass");
		Start.waitFor(again::isFinishing);
	}

	@Test
	public void smsCodeLoginAfterVisitorFillsUserAndPostsLogin() throws Exception {
		// The visitor button empties any saved session, so this login starts from the visitor
		// state.
		open(NewLoginActivity.class).findViewById(R.id.anl_btn_visitor).performClick();
		Events events = new Events();
		// Registered only after the visitor click, so that click's E_LOGOUT is not recorded and
		// only E_LOGIN is expected.
		EventBus.getDefault().register(events);
		Activity login = open(LoginActivity.class);
		Button check = login.findViewById(R.id.al_btn_check);
		// Pressing get-code with an empty phone field only shows the prompt toast.
		check.performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		EditText phone = login.findViewById(R.id.edt_id);
		phone.append("13800000000");
		check.performClick();
		// The button switching to its retry label is taken as the sign that the code was sent.
		Start.waitFor(() -> "重新获取".equals(check.getText().toString()));
		EditText code = login.findViewById(R.id.edt_pw);
		code.append(BackendServer.smsCode("13800000000"));
		shadowOf(login).setCurrentFocus(code);
		login.findViewById(R.id.al_btn_login).performClick();
		Start.waitFor(login::isFinishing);
		String session = MLApp.getInstance().user.getSession();
		assertFalse(session.isEmpty());
		// The session held by the app's user and the one saved in preferences must be the same
		// value.
		assertEquals(session, LoginTest.session());
		assertEquals(List.of(MLEvent.E_LOGIN), events.seen);
		EventBus.getDefault().unregister(events);
	}

	@Test
	public void settingsExitWhenLoggedInAndLoginWhenNot() throws Exception {
		// When logged in, settings shows the exit label; clicking it clears the session and opens
		// the main page.
		LoginTest.setSession("s-1");
		Activity settings = open(UserSettingActivity.class);
		Button button = settings.findViewById(R.id.btn_setting);
		assertEquals(settings.getString(R.string.exit), button.getText().toString());
		button.performClick();
		assertEquals("", LoginTest.session());
		next(settings, MainPageActivity.class);
		// The session is now empty, so a fresh settings screen shows the login label and opens the
		// login screen.
		Activity visitor = open(UserSettingActivity.class);
		TextView loginButton = visitor.findViewById(R.id.btn_setting);
		assertEquals(visitor.getString(R.string.login), loginButton.getText().toString());
		loginButton.performClick();
		next(visitor, NewLoginActivity.class);
	}
}
