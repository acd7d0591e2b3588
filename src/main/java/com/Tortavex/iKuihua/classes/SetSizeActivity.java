/*
 * Lets the user pick one of four text scales on a slider and previews the choice on a sample
 * label. The chosen scale goes into the shared Constant.TEXT_SIZE. The scale, the slider index and
 * the thumb position are saved in the "text_size" preferences file. onCreate restores the saved
 * index and position to the slider 300 ms after setup. initView must run before the slide listener
 * fires, because the listener scales test_text from firstSize, which initView captures.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.RangeSliderView;
import com.Tortavex.iKuihua.view.RangeSliderView.OnSlideListener;

public class SetSizeActivity extends UMBaseActivity {

	private TextView test_text;
	/**
	 * Pixel size of the sample text as inflated, before any scaling. Every rescale multiplies this
	 * base, so repeated slides don't compound: 40 px at 1.2 gives 48 px, and a later 1.5 gives 60
	 * px, not 72.
	 */
	private float firstSize;
	private RangeSliderView largeSlider;
	private int index;
	private float defaultX;
	private float currentSlidingX;
	private RelativeLayout layout_back;
	private TextView tv_title;
	private String FILE_NAME = "text_size";
	private Handler Handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_size);

		SharedPreferences sp = getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);

		final Editor editor = sp.edit();

		defaultX = this.getWindowManager().getDefaultDisplay().getWidth();
		index = sp.getInt("size_type", 1);
		// With no saved position, the thumb x defaults to a quarter of the screen width plus 20.
		// For example, a 1080 px wide screen gives 290.
		currentSlidingX = sp.getFloat("currentSlidingX", defaultX / 4 + 20);

		initView();

		largeSlider = (RangeSliderView) findViewById(R.id.rsv_large);

		OnSlideListener listener = new OnSlideListener() {
			@Override
			public void onSlide(int index) {
				// Indexes 0 to 3 map to the scales 0.8, 1, 1.2 and 1.5. Any other index leaves
				// TEXT_SIZE unchanged but is still saved as size_type.
				switch (index) {
				case 0:
					Constant.TEXT_SIZE = 0.8;
					break;
				case 1:
					Constant.TEXT_SIZE = 1;
					break;
				case 2:
					Constant.TEXT_SIZE = 1.2;
					break;
				case 3:
					Constant.TEXT_SIZE = 1.5;
					break;
				}

				editor.putFloat("size", (float) Constant.TEXT_SIZE);
				editor.putInt("size_type", index);
				editor.putFloat("currentSlidingX",
						largeSlider.getCurrentSlidingX());
				// commit writes synchronously, so the new size is stored before the preview is
				// resized.
				editor.commit();
				test_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(float) (firstSize * Constant.TEXT_SIZE));
			}
		};

		largeSlider.setOnSlideListener(listener);

		// 恢复上一次滑动位置
		Handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				// Runs on the main thread through the activity's Handler. The saved index is set
				// as both index and current index before the thumb x is restored, and
				// updateCurrentIndex is called last.
				largeSlider.setIndex(index);
				largeSlider.setCurrentIndex(index);
				largeSlider.setCurrentSlidingX(currentSlidingX);
				largeSlider.updateCurrentIndex();
			}
		}, 300);
	}

	private void initView() {
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {// 返回

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		tv_title = (TextView) getView(R.id.tv_title);
		tv_title.setText("文字大小");

		test_text = (TextView) getView(R.id.test_text);
		// getTextSize returns pixels, which is why every setTextSize here uses COMPLEX_UNIT_PX.
		// The preview opens already scaled by the current TEXT_SIZE.
		firstSize = test_text.getTextSize();
		test_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float) (firstSize * Constant.TEXT_SIZE));

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
