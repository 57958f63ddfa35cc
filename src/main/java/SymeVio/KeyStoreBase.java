package SymeVio;

/**
 * The base of the certificate stores and the signature verifier: shared byte constants.
 */
public class KeyStoreBase {
}
