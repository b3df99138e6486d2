/*
 * Checks how MainListBean and Users read and write JSON, with no screens involved: each bean is
 * filled with fromJSONString, read through its getters, and written back with toJSONObject for
 * comparison.
 */
package net.ixritec.crowdfunding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import net.ixritec.crowdfunding.bean.MainListBean;
import net.ixritec.crowdfunding.bean.Users;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 20: the list and achievement beans read and write JSON as their code says. */
@RunWith(RobolectricTestRunner.class)
public class BeanTest {

	@Test
	public void mainListBeanRoundTripsAndLeavesOutBlankFields() throws Exception {
		MainListBean bean = new MainListBean();
		// Numeric JSON values for id and status come back as strings.
		bean.fromJSONString("{\"id\":190,\"name\":\"星际归途\",\"tags\":\"科幻,冒险\",\"status\":0,\"starhot\":\"90\"}");
		assertEquals("190", bean.getId());
		assertEquals("0", bean.getStatus());
		// Keys absent from a later parse keep their earlier values, so the tags survive.
		bean.fromJSONString("{\"name\":\"江湖夜雨\"}");
		assertEquals("科幻,冒险", bean.getTags());
		JSONObject out = bean.toJSONObject();
		assertEquals("江湖夜雨", out.getString("name"));
		assertEquals("90", out.getString("starhot"));
		// A field never set is left out of the output rather than written empty.
		assertFalse(out.has("actor"));
		// Unparseable input leaves every field as it was.
		bean.fromJSONString("not json");
		assertEquals("江湖夜雨", bean.getName());
	}

	@Test
	public void usersReadsTwelveMonthsAndSharesTheImageKey() throws Exception {
		Users users = new Users();
		users.fromJSONString("{\"name\":\"金牌\",\"id\":\"3\",\"image\":\"a.png\",\"sumcashes\":[5,6,7]}");
		// The three monthly sums given are padded with zeros to twelve.
		assertArrayEquals(new int[] {5, 6, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0}, users.getData());
		assertEquals("a.png", users.getLevelImage());
		assertEquals("a.png", users.getHistoryImage());
		users.setLevelImage("level.png");
		JSONObject out = users.toJSONObject();
		// The written "image" stays "a.png", so setLevelImage does not change the value
		// toJSONObject writes.
		assertEquals("a.png", out.getString("image"));
		assertEquals("金牌", out.getString("name"));
		Users back = new Users();
		back.fromJSONString(out.toString());
		assertArrayEquals(users.getData(), back.getData());
		// A bean that never read JSON has no data array.
		assertNull(new Users().getData());
	}
}
