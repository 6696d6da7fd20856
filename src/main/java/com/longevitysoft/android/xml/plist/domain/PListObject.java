package com.longevitysoft.android.xml.plist.domain;

import java.io.Serializable;

/**
 * Base of every plist element.
 */
public class PListObject implements Cloneable, Serializable {

    private static final long serialVersionUID = -5258056855425643835L;

    private PListObjectType type;

    public PListObject() {
    }

    public PListObjectType getType() {
        return type;
    }

    public void setType(PListObjectType type) {
        this.type = type;
    }
}
