/*
 * Holds one level entry with a name, id, image and twelve monthly totals, filled from JSON and
 * written back to JSON. fromJSONObject reads only the keys that are present, and toJSONObject
 * writes only the fields that Checking.isNullorBlank reports as not blank. Because the level image
 * and the history image share the key "image", reading sets both from one value, and writing puts
 * historyImage last, so it replaces levelImage whenever both are written.
 */
package net.ixritec.crowdfunding.bean;

import com.cyvevio.d5.utl.Checking;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成就等级
 * */
public class Users {
		
	private String levelName;
	private String levelId;
	private String levelImage;
	/**
	 * Stays null until the constructor, setData or a JSON parse supplies it. A parse reuses an
	 * existing array instead of replacing it.
	 */
	private int[] data;
	private String historyImage;
		
	private static final String LEVELNAME = "name";
	private static final String LEVELID = "id";
	private static final String LEVELIMAGE = "image";
	private static final String DATA_MONTH = "sumcashes";
	/**
	 * Same key as LEVELIMAGE, so both fields are read from and written to the same JSON entry.
	 */
	private static final String HISTORY_IMAGE = "image";
		
	public Users(){
		
	}
	/**
	 * Stores the sumcashes reference as given, so a later fromJSONObject writes its monthly values
	 * into the caller's array.
	 */
	public Users(String name,String id,String image,int[] sumcashes,String image1) {
		super();
		this.levelName=name;
		this.levelId=id;
		this.levelImage=image;
		this.data=sumcashes;
		this.historyImage=image1;

	}
	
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
			if (json.has(LEVELNAME)) {
				levelName= json.getString(LEVELNAME);
			}
			if (json.has(LEVELID)) {
				levelId= json.getString(LEVELID);
			}
			if (json.has(LEVELIMAGE)) {
				levelImage = json.getString(LEVELIMAGE);
			}
			if (json.has(DATA_MONTH)) {
				// Allocated only on first use. Otherwise the existing array is overwritten in
				// place, which also changes any array shared through getData or the constructor.
				if (data == null) {
					data = new int[12];
				}
				// optInt returns 0 for an index past the end of the array or for a value it cannot
				// convert. A 3-entry array [5,7,9] therefore gives 5,7,9 followed by nine zeros,
				// and entries after the twelfth are ignored.
				for (int e = 0; e <12; e++) {
					data[e] = json.getJSONArray(DATA_MONTH).optInt(e);
				}
			}
			if (json.has(HISTORY_IMAGE)) {
				historyImage = json.getString(HISTORY_IMAGE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 储存数据封装
	 * */
	public JSONObject toJSONObject(){
		// Fields that fail the blank check are left out entirely rather than written as null, so
		// fromJSONObject on the result keeps the defaults for those fields.
		JSONObject json=new JSONObject();
		try {
			if(!Checking.isNullorBlank(levelName)){
				json.put(LEVELNAME, levelName);
			}
			if(!Checking.isNullorBlank(levelId)){
				json.put(LEVELID, levelId);
			}
			if(!Checking.isNullorBlank(levelImage)){
				json.put(LEVELIMAGE, levelImage);
			}
			if(data != null && !Checking.isNullorBlank(data.toString())){
				// The int array is wrapped as a JSONArray, so the result can be read back by the
				// loop in fromJSONObject.
				json.put(DATA_MONTH, new JSONArray(data));
			}
			 // Written after LEVELIMAGE under the same key, so when both fields are set, the saved
			 // "image" holds historyImage.
			 if(!Checking.isNullorBlank(historyImage)){
				json.put(HISTORY_IMAGE, historyImage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	public String getLevelName() {
		return levelName;
	}
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	public String getLevelId() {
		return levelId;
	}
	public void setLevelId(String levelId) {
		this.levelId = levelId;
	}
	public String getLevelImage() {
		return levelImage;
	}
	public void setLevelImage(String levelImage) {
		this.levelImage = levelImage;
	}
	public int[] getData() {
		return data;
	}
	public void setData(int[] data) {
		this.data = data;
	}
	public String getHistoryImage() {
		return historyImage;
	}
	public void setHistoryImage(String historyImage) {
		this.historyImage = historyImage;
	}
}
