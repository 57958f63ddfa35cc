package SymeVio;

/**
 * What a command runs: its SQL text, its pass-through handler (null for none) and its output.
 */
class CommandDefinition {
    private final String commandText;
    /**
     * Only stored here; null means no pass-through handler.
     */
    private final Object passThrough;
    private final CommandOutput output;

    CommandDefinition(String commandText, Object passThrough, CommandOutput output) {
        this.commandText = commandText;
        this.passThrough = passThrough;
        this.output = output;
    }

    String getCommandText() {
        return commandText;
    }

    Object getPassThrough() {
        return passThrough;
    }

    CommandOutput getOutput() {
        return output;
    }
}
