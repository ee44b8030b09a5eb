/*
 * Asks for a one-time code in a dialog sized to 90% of the activity's display, centred, and
 * closable only with its cancel button. OK passes a non-empty code to OtpListener but leaves the
 * dialog open, so the caller decides whether to dismiss it or call clearInput after a rejected
 * code. The views are looked up in onCreate, so clearInput needs the dialog to have been shown
 * once. setErrorVisible does not have this requirement.
 */
package com.calrilia.gbloginlibrary.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilia.gbloginlibrary.R;
import com.calrilia.gbloginlibrary.util.MiscUtils;

public class OtpDialog extends Dialog implements View.OnClickListener{
	
	public interface OtpListener
	{
		public void onOtpSubmit(OtpDialog otpDialog, String otp);
	}
	
	private Activity activity;
	
	private Button okButton;
	private Button cancelButton;
	private OtpListener listener;
	private TextView errorText;
	private EditText codeInput;
	
	public OtpDialog(Activity context, OtpListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.activity = context;
		this.listener = listener;
	}

	/**
	 * Shows the error line and empties the field. If the dialog has never been shown, codeInput is
	 * null.
	 */
	public void clearInput()
	{
		setErrorVisible(true);
		codeInput.getEditableText().clear();
	}
	
	public void setErrorVisible(boolean yes)
	{
		// This guard lets the method run before onCreate, when the view has not been looked up
		// yet.
		if (errorText != null) {
			if (yes) {
				errorText.setVisibility(View.VISIBLE);
			}else{
				errorText.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Cancel only dismisses, and the listener is not told.
		if (viewId == R.id.btn_login_otp_cancel)
		{
			dismiss();
		}
		
		if (viewId == R.id.btn_login_otp_ok)
		{
			String code = codeInput.getText().toString();
			// getText().toString() is never null, so in practice only the length check applies. An
			// empty field shows a toast and the listener is not called.
			if (code == null || code.length() < 1) {
				
				MiscUtils.showToast(activity, "請輸入密碼", Toast.LENGTH_SHORT);
			}else{
				// The dialog stays open. The listener must dismiss it or call clearInput.
				listener.onOtpSubmit(this, code);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_login_otp);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();

		params.width = (int) (width * 0.9f);
		params.height = (int) (height * 0.9f);
		
		params.gravity = Gravity.CENTER;
		
		window.setAttributes(params);
		
		okButton = (Button)findViewById(R.id.btn_login_otp_ok);
		cancelButton = (Button)findViewById(R.id.btn_login_otp_cancel);
		
		errorText = (TextView)findViewById(R.id.tv_login_otp_error);
		codeInput = (EditText)findViewById(R.id.et_login_otp_code);
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// With this set, neither the back key nor a touch outside the dialog closes it, so only
		// the cancel button does.
		setCancelable(false);
		
		// The error line starts hidden and is shown again by clearInput or setErrorVisible(true).
		errorText.setVisibility(View.GONE);
	}
	
	
}
