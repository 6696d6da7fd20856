package com.longevitysoft.android.xml.plist.domain;

/**
 * A parsed plist document.
 */
public class PList {

    private PListObject rootElement;

    public PList() {
    }

    public PListObject getRootElement() {
        return rootElement;
    }

    public void setRootElement(PListObject rootElement) {
        this.rootElement = rootElement;
    }
}
