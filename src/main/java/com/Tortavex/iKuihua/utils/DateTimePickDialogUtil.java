/*
 * Shows an AlertDialog with a date picker and, when withTime is set, a 24-hour time picker, then
 * writes the choice back into the given TextView. The start value comes from the TextView's
 * current text, else initDateTime, else the current time, each parsed by DateUtil.str2Date. The
 * result is written with DateUtil.date2Str in a pattern that str2Date reads back, so reopening the
 * dialog on the same field starts from the last pick.
 */
package com.Tortavex.iKuihua.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择框，结果为"yyyy-MM-dd HH:mm"（withTime）或"yyyy-MM-dd"
 */
public class DateTimePickDialogUtil {

	private final Activity activity;
	private final String initDateTime;
	private final boolean withTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime, boolean withTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
		this.withTime = withTime;
	}

	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		Calendar calendar = Calendar.getInstance();
		// Text already in the field takes priority over initDateTime, so a reopened dialog shows
		// the previous choice.
		Date init = DateUtil.str2Date(inputDate.getText().toString());
		if (init == null) {
			init = DateUtil.str2Date(initDateTime);
		}
		if (init != null) {
			calendar.setTime(init);
		}
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(activity);
		datePicker.setCalendarViewShown(false);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		layout.addView(datePicker);
		// The time picker is always created and seeded, even when it is not shown, so the OK
		// handler can read it without a check; the date-only format drops hour and minute anyway.
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		if (withTime) {
			layout.addView(timePicker);
		}
		return new AlertDialog.Builder(activity).setTitle(withTime ? "选择日期时间" : "选择日期").setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar c = Calendar.getInstance();
						// Seconds and milliseconds keep the values from Calendar.getInstance();
						// neither output pattern prints them.
						c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputDate.setText(DateUtil.date2Str(c.getTime(), withTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd"));
					}
				}).setNegativeButton("取消", null).show();
	}
}
