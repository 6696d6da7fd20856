/*
 * Holds a plist string node whose text lives in a Stringer created in the constructor; the STRING
 * type is set at construction, and getValue renders whatever the Stringer's builder holds.
 */
package com.longevitysoft.android.xml.plist.domain;

import com.longevitysoft.android.util.Stringer;

/**
 * Simple object for storing values of a string.
 *
 * @see com.longevitysoft.android.util.Stringer
 */
public class PlistString extends PListObject implements IPListSimpleObject<String> {

    private static final long serialVersionUID = -8134261357175236382L;

    /* @see	com.longevitysoft.android.util.Stringer */
    protected Stringer str;

    public PlistString() {
        super();
        this.setType(PListObjectType.STRING);
        // Created eagerly so that getValue and setValue never meet a null holder.
        this.str = new Stringer();
    }

    @Override
    public String getValue() {
        return this.str.getBuilder().toString();
    }

    @Override
    public void setValue(String val) {
        this.str.newBuilder().append(val);
    }


}
