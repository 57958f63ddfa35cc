package SymeVio;

/**
 * An X.509 version number, zero-based (2 is V3).
 */
public class CertVersion {
    public final int number;

    public CertVersion(int number) {
        // Stored as given without checks; 0 is V1.
        this.number = number;
    }
}
