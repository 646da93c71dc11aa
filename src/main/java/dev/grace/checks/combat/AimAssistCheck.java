/*
 * Looks for unnaturally steady aim in the last ten combat snapshots by taking the mean and
 * population variance of yaw and pitch deltas. An axis counts as smooth when its variance is under
 * a limit and its mean is above a small floor. Each smooth axis adds up to 0.5 confidence, scaled
 * by how far its variance sits under the limit. Results below 0.4 are dropped, and the tier is
 * HIGH above 0.75, otherwise MEDIUM.
 */
package dev.grace.checks.combat;

import dev.grace.api.check.CheckCategory;
import dev.grace.api.check.CheckTier;
import dev.grace.api.check.ICheck;
import dev.grace.api.model.CombatSnapshot;
import dev.grace.api.player.IGracePlayer;
import dev.grace.api.violation.EvidenceWeight;
import dev.grace.api.violation.ViolationReport;

import java.util.List;
import java.util.Optional;

public final class AimAssistCheck implements ICheck {

    private static final int MinSamples = 10;
    private static final double MaxYawVariance = 0.8;
    private static final double MaxPitchVariance = 0.6;
    /**
     * Minimum mean delta, so a player who barely turns is not judged smooth; the pitch test uses
     * this same floor.
     */
    private static final double MinYawMean = 0.1;

    @Override
    public String getName() { return "AimAssist"; }

    @Override
    public CheckCategory getCategory() { return CheckCategory.COMBAT; }

    @Override
    public CheckTier getMaxTier() { return CheckTier.HIGH; }

    @Override
    public Optional<ViolationReport> evaluate(IGracePlayer Player) {
        List<CombatSnapshot> History = Player.getCombatHistory();
        if (History.size() < MinSamples) return Optional.empty();

        // Window is exactly the last MinSamples snapshots; the size check above keeps the start
        // index non-negative.
        List<CombatSnapshot> Recent = History.subList(History.size() - MinSamples, History.size());

        double[] YawDeltas = Recent.stream().mapToDouble(S -> S.YawDelta()).toArray();
        double[] PitchDeltas = Recent.stream().mapToDouble(S -> S.PitchDelta()).toArray();

        double YawMean = mean(YawDeltas);
        double YawVar = variance(YawDeltas, YawMean);
        double PitchMean = mean(PitchDeltas);
        double PitchVar = variance(PitchDeltas, PitchMean);

        boolean SmoothYaw = YawVar < MaxYawVariance && YawMean > MinYawMean;
        boolean SmoothPitch = PitchVar < MaxPitchVariance && PitchMean > MinYawMean;

        if (!SmoothYaw && !SmoothPitch) return Optional.empty();

        double Confidence = 0.0;
        if (SmoothYaw) Confidence += 0.5 * Math.min(1.0, (MaxYawVariance - YawVar) / MaxYawVariance);
        if (SmoothPitch) Confidence += 0.5 * Math.min(1.0, (MaxPitchVariance - PitchVar) / MaxPitchVariance);
        Confidence = Math.min(1.0, Confidence);

        // Example: one smooth axis alone must reach 0.4, so yaw needs 0.5·(0.8−v)/0.8 ≥ 0.4, i.e.
        // variance at most 0.16; a yaw variance of 0.4 gives only 0.25 and is dropped.
        if (Confidence < 0.4) return Optional.empty();

        CheckTier Tier = Confidence > 0.75 ? CheckTier.HIGH : CheckTier.MEDIUM;

        return Optional.of(new ViolationReport(
                Player.getUuid(), Player.getName(), getName(), getCategory(), Tier,
                new EvidenceWeight(getName(), Confidence, Tier,
                        String.format("yawVar=%.2f pitchVar=%.2f", YawVar, PitchVar)),
                String.format("AimAssist detected yawVar=%.2f pitchVar=%.2f", YawVar, PitchVar),
                System.currentTimeMillis()));
    }

    /**
     * Arithmetic mean; here it always receives MinSamples values.
     */
    private double mean(double[] V) {
        double S = 0; for (double X : V) S += X; return S / V.length;
    }
    /**
     * Population variance, dividing by n rather than n−1, around a mean computed beforehand.
     */
    private double variance(double[] V, double Mean) {
        double S = 0; for (double X : V) S += (X - Mean) * (X - Mean); return S / V.length;
    }
}
