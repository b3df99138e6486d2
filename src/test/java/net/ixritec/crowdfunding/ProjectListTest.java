package net.ixritec.crowdfunding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.ixritec.crowdfunding.activity.CrowdfundingMainActivity;
import net.ixritec.crowdfunding.activity.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: the project list shows the server's projects and opens the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class ProjectListTest {

	static ListView projectList(Activity main) throws Exception {
		Start.waitFor(() -> main.findViewById(R.id.fm_lv_showdata) != null
				&& ((ListView) main.findViewById(R.id.fm_lv_showdata)).getAdapter().getCount() == 3
				&& ((ListView) main.findViewById(R.id.fm_lv_showdata)).getChildCount() > 0);
		return main.findViewById(R.id.fm_lv_showdata);
	}

	static Activity mainPage() throws Exception {
		Activity main = Start.open(new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class));
		main.findViewById(R.id.amp_rdobtn_middle).performClick();
		return main;
	}

	@Test
	public void listsServerProjectsAndOpensTheTappedOne() throws Exception {
		Activity main = mainPage();
		View item = projectList(main).getChildAt(0);
		assertEquals("星际归途", ((TextView) item.findViewById(R.id.ami_tv_name)).getText().toString());
		LinearLayout tags = item.findViewById(R.id.ami_ll_tags);
		assertEquals(3, tags.getChildCount());
		assertEquals("科幻", ((TextView) tags.getChildAt(0)).getText().toString());
		item.findViewById(R.id.ami_iv_wow).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CrowdfundingMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("190", next.getStringExtra("ProjectId"));
	}
}
