/*
 * Serializable holder filled from JSON with a disable flag, a role description and a list of
 * MProduct entries rebuilt from the "products" array; each entry has name, description, image and
 * price strings and a click flag. Keys are copied only when present. A JSONException prints its
 * trace and stops parsing, keeping what was already read.
 */
package net.ixritec.crowdfunding.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Serializable{

    private boolean disable = false;

    private ArrayList<MProduct> mProduct = new ArrayList<MProduct>();

    private String role_description = "";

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
            // 0 clears the flag and any other integer sets it; a non-numeric value throws and
            // skips every later key.
            if (o.has("disable")) {
                if (o.getInt("disable") == 0) {
                    this.disable = false;
                } else {
                    this.disable = true;
                }
            }
            // Cleared only when the key is present: an empty array empties the list, while a
            // missing key keeps the old entries.
            if(o.has("products")){
                JSONArray a = o.getJSONArray("products");
                int num = a.length();
                mProduct.clear();
                if (num > 0) {
                    // An element that is not an object throws and ends the loop, leaving only the
                    // entries added before it.
                    for (int i = 0; i < num; i++) {
                        MProduct mp = new MProduct();
                        mp.fromJSONObject(a.getJSONObject(i));
                        mProduct.add(mp);
                    }
                }
            }
            if(o.has("role_description")){
            	role_description = o.getString("role_description");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isDisable() {
        return disable;
    }

    /**
     * Returns the live list, so edits made by callers change this object.
     */
    public ArrayList<MProduct> getmProduct() {
        return mProduct;
    }

	public String getRole_description() {
		return role_description;
	}
	
	
	/**
	 * One element of the products array. The JSON key "image" goes to img, and price stays as the
	 * text received. Any missing keys keep their empty-string or false defaults.
	 */
	public static class MProduct implements Serializable {
        public boolean click = false;
        public String name = "";
        public String description = "";
        public String img = "";
        public String price = "";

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
                if(o.has("price")){
                	price = o.getString("price");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
