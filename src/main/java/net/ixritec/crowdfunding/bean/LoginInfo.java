package net.ixritec.crowdfunding.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user/login reply: code "0" with the session in result, or another code with a message.
 */
public class LoginInfo {

	private String code;
	private String message;
	/**
	 * Never null, even when the reply has no result.
	 */
	private ResultBean result = new ResultBean();

	/**
	 * Returns null when the text is not a JSON object.
	 */
	public static LoginInfo objectFromData(String str) {
		try {
			JSONObject json = new JSONObject(str);
			LoginInfo info = new LoginInfo();
			// optString yields "" for a missing key, so code and message are never null.
			info.code = json.optString("code");
			info.message = json.optString("message");
			// A missing or non-object result leaves the session as "".
			JSONObject result = json.optJSONObject("result");
			if (result != null) {
				info.result.session = result.optString("session");
			}
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public ResultBean getResult() {
		return result;
	}

	public static class ResultBean {
		private String session = "";

		public String getSession() {
			return session;
		}
	}
}
