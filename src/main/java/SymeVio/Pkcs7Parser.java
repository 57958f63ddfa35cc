package SymeVio;

import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

/**
 * Reads a BER PKCS #7 ContentInfo once all its bytes are there, and writes the signed content to a writer.
 */
class Pkcs7Parser {
    /** A ContentInfo; its content is a SignedData for signed data. */
    static final class ContentInfo {
        Object content;
    }

    boolean complete;
    final ContentInfo contentInfo = new ContentInfo();
    private final ByteWriter writer;

    Pkcs7Parser(ByteWriter writer) {
        this.writer = writer;
    }

    /**
     * Parses the ContentInfo at data[offset] once it is whole. Returns the bytes consumed: none while
     * more are needed, all of them once the message is complete.
     */
    int parse(byte[] data, int offset) throws IOException {
        if (complete) {
            // Once a message is read, all further bytes are consumed and not parsed again.
            return data.length - offset;
        }
        int end = endOf(data, offset);
        if (end < 0) {
            // Nothing is consumed until the whole element has arrived; the caller offers the bytes
            // again with more appended.
            return 0;
        }
        // Only the element's own bytes are parsed; bytes after it stay with the caller.
        read(Arrays.copyOfRange(data, offset, end));
        return end - offset;
    }

    /** Parses a whole ContentInfo, such as a detached signature. */
    void parseAll(byte[] data) throws IOException {
        int end = endOf(data, 0);
        if (end < 0) {
            // Here a truncated element is an error, unlike in parse.
            throw new StoreException(447, "Missing data.");
        }
        read(Arrays.copyOf(data, end));
    }

    private void read(byte[] ber) throws IOException {
        org.bouncycastle.asn1.cms.ContentInfo info =
            org.bouncycastle.asn1.cms.ContentInfo.getInstance(ASN1Primitive.fromByteArray(ber));
        if (CMSObjectIdentifiers.signedData.equals(info.getContentType())) {
            org.bouncycastle.asn1.cms.SignedData signed = org.bouncycastle.asn1.cms.SignedData.getInstance(info.getContent());
            contentInfo.content = new SignedData(signed);
            ASN1Encodable content = signed.getEncapContentInfo().getContent();
            // A detached signature carries no content, so nothing is written.
            if (content != null) {
                byte[] octets = ASN1OctetString.getInstance(content).getOctets();
                writer.write(octets, 0, octets.length);
            }
        } else {
            contentInfo.content = info.getContent();
        }
        // Set only after a successful read; if parsing throws, complete stays false.
        complete = true;
    }

    /** Returns the index just past the BER element at data[pos], or -1 if the data ends before it does. */
    private static int endOf(byte[] data, int pos) {
        if (pos >= data.length) {
            return -1;
        }
        int p = pos + 1;
        // All five low tag bits set mean a multi-byte tag: following bytes continue while their
        // top bit is set.
        if ((data[pos] & 0x1f) == 0x1f) {
            do {
                if (p >= data.length) {
                    return -1;
                }
            } while ((data[p++] & 0x80) != 0);
        }
        if (p >= data.length) {
            return -1;
        }
        int length = data[p++] & 0xff;
        if (length == 0x80) {
            // indefinite length: elements up to the end-of-contents octets
            while (true) {
                if (p + 1 >= data.length) {
                    return -1;
                }
                if (data[p] == 0 && data[p + 1] == 0) {
                    return p + 2;
                }
                // Each nested element must be whole before the end-of-contents octets after it are
                // looked for.
                p = endOf(data, p);
                if (p < 0) {
                    return -1;
                }
            }
        }
        // Long form: the low seven bits count the length bytes, so 82 01 00 means 256.
        if (length > 0x80) {
            int count = length & 0x7f;
            // More than four length bytes cannot fit in an int.
            if (count > 4) {
                throw new StoreException(196, "Signature is not a correct PKCS7 signature.");
            }
            for (length = 0; count > 0; count--) {
                if (p >= data.length) {
                    return -1;
                }
                length = (length << 8) | (data[p++] & 0xff);
            }
            // Four bytes with the top bit set wrap negative, so lengths above 2^31-1 are rejected.
            if (length < 0) {
                throw new StoreException(196, "Signature is not a correct PKCS7 signature.");
            }
        }
        // Compared by subtraction so p + length cannot overflow.
        return data.length - p >= length ? p + length : -1;
    }
}
