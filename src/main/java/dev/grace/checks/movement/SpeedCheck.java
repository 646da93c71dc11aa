/*
 * Averages horizontal speed over the newest ten snapshots once at least five exist, and reports
 * when that mean exceeds 0.42. The peak speed is computed alongside but only appears in the
 * evidence text. The tier depends on whether the mean passes 0.63.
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
 * Detects Speed modifications by analyzing horizontal movement delta magnitude.
 */
public final class SpeedCheck implements ICheck {

    private static final double MAX_SPRINT_SPEED = 0.42;
    private static final double MAX_LEGIT_SPEED = 0.35;
    private static final int MIN_SAMPLES = 5;

    @Override public String getName() { return "Speed"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }
    @Override public CheckTier getMaxTier() { return CheckTier.HIGH; }

    @Override
    public Optional<ViolationReport> evaluate(IGracePlayer player) {
        List<MovementSnapshot> h = player.getMovementHistory();
        if (h.size() < MIN_SAMPLES) return Optional.empty();

        // With five to nine entries the window covers the whole history, so the average uses fewer
        // samples.
        var recent = h.subList(Math.max(0, h.size() - 10), h.size());
        double avgSpeed = recent.stream()
                .mapToDouble(MovementSnapshot::getHorizontalSpeed)
                .average()
                .orElse(0.0);

        double maxSpeed = recent.stream()
                .mapToDouble(MovementSnapshot::getHorizontalSpeed)
                .max()
                .orElse(0.0);

        if (avgSpeed <= MAX_SPRINT_SPEED) return Optional.empty();

        // Excess is taken from MAX_LEGIT_SPEED, not from the 0.42 gate. A mean of 0.45 gives an
        // excess of 0.10, and 0.10 / 0.07 ≈ 1.43, which is capped to 1.0.
        double excess = avgSpeed - MAX_LEGIT_SPEED;
        double confidence = Math.min(excess / 0.07, 1.0);

        // Means in the range (0.42, 0.63] report MEDIUM, and anything higher reports HIGH.
        CheckTier tier = avgSpeed > 0.63 ? CheckTier.HIGH : CheckTier.MEDIUM;

        return Optional.of(new ViolationReport(
                player.getUuid(), player.getName(), getName(), getCategory(), tier,
                new EvidenceWeight(getName(), confidence, tier,
                        "AvgSpeed=%.4f MaxSpeed=%.4f".formatted(avgSpeed, maxSpeed)),
                "Player moving at %.4f avg speed (max legit %.4f)".formatted(avgSpeed, MAX_SPRINT_SPEED),
                System.currentTimeMillis()
        ));
    }
}
