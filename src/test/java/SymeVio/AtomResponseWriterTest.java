/*
 * Runs AtomResponseWriter against in-memory streams and parses the bytes back with a
 * namespace-aware DOM parser, so assertions can look elements up by namespace URI. One test writes
 * a channel title and two items and checks the feed, its entries and their extra attributes; the
 * other writes only an error and checks its code and message elements.
 */
package SymeVio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class AtomResponseWriterTest {
    private static final String ATOM = "http://www.w3.org/2005/Atom";
    private static final String RSB = "http://www.feedhub.example/ns?RsbOps/v2/";

    /**
     * Namespace awareness must be on, or the getElementsByTagNameNS lookups used below would find
     * nothing.
     */
    private static Document parse(ByteArrayOutputStream out) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * Each item carries a title, a cn, two mail values added separately, and a dn under a prefix
     * declared just before it with setNamespace.
     */
    private static ResultItem item(String cn) throws LdapException {
        ResultItem item = new ResultItem();
        item.setAttr("rss:title", cn);
        item.setAttr("cn", cn);
        item.addAttr("mail", cn + "@a.example");
        item.addAttr("mail", cn + "@b.example");
        item.setNamespace("ldap", "urn:test:ldap");
        item.setAttr("ldap:dn", "cn=" + cn + ",dc=example");
        return item;
    }

    @Test
    void itemsBecomeEntries() throws Exception {
        RequestContext ctx = new RequestContext();
        // The ampersand and angle brackets check escaping: the text must survive the write and the
        // parse unchanged.
        ctx.getChannel().setAttr("rss:title", "People & <groups>");
        AtomResponseWriter writer = new AtomResponseWriter();
        writer.output = new ByteArrayOutputStream();
        writer.beginResponse(ctx);
        writer.writeItem(ctx, item("ann"));
        writer.writeItem(ctx, item("bob"));
        // Calls run begin, two writeItem calls, then end; the assertions expect one entry per
        // item, in call order.
        writer.endResponse(ctx);

        Element feed = parse((ByteArrayOutputStream) writer.output).getDocumentElement();
        assertEquals(ATOM, feed.getNamespaceURI());
        assertEquals("People & <groups>", feed.getElementsByTagNameNS(ATOM, "title").item(0).getTextContent());
        NodeList entries = feed.getElementsByTagNameNS(ATOM, "entry");
        assertEquals(2, entries.getLength());
        Element bob = (Element) entries.item(1);
        assertEquals("bob", bob.getElementsByTagNameNS(ATOM, "title").item(0).getTextContent());
        // Both mail values must appear as separate elements, in any namespace.
        assertEquals(2, bob.getElementsByTagNameNS("*", "mail").getLength());
        assertEquals("cn=bob,dc=example", bob.getElementsByTagNameNS("urn:test:ldap", "dn").item(0).getTextContent());
    }

    @Test
    void errorWritesRsbCode() throws Exception {
        RequestContext ctx = new RequestContext();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Neither beginResponse nor writer.output is used here; the document is read from the
        // context's responseStream.
        ctx.responseStream = out;
        AtomResponseWriter writer = new AtomResponseWriter();
        // The exception's code and message are expected as the ecode and emessage elements in the
        // RSB namespace.
        writer.writeError(ctx, new LdapException("ldap:search", "No such object"));
        writer.endResponse(ctx);

        Element feed = parse(out).getDocumentElement();
        assertEquals("ldap:search", feed.getElementsByTagNameNS(RSB, "ecode").item(0).getTextContent());
        assertEquals("No such object", feed.getElementsByTagNameNS(RSB, "emessage").item(0).getTextContent());
    }
}
