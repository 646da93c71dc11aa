/*
 * Looks for hits that are followed by a sharp loss of horizontal speed, repeated over recent hits.
 * For each of the newest five combat snapshots or fewer, it picks one movement snapshot just
 * before the hit's timestamp and one just after. A hit counts when speed was above 0.25 before it
 * and below 0.02 after it. Three or more such hits produce a MEDIUM report whose confidence rises
 * with the count.
 */
package dev.grace.checks.movement;

import dev.grace.api.check.CheckCategory;
import dev.grace.api.check.CheckTier;
import dev.grace.api.check.ICheck;
import dev.grace.api.model.CombatSnapshot;
import dev.grace.api.model.MovementSnapshot;
import dev.grace.api.player.IGracePlayer;
import dev.grace.api.violation.EvidenceWeight;
import dev.grace.api.violation.ViolationReport;

import java.util.List;
import java.util.Optional;

public final class WTapCheck implements ICheck {
    private static final double SPEED_DROP_THRESHOLD = 0.02;
    private static final double SPEED_SPIKE_MIN = 0.25;
    private static final int MIN_SAMPLES = 6;
    private static final int MIN_PATTERN_COUNT = 3;

    @Override public String getName()          { return "WTap"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }
    @Override public CheckTier getMaxTier()    { return CheckTier.MEDIUM; }

    @Override
    public Optional<ViolationReport> evaluate(IGracePlayer player) {
        List<CombatSnapshot> combatHistory = player.getCombatHistory();
        List<MovementSnapshot> movementHistory = player.getMovementHistory();
        // At least three hits are needed, since fewer can never reach the pattern minimum.
        if (combatHistory.size() < MIN_PATTERN_COUNT || movementHistory.size() < MIN_SAMPLES) return Optional.empty();

        int patternCount = 0;

        // Only the newest five hits are examined, so patternCount ranges from 0 to 5.
        for (var hit : combatHistory.subList(Math.max(0, combatHistory.size() - 5), combatHistory.size())) {
            long hitTs = hit.Timestamp();

            MovementSnapshot beforeHit = null;
            MovementSnapshot afterHit = null;
            // beforeHit is overwritten on every match, so it ends as the last snapshot in list
            // order within 100 at or before the hit. afterHit keeps only the first match within
            // 100 after the hit.
            for (var s : movementHistory) {
                if (s.Timestamp() <= hitTs && s.Timestamp() >= hitTs - 100) beforeHit = s;
                if (afterHit == null && s.Timestamp() > hitTs && s.Timestamp() <= hitTs + 100) afterHit = s;
            }

            // A hit without movement data on both sides is skipped and does not count toward the
            // pattern.
            if (beforeHit == null || afterHit == null) continue;

            double speedBefore = horizSpeed(beforeHit);
            double speedAfter = horizSpeed(afterHit);

            if (speedBefore > SPEED_SPIKE_MIN && speedAfter < SPEED_DROP_THRESHOLD) {
                patternCount++;
            }
        }

        if (patternCount < MIN_PATTERN_COUNT) return Optional.empty();

        // Three patterns give 0.80, four give 0.90 and five give 1.00. The five-hit window keeps
        // the value from reaching the cap.
        double confidence = Math.min(1.0, 0.50 + patternCount * 0.10);
        var tier = CheckTier.MEDIUM;

        return Optional.of(new ViolationReport(
                player.getUuid(), player.getName(), getName(), getCategory(), tier,
                new EvidenceWeight(getName(), confidence, tier, "patterns=%d".formatted(patternCount)),
                "Automated W-Tap detected %d patterns".formatted(patternCount),
                System.currentTimeMillis()
        ));
    }

    /**
     * Uses only the X and Z deltas, so vertical motion does not affect the speed comparison.
     */
    private double horizSpeed(MovementSnapshot s) {
        return Math.sqrt(s.DeltaX() * s.DeltaX() + s.DeltaZ() * s.DeltaZ());
    }
}
