package com.Tortavex.iKuihua.utils;

public class StringUtil {

	/** null、""、"null" 都算空 */
	public static boolean empty(String str) {
		// Only blank text is trimmed here; the "null" test is exact, so " null " counts as not
		// empty.
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	public static boolean notEmpty(String str) {
		return !empty(str);
	}
}
