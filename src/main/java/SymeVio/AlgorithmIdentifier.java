package SymeVio;

/**
 * An algorithm identifier: OID and optional parameters.
 */
public class AlgorithmIdentifier {
    public ObjectId algorithm;
    /** The parameters, or null when absent. */
    public Asn1Object parameters;

    public AlgorithmIdentifier(org.bouncycastle.asn1.x509.AlgorithmIdentifier identifier) {
        algorithm = new ObjectId(identifier.getAlgorithm().getId());
        // Absent parameters stay null rather than empty, so callers must check for null.
        parameters = identifier.getParameters() == null ? null : Asn1Object.of(identifier.getParameters());
    }
}
