/*
 * Evaluates the SQL ABS function: after checkArguments, a null first argument raises an error;
 * otherwise Convert.asDouble turns it into a double and its absolute value is returned boxed.
 */
package SymeVio;

import java.sql.Types;

public class AbsFunction extends SqlFunction
{
// Construction
	public AbsFunction() { super( "ABS", Types.DOUBLE, 1, 1 ); }

// SqlFunction Members
	public Object evaluate( Object[] in ) throws Exception
		{
		checkArguments( in );
		if ( in[0] == null )
			throw ErrorFactory.create("Function", ErrorFactory.localize("You must set one parameter."));
		double v = Convert.asDouble( in[0], 0.0 );
		return Double.valueOf( Math.abs( v ) );
		}
}
