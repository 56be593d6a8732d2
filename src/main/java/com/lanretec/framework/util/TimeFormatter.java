/*
 * Builds time text by walking a format string and replacing each '%' code with one Calendar field.
 * A '*' between '%' and the code selects the short form: numbers lose their zero padding, the year
 * keeps two digits, and month and weekday names use short keys. Names and am/pm come from
 * Localizer.get, numbers from appendZero. The long and Date overloads both end up in the Calendar
 * one.
 */
package com.lanretec.framework.util;

import com.lanretec.resource.Localizer;

import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {
	/**
	 * Used to format time
	 * @param format  each char following '%' is replaced as follow <table>
	 * 	<tr><td>C</td><td>milliseconds</td></tr>
	 * 	<tr><td>S</td><td>seconds</td></tr>
	 * 	<tr><td>T</td><td>minutes</td></tr>
	 * 	<tr><td>A</td><td>am/pm</td></tr>
	 * 	<tr><td>H</td><td>hours</td></tr>
	 * 	<tr><td>I</td><td>12 hours</td></tr>
	 *  <tr><td>D</td><td>day</td></tr>
	 *  <tr><td>M</td><td>month</td></tr>
	 * 	<tr><td>Y</td><td>year</td></tr>
	 * 	<tr><td>N</td><td>name of month</td></tr>
	 * 	<tr><td>E</td><td>name of week day</td></tr>
	 *  </table>
	 *  Note name of month and name of week day is automatically translated using Localizer
	 * @param m  time in milliseconds
	 * @return string formated using Localizer
	 * */
	public static String format(String format, long m){
		// Date reads the long as milliseconds since the epoch.
		return format(format, new Date(m));
	}
	
	/**
	 * Used to format time
	 * @param format  each char following '%' is replaced as follow 
	 * <table>
	 * 	<tr><td>C</td><td>milliseconds</td></tr>
	 * 	<tr><td>S</td><td>seconds</td></tr>
	 * 	<tr><td>T</td><td>minutes</td></tr>
	 * 	<tr><td>A</td><td>am/pm</td></tr>
	 * 	<tr><td>H</td><td>hours</td></tr>
	 * 	<tr><td>I</td><td>12 hours</td></tr>
	 *  <tr><td>D</td><td>day</td></tr>
	 *  <tr><td>M</td><td>month</td></tr>
	 * 	<tr><td>Y</td><td>year</td></tr>
	 * 	<tr><td>N</td><td>name of month</td></tr>
	 * 	<tr><td>E</td><td>name of week day</td></tr>
	 *   </table> 
	 * Note name of month and name of week day is automatically translated using Localizer
	 * @param cal date to be converted in string
	 * @return string formated using Localizer
	 * */
	public static String format(String format, Calendar cal){
		StringBuilder sb = new StringBuilder();
		// A '*' right after '%' sets small, and a code letter then resets both flags.
		boolean small = false;
		boolean percent = false;
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if(percent == false && c == '%')
				percent = true;
			else if(percent && c == '*')
				small = true;
			else if (percent) {
				// A letter outside the table produces no output, '%' included; '%%' yields one
				// '%', and a '%' at the very end of format is dropped.
				switch (c) {
					case 'C': appendMillis(cal, small, sb); break;
					case 'S': appendSeconds(cal, small, sb); break;
					case 'T': appendMinutes(cal, small, sb); break;
					case 'A': appendAmPm(cal, sb); break;
					case 'H': appendHour(cal, small, sb); break;
					case 'I': appendHour12(cal, small, sb); break;
					case 'D': appendDay(cal, small, sb); break;
					case 'M': appendMonth(cal, small, sb); break;
					case 'Y': appendYear(cal, small, sb); break;
					case 'N': appendMonthName(cal, small, sb); break;
					case 'E': appendWeekday(cal, small, sb); break;
					case '%': sb.append('%');
				}
				// Because both flags reset here, each '*' applies to one code only: for 9:05,
				// %*H:%T gives 9:05, with T still padded.
				small = false;
				percent = false;
			} else {
				sb.append(c);
			}
		} 
		return sb.toString();
	}
	
	public static String format(String format, Date date){
		// Calendar.getInstance uses the default time zone and locale, so the same Date can give
		// different fields on differently configured systems.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return format(format, cal);
	}
	
	private static void appendZero(int s, int destLen, StringBuilder sb) {
		String ss = String.valueOf(s);
		int slen = ss.length();
		// Pads with zeros until the text reaches destLen: 7 with destLen 2 gives 07, while destLen
		// 0 adds nothing and leaves 7.
		for(int i = 0; i + slen < destLen; ++i)
			sb.append('0');
		sb.append(ss);
	}
	
	private static void appendAmPm(Calendar cal, StringBuilder sb) {
		int ampm = cal.get(Calendar.AM_PM);
		// Calendar.AM_PM is 0 for times before noon.
		if(ampm == 0)
			sb.append(Localizer.get("TXT_AM"));
		else
			sb.append(Localizer.get("TXT_PM"));
	}
	
	private static void appendMillis(Calendar cal, boolean small, StringBuilder sb) {
		int millis = cal.get(Calendar.MILLISECOND);
		// Full form pads milliseconds to three digits, so 45 ms gives "045".
		appendZero(millis, small ? 0 : 3,sb);
	}
	
	private static void appendSeconds(Calendar cal, boolean small, StringBuilder sb) {
		int seconds = cal.get(Calendar.SECOND);
		appendZero(seconds, small ? 0 : 2,sb);
	}
	

	private static void appendMinutes(Calendar cal, boolean small, StringBuilder sb) {
		int minutes = cal.get(Calendar.MINUTE);
		appendZero(minutes, small ? 0 : 2,sb);
	}
	
	private static void appendDay(Calendar cal, boolean small, StringBuilder sb) {
		int day = cal.get(Calendar.DAY_OF_MONTH);
		appendZero(day, small ? 0 : 2,sb);
	}
	
	private static void appendHour(Calendar cal, boolean small, StringBuilder sb) {
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// HOUR_OF_DAY runs 0 to 23, so midnight prints as 00 in the full form.
		appendZero(hour, small ? 0 : 2,sb);
	}
	
	private static void appendHour12(Calendar cal, boolean small, StringBuilder sb) {
		int hour = cal.get(Calendar.HOUR);
	
		// Calendar.HOUR runs 0 to 11, so midnight and noon read 0 and are shown as 12.
		if(hour == 0) hour = 12;
		
		appendZero(hour, small ? 0 : 2,sb);
	}
	
	private static void appendMonth(Calendar cal, boolean small, StringBuilder sb) {
		int month = cal.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so January is 0 and prints as 01.
		appendZero(month + 1, small ? 0 : 2,sb);
	}
	
	private static void appendYear(Calendar cal, boolean small, StringBuilder sb) {
		int year = cal.get(Calendar.YEAR);
		// The full form pads to four digits; the short form keeps the last two, so a year ending
		// in 05 gives 05.
		if(small == false)
			appendZero(year, 4,sb);
		else  
			appendZero(year % 100,2,sb); 
	}
	
	private static void appendMonthName(Calendar cal, boolean small, StringBuilder sb) {
		int month = cal.get(Calendar.MONTH);
		String value = "";
		if(small == false) {
			// Calendar.MONTH values 0 to 11 map to full-name keys, or TXT_SHORT_ keys in the short
			// form; Localizer.get supplies the shown text.
			switch (month) {
			case 0: value = "TXT_JANUARY"; break;
			case 1: value = "TXT_FEBRUARY"; break;
			case 2: value = "TXT_MARCH"; break;
			case 3: value = "TXT_APRIL"; break;
			case 4: value = "TXT_MAY"; break;
			case 5: value = "TXT_JUNE"; break;
			case 6: value = "TXT_JULY"; break;
			case 7: value = "TXT_AUGUST"; break;
			case 8: value = "TXT_SEPTEMBER"; break;
			case 9: value = "TXT_OCTOBER"; break;
			case 10: value = "TXT_NOVEMBER"; break;
			case 11: value = "TXT_DECEMBER"; break;
			}
		} else {
			switch (month) {
			case 0: value = "TXT_SHORT_JANUARY"; break;
			case 1: value = "TXT_SHORT_FEBUARY"; break;
			case 2: value = "TXT_SHORT_MARCH"; break;
			case 3: value = "TXT_SHORT_APRIL"; break;
			case 4: value = "TXT_SHORT_MAY"; break;
			case 5: value = "TXT_SHORT_JUNE"; break;
			case 6: value = "TXT_SHORT_JULY"; break;
			case 7: value = "TXT_SHORT_AUGUST"; break;
			case 8: value = "TXT_SHORT_SEPTEMBER"; break;
			case 9: value = "TXT_SHORT_OCTOBER"; break;
			case 10: value = "TXT_SHORT_NOVEMBER"; break;
			case 11: value = "TXT_SHORT_DECEMBER"; break;
			}
		}
		sb.append(Localizer.get(value));
	}
	
	private static void appendWeekday(Calendar cal, boolean small, StringBuilder sb) {
		int weekday = cal.get(Calendar.DAY_OF_WEEK);
		String value = "";
		if(small == false) {
			// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
			switch (weekday) {
			case 1: value = "TXT_SUNDAY"; break;
			case 2: value = "TXT_MONDAY"; break;
			case 3: value = "TXT_TUESDAY"; break;
			case 4: value = "TXT_WEDNESDAY"; break;
			case 5: value = "TXT_THURSDAY"; break;
			case 6: value = "TXT_FRIDAY"; break;
			case 7: value = "TXT_SATURDAY"; break;
			}
		} else {
			switch (weekday) {
			case 1: value = "TXT_SUN"; break;
			case 2: value = "TXT_MON"; break;
			case 3: value = "TXT_TUE"; break;
			case 4: value = "TXT_WED"; break;
			case 5: value = "TXT_THU"; break;
			case 6: value = "TXT_FRI"; break;
			case 7: value = "TXT_SAT"; break;
			}
		}
		sb.append(Localizer.get(value));

	}
}
