/*
 * Immutable record of one ban, whose formattedTime turns the ISO-8601 instant into a readable
 * form.
 */
package dev.grace.core.punishment;

import java.time.Instant;
import java.util.UUID;

public record BanRecord(
    UUID    PlayerId,
    String  PlayerName,
    String  Reason,
    String  CheckName,
    Instant BannedAt
) {
    public String formattedTime() {
        // Replaces the T separator with a space and the trailing Z with " UTC"; Instant.toString
        // puts these letters only at those two places.
        return BannedAt.toString()
            .replace("T", " ")
            .replace("Z", " UTC");
    }
}
