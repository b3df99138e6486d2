/*
 * Holds the star section of a project and its list of MStar entries, filled from JSON.
 * fromJSONObject reads disable as a number, rebuilds the list from "stars", and copies the
 * remaining string and boolean keys. Each MStar element parses its own JSON object. Errors are
 * printed and stop the parse at the failing key, and earlier assignments remain.
 */
package net.ixritec.crowdfunding.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Star implements Serializable {
	private boolean disable = false;
	private ArrayList<MStar> mStar = new ArrayList<Star.MStar>();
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
			// disable arrives as a number: 0 gives false and any other integer gives true, so 2 or
			// -1 both disable.
			if (json.has("disable")) {
				int num = json.getInt("disable");
				if (num == 0) {
					disable = false;
				} else {
					disable = true;
				}
			}
			
			if(json.has("stars")){
				JSONArray array=json.getJSONArray("stars");
				int num = array.length();
				// The list is emptied before it is refilled, so the JSON replaces earlier entries
				// instead of adding to them. An empty array leaves the list empty.
				mStar.clear();
				if (num > 0) {
					for (int i = 0; i < num; i++) {
						MStar mp = new MStar();
						// A failure inside MStar's own parse is caught there, and that entry is
						// still added. A non-object element makes getJSONObject throw here, which
						// leaves the list holding only the entries before it.
						mp.fromJSONObject(array.getJSONObject(i));
						mStar.add(mp);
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

	public ArrayList<MStar> getmStar() {
		return mStar;
	}

	public static class MStar implements Serializable {
		public boolean click = false;
		public String name = "";
		public String description = "";
		public String img = "";
		public String price = "";

		
		public void fromJSONString(String info) {
			try {
				JSONObject json = new JSONObject(info);
				fromJSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		/**
		 * The JSON key "image" is stored in img. price is not read, so it stays "" unless set
		 * directly.
		 */
		public void fromJSONObject(JSONObject json) {
			try {			
				if (json.has("name")) {
					name = json.getString("name");
				}
				if (json.has("click")) {
					click = json.getBoolean("click");
				}
				if (json.has("description")) {
					description = json.getString("description");
				}


				if (json.has("image")) {
					img = json.getString("image");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	

}
