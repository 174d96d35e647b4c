/*
 * Turns a Unix timestamp in seconds, given as a string, into a 24-hour zero-padded "HH:mm" string
 * in Asia/Shanghai time.
 */
package co.dorvevio.tingkeling.common;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class UtilTime {

	public static final int FORMAT_HH_MM = 1;

	/**
	 * Returns null for an unknown format or for a string that Long.valueOf rejects, such as null
	 * or "1.5". An input of "0" gives "08:00", because the epoch falls at 08:00 in that zone.
	 */
	public String conv(int format, String unixtime) {
		String str = null;
		Calendar cal = createCalendar(unixtime);

		if (cal != null) {
			int hh = cal.get(Calendar.HOUR_OF_DAY);
			int mm = cal.get(Calendar.MINUTE);

			switch (format) {
				case FORMAT_HH_MM :
					str = String.format(Locale.getDefault(), "%02d:%02d", hh, mm);
					break;
				default :
					break;
			}
		}
		return str;
	}

	private Calendar createCalendar(String unixtime) {
		Calendar cal = null;

		try {
			long mills = TimeUnit.SECONDS.toMillis(Long.valueOf(unixtime));
			Date date = new Date(mills);
			TimeZone timezone = TimeZone.getTimeZone("Asia/Shanghai");
			Locale locale = Locale.CHINA;
			cal = Calendar.getInstance(timezone, locale);
			cal.setTimeZone(timezone);
			cal.setTime(date);

		} catch (Exception e) {
			cal = null;
		}
		return cal;
	}

}
