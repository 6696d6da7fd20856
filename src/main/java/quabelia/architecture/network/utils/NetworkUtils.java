/*
 * Builds a query string from a map, in the map's iteration order.
 */
package quabelia.architecture.network.utils;

import java.util.Map;

import quabelia.architecture.utils.StringUtils;

public class NetworkUtils {

	/**
	 * 拼接 URL 参数：k1=v1&k2=v2（UTF-8 编码，null 值为空串），前面不带 ? 或 &，由调用者自己加
	 */
	public static String handlerURLParams(Map<String, ?> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			// The separator goes before every pair but the first, so an empty map gives an empty
			// string, and {a=1, b=null} gives a=1&b=.
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(StringUtils.encode(entry.getKey())).append("=")
					.append(StringUtils.encode(StringUtils.getString(entry.getValue())));
		}
		return sb.toString();
	}
}
