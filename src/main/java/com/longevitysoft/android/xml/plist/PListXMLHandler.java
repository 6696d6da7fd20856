package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;
import com.longevitysoft.android.xml.plist.domain.PlistInteger;
import com.longevitysoft.android.xml.plist.domain.PlistString;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds a {@link PList} from SAX events: &lt;dict&gt; becomes a {@link Dict}, &lt;string&gt; a
 * {@link PlistString} and &lt;integer&gt; a {@link PlistInteger}. Other value elements are
 * skipped, and an &lt;array&gt; keeps its place in its dict but drops its items.
 */
public class PListXMLHandler extends DefaultHandler {

    private PList plist;

    /** Open dicts and arrays, innermost first. */
    private final Deque<PListObject> stack = new ArrayDeque<PListObject>();
    private final StringBuilder text = new StringBuilder();
    private String key;

    public PListXMLHandler() {
    }

    public PList getPlist() {
        return plist;
    }

    public void setPlist(PList plist) {
        this.plist = plist;
    }

    @Override
    public void startDocument() {
        plist = new PList();
        stack.clear();
        key = null;
    }

    /** The plist DTD is not fetched. */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        String name = elementName(localName, qName);
        if ("dict".equals(name)) {
            Dict dict = new Dict();
            attach(dict);
            stack.push(dict);
        } else if ("array".equals(name)) {
            PListObject array = new PListObject();
            array.setType(PListObjectType.ARRAY);
            attach(array);
            stack.push(array);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = elementName(localName, qName);
        if ("dict".equals(name) || "array".equals(name)) {
            stack.pop();
        } else if ("key".equals(name)) {
            key = text.toString();
        } else if ("string".equals(name)) {
            PlistString string = new PlistString();
            string.setValue(text.toString());
            attach(string);
        } else if ("integer".equals(name)) {
            PlistInteger integer = new PlistInteger();
            integer.setValue(text.toString());
            attach(integer);
        } else if (!"plist".equals(name)) {
            key = null;
        }
        text.setLength(0);
    }

    private void attach(PListObject obj) {
        if (stack.isEmpty()) {
            plist.setRootElement(obj);
        } else if (stack.peek() instanceof Dict && key != null) {
            ((Dict) stack.peek()).putConfig(key, obj);
        }
        key = null;
    }

    private static String elementName(String localName, String qName) {
        return localName == null || localName.length() == 0 ? qName : localName;
    }
}
