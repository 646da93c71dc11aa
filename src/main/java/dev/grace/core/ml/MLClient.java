package dev.grace.core.ml;

import dev.grace.api.model.CombatSnapshot;
import dev.grace.api.model.MovementSnapshot;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Stub client for the grace-ml gRPC sidecar - always returns unavailable results
public final class MLClient {

    private static final Logger Log = LoggerFactory.getLogger(MLClient.class);

    private final String  Host;
    private final int     Port;
    private boolean       Connected = false;

    public MLClient(String Host, int Port) {
        this.Host = Host;
        this.Port = Port;
    }

    // Connect to grace-ml gRPC sidecar
    // Stub - logs a notice and stays disconnected instead of throwing
    public void connect() {
        Log.info("MLClient stub \u2014 gRPC not yet wired ({}:{})", Host, Port);
        Connected = false;
    }

    public void disconnect() {
        Connected = false;
    }

    // Analyse movement history - currently returns an unavailable result
    public MLResult analyseMovement(UUID PlayerId,
                                    List<MovementSnapshot> Window) {
        return MLResult.unavailable(PlayerId);
    }

    // Analyse combat history - currently returns an unavailable result
    public MLResult analyseCombat(UUID PlayerId,
                                  List<CombatSnapshot> Window) {
        return MLResult.unavailable(PlayerId);
    }

    public boolean isConnected() {
        return Connected;
    }
}
