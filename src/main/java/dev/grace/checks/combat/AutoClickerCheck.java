/*
 * Flags clicking that is too fast or too regular, using the TimeSinceLastHit value of recent
 * combat snapshots. It takes the last eight snapshots, reads seven intervals from all but the
 * first, and computes their mean and population variance. Speed and consistency each add up to 0.5
 * confidence. There is no minimum confidence, so either flag yields a report, HIGH above 0.8 and
 * otherwise MEDIUM.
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

public final class AutoClickerCheck implements ICheck {

    /**
     * Mean interval below this counts as too fast.
     */
    private static final double MinInterval = 62.5;
    private static final double MaxVariance = 10.0;
    private static final int MinSamples = 8;

    @Override
    public String getName() { return "AutoClicker"; }

    @Override
    public CheckCategory getCategory() { return CheckCategory.COMBAT; }

    @Override
    public CheckTier getMaxTier() { return CheckTier.HIGH; }

    @Override
    public Optional<ViolationReport> evaluate(IGracePlayer Player) {
        List<CombatSnapshot> History = Player.getCombatHistory();
        if (History.size() < MinSamples) return Optional.empty();

        List<CombatSnapshot> Recent = History.subList(History.size() - MinSamples, History.size());
        // Eight snapshots give seven intervals; the first snapshot's TimeSinceLastHit is never
        // read.
        double[] Intervals = new double[Recent.size() - 1];
        for (int I = 1; I < Recent.size(); I++) {
            Intervals[I - 1] = Recent.get(I).TimeSinceLastHit();
        }

        double Mean = mean(Intervals);
        double Variance = variance(Intervals, Mean);

        boolean TooFast = Mean < MinInterval;
        // Consistency only counts while the mean is also under 80, so slow but regular clicking is
        // not flagged.
        boolean TooConsistent = Variance < MaxVariance && Mean < 80;

        if (!TooFast && !TooConsistent) return Optional.empty();

        double Confidence = 0.0;
        if (TooFast) Confidence += 0.5 * Math.min(1.0, (MinInterval - Mean) / MinInterval);
        // Example: mean 50 and variance 2 give 0.5×12.5/62.5 = 0.1 plus 0.5×8/10 = 0.4, a total of
        // 0.5, so the tier is MEDIUM.
        if (TooConsistent) Confidence += 0.5 * Math.min(1.0, (MaxVariance - Variance) / MaxVariance);
        Confidence = Math.min(1.0, Confidence);

        CheckTier Tier = Confidence > 0.8 ? CheckTier.HIGH : CheckTier.MEDIUM;

        return Optional.of(new ViolationReport(
                Player.getUuid(), Player.getName(), getName(), getCategory(), Tier,
                new EvidenceWeight(getName(), Confidence, Tier,
                        String.format("mean=%.1fms var=%.1f", Mean, Variance)),
                String.format("AutoClicker detected mean=%.1fms", Mean),
                System.currentTimeMillis()));
    }

    /**
     * Arithmetic mean over the seven intervals.
     */
    private double mean(double[] V) {
        double S = 0; for (double X : V) S += X; return S / V.length;
    }
    /**
     * Population variance around the given mean, dividing by n.
     */
    private double variance(double[] V, double Mean) {
        double S = 0; for (double X : V) S += (X - Mean) * (X - Mean); return S / V.length;
    }
}
