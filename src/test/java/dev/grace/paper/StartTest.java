/*
 * Starts the plugin twice in the same folder. The first run checks the enable message with 18
 * checks, the console's answers to an unknown command and to a quit for someone offline, and that
 * nothing runs after stop. The second run follows an edit to the generated config.yml and checks
 * the edit is applied without the file being rewritten.
 */
package dev.grace.paper;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

// The stand-in server loads, enables and disables the plugin.
class StartTest {

    @TempDir Path Dir;

    @Test
    void enablesWithEveryCheckAndKeepsAnEditedConfig() throws Exception {
        String Out = new StandIn(Dir).run("dance", "quit Nobody", "grace status", "stop", "grace status");

        assertTrue(Out.contains("[GraceAC] INFO: GraceAC enabled with 18 checks"));
        assertTrue(Out.contains("[console] Unknown command: dance\nCannot run 'quit Nobody': no player online named Nobody\n"));
        // The -1 limit keeps trailing empty pieces so the count is exact: one status printed, and
        // the one after stop never runs.
        assertEquals(1, Out.split("Grace Status", -1).length - 1, "nothing runs after stop");
        assertTrue(Out.endsWith("[GraceAC] INFO: GraceAC disabled\n"));

        Path Config = Dir.resolve("plugins/GraceAC/config.yml");
        Files.writeString(Config, "checks:\n  speed:\n    enabled: false\n");
        Out = new StandIn(Dir).run();
        assertTrue(Out.contains("Check disabled: Speed"));
        // The file must be unchanged, so defaults are not written back over the edited config.
        assertEquals("checks:\n  speed:\n    enabled: false\n", Files.readString(Config));
    }
}
