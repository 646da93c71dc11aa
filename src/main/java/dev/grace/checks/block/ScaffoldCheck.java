/*
 * Flags a steady downward gaze during bridging by examining the player's last eight movement
 * snapshots. The average pitch must reach 70 and the population standard deviation of pitch must
 * stay within 2.0 for a HIGH report. Confidence grows as that deviation shrinks.
 */
package dev.grace.checks.block;

import dev.grace.api.check.CheckCategory;
import dev.grace.api.check.CheckTier;
import dev.grace.api.check.ICheck;
import dev.grace.api.model.MovementSnapshot;
import dev.grace.api.player.IGracePlayer;
import dev.grace.api.violation.EvidenceWeight;
import dev.grace.api.violation.ViolationReport;

import java.util.List;
import java.util.Optional;

public final class ScaffoldCheck implements ICheck {

    /**
     * An average pitch below this ends the check before any deviation is computed.
     */
    private static final float SuspiciousPitchMin = 70.0f;
    /**
     * Despite the name, this is compared against the standard deviation, not the variance, and it
     * also scales confidence.
     */
    private static final double MaxPitchVariance = 2.0;
    private static final int MinSamples = 8;

    @Override
    public String getName() {
        return "Scaffold";
    }

    @Override
    public CheckCategory getCategory() {
        return CheckCategory.MOVEMENT;
    }

    @Override
    public CheckTier getMaxTier() {
        return CheckTier.HIGH;
    }

    @Override
    public Optional<ViolationReport> evaluate(IGracePlayer Player) {
        List<MovementSnapshot> History = Player.getMovementHistory();
        if (History.size() < MinSamples) return Optional.empty();

        List<MovementSnapshot> Recent = History.subList(Math.max(0, History.size() - MinSamples), History.size());

        double AvgPitch = Recent.stream().mapToDouble(MovementSnapshot::Pitch).average().orElse(0);

        if (AvgPitch < SuspiciousPitchMin) return Optional.empty();

        // Population variance: the squared deviations are averaged over all eight samples rather
        // than divided by seven.
        double Variance = Recent.stream()
                .mapToDouble(S -> Math.pow(S.Pitch() - AvgPitch, 2))
                .average()
                .orElse(Double.MAX_VALUE);

        double StdDev = Math.sqrt(Variance);

        // A deviation exactly equal to the limit still produces a report, with confidence 0.
        if (StdDev > MaxPitchVariance) return Optional.empty();

        // A deviation of 0.5 gives 1 - 0.5/2.0 = 0.75, and a perfectly constant pitch gives 1.0.
        double Confidence = Math.min(1.0 - (StdDev / MaxPitchVariance), 1.0);

        return Optional.of(new ViolationReport(
                Player.getUuid(),
                Player.getName(),
                getName(),
                getCategory(),
                CheckTier.HIGH,
                new EvidenceWeight(
                        getName(),
                        Confidence,
                        CheckTier.HIGH,
                        String.format("AvgPitch=%.2f PitchStdDev=%.2f", AvgPitch, StdDev)
                ),
                String.format("Scaffold pattern detected (pitch=%.2f stddev=%.2f)", AvgPitch, StdDev),
                System.currentTimeMillis()
        ));
    }
}
