/*
 * Wraps a DOM element and builds XmlNode wrappers for all its child elements at once. Text and
 * comment nodes are skipped, so lookups and counts see child elements only.
 */
package SymeVio;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An XML element with its child elements; names are matched without namespace prefix.
 */
public class XmlNode {
    private final Element element;
    private final List<XmlNode> children = new ArrayList<>();

    public XmlNode(Element element) {
        this.element = element;
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                children.add(new XmlNode((Element) n));
    }

    public boolean hasName(String name) {
        String tag = element.getTagName();
        // indexOf returns -1 when there is no colon, so substring(0) keeps the whole tag. For
        // example, "ds:Cert" and "Cert" both match "Cert".
        return tag.substring(tag.indexOf(':') + 1).equals(name);
    }

    public XmlNode getChild(String name) {
        // Returns the first match in document order, or null when no child has that name.
        for (XmlNode child : children)
            if (child.hasName(name))
                return child;
        return null;
    }

    public String getText() {
        return element.getTextContent().trim();
    }

    public int getChildCount() {
        return children.size();
    }

    public XmlNode getChildAt(int index) {
        return children.get(index);
    }
}
