/*
 * Routes gameplay snapshots for tracked players through registered checks and hands the resulting
 * violation reports to an evidence aggregator, returning its verdict. Movement and combat
 * snapshots first update that player's state, then every registered check runs against that
 * player's state. Any reports go back into player history before the aggregator ingests them. An
 * attached and connected ML client also scores that player's movement and combat history, but its
 * output is only logged. Join and quit calls start and end tracking, and `start()` must run before
 * snapshots are processed.
 */
package dev.grace.core;

import dev.grace.api.check.ICheck;
import dev.grace.api.model.CombatSnapshot;
import dev.grace.api.model.MovementSnapshot;
import dev.grace.api.violation.ViolationReport;
import dev.grace.core.bridge.BridgeReceiver;
import dev.grace.core.evidence.AggregationResult;
import dev.grace.core.evidence.EvidenceAggregator;
import dev.grace.core.ml.MLClient;
import dev.grace.core.ml.MLResult;
import dev.grace.core.runner.CheckRunner;
import dev.grace.core.state.GracePlayer;
import dev.grace.core.state.PlayerStateManager;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Top-level coordinator — wires state manager to check runner,
// routes ML analysis, and forwards violations to the aggregator.
// Everything flows through here.
public final class GraceEngine {

    private static final Logger Log = LoggerFactory.getLogger(GraceEngine.class);

    private final PlayerStateManager StateManager;
    private final CheckRunner        Runner;
    private final EvidenceAggregator Aggregator;
    private final BridgeReceiver     Bridge;
    private       MLClient           ML;       // optional — null if not attached

    /**
     * Gates `start`/`stop` and the movement and combat handlers; ping updates are applied
     * regardless of it.
     */
    private boolean Running = false;

    public GraceEngine(EvidenceAggregator aggregator, int bridgePort) {
        StateManager = new PlayerStateManager();
        Runner       = new CheckRunner();
        Aggregator   = aggregator;
        // The bridge receives this engine so it can call the snapshot handlers; it is only started
        // in `start()`, not here.
        Bridge       = new BridgeReceiver(this, bridgePort);
    }

    public GraceEngine(int bridgePort) {
        this(new EvidenceAggregator(), bridgePort);
    }

    public GraceEngine() {
        // Defaults to a new aggregator and port 27016.
        this(new EvidenceAggregator(), 27016);
    }

    /**
     * Calling this twice only logs a warning, so the bridge is started once per running period.
     */
    public void start() {
        if (Running) {
            Log.warn("GraceEngine already running, ignoring start call");
            return;
        }
        Running = true;
        Bridge.start();
        Log.info("GraceEngine started");
    }

    public void stop() {
        if (!Running) {
            Log.warn("GraceEngine not running, ignoring stop call");
            return;
        }
        Running = false;
        Bridge.stop();
        // The ML client is disconnected only here; detaching it with `setMLClient(null)` leaves
        // any old connection open.
        if (ML != null) ML.disconnect();
        Log.info("GraceEngine stopped");
    }

    // register checks once, they run on every incoming snapshot
    public void registerCheck(ICheck Check) {
        Runner.registerCheck(Check);
        Log.info("Registered check: {}", Check.getName());
    }

    // attach the ML client — optional, engine works without it
    public void setMLClient(MLClient Client) {
        ML = Client;
        Log.info("MLClient attached to engine");
    }

    public void onPlayerJoin(UUID Uuid, String Name) {
        StateManager.registerPlayer(Uuid, Name);
        Log.debug("Tracking player: {} ({})", Name, Uuid);
    }

    public void onPlayerQuit(UUID Uuid) {
        // The name is looked up before unregistering, since after removal the player can no longer
        // be found.
        StateManager.getPlayer(Uuid).ifPresent(Player ->
            Log.debug("Untracking player: {} ({})", Player.getName(), Uuid)
        );
        StateManager.unregisterPlayer(Uuid);
        // Dropping the aggregator's per-player evidence means a rejoining player starts from a
        // clean record.
        Aggregator.clearPlayer(Uuid);
    }

    // called by BridgeReceiver on every MOV: line from the companion mod
    public AggregationResult onMovement(UUID Uuid, MovementSnapshot Snapshot) {
        // While stopped, the snapshot is discarded without touching state and a clean result is
        // returned.
        if (!Running) return AggregationResult.clean(Uuid);
        StateManager.applyMovement(Uuid, Snapshot);
        return runChecksForPlayer(Uuid);
    }

    // called by BridgeReceiver on every CMB: line from the companion mod
    public AggregationResult onCombat(UUID Uuid, CombatSnapshot Snapshot) {
        if (!Running) return AggregationResult.clean(Uuid);
        StateManager.applyCombat(Uuid, Snapshot);
        return runChecksForPlayer(Uuid);
    }

    public void onPingUpdate(UUID Uuid, int Ping) {
        StateManager.applyPing(Uuid, Ping);
    }

    /**
     * Snapshots for a UUID that never joined, or has already quit, produce a clean result and run
     * no checks.
     */
    private AggregationResult runChecksForPlayer(UUID Uuid) {
        Optional<GracePlayer> PlayerOpt = StateManager.getPlayer(Uuid);
        if (PlayerOpt.isEmpty()) return AggregationResult.clean(Uuid);

        GracePlayer Player = PlayerOpt.get();

        List<ViolationReport> Reports = Runner.runChecks(Player);

        // feed violations back into the player state history
        if (!Reports.isEmpty()) {
            Reports.forEach(Report ->
                StateManager.applyViolation(Uuid, Report)
            );
        }

        // run ML analysis if connected — result is only logged,
        // it does not feed into the aggregator weight
        if (ML != null && ML.isConnected()) {
            // Any exception from either ML call is caught and logged, so ML failure never blocks
            // aggregation below.
            try {
                MLResult MovResult = ML.analyseMovement(Uuid, Player.getMovementHistory());
                MLResult CmbResult = ML.analyseCombat(Uuid, Player.getCombatHistory());

                // Either score being actionable triggers the log line, but the top feature shown
                // always comes from the movement result.
                if (MovResult.Actionable() || CmbResult.Actionable()) {
                    Log.info("ML flagged {} — mov: {} cmb: {} (top: {})",
                        Player.getName(),
                        String.format("%.2f", MovResult.Score()),
                        String.format("%.2f", CmbResult.Score()),
                        MovResult.TopFeature()
                    );
                }
            } catch (Exception Ex) {
                Log.warn("ML analysis failed for {}: {}", Player.getName(), Ex.getMessage());
            }
        }

        // The aggregator is called even with an empty report list, so it sees every processed
        // snapshot.
        return Aggregator.ingest(Uuid, Reports);
    }

    public boolean isRunning() { return Running; }

    public PlayerStateManager getStateManager() { return StateManager; }
    public CheckRunner        getRunner()       { return Runner; }
    public EvidenceAggregator getAggregator()   { return Aggregator; }
    /**
     * Returns null when no ML client has been attached.
     */
    public MLClient           getMLClient()     { return ML; }
}
