/*
 * Turns an object's public instance fields into a name-to-value map by reflection.
 */
package quabelia.architecture.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class ReflectionUtils {

	/**
	 * 公有字段（含继承的，不含 static）的名称到值，null 值保留
	 */
	public static HashMap<String, Object> getSerializeFromObject(Object o) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// getFields also returns public static fields, inherited ones included, so constants must
		// be skipped here or they would enter the map.
		for (Field field : o.getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				map.put(field.getName(), field.get(o));
			} catch (IllegalAccessException e) {
				LogUtils.defaultLog(e);
			}
		}
		return map;
	}
}
