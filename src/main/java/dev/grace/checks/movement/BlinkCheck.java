/*
 * Looks for a held-then-flushed packet pattern in the last eight movement snapshots: a timestamp
 * gap over 500 followed by intervals under 100. Only intervals after the first long gap count as
 * bursts, and at least two are needed for a report. The largest gap and the burst count go into
 * the evidence.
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

public final class BlinkCheck implements ICheck {
    private static final long MAX_TICK_GAP = 500;
    private static final long BURST_THRESHOLD = 100;
    private static final int MIN_SAMPLES = 8;

    @Override public String getName()          { return "Blink"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }
    @Override public CheckTier getMaxTier()    { return CheckTier.HIGH; }

    @Override
    public Optional<ViolationReport> evaluate(IGracePlayer player) {
        List<MovementSnapshot> h = player.getMovementHistory();
        if (h.size() < MIN_SAMPLES) return Optional.empty();

        var recent = h.subList(h.size() - MIN_SAMPLES, h.size());
        boolean foundGap = false;
        int burstCount = 0;

        long gapSize = 0L;
        // Seven intervals are compared. An interval from 100 to 500 inclusive is neither a gap nor
        // a burst and changes nothing.
        for (int i = 1; i < recent.size(); i++) {
            long gap = recent.get(i).Timestamp() - recent.get(i - 1).Timestamp();
            if (gap > MAX_TICK_GAP) {
                foundGap = true;
                gapSize = Math.max(gapSize, gap);
            } else if (foundGap && gap < BURST_THRESHOLD) {
                burstCount++;
            }
        }

        if (!foundGap || burstCount < 2) return Optional.empty();

        // Two bursts give 0.80, three give 0.95, and four or more exceed 1.0 and are capped. The
        // tier turns HIGH from three bursts.
        double confidence = Math.min(1.0, 0.50 + burstCount * 0.15);
        var tier = burstCount >= 3 ? CheckTier.HIGH : CheckTier.MEDIUM;

        return Optional.of(new ViolationReport(
                player.getUuid(), player.getName(), getName(), getCategory(), tier,
                new EvidenceWeight(getName(), confidence, tier, "gap=%dms burst=%d".formatted(gapSize, burstCount)),
                "Blink detected gap=%dms burst=%d packets".formatted(gapSize, burstCount),
                System.currentTimeMillis()
        ));
    }
}
