/*
 * Gson target for the login reply that LoginRequest parses. It holds the reply's flags, an app
 * token, an OtpInfo with the fields needed for the second login step, member details and a Cookie.
 * setJsonString keeps the body text and also copies the raw cookie object into the Cookie, so it
 * must be called after Gson has filled the bean.
 */
package com.calrilia.gbloginlibrary.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBean {
	
	/**
	 * Filled from the first reply. LoginRequest's OTP constructor posts otp_token, login_id, mode,
	 * chk, ts, type and auth back unchanged, so their values must be kept as received.
	 */
	public class OtpInfo
	{
		private String otp_token;
		private String login_id;
		private String mode;
		private boolean check;
		/**
		 * Sent back as decimal text. When the key is absent it stays 0 and is posted as "0".
		 */
		private int 	chk;
		/**
		 * Kept as text, so it is posted exactly as received.
		 */
		private String  ts;
		private String  type;
		private String  auth;
		private int		status;
		private String  msg;
		
		public String getOtp_token() {
			return otp_token;
		}
		public String getLogin_id() {
			return login_id;
		}
		public String getMode() {
			return mode;
		}
		public boolean isCheck() {
			return check;
		}
		public int getChk() {
			return chk;
		}
		public String getTs() {
			return ts;
		}
		public String getType() {
			return type;
		}
		public String getAuth() {
			return auth;
		}
		public int getStatus() {
			return status;
		}
		public String getMsg() {
			return msg;
		}
		public void setOtp_token(String otp_token) {
			this.otp_token = otp_token;
		}
		public void setLogin_id(String login_id) {
			this.login_id = login_id;
		}
		public void setMode(String mode) {
			this.mode = mode;
		}
		public void setCheck(boolean check) {
			this.check = check;
		}
		public void setChk(int chk) {
			this.chk = chk;
		}
		public void setTs(String ts) {
			this.ts = ts;
		}
		public void setType(String type) {
			this.type = type;
		}
		public void setAuth(String auth) {
			this.auth = auth;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
	}
	
	public class MemberInfo
	{
		private String id;
		private String nickname;
		private int type;
		private String prove;
		private String status;
		private String no;
		public String getId() {
			return id;
		}
		public String getNickname() {
			return nickname;
		}
		public int getType() {
			return type;
		}
		public String getProve() {
			return prove;
		}
		public String getStatus() {
			return status;
		}
		public String getNo() {
			return no;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		public void setType(int type) {
			this.type = type;
		}
		public void setProve(String prove) {
			this.prove = prove;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public void setNo(String no) {
			this.no = no;
		}
	}
	
	private boolean status;
	private boolean success;
	private String error;
	private boolean otp;
	private boolean check;
	private boolean login;
	private String	app_token;
	
	/**
	 * Null when the reply lacks otp_info, including the case where LoginRequest removed an empty
	 * array.
	 */
	private OtpInfo otp_info;
	private MemberInfo member_info;
	private Cookie cookie;
	
	/**
	 * Body text after LoginRequest has stripped the empty otp_info array.
	 */
	private String jsonString;
	
	public boolean isStatus() {
		return status;
	}
	public boolean isSuccess() {
		return success;
	}
	public String getError() {
		return error;
	}
	public boolean isOtp() {
		return otp;
	}
	public boolean isCheck() {
		return check;
	}
	public boolean isLogin() {
		return login;
	}
	public OtpInfo getOtp_info() {
		return otp_info;
	}
	public MemberInfo getMember_info() {
		return member_info;
	}
	public Cookie getCookie() {
		return cookie;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public void setError(String error) {
		this.error = error;
	}
	public void setOtp(boolean otp) {
		this.otp = otp;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
	public void setLogin(boolean login) {
		this.login = login;
	}
	public void setOtp_info(OtpInfo otp_info) {
		this.otp_info = otp_info;
	}
	public void setMember_info(MemberInfo member_info) {
		this.member_info = member_info;
	}
	public void setCookie(Cookie cookie) {
		this.cookie = cookie;
	}
	
	public String getApp_token() {
		return app_token;
	}
	public void setApp_token(String app_token) {
		this.app_token = app_token;
	}
	public String getJsonString() {
		return jsonString;
	}
	/**
	 * Gson does not call this setter. LoginRequest calls it after parsing, once cookie has been
	 * set.
	 */
	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
		
		// When Gson found no cookie, only the text is kept.
		if (cookie != null) {
			try {
				JSONObject json = new JSONObject(jsonString);
				// Throws JSONException when the body is not valid JSON or the cookie key is
				// missing or not an object. The text stored is a compact re-serialization of the
				// object, not a slice of the original body.
				String cookieStr = json.getJSONObject("cookie").toString();
				
				cookie.setContentJson(cookieStr);
			} catch (JSONException e) {
				// On failure the cookie's contentJson keeps its previous value, an empty string by
				// default.
				e.printStackTrace();
			}
		}
	}
	
	
}
