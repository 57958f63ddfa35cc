/*
 * Binary tree node linking parent and children; the constructor takes parent, left, right and
 * leaves symbol at char zero.
 */
package SymeVio;

class SymbolNode
	{
	public SymbolNode left, right, parent;
	public char symbol;

	SymbolNode( SymbolNode P, SymbolNode L, SymbolNode R )
		{
		left = L
		;right = R
		;parent = P
		;}
	}
