/*
 * Holds one crowdfunding project as a mutable bean that is filled from JSON. fromJSONString parses
 * text and hands the result to fromJSONObject, which copies each key that is present into its
 * field. Keys that are absent leave their field at its default or at whatever an earlier call or
 * setter stored, so repeated calls merge data. The forcast, product, star, story and character
 * sections are passed to the fromJSONObject of the instance already held. Parse errors are printed
 * and never thrown to the caller.
 */
package net.ixritec.crowdfunding.bean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The nested section objects are created eagerly, so their getters return non-null values unless a
 * setter has stored null.
 */
public class Project implements Serializable {
	//问卷调查
	private Forcast forcast = new Forcast();
	private Product product = new Product();
	//星探界面
	private Star star = new Star();
	//剧情界面
	private Story story = new Story();
	//角色界面
	private Character character = new Character();

	private long id = 0;
	private int status = 0;
	private String video = "";
	private String image = "";
	private String name = "";
	private String created_at = "";
	private String director = "";
	private String actor = "";
	private String publishdate = "";
	private String revenuedate = "";
	private String tags = "";
	/**
	 * Starts at 1 rather than 0, so a project whose JSON has no cash key reports 1.
	 */
	private int cash = 1;
	private int investment_cash = 0;
	private int investment_count = 0;
	private int gold_cash = 0;
	private String gold_description = "";
	private int goldcash_count = 0;
	private boolean goldclick = false;
	private int silver_cash = 0;
	private String silver_description = "";
	private int silvercash_count = 0;
	private boolean silverclick = false;
	private int bronze_cash = 0;
	private String bronze_description = "";
	private int bronzecash_count = 0;
	private boolean bronzeclick = false;
	private String mobile = "";
	private String head = "";
	/**
	 * This field and the six hot fields below have no initializer, so their getters return null
	 * until JSON or a setter supplies a value, unlike the other strings, which start as "".
	 */
	private String description;
	private String averagehot;
	private String starhot;
	private String iphot;
	private String brandhot;
	private String topichot;
	private String praisehot;

	/**
	 * Fixed at 12 slots and filled by position in fromJSONObject, so a project with no cashes key
	 * reports twelve zeros.
	 */
	private float[] cashes = new float[12];
	
	/**
	 * Key names for the six hot fields. Each one equals its field name, and these are the only
	 * keys read through constants.
	 */
	private static final String AVERAGEHOT = "averagehot";
	private static final String STARHOT = "starhot";
	private static final String IPHOT = "iphot";
	private static final String BRANDHOT = "brandhot";
	private static final String TOPICHOT = "topichot";
	private static final String PRAISEHOT = "praisehot";
	
	/**
	 * Malformed text makes the JSONObject constructor throw, and this method then returns with
	 * nothing changed.
	 */
	public void fromJSONString(String info) {
		try {
			JSONObject json = new JSONObject(info);
			fromJSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getActor() {
		return actor;
	}

	/**
	 * All reads share one try block, so the first type mismatch ends the call. For example,
	 * "status":"x" makes getInt throw: fields read before status keep their new values, and every
	 * key after it is skipped.
	 */
	public void fromJSONObject(JSONObject json) {
		try {
			// Nested sections are parsed into the existing instances instead of new ones, so an
			// object passed to setStar or a similar setter is the one that receives the data.
			if (json.has("forcast")) {
				forcast.fromJSONObject(json.getJSONObject("forcast"));
			}
			
			if (json.has("product")) {
				product.fromJSONObject(json.getJSONObject("product"));
			}
			
			if (json.has("star")) {
				star.fromJSONObject(json.getJSONObject("star"));
			}
			
			if (json.has("story")) {
				story.fromJSONObject(json.getJSONObject("story"));
			}
			
			if (json.has("character")) {
				character.fromJSONObject(json.getJSONObject("character"));
			}
			
			if (json.has("id")) {
				// org.json's getLong also converts a numeric string, so "id":"42" gives 42.
				id = json.getLong("id");
			}

			if (json.has("description")) {
				description = json.getString("description");
			}

			if (json.has("status")) {
				status = json.getInt("status");
			}

			if (json.has("video")) {
				video = json.getString("video");
			}

			if (json.has("image")) {
				image = json.getString("image");
			}

			if (json.has("name")) {
				name = json.getString("name");
			}

			if (json.has("created_at")) {
				created_at = json.getString("created_at");
			}

			if (json.has("director")) {
				director = json.getString("director");
			}

			if (json.has("actor")) {
				actor = json.getString("actor");
			}

			if (json.has("publishdate")) {
				publishdate = json.getString("publishdate");
			}

			if (json.has("revenuedate")) {
				revenuedate = json.getString("revenuedate");
			}

			if (json.has("tags")) {
				tags = json.getString("tags");
			}
			
			if (json.has("cash")) {
				cash = json.getInt("cash");
			}

			if (json.has("investment_cash")) {
				investment_cash = json.getInt("investment_cash");
			}

			if (json.has("investment_count")) {
				investment_count = json.getInt("investment_count");
			}

			if (json.has("gold_cash")) {
				gold_cash = json.getInt("gold_cash");
			}
			
			if (json.has("goldcash_count")) {
				goldcash_count = json.getInt("goldcash_count");
			}

			if (json.has("gold_description")) {
				gold_description = json.getString("gold_description");
			}
			
			// getBoolean accepts true or false, and also the strings "true" and "false" in any
			// case. Any other value, such as 1, throws and ends the parse here.
			if (json.has("goldclick")) {
				goldclick = json.getBoolean("goldclick");
			}

			if (json.has("silver_cash")) {
				silver_cash = json.getInt("silver_cash");
			}
			
			if (json.has("silvercash_count")) {
				silvercash_count = json.getInt("silvercash_count");
			}

			if (json.has("silver_description")) {
				silver_description = json.getString("silver_description");
			}
			
			if (json.has("silverclick")) {
				silverclick = json.getBoolean("silverclick");
			}

			if (json.has("bronze_cash")) {
				bronze_cash = json.getInt("bronze_cash");
			}
			
			if (json.has("bronzecash_count")) {
				bronzecash_count = json.getInt("bronzecash_count");
			}

			if (json.has("bronze_description")) {
				bronze_description = json.getString("bronze_description");
			}
			
			if (json.has("bronzeclick")) {
				bronzeclick = json.getBoolean("bronzeclick");
			}
			
			// Entries are copied by index from 0 and narrowed from double to float. For example,
			// [3.5, 4] sets cashes[0]=3.5f and cashes[1]=4.0f, while cashes[2] through cashes[11]
			// keep the values they had before.
			if (json.has("cashes")) {
				JSONArray array = json.getJSONArray("cashes");
				int num = array.length();
				
				for (int i = 0; i < num; i++) {
					cashes[i] = (float) array.getDouble(i);
				}
			}
			
			if (json.has(AVERAGEHOT)) {
				averagehot = json.getString(AVERAGEHOT);
			}
			
			if (json.has(STARHOT)) {
				starhot = json.getString(STARHOT);
			}
			
			if (json.has(IPHOT)) {
				iphot = json.getString(IPHOT);
			}
			
			if (json.has(BRANDHOT)) {
				brandhot = json.getString(BRANDHOT);
			}
			
			if (json.has(TOPICHOT)) {
				topichot = json.getString(TOPICHOT);
			}
			
			if (json.has(PRAISEHOT)) {
				praisehot = json.getString(PRAISEHOT);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	
	public long getId() {
		return id;
	}


	public void setId(long id) {
		this.id = id;
	}


	public String getHead() {
		return head;
	}


	public void setHead(String head) {
		this.head = head;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getCreated_at() {
		return created_at;
	}


	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}


	public String getDirector() {
		return director;
	}


	public void setDirector(String director) {
		this.director = director;
	}


	public String getTags() {
		return tags;
	}


	public void setTags(String tags) {
		this.tags = tags;
	}


	public int getGold_cash() {
		return gold_cash;
	}


	public void setGold_cash(int gold_cash) {
		this.gold_cash = gold_cash;
	}


	public String getGold_description() {
		return gold_description;
	}


	public void setGold_description(String gold_description) {
		this.gold_description = gold_description;
	}


	public int getGoldcash_count() {
		return goldcash_count;
	}


	public void setGoldcash_count(int goldcash_count) {
		this.goldcash_count = goldcash_count;
	}


	public int getSilver_cash() {
		return silver_cash;
	}


	public void setSilver_cash(int silver_cash) {
		this.silver_cash = silver_cash;
	}


	public String getSilver_description() {
		return silver_description;
	}


	public void setSilver_description(String silver_description) {
		this.silver_description = silver_description;
	}


	public int getSilvercash_count() {
		return silvercash_count;
	}


	public void setSilvercash_count(int silvercash_count) {
		this.silvercash_count = silvercash_count;
	}


	public int getBronze_cash() {
		return bronze_cash;
	}


	public void setBronze_cash(int bronze_cash) {
		this.bronze_cash = bronze_cash;
	}


	public String getBronze_description() {
		return bronze_description;
	}


	public void setBronze_description(String bronze_description) {
		this.bronze_description = bronze_description;
	}


	public int getBronzecash_count() {
		return bronzecash_count;
	}


	public void setBronzecash_count(int bronzecash_count) {
		this.bronzecash_count = bronzecash_count;
	}


	public String getMobile() {
		return mobile;
	}


	public void setMobile(String mobile) {
		this.mobile = mobile;
	}


	public Forcast getForcast() {
		return forcast;
	}


	/**
	 * fromJSONObject writes into whichever instance is stored here, so the object passed in is the
	 * one that later receives parsed data.
	 */
	public void setForcast(Forcast forcast) {
		this.forcast = forcast;
	}


	public Product getProduct() {
		return product;
	}


	public void setProduct(Product product) {
		this.product = product;
	}


	public Star getStar() {
		return star;
	}


	public void setStar(Star star) {
		this.star = star;
	}


	public String getVideo() {
		return video;
	}

	public String getImage() {
		return image;
	}

	public int getCash() {
		return cash;
	}

	public int getInvestment_count() {
		return investment_count;
	}

	public int getInvestment_cash() {
		return investment_cash;
	}

	public Story getStory() {
		return story;
	}

	public Character getCharacter() {
		return character;
	}

	public String getRevenuedate() {
		return revenuedate;
	}

	public int getStatus() {
		return status;
	}

	public String getPublishdate() {
		return publishdate;
	}

	public void setStory(Story story) {
		this.story = story;
	}

	public void setCharacter(Character character) {
		this.character = character;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setVideo(String video) {
		this.video = video;
	}

	public void setImage(String image) {
		this.image = image;
	}
	
	public void setActor(String actor) {
		this.actor = actor;
	}
	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}
	
	public void setRevenuedate(String revenuedate) {
		this.revenuedate = revenuedate;
	}

	public void setInvestment_cash(int investment_cash) {
		this.investment_cash = investment_cash;
	}
	
	public void setInvestment_count(int investment_count) {
		this.investment_count = investment_count;
	}

	/**
	 * Returns the live array, not a copy, so writes by the caller change this project.
	 */
	public float[] getCashes() {
		return cashes;
	}

	/**
	 * fromJSONObject writes into the array stored here, so it needs at least as many slots as any
	 * cashes array it will parse.
	 */
	public void setCashes(float[] cashes) {
		this.cashes = cashes;
	}


	public void setCash(int cash) {
		this.cash = cash;
	}

	


	public boolean isGoldclick() {
		return goldclick;
	}


	public void setGoldclick(boolean goldclick) {
		this.goldclick = goldclick;
	}


	public boolean isSilverclick() {
		return silverclick;
	}


	public void setSilverclick(boolean silverclick) {
		this.silverclick = silverclick;
	}


	public boolean isBronzeclick() {
		return bronzeclick;
	}


	public void setBronzeclick(boolean bronzeclick) {
		this.bronzeclick = bronzeclick;
	}





	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	
	
}
