/*
 * Shows a three-page image walkthrough in a slider with auto-cycling turned off. The only way out
 * is a skip button that appears on the last page, because the back key does nothing here. A
 * page-change listener remembers the last settled page and pushes the slider back when a swipe
 * wraps past either end, so the pages act as a bounded sequence instead of a loop.
 */
package com.nordevel.android.fiigame.v2.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.nordevel.android.fiigame.v2.R;

public class DemoActivity extends Activity {
	private SliderLayout sliderLayout;
	private ImageButton skipButton;

	/**
	 * Left empty so the back key cannot leave the walkthrough; the skip button is the only exit.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_demo);
		
		sliderLayout = (SliderLayout)findViewById(R.id.demo_sliderlayout);
		sliderLayout.stopAutoCycle();

		skipButton = (ImageButton)findViewById(R.id.demo_skip_button);
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		

		// Page indices 0 to 2 follow this array order, which is why the listener below treats
		// index 2 as the last page.
		int[] images = new int[]{R.drawable.demo_1, R.drawable.demo_2, R.drawable.demo_3};
		for(int image: images) {
			DefaultSliderView sliderView = new DefaultSliderView(this);
			sliderView.image(image).setScaleType(BaseSliderView.ScaleType.CenterInside);
			sliderLayout.addSlider(sliderView);
		}

		sliderLayout.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
			private int previousPosition = 0;	// 這個position好像是表示目前page位置
			
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int position) {
				skipButton.setVisibility((position == 2)? View.VISIBLE : View.INVISIBLE);	// 最後一頁要可以skip
				// 只有左右slide後，position的順序不同（新轉到最左邊的變成position = 0），所以把最後一頁設成第一頁，或反過來就需要左或右的滑動
				if(previousPosition == 2 && position == 0) {
					sliderLayout.movePrevPosition();	// 這個是用來不用自己點擊
				} else if(previousPosition == 0 && position == 2) {
					// This is the mirror case: swiping back from the first page lands on index 2,
					// so the slider is advanced to undo the wrap. In both corrective branches
					// previousPosition keeps its old value; only ordinary moves, such as 0 to 1,
					// update it.
					sliderLayout.moveNextPosition();
				} else
					previousPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
	}
}
