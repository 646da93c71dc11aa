/*
 * Accepts TCP connections on the loopback address at the configured port and reads
 * newline-terminated text lines, turning lines prefixed "MOV:" or "CMB:" into movement or combat
 * snapshots for GraceEngine. start() runs the accept loop on a pooled thread and gives each client
 * its own pooled thread. stop() clears Running and closes the server socket, which makes the
 * blocked accept throw and ends the loop. Lines with any other prefix are ignored, and a malformed
 * line is logged and skipped while the connection stays open.
 */
package dev.grace.core.bridge;

import dev.grace.api.model.CombatSnapshot;
import dev.grace.api.model.MovementSnapshot;
import dev.grace.core.GraceEngine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Listens for line-delimited snapshots from the companion mod.
// Parses them and routes to GraceEngine.
public final class BridgeReceiver {

    private static final Logger Log = LoggerFactory.getLogger(BridgeReceiver.class);

    private final GraceEngine         Engine;
    private final int                 Port;
    private final ExecutorService     ThreadPool;
    private       ServerSocket        Server;
    private       boolean             Running = false;

    public BridgeReceiver(GraceEngine Engine, int Port) {
        this.Engine     = Engine;
        this.Port       = Port;
        ThreadPool      = Executors.newCachedThreadPool();
    }

    public void start() {
        // A second call while Running is already true returns here, so it opens no second server
        // socket.
        if (Running) return;
        Running = true;
        ThreadPool.submit(() -> {
            try {
                // A backlog of 0 lets ServerSocket choose its default. Binding to loopback means
                // only processes on the same host can connect.
                Server = new ServerSocket(Port, 0, InetAddress.getLoopbackAddress());
                Log.info("BridgeReceiver listening on port {}", Port);
                while (Running) {
                    Socket Client = Server.accept();
                    ThreadPool.submit(() -> handleConnection(Client));
                }
            } catch (Exception Ex) {
                // When stop() closes the socket, the blocked accept throws. Running is false by
                // then, so this expected exception is not logged as an error.
                if (Running) Log.error("BridgeReceiver failed: {}", Ex.getMessage());
            }
        });
    }

    public void stop() {
        Running = false;
        try {
            if (Server != null) Server.close();
            // shutdownNow stops the pool from accepting new tasks and interrupts the tasks that
            // are running.
            ThreadPool.shutdownNow();
        } catch (Exception Ex) {
            Log.error("BridgeReceiver stop error: {}", Ex.getMessage());
        }
    }

    private void handleConnection(Socket Client) {
        try (BufferedReader Reader = new BufferedReader(
                new InputStreamReader(Client.getInputStream()))) {
            Log.info("Companion connected from {}", Client.getInetAddress());
            String Line;
            // readLine returns null when the companion closes its end, which ends the loop
            // normally. The try-with-resources block then closes the reader.
            while ((Line = Reader.readLine()) != null) {
                parseLine(Line);
            }
        } catch (Exception Ex) {
            Log.warn("Companion connection dropped: {}", Ex.getMessage());
        }
    }

    private void parseLine(String Line) {
        try {
            if (Line.startsWith("MOV:")) {
                // substring(4) removes the four-character prefix and leaves "<uuid>:<fields>".
                parseMovement(Line.substring(4));
            } else if (Line.startsWith("CMB:")) {
                parseCombat(Line.substring(4));
            }
        } catch (Exception Ex) {
            Log.warn("Failed to parse bridge line: {}", Ex.getMessage());
        }
    }

    // MOV:<uuid>:<double>,<double>,<double>,<float>,<float>,<boolean>,<double>,<double>,<double>,<long>
    private void parseMovement(String Payload) {
        // A canonical UUID has hyphens but no colon, so the first colon separates it from the
        // fields. With no colon, indexOf gives -1, substring throws, and parseLine logs the line.
        int Sep       = Payload.indexOf(':');
        UUID Uuid     = UUID.fromString(Payload.substring(0, Sep));
        // For example, "1.0,64.0,2.0,90.0,0.0,true,0.1,0.0,0.2,1234" splits into F[0] to F[9].
        // Fewer fields throw, and any extra fields are ignored. parseBoolean returns false for
        // anything other than "true".
        String[] F    = Payload.substring(Sep + 1).split(",");
        MovementSnapshot Snapshot = new MovementSnapshot(
            Double.parseDouble(F[0]), Double.parseDouble(F[1]), Double.parseDouble(F[2]),
            Float.parseFloat(F[3]),   Float.parseFloat(F[4]),   Boolean.parseBoolean(F[5]),
            false,   // the companion's line does not say whether liquid is under the feet
            Double.parseDouble(F[6]), Double.parseDouble(F[7]), Double.parseDouble(F[8]),
            Long.parseLong(F[9])
        );
        Engine.onMovement(Uuid, Snapshot);
    }

    // CMB:<uuid>:<uuid>,<uuid>,<double>,<float>,<float>,<long>,<boolean>,<long>
    private void parseCombat(String Payload) {
        int Sep     = Payload.indexOf(':');
        UUID Uuid   = UUID.fromString(Payload.substring(0, Sep));
        // Eight fields are needed here, and the first two must parse as UUIDs.
        String[] F  = Payload.substring(Sep + 1).split(",");
        CombatSnapshot Snapshot = new CombatSnapshot(
            UUID.fromString(F[0]), UUID.fromString(F[1]),
            Double.parseDouble(F[2]), Float.parseFloat(F[3]), Float.parseFloat(F[4]),
            Long.parseLong(F[5]),     Boolean.parseBoolean(F[6]), Long.parseLong(F[7])
        );
        Engine.onCombat(Uuid, Snapshot);
    }
}
