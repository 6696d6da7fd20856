package com.longevitysoft.android.xml.plist.domain;

/**
 * A plist element with a single value.
 */
public interface IPListSimpleObject<E> {

    E getValue();

    void setValue(E val);

    /** Sets the value from the element's text. */
    void setValue(String val);
}
