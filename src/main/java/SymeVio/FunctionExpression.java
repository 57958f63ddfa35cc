package SymeVio;

import java.util.List;

/**
 * A function call in the select list: a scalar function or COUNT; COUNT(*) has no arguments.
 */
public class FunctionExpression extends Criteria {
    private String name;
    private List<Criteria> arguments;

    public FunctionExpression(String name, List<Criteria> arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public String getName() {
        return name;
    }

    public List<Criteria> getArguments() {
        return arguments;
    }
}
