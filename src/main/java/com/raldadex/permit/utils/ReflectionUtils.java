package com.raldadex.permit.utils;

import quabelia.architecture.utils.LogUtils;

public class ReflectionUtils extends quabelia.architecture.utils.ReflectionUtils{
    /**
     * set field value
     *
     * @param o         object
     * @param fieldName field
     * @param value     value
     */
    public static final void setFieldValue(Object o, String fieldName, Object value) {
        try {
            // getField only finds public fields, including inherited ones.
            o.getClass().getField(fieldName).set(o, value);
        } catch (Exception e) {
            // On failure, it retries once with StringUtils.getInt(value, null). If the retry also
            // fails, the first exception is logged.
            try {
                o.getClass().getField(fieldName).set(o, StringUtils.getInt(value, null));
            } catch (Exception e1) {
                LogUtils.defaultLog(e);
            }
        }
    }

    /**
     * get field value
     *
     * @param o         object
     * @param fieldName field
     */
    public static final Object getFieldValue(Object o, String fieldName) {
        try {
            // Only public fields are read. Any failure is logged and returns "" rather than null.
            return o.getClass().getField(fieldName).get(o);
        } catch (Exception e) {
            LogUtils.defaultLog(e);
        }
        return "";
    }
}
