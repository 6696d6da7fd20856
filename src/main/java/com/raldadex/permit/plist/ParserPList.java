/*
 * Parses a property-list file from the app's assets into the library's PList tree, and reads
 * single string values out of a parsed dictionary. Both methods swallow failures: parsing gives
 * null and a lookup gives the empty string, so callers must check for these.
 */
package com.raldadex.permit.plist;

import android.content.Context;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.IOException;
import java.io.InputStream;

import quabelia.architecture.utils.LogUtils;

public class ParserPList {
	/**
	 * 解析assets中的Plist文件
	 * 
	 * @param context
	 * @param plistName
	 * @return 解析失败时为null
	 */
	public static final PList parserPListRoot(Context context, String plistName) {
		PList plists = null;

		try {
			// A new parser and handler are built on every call. The handler collects the parsed
			// tree, which is read back from it once parse returns.
			final PListXMLParser parser = new PListXMLParser();

			final PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			// A missing asset throws IOException here, which is caught, so the method returns
			// null.
			final InputStream is = context.getAssets().open(plistName);

			parser.parse(is);
			is.close();
			plists = ((PListXMLHandler) parser.getHandler()).getPlist();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return plists;
	}

	/**
	 * 从Dict中取出key对应的字符串
	 * 
	 * @param plist
	 * @param key
	 * @return
	 */
	public static final String getPListString(PListObject plist, String key) {
		String value = "";
		try {
			// A null object, or any exception such as a ClassCastException when the object is not
			// a Dict, leaves value as "".
			if (plist != null) {
				Dict dictValue = (Dict) plist;
				value = dictValue.getConfiguration(key).getValue();
			}
		} catch (Exception e) {
			LogUtils.defaultLog(e);
		}
		return value;
	}
}
