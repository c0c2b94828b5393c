/*
 * Checks whether text parses as a date under a pattern, with lenient parsing turned off.
 */
package com.garvalin.mobilejet.widget.time;

import java.text.SimpleDateFormat;

public class JudgeDate {

	/** text 能否按 pattern 严格解析为日期 */
	public static boolean isDate(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			format.parse(text);
			return true;
		} catch (Exception e) {
			// Any parse failure gives false.
			return false;
		}
	}
}
