/*
 * Checks SessionVariables: names match in any case and are reported to the listener in lower case.
 * "DEFAULT" in any case restores the server default, or empty for an unknown name; "null" clears
 * the value to empty; and silent sets bypass the listener.
 */
package SymeVio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SessionVariablesTest {
    private final List<String> changes = new ArrayList<>();
    /**
     * The listener records each reported change as name=value, in call order.
     */
    private final SessionVariables variables = new SessionVariables((name, value) -> changes.add(name + "=" + value));

    @Test
    void defaultRestoresTheServerDefault() {
        variables.setVariable("AutoCommit", "0");
        variables.setVariable("AUTOCOMMIT", "Default");
        assertEquals("1", variables.get("autocommit"));
        assertEquals(List.of("autocommit=0", "autocommit=1"), changes);
    }

    @Test
    void defaultOfAnUnknownVariableIsEmpty() {
        variables.setVariable("my_var", "DEFAULT");
        assertTrue(variables.has("MY_VAR"));
        assertEquals("", variables.get("my_var"));
    }

    @Test
    void nullClearsTheValue() {
        variables.setVariable("sql_mode", "null");
        assertEquals("", variables.get("sql_mode"));
        assertEquals(List.of("sql_mode="), changes);
    }

    @Test
    void silentChangesAreNotReported() {
        variables.setVariableSilently("wait_timeout", "DEFAULT", true);
        // The default is applied, yet the change list stays empty.
        assertEquals(28800, variables.getInt("wait_timeout", 0));
        assertTrue(changes.isEmpty());
    }
}
