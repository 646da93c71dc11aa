/*
 * Measures two signals once at least ten snapshots exist, over the newest thirty or the whole
 * history when shorter. The first is the longest unbroken run of airborne samples, and the second
 * is the mean vertical speed of airborne samples alone. Either signal past its limit produces a
 * report, whose confidence adds a share for each signal that fired.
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

/**
 * Detects fly hacks: long consecutive runs of airborne ticks,
 * or average airborne vertical speed above the legit limit.
 */
public final class FlyCheck implements ICheck {

    private static final double MAX_LEGIT_VERTICAL = 0.42;
    private static final int MAX_AIR_TICKS = 20;

    @Override public String getName() { return "Fly"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }
    @Override public CheckTier getMaxTier() { return CheckTier.CRITICAL; }

    @Override
    public Optional<ViolationReport> evaluate(IGracePlayer player) {
        List<MovementSnapshot> h = player.getMovementHistory();
        if (h.size() < 10) return Optional.empty();

        var recent = h.subList(Math.max(0, h.size() - 30), h.size());

        // airTicks resets on any grounded sample, so maxAir keeps the longest run, not the total
        // airborne count.
        int airTicks = 0;
        int maxAir = 0;
        for (var s : recent) {
            if (!s.OnGround()) {
                airTicks++;
                if (airTicks > maxAir) maxAir = airTicks;
            } else {
                airTicks = 0;
            }
        }

        // With no airborne samples the average falls back to 0.0, which cannot pass the vertical
        // limit.
        double avgVertical = recent.stream()
                .filter(s -> !s.OnGround())
                .mapToDouble(MovementSnapshot::getVerticalSpeed)
                .average()
                .orElse(0.0);

        boolean suspiciousAir = maxAir > MAX_AIR_TICKS;
        boolean suspiciousVertical = avgVertical > MAX_LEGIT_VERTICAL;

        if (!suspiciousAir && !suspiciousVertical) return Optional.empty();

        double confidence = 0.0;
        // Each ratio is above 1 whenever its flag is set, so the min caps it and the shares are
        // fixed: 0.6 for air, 0.4 for vertical and 1.0 for both. Only both together pass 0.8 and
        // give CRITICAL.
        if (suspiciousAir) confidence += Math.min((double) maxAir / MAX_AIR_TICKS, 1.0) * 0.6;
        if (suspiciousVertical) confidence += Math.min(avgVertical / MAX_LEGIT_VERTICAL, 1.0) * 0.4;
        confidence = Math.min(confidence, 1.0);

        CheckTier tier = confidence > 0.8 ? CheckTier.CRITICAL : CheckTier.HIGH;

        return Optional.of(new ViolationReport(
                player.getUuid(), player.getName(), getName(), getCategory(), tier,
                new EvidenceWeight(getName(), confidence, tier,
                        "MaxAirTicks=%d AvgVertical=%.4f".formatted(maxAir, avgVertical)),
                "Player airborne for %d ticks (vertical=%.4f)".formatted(maxAir, avgVertical),
                System.currentTimeMillis()
        ));
    }
}
