package com.longevitysoft.android.xml.plist;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Parses an XML plist with the SAX handler set through {@link #setHandler}.
 */
public class PListXMLParser {

    private DefaultHandler handler;

    public PListXMLParser() {
    }

    public DefaultHandler getHandler() {
        return handler;
    }

    public void setHandler(DefaultHandler handler) {
        this.handler = handler;
    }

    /**
     * @throws IllegalStateException when no handler is set
     * @throws IOException           when the stream can't be read or is not well-formed XML
     */
    public void parse(InputStream is) throws IllegalStateException, IOException {
        if (handler == null) {
            throw new IllegalStateException("no handler set");
        }
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(is), handler);
        } catch (SAXException e) {
            throw new IOException(e);
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        }
    }
}
