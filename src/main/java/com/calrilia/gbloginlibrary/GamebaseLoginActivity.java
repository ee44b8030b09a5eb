/*
 * Runs the sign-in as a chain of asynchronous replies. A button press or a code entry adds a
 * request to the Volley queue, and every reply comes back to onResponse, which picks one of four
 * branches: ask about the linked account, finish, ask for a code, or show an error. The account
 * and password typed at the last press are kept in fields so that the code-bearing request can
 * reuse them. otpInfo carries the code data from one reply into the next request, and pendingLogin
 * holds a successful reply while the link dialog is open. The activity finishes only through
 * finishWith, which builds the result.
 */
package com.calrilia.gbloginlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.calrilia.gbloginlibrary.beans.LoginBean;
import com.calrilia.gbloginlibrary.dialog.FacebookLinkDialog;
import com.calrilia.gbloginlibrary.dialog.OtpDialog;
import com.calrilia.gbloginlibrary.util.MiscUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The portal account login. It posts the account and password (LoginRequest); when the reply asks
 * for a one-time code it collects it (OtpDialog) and posts again with it; when the reply asks to
 * check the linked account it asks which to use (FacebookLinkDialog). On success it finishes with
 * RESULT_OK and the extra "gb_cookie": the reply's cookie JSON with account, email and member_no.
 */
public class GamebaseLoginActivity extends Activity implements View.OnClickListener, OtpDialog.OtpListener,
		FacebookLinkDialog.FacebookLinkListener, Response.Listener<LoginBean>, Response.ErrorListener {
	/**
	 * Key of the result Intent's extra; its value is the cookie JSON as a string.
	 */
	public static final String EXTRA_COOKIE = "gb_cookie";

	/**
	 * Made once in onCreate, and both kinds of request use it; Volley delivers replies on the main
	 * thread, so the views can be touched in the listeners.
	 */
	private RequestQueue queue;
	private EditText accountInput;
	private EditText passwordInput;
	private TextView errorText;
	/**
	 * Made lazily on the first code reply and then reused, so a second code reply can clear the
	 * open dialog rather than open another.
	 */
	private OtpDialog otpDialog;
	/**
	 * Code data from the latest code reply, sent back with the code in onOtpSubmit.
	 */
	private LoginBean.OtpInfo otpInfo;
	/**
	 * A successful reply held while the link dialog waits: onUseOldLogin finishes with it, and
	 * onNewLogin drops it.
	 */
	private LoginBean pendingLogin;
	private String account;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gamebase_login);
		queue = Volley.newRequestQueue(this);
		accountInput = (EditText) findViewById(R.id.et_login_account);
		passwordInput = (EditText) findViewById(R.id.et_login_password);
		errorText = (TextView) findViewById(R.id.tv_login_error);
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the account is trimmed; the password is sent exactly as typed, spaces included.
		account = accountInput.getText().toString().trim();
		password = passwordInput.getText().toString();
		// Hides the previous attempt's error before the new request goes out.
		errorText.setVisibility(View.GONE);
		queue.add(new LoginRequest<LoginBean>(LoginRequest.buildUrl(LoginRequest.ServiceType.gb),
				account, password, this, this));
	}

	@Override
	public void onOtpSubmit(OtpDialog dialog, String otp) {
		// Goes to the otp URL with the account and password from the last button press and the
		// code data from the last code reply.
		queue.add(new LoginRequest<LoginBean>(LoginRequest.buildUrl(LoginRequest.ServiceType.otp),
				account, password, otp, otpInfo, this, this));
	}

	@Override
	public void onResponse(LoginBean bean) {
		// The check case must be tested before plain success; in the other order a reply asking
		// for the check would finish at once.
		if (bean.isSuccess() && bean.isCheck()) {
			pendingLogin = bean;
			// Falls back to the typed account when the reply carries no member info.
			String name = bean.getMember_info() != null ? bean.getMember_info().getNickname() : account;
			new FacebookLinkDialog(this, name, this).show();
		} else if (bean.isSuccess()) {
			finishWith(bean);
		} else if (bean.isOtp() && bean.getOtp_info() != null) {
			otpInfo = bean.getOtp_info();
			if (otpDialog == null) otpDialog = new OtpDialog(this, this);
			// A wrong code clears the open dialog; a dialog that was cancelled shows again.
			if (otpDialog.isShowing()) {
				otpDialog.clearInput();
			} else {
				otpDialog.show();
			}
		} else {
			showError(bean.getError());
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// String.valueOf shows the text "null" when the error has no message.
		showError(String.valueOf(error.getMessage()));
	}

	@Override
	public void onNewLogin(FacebookLinkDialog dialog) {
		// Clears both inputs so the user can type another account; the activity stays open.
		pendingLogin = null;
		accountInput.setText("");
		passwordInput.setText("");
	}

	@Override
	public void onUseOldLogin(FacebookLinkDialog dialog) {
		if (pendingLogin != null) finishWith(pendingLogin);
	}

	private void showError(String message) {
		errorText.setText(message);
		errorText.setVisibility(View.VISIBLE);
		MiscUtils.showToast(this, message, Toast.LENGTH_SHORT);
	}

	private void finishWith(LoginBean bean) {
		// Closes the code dialog, if one was made, so it is not left on screen when the activity
		// finishes.
		if (otpDialog != null) otpDialog.dismiss();
		try {
			// A reply with no cookie, or a cookie with no content JSON, starts from an empty
			// object; it then gets only "account", plus "member_no" when member info is present.
			JSONObject cookie = bean.getCookie() != null && bean.getCookie().getContentJson() != null
					? new JSONObject(bean.getCookie().getContentJson()) : new JSONObject();
			cookie.put("account", account);
			if (bean.getCookie() != null) cookie.put("email", bean.getCookie().getEmail());
			if (bean.getMember_info() != null) cookie.put("member_no", bean.getMember_info().getNo());
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_COOKIE, cookie.toString()));
		} catch (JSONException e) {
			// On a JSON error no result is set and the activity stays open, showing the message.
			showError(e.getMessage());
			return;
		}
		finish();
	}
}
