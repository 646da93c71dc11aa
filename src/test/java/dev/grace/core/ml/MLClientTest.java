/*
 * Tests MLClient against a gRPC sidecar started on a free port, first by direct calls and then
 * through plugin startup with ML enabled in config. The direct test expects each movement or
 * combat window to come back as an MLResult with the sidecar's score, model name and reason. The
 * plugin tests read the printed log and status lines. They confirm the plugin connects when a
 * sidecar listens, and keeps running with ML shown offline when none does.
 */
package dev.grace.core.ml;

import dev.grace.api.model.CombatSnapshot;
import dev.grace.api.model.MovementSnapshot;
import dev.grace.paper.StandIn;

import io.grpc.Server;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInSidecar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

// MLClient against the grace-ml stand-in on a free loopback port.
class MLClientTest {

    private static final UUID Steve = UUID.randomUUID();

    @TempDir Path Dir;

    @Test
    void theSidecarScoresEachWindow() throws Exception {
        // Port 0 lets the operating system pick a free port; getPort reports the one actually
        // bound.
        Server Sidecar = StandInSidecar.start(0);
        MLClient Client = new MLClient("127.0.0.1", Sidecar.getPort());
        try {
            Client.connect();
            assertTrue(Client.isConnected());

            // Two of the three samples are the 1.0-block moves, and the expected score is their
            // share, 2f/3 (about 0.667), with the flag set.
            MLResult Moves = Client.analyseMovement(Steve, List.of(move(1.0), move(1.0), move(0.2)));
            assertEquals(new MLResult(Steve, 2f / 3, "standin-rules", "fast-move-share", true, true), Moves);

            // Neither hit reaches past 2.9 blocks, and the expected long-reach share is 0 with the
            // flag clear.
            MLResult Hits = Client.analyseCombat(Steve, List.of(hit(2.5), hit(2.9)));
            assertEquals(new MLResult(Steve, 0f, "standin-rules", "long-reach-share", false, true), Hits);
        } finally {
            Client.disconnect();
            Sidecar.shutdownNow();
        }
    }

    @Test
    void thePluginConnectsWhenEnabled() throws Exception {
        Server Sidecar = StandInSidecar.start(0);
        try {
            // The config must be written before StandIn is built, because the plugin reads it on
            // start.
            StandIn.config(Dir, "bridge:\n  ml-enabled: true\n  ml-port: " + Sidecar.getPort() + "\n");
            String Out = new StandIn(Dir).run("grace status");

            assertTrue(Out.contains("[GraceAC] INFO: grace-ml sidecar connected at 127.0.0.1:" + Sidecar.getPort()));
            assertTrue(Out.contains("[console] ML: connected"));
        } finally {
            Sidecar.shutdownNow();
        }
    }

    @Test
    void thePluginRunsOnWithNoSidecar() throws Exception {
        int Port;
        // Binding port 0 and closing the socket at once gives a port that was free a moment ago,
        // so nothing is expected to be listening there.
        try (ServerSocket Free = new ServerSocket(0)) {
            Port = Free.getLocalPort();
        }
        StandIn.config(Dir, "bridge:\n  ml-enabled: true\n  ml-port: " + Port + "\n");
        String Out = new StandIn(Dir).run("grace status");

        // Along with this warning the engine is still expected to report RUNNING.
        assertTrue(Out.contains("[GraceAC] WARNING: grace-ml sidecar unavailable \u2014 ML detection disabled"));
        assertTrue(Out.contains("[console] Engine: RUNNING"));
        assertTrue(Out.contains("[console] ML: offline"));
    }

    private static MovementSnapshot move(double Speed) {
        return new MovementSnapshot(0, 64, 0, 0f, 0f, true, false, Speed, 0, 0, 0L);
    }

    private static CombatSnapshot hit(double Distance) {
        return new CombatSnapshot(Steve, UUID.randomUUID(), Distance, 0f, 0f, 500, false, 0L);
    }
}
