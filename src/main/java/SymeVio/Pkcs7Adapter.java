/*
 * Declares a package-private subclass of AdapterBase that adds no members of its own, so it
 * inherits all behavior unchanged.
 */
package SymeVio;

class Pkcs7Adapter extends AdapterBase
{

}
