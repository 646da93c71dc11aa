package dev.grace.api.violation;

import dev.grace.api.check.CheckTier;

/**
 * Wraps raw evidence with a confidence score and the check tier that generated it.
 *
 * @param CheckName   The check that produced this evidence.
 * @param Confidence  Detection confidence in range [0.0, 1.0].
 * @param Tier        The check's tier.
 * @param Detail      Human-readable explanation of what triggered detection.
 */
public record EvidenceWeight(
        String CheckName,
        double Confidence,
        CheckTier Tier,
        String Detail
) {

    public EvidenceWeight {
        if (Confidence < 0.0 || Confidence > 1.0) {
            throw new IllegalArgumentException("Confidence must be between 0.0 and 1.0");
        }
    }
}
