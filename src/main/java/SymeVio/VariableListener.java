package SymeVio;

/**
 * Receives the changes of session variables, to apply their side effects.
 */
interface VariableListener {
    /**
     * Called with the changed variable's name and its value as text.
     */
    void onVariableChanged(String name, String value);
}
