package com.longevitysoft.android.xml.plist.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * A plist &lt;dict&gt;: keys mapped to elements.
 */
public class Dict extends PListObject {

    private static final long serialVersionUID = -556589348083152733L;

    private final Map<String, PListObject> configMap = new HashMap<String, PListObject>();

    public Dict() {
        setType(PListObjectType.DICT);
    }

    public void putConfig(String key, PListObject value) {
        configMap.put(key, value);
    }

    /**
     * @return the string under key, or null when the key is missing; a value of another kind
     *         throws ClassCastException
     */
    public PlistString getConfiguration(String key) {
        return (PlistString) configMap.get(key);
    }
}
