/*
 * Gson target for a reply with the usual status flags, an optional register_info holding a user id
 * and nickname, and a cookie. Fields keep the reply's key names, such as register_info, because
 * Gson matches them by name. Nothing here fills the cookie's contentJson, which stays empty unless
 * other code sets it.
 */
package com.calrilia.gbloginlibrary.beans;

/**
 * 旨在解析fb登入成功,失敗時的直錄,例如第一次登入及已登入過的帳號
 *
 */
public class FacebookLoginBean {
	
	public class RegisterInfo
	{
		private String user_id;
		private String user_nick;

		public String getUser_id() {
			return user_id;
		}

		public String getUser_nick() {
			return user_nick;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public void setUser_nick(String user_nick) {
			this.user_nick = user_nick;
		}
	}
	
	private boolean status;
	private boolean success;
	private String error;
	private String mode;
	private String type;
	private boolean first;
	
	/**
	 * Null whenever the reply has no register_info key.
	 */
	private RegisterInfo register_info;
	/**
	 * Null when the reply has no cookie. Its contentJson is not set during this parse.
	 */
	private Cookie cookie;
	
	public boolean isStatus() {
		return status;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}

	public String getMode() {
		return mode;
	}

	public String getType() {
		return type;
	}

	public boolean isFirst() {
		return first;
	}

	public RegisterInfo getRegister_info() {
		return register_info;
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

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public void setRegister_info(RegisterInfo register_info) {
		this.register_info = register_info;
	}

	public void setCookie(Cookie cookie) {
		this.cookie = cookie;
	} 
	
	
	
}
