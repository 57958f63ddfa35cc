package SymeVio;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * A DER structure read from bytes, walked as a tree or read as a cursor.
 * As a tree, item 0 is the outer element until parse() replaces the items with its children.
 */
public class Asn1Sequence {
    /** The bytes given to the constructor. */
    final byte[] data;
    /**
     * Null until first use; built either from data or by the private constructor.
     */
    private ASN1Encodable[] items;
    /** Cursor: start of the current element, and its header as read by readHeader. */
    private int position;
    private int tag;
    private int contentLength;
    public int headerLength;

    public Asn1Sequence(byte[] data) {
        this.data = data;
    }

    private Asn1Sequence(ASN1Encodable sequence) {
        // A child made from an element has no bytes, so the cursor methods work only on instances
        // built from bytes.
        this.data = null;
        items = org.bouncycastle.asn1.ASN1Sequence.getInstance(sequence).toArray();
    }

    private ASN1Encodable[] items() {
        if (items == null)
            items = new ASN1Encodable[] {Asn1Object.parse(data)};
        return items;
    }

    public void parse() {
        // Each call descends one level. A second call reads item 0, now the first child, as a
        // sequence.
        items = org.bouncycastle.asn1.ASN1Sequence.getInstance(items()[0]).toArray();
    }

    public Asn1Sequence get(int index) {
        return new Asn1Sequence(items()[index]);
    }

    /** The octets of the OCTET STRING item at index. */
    public byte[] getBytes(int index) {
        return ASN1OctetString.getInstance(items()[index]).getOctets();
    }

    /** The first OBJECT IDENTIFIER item. */
    public String getOid() {
        return first(ASN1ObjectIdentifier.class).getId();
    }

    /** The first OCTET STRING item. */
    public byte[] getOctetString() {
        return first(ASN1OctetString.class).getOctets();
    }

    /** The first INTEGER item. */
    public int getInteger() {
        // Values that do not fit in an int are rejected rather than truncated.
        return first(ASN1Integer.class).intValueExact();
    }

    private <T> T first(Class<T> type) {
        for (ASN1Encodable item : items())
            if (type.isInstance(item))
                return type.cast(item);
        // A missing item of the requested type is reported with the same code 271.
        throw new StoreException(271, "The ASN.1 sequence has no " + type.getSimpleName() + ".");
    }

    /** Reads the identifier and definite length of the element at the cursor. */
    public void readHeader() {
        int p = position;
        if (p >= data.length)
            throw new StoreException(271, "ASN.1 data ends before an element header.");
        tag = data[p++] & 0xff;
        // High tag number form: skip the continuation octets (bit 8 set) and the last one. tag
        // keeps only the first octet.
        if ((tag & 0x1f) == 0x1f) {
            while (p < data.length && (data[p] & 0x80) != 0)
                p++;
            p++;
        }
        if (p >= data.length)
            throw new StoreException(271, "ASN.1 data ends before an element length.");
        int length = data[p++] & 0xff;
        // 0x80 is an indefinite length; more than 4 length octets could not fit in an int.
        if (length == 0x80 || length > 0x84)
            throw new StoreException(271, "Unsupported ASN.1 length octet " + length + ".");
        if (length > 0x80) {
            int count = length & 0x7f;
            if (p + count > data.length)
                throw new StoreException(271, "ASN.1 data ends inside an element length.");
            // Big-endian: 0x82 0x01 0x2C gives 300.
            for (length = 0; count > 0; count--)
                length = (length << 8) | (data[p++] & 0xff);
        }
        contentLength = length;
        // Identifier plus length octets, e.g. 4 for 30 82 01 2C.
        headerLength = p - position;
    }

    /** The identifier octet read by readHeader. */
    public int getTag() {
        return tag;
    }

    public int getContentLength() {
        return contentLength;
    }

    /** Moves the cursor into the contents of the element at the cursor, to its first child. */
    public void enter() {
        readHeader();
        // Moves only past the header, so the next readHeader sees the first child.
        position += headerLength;
    }

    /** The element at the cursor. */
    public Asn1Object currentValue() {
        readHeader();
        // A negative value comes from 4 length octets with the top bit set. Subtracting avoids
        // overflow in position + headerLength + contentLength.
        if (contentLength < 0 || contentLength > data.length - position - headerLength)
            throw new StoreException(271, "ASN.1 data ends inside an element.");
        Asn1Object value = new Asn1Object();
        value.tag = tag;
        value.contents = java.util.Arrays.copyOfRange(data, position + headerLength, position + headerLength + contentLength);
        return value;
    }

    /** True when data is exactly one DER or BER SEQUENCE. */
    public static boolean isValid(byte[] data) {
        try {
            return ASN1Primitive.fromByteArray(data) instanceof org.bouncycastle.asn1.ASN1Sequence;
        } catch (IOException | RuntimeException e) {
            // Any parse failure gives false instead of an exception.
            return false;
        }
    }
}
