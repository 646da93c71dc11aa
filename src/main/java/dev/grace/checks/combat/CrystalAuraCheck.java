/*
 * Scores rapid, precisely aimed attacks from the player's last five combat snapshots using two
 * independent signals: a mean timestamp gap under 100 ms and a yaw-delta standard deviation under
 * 1.0. Either signal alone produces a report. Confidence is a weighted sum, 0.6 for timing and 0.4
 * for yaw. It selects CRITICAL above 0.8 and HIGH otherwise.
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

public final class CrystalAuraCheck implements ICheck {

    private static final long MinLegitCrystalInterval = 100;
    /**
     * This is the limit for the value stored in YawVariance, which holds a standard deviation.
     */
    private static final double MaxLegitYawVariance = 1.0;
    private static final int MinSamples = 5;

    @Override
    public String getName() {
        return "CrystalAura";
    }

    @Override
    public CheckCategory getCategory() {
        return CheckCategory.COMBAT;
    }

    @Override
    public CheckTier getMaxTier() {
        return CheckTier.CRITICAL;
    }

    @Override
    public Optional<ViolationReport> evaluate(IGracePlayer Player) {
        List<CombatSnapshot> History = Player.getCombatHistory();
        if (History.size() < MinSamples) return Optional.empty();

        List<CombatSnapshot> Recent = History.subList(Math.max(0, History.size() - MinSamples), History.size());

        double AvgInterval = 0;
        for (int I = 1; I < Recent.size(); I++) {
            AvgInterval += (Recent.get(I).Timestamp() - Recent.get(I - 1).Timestamp());
        }
        // Four gaps are averaged over a window of exactly five snapshots.
        AvgInterval /= (Recent.size() - 1);

        double MeanYaw = Recent.stream().mapToDouble(CombatSnapshot::YawDelta).average().orElse(0);
        // This is the square root of the population variance of YawDelta, which is its standard
        // deviation despite the variable name.
        double YawVariance = Math.sqrt(
                Recent.stream()
                        .mapToDouble(S -> Math.pow(S.YawDelta() - MeanYaw, 2))
                        .average()
                        .orElse(Double.MAX_VALUE)
        );

        boolean FastAttack = AvgInterval < MinLegitCrystalInterval;
        boolean PreciseYaw = YawVariance < MaxLegitYawVariance;

        // A report is made when either condition holds, not only when both do.
        if (!FastAttack && !PreciseYaw) return Optional.empty();

        double Confidence = 0;
        // Each term is scaled by its weight, so timing alone contributes at most 0.6 and yaw alone
        // at most 0.4.
        if (FastAttack) Confidence += Math.min(1.0 - (AvgInterval / MinLegitCrystalInterval), 1.0) * 0.6;
        if (PreciseYaw) Confidence += Math.min(1.0 - (YawVariance / MaxLegitYawVariance), 1.0) * 0.4;
        Confidence = Math.min(Confidence, 1.0);

        // No single signal exceeds 0.6, so CRITICAL needs both. A 20 ms mean (0.8 × 0.6 = 0.48)
        // plus a yaw deviation of 0.25 (0.75 × 0.4 = 0.30) gives 0.78, which is still HIGH.
        CheckTier Tier = Confidence > 0.8 ? CheckTier.CRITICAL : CheckTier.HIGH;

        return Optional.of(new ViolationReport(
                Player.getUuid(),
                Player.getName(),
                getName(),
                getCategory(),
                Tier,
                new EvidenceWeight(
                        getName(),
                        Confidence,
                        Tier,
                        String.format("AvgInterval=%.2fms YawVar=%.2f", AvgInterval, YawVariance)
                ),
                String.format("CrystalAura pattern (interval=%.2fms yawvar=%.2f)", AvgInterval, YawVariance),
                System.currentTimeMillis()
        ));
    }
}
