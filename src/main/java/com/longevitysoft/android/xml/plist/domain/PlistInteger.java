/*
 * Holds a plist integer node: the constructor tags the object with the INTEGER type, and the value
 * is either set directly or parsed from element text.
 */
package com.longevitysoft.android.xml.plist.domain;

/**
 * Simple object for storing values of the {@link Integer} type.
 */
public class PlistInteger extends PListObject implements IPListSimpleObject<Integer> {

    private static final long serialVersionUID = -5952071046933925529L;

    protected Integer intgr;

    public PlistInteger() {
        super();
        this.setType(PListObjectType.INTEGER);
    }

    @Override
    public Integer getValue() {
        return intgr;
    }

    @Override
    public void setValue(Integer val) {
        this.intgr = val;
    }

    @Override
    public void setValue(String val) {
        // Whitespace is trimmed before parsing; null input throws NullPointerException and
        // non-numeric text throws NumberFormatException, so no default value is kept.
        this.intgr = Integer.parseInt(val.trim());
    }

}
