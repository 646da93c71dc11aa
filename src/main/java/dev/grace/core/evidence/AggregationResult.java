package dev.grace.core.evidence;

import dev.grace.api.violation.ViolationReport;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

// Result returned to the engine after evidence is ingested.
// Tells the caller what the current alert level is and whether
// any action needs to be taken.
public record AggregationResult(
    UUID                  PlayerId,
    AlertLevel            Level,
    double                TotalWeight,
    List<ViolationReport> TriggeringReports  // reports that caused this evaluation
) {
    public static AggregationResult clean(UUID PlayerId) {
        return new AggregationResult(PlayerId, AlertLevel.CLEAN, 0.0,
            Collections.emptyList());
    }

    public boolean isActionable() {
        return Level == AlertLevel.ACTION;
    }

    public boolean requiresAlert() {
        return Level == AlertLevel.SOFT_ALERT
            || Level == AlertLevel.HARD_ALERT
            || Level == AlertLevel.ACTION;
    }
}
