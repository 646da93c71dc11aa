/*
 * Flags an upward step larger than 0.52 anywhere in the last four snapshots, grounded or not.
 * Confidence scales by how far the largest DeltaY overshoots that limit.
 */
package dev.grace.checks.movement;

import dev.grace.api.check.CheckCategory;
import dev.grace.api.check.CheckTier;
import dev.grace.api.check.ICheck;
import dev.grace.api.model.MovementSnapshot;
import dev.grace.api.player.IGracePlayer;
import dev.grace.api.violation.EvidenceWeight;
import dev.grace.api.violation.ViolationReport;

import java.util.List;
import java.util.Optional;

public final class HighJumpCheck implements ICheck {
    private static final double MAX_JUMP_DELTA_Y = 0.52;
    private static final int MIN_SAMPLES = 4;

    @Override public String getName()          { return "HighJump"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }
    @Override public CheckTier getMaxTier()    { return CheckTier.HIGH; }

    @Override
    public Optional<ViolationReport> evaluate(IGracePlayer player) {
        List<MovementSnapshot> h = player.getMovementHistory();
        if (h.size() < MIN_SAMPLES) return Optional.empty();

        var recent = h.subList(h.size() - MIN_SAMPLES, h.size());
        // Negative DeltaY values never win the max unless all samples are negative, and then the
        // limit check rejects them.
        double maxDeltaY = recent.stream().mapToDouble(MovementSnapshot::DeltaY).max().orElse(0);
        if (maxDeltaY <= MAX_JUMP_DELTA_Y) return Optional.empty();

        // Confidence starts at 0.50 and adds the overshoot as a fraction of the limit. A DeltaY of
        // 0.65 gives 0.5 + 0.13 / 0.52 = 0.75 and MEDIUM. HIGH needs a DeltaY above about 0.676,
        // and 1.0 is reached at 0.78.
        double confidence = Math.min(1.0, 0.50 + (maxDeltaY - MAX_JUMP_DELTA_Y) / MAX_JUMP_DELTA_Y);
        var tier = confidence > 0.80 ? CheckTier.HIGH : CheckTier.MEDIUM;

        return Optional.of(new ViolationReport(
                player.getUuid(), player.getName(), getName(), getCategory(), tier,
                new EvidenceWeight(getName(), confidence, tier, "maxDeltaY=%.3f".formatted(maxDeltaY)),
                "HighJump detected deltaY=%.3f (max %.2f)".formatted(maxDeltaY, MAX_JUMP_DELTA_Y),
                System.currentTimeMillis()
        ));
    }
}
