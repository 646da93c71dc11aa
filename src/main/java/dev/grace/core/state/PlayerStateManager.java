package dev.grace.core.state;

import dev.grace.api.model.CombatSnapshot;
import dev.grace.api.model.MovementSnapshot;
import dev.grace.api.violation.ViolationReport;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

// Thread-safe manager for all tracked player state.
// All mutation goes through this class via immutable GracePlayer transitions.
public final class PlayerStateManager {

    private final ConcurrentHashMap<UUID, GracePlayer> Players =
        new ConcurrentHashMap<>();

    // Register a new player when they join
    public void registerPlayer(UUID Uuid, String Name) {
        Players.put(Uuid, new GracePlayer(Uuid, Name));
    }

    // Remove player state on disconnect
    public void unregisterPlayer(UUID Uuid) {
        Players.remove(Uuid);
    }

    // Apply a movement snapshot to a tracked player
    public void applyMovement(UUID Uuid, MovementSnapshot Snapshot) {
        Players.computeIfPresent(Uuid, (Id, Player) ->
            Player.withMovementSnapshot(Snapshot));
    }

    // Apply a combat snapshot to a tracked player
    public void applyCombat(UUID Uuid, CombatSnapshot Snapshot) {
        Players.computeIfPresent(Uuid, (Id, Player) ->
            Player.withCombatSnapshot(Snapshot));
    }

    // Apply a violation report to a tracked player
    public void applyViolation(UUID Uuid, ViolationReport Report) {
        Players.computeIfPresent(Uuid, (Id, Player) ->
            Player.withViolation(Report));
    }

    // Update ping for a tracked player
    public void applyPing(UUID Uuid, int Ping) {
        Players.computeIfPresent(Uuid, (Id, Player) ->
            Player.withPing(Ping));
    }

    // Retrieve current state for a player
    public Optional<GracePlayer> getPlayer(UUID Uuid) {
        return Optional.ofNullable(Players.get(Uuid));
    }

    public Collection<GracePlayer> getAllPlayers() {
        return Collections.unmodifiableCollection(Players.values());
    }

    public boolean isTracked(UUID Uuid) {
        return Players.containsKey(Uuid);
    }

    public int getPlayerCount() {
        return Players.size();
    }
}
