/*
 * Hosts a record screen and a report screen in one container, switched by two tab views whose tags
 * name the target. The launching intent picks the opening tab. That choice also decides whether
 * Report is pushed on the back stack, so back from a Report reached through the Record tab returns
 * to Record instead of closing the activity.
 */
package com.nordevel.android.fiigame.v2.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.nordevel.android.fiigame.v2.Fragment.RecordFragment;
import com.nordevel.android.fiigame.v2.Fragment.ReportFragment;
import com.nordevel.android.fiigame.v2.R;

public class ProblemActivity extends ActionBarActivity {
	public boolean isReport;
	public String appName;
	public int currentId;

	private View selectView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_problem);
		
		isReport = getIntent().getBooleanExtra("report", false);
		appName = getIntent().getStringExtra("appName");
		currentId = getIntent().getIntExtra("currentId", -1);
		// selectView must be set before the first clickTab, which deselects it. Here the same view
		// is passed in, so it ends up selected.
		selectView = isReport? findViewById(R.id.report_tab) : findViewById(R.id.record_tab);
		clickTab(selectView);
	}
	
	public void clickTab(View v) {
		selectView.setSelected(false);
		v.setSelected(true);
		selectView = v;
		// A tab first clears the back stack, so Report goes on it at most once.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
		// Tags other than "Report" and "Record" only move the selection and clear the back stack;
		// a tab view with no tag makes getTag() return null and this line throws.
		String tag = v.getTag().toString();
		if(tag.equals("Report")) {
			FragmentTransaction t = getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)	// 這個animation可以直接呼叫android_present中定義好的
				.replace(R.id.main_layout, ReportFragment.newInstance());

			// When the activity was opened on Report there is nothing beneath it to return to, so
			// the transaction is not recorded and back falls through to closing the activity.
			if(!isReport)
				t.addToBackStack(null);

			t.commit();
		}
		else if(tag.equals("Record")) {
			getSupportFragmentManager()
			.beginTransaction()
			.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
			.replace(R.id.main_layout, RecordFragment.getInstance())
			.commit();
		}
	}

	/**
	 * Popping is left to clickTab, which clears the whole stack before it shows Record.
	 */
	@Override
	public void onBackPressed() {
		// Back from a screen on the back stack shows Record again, with its tab.
		if(getSupportFragmentManager().getBackStackEntryCount() > 0)
			clickTab(findViewById(R.id.record_tab));
		else
			super.onBackPressed();
	}
}
