/*
 * Configuration subclass whose constructor sets the inherited kind field to 22.
 */
package SymeVio;

class LdapDefaults extends ConfigBase {
	public LdapDefaults () {
		kind = 22;
	}
}
