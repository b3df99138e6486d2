/*
 * Serializable holder for a disable flag, a click flag, a description and four strings named min,
 * max, average and guess, all filled from JSON. Each field is replaced only when its key is
 * present. A JSONException prints its trace and stops parsing at the failing key, keeping the
 * fields already set.
 */
package net.ixritec.crowdfunding.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Forcast implements Serializable{
	
	
	
	private boolean  disable = false;

	private String  description = "";
	
	private boolean  click = false;

	private String  min = "";

	private String max = "";
	
	private String average = "";

	private String guess = "";

	
	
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
			if(o.has("disable")){
				// 0 gives false and any other integer gives true; for example 1 disables.
				if(o.getInt("disable")==0){
					this.disable = false;
				}else{
					this.disable = true;
				}
			}
			// getBoolean accepts a JSON boolean or the strings "true" and "false"; any other value
			// throws and leaves the later keys unread.
			if(o.has("click")){
				click = o.getBoolean("click");
			}
			if(o.has("description")){
				description = o.getString("description");
			}
			// The numeric-looking values are kept as text exactly as received, so callers must
			// parse them themselves.
			if(o.has("min")){
				min = o.getString("min");
			}
			if(o.has("max")){
				max = o.getString("max");
			}
			if(o.has("average")){
				average = o.getString("average");
			}
			if(o.has("guess")){
				guess = o.getString("guess");
			}
			} catch (JSONException e) {
			e.printStackTrace();
		
		}}


	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	public String getDescription() {
		return description;
	}
	public boolean isClick() {
		return click;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setClick(boolean click) {
		this.click = click;
	}

	public String getGuess() {
		return guess;
	}

	public void setGuess(String guess) {
		this.guess = guess;
	}

	public String getAverage() {
		return average;
	}

	public void setAverage(String average) {
		this.average = average;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}
	
	
	
}
