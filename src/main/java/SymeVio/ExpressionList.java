package SymeVio;

import java.util.ArrayList;

/**
 * The expressions that a join condition equates to one indexed column.
 */
public class ExpressionList extends ArrayList<Expression> {
}
