package SymeVio;

import java.math.BigDecimal;

/**
  * The <b>NEGATE</b> is a function for negation of numerical values.
  * The function returns the negated value of the numeric value passed in it.
  *
  * <p><b>Syntax</b> : <code>NEGATE( numeric_value)</code></p>
  *
  * <p>This function expects one argument of numeric type like short, integer, long, float, double or BigDecimal.
  * The argument must be enclosed in parentheses.</p>
  *
  */

/*
  Examples
  NEGATE(4)
  NEGATE(-5)
  */

public class NegateFunction extends SqlFunction { 

   /**
	* The constructor.
	*/
   public NegateFunction() {
		super( "NEGATE", -99, 1, 1);
	}
	
   /**
	  * Evaluates the given dynamic function and returns the result.
	  * @param operands the array of the operands used in the dynamic function.
	  * @return 	computed result 
	  */
	@Override
	public Object evaluate( Object[] operands) throws Exception {
		checkArguments( operands);

		// checkArguments runs first. A null operand is then rejected with an error rather than
		// treated as zero.
		if (operands[ 0] == null)
			throw ErrorFactory.create( "Function", ErrorFactory.localize( "The parameter is not a valid value."), new Object[0]);
		else if(operands[ 0] instanceof Short)
			return 0 - ((Short) operands[ 0]).shortValue() ;
		else if(operands[ 0] instanceof Integer)
			return 0 - ((Integer) operands[ 0]).intValue() ;
		else if(operands[ 0] instanceof Long)
			return 0L - (Long) operands[ 0] ;
		else if(operands[ 0] instanceof Double)
			return 0.0 - (Double) operands[ 0] ;
		else if(operands[ 0] instanceof Float)
			return 0.0F - (Float) operands[ 0] ;
		else if(operands[ 0] instanceof java.math.BigDecimal) {
			java.math.BigDecimal number = (java.math.BigDecimal) operands[ 0];	
			// The result keeps the operand's scale, so 1.50 becomes -1.50.
			return new java.math.BigDecimal("0").subtract( number) ;
		}else 
			throw ErrorFactory.create( "Function", ErrorFactory.localize( "Invalid dataTypes for Function NEGATE."), new Object[0]);
	}
}
