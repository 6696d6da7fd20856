/*
 * Static helpers that convert between strings and ints, longs, booleans, doubles and dates, and
 * that also do hex output, searching, reversing and exception summaries. Parsing helpers fall back
 * to a default value, the current time, null or an empty string instead of throwing. The
 * unqualified Date here is java.sql.Date, because of the import; java.util.Date is always written
 * out in full. Each date call builds its own SimpleDateFormat, so no formatter is shared between
 * calls.
 */
package com.raldadex.permit.http.utils;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class SqliteStringUtils {

	/**
	 * 判断一个字符串是否为NULL/空
	 * 
	 * @param string
	 * @return
	 */
	public static boolean nullOrEmpty(String string) {
		return string == null || string.length() == 0;
	}

	/**
	 * NULL替换为空
	 * 
	 * @param string
	 * @return
	 */
	public static String toString(String string) {
		return string == null ? "" : string;
	}

	public static String toString(int i) {
		return String.valueOf(i);
	}

	/**
	 * byte array to string
	 * 
	 * @param value
	 *          byte array
	 * @return string
	 */
	public static String toHexString(byte[] value) {
		// Two characters per byte, so {0x0A, (byte) 0xFF} gives "0AFF".
		StringBuilder result = new StringBuilder(value.length * 2);
		for (byte ch : value) {
			result.append(toHexString(ch));
		}
		return result.toString();
	}

	/**
	 * byte to string
	 * 
	 * @param value
	 *          byte
	 * @return string
	 */
	public static String toHexString(byte value) {
		char[] CHAR_TABLE = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		// Masking after the promotion to int keeps both nibbles in 0..15 even for negative bytes.
		// For example, (byte) 0xAB masks to 0xA0, shifts to 10 and prints 'A', and its low nibble
		// prints 'B'.
		byte low = (byte) (value & 0x0f);
		byte high = (byte) ((value & 0xf0) >> 4);
		StringBuilder result = new StringBuilder(2);
		result.append(CHAR_TABLE[high]);
		result.append(CHAR_TABLE[low]);
		return result.toString();
	}

	//解析失败时返回-1
	public static int getInt(Object obj) {
		// A null object becomes "", which fails to parse and returns -1, so a parsed "-1" cannot
		// be told apart from a failure.
		return getInt(obj != null ? obj.toString() : "", -1);
	}

	public static int getInt(Object obj, int defValue) {
		try {
			// Trimming lets " 42 " parse to 42. Any exception, including one from a null
			// obj.toString(), returns defValue.
			return Integer.parseInt(obj.toString().trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	//解析失败时返回-1
	public static long getLong(Object obj) {
		return getLong(obj != null ? obj.toString() : "", -1);
	}

	public static long getLong(Object obj, long defValue) {
		try {
			return Long.parseLong(obj.toString().trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	//识别 1/true/yes 与 0/false/no，其余返回默认值
	public static boolean getBoolean(String str, boolean defValue) {
		// "1" and "0" must match exactly while the words ignore case, so "Yes" gives true.
		// Anything else, including " true" with a space, keeps defValue.
		boolean status = defValue;
		if (str != null) {
			if ("1".equals(str) || "true".equalsIgnoreCase(str)
					|| "yes".equalsIgnoreCase(str)) {
				status = true;
			} else if ("0".equals(str) || "false".equalsIgnoreCase(str)
					|| "no".equalsIgnoreCase(str)) {
				status = false;
			}
		}
		return status;
	}

	public static String toString(boolean b) {
		return b ? "1" : "0";
	}

	public static String toString(Date date) {
		// Converts the java.sql.Date through its millisecond value, then formats it with the
		// default pattern.
		java.util.Date dt = new java.util.Date(date.getTime());
		return toString(dt);
	}

	public static String toString(java.util.Date date) {
		return toString(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static java.util.Date getDate(String str) {
		return getDate(str, "yyyy-MM-dd HH:mm:ss");
	}
	
	//解析失败时返回当前时间
	public static java.util.Date getDate(String str,String fmt) {
		// Parses with the default locale and time zone. On failure it returns the current time,
		// which callers cannot tell from a real parsed value.
		SimpleDateFormat format = new SimpleDateFormat(fmt);
		java.util.Date datetime = null;
		try {
			datetime = format.parse(str);
		} catch (Exception e) {
			datetime = new java.util.Date();
		}
		return datetime;
	}

	//解析失败时返回null
	public static java.util.Date getDateBirthday(String str,String fmt) {
		// Same parse as getDate, except that a failure leaves the result null.
		SimpleDateFormat format = new SimpleDateFormat(fmt);
		java.util.Date datetime = null;
		try {
			datetime = format.parse(str);
		} catch (Exception e) {
		}
		return datetime;
	}

	public static String toString(java.util.Date date, String fmt) {
		SimpleDateFormat format = new SimpleDateFormat(fmt);
		String str = "";
		try {
			str = format.format(date);
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * 判断字符串中包含数组中的字符
	 * 
	 * @param str
	 * @param chars
	 * @return
	 */
	public static int indexOfAny(String str, char[] chars) {
		// Tries the chars in array order and returns the index of the first one found, not the
		// earliest position in str, so "abc" with {'c', 'a'} gives 2.
		int k;
		for (int j = 0; j < chars.length; j++) {
			k = str.indexOf(chars[j]);
			if (k >= 0) {
				return k;
			}
		}
		return -1;
	}

	/**
	 * 字符串反向
	 * 
	 * @param str
	 * @return
	 */
	public static String reverse(String str) {
		// Fills the array from the end of str, so "abc" becomes "cba".
		char[] AC = str.toCharArray();
		int Z = str.length();
		for (int i = 0; i < AC.length; i++)
			AC[i] = str.charAt(Z - i - 1);

		return new String(AC);
	}

	//取异常首行中最后一个"Exception:"之后的描述
	public static String getExceptionSummary(Exception ex) {
		// Keeps only the first line of toString(), splits it on "Exception:" and returns the last
		// non-empty trimmed piece. For example, "java.io.IOException: disk full" gives "disk
		// full", and text without "Exception:" is returned whole.
		String s = ex.toString();
		String rtn = "";
		int i = s.indexOf('\n');
		if (i > 0)
			s = s.substring(0, i);
		String[] ss = s.split("Exception:");
		for (int k = 0; k < ss.length; k++) {
			s = ss[k].trim();
			if (s.length() > 0) {
				rtn = s;
			}
		}
		return rtn;
	}

	/**
	 * A null or empty string, or any parse failure, returns defaultValue.
	 */
	public static double getDouble(String string, double defaultValue) {
		if (string != null && string.length() != 0) {
			try {
				return Double.parseDouble(string);
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

}
