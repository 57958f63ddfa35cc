package SymeVio;

/**
 * Base class of the format adapters.
 */
class AdapterBase {
}
