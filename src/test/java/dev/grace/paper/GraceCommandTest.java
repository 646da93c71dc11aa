/*
 * Runs /grace subcommands from the console and as a player, checking the exact text each prints.
 * Each test starts a fresh plugin in a temporary folder, sometimes with a config.yml written
 * first. It feeds console lines in order and searches everything printed, so the expected output
 * depends on the order of joins, moves and commands.
 */
package dev.grace.paper;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static dev.grace.paper.StandIn.lines;
import static dev.grace.paper.StandIn.walk;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

// /grace as the console and players type it.
class GraceCommandTest {

    @TempDir Path Dir;

    @Test
    void statusShowsEngineChecksPlayersAndML() throws Exception {
        // Both joins come before status so the tracked count is 2; with no ML setting given, the
        // expected ML line is offline.
        String Out = new StandIn(Dir).run("join Steve", "join Alex", "grace status");

        assertTrue(Out.contains("[console] Engine: RUNNING\n[console] Checks: 18 registered\n"
            + "[console] Tracking: 2 players\n[console] ML: offline\n"));
    }

    @Test
    void playerShowsViolationsAndPingAndForgetsWhoQuit() throws Exception {
        // Steve walks six moves at 1 block a tick and is expected to have two violations. Alex
        // quits before being looked up, so that lookup fails, and player with no name prints the
        // usage line.
        String Out = new StandIn(Dir).run(lines("join Steve", "join Alex", "ping Steve 42",
            walk("Steve", 1.0, 6), "quit Alex", "grace player Steve", "grace player Alex", "grace player"));

        assertTrue(Out.contains("[console] --- Player: Steve ---\n[console] Violations: 2\n[console] Ping: 42ms\n"
            + "[console] Player not found or not tracked.\n[console] Usage: /grace player <player>\n"));
    }

    @Test
    void inspectListsTheLastTenViolations() throws Exception {
        // Punishment is off so Steve is not removed partway through the walk; 16 moves yield 12
        // violations, and inspect lists only the last ten.
        StandIn.config(Dir, "punishment:\n  enabled: false\n");
        String Out = new StandIn(Dir).run(lines("join Steve", walk("Steve", 1.0, 16), "grace inspect Steve"));

        assertTrue(Out.contains("[console] --- Inspect: Steve (12 violations) ---\n"));
        // Splitting on the pattern and subtracting one counts the lines of the form "Speed | TIER
        // | N%".
        assertEquals(10, Out.split("\\[console] Speed \\| [A-Z]+ \\| \\d+%").length - 1);
    }

    @Test
    void banHistoryListsRecordedBans() throws Exception {
        // With ban-threshold 1 the first action already bans.
        StandIn.config(Dir, "punishment:\n  ban-on-action: true\n  ban-threshold: 1\n");
        String Out = new StandIn(Dir).run(lines(
            "join Steve", walk("Steve", 1.0, 12), "grace banhistory Steve", "grace banhistory Alex"));

        assertTrue(Out.contains("[console] --- Ban History: Steve (1) ---\n"));
        assertTrue(Out.contains(" | Speed | Banned by Grace Anticheat.\n[console] No ban history found for Alex\n"));
    }

    @Test
    void reloadAppliesNewTogglesAndPunishmentSettings() throws Exception {
        StandIn Server = new StandIn(Dir);
        // The config is written after the server has started, so only the reload applies it.
        // LiquidWalk is disabled, so no LiquidWalk line is expected even though Steve walks over
        // water, and kick-on-action false means no kick.
        StandIn.config(Dir, "punishment:\n  kick-on-action: false\nchecks:\n  liquidwalk:\n    enabled: false\n");
        String Out = Server.run(lines("grace reload", StandIn.water(12), "join Steve", walk("Steve", 1.0, 12), "grace inspect Steve"));

        assertTrue(Out.contains("[console] Grace config reloaded."));
        assertTrue(Out.contains("Speed | HIGH"));
        assertFalse(Out.contains("LiquidWalk |"));
        assertFalse(Out.contains("was kicked"));
    }

    @Test
    void helpOnNoOrAnUnknownWord() throws Exception {
        String Out = new StandIn(Dir).run("grace", "grace dance");

        // Two help blocks split the output into three pieces: one block from bare grace, one from
        // the unknown word.
        assertEquals(3, Out.split("--- Grace Commands ---").length);
    }

    @Test
    void aPlayerWhoIsNotOpHasNoPermission() throws Exception {
        String Out = new StandIn(Dir).run("join Alex", "Alex: /grace status", "Alex: /grace player Alex",
            "Alex: /grace inspect Alex", "Alex: /grace banhistory Alex", "Alex: /grace reload");

        // Alex is not op, so all five commands answer No permission; six pieces from the split
        // means exactly five lines went to Alex.
        assertTrue(Out.contains("[Alex] No permission.\n".repeat(5)));
        assertEquals(6, Out.split("\\[Alex]").length);
    }
}
