package com.elvevik.gou.umeng.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the update SDK's date helper.
 */
public class DateUtil {

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String currentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
