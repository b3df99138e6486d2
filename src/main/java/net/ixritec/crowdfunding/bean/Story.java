/*
 * Holds the story section of a project and its list of MStory stages, filled from JSON.
 * fromJSONObject maps disable from a number to a boolean, rebuilds the list from the "stories"
 * array, and copies the click, description, role_description and image keys. Each MStory reads its
 * id, click flag, stage and date strings from its own object. JSON errors are printed and end the
 * parse at the failing key, and values set before it are kept.
 */
package net.ixritec.crowdfunding.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Story implements Serializable {
	private boolean disable = false;
	private ArrayList<MStory> mStory = new ArrayList<Story.MStory>();
	private boolean click = false;
	private String description = "";
	private String role_description = "";
	private String image = "";
	private int sex = 0;
	private String mobile="";
	private String head="";
	public void fromJSONString(String info) {
		try {
			JSONObject json = new JSONObject(info);
			fromJSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void fromJSONObject(JSONObject json) {
		try {
			// Only 0 counts as enabled. Any other integer, for example 1 or 3, sets disable to
			// true.
			if (json.has("disable")) {
				int num = json.getInt("disable");
				if (num == 0) {
					disable = false;
				} else {
					disable = true;
				}
			}
			
			if(json.has("stories")){
				JSONArray array=json.getJSONArray("stories");
				int num = array.length();
				// Clearing first makes the "stories" array replace the earlier stages completely.
				// When the key is absent, the old list is kept unchanged.
				mStory.clear();
				if (num > 0) {
					for (int i = 0; i < num; i++) {
						MStory mp = new MStory();
						// A non-object element throws out of this loop and skips the keys that
						// follow. Errors inside MStory's own parse are caught there, and that
						// stage is still added with whatever fields it managed to read.
						mp.fromJSONObject(array.getJSONObject(i));
						mStory.add(mp);
					}
				}
			}

			if (json.has("click")) {
				click = json.getBoolean("click");
			}

			if (json.has("description")) {
				description = json.getString("description");
			}

			if (json.has("role_description")) {
				role_description = json.getString("role_description");
			}

			if (json.has("image")) {
				image = json.getString("image");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRole_description() {
		return role_description;
	}

	public boolean isClick() {
		return click;
	}

	public String getImage() {
		return image;
	}

	public ArrayList<MStory> getmStory() {
		return mStory;
	}

	public static class MStory implements Serializable {
		public long id = 0;
		public boolean click = false;
		public String stage = "";
		public String startdate="";
		public String enddate="";
		
		public void fromJSONString(String info) {
			try {
				JSONObject json = new JSONObject(info);
				fromJSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		/**
		 * startdate and enddate are kept as the raw strings from the JSON and are not parsed or
		 * checked.
		 */
		public void fromJSONObject(JSONObject json) {
			try {
				if (json.has("id")) {
					id = json.getLong("id");
				}
				
				if (json.has("click")) {
					click = json.getBoolean("click");
				}
				
				if (json.has("stage")) {
					stage = json.getString("stage");
				}
				
				if (json.has("startdate")) {
					startdate = json.getString("startdate");
				}
				
				if (json.has("enddate")) {
					enddate = json.getString("enddate");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

    }
	

	

}
