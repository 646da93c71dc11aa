package dev.grace.api.model;

import java.util.UUID;

// One hit of a player on another, as the attacker made it.
public record CombatSnapshot(
    UUID    AttackerId,
    UUID    TargetId,
    double  Distance,
    float   YawDelta,
    float   PitchDelta,
    long    TimeSinceLastHit,
    boolean WasCritical,
    long    Timestamp
) {
}
