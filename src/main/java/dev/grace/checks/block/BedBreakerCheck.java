/*
 * Flags bursts of interactions that follow each other faster than a legit gap, using timestamps
 * from the player's combat history. It looks at the last four snapshots, counts how many of the
 * three gaps between them are short, and reports at CRITICAL tier only when all three are.
 */
package dev.grace.checks.block;

import dev.grace.api.check.CheckCategory;
import dev.grace.api.check.CheckTier;
import dev.grace.api.check.ICheck;
import dev.grace.api.model.CombatSnapshot;
import dev.grace.api.player.IGracePlayer;
import dev.grace.api.violation.EvidenceWeight;
import dev.grace.api.violation.ViolationReport;

import java.util.List;
import java.util.Optional;

public final class BedBreakerCheck implements ICheck {

    /**
     * Timestamp gap below which two consecutive snapshots count toward a burst.
     */
    private static final long MinLegitBreakInterval = 50;
    private static final int SuspiciousBurstSize = 3;
    /**
     * Window size; four snapshots give three gaps, so with a burst size of 3 every gap must be
     * short for a report.
     */
    private static final int MinSamples = 4;

    @Override
    public String getName() {
        return "BedBreaker";
    }

    @Override
    public CheckCategory getCategory() {
        return CheckCategory.MOVEMENT;
    }

    @Override
    public CheckTier getMaxTier() {
        return CheckTier.CRITICAL;
    }

    @Override
    public Optional<ViolationReport> evaluate(IGracePlayer Player) {
        List<CombatSnapshot> History = Player.getCombatHistory();
        if (History.size() < MinSamples) return Optional.empty();

        // Takes the last MinSamples entries as a view over the history list.
        List<CombatSnapshot> Recent = History.subList(Math.max(0, History.size() - MinSamples), History.size());

        int BurstCount = 0;
        for (int I = 1; I < Recent.size(); I++) {
            long Interval = Recent.get(I).Timestamp() - Recent.get(I - 1).Timestamp();
            if (Interval < MinLegitBreakInterval) {
                BurstCount++;
            }
        }

        if (BurstCount < SuspiciousBurstSize) return Optional.empty();

        // Example: 3 short gaps over a window of 4 gives 3/4 = 0.75; the divisor is the snapshot
        // count, not the gap count, so with these constants confidence tops out at 0.75.
        double Confidence = Math.min((double) BurstCount / Recent.size(), 1.0);

        // Tier is fixed at CRITICAL whatever the confidence.
        return Optional.of(new ViolationReport(
                Player.getUuid(),
                Player.getName(),
                getName(),
                getCategory(),
                CheckTier.CRITICAL,
                new EvidenceWeight(
                        getName(),
                        Confidence,
                        CheckTier.CRITICAL,
                        String.format("BurstCount=%d/%d", BurstCount, Recent.size())
                ),
                String.format("BedBreaker pattern detected (%d rapid interactions)", BurstCount),
                System.currentTimeMillis()
        ));
    }
}
