package com.Tortavex.iKuihua.view.time;

import android.view.View;

import com.Tortavex.iKuihua.R;

import java.util.Calendar;

/**
 * Binds the wheels of dialog_selecttime: year, month and day, and with hasTime hour and minute.
 * getTime() gives the choice as "yyyy-MM-dd", or "yyyy-MM-dd HH:mm" with hasTime, the forms the
 * screens' date fields hold and compare.
 */
public class WheelMain {

	private static final int START_YEAR = 1900, END_YEAR = 2100;

	private WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins, wv_apm;
	public int screenheight;
	private boolean hasTime, hasApm;

	/** A date picker (birthdays). */
	public WheelMain(View view) {
		this(view, false, false);
	}

	/**
	 * hasApm shows the 上/下 wheel and turns the hour wheel to 12 hours.
	 */
	public WheelMain(View view, boolean hasTime, boolean hasApm) {
		this.hasTime = hasTime;
		this.hasApm = hasApm;
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
		wv_apm = (WheelView) view.findViewById(R.id.apm);
	}

	/**
	 * With hasTime: (year, month from 0, day, hour, minute). Without: (2, year, month from 0, day, 0),
	 * as the birthday picker calls it; the first and last numbers are not read. Months past 11 roll
	 * into the next year.
	 */
	public void initDateTimePicker(int a, int b, int c, int d, int e) {
		if (hasTime) {
			initPicker(a, b, c, d, e);
		} else {
			initPicker(b, c, d, 0, 0);
		}
	}

	/** (2, year, month from 0, day, hour, minute, 0); the first and last numbers are not read. */
	public void initDateTimePicker(int type, int year, int month, int day, int h, int m, int s) {
		initPicker(year, month, day, h, m);
	}

	private void initPicker(int year, int month, int day, int h, int m) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, h, m);
		int textSize = screenheight > 0 ? screenheight / 40 : 0;

		setUp(wv_year, new NumericWheelAdapter(START_YEAR, END_YEAR), "年", false, textSize);
		wv_year.setCurrentItem(c.get(Calendar.YEAR) - START_YEAR);
		setUp(wv_month, new NumericWheelAdapter(1, 12), "月", true, textSize);
		wv_month.setCurrentItem(c.get(Calendar.MONTH));
		setUp(wv_day, new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)), "日", true, textSize);
		wv_day.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
		OnWheelChangedListener monthLength = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar month = Calendar.getInstance();
				month.clear();
				month.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
				int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
				wv_day.setAdapter(new NumericWheelAdapter(1, days));
				wv_day.setCurrentItem(Math.min(wv_day.getCurrentItem(), days - 1));
			}
		};
		wv_year.addChangingListener(monthLength);
		wv_month.addChangingListener(monthLength);

		wv_hours.setVisibility(hasTime ? View.VISIBLE : View.GONE);
		wv_mins.setVisibility(hasTime ? View.VISIBLE : View.GONE);
		wv_apm.setVisibility(hasTime && hasApm ? View.VISIBLE : View.GONE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		if (hasApm) {
			setUp(wv_apm, new APMWheelAdapter(), null, false, textSize);
			wv_apm.setCurrentItem(hour / 12);
			setUp(wv_hours, new NumericWheelAdapter(0, 11), "时", true, textSize);
			wv_hours.setCurrentItem(hour % 12);
		} else {
			setUp(wv_hours, new NumericWheelAdapter(0, 23), "时", true, textSize);
			wv_hours.setCurrentItem(hour);
		}
		setUp(wv_mins, new NumericWheelAdapter(0, 59), "分", true, textSize);
		wv_mins.setCurrentItem(c.get(Calendar.MINUTE));
	}

	private void setUp(WheelView wheel, WheelAdapter adapter, String label, boolean cyclic, int textSize) {
		wheel.setAdapter(adapter);
		wheel.setLabel(label);
		wheel.setCyclic(cyclic);
		if (textSize > 0) {
			wheel.setTextSize(textSize);
		}
	}

	public String getTime() {
		String date = String.format("%d-%02d-%02d", START_YEAR + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
		if (!hasTime) {
			return date;
		}
		int hour = wv_hours.getCurrentItem() + (hasApm ? wv_apm.getCurrentItem() * 12 : 0);
		return date + String.format(" %02d:%02d", hour, wv_mins.getCurrentItem());
	}

	/** Whole numbers from min to max, two digits at least. */
	private static class NumericWheelAdapter implements WheelAdapter {
		private int min, max;

		NumericWheelAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return String.format("%02d", min + index);
		}

		@Override
		public int getMaximumLength() {
			return Math.max(String.valueOf(max).length(), 2);
		}
	}
}
