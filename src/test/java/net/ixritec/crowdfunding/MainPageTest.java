/*
 * Exercises the main page: its three tabs, the ad mask shown once, exit by two back presses, the
 * logged-in "my" tab and the plain item screen. Tabs are checked by text colour and enabled state:
 * the tab in use is orange and disabled. Fragment swaps are detected by which view ids exist in
 * the activity, since each tab's fragment brings its own views. The "my" tab test logs in through
 * LoginTest first, then returns to the visitor state by clearing the session and posting E_LOGOUT.
 */
package net.ixritec.crowdfunding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.db.chart.view.LineChartView;
import com.ypy.eventbus.EventBus;

import java.time.Duration;

import net.ixritec.crowdfunding.activity.CrowdfundingMainActivity;
import net.ixritec.crowdfunding.activity.MainItemActivity;
import net.ixritec.crowdfunding.activity.MainPageActivity;
import net.ixritec.crowdfunding.activity.NewLoginActivity;
import net.ixritec.crowdfunding.activity.UserSettingActivity;
import net.ixritec.crowdfunding.app.MLEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7, 17 and 19: main page tabs, ad page and back key; my page; item screen. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

	private static Activity mainPage() throws Exception {
		return Start.open(new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class));
	}

	/**
	 * A tab's text colour is what marks it as selected.
	 */
	private static int color(Activity main, int id) {
		return ((TextView) main.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void opensOnProjectListAndTabsSwitchFragments() throws Exception {
		Activity main = mainPage();
		int orange = main.getColor(R.color.colorOrange);
		// The middle tab starts selected, so the project list view appears once its fragment is
		// attached.
		Start.waitFor(() -> main.findViewById(R.id.fm_lv_showdata) != null);
		assertFalse(main.findViewById(R.id.amp_rdobtn_middle).isEnabled());
		assertEquals(orange, color(main, R.id.amp_rdobtn_middle));
		main.findViewById(R.id.amp_rdobtn_left).performClick();
		// The left tab replaces the list fragment, so the list view disappears.
		Start.waitFor(() -> main.findViewById(R.id.fm_lv_showdata) == null);
		assertEquals(orange, color(main, R.id.amp_rdobtn_left));
		assertEquals(main.getColor(R.color.colorBlack), color(main, R.id.amp_rdobtn_middle));
		assertFalse(main.findViewById(R.id.amp_rdobtn_left).isEnabled());
		main.findViewById(R.id.amp_rdobtn_right).performClick();
		// No session is saved, so the right tab shows its visitor layout and hides its content
		// view.
		Start.waitFor(() -> main.findViewById(R.id.rl_right_visitor) != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_right_visitor).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.sv_right_content).getVisibility());
		assertTrue(((RadioButton) main.findViewById(R.id.amp_rdobtn_middle)).isEnabled());
	}

	@Test
	public void adPageShowsOnceAndClosesOnItsMask() throws Exception {
		Activity first = mainPage();
		View mask = first.findViewById(R.id.amp_rl_mask);
		assertEquals(View.VISIBLE, mask.getVisibility());
		first.findViewById(R.id.amp_web_mask).performClick();
		assertEquals(View.GONE, mask.getVisibility());
		// A new main page opens with the mask already hidden, so the shown state outlives the
		// activity instance.
		assertEquals(View.GONE, mainPage().findViewById(R.id.amp_rl_mask).getVisibility());
	}

	private static void back(Activity activity) {
		// Both down and up are sent, as a real key press would.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		Activity main = mainPage();
		back(main);
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// Waiting 2100 ms passes the two-second window, so the next press counts as a first press
		// again; resetting the toasts makes the assertion see a new toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		ShadowToast.reset();
		back(main);
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		// A press within the window finishes the activity.
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void myPageShowsInvestmentsMedalsAndHistory() throws Exception {
		// The seeded user logs in so the right tab shows its logged-in content.
		Activity login = LoginTest.login("13800000000", "123456");
		Start.waitFor(login::isFinishing);
		Activity main = mainPage();
		main.findViewById(R.id.amp_rdobtn_right).performClick();
		// The total 11.0 is the sum of the two project amounts, 10.0 and 1.0, checked below.
		Start.waitFor(() -> main.findViewById(R.id.fr_tv_mymoneydata) != null
				&& "11.0".equals(((TextView) main.findViewById(R.id.fr_tv_mymoneydata)).getText().toString()));
		assertEquals("10.0", ((TextView) main.findViewById(R.id.fr_tv_pro1money)).getText().toString());
		assertEquals("1.0", ((TextView) main.findViewById(R.id.fr_tv_pro2money)).getText().toString());
		// The gold and copper medal rows show, and silver is hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.fr_ll_gold).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.fr_ll_silver).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.fr_ll_copper).getVisibility());
		assertNotNull(((android.view.ViewGroup) main.findViewById(R.id.card_wrap)).getChildAt(0));
		assertTrue(((android.view.ViewGroup) main.findViewById(R.id.card_wrap)).getChildAt(0) instanceof LineChartView);
		// The second history picture opens the project page for project 191.
		main.findViewById(R.id.fr_iv_history2).performClick();
		Intent project = shadowOf(main).getNextStartedActivity();
		assertEquals(CrowdfundingMainActivity.class.getName(), project.getComponent().getClassName());
		assertEquals("191", project.getStringExtra("ProjectId"));
		// When logged in, the login text opens settings; after the logout below, the same view
		// opens the login screen.
		main.findViewById(R.id.fr_tv_login).performClick();
		assertEquals(UserSettingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		android.app.Fragment right = main.getFragmentManager().findFragmentById(R.id.amp_ft_fragment);
		// commitNow runs each step at once, so the fragment is detached and reattached before the
		// logout event is posted.
		main.getFragmentManager().beginTransaction().detach(right).commitNow();
		main.getFragmentManager().beginTransaction().attach(right).commitNow();
		LoginTest.setSession("");
		// Posting E_LOGOUT with the session cleared puts the tab back into its visitor state
		// without reopening the page.
		EventBus.getDefault().post(new MLEvent(MLEvent.E_LOGOUT));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_right_visitor).getVisibility());
		main.findViewById(R.id.fr_tv_login).performClick();
		assertEquals(NewLoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void itemScreenShowsTheListItemLayout() throws Exception {
		// Opened with no extras; only the item layout's views are checked.
		Activity item = Start.open(new Intent(RuntimeEnvironment.getApplication(), MainItemActivity.class));
		assertNotNull(item.findViewById(R.id.ami_tv_name));
		assertNotNull(item.findViewById(R.id.ami_btn_invest));
	}
}
