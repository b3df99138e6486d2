package net.ixritec.crowdfunding.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A medal the server gave the user, known by its name.
 */
public class Medal {

	private String name = "";

	private static final String NAME = "name";

	public void fromJSONObject(JSONObject json) {
		try {
			// Without a "name" key, the medal keeps its empty name.
			if (json.has(NAME)) {
				name = json.getString(NAME);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getName() {
		return name;
	}
}
