/*
 * List item model with thirteen string fields that converts to and from JSON under the key
 * constants below. fromJSONObject copies each key that exists and leaves the others untouched.
 * toJSONObject writes a field only when Checking.isNullorBlank returns false for it, so parsing
 * that output back into a fresh bean leaves the skipped fields null.
 */
package net.ixritec.crowdfunding.bean;

import com.cyvevio.d5.utl.Checking;

import org.json.JSONException;
import org.json.JSONObject;

public class MainListBean {
	
	private String name;
	private String actor;
	private String description;
	private String tags;
	private String status;
	private String averagehot;
	private String starhot;
	private String iphot;
	private String brandhot;
	private String topichot;
	private String praisehot;
	private String image;
	private String id;
	
	
	/**
	 * These keys are shared by parsing and serializing, so both directions use the same names.
	 */
	private static final String NAME="name";
	private static final String ACTOR="actor";
	private static final String DESCRIPTION="description";
	private static final String TAGS="tags";
	private static final String STATUS="status";
	private static final String AVERAGEHOT="averagehot";
	private static final String STARHOT="starhot";
	private static final String IPHOT="iphot";
	private static final String BRANDHOT="brandhot";
	private static final String TOPICHOT="topichot";
	private static final String PRAISEHOT="praisehot";
	private static final String IMAGE="image";
	private static final String ID="id";

	public void fromJSONString(String jsons) {
		try {
			JSONObject o = new JSONObject(jsons);
			fromJSONObject(o);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Fields have no defaults, so a bean made with the no-arg constructor keeps null for any key
	 * missing from the object.
	 */
	public void fromJSONObject(JSONObject o) {
		try {
			if (o.has(NAME)) {
				this.name = o.getString(NAME);
			}
			if(o.has(ACTOR)){
				actor = o.getString(ACTOR);
			}
			if(o.has(DESCRIPTION)){
				description = o.getString(DESCRIPTION);
			}
			if(o.has(TAGS)){
				tags = o.getString(TAGS);
			}
			if(o.has(STATUS)){
				status = o.getString(STATUS);
			}
			if(o.has(AVERAGEHOT)){
				averagehot = o.getString(AVERAGEHOT);
			}
			if(o.has(STARHOT)){
				starhot = o.getString(STARHOT);
			}
			if(o.has(IPHOT)){
				iphot = o.getString(IPHOT);
			}
			if(o.has(BRANDHOT)){
				brandhot = o.getString(BRANDHOT);
			}
			if(o.has(TOPICHOT)){
				topichot = o.getString(TOPICHOT);
			}
			if(o.has(PRAISEHOT)){
				praisehot = o.getString(PRAISEHOT);
			}
			if(o.has(IMAGE)){
				image = o.getString(IMAGE);
			}
			// On Android's org.json, getString turns a numeric value into its text, so an id of 42
			// is stored as "42".
			if(o.has(ID)){
				id = o.getString(ID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Builds a new object on each call. If Checking.isNullorBlank is true for every field, the
     * result is an empty object.
     */
    public JSONObject toJSONObject(){
        JSONObject o = new JSONObject();
        try {
            if(!Checking.isNullorBlank(name)){
                o.put(NAME, name);
            }
            if(!Checking.isNullorBlank(actor)){
                o.put(ACTOR, actor);
            }
            if(!Checking.isNullorBlank(description)){
                o.put(DESCRIPTION,description);
            }
            if(!Checking.isNullorBlank(tags)){
                o.put(TAGS,tags);
            }
            if(!Checking.isNullorBlank(status)){
                o.put(STATUS,status);
            }
            if(!Checking.isNullorBlank(averagehot)){
                o.put(AVERAGEHOT,averagehot);
            }
            if(!Checking.isNullorBlank(starhot)){
                o.put(STARHOT,starhot);
            }
            if(!Checking.isNullorBlank(iphot)){
                o.put(IPHOT,iphot);
            }
            if(!Checking.isNullorBlank(brandhot)){
                o.put(BRANDHOT,brandhot);
            }
            if(!Checking.isNullorBlank(topichot)){
                o.put(TOPICHOT,topichot);
            }
            if(!Checking.isNullorBlank(praisehot)){
                o.put(PRAISEHOT,praisehot);
            }
            if(!Checking.isNullorBlank(image)){
                o.put(IMAGE,image);
            }
            if(!Checking.isNullorBlank(id)){
                o.put(ID,id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }
	
	
	
	
	 /**
	  * The id comes first here, unlike the field order. Because every parameter is a String,
	  * arguments passed in the wrong order still compile.
	  */
	 public MainListBean(String id,String name,String actor,String description,String tags,String status,String averagehot,String starhot,
			 String iphot,String brandhot,String topichot,String praisehot,String image) {
		this.id = id;
		this.name = name; 
		this.actor = actor; 
		this.description = description; 
		this.tags = tags; 
		this.status = status; 
		this.averagehot = averagehot; 
		this.starhot = starhot; 
		this.iphot = iphot; 
		this.brandhot = brandhot; 
		this.topichot = topichot; 
		this.praisehot = praisehot; 
		this.image = image;
	 }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAveragehot() {
		return averagehot;
	}

	public void setAveragehot(String averagehot) {
		this.averagehot = averagehot;
	}

	public String getStarhot() {
		return starhot;
	}

	public void setStarhot(String starhot) {
		this.starhot = starhot;
	}

	public String getIphot() {
		return iphot;
	}

	public void setIphot(String iphot) {
		this.iphot = iphot;
	}

	public String getBrandhot() {
		return brandhot;
	}

	public void setBrandhot(String brandhot) {
		this.brandhot = brandhot;
	}

	public String getTopichot() {
		return topichot;
	}

	public void setTopichot(String topichot) {
		this.topichot = topichot;
	}

	public String getPraisehot() {
		return praisehot;
	}

	public void setPraisehot(String praisehot) {
		this.praisehot = praisehot;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Use this when the bean is filled later by fromJSONObject or by setters; every field starts
	 * null.
	 */
	public MainListBean() {
		super();
	}
	 
}
