package SymeVio;

/**
 * The settings of one connection, under a name for logs.
 */
public class DefaultProviderSettings extends ProviderSettings {
    private String name;

    public DefaultProviderSettings(String name) {
        this.name = name;
    }
}
