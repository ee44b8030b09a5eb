/*
 * Shows a dialog sized to 90% of the activity's display, with a name and two buttons. Each button
 * reports its choice through FacebookLinkListener and then closes the dialog. The view fields are
 * looked up in onCreate, so they stay null until the dialog is first shown.
 */
package com.calrilia.gbloginlibrary.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.calrilia.gbloginlibrary.GamebaseLoginActivity;
import com.calrilia.gbloginlibrary.R;

public class FacebookLinkDialog extends Dialog implements View.OnClickListener{
	
	public interface FacebookLinkListener
	{
		/**
		 * Called before the dialog dismisses itself, so the dialog passed in is still showing.
		 */
		public void onNewLogin(FacebookLinkDialog dialog);
		public void onUseOldLogin(FacebookLinkDialog dialog);
	}
	
	private GamebaseLoginActivity activity;
	private FacebookLinkListener listener;
	private Button newButton;
	private Button useOldButton;
	private TextView nameText;
	private String name;
	
	public FacebookLinkDialog(GamebaseLoginActivity context, String name ,FacebookLinkListener listener) {
		// The translucent theme without a title bar lets the window size set in onCreate take
		// effect.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.activity = context;
		this.name = name;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		
		int viewId = v.getId();
		
		// Two separate ifs rather than else-if. The ids differ, so at most one callback runs, and
		// dismiss runs after any click. The listener must not be null.
		if (viewId == R.id.btn_fblogin_new)
		{
			listener.onNewLogin(this);
		}
		
		if (viewId == R.id.btnl_fblogin_use_old)
		{
			listener.onUseOldLogin(this);
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_facebook_login);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Reads the host activity's display, not this dialog's window. On a 1080×1920 screen the
		// dialog becomes 972×1728.
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();

		// The float product is truncated: 0.9 × 1081 = 972.9 becomes 972.
		params.width = (int) (width * 0.9f);
		params.height = (int) (height * 0.9f);
		
		params.gravity = Gravity.CENTER;
		
		window.setAttributes(params);
		
		newButton = (Button)findViewById(R.id.btn_fblogin_new);
		useOldButton = (Button)findViewById(R.id.btnl_fblogin_use_old);
		nameText = (TextView)findViewById(R.id.tv_fblogin_name);
		// The name is set only here, so it cannot be changed after the dialog is created.
		nameText.setText(name);
		
		newButton.setOnClickListener(this);
		useOldButton.setOnClickListener(this);
	}
	
	
}
