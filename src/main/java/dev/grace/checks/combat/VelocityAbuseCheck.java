/*
 * Flags an attacker whose horizontal speed does not drop across their recent hits. evaluate reads
 * the player's combat and movement histories and looks at up to the last RecentHits hits. For each
 * hit it pairs the movement sample just before it with the one just after it, both within
 * HitWindow. A hit counts as abuse when the speed before is above MinSprintSpeed and the speed
 * after is no lower. MinAbuseCount or more such hits produce a report whose confidence and tier
 * grow with the count.
 */
package dev.grace.checks.combat;

import dev.grace.api.check.CheckCategory;
import dev.grace.api.check.CheckTier;
import dev.grace.api.check.ICheck;
import dev.grace.api.model.CombatSnapshot;
import dev.grace.api.model.MovementSnapshot;
import dev.grace.api.player.IGracePlayer;
import dev.grace.api.violation.EvidenceWeight;
import dev.grace.api.violation.ViolationReport;

import java.util.List;
import java.util.Optional;

// A sprinting hit slows the attacker in vanilla play —
// keeping full speed through hits means the knockback slowdown is cancelled.
public final class VelocityAbuseCheck implements ICheck {

    private static final double MinSprintSpeed = 0.25;
    /**
     * Applied on both sides of a hit: the before side includes both ends, and the after side
     * starts strictly after the hit time.
     */
    private static final long   HitWindow      = 100;
    private static final int    RecentHits     = 5;
    private static final int    MinAbuseCount  = 3;

    @Override
    public String getName() { return "VelocityAbuse"; }

    @Override
    public CheckCategory getCategory() { return CheckCategory.COMBAT; }

    @Override
    public CheckTier getMaxTier() { return CheckTier.HIGH; }

    @Override
    public Optional<ViolationReport> evaluate(IGracePlayer Player) {
        List<CombatSnapshot> Hits = Player.getCombatHistory();
        List<MovementSnapshot> Moves = Player.getMovementHistory();
        // With fewer than MinAbuseCount hits the count can never reach the threshold, so there is
        // nothing to scan.
        if (Hits.size() < MinAbuseCount || Moves.isEmpty()) return Optional.empty();

        int AbuseCount = 0;
        // Examines at most the last RecentHits hits; with 3 hits the start index is max(0, -2) =
        // 0, so all three are used.
        for (CombatSnapshot Hit : Hits.subList(Math.max(0, Hits.size() - RecentHits), Hits.size())) {
            long HitTs = Hit.Timestamp();

            // last sample up to HitWindow before the hit, first one within HitWindow after it
            MovementSnapshot Before = null;
            MovementSnapshot After  = null;
            for (MovementSnapshot S : Moves) {
                // Before is overwritten on every match, so it ends as the last matching sample in
                // list order, while After keeps only the first; both rely on the movement history
                // being in time order.
                if (S.Timestamp() <= HitTs && S.Timestamp() >= HitTs - HitWindow) Before = S;
                if (After == null && S.Timestamp() > HitTs && S.Timestamp() <= HitTs + HitWindow) After = S;
            }
            // A hit without a sample on either side is skipped rather than counted.
            if (Before == null || After == null) continue;

            if (Before.getHorizontalSpeed() > MinSprintSpeed
                    && After.getHorizontalSpeed() >= Before.getHorizontalSpeed()) {
                AbuseCount++;
            }
        }

        if (AbuseCount < MinAbuseCount) return Optional.empty();

        // For example, 3 hits give 0.76, 4 give 0.88 and 5 give 1.0; the cap keeps the result at
        // 1.0 even when rounding pushes 0.40 + 5 * 0.12 just above it.
        double Confidence = Math.min(1.0, 0.40 + AbuseCount * 0.12);
        // Exactly 3 hits give MEDIUM and 4 or 5 give HIGH, so the tier never exceeds getMaxTier.
        CheckTier Tier = AbuseCount >= 4 ? CheckTier.HIGH : CheckTier.MEDIUM;

        return Optional.of(new ViolationReport(
                Player.getUuid(), Player.getName(), getName(), getCategory(), Tier,
                new EvidenceWeight(getName(), Confidence, Tier,
                        String.format("hitsWithoutSlowdown=%d/%d", AbuseCount, RecentHits)),
                String.format("VelocityAbuse: kept full speed through %d hits", AbuseCount),
                System.currentTimeMillis()));
    }
}
