/*
 * Flags robotic combat where hit timing and yaw changes are both very uniform. It takes the last
 * six combat snapshots, computes the spread of timestamp gaps and of yaw deltas, and reports only
 * when both fall under their limits. Confidence is the average of how far each spread sits below
 * its limit. The tier is CRITICAL above 0.8, otherwise HIGH.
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

public final class KillAuraCheck implements ICheck {

    /**
     * Limit on hit-timing spread; it is compared against a square-rooted value, not a squared
     * variance.
     */
    private static final double MaxLegitIntervalVariance = 50.0;
    /**
     * Yaw spread below this value is treated as suspicious.
     */
    private static final double MinLegitYawVariance = 0.5;
    private static final int MinSamples = 6;

    @Override
    public String getName() {
        return "KillAura";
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

        // Window of the last MinSamples snapshots, giving five timestamp gaps and six yaw deltas.
        List<CombatSnapshot> Recent = History.subList(Math.max(0, History.size() - MinSamples), History.size());

        double IntervalVariance = calcIntervalVariance(Recent);
        double YawVariance = calcYawVariance(Recent);

        boolean SuspiciousInterval = IntervalVariance < MaxLegitIntervalVariance;
        boolean SuspiciousYaw = YawVariance < MinLegitYawVariance;

        // Both signals must agree; uniform timing alone or steady yaw alone returns empty.
        if (SuspiciousInterval && SuspiciousYaw) {
            double IntervalConf = 1.0 - Math.min(IntervalVariance / MaxLegitIntervalVariance, 1.0);
            double YawConf = 1.0 - Math.min(YawVariance / MinLegitYawVariance, 1.0);
            // Example: interval spread 10 gives 1−10/50 = 0.8 and yaw spread 0.1 gives 1−0.1/0.5 =
            // 0.8; their average of 0.8 is not above 0.8, so the tier is HIGH.
            double Confidence = (IntervalConf + YawConf) / 2.0;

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
                            String.format("IntervalVar=%.2fms YawVar=%.2f\u00b0", IntervalVariance, YawVariance)
                    ),
                    String.format("Suspicious combat pattern (ivar=%.2f yvar=%.2f)", IntervalVariance, YawVariance),
                    System.currentTimeMillis()
            ));
        }

        return Optional.empty();
    }

    // Standard deviation of the time between consecutive hits.
    private double calcIntervalVariance(List<CombatSnapshot> Snapshots) {
        // With fewer than two snapshots there is no gap; MAX_VALUE never falls under the limit, so
        // no report follows.
        if (Snapshots.size() < 2) return Double.MAX_VALUE;

        double[] Intervals = new double[Snapshots.size() - 1];
        for (int I = 1; I < Snapshots.size(); I++) {
            Intervals[I - 1] = Snapshots.get(I).Timestamp() - Snapshots.get(I - 1).Timestamp();
        }

        double Mean = 0;
        for (double V : Intervals) Mean += V;
        Mean /= Intervals.length;

        double Variance = 0;
        for (double V : Intervals) {
            Variance += Math.pow(V - Mean, 2);
        }
        // Divides by the gap count, giving a population figure.
        return Math.sqrt(Variance / Intervals.length);
    }

    // Standard deviation of the yaw deltas.
    private double calcYawVariance(List<CombatSnapshot> Snapshots) {
        // MAX_VALUE keeps an empty list from looking uniform.
        if (Snapshots.isEmpty()) return Double.MAX_VALUE;

        // orElse only matters for an empty stream, which the guard above rules out.
        double Mean = Snapshots.stream().mapToDouble(CombatSnapshot::YawDelta).average().orElse(0);
        double Variance = Snapshots.stream()
                .mapToDouble(S -> Math.pow(S.YawDelta() - Mean, 2))
                .average()
                .orElse(0);

        return Math.sqrt(Variance);
    }
}
