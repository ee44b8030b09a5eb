/*
 * Builds a signed login URL and sends a POST carrying the account and password as form fields,
 * plus the second-step OTP fields when an OtpInfo is given, then turns the JSON reply into a
 * LoginBean. buildUrl hashes the module name, the chosen service type's key and the current time
 * in milliseconds, and places that signature, the type name and the time into the path. The
 * constructors fill the params map that Volley reads through getParams. parseNetworkResponse
 * strips an empty otp_info array before Gson parses the body, and the result reaches the caller's
 * listener through deliverResponse.
 */
package com.calrilia.gbloginlibrary;

import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.calrilia.gbloginlibrary.beans.LoginBean;
import com.calrilia.gbloginlibrary.util.MiscUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that posts the login form and parses the reply into a LoginBean.
 */
public class LoginRequest<T> extends Request<T> {

	// A setting: starts and tests point it at the stand-in server.
	public static String portalHost = "https://www.games-portal.example";

	/**
	 * Path template with four slots: module, service type name, signature and time. buildUrl
	 * overwrites this shared static field with each finished URL.
	 */
	protected static String baseUrl = portalHost + "/etc/gb_app/%s/%s/%s/%d";
	
	/**
	 * Fills the first path slot and also prefixes the signed string, so both must use the same
	 * value.
	 */
	private static String module = "login";

	// value: key mixed into the url signature
	protected enum ServiceType {

		/**
		 * The constant's name goes into the path through toString(), while its value is only mixed
		 * into the hashed string and is never sent.
		 */
		gb("GB_KEY_PLACEHOLDER"),
		app("APP_KEY_PLACEHOLDER"),
		check("CHECK_KEY_PLACEHOLDER"),
		otp("OTP_KEY_PLACEHOLDER"),
		hinet("HINET_KEY_PLACEHOLDER");

		private String value;

		ServiceType(String value)
		{
			this.value = value;
		}

		String getValue()
		{
			return this.value;
		}
	}
	
	/**
	 * 產生url
	 */
	protected static String buildUrl(ServiceType type)
	{
		// One clock read is both signed and sent as the last path segment, so the two always carry
		// the same number.
		long randomNumber = System.currentTimeMillis();
			
		// For type app at time 1000, this is "login_" + app's value + "_1000".
		String target = module + "_" + type.getValue() + "_" + randomNumber;
		
		// md5 returns 32 lowercase hex characters, or an empty string if the platform has no MD5.
		String security = MiscUtils.md5(target);
	
		byte[] securityBytes = security.getBytes();
		// Encodes the hex text, not the raw digest: 32 ASCII bytes become 44 Base64 characters.
		// NO_WRAP keeps a line break out of the path.
		security = Base64.encodeToString(securityBytes, Base64.NO_WRAP);
		
		// The template must be restored first, because the previous call replaced baseUrl with a
		// finished URL that has no format slots left.
		baseUrl = portalHost + "/etc/gb_app/%s/%s/%s/%d";
		baseUrl = String.format(baseUrl, module ,type.toString(), security, randomNumber);
		
		return baseUrl;
	}
	
	private Gson gson;
	
	private final Response.Listener<T> listener;

	private Map<String, String> params;
	
	private String account = "";
	private String password = "";
	private LoginBean.OtpInfo otpInfo;

	/**
	 * 登入用 request
	 */
	public LoginRequest(int method, String url, Response.Listener<T> listener,
			Response.ErrorListener errorListener, String otpToken, String loginId, 
			String auth,LoginBean.OtpInfo otpInfo)
	{
		super(method, url, errorListener);
		
		//設定timeout , retry, retry multi
		setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
		// Login replies are not stored in Volley's cache.
		setShouldCache(false);
		
		gson = new Gson();
		
		this.listener = listener;
		// Posted as form fields. A null loginId or auth is stored as a null value.
		this.params = new HashMap<String, String>();
		this.params.put("account", loginId);
		this.params.put("password", auth);
		
		//防止登入第一次時傳進otp info =   null
		if (otpInfo != null) {
			// These fields are echoed from the otp_info of an earlier reply. For a null ts,
			// String.valueOf sends the text "null", and chk goes as its decimal text, for example
			// "0".
			this.params.put("otp_token", otpInfo.getOtp_token());
			this.params.put("login_id", otpInfo.getLogin_id());
			this.params.put("mode", otpInfo.getMode());
			this.params.put("chk", String.valueOf(otpInfo.getChk()));
			this.params.put("ts", String.valueOf(otpInfo.getTs()));
			this.params.put("type", otpInfo.getType());
			this.params.put("auth", otpInfo.getAuth());
			this.params.put("otp", otpToken);
		}
	}

	/**
	 * First login step: only account and password are posted.
	 */
	public LoginRequest(String url ,String loginId,
			String auth, Response.Listener<T> listener, Response.ErrorListener errorListener)
	{
		this(Method.POST, url, listener, errorListener, null, loginId, auth , null);
		this.account = loginId;
		this.password = auth;
	}
	
	/**
	 * Second step: resends the credentials along with the otp_info from the first reply and the
	 * code the user typed.
	 */
	public LoginRequest(String url ,String loginId,
			String auth, String otpToken,
			LoginBean.OtpInfo otpInfo,
			Response.Listener<T> listener, Response.ErrorListener errorListener)
	{
		this(Method.POST, url, listener, errorListener, otpToken, loginId, auth ,otpInfo);
		this.account = loginId;
		this.password = auth;
		this.otpInfo = otpInfo;
	}
	
	
	@Override
	protected void deliverResponse(T response) {
		// Receives the value built by parseNetworkResponse after Volley finishes parsing.
		listener.onResponse(response);
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}
	
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> res = null;
		try {
			// 有毒，成功時會回 ,"otp_info":[]
		    String json = new String(
		            response.data,
		            HttpHeaderParser.parseCharset(response.headers));
		    // Only this exact text, with no spaces, is removed. Left in place, Gson would meet an
		    // array where the OtpInfo object is expected.
		    json = json.replace(",\"otp_info\":[]", "");
		    
		    LoginBean loginBean = gson.fromJson(json, LoginBean.class);
			// Must run after Gson has built the bean, because it fills the cookie's raw JSON only
			// when a cookie was parsed.
			loginBean.setJsonString(json);

		    // Unchecked cast, so callers must declare T as LoginBean or a supertype of it.
		    res = Response
		    		.success((T) loginBean,
		    				HttpHeaderParser.parseCacheHeaders(response));
		    return res;
		} catch (UnsupportedEncodingException e) {
		    // Reached when the charset named in the response headers is not supported.
		    res = Response.error(new ParseError(e));
		}
		return res;
	}

}
