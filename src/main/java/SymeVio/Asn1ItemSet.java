package SymeVio;

import java.util.Vector;

/**
 * A SET OF or SEQUENCE OF: its items in encoded order, and its encoding when it is present.
 */
class Asn1ItemSet {
    final Vector items = new Vector();
    boolean present;
    /**
     * Must be set before encode is called; encode returns a copy.
     */
    byte[] encoding;

    int count() {
        return items.size();
    }

    Object item(int index) {
        return items.get(index);
    }

    byte[] encode() {
        return encoding.clone();
    }
}
