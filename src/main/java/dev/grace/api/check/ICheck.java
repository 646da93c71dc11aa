/*
 * Contract for a detection rule that names itself, gives its category and top tier, and may report
 * on a player.
 */
package dev.grace.api.check;

import dev.grace.api.player.IGracePlayer;
import dev.grace.api.violation.ViolationReport;

import java.util.Optional;

public interface ICheck {

    String getName();

    CheckCategory getCategory();

    CheckTier getMaxTier();

    Optional<ViolationReport> evaluate(IGracePlayer Player);
}
