/*
 * Getter-only view of a tracked player that checks read: identity, movement, combat and violation
 * histories, latest snapshots, ping and ground state.
 */
package dev.grace.api.player;

import dev.grace.api.model.CombatSnapshot;
import dev.grace.api.model.MovementSnapshot;
import dev.grace.api.violation.ViolationReport;

import java.util.List;
import java.util.UUID;

public interface IGracePlayer {

    UUID getUuid();

    String getName();

    List<MovementSnapshot> getMovementHistory();

    List<CombatSnapshot> getCombatHistory();

    List<ViolationReport> getViolations();

    MovementSnapshot getLatestMovement();

    CombatSnapshot getLatestCombat();

    int getPing();

    boolean isOnGround();
}
