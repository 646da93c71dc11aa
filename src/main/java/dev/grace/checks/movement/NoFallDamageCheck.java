/*
 * Walks consecutive pairs in the last ten snapshots looking for a landing: an airborne sample
 * followed by a grounded one, where the airborne sample's vertical speed exceeded a threshold. If
 * the landing step's absolute DeltaY is under 0.10, the check reports at HIGH tier. The oldest
 * qualifying landing in the window ends the scan, and finding none gives an empty result.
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
 * Detects NoFall exploits: player falls and lands without expected vertical delta.
 */
public final class NoFallDamageCheck implements ICheck {

    private static final double MIN_FALL_DISTANCE = 3.0;
    private static final double MIN_LANDING_DELTA_Y = 0.10;
    private static final int MIN_SAMPLES = 10;

    @Override public String getName() { return "NoFallDamage"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }
    @Override public CheckTier getMaxTier() { return CheckTier.HIGH; }

    @Override
    public Optional<ViolationReport> evaluate(IGracePlayer player) {
        List<MovementSnapshot> h = player.getMovementHistory();
        if (h.size() < MIN_SAMPLES) return Optional.empty();

        // The history holds at least ten entries here, so this window is always exactly the last
        // ten.
        var recent = h.subList(Math.max(0, h.size() - MIN_SAMPLES), h.size());

        for (int i = 1; i < recent.size(); i++) {
            MovementSnapshot prev = recent.get(i - 1);
            MovementSnapshot curr = recent.get(i);

            boolean wasAirborne = !prev.OnGround();
            boolean justLanded = curr.OnGround();
            // MIN_FALL_DISTANCE * 0.05 works out to 0.15, which is compared against the airborne
            // sample's getVerticalSpeed.
            boolean significantFall = prev.getVerticalSpeed() > MIN_FALL_DISTANCE * 0.05;

            if (wasAirborne && justLanded && significantFall) {
                double landingDelta = Math.abs(curr.DeltaY());
                if (!(landingDelta >= MIN_LANDING_DELTA_Y)) {
                    // Confidence falls linearly as the landing delta nears 0.10: a delta of 0.03
                    // gives 0.70, and a delta of 0 gives 1.0.
                    double confidence = Math.min(1.0 - (landingDelta / MIN_LANDING_DELTA_Y), 1.0);
                    return Optional.of(new ViolationReport(
                            player.getUuid(), player.getName(), getName(), getCategory(),
                            CheckTier.HIGH,
                            new EvidenceWeight(getName(), confidence, CheckTier.HIGH,
                                    "LandingDeltaY=%.4f MinExpected=%.4f"
                                            .formatted(landingDelta, MIN_LANDING_DELTA_Y)),
                            "NoFallDamage suspected (landing delta=%.4f)".formatted(landingDelta),
                            System.currentTimeMillis()
                    ));
                }
            }
        }
        return Optional.empty();
    }
}
