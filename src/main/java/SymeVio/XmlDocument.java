/*
 * Parses an XML string with the JDK DOM parser while holding a lock the caller supplies, then
 * wraps the document element as the root XmlNode. Parse failures, and recoverable errors when
 * validating is set, become StoreException code 271.
 */
package SymeVio;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An XML document parsed into XmlNode elements.
 */
public class XmlDocument {
    public XmlNode root;
    private final String systemId;
    /**
     * The monitor belongs to the caller, so documents given the same object parse one at a time.
     */
    private final Object lock;
    private boolean validating;

    /** systemId (may be null) resolves relative references; lock guards parsing. */
    public XmlDocument(String systemId, Object lock) {
        this.systemId = systemId;
        this.lock = lock;
    }

    /** When set, recoverable parser errors fail the parse instead of being reported only (no DTD validation). */
    public void setValidating(boolean validating) {
        this.validating = validating;
    }

    public void parse(String xml) {
        synchronized (lock) {
            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // Only error is overridden. Warnings go to DefaultHandler, which ignores them, and
                // fatal errors still throw from DefaultHandler.fatalError.
                builder.setErrorHandler(new DefaultHandler() {
                    public void error(SAXParseException e) throws SAXParseException {
                        if (validating)
                            throw e;
                    }
                });
                InputSource source = new InputSource(new StringReader(xml));
                source.setSystemId(systemId);
                // root is replaced only after a successful parse, so a failed parse leaves the
                // previous root in place.
                root = new XmlNode(builder.parse(source).getDocumentElement());
            } catch (ParserConfigurationException | SAXException | IOException e) {
                throw new StoreException(e, 271, "Cannot open certificate store: invalid XML: " + StoreException.messageOf(e));
            }
        }
    }
}
