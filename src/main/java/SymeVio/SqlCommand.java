package SymeVio;

import java.sql.ResultSet;

/**
 * Runs a command definition on a SqlConnection. Only non-pass-through commands of type 1 run here.
 * Otherwise the result is null, or an error is raised in offline mode.
 */
class SqlCommand extends Command
{
    private SqlConnection connection;

    public SqlCommand(SqlConnection connection)
    {
        this.connection = connection;
    }

    @Override
    protected CommandResult execute() throws Exception
    {
        CommandResult commandResult = null;
        ResultSet rs = null;
        SqlConnection con = this.connection;
        if (commandType == 1 && definition.getPassThrough() == null) //not Pass through fields
        {
            con.prepare();
            String comm = definition.getCommandText();

            //keep the original command text if it cannot be normalized
            String normalizedComm = comm;
            try
            {
                // If normalization fails, the command runs with its raw text.
                normalizedComm = con.normalize(SqlUtils.parse(comm));
            }
            catch (Exception d)
            {
                normalizedComm = comm;
            }

            // Query detection looks at the raw command text, not the normalized one.
            if (SqlUtils.isQuery(definition.getCommandText())) //should return a data set
            {
                rs = executeQuery(con, normalizedComm, this.parameters);
                commandResult = buildResult(con, definition.getOutput().getSchema(), rs);
            }
            else //this should be an update command
            {
                int affectedRows = con.executeUpdate(normalizedComm, updateParameters);
                // complete() is called only after an update. Queries leave the result set open for
                // buildResult.
                con.complete();
                commandResult = new UpdateResult(affectedRows);
            }
        }
        else if (false) //handle pass through fields
        {
            rs = executePassThrough(con, definition.getCommandText(), this.parameters);
            commandResult = buildResult(con, definition.getOutput().getSchema(), rs);
        }
        else if (properties.getBoolean("offline", false))
        {
            throw ErrorFactory.create(450);
        }
        return commandResult;
    }

    private boolean shouldNormalizeQuery()
    {
        return properties.getBoolean("NormalizeQuery", false);
    }
}
