/*
 * Serializable holder filled from a JSON object: a disable flag, a list of nested MCharacter
 * entries rebuilt from the "characters" array, and several strings. Each key is copied only when
 * present, so absent keys keep their earlier or default values. A JSONException prints its stack
 * trace and ends parsing at the failing key, keeping every field set before it.
 */
package net.ixritec.crowdfunding.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Character implements Serializable{

    /**
     * Stays false unless the parsed JSON has a "disable" key.
     */
    private boolean disable = false;

    private ArrayList<MCharacter> mCharacter = new ArrayList<MCharacter>();

    
    private boolean click = false;

	private String description = "";

    private String role_description = "";
	private String image = "";
	private String mylefttickets = "";
    private int sex = 0;
    private String mobile = "";
	private String head = "";

    /**
     * Parses the text and delegates; malformed text leaves every field unchanged.
     */
    public void fromJSONString(String jsons) {
        try {
            JSONObject o = new JSONObject(jsons);
            fromJSONObject(o);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void fromJSONObject(JSONObject o) {
        try {
            if (o.has("disable")) {
                // Any non-zero integer counts as disabled; for example 2 gives true. A non-numeric
                // value throws, and the keys after it are skipped.
                if (o.getInt("disable") == 0) {
                    this.disable = false;
                } else {
                    this.disable = true;
                }
            }
            // The list is cleared only when the key is present, so a reply without "characters"
            // keeps the old entries, and an empty array empties the list.
            if(o.has("characters")){
                JSONArray a = o.getJSONArray("characters");
                int num = a.length();
                mCharacter.clear();
                if (num > 0) {
                    // If an element is not an object, getJSONObject throws, the loop stops, and
                    // only the entries added before it remain.
                    for (int i = 0; i < num; i++) {
                        MCharacter mp = new MCharacter();
                        mp.fromJSONObject(a.getJSONObject(i));
                        mCharacter.add(mp);
                    }
                }
            }
            // getBoolean accepts a JSON boolean or the strings "true" and "false"; any other value
            // throws and skips the remaining keys.
            if(o.has("click")){
            	click = o.getBoolean("click");
            }
            if(o.has("description")){
            	description = o.getString("description");
            }
            if(o.has("role_description")){
            	role_description = o.getString("role_description");
            }
            if(o.has("image")){
            	image = o.getString("image");
            }
            if(o.has("mylefttickets")){
            	mylefttickets = o.getString("mylefttickets");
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

	/**
	 * Returns the live list rather than a copy, so changes made by callers alter this object.
	 */
	public ArrayList<MCharacter> getmCharacter() {
		return mCharacter;
	}

	/**
	 * One element of the characters array. The JSON key "image" fills the img field. Like the
	 * outer class, it keeps the previous values for any missing keys.
	 */
	public static class MCharacter implements Serializable {
		public long id = 0;
		public String getMyticket() {
			return myticket;
		}
		public boolean click = false;
		public String name = "";
		public String description = "";
		public String img = "";
		public String count = "";
		public String myticket = "";

		public void fromJSONString(String jsons) {
			try {
				JSONObject o = new JSONObject(jsons);
				fromJSONObject(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void fromJSONObject(JSONObject o) {
			try {
				// The id stays 0 when the key is absent.
				if(o.has("id")){
					id = o.getLong("id");
				}
				if (o.has("name")) {
					this.name = o.getString("name");
				}
				if(o.has("click")){
					click = o.getBoolean("click");
				}
				if (o.has("description")) {
					description = o.getString("description");
				}
				if(o.has("image")){
					img = o.getString("image");
				}
				if(o.has("count")){
					count = o.getString("count");
				}
                if(o.has("myticket")){
                    myticket = o.getString("myticket");
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getMylefttickets() {
		return mylefttickets;
	}
}
