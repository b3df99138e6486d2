/*
 * Drives the project page and the screens it opens, using BackendServer's project data. page opens
 * the page for a project id and waits until its loading view is gone, so fields are filled before
 * any assertion. Tests that need a user call logIn first, which saves a session for another seeded
 * phone through the login screen. Sections appear per project, so each test picks the id its case
 * needs: 190, 191, 206 or 999.
 */
package net.ixritec.crowdfunding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import net.ixritec.crowdfunding.activity.CrowdfundingMainActivity;
import net.ixritec.crowdfunding.activity.DerivativeActivity;
import net.ixritec.crowdfunding.activity.InvestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 to 15: project page, forecast, story and character votes, invest, derivatives. */
@RunWith(RobolectricTestRunner.class)
public class ProjectPageTest {

	private static void logIn() throws Exception {
		Activity login = LoginTest.login("13800000002", "123456");
		Start.waitFor(login::isFinishing);
	}

	private static Activity page(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrowdfundingMainActivity.class);
		Activity page = Start.open(intent.putExtra("ProjectId", id));
		// The loading view is gone both when the page is filled and when the request failed, as
		// the id 999 case shows.
		Start.waitFor(() -> page.findViewById(R.id.loading).getVisibility() == View.GONE);
		return page;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsProjectAndOnlyTheSectionsTheServerEnables() throws Exception {
		Activity page = page("190");
		assertEquals("星际归途", text(page, R.id.acm_tv_name));
		assertEquals("王导", text(page, R.id.acm_tv_director));
		assertEquals("5000万", text(page, R.id.acm_tv_cash));
		assertEquals("100万(众筹总金额的2%)", text(page, R.id.acm_tv_cash_pay));
		assertEquals(3, ((LinearLayout) page.findViewById(R.id.acm_ll_tags)).getChildCount());
		// Project 190 enables all five section buttons.
		for (int id : new int[] {R.id.acm_btn_0, R.id.acm_btn_1, R.id.acm_btn_2, R.id.acm_btn_3, R.id.acm_btn_4}) {
			assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
		}
		assertEquals("飞船模型", text(page, R.id.acm_tv_product_name));
		page.findViewById(R.id.acm_btn_4).performClick();
		ScrollView scroll = page.findViewById(R.id.acm_sv_content);
		// Tapping the fifth section button scrolls the content; the test waits for the scroll
		// position to move.
		Start.waitFor(() -> scroll.getScrollY() > 0);
		page.findViewById(R.id.acm_iv_back).performClick();
		assertTrue(page.isFinishing());
		// As Android would: a finished page is destroyed and no longer hears E_PROJECT_REFRESH.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(page);

		Activity plain = page("191");
		// Project 191 hides the first section button and the fifth section layout.
		assertEquals(View.GONE, plain.findViewById(R.id.acm_btn_0).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.acm_ll_5).getVisibility());
		// An unknown id ends in the network error toast instead of a filled page.
		page("999");
		assertEquals(plain.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forecastIsSentAndShownAsMyGuess() throws Exception {
		logIn();
		Activity page = page("190");
		page.findViewById(R.id.acm_btn_forecast).performClick();
		// An empty forecast is refused on the screen, and the loading view never shows.
		assertEquals("请输入预测金额", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
		((EditText) page.findViewById(R.id.acm_et_forecast)).append("12000");
		page.findViewById(R.id.acm_btn_forecast).performClick();
		Start.waitFor(() -> "预测成功".equals(ShadowToast.getTextOfLatestToast()));
		// After success, the entry form hides, the guess row shows, and the amount carries the 万
		// unit.
		assertEquals(View.VISIBLE, page.findViewById(R.id.acm_ll_forecast_me).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.acm_rl_forecast_do).getVisibility());
		assertEquals("12000万", text(page, R.id.acm_tv_forecast_me));
	}

	@Test
	public void storyVoteShowsServerMessage() throws Exception {
		logIn();
		Activity page = page("190");
		LinearLayout stories = page.findViewById(R.id.acm_ll_story);
		// The first story's vote button is disabled, so the second story is voted for.
		assertFalse(stories.getChildAt(0).findViewById(R.id.is_btn).isEnabled());
		assertEquals("第二幕", ((TextView) stories.getChildAt(1).findViewById(R.id.is_tv_name)).getText().toString());
		stories.getChildAt(1).findViewById(R.id.is_btn).performClick();
		Start.waitFor(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void characterVoteRefreshesCountsAndMyVotes() throws Exception {
		logIn();
		Activity page = page("190");
		LinearLayout first = (LinearLayout) ((LinearLayout) page.findViewById(R.id.acm_ll_character)).getChildAt(0);
		// Row children are found by position: index 2 is the vote count text and index 3 the vote
		// button.
		TextView count = (TextView) first.getChildAt(2);
		// The count is parsed after removing its prefix, so the test works with whatever count the
		// server starts with.
		int before = Integer.parseInt(count.getText().toString().replace("已得票：", ""));
		first.getChildAt(3).performClick();
		Start.waitFor(() -> count.getText().toString().equals("已得票：" + (before + 1)));
		TextView mine = page.findViewById(R.id.acm_tv_myticket);
		// After this one vote, the remaining count shows 9.
		assertEquals("我的投票：舰长1票，机械师0票，领航员0票（剩余9票）", mine.getText().toString());
		Spanned spans = (Spanned) mine.getText();
		// Four parts of the text carry a colour span.
		assertEquals(4, spans.getSpans(0, spans.length(), ForegroundColorSpan.class).length);
	}

	@Test
	public void investNeedsLoginAndRefreshesTheProjectPage() throws Exception {
		Activity visitorPage = page("190");
		// A visitor's invest click shows the not-logged-in toast.
		visitorPage.findViewById(R.id.acm_btn_cash).performClick();
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		logIn();
		Activity page = page("190");
		// The page shows its investment total as "N万元".
		String before = text(page, R.id.acm_tv_investment_cash);
		page.findViewById(R.id.acm_btn_cash).performClick();
		Activity invest = Start.open(shadowOf(page).getNextStartedActivity());
		assertEquals(InvestActivity.class, invest.getClass());
		Start.waitFor(() -> "10万".equals(text(invest, R.id.ai_tv_gold_cash)));
		assertEquals("首映礼门票两张，片尾鸣谢", text(invest, R.id.ai_tv_gold_description));
		Button gold = invest.findViewById(R.id.ai_btn_gold);
		assertTrue(gold.isEnabled());
		gold.performClick();
		// showedToast checks every toast shown so far, not only the latest one.
		Start.waitFor(() -> ShadowToast.showedToast("投资成功"));
		assertTrue(invest.isFinishing());
		// For example, "120万元" before gives 130, so "130万元" is expected once the project page
		// refreshes.
		int cash = Integer.parseInt(before.replace("万元", "")) + 10;
		Start.waitFor(() -> (cash + "万元").equals(text(page, R.id.acm_tv_investment_cash)));

		Activity closed = Start.open(new Intent(RuntimeEnvironment.getApplication(), InvestActivity.class)
				.putExtra("ProjectId", "191"));
		Start.waitFor(() -> "8万".equals(text(closed, R.id.ai_tv_gold_cash)));
		// Project 191's invest screen still shows the gold amount but disables its button.
		assertFalse(closed.findViewById(R.id.ai_btn_gold).isEnabled());
	}

	@Test
	public void derivativePanelOpensOnlyForProject206() throws Exception {
		Activity other = page("190");
		other.findViewById(R.id.rl_derivative).performClick();
		// For project 190, a tap on the derivative panel starts no activity.
		assertNull(shadowOf(other).getNextStartedActivity());
		Activity panda = page("206");
		panda.findViewById(R.id.rl_derivative).performClick();
		// For project 206, the same tap starts the derivative screen, whose back view finishes it.
		Activity derivative = Start.open(shadowOf(panda).getNextStartedActivity());
		assertEquals(DerivativeActivity.class, derivative.getClass());
		derivative.findViewById(R.id.ad_iv_back).performClick();
		assertTrue(derivative.isFinishing());
	}
}
