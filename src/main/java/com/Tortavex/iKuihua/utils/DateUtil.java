/*
 * Converts between millisecond timestamps, Date objects and fixed-pattern strings, and sorts times
 * into list headings. str2Date is the shared parser: it normalizes separators and tries three
 * patterns from longest to shortest. dayGroup builds on getWeekOfDay and isSameDate, which compare
 * midnight-aligned Calendars in the device's default time zone.
 */
package com.Tortavex.iKuihua.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** 毫秒 -> yyyy-MM-dd HH:mm */
	public static String timestampt2Date(long time) {
		return date2Str(new Date(time), "yyyy-MM-dd HH:mm");
	}

	/** 毫秒 -> MM月dd日 HH:mm */
	public static String timestampt2Date2(long time) {
		return date2Str(new Date(time), "MM月dd日 HH:mm");
	}

	/** 请假提交时间：毫秒数或日期字符串 -> yyyy-MM-dd HH:mm */
	public static String timestampt2Date4leave(String applyDate) {
		if (StringUtil.empty(applyDate)) {
			return "";
		}
		// All-digit input is taken as epoch milliseconds; other text is parsed, and text that
		// cannot be parsed is returned unchanged.
		if (applyDate.matches("\\d+")) {
			return timestampt2Date(Long.parseLong(applyDate));
		}
		Date date = str2Date(applyDate);
		return date == null ? applyDate : date2Str(date, "yyyy-MM-dd HH:mm");
	}

	/** 毫秒 -> yyyy-MM-dd */
	public static String getDay(long time) {
		return date2Str(new Date(time), "yyyy-MM-dd");
	}

	/** 毫秒 -> yyyyMMddHHmmssSSS，用作文件名 */
	public static String getMillon(long time) {
		return date2Str(new Date(time), "yyyyMMddHHmmssSSS");
	}

	public static String date2Str(Date date, String format) {
		if (date == null) {
			return "";
		}
		// Builds a new SimpleDateFormat on each call, using the default locale and time zone.
		return new SimpleDateFormat(format).format(date);
	}

	/** 解析服务器时间：yyyy-MM-dd HH:mm:ss / yyyy-MM-dd HH:mm / yyyy-MM-dd，"/"亦可 */
	public static Date str2Date(String str) {
		if (str == null) {
			return null;
		}
		// "yyyy/MM/ddTHH:mm" style input becomes "yyyy-MM-dd HH:mm", which the second pattern
		// accepts.
		str = str.trim().replace("/", "-").replace("T", " ");
		String[] formats = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String format : formats) {
			try {
				// parse accepts a matching prefix and ignores trailing text, so the first pattern
				// that matches wins; a date-only string fails the two longer patterns and falls
				// through to "yyyy-MM-dd".
				return new SimpleDateFormat(format).parse(str);
			} catch (ParseException e) {
			}
		}
		return null;
	}

	/** today为今天0点；返回"昨天"、"前天"，其余返回星期几 */
	public static String getWeekOfDay(Date today, long time) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		Calendar cal = Calendar.getInstance();
		cal.setTime(today);
		// today must be a midnight value, because it is compared for exact millisecond equality
		// with the midnight of time.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		if (cal.getTimeInMillis() == day.getTimeInMillis()) {
			return "昨天";
		}
		cal.add(Calendar.DAY_OF_MONTH, -1);
		if (cal.getTimeInMillis() == day.getTimeInMillis()) {
			return "前天";
		}
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes WEEK, which starts on
		// Sunday.
		return WEEK[day.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 判断是否是同一周（周一为一周的开始） */
	public static boolean isSameDate(String today, String dateTime) {
		Date d1 = str2Date(today);
		Date d2 = str2Date(dateTime);
		if (d1 == null || d2 == null) {
			return false;
		}
		return mondayOf(d1) == mondayOf(d2);
	}

	private static long mondayOf(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Monday (2) gives (2+5)%7 = 0 and Sunday (1) gives 6, so a Sunday belongs to the week of
		// the Monday before it.
		int offset = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7; // 周一为0
		cal.add(Calendar.DAY_OF_MONTH, -offset);
		return cal.getTimeInMillis();
	}
	/** 列表分段：0今天、1昨天、2本周、3以前 */
	public static int dayGroup(long time) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf.format(new Date());
		// Compares the first 10 characters ("yyyy-MM-dd") of the formatted time with today's date
		// string.
		if (today.equals(timestampt2Date(time).substring(0, 10))) {
			return 0;
		} else if ("昨天".equals(getWeekOfDay(sdf.parse(today), time))) {
			return 1;
		}
		// Reached for times that are neither today nor yesterday, including future times: the same
		// Monday-based week gives 2, anything else gives 3.
		return isSameDate(today, timestampt2Date(time)) ? 2 : 3;
	}


	/** 距截止时间剩余：x天x小时x分钟 */
	public static String getEndTime(String endTime) {
		Date end = str2Date(endTime);
		if (end == null) {
			return "";
		}
		// Integer division truncates to whole minutes. For example, 1565 minutes gives 1 day and 2
		// hours, printed as "1天2小时5分钟".
		long minutes = (end.getTime() - System.currentTimeMillis()) / 60000;
		if (minutes <= 0) {
			return "0分钟";
		}
		long days = minutes / (24 * 60);
		long hours = minutes % (24 * 60) / 60;
		StringBuilder sb = new StringBuilder();
		if (days > 0) {
			sb.append(days).append("天");
		}
		// Hours are printed whenever days are present, even at zero, so 1440 minutes prints
		// "1天0小时0分钟".
		if (days > 0 || hours > 0) {
			sb.append(hours).append("小时");
		}
		sb.append(minutes % 60).append("分钟");
		return sb.toString();
	}
}
