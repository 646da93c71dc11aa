/*
 * Flags a player whose recent movement shows repeated fast horizontal motion while marked on
 * ground above liquid. evaluate counts qualifying ticks among the newest eight movement snapshots
 * and reports when enough qualify, with confidence and tier scaled by that count.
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

public final class LiquidWalkCheck implements ICheck {
    /**
     * The filter doubles this limit, so a tick counts only when its horizontal speed exceeds 0.32.
     */
    private static final double MAX_LIQUID_SPEED = 0.16;
    private static final int MIN_SAMPLES = 8;
    private static final int MIN_VIOLATIONS = 5;

    @Override public String getName()          { return "LiquidWalk"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }
    @Override public CheckTier getMaxTier()    { return CheckTier.MEDIUM; }

    @Override
    public Optional<ViolationReport> evaluate(IGracePlayer player) {
        List<MovementSnapshot> h = player.getMovementHistory();
        // With fewer than eight snapshots there is no full window to judge, so no report is made.
        if (h.size() < MIN_SAMPLES) return Optional.empty();

        // Only the last eight entries of the list form the window.
        var recent = h.subList(h.size() - MIN_SAMPLES, h.size());
        long fastGroundTicks = recent.stream()
            .filter(MovementSnapshot::OnGround)
            .filter(MovementSnapshot::OverLiquid)
            .filter(s -> Math.sqrt(s.DeltaX() * s.DeltaX() + s.DeltaZ() * s.DeltaZ()) > MAX_LIQUID_SPEED * 2.0)
            .count();

        if (fastGroundTicks < MIN_VIOLATIONS) return Optional.empty();

        // The count can be at most eight, so the ratio never exceeds 1. Five ticks give 0.625,
        // which is LOW; six give 0.75, which is MEDIUM.
        double confidence = Math.min(1.0, (double) fastGroundTicks / MIN_SAMPLES);
        var tier = confidence > 0.70 ? CheckTier.MEDIUM : CheckTier.LOW;

        return Optional.of(new ViolationReport(
            player.getUuid(), player.getName(), getName(), getCategory(), tier,
            new EvidenceWeight(getName(), confidence, tier,
                "fastGroundTicks=%d/%d".formatted(fastGroundTicks, MIN_SAMPLES)),
            "LiquidWalk detected %d/%d fast ground ticks".formatted(fastGroundTicks, MIN_SAMPLES),
            System.currentTimeMillis()
        ));
    }
}
