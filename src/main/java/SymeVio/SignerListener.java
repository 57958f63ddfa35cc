package SymeVio;

/**
 * Told by the signature verifier which signer a message names.
 */
interface SignerListener {
    void signerFound(String subjectDn, String serialHex);
}
