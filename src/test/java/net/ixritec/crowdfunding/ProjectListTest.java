/*
 * Checks the project list on the main page against the three projects from BackendServer: row
 * contents, status text, the detail toggle, the invest button's login check and search.
 * projectList is the shared entry: it waits until the adapter holds three entries and at least one
 * row is laid out, so tests can read rows with getChildAt. Rows that may not be laid out are built
 * with the adapter's getView instead.
 */
package net.ixritec.crowdfunding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.way.util.PreferenceUtils;

import net.ixritec.crowdfunding.activity.CrowdfundingMainActivity;
import net.ixritec.crowdfunding.activity.InvestActivity;
import net.ixritec.crowdfunding.activity.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 and 9: the project list shows the server's projects, opens the one tapped, searches. */
@RunWith(RobolectricTestRunner.class)
public class ProjectListTest {

	static ListView projectList(Activity main) throws Exception {
		// A count of three alone is not enough, because getChildAt(0) needs a laid-out row; hence
		// the child count check.
		Start.waitFor(() -> main.findViewById(R.id.fm_lv_showdata) != null
				&& ((ListView) main.findViewById(R.id.fm_lv_showdata)).getAdapter().getCount() == 3
				&& ((ListView) main.findViewById(R.id.fm_lv_showdata)).getChildCount() > 0);
		return main.findViewById(R.id.fm_lv_showdata);
	}

	static Activity mainPage() throws Exception {
		return Start.open(new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class));
	}

	@Test
	public void listsServerProjectsAndOpensTheTappedOne() throws Exception {
		Activity main = mainPage();
		View item = projectList(main).getChildAt(0);
		assertEquals("星际归途", ((TextView) item.findViewById(R.id.ami_tv_name)).getText().toString());
		LinearLayout tags = item.findViewById(R.id.ami_ll_tags);
		// The tag row of the first project holds three child views.
		assertEquals(3, tags.getChildCount());
		assertEquals("科幻", ((TextView) tags.getChildAt(0)).getText().toString());
		// Tapping the row's picture opens the project page, with the id passed as the string extra
		// "ProjectId".
		item.findViewById(R.id.ami_iv_wow).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CrowdfundingMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("190", next.getStringExtra("ProjectId"));
	}

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	@Test
	public void itemsShowStatusHotValuesAndToggleDetails() throws Exception {
		ListView list = projectList(mainPage());
		View raising = list.getChildAt(0);
		assertEquals("众筹中", text(raising, R.id.ami_tv_state));
		assertEquals("90", text(raising, R.id.ami_tv_showstarhot));
		assertEquals("92", text(raising, R.id.ami_tv_showtopichot));
		// The second row may not be laid out, so its view is built straight from the adapter.
		View finished = list.getAdapter().getView(1, null, list);
		assertEquals("已结束", text(finished, R.id.ami_tv_state));
		View details = raising.findViewById(R.id.ami_rl_gone);
		// Each tap on the arrow toggles the detail area: the first tap shows it and the second
		// hides it.
		raising.findViewById(R.id.ami_iv_down).performClick();
		assertEquals(View.VISIBLE, details.getVisibility());
		raising.findViewById(R.id.ami_iv_down).performClick();
		assertEquals(View.GONE, details.getVisibility());
	}

	@Test
	public void investButtonNeedsLogin() throws Exception {
		Activity main = mainPage();
		View item = projectList(main).getChildAt(0);
		item.findViewById(R.id.ami_btn_invest).performClick();
		// With no session saved, the invest button shows the not-logged-in toast.
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		// Any non-empty session value lets the same button start the invest screen for project
		// 190.
		PreferenceUtils.setPrefString(main, "session", "s-1");
		item.findViewById(R.id.ami_btn_invest).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(InvestActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("190", next.getStringExtra("ProjectId"));
	}

	@Test
	public void searchReplacesListWithMatchesAndNeedsText() throws Exception {
		Activity main = mainPage();
		ListView list = projectList(main);
		EditText search = main.findViewById(R.id.fm_et_search);
		// Searching with an empty field shows a prompt toast.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入检索信息", ShadowToast.getTextOfLatestToast());
		search.append("江湖");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Searching for "江湖" replaces the three entries with the single match.
		Start.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("江湖夜雨", text(list.getAdapter().getView(0, null, list), R.id.ami_tv_name));
	}
}
