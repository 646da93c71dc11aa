package dev.grace.api.violation;

import dev.grace.api.check.CheckCategory;
import dev.grace.api.check.CheckTier;

import java.util.UUID;

/**
 * An immutable record of a suspicious behaviour detection for a single player.
 *
 * @param PlayerId    UUID of the flagged player.
 * @param PlayerName  Username of the flagged player (at time of report).
 * @param CheckName   The name of the check that generated this violation.
 * @param Category    Category of the violation.
 * @param Tier        Tier of the check that detected the behaviour.
 * @param Evidence    Weighted evidence object with confidence scoring.
 * @param Context     Human-readable context string describing what was observed.
 * @param Timestamp   Epoch millis of detection.
 */
public record ViolationReport(
        UUID PlayerId,
        String PlayerName,
        String CheckName,
        CheckCategory Category,
        CheckTier Tier,
        EvidenceWeight Evidence,
        String Context,
        long Timestamp
) {

    /**
     * Returns true if this violation's tier is HIGH or above.
     */
    public boolean isActionable() {
        return Tier.getLevel() >= CheckTier.HIGH.getLevel();
    }
}
