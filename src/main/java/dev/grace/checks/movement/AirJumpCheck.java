/*
 * Flags jumps started while already airborne by scanning the last six movement snapshots for a
 * rise above 0.42 that follows another airborne sample. Each such sample counts once, and the
 * count sets both the report's confidence and its tier. A history shorter than six snapshots
 * yields no report.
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

public final class AirJumpCheck implements ICheck {
    private static final int MIN_SAMPLES = 6;
    private static final double MAX_AIR_DELTA_Y = 0.42;

    @Override public String getName()          { return "AirJump"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }
    @Override public CheckTier getMaxTier()    { return CheckTier.HIGH; }

    @Override
    public Optional<ViolationReport> evaluate(IGracePlayer player) {
        List<MovementSnapshot> h = player.getMovementHistory();
        if (h.size() < MIN_SAMPLES) return Optional.empty();

        // The first sample of the window can never count, since wasAirborne starts false, so at
        // most five of the six samples can.
        var recent = h.subList(h.size() - MIN_SAMPLES, h.size());
        int airJumps = 0;
        boolean wasAirborne = false;

        for (var s : recent) {
            if (wasAirborne && !s.OnGround() && s.DeltaY() > MAX_AIR_DELTA_Y) airJumps++;
            wasAirborne = !s.OnGround();
        }

        if (airJumps == 0) return Optional.empty();

        // One air jump gives 0.60 + 0.20 = 0.80, and two or more reach the 1.0 cap.
        double confidence = Math.min(1.0, 0.60 + airJumps * 0.20);
        var tier = airJumps >= 2 ? CheckTier.HIGH : CheckTier.MEDIUM;

        return Optional.of(new ViolationReport(
                player.getUuid(), player.getName(), getName(), getCategory(), tier,
                new EvidenceWeight(getName(), confidence, tier, "airJumps=%d".formatted(airJumps)),
                "AirJump detected %d times".formatted(airJumps),
                System.currentTimeMillis()
        ));
    }
}
