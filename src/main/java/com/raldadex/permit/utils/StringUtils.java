/*
 * Converts loosely typed values to numbers, booleans and dates, formats and parses dates with
 * SimpleDateFormat patterns, and covers a few string jobs such as URL and Base64 encoding,
 * file-name trimming and reading a birth date out of an identity number. Most methods swallow
 * failures and return a caller-supplied default, an empty string or null instead of throwing.
 * getAgeFromIdNum and getHaveDay are built on getDate and getDateString from this same class.
 */
package com.raldadex.permit.utils;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quabelia.architecture.utils.LogUtils;

public class StringUtils extends quabelia.architecture.utils.StringUtils {
	
	public final static String FORM_DATE_ALL = "yyyy-MM-dd HH:mm:ss";
	public final static String FORM_DATE = "yyyy-MM-dd";
	
	/**
	 * Default is 0. "  42 " is trimmed and parses to 42, while "4.2" or "abc" fails and gives 0.
	 */
	public final static int getInt(Object object) {
		return getInt(object, 0);
	}
	
	/**
	 * 获取数字，转异常返回默认值
	 * @param pObject
	 * @param defValue
	 * @return
	 */
	public final static Integer getInt(Object pObject, Integer defValue)
	{
		if ( pObject != null ) {
			try {
				defValue = Integer.parseInt(pObject.toString().trim()) ;
			} catch (Exception e) {
			} 
		}
		return defValue ;
	}
	
	/**
	 * Same trimming and fallback as getInt: "1.5" gives 1.5f, and null returns defValue.
	 */
	public static float getFloat(Object object, float defValue)
	{
		if ( object != null ) {
			try {
				defValue = Float.parseFloat(object.toString().trim()) ;
			} catch (Exception e) {
			} 
		}
		return defValue ;
	}
	
	/**
	 * Default is -1, so a missing or unparseable value reads as -1 rather than 0.
	 */
	public final static long getLong(Object object) {
		return getLong(object , -1L) ;
	}
	
	public final static Long getLong(Object object, Long defValue)
	{
		if ( object != null ) {
			try {
				defValue = Long.parseLong(object.toString().trim()) ;
			} catch (Exception e) {
			} 
		}
		return defValue ;
	}
	
	/**
	 * Only 1/0 and, ignoring case, true/false and yes/no are recognised. "Yes" gives true, while
	 * "2" or null returns defValue untouched.
	 */
	public final static Boolean getBoolean(String bool, Boolean defValue) 
	{
		if (bool != null)
		{
			if ("1".equals(bool) || "true".equalsIgnoreCase(bool) || "yes".equalsIgnoreCase(bool))
				defValue = true;
			else if ("0".equals(bool) || "false".equalsIgnoreCase(bool) || "no".equalsIgnoreCase(bool))
				defValue = false;
		}
		return defValue;
	}
	
	public static String getDateString(Date date){
		return getDateString(date, FORM_DATE_ALL);
	}
	
	/**
	 * Formats with the full pattern and keeps the first 10 characters, which are its yyyy-MM-dd
	 * part.
	 */
	public static String getTenDateString(){ //返回如：2014-09-23
		String date = getDateString(new Date(),FORM_DATE_ALL);
		if(date.length() > 10){
			date = date.substring(0, 10);
		}
		return date;
	}
	
	public static String getTenDateString(Date pdate){ //返回如：2014-09-23
		// A date that fails to format yields "". That is shorter than 10 characters, so it is
		// returned as is.
		String date = getDateString(pdate,FORM_DATE_ALL);
		if(date.length() > 10){
			date = date.substring(0, 10);
		}
		return date;
	}
	
	/**
	 * Only cuts the text and never checks that the first 10 characters form a date. Null or empty
	 * input gives "".
	 */
	public static String getTenDateString(String pdate){ //返回如：2014-09-23
		String date = "";
		if(TextUtils.isEmpty(pdate)){
			return date;
		}
		date = pdate; //2014-09-23 23:40:12
		if(date.length() > 10){
			date = date.substring(0, 10);
		}
		return date;
	}
	
	public static String getDateString(Date date, String form){
		// A new SimpleDateFormat is built on each call, so callers share no formatter state.
		SimpleDateFormat dateFormat = new SimpleDateFormat(form);
		String temp = "";
		try {
			temp =  dateFormat.format(date);
		} catch (Exception e) {
		}
		return temp;
	}
	
	public static Date getDate(String date){
		return getDate(date,FORM_DATE);
	}
	
	public static Date getDate(String dateString,String form){
		SimpleDateFormat dateFormat = new SimpleDateFormat(form);
		Date date = null;
		try {
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
			// failing. Unparseable or null input is caught and leaves null.
			date =  dateFormat.parse(dateString);
		} catch (Exception e) {
		}
		return date;
	}
	
	public final static String getStringFromDate(int date) {
		// Pads to two digits: 7 gives "07", and 12 gives "12".
		return date < 10 ? "0" + date : date + "";
	}
	
	/**
	 * An empty string never matches, even with an empty regex, and an empty regex matches any
	 * non-empty string. find accepts a match anywhere, so "\\d" matches "a1".
	 */
	public final static boolean match(String regex, String string) {
		boolean isMatch = false;
		if(!TextUtils.isEmpty(string)) {
			if(TextUtils.isEmpty(regex)) {
				isMatch = true;
			} else {
				Pattern pa = Pattern.compile(regex); 
				Matcher m = pa.matcher(string); 
				if(m.find()) { 
					isMatch = true ;
				} 
			}
		}
		return isMatch;
	}
	
	/**
	 * 获取Base64编码
	 * @param byt
	 * @return
	 */
	public final static String getString(byte[] byt) {
		String string = "";
		try {
			// Base64.DEFAULT wraps long output into lines and ends it with a newline. A null array
			// throws inside the try and gives "".
			string = Base64.encodeToString(byt, Base64.DEFAULT);
		} catch (Exception e) { 
		}
		return string;
	}
	
	/**
	 * 对字符串做编码
	 * @param unEncodeString
	 * @return
	 */
	public final static String encode(String unEncodeString) {
		return encode(unEncodeString, "UTF-8") ;
	}
	
	/**
	 * 对字符串做编码
	 * @param encodeType 
	 * @param unEncodeString
	 * @return
	 */
	public final static String encode(String unEncodeString, String encodeType) {
		// An empty encodeType returns the input unchanged. URLEncoder uses form encoding, so a
		// space becomes "+", and an unknown charset name gives "".
		if ( !TextUtils.isEmpty(encodeType) ){
			try {
				unEncodeString = URLEncoder.encode(unEncodeString, encodeType);
			} catch (UnsupportedEncodingException e) {
				unEncodeString = "" ;
			}
		}
		return unEncodeString ;
	}
	
	/**
	 * 删除最后一个“.”后面字符串;
	 * @param sources
	 * @return
	 */
	public final static String deleteEnd(String sources) {
		if (sources == null)
			return "";
		int index = sources.lastIndexOf(".");
		// index > 0 leaves a name that starts with its only dot alone. "a.b.c" gives "a.b",
		// ".hidden" stays as it is, and null gave "" above.
		if (index > 0)
			sources = sources.substring(0, index);
		return sources;
	}
	
	/**
	 * 获取路径最后一节字符串
	 * @param path
	 * @return
	 */
	public final static String getEndString(String path) {
		String currentPath = "" ;
		if ( !TextUtils.isEmpty(path) ) {
			String[] pathArray = path.split("/") ;
			// split drops trailing empty parts, so "dir/" gives "dir", while "/" gives an empty
			// array that the length check turns into "". "/sdcard/img/a.jpg" gives "a".
			if ( pathArray != null && pathArray.length > 0 ) {
				currentPath = pathArray[pathArray.length - 1] ;
				currentPath = deleteEnd(currentPath) ;
			}
		}
		return currentPath ;
	}
	
	public final static int getAgeFromIdNum(String idNum) {
		int result = 0 ;
		if ( !TextUtils.isEmpty(idNum) ) {
			int len = idNum.length() ;

			// The 8 characters ending 4 before the end are read as yyyyMMdd. For 18 characters
			// these are indices 6 to 13. Requiring at least 12 keeps the substrings in range. An
			// unparseable date gives 0.
			if(len >= 12){
				String tmp = idNum.substring(0,len - 4);
				int tmpLen = tmp.length();
				String ageString = tmp.substring(tmpLen - 8, tmpLen);
				// The older 15-character number holds a two-digit year: characters 6 to 11 are yyMMdd.
				if (len == 15) {
					// For 15 characters the slice above read indices 3 to 10, so it is replaced
					// here.
					ageString = "19" + idNum.substring(6, 12);
				}
				String year = ageString.substring(0, 4);
				String month = ageString.substring(4, 6);
				String day = ageString.substring(6, 8);

				String ageDateString = year + "-" + month + "-" + day +" 00:00:00";
				Date ageDate = getDate(ageDateString,"yyyy-MM-dd HH:mm:ss");
				// A date that does not parse leaves result at 0.
				if (ageDate == null) {
					return result;
				}
				Date nowDate = new Date();
				LogUtils.print("ageDate = " + ageDateString);
				LogUtils.print("nowDate = " + getDateString(nowDate));
				
				// Whole years: one less until this year's birthday has come.
				Calendar birth = Calendar.getInstance(), now = Calendar.getInstance();
				birth.setTime(ageDate);
				now.setTime(nowDate);
				result = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0 and a day is below 100, so month*100+day orders
				// dates within a year. A birthday at month index 4, day 20 gives 420, and today at
				// index 4, day 19 gives 419, so the year difference drops by one.
				if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
						< birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
					result--;
				}
			}
		}
		return result ;
	}
	
	/**
	 * 过去当前天数到指定之间的天数差
	 * @param value
	 * @param defDays
	 * @return
	 */
	public static final int getHaveDay(String value,int defDays) {
		int result = defDays;
		if(!TextUtils.isEmpty(value)){
			try {
				// The value is parsed as midnight of a yyyy-MM-dd day. If it does not parse,
				// getDate returns null, the resulting exception is caught and defDays stays.
				Date fDate = getDate(value);
				Date nowDate = new Date();
				// The division truncates toward zero before 1 is added. A midnight 36 hours ahead
				// gives 1+1=2, and the current day's midnight, less than a day behind, truncates
				// to 0 and gives 1.
				int days = (int)((fDate.getTime() - nowDate.getTime()) / DateUtils.DAY_IN_MILLIS) + 1;
				// Only positive counts replace defDays, so a date a full day or more in the past
				// keeps it.
				if(days > 0){
					result = days ;
				}
			} catch (Exception e) { }
		}
		return result ;
	}
}
