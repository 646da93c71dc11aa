/*
 * Flags hits landed from farther away than a legit limit, using the Distance of up to the last ten
 * combat snapshots. Only the largest distance decides the report; the average is only carried in
 * the evidence text. Confidence rises linearly across the half block past 3.0. The tier is HIGH
 * beyond 3.5, otherwise MEDIUM.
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

public final class ReachCheck implements ICheck {

    private static final double MaxLegitReach = 3.0;
    /**
     * Distances strictly above this raise the tier from MEDIUM to HIGH.
     */
    private static final double MaxClosetReach = 3.5;
    private static final int MinSamples = 3;

    @Override
    public String getName() {
        return "Reach";
    }

    @Override
    public CheckCategory getCategory() {
        return CheckCategory.COMBAT;
    }

    @Override
    public CheckTier getMaxTier() {
        return CheckTier.HIGH;
    }

    @Override
    public Optional<ViolationReport> evaluate(IGracePlayer Player) {
        List<CombatSnapshot> History = Player.getCombatHistory();
        if (History.size() < MinSamples) return Optional.empty();

        // Window holds up to ten snapshots rather than MinSamples; MinSamples only sets how many
        // must exist before checking.
        List<CombatSnapshot> Recent = History.subList(Math.max(0, History.size() - 10), History.size());

        // The orElse default is unreachable here, since the window holds at least MinSamples
        // entries.
        double MaxObservedReach = Recent.stream()
                .mapToDouble(CombatSnapshot::Distance)
                .max()
                .orElse(0.0);

        double AvgReach = Recent.stream()
                .mapToDouble(CombatSnapshot::Distance)
                .average()
                .orElse(0.0);

        // A largest distance of exactly 3.0 still passes.
        if (MaxObservedReach <= MaxLegitReach) return Optional.empty();

        double Excess = MaxObservedReach - MaxLegitReach;
        // Example: a reach of 3.2 gives excess 0.2 and confidence 0.4 at MEDIUM; 3.5 gives 1.0 but
        // stays MEDIUM, since HIGH needs strictly more than 3.5.
        double Confidence = Math.min(Excess / 0.5, 1.0);

        CheckTier Tier = MaxObservedReach > MaxClosetReach ? CheckTier.HIGH : CheckTier.MEDIUM;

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
                        String.format("MaxReach=%.2f AvgReach=%.2f", MaxObservedReach, AvgReach)
                ),
                String.format("Player hit at %.2f blocks (max legit %.2f)", MaxObservedReach, MaxLegitReach),
                System.currentTimeMillis()
        ));
    }
}
