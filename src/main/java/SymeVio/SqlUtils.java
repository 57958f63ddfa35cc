/*
 * Turns the text of a SELECT statement into a Statement tree in two passes. The constructor scans
 * the whole text into a token list that always ends with an END token, and statement() then walks
 * that list by recursive descent. In that walk, condition, conjunction and comparison handle the
 * logic operators and their precedence, while expression reads literals, '?' placeholders,
 * function calls and columns. Every method shares the token list, the cursor pos and the single
 * Statement being filled. Each syntax error becomes an LdapException that names the token near the
 * fault and its 1-based offset in the text.
 */
package SymeVio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A recursive-descent parser of the driver's SELECT statements into a Statement tree.
 */
public final class SqlUtils {
    /**
     * Bare words that isIdentifier refuses as a column, alias or function name. They are compared
     * upper-cased, so case does not matter. name() does not consult this list.
     */
    private static final List<String> KEYWORDS = Arrays.asList("SELECT", "DISTINCT", "FROM", "WHERE", "GROUP",
            "ORDER", "BY", "ASC", "DESC", "AS", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "ON",
            "AND", "OR", "LIKE", "NULL", "TRUE", "FALSE");

    /**
     * QUOTED is a name in [] or "", STRING is a '' literal, and END is the sentinel after the last
     * real token.
     */
    private enum Kind { WORD, QUOTED, STRING, NUMBER, SYMBOL, END }

    /**
     * For STRING tokens, text holds the unquoted value; for every other kind it equals source, the
     * raw slice of the SQL. start is the 0-based offset that error messages report.
     */
    private static class Token {
        Kind kind;
        String text;
        int start;
        String source;

        Token(Kind kind, String text, int start, String source) {
            this.kind = kind;
            this.text = text;
            this.start = start;
            this.source = source;
        }
    }

    private List<Token> tokens = new ArrayList<>();
    /**
     * Index of the next unread token. Because END sits at the tail and nothing consumes it, peek()
     * never runs past the list.
     */
    private int pos;
    /**
     * The one Statement that every parsing method adds to, including the '?' parameters found by
     * expression().
     */
    private Statement statement = new Statement();

    /**
     * Scans left to right, skipping whitespace. Each token records where it began so an error can
     * point at it.
     */
    private SqlUtils(String sql) throws LdapException {
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            Kind kind;
            String text = null;
            if (c == '\'' || c == '[' || c == '"') {
                // A doubled closing quote stands for itself, in strings and, as IdentifierUtils reads
                // them, in quoted names.
                char close = c == '[' ? ']' : c;
                StringBuilder value = new StringBuilder();
                i++;
                while (true) {
                    // An unclosed quote is reported from the opening quote to the end of the text.
                    if (i >= sql.length()) throw error(start, sql.substring(start), "a closing " + close);
                    char d = sql.charAt(i++);
                    if (d == close) {
                        // Example: 'it''s' reads i and t, then a quote followed by another quote,
                        // which skips the second and appends one quote. After s, the last quote is
                        // not followed by another, so the loop ends with the value it's.
                        if (i >= sql.length() || sql.charAt(i) != close) break;
                        i++;
                    }
                    value.append(d);
                }
                // Quoted names keep their raw source, brackets included, so IdentifierUtils can
                // still see how each part was quoted.
                kind = c == '\'' ? Kind.STRING : Kind.QUOTED;
                if (kind == Kind.STRING) text = value.toString();
            } else if (Character.isDigit(c) || (c == '-' && i + 1 < sql.length() && Character.isDigit(sql.charAt(i + 1)))) {
                i++;
                while (i < sql.length() && Character.isDigit(sql.charAt(i))) i++;
                // The fraction is taken only when a digit follows the dot: 3.5 is one token, while
                // 3. gives NUMBER 3 and then SYMBOL '.'.
                if (i + 1 < sql.length() && sql.charAt(i) == '.' && Character.isDigit(sql.charAt(i + 1))) {
                    i++;
                    while (i < sql.length() && Character.isDigit(sql.charAt(i))) i++;
                }
                kind = Kind.NUMBER;
            } else if (Character.isLetter(c) || c == '_') {
                while (i < sql.length() && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_')) i++;
                kind = Kind.WORD;
            } else if (i + 1 < sql.length() && Arrays.asList("!=", "<>", "<=", ">=").contains(sql.substring(i, i + 2))) {
                i += 2;
                kind = Kind.SYMBOL;
            } else if ("=<>(),.*?".indexOf(c) >= 0) {
                i++;
                kind = Kind.SYMBOL;
            } else {
                // Any other character, such as ';', stops the scan with an error at that
                // character.
                throw error(start, String.valueOf(c), "a word, a value or an operator");
            }
            String source = sql.substring(start, i);
            tokens.add(new Token(kind, text == null ? source : text, start, source));
        }
        // Errors raised at the end therefore read "near [end of statement]".
        tokens.add(new Token(Kind.END, "", sql.length(), "end of statement"));
    }

    /**
     * A new parser is made for each call, because the instance holds the cursor and the Statement
     * being built.
     */
    public static Statement parse(String sql) throws LdapException {
        return new SqlUtils(sql).statement();
    }

    /**
     * The pattern is case-insensitive and lets . match newlines, so multi-line queries pass. The
     * \b rejects text such as selection, but select* still passes. Nothing is parsed here.
     */
    public static boolean isQuery(String sql) {
        return sql != null && sql.trim().matches("(?is)select\\b.*");
    }

    /**
     * The clauses must come in this fixed order, and only END may follow the last one.
     */
    private Statement statement() throws LdapException {
        expectWord("SELECT");
        statement.setDistinct(acceptWord("DISTINCT"));
        // A lone * leaves the select list empty, and it cannot be mixed with other items.
        if (!acceptSymbol("*")) {
            do {
                Criteria expression = expression();
                statement.getSelectItems().add(new SelectItem(expression, alias()));
            } while (acceptSymbol(","));
        }
        expectWord("FROM");
        statement.getTables().add(table());
        while (true) {
            JoinType type;
            if (acceptWord("CROSS")) type = JoinType.CROSS;
            else if (acceptWord("INNER") || isWord("JOIN")) type = JoinType.INNER;
            else if (acceptWord("LEFT")) type = JoinType.LEFT;
            else if (acceptWord("RIGHT")) type = JoinType.RIGHT;
            else if (acceptWord("FULL")) type = JoinType.FULL;
            else break;
            // OUTER is optional, and it is accepted only after LEFT, RIGHT or FULL.
            if (type == JoinType.LEFT || type == JoinType.RIGHT || type == JoinType.FULL) acceptWord("OUTER");
            expectWord("JOIN");
            TableRef table = table();
            // CROSS joins take no ON clause and store a null condition.
            if (type != JoinType.CROSS) {
                expectWord("ON");
                table.setJoin(type, condition());
            } else {
                table.setJoin(type, null);
            }
            statement.getTables().add(table);
        }
        if (acceptWord("WHERE")) {
            statement.setWhere(condition());
        }
        if (acceptWord("GROUP")) {
            expectWord("BY");
            do {
                statement.getGroupBy().add(column());
            } while (acceptSymbol(","));
        }
        if (acceptWord("ORDER")) {
            expectWord("BY");
            do {
                Criteria column = column();
                SortDirection direction = SortDirection.Asc;
                if (acceptWord("DESC")) direction = SortDirection.Desc;
                else acceptWord("ASC");
                statement.getOrderItems().add(new OrderItem(column, direction));
            } while (acceptSymbol(","));
        }
        // Leftover tokens, such as LIMIT 5, end the parse with an error.
        if (peek().kind != Kind.END) throw error("the end of the statement");
        return statement;
    }

    private TableRef table() throws LdapException {
        QualifiedName name = name("a table name");
        return new TableRef(name.getObjectName(), name.getSchema(), alias());
    }

    private ColumnExpression column() throws LdapException {
        QualifiedName name = name("a column name");
        // For a column the two last levels are the table (or alias) and the column.
        return new ColumnExpression(name.getSchema(), name.getObjectName());
    }

    /**
     * After AS an identifier is required. Without AS, only a non-keyword word or a quoted name is
     * taken, so in FROM Users WHERE the WHERE is not read as an alias.
     */
    private String alias() throws LdapException {
        if (acceptWord("AS") || isIdentifier(peek())) {
            if (!isIdentifier(peek())) throw error("an alias");
            return parseName(next().source).getObjectName();
        }
        return null;
    }

    /**
     * Reads a dotted name, each part bare or quoted with [] or "", and hands its text to IdentifierUtils.
     * Where a name must come, a keyword is taken as one too, so FROM Group needs no quotes.
     */
    private QualifiedName name(String expected) throws LdapException {
        // The parts are rejoined from their raw source with '.', so quoting is kept for
        // IdentifierUtils and whitespace around the dots is dropped.
        StringBuilder text = new StringBuilder();
        do {
            if (peek().kind != Kind.WORD && peek().kind != Kind.QUOTED) throw error(expected);
            if (text.length() > 0) text.append('.');
            text.append(next().source);
        } while (acceptSymbol("."));
        return parseName(text.toString());
    }

    private QualifiedName parseName(String text) throws LdapException {
        try {
            return IdentifierUtils.parseName(text);
        } catch (Exception e) {
            // Any failure inside IdentifierUtils becomes a syntax LdapException carrying its
            // message.
            throw new LdapException("SQL Syntax", e.getMessage());
        }
    }

    /**
     * OR of AND groups, so AND binds tighter than OR; both associate to the left.
     */
    private Criteria condition() throws LdapException {
        // Example: a=1 OR b=2 AND c=3 becomes Or(a=1, And(b=2, c=3)).
        Criteria left = conjunction();
        while (acceptWord("OR")) {
            left = new CompositeCriteria(left, LogicOperator.Or, conjunction());
        }
        return left;
    }

    private Criteria conjunction() throws LdapException {
        Criteria left = comparison();
        while (acceptWord("AND")) {
            left = new CompositeCriteria(left, LogicOperator.And, comparison());
        }
        return left;
    }

    private Criteria comparison() throws LdapException {
        // Parentheses only group; the inner tree is returned as is, with no extra node.
        if (acceptSymbol("(")) {
            Criteria inner = condition();
            expectSymbol(")");
            return inner;
        }
        Criteria left = expression();
        ComparisonOperator operator;
        // The lexer already made <= and >= single tokens, so testing < before <= cannot split
        // them.
        if (acceptSymbol("=")) operator = ComparisonOperator.EQUAL;
        else if (acceptSymbol("!=") || acceptSymbol("<>")) operator = ComparisonOperator.NOT_EQUAL;
        else if (acceptSymbol("<")) operator = ComparisonOperator.SMALLER;
        else if (acceptSymbol(">")) operator = ComparisonOperator.BIGGER;
        else if (acceptSymbol("<=")) operator = ComparisonOperator.SMALLER_EQUAL;
        else if (acceptSymbol(">=")) operator = ComparisonOperator.BIGGER_EQUAL;
        else if (acceptWord("LIKE")) operator = ComparisonOperator.LIKE;
        else throw error("a comparison operator");
        // The right side is a single expression, so comparisons do not chain.
        return new ComparisonCriteria(left, operator, expression());
    }

    private Criteria expression() throws LdapException {
        Token token = peek();
        if (token.kind == Kind.STRING) {
            next();
            return new ValueExpression(new ValueHolder(ValueKind.STRING, token.text));
        }
        if (token.kind == Kind.NUMBER) {
            next();
            // BigDecimal keeps the exact digits of the text, for example -12.50.
            return new ValueExpression(new ValueHolder(ValueKind.NUMBER, new BigDecimal(token.text)));
        }
        if (acceptSymbol("?")) {
            // Each '?' gets its own holder. The same object goes both into the tree and into the
            // parameter list, in the order the placeholders appear.
            ValueHolder parameter = new ValueHolder(ValueKind.NULL, null);
            statement.getParameters().add(parameter);
            return new ValueExpression(parameter);
        }
        if (acceptWord("NULL")) return new ValueExpression(new ValueHolder(ValueKind.NULL, null));
        if (acceptWord("TRUE")) return new ValueExpression(new ValueHolder(ValueKind.BOOLEAN, Boolean.TRUE));
        if (acceptWord("FALSE")) return new ValueExpression(new ValueHolder(ValueKind.BOOLEAN, Boolean.FALSE));
        // A function call is a non-keyword bare word followed immediately by '('. Reading pos + 1
        // is in bounds because END always follows a word.
        if (token.kind == Kind.WORD && isIdentifier(token) && tokens.get(pos + 1).kind == Kind.SYMBOL
                && tokens.get(pos + 1).text.equals("(")) {
            String function = next().text.toUpperCase();
            next();
            List<Criteria> arguments = new ArrayList<>();
            // COUNT(*) and a call with no arguments both yield an empty argument list.
            if (!(function.equals("COUNT") && acceptSymbol("*")) && !isSymbol(")")) {
                do {
                    arguments.add(expression());
                } while (acceptSymbol(","));
            }
            expectSymbol(")");
            return new FunctionExpression(function, arguments);
        }
        // Any other identifier is read as a column. A keyword or a stray symbol here is an error.
        if (isIdentifier(token)) return column();
        throw error("an expression");
    }

    private Token peek() {
        return tokens.get(pos);
    }

    private Token next() {
        return tokens.get(pos++);
    }

    private static boolean isIdentifier(Token token) {
        return token.kind == Kind.QUOTED || (token.kind == Kind.WORD && !KEYWORDS.contains(token.text.toUpperCase()));
    }

    private boolean isWord(String word) {
        return peek().kind == Kind.WORD && peek().text.equalsIgnoreCase(word);
    }

    private boolean isSymbol(String symbol) {
        return peek().kind == Kind.SYMBOL && peek().text.equals(symbol);
    }

    private boolean acceptWord(String word) {
        if (!isWord(word)) return false;
        pos++;
        return true;
    }

    private boolean acceptSymbol(String symbol) {
        if (!isSymbol(symbol)) return false;
        pos++;
        return true;
    }

    private void expectWord(String word) throws LdapException {
        if (!acceptWord(word)) throw error(word);
    }

    private void expectSymbol(String symbol) throws LdapException {
        if (!acceptSymbol(symbol)) throw error("'" + symbol + "'");
    }

    private LdapException error(String expected) {
        return error(peek().start, peek().source, expected);
    }

    /**
     * Positions are reported 1-based; a token at offset 7 is shown as position 8.
     */
    private static LdapException error(int position, String near, String expected) {
        return new LdapException("SQL Syntax", "Syntax error near [" + near + "] at position " + (position + 1)
                + ": " + expected + " expected.");
    }
}
