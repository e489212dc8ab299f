/*
 * Formats server or local timestamps for lists and chats, and reads Chinese numerals. toMillis
 * first turns second-based values into milliseconds; daysAgo and isThisYear then choose between
 * time, "yesterday", month-day and full-date forms. Hanzi2Num is separate and only scans
 * characters.
 */
package com.jalnolio.hive.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	/**
	 * A character's position in this string equals its digit value.
	 */
	private static final String HANZI = "零一二三四五六七八九";

	/** 服务端时间为秒,本地时间为毫秒:小于此值的按秒处理 */
	private static final long SECONDS_LIMIT = 100000000000L;

	private static long toMillis(long time) {
		// A value of 1500000000 is below the limit and becomes 1500000000000 milliseconds.
		return time < SECONDS_LIMIT ? time * 1000 : time;
	}

	/** 与今天相差的天数(0 今天,1 昨天) */
	private static int daysAgo(long millis) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(millis);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Rounding absorbs 23- or 25-hour days at daylight saving changes; a future time gives a
		// negative count and falls through to the date forms.
		return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / 86400000.0);
	}

	private static boolean isThisYear(long millis) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		c.setTimeInMillis(millis);
		return c.get(Calendar.YEAR) == year;
	}

	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	public static boolean isToday(long time) {
		return daysAgo(toMillis(time)) == 0;
	}

	/**
	 * 列表时间:今天 "HH:mm",昨天 "昨天",今年 "MM-dd",更早 "yyyy-MM-dd"
	 */
	public static String getTime(long time) {
		long millis = toMillis(time);
		int days = daysAgo(millis);
		if (days == 0) {
			return format("HH:mm", millis);
		} else if (days == 1) {
			return "昨天";
		} else if (isThisYear(millis)) {
			return format("MM-dd", millis);
		}
		return format("yyyy-MM-dd", millis);
	}

	/**
	 * 聊天时间:今天 "HH:mm",昨天 "昨天 HH:mm",今年 "M月d日 HH:mm",更早 "yyyy年M月d日 HH:mm"
	 */
	public static String getChatTime(long time) {
		long millis = toMillis(time);
		int days = daysAgo(millis);
		if (days == 0) {
			return format("HH:mm", millis);
		} else if (days == 1) {
			return "昨天 " + format("HH:mm", millis);
		} else if (isThisYear(millis)) {
			return format("M月d日 HH:mm", millis);
		}
		return format("yyyy年M月d日 HH:mm", millis);
	}

	/**
	 * 汉字数字转阿拉伯数字,如 "三月" 得 3,"十二" 得 12;没有汉字数字时得 0
	 */
	public static int Hanzi2Num(String hanzi) {
		if (hanzi == null) {
			return 0;
		}
		int result = 0;
		int digit = 0;
		boolean found = false;
		for (char c : hanzi.toCharArray()) {
			int n = HANZI.indexOf(c);
			if (n >= 0) {
				digit = n;
				found = true;
			} else if (c == '十') {
				// "十二": '十' with no digit before counts as 10, then '二' sets digit 2, giving 12;
				// "二十三" gives 2×10 then 3, so 23.
				result += (found && digit > 0 ? digit : 1) * 10;
				digit = 0;
				found = true;
			}
		}
		// A trailing digit after the last '十' is added here, as with "三月" giving 3.
		return result + digit;
	}
}
