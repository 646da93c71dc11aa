/*
 * Flags placement that is too rapid by averaging the gaps between the timestamps of the player's
 * five most recent combat snapshots. It returns a MEDIUM report when the mean gap is under 100 ms,
 * and nothing otherwise.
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

public final class FastPlaceCheck implements ICheck {

    /**
     * Mean gap in milliseconds at or above which no report is made; it is also the divisor that
     * scales confidence.
     */
    private static final long MinLegitInterval = 100;
    /**
     * Five snapshots give four gaps to average; with fewer snapshots the check is skipped.
     */
    private static final int MinSamples = 5;

    @Override
    public String getName() {
        return "FastPlace";
    }

    @Override
    public CheckCategory getCategory() {
        return CheckCategory.MOVEMENT;
    }

    @Override
    public CheckTier getMaxTier() {
        return CheckTier.MEDIUM;
    }

    @Override
    public Optional<ViolationReport> evaluate(IGracePlayer Player) {
        List<CombatSnapshot> History = Player.getCombatHistory();
        if (History.size() < MinSamples) return Optional.empty();

        // History holds at least MinSamples entries here, so this is always the last five.
        List<CombatSnapshot> Recent = History.subList(Math.max(0, History.size() - MinSamples), History.size());

        double AvgInterval = 0;
        for (int I = 1; I < Recent.size(); I++) {
            AvgInterval += (Recent.get(I).Timestamp() - Recent.get(I - 1).Timestamp());
        }
        // Divides by four, since the window always holds exactly five entries.
        AvgInterval /= (Recent.size() - 1);

        if (AvgInterval >= MinLegitInterval) return Optional.empty();

        // Confidence falls linearly as the mean gap nears the limit: a 40 ms mean gives 1 - 40/100
        // = 0.6.
        double Confidence = Math.min(1.0 - (AvgInterval / MinLegitInterval), 1.0);

        return Optional.of(new ViolationReport(
                Player.getUuid(),
                Player.getName(),
                getName(),
                getCategory(),
                CheckTier.MEDIUM,
                new EvidenceWeight(
                        getName(),
                        Confidence,
                        CheckTier.MEDIUM,
                        String.format("AvgInterval=%.2fms MinLegit=%dms", AvgInterval, MinLegitInterval)
                ),
                String.format("FastPlace detected (avg interval=%.2fms)", AvgInterval),
                System.currentTimeMillis()
        ));
    }
}
