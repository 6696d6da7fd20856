/*
 * Collects request parameters as an ordered list of name/value pairs. The set overloads turn
 * dates, numbers and booleans into strings through SqliteStringUtils, and can URL-encode values
 * through the static encode helpers. List and nested-list overloads add several pairs under
 * bracketed keys. Every call appends a pair, so setting a key twice yields two pairs rather than
 * replacing the first, and getList hands the result to the caller.
 */
package com.raldadex.permit.http.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP参数封装
 *
 */
public class RequestMsgList {
	private List<NameValuePair> list = new ArrayList<NameValuePair>();

	/**
	 * Uses the "yyyy-MM-dd HH:mm:ss" pattern. A failure inside format() is swallowed and yields an
	 * empty value.
	 */
	public void set(String key, Date val){
		this.set(key, val, "yyyy-MM-dd HH:mm:ss");
	}
	public void set(String key, Date val, String format){
		this.set(key, SqliteStringUtils.toString(val, format));
	}
	public void set(String key, long val){
		this.set(key, val + "", false);
	}
	public void set(String key, long val, boolean encode){
		this.set(key, val + "", encode);
	}
	/**
	 * Numbers are added unencoded by default; booleans become "1" or "0", so set("invoice", true)
	 * adds invoice=1.
	 */
	public void set(String key, int val){
		this.set(key, SqliteStringUtils.toString(val), false);
	}
	public void set(String key, int val, boolean encode){
		this.set(key, SqliteStringUtils.toString(val), encode);
	}
	public void set(String key, boolean val){
		this.set(key, SqliteStringUtils.toString(val), false);
	}
	public void set(String key, boolean val, boolean encode){
		this.set(key, SqliteStringUtils.toString(val), encode);
	}
	public void set(String key, String val){
		this.set(key, val, false);
	}
	/**
	 * Encoding uses UTF-8; an unsupported charset turns the value into an empty string rather than
	 * throwing.
	 */
	public void set(String key, String val, boolean encode){
		val = encode ? encode(val) : val;
		list.add(new BasicNameValuePair(key, val));
	}
	/**
	 * Always passes the value through encode with the given charset, and a null or empty charset
	 * leaves the value unchanged.
	 */
	public void set(String key, String val, String charcode){
		list.add(new BasicNameValuePair(key, encode(val, charcode)));
	}
	
	/**
	 * 设置List
	 * @param key
	 * @param val
	 */
	public void set(String key, List<String> val){
		this.set(key, val, false);
	}
	
	/**
	 * 设置List
	 * @param key
	 * @param val
	 * @param encode 	true:进行Encode，false:不Encode
	 */
	public void set(String key, List<String> val, boolean encode){
		// A null list adds nothing. Each element becomes its own "key[]" pair, so set("ids", ["a",
		// "b"]) adds ids[]=a and ids[]=b.
		if(val != null){
			int len = val.size();
			for(int i = 0; i < len; i ++){
				list.add(new BasicNameValuePair(key + "[]", encode ? encode(val.get(i)) : val.get(i)));				
			}
		}
	}
	
	/**
	 * 设置二维数组List
	 * @param key
	 * @param val
	 */
	public void setList(String key, List<List<String>> val){
		this.setList(key, val, false);
	}
	
	/**
	 * 设置二维数组List
	 * @param key
	 * @param val
	 * @param encode	true:进行Encode，false:不Encode
	 */
	public void setList(String key, List<List<String>> val, boolean encode){
		// Within each inner list, positions 0, 1 and 2 become key[][real_name], key[][cell_phone]
		// and key[][email]. Later positions are dropped by the switch, and shorter rows add fewer
		// pairs. For example, key "attendences" with one row ["n", "p", "e"] adds three pairs.
		if(val != null){
			int len = val.size();
			for(int i = 0; i < len; i ++){
				int innerLen = val.get(i).size();
				for(int j = 0; j < innerLen; j ++){
					String value = encode ? encode(val.get(i).get(j)) : val.get(i).get(j);
					switch(j){
					case 0:
						list.add(new BasicNameValuePair(key + "[][real_name]", value));
						break;
					case 1:
						list.add(new BasicNameValuePair(key + "[][cell_phone]", value));
						break;
					case 2:
						list.add(new BasicNameValuePair(key + "[][email]", value));
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Returns the backing list itself, so changes made through it also change this builder.
	 */
	public List<NameValuePair> getList() {
		return list;
	}

	/**
	 * Swaps the backing list; later set calls append to the list supplied here.
	 */
	public void setList(List<NameValuePair> list) {
		this.list = list;
	}
	/**
	 * 将File Byte[]转换为BASE64编码的String数据。
	 * @param filebyte
	 * @return
	 */
	public static final String get(byte[] filebyte) {
		// Android's DEFAULT flag wraps the Base64 output into lines. Any exception leaves the
		// result as an empty string.
		String filestring = "";
		try {
			filestring = Base64.encodeToString(filebyte, Base64.DEFAULT);
		} catch (Exception e) {
		}
		return filestring;
	}
	/**
	 * URL编码UTF-8
	 * @param val
	 * @return
	 */
	public static final String encode(String val){
		return encode(val, "UTF-8");
	}
	/**
	 * URL 编码
	 * @param val
	 * @param code 编码,例如UTF-8
	 * @return
	 */
	public static final String encode(String val, String code){
		// A null or empty charset skips encoding. URLEncoder turns spaces into '+' and escapes
		// reserved characters, so "a b&c" becomes "a+b%26c".
		if (!TextUtils.isEmpty(code)) {
	        try {
	        	val = URLEncoder.encode(val, code);
	        } catch (UnsupportedEncodingException e) {
	        	val = "";
	        }
		}
	    return val;
	}
}
