/*
 * Holds one shared User for the app. getInstance creates it lazily under the class lock.
 * fromJSONString parses the text and passes it to fromJSONObject. That method replaces the session
 * and swaps in newly built project and medal lists, but overwrites the cash sums slot by slot.
 */
package net.ixritec.crowdfunding.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user, one instance for the app; filled from the login result and from the
 * user/my reply. Keys that are absent keep the current values.
 */
public class User {

	private static User mInstance;

	private String session = "";
	private ArrayList<Project> projects = new ArrayList<>();
	/**
	 * Always twelve slots. A reply array writes only its first twelve entries, and slots past a
	 * shorter array keep their earlier values. For example, a five-entry array updates slots 0 to
	 * 4.
	 */
	private float[] sumcashes = new float[12];
	private ArrayList<Medal> medals = new ArrayList<>();

	private static final String SESSION = "session";
	private static final String PROJECTS = "projects";
	private static final String SUMCASHES = "sumcashes";
	private static final String MEDALS = "medals";

	/**
	 * synchronized keeps two threads from each creating an instance on first use.
	 */
	public static synchronized User getInstance() {
		if (mInstance == null) {
			mInstance = new User();
		}
		return mInstance;
	}

	public void fromJSONString(String info) {
		try {
			fromJSONObject(new JSONObject(info));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void fromJSONObject(JSONObject json) {
		try {
			if (json.has(SESSION)) {
				session = json.getString(SESSION);
			}
			if (json.has(PROJECTS)) {
				JSONArray array = json.getJSONArray(PROJECTS);
				ArrayList<Project> list = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					Project project = new Project();
					project.fromJSONObject(array.getJSONObject(i));
					list.add(project);
				}
				// The list is built first and swapped in afterwards, so a JSONException partway
				// through keeps the old list. Keys handled before the failure keep their new
				// values.
				projects = list;
			}
			if (json.has(SUMCASHES)) {
				JSONArray array = json.getJSONArray(SUMCASHES);
				for (int i = 0; i < array.length() && i < sumcashes.length; i++) {
					// A non-numeric entry throws here and ends the merge. The slots before it are
					// already written.
					sumcashes[i] = (float) array.getDouble(i);
				}
			}
			if (json.has(MEDALS)) {
				JSONArray array = json.getJSONArray(MEDALS);
				ArrayList<Medal> list = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					Medal medal = new Medal();
					medal.fromJSONObject(array.getJSONObject(i));
					list.add(medal);
				}
				medals = list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getSession() {
		return session;
	}

	public ArrayList<Project> getProjects() {
		return projects;
	}

	public float[] getSumcashes() {
		return sumcashes;
	}

	public ArrayList<Medal> getMedals() {
		return medals;
	}
}
