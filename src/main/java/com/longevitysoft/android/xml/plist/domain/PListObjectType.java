package com.longevitysoft.android.xml.plist.domain;

/**
 * Kinds of plist element.
 */
public enum PListObjectType {
    ARRAY, DATA, DATE, DICT, REAL, INTEGER, STRING, TRUE, FALSE
}
