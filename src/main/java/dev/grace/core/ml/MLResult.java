/*
 * Immutable outcome of one ML analysis; unavailable builds the fallback with score 0, not
 * actionable and Available false, and it is returned whenever a call fails.
 */
package dev.grace.core.ml;

import java.util.UUID;

public record MLResult(
    UUID    PlayerId,
    float   Score,
    String  ModelVersion,
    String  TopFeature,
    boolean Actionable,
    boolean Available
) {
    // Default result when gRPC is unavailable
    public static MLResult unavailable(UUID PlayerId) {
        return new MLResult(PlayerId, 0f, "unavailable", "none", false, false);
    }
}
