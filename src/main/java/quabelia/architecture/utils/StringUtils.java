/*
 * Converts loosely typed values and strings into numbers, booleans, dates and path pieces,
 * returning a fallback instead of throwing when input is null or can't be parsed. Date text goes
 * through SimpleDateFormat with the two patterns below, and the ten-character helpers cut a full
 * timestamp back to its year-month-day part. The age and day-count helpers build on getDate, so
 * they share its rule that a parse failure yields null.
 */
package quabelia.architecture.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	public static final String FORM_DATE = "yyyy-MM-dd";
	public static final String FORM_DATE_ALL = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Defaults to 0; a value whose trimmed text isn't an int, such as "3.5" or "12a", also gives
	 * 0.
	 */
	public static int getInt(Object object) {
		return getInt(object, 0);
	}

	/**
	 * Every failure is swallowed, so null input, bad text and overflow all return defValue, which
	 * may itself be null.
	 */
	public static Integer getInt(Object object, Integer defValue) {
		if (object != null) {
			try {
				defValue = Integer.parseInt(object.toString().trim());
			} catch (Exception e) {
			}
		}
		return defValue;
	}

	public static float getFloat(Object object, float defValue) {
		if (object != null) {
			try {
				defValue = Float.parseFloat(object.toString().trim());
			} catch (Exception e) {
			}
		}
		return defValue;
	}

	/**
	 * Unlike getInt, the fallback here is -1.
	 */
	public static long getLong(Object object) {
		return getLong(object, -1l);
	}

	public static Long getLong(Object object, Long defValue) {
		if (object != null) {
			try {
				defValue = Long.parseLong(object.toString().trim());
			} catch (Exception e) {
			}
		}
		return defValue;
	}

	/**
	 * "1" and "0" must match exactly, while the words ignore case, so "TRUE" and "No" are read but
	 * " 1" with a space falls back to defValue.
	 */
	public static Boolean getBoolean(String msg,Boolean defValue){
		if(msg==null){
			return defValue;
		}
		if("1".equals(msg)||"true".equalsIgnoreCase(msg)||"yes".equalsIgnoreCase(msg)){
			return true;
		}else if("0".equals(msg)||"false".equalsIgnoreCase(msg)||"no".equalsIgnoreCase(msg)){
			return false;
		}else{
			return defValue;
		}
	}

	public static String getString(Object object) {
		if (object == null) {
			return "";
		}
		return object.toString();
	}

	public static String getDateString(Date date) {
		return getDateString(date, StringUtils.FORM_DATE_ALL);
	}

	// 获取10位日期 年月日
	public static String getTenDateString() {
		// The full pattern starts with yyyy-MM-dd, so its first ten characters are the date alone.
		String mDate = StringUtils.getDateString(new Date(),
				StringUtils.FORM_DATE_ALL);

		if (mDate.length() > 10) {
			mDate = mDate.substring(0, 10);
		}

		return mDate;
	}

	// 获取10位日期 年月日
	public static String getTenDateString(Date d) {
		String mDate = StringUtils.getDateString(d, StringUtils.FORM_DATE_ALL);

		if (mDate.length() > 10) {
			mDate = mDate.substring(0, 10);
		}

		return mDate;
	}
	
	// 获取10位日期 年月日
	public static String getTenDateString(String date) {
		// Any string longer than ten characters is simply cut, whatever its format.
		if (TextUtils.isEmpty(date)) {
			return "";
		}

		String mDate = date;
		if (mDate.length() > 10) {
			mDate = mDate.substring(0, 10);
		}

		return mDate;
	}

	public static String getDateString(Date date, String form) {

		// A new formatter per call avoids sharing SimpleDateFormat state; a null date makes format
		// throw, which gives "".
		SimpleDateFormat sdf = new SimpleDateFormat(form);

		String s = "";
		try {
			s = sdf.format(date);
		} catch (Exception e) {
		}
		return s;
	}

	public static Date getDate(String time) {
		return getDate(time, StringUtils.FORM_DATE);
	}

	public static Date getDate(String time, String form) {
		// Returns null when time is null or doesn't fit form; callers must check.
		SimpleDateFormat sdf = new SimpleDateFormat(form);
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (Exception e) {
		}
		return date;
	}

	public static Calendar getCalendar(String time, String form) {
		Calendar c = Calendar.getInstance();
		// If parsing fails the calendar keeps the current time rather than signalling an error.
		Date d = getDate(time, form);
		if (d != null) {
			c.setTime(d);
		}
		return c;
	}

	public static String getStringFromDate(int day) {
		// Pads to two digits, so 7 becomes "07" and 12 stays "12".
		if (day < 10) {
			return "0" + day;
		} else {
			return day + "";
		}
	}

	/**
	 * 验证
	 * 
	 * @param rule
	 *            输入正则
	 * @param str
	 *            检验字符串
	 */
	public static boolean match(String rule, String str) {
		boolean b = false;
		// An empty str always fails, and an empty rule matches any non-empty str.
		if (!TextUtils.isEmpty(str)) {
			if (TextUtils.isEmpty(rule)) {
				b = true;
			} else {
				Pattern pa = Pattern.compile(rule);
				Matcher mc = pa.matcher(str);
				// find accepts a match anywhere in str, so rule "\\d" passes "a1b"; anchor the
				// pattern with ^ and $ to check the whole string.
				if (mc.find()) {
					b = true;
				}
			}
		}
		return b;
	}

	public static String getString(byte[] b) {
		String p = "";
		try {
			// Base64.DEFAULT wraps long output into lines and ends it with a newline; any
			// exception leaves "".
			p = Base64.encodeToString(b, Base64.DEFAULT);
		} catch (Exception e) {
		}
		return p;
	}

	public static String encode(String url) {
		return encode(url, "UTF-8");
	}

	public static String encode(String url, String code) {
		String u = "";
		// An empty charset name returns url unchanged, while an unsupported one returns "".
		if (!TextUtils.isEmpty(code)) {
			try {
				u = URLEncoder.encode(url, code);
			} catch (UnsupportedEncodingException e) {
			}
		} else {
			return url;
		}
		return u;
	}

	public static String deleteEnd(String path) {
		if (path == null) {
			return "";
		} else {
			// 过滤掉文件后缀名
			int index = path.lastIndexOf(".");
			// Requiring index above zero keeps a leading-dot name whole, and only the last suffix
			// goes, so "a.tar.gz" becomes "a.tar".
			if (index > 0) {
				path = path.substring(0, index);
			}
			return path;
		}
	}

	// 获取非/后的最后字符串
	public static String getEndString(String path) {
		String name = "";

		if (!TextUtils.isEmpty(path)) {
			// split drops trailing empty parts, so "dir/sub/file.png" gives "file" and "dir/"
			// gives "dir".
			String ps[] = path.split("/");
			
			if (ps != null && ps.length > 0) {
				name = deleteEnd(ps[ps.length - 1]);
			}
		}
		
		return name;
	}

	// 通过身份证号码获取年龄
	public static int getAgeFromIdNum(String idNum) {
		int age = 0;
		if (!TextUtils.isEmpty(idNum)) {

			int idLen = idNum.length();
			if (idLen < 12) {
				return age;
			}

			// For an 18-character number, dropping the last four and keeping the last eight of
			// what remains picks characters 6 to 13, the yyyyMMdd birth date.
			String delLastLen = idNum.substring(0, idLen - 4);
			idLen = delLastLen.length();
			String ageString = delLastLen.substring(idLen - 8, idLen);
			// The older 15-character number holds a two-digit year: characters 6 to 11 are yyMMdd.
			if (idNum.length() == 15) {
				ageString = "19" + idNum.substring(6, 12);
			}

			String year = ageString.substring(0, 4);
			String month = ageString.substring(4, 6);
			String day = ageString.substring(6, 8);
			String ad = year + "-" + month + "-" + day + " 00:00:00";
			Date ageDate = StringUtils.getDate(ad, StringUtils.FORM_DATE_ALL);
			// An unparseable birth date gives 0.
			if (ageDate == null) {
				return age;
			}

			Date nowDate = new Date();

			LogUtils.print("ageDate = " + ad);
			LogUtils.print("nowDate = "
					+ StringUtils.getDateString(nowDate));

			// Age is whole years: one less until this year's birthday has come.
			Calendar birth = Calendar.getInstance(), now = Calendar.getInstance();
			birth.setTime(ageDate);
			now.setTime(nowDate);
			age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			// Calendar months start at zero, so month index 2, day 5 gives 205; against a birthday
			// at index 5, day 1, giving 501, the birthday is still ahead and one year comes off.
			if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
					< birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
				age--;
			}
		}
		return age;
	}

	/**
	 * 计算距离日期还剩几天
	 * 
	 * @param time
	 *            日期字符串（yyyy-MM-dd）
	 * @param defaults
	 *            日期为空、无法解析或已经过去时的返回值
	 * @return 相差天数
	 */
	public static int getHaveDay(String time, int defaults) {
		int day = defaults;
		if (!TextUtils.isEmpty(time)) {
			try {
				Date isEndTimeDate = StringUtils.getDate(time);
				Date date = new Date();

				// The target is parsed at midnight; a date getDate can't parse is null, throws
				// here and is caught, leaving defaults.
				long g = isEndTimeDate.getTime() - date.getTime();

				// 一天毫秒数
				int oneDayMs = 24 * 60 * 60 * 1000;

				// Integer division truncates toward zero, so 36 hours ahead counts as 1 day, and a
				// target earlier today is under a day behind and gives 0 rather than defaults.
				day = (int) (g / (oneDayMs));

				if (day<0) {
					day = defaults ;
				}
			} catch (Exception e) {

			}
		}

		return day;
	}
	
	public static boolean isEmpty(String str) {
		// Whitespace-only text counts as non-empty here.
		return str == null || str.length() == 0;
	}
}
