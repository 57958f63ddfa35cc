/*
 * Declares an abstract subclass of CursorSupport that adds no members of its own.
 */
package SymeVio;

public abstract class JoinCursorBase extends CursorSupport
{

}
