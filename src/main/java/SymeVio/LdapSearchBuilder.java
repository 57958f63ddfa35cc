/*
 * Turns a parsed query into an LDAP sort string and search filter. buildFilter does work only for
 * SELECT: it reads the order clause through buildOrderBy, then walks the where tree recursively
 * through buildCriteria. That walk writes parenthesized conditions, records each fully expressed
 * node in carried, and captures any Filter pseudocolumn value. The result is then wrapped with an
 * objectClass condition. getFilter, getSortAttributes and isCarried only read state that
 * buildFilter leaves, so they must be called after it. getColumns and setDnConstraint separately
 * map select items to operands, and setDnConstraint also writes a composed DN into the parameters.
 */
package SymeVio;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the LDAP sort order and the search filter (the where clause) from a query.
 */
public class LdapSearchBuilder {
	
	private Statement statement;
	private Operation operation;
	private TableMetadata metadata;
	
	private String sortAttributes = "";
	private String filter = "";
	/**
	 * Where nodes whose whole condition reached the filter; a composite node joins only when both
	 * of its children did.
	 */
	private Set<Criteria> carried = new HashSet<>();
	/**
	 * Right-hand value of the last "Filter = value" pseudocolumn comparison seen during the walk;
	 * when set, it replaces every condition built from the where clause.
	 */
	private String filterInput;

	public LdapSearchBuilder(Statement clauses, TableMetadata metadata, Operation operation) {		
		this.statement = clauses;		
		this.operation = operation;
		this.metadata = metadata;
	}	

	public String getSortAttributes() {
		return sortAttributes;
	}

	public String getFilter() {
		return filter;
	}	
	
	/**
	 * True when buildFilter put the whole condition into the filter.
	 */
	public boolean isCarried(Criteria c) {
		return carried.contains(c);
	}
	
	/**
	 * For any operation other than SELECT, filter and sortAttributes stay empty strings.
	 */
	public void buildFilter() throws LdapException {
		StringBuilder filterBuilder = new StringBuilder();
		
		if (operation.equals(Operation.SELECT)) {
			// The order clause is read from the statement before the
			// null check below, so a null statement fails here.
			sortAttributes = buildOrderBy(statement);
			
			if (statement != null && statement.getWhere() != null) {
				buildCriteria(statement.getWhere(), filterBuilder);				
				
				// The Filter input replaces the conditions of the whole where clause.
				if (filterInput != null) {
					// Clears conditions already built so that only the raw Filter value remains,
					// and marks the whole where clause as carried.
					filterBuilder.setLength(0);
					filterBuilder.append(filterInput);
					carried.add(statement.getWhere());
				}
			}
			
			// The objectClass comes from the "other:objectClass" property of table 0, or from the
			// table name when that property is empty.
			String objectClass = StringUtils.isEmpty(metadata.getProperty(0, "other:objectClass")) ? 
				metadata.getTableName(0) : metadata.getProperty(0, "other:objectClass");
				
			// With objectClass person, a built "(cn=a)" becomes "(&(objectClass=person)(cn=a))",
			// and an empty build becomes "(objectClass=person)".
			if (!StringUtils.isEmpty (filterBuilder.toString())) {
				filterBuilder.insert(0, "(&(objectClass=" + objectClass + ")");
				filterBuilder.append(")");
			} else {
				filterBuilder.append("(objectClass=");
				filterBuilder.append (objectClass);
				filterBuilder.append(")");
			}
			
			filter = filterBuilder.toString();
		}
	}		
	
	/**
	 * Each select item's expression is cast to ValueExpression, so any other expression kind fails
	 * with a ClassCastException; the operand's column is looked up by the item's column name.
	 */
	public List<Operand> getColumns() throws LdapException {
		List<Operand> values = new ArrayList<>();
				
		for (SelectItem field: statement.getSelectItems()) {
			Operand operand = valueOperand((ValueExpression)field.getExpression());
			operand.column = metadata.getColumn(field.getColumnName());
			values.add(operand);
		}
		
		return values;
	}
	
	/**
	 * Builds the same operand list as getColumns while matching column names case-insensitively;
	 * when several items match, the later one wins.
	 */
	public List<Operand> setDnConstraint(DnParameters parms) throws LdapException {
		
		String dn = "";
		String rdn = "";
		String baseDn = "";		
		List<Operand> values = new ArrayList<>();
				
		for (SelectItem field: statement.getSelectItems()) {
			Operand operand = valueOperand((ValueExpression)field.getExpression());
			operand.column = metadata.getColumn(field.getColumnName());
			values.add(operand);
			
			// Collect the RDN, base DN and DN values to compose the final DN.
			if (StringUtils.equalsIgnoreCase(operand.column.getName(), "RDN")) {
				rdn = operand.value;
			} else if (StringUtils.equalsIgnoreCase(operand.column.getName(), "BASEDN")) {
				baseDn = operand.value;
			} else if (StringUtils.equalsIgnoreCase(operand.column.getName(), "DN")) {
				dn = operand.value;
			} 
		}
		
		// An empty or absent RDN value is rejected, because a DN cannot be composed without it.
		if (StringUtils.isEmpty(rdn)) {
			
			throw ErrorFactory.create(
					"Query Validation Error",
					"Results cannot be limited based on the RDN. Only searching by complete DNs is supported.",
					new Object[0]);
		}
		
		// With no base DN column the RDN is joined to the "DN" parameter; otherwise it is joined
		// to the base DN value.
		if (StringUtils.isEmpty(baseDn)) {
			// For example, rdn "cn=a" with base DN "ou=x" gives dn "cn=a,ou=x".
			parms.setValue("dn", rdn + "," + parms.getValue("DN"));
		} else {
			parms.setValue("dn", rdn + "," + baseDn);
		}
		
		return values;
	}
		
	/**
	 * Only column expressions are used, and columns the metadata cannot resolve are dropped
	 * silently; ORDER BY name DESC, id yields "-name dn".
	 */
	private String buildOrderBy (OrderByClause order) throws LdapException {
		
		StringBuilder orderBy = new StringBuilder();
		
		for (OrderItem orderItem: order.getOrderItems()) {
			if (orderItem.getExpression() instanceof ColumnExpression) {
				ColumnExpression orderField = (ColumnExpression)orderItem.getExpression();
				ColumnInfo column = null; 
				
				try {
					column = metadata.getColumn(orderField.getColumnName()); 
				} catch (LdapException e) {
					column = null;
				}
				
				if (column != null) {
					String value = column.getName();
					
					if (value.equalsIgnoreCase("id") || 
							value.equalsIgnoreCase("rdn")) {
						value = "dn";
					}
					
					if (orderBy.length() > 0) {
						orderBy.append(" ");
					}
					
					if (orderItem.getDirection() == SortDirection.Desc) {
						orderBy.append("-");
					}
										
					orderBy.append(value);
				}
			}
		}
		
		return orderBy.toString();
	}
	
	/**
	 * Appends the LDAP form of clause to filter and returns true when the clause produced no
	 * condition.
	 */
	private Boolean buildCriteria(Criteria clause, StringBuilder filter) throws LdapException {
		Boolean skipCondition = false;
			
		if (clause instanceof CompositeCriteria) {
			CompositeCriteria grouping = (CompositeCriteria)clause;
			LogicOperator operator = grouping.getOperator();
			StringBuilder subfilter = new StringBuilder();
			
			// An operator other than Or or And opens no group prefix.
			if (operator == LogicOperator.Or) subfilter.append("(|");
			else if (operator == LogicOperator.And) subfilter.append("(&");
			
			Boolean skip1 = buildCriteria (grouping.getLeft(), subfilter);
			Boolean skip2 = buildCriteria (grouping.getRight(), subfilter); 
			// An AND counts as skipped only when both sides are skipped, an OR when either side
			// is.
			skipCondition = operator == LogicOperator.And ? skip1 && skip2 : skip1 || skip2;
			
			// Skip the grouping if one or both operands is invalid, unless it is an AND.
			if ((!skip1 && !skip2) || operator == LogicOperator.And) {
				// When the right side of an AND is skipped, the two-character "(&" prefix is
				// removed and no closing parenthesis is added, so "(cn=a) AND <skipped>" passes
				// through as plain "(cn=a)".
				if (skip2) subfilter.replace(0, 2, "");
				else subfilter.append(")");
				filter.append(subfilter);
			}
			if (carried.contains(grouping.getLeft()) && carried.contains(grouping.getRight())) carried.add(clause);
		} else if (clause instanceof ComparisonCriteria) {		
			
			Boolean swapped = false;			
			ComparisonCriteria binaryClause = (ComparisonCriteria)clause;
			Operand leftOperand = new Operand();
			Operand rightOperand = new Operand();
			
			try {
				// A value-to-column comparison is normalized to column-to-value and marked swapped
				// so that the operator is inverted; any other shape, such as column-to-column, is
				// skipped.
				if (binaryClause.getLeft() instanceof ColumnExpression && binaryClause.getRight() instanceof ValueExpression) {
					rightOperand = toOperand(binaryClause.getRight());
					leftOperand = toOperand(binaryClause.getLeft());
				} else if (binaryClause.getRight() instanceof ColumnExpression && binaryClause.getLeft() instanceof ValueExpression) {
					swapped = true;
					rightOperand = toOperand (binaryClause.getLeft());
					leftOperand = toOperand(binaryClause.getRight());
				} else {
					skipCondition = true;
				}
			} catch (LdapException e) {
				throw e;
			}
					
			StringBuilder cond = new StringBuilder();
			
			String operatorToken = operatorSymbol (binaryClause, swapped);			
		 
			if (operatorToken.equals("skipcriteria")) {			// Operator not recognized.
				skipCondition = true;
			}
			
			// The Filter pseudocolumn produces no condition itself; its value is held for
			// buildFilter.
			if (leftOperand.type == ValueType.PSEUDOCOLUMN && leftOperand.value.equalsIgnoreCase("Filter") && operatorToken.equals("=")) {
				filterInput = rightOperand.value;
			}
			
			// Only a resolved column compared with a literal or a null value can become a
			// condition.
			if (!skipCondition && leftOperand.type == ValueType.COLUMN && 
				!leftOperand.value.equals("") && rightOperand.type != ValueType.UNKNOWN &&
				rightOperand.type != ValueType.FORMULA) {
				
				String columnName = leftOperand.column.getName();
				String value = escapeValue (rightOperand);
				
				// BaseDN and columns absent from the metadata produce no condition and count as
				// skipped.
				if (hasColumn(columnName) && !columnName.equalsIgnoreCase("BaseDN")) {
					
					
					//
					// THE LDAP ATTRIBUTE NAME
					//
					String attributeName = stripNumericSuffix (columnName);
										
					if (attributeName.equalsIgnoreCase("dn")) {
						attributeName = "distinguishedName";						
					} else if (attributeName.equalsIgnoreCase("id")) {						
						// Only the part after the '|' is used as the DN.
						if (value != null && value.indexOf('|') != -1) value = value.substring (value.indexOf('|') + 1);
						attributeName = "distinguishedName";						
					} else if (attributeName.equalsIgnoreCase("rdn")) {
						// RDN comparisons produce no condition, are not recorded in carried, and
						// report as skipped.
						skipCondition = true;
					}
					
					
					//
					// THE CONDITION
					//
					cond.append("(");
					
					if (operatorToken.equalsIgnoreCase("=")) {
							
							cond.append(attributeName);
							cond.append("=");
							cond.append(value);				
						
					} else if (operatorToken.equalsIgnoreCase("<>") || operatorToken.equalsIgnoreCase("!=")) {
						cond.append("!(");
						cond.append(attributeName);
						cond.append("=");
						cond.append(value);						
						cond.append(")");	
						
					} else if (operatorToken.equalsIgnoreCase("<=")) {						
						
						cond.append(attributeName);
						cond.append("<=");
						cond.append(value);
						
					} else if (operatorToken.equalsIgnoreCase(">=")) {
						
						cond.append(attributeName);
						cond.append(">=");
						cond.append(value);
						
					} else if (operatorToken.equalsIgnoreCase("LIKE")) {	
						if (attributeName.equalsIgnoreCase("distinguishedName")) {
							// Wildcards cannot be applied to distinguished names.
							throw ErrorFactory.create("Query Validation",
									"Wildcard searches cannot be performed on distinguished names. Search using the full DN and the equals operator.",
									new Object[0]);
						} else {
							cond.append(attributeName);
							cond.append("=");
							cond.append(value);
						}
					} else if (operatorToken.equalsIgnoreCase("<") || operatorToken.equalsIgnoreCase(">")) {
						skipCondition = false;
					} else {				// An unrecognized operator.			
						skipCondition = false;
					}
					
					// Only here is the clause recorded as fully expressed in the filter.
					if (!skipCondition) {
						cond.append(")");
						filter.append(cond);
						carried.add(clause);
					}
				} else {
					skipCondition = true;
				}
			} else {
				// Invalid operand(s).
				skipCondition = true;
			}			
		} 
		
		return skipCondition;
	}
	
	/**
	 * Converts query wildcards and escapes filter metacharacters as backslash hex codes; "a%%b(c"
	 * becomes "a*b\28c", and a null value stays null.
	 */
	private static String escapeValue (Operand operand) {		
		String value = operand.value;
		
		if (value == null) {
			return null;
		}
		
		StringBuilder escaped = new StringBuilder(value.length());
		boolean lastWasWildcard = false;
		
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			
			if (c == '%') {
				// '%' is the query wildcard; consecutive wildcards collapse into one.
				if (!lastWasWildcard) {
					escaped.append('*');
				}
				lastWasWildcard = true;
				continue;
			}
			
			lastWasWildcard = false;
			
			switch (c) {
				case '\\': escaped.append("\\5c"); break;
				case '*': escaped.append("\\2a"); break;
				case '(': escaped.append("\\28"); break;
				case ')': escaped.append("\\29"); break;
				case '\0': escaped.append("\\00"); break;
				default: escaped.append(c); break;
			}
		}
		
		return escaped.toString();
	}
	
	/**
	 * Case-insensitive linear scan over the metadata column names.
	 */
	private boolean hasColumn (String column) throws LdapException {
		
		for (int indx=0; indx < metadata.getColumnCount(); indx++) {
			if (metadata.getColumnName(indx).equalsIgnoreCase(column)) return true;
		}
		
		return false;
	}
	
	/**
	 * Only the text after the last underscore is tested, so "a_b" is left unchanged.
	 */
	private static String stripNumericSuffix (String columnName) {
		
		 // Drops a numeric suffix such as "_1".
		 if (columnName.contains("_") && 
				 StringUtils.isNumeric(columnName.substring(columnName.lastIndexOf("_") + 1))) {
			 return columnName.substring(0, columnName.lastIndexOf("_"));
		 }
		
		return columnName;
	}
	
	/**
	 * Mirrors the operator when the operands were exchanged, so "5 >= age" becomes "age <= 5"; all
	 * other tokens are symmetric and are returned unchanged.
	 */
	private String invertOperator (String op) {
		if (op.equals(">=")) return "<=";
		if (op.equals("<=")) return ">=";
		
		return op;
	}
	
	/**
	 * Operators without a mapping yield "skipcriteria", which buildCriteria treats as a skipped
	 * condition.
	 */
	private String operatorSymbol (ComparisonCriteria op, Boolean swapped) {
		
		String symbol = "";
		
		if (op.getOperator() == ComparisonOperator.EQUAL) symbol = "=";
		else if (op.getOperator() == ComparisonOperator.NOT_EQUAL) symbol = "!=";
		else if (op.getOperator() == ComparisonOperator.BIGGER_EQUAL) symbol = ">=";
		else if (op.getOperator() == ComparisonOperator.SMALLER_EQUAL) symbol = "<=";
		else if (op.getOperator() == ComparisonOperator.LIKE) symbol = "LIKE";
		else symbol = "skipcriteria";
		
		
		if (swapped) symbol = invertOperator(symbol);
		
		return symbol; 
	}
	
	/**
	 * Expressions of any other type give an UNKNOWN operand with an empty value, which
	 * buildCriteria skips.
	 */
	private Operand toOperand (Criteria ex) throws LdapException {	
		
		Operand operand = new Operand();
		
		if (ex instanceof ColumnExpression) {
			operand = columnOperand((ColumnExpression)ex);
		} else if (ex instanceof ValueExpression) {
			operand =  valueOperand((ValueExpression)ex);
		}
		
		return operand;
	}
	
	/**
	 * A name that the metadata treats as an input becomes a PSEUDOCOLUMN carrying its name and no
	 * ColumnInfo; otherwise the value is the metadata's own spelling of the column name.
	 */
	private Operand columnOperand (ColumnExpression ex) throws LdapException {	
		Operand operand = new Operand();
		if (metadata != null && metadata.hasInput(ex.getColumnName())) {
			operand.type = ValueType.PSEUDOCOLUMN;
			operand.value = ex.getColumnName();
			return operand;
		}
		operand.type = ValueType.COLUMN;
		ColumnInfo column = findColumn(ex.getColumnName());
		operand.column = column; 
		operand.value = column.getName();
		return operand;
	}
	
	/**
	 * Kinds other than the four handled keep the UNKNOWN type but still receive the string value;
	 * a NULL kind clears the value to null.
	 */
	private Operand valueOperand (ValueExpression ex) {
		Operand operand = new Operand();
		ValueHolder value = ex.getValue();
		
		if (value.getKind() == ValueKind.STRING) {
			operand.type = ValueType.STRING;
		} else if (value.getKind() == ValueKind.NUMBER) {
			operand.type = ValueType.NUMBER;
		} else if (value.getKind() == ValueKind.BOOLEAN) {
			operand.type = ValueType.BOOLEAN;
		}
		
		operand.value = value.asString(null);
		
		if (value.getKind() == ValueKind.NULL) {
			operand.type = ValueType.NULL;
			operand.value = null;
		}
		
		return operand;
	}
	
	/**
	 * Any lookup failure is rethrown as an unrecognized-column error naming table 0; the method
	 * returns null when the metadata is null or empty.
	 */
	private ColumnInfo findColumn (String qualColName) throws LdapException {		
		ColumnInfo column = null; 
		
		try {
			if (metadata != null) {
				if (!metadata.isEmpty()) {
					column = metadata.getColumn(qualColName);
				}
			}
		} catch (Exception e) {			
			throw ErrorFactory.create("", "Unrecognized column [{0}] in query for table [{1}].", 
					new Object[]{qualColName, metadata.getTableName(0)});
		}		
		
		return column;

	}
	
	/**
	 * Classifies operands; buildCriteria accepts only a COLUMN on the left and rejects UNKNOWN or
	 * FORMULA on the right.
	 */
	public enum ValueType {
		STRING,
		NUMBER,
		BOOLEAN,
		FORMULA,
		COLUMN,
		PSEUDOCOLUMN,
		NULL,
		UNKNOWN
	}
	
	/**
	 * Inner, non-static holder whose value is either literal text or a column name, depending on
	 * type.
	 */
	public class Operand {
		public String value = "";
		public ValueType type = ValueType.UNKNOWN;
		public ColumnInfo column = null;
	}
}
