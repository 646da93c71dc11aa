/*
 * Runs end to end through the server's events and commands: console lines join players, move them,
 * make hits and place water. The plugin's listeners carry each event into the engine and then into
 * punishment. Assertions read the printed log, so they pin down both detection and its
 * consequences. Detection shows as violation counts and inspect lines with check, tier and
 * confidence. Consequences show as setback teleport, kick, ban and refused rejoin. Two tests use
 * the TCP bridge on port 27016 directly: one feeds MOV lines, the other probes from a non-loopback
 * address.
 */
package dev.grace.paper;

import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static dev.grace.paper.StandIn.lines;
import static dev.grace.paper.StandIn.walk;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

// Moves and hits through the plugin's listeners into the checks, and on to punishment.
class MonitoringTest {

    @TempDir Path Dir;

    @Test
    void aWalkerIsCleanAndASpeederIsSetBackThenKicked() throws Exception {
        // Walker moves 0.2 blocks a tick and Speeder 1.0. Speeder is expected to be set back and
        // then kicked, and the kick's quit makes Speeder's later lookup fail.
        String Out = new StandIn(Dir).run(lines(
            "join Walker", walk("Walker", 0.2, 12), "grace player Walker",
            "join Speeder", walk("Speeder", 1.0, 12), "grace player Speeder"));

        assertTrue(Out.contains("--- Player: Walker ---\n[console] Violations: 0\n"));
        assertTrue(Out.contains("Speeder was teleported to"));
        assertTrue(Out.contains("Speeder was kicked: Kicked by Grace Anticheat.\n"));
        assertTrue(Out.contains("[GraceAC] INFO: Kicked Speeder for ACTION tier (count: 1)"));
        // endsWith confirms the not-found line is the last command output, printed just before
        // disable.
        assertTrue(Out.endsWith("[console] Player not found or not tracked.\n[GraceAC] INFO: GraceAC disabled\n"));
    }

    @Test
    void theThresholdthKickAlsoBans() throws Exception {
        // With ban-threshold 2 the first action only kicks and the second kick also bans, so the
        // third join is refused.
        StandIn.config(Dir, "punishment:\n  ban-on-action: true\n  ban-threshold: 2\n");
        String Out = new StandIn(Dir).run(lines(
            "join Steve", walk("Steve", 1.0, 12), "join Steve", walk("Steve", 1.0, 12), "join Steve"));

        int FirstKick = Out.indexOf("Steve was kicked");
        int Ban       = Out.indexOf("Steve was banned: Banned by Grace Anticheat.");
        // The ban must appear after the second kick line, showing the first kick alone did not
        // ban.
        assertTrue(FirstKick > 0 && Ban > Out.indexOf("Steve was kicked", FirstKick + 1));
        assertTrue(Out.contains("[GraceAC] INFO: Banned Steve (check: "));
        assertTrue(Out.contains("Steve is banned and cannot join: Banned by Grace Anticheat."));
    }

    @Test
    void hitsFromFourAndAHalfBlocksAreReach() throws Exception {
        // Alex stands at x 4.5 and Steve at the origin, 4.5 blocks apart; three hits 300 ms apart
        // follow, and Steve is opped so he can run inspect himself.
        String Out = new StandIn(Dir).run(
            "join Steve", "join Alex", "move Alex 4.5 64 0 0 0 ground",
            "hit Steve Alex", "sleep 300", "hit Steve Alex", "sleep 300", "hit Steve Alex",
            "op Steve", "Steve: /grace inspect Steve");

        assertTrue(Out.contains("[Steve] Reach | HIGH"));
    }

    @Test
    void fastGroundMovesAreLiquidWalkOverWaterOnly() throws Exception {
        // Both walk 0.4 blocks a tick on the ground. Steve is on dry land and stays clean, while
        // water at x 0 to 4 is placed before Alex walks from x 0.4 to 4.0. The first line of
        // Alex's inspect should be LiquidWalk at MEDIUM.
        String Out = new StandIn(Dir).run(lines("join Steve", walk("Steve", 0.4, 10), "grace inspect Steve",
            StandIn.water(4), "join Alex", walk("Alex", 0.4, 10), "grace inspect Alex"));

        assertTrue(Out.contains("--- Inspect: Steve (0 violations) ---\n"));
        assertTrue(Out.contains("--- Inspect: Alex (3 violations) ---\n[console] LiquidWalk | MEDIUM | 100%\n"));
    }

    @Test
    void aDisabledCheckNeverReports() throws Exception {
        // Speed is disabled in the config before the plugin starts.
        StandIn.config(Dir, "checks:\n  speed:\n    enabled: false\n");
        String Out = new StandIn(Dir).run(lines("join Steve", walk("Steve", 1.0, 12), "grace player Steve"));

        assertTrue(Out.contains("[console] Violations: 0\n"));
    }

    @Test
    void bridgeLinesReachTheChecksPastAMalformedOne() throws Exception {
        StandIn Server = new StandIn(Dir);
        // Steve joins directly through the server so his UUID can go into the bridge lines.
        UUID Steve = Server.Server.getServer().join("Steve").getUniqueId();

        try (Socket Bridge = StandIn.bridge(); PrintWriter Lines = new PrintWriter(Bridge.getOutputStream(), true)) {
            // A malformed line goes first; the lines after it must still reach the checks, so the
            // connection has to survive it.
            Lines.println("MOV:" + Steve + ":not,a,number");
            for (int I = 1; I <= 6; I++) {
                // Each line puts Steve one block further along x with a timestamp 50 ms later,
                // from 1050 to 1300.
                Lines.println("MOV:" + Steve + ":" + I + ",64,0,0,0,true,1.0,0,0," + (1000 + I * 50));
            }
            // The bridge is handled off the test thread, so this polls up to 100 times 20 ms, two
            // seconds, for the first violation before closing.
            for (int Wait = 0; Wait < 100 && violations(Server, Steve) == 0; Wait++) Thread.sleep(20);
        }
        String Out = Server.run("grace inspect Steve");

        assertTrue(Out.contains("[console] Speed | HIGH | 100%"));
        assertFalse(Out.contains("Violations: 0"));
    }

    @Test
    void theBridgeTakesNoConnectionFromAnotherAddress() throws Exception {
        // Picks the first non-loopback IPv4 address; assumeTrue skips the test on a host with
        // loopback only.
        InetAddress Outside = NetworkInterface.networkInterfaces().flatMap(NetworkInterface::inetAddresses)
            .filter(A -> A instanceof Inet4Address && !A.isLoopbackAddress()).findFirst().orElse(null);
        assumeTrue(Outside != null, "no address but loopback");
        StandIn Server = new StandIn(Dir);

        boolean Reached;
        // The test expects the connection to be refused with ConnectException; any other
        // IOException propagates and fails it.
        try (Socket Probe = new Socket(Outside, 27016)) {
            Reached = true;
        } catch (ConnectException Ex) {
            Reached = false;
        }
        // run() stops the server, releasing the bridge port for the next test.
        Server.run();

        assertFalse(Reached, "bridge reached at " + Outside);
    }

    private static int violations(StandIn Server, UUID Id) {
        // orElseThrow fails the test if the player is not tracked.
        return Server.engine().getStateManager().getPlayer(Id).orElseThrow().getViolations().size();
    }
}
