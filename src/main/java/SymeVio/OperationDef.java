package SymeVio;

import java.util.function.Supplier;

/**
 * A registered operation: its name and the factory that gives a fresh command for each call.
 */
public class OperationDef
{
    private String name;
    private Supplier<? extends LdapCommand> factory;

    public OperationDef(String name, Supplier<? extends LdapCommand> factory)
    {
        this.name = name;
        this.factory = factory;
    }

    public String getName()
    {
        return this.name;
    }

    public LdapCommand newCommand()
    {
        // Each call builds a new command, so calls share no command state.
        return this.factory.get();
    }

    /**
     * The command's rsb:info description.
     */
    public String toXml()
    {
        // A new command is built here only to read its description.
        return newCommand().getInfo();
    }
}
