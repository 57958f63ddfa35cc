/*
 * Holds one DER element as an identifier octet and raw content octets, so it can be rebuilt with a
 * definite-length header. It also gives shared parse helpers that turn any Bouncy Castle parse or
 * getInstance failure into a StoreException.
 */
package SymeVio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * A DER element as its identifier octet and content octets.
 */
public class Asn1Object {
    /**
     * The whole identifier octet as 0 to 255, with its class and constructed bits included.
     */
    public int tag;
    public byte[] contents;

    static Asn1Object of(ASN1Encodable element) {
        Asn1Object o = new Asn1Object();
        o.read(element);
        return o;
    }

    /** Parses DER bytes, raising a StoreException for malformed data. */
    static ASN1Primitive parse(byte[] der) {
        try {
            return ASN1Primitive.fromByteArray(der);
        } catch (IOException | RuntimeException e) {
            throw new StoreException(e, 271, "Invalid ASN.1 data: " + StoreException.messageOf(e));
        }
    }

    /** Parses DER bytes into a structure with its getInstance, raising a StoreException for malformed data. */
    static <T> T decode(byte[] der, java.util.function.Function<Object, T> getInstance) {
        try {
            // Errors from parse are already StoreExceptions; this catch covers a getInstance that
            // rejects a well-formed element of the wrong type.
            return getInstance.apply(parse(der));
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw new StoreException(e, 271, "Invalid ASN.1 data: " + StoreException.messageOf(e));
        }
    }

    void read(ASN1Encodable element) {
        try {
            byte[] der = element.toASN1Primitive().getEncoded(ASN1Encoding.DER);
            // A length octet with its high bit clear gives a two-octet header (identifier plus
            // length). The long form adds the count held in the low seven bits, so 0x82 gives four
            // octets. Only a single identifier octet is read.
            int header = (der[1] & 0x80) == 0 ? 2 : 2 + (der[1] & 0x7f);
            tag = der[0] & 0xff;
            contents = java.util.Arrays.copyOfRange(der, header, der.length);
        } catch (IOException e) {
            throw new StoreException(e);
        }
    }

    public byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int n = contents.length;
        if (n < 0x80) {
            out.write(n);
        } else {
            // This is the number of bytes needed for n. For n=200 it is (39-24)/8=1, giving 0x81
            // 0xC8; for n=300 it is (39-23)/8=2, giving 0x82 0x01 0x2C.
            int size = (39 - Integer.numberOfLeadingZeros(n)) / 8;
            out.write(0x80 | size);
            for (int i = size - 1; i >= 0; i--)
                out.write(n >>> (8 * i));
        }
        out.write(contents, 0, n);
        return out.toByteArray();
    }
}
