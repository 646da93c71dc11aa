package dev.grace.core.evidence;

import dev.grace.api.check.CheckTier;
import dev.grace.api.violation.ViolationReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

// Takes the stream of ViolationReports coming out of CheckRunner
// and builds a weighted evidence score per player.
//
// Weighting is based on Evidence.Confidence and the check's CheckTier.
// Higher tier = more weight. Confidence scales it further.
//
// Everything here is the "grace period" — the engine records
// that something is suspicious but does not act until
// the weight crosses a configurable threshold.
public final class EvidenceAggregator {

    // Weight multipliers per tier — CRITICAL contributes 8x a LOW hit
    private static final double LOW      = 0.5;
    private static final double MEDIUM   = 1.0;
    private static final double HIGH     = 2.0;
    private static final double CRITICAL = 4.0;

    // Alert thresholds
    private final double SoftAlertThreshold;
    private final double HardAlertThreshold;
    private final double ActionThreshold;

    // Per-player evidence store
    private final ConcurrentHashMap<UUID, List<ViolationReport>> EvidenceStore = new ConcurrentHashMap<>();

    public EvidenceAggregator(double SoftAlertThreshold,
                              double HardAlertThreshold,
                              double ActionThreshold) {
        this.SoftAlertThreshold = SoftAlertThreshold;
        this.HardAlertThreshold = HardAlertThreshold;
        this.ActionThreshold    = ActionThreshold;
    }

    // Default thresholds
    public EvidenceAggregator() {
        this(3.0, 6.0, 10.0);
    }

    public AggregationResult ingest(UUID PlayerId, List<ViolationReport> Reports) {
        if (Reports.isEmpty()) {
            return AggregationResult.clean(PlayerId);
        }

        EvidenceStore.computeIfAbsent(PlayerId, key -> new ArrayList<>());
        EvidenceStore.computeIfPresent(PlayerId, (key, existing) -> {
            List<ViolationReport> updated = new ArrayList<>(existing);
            updated.addAll(Reports);
            // cap at 500 entries per player — old data ages out
            if (updated.size() > 500) {
                updated.subList(0, updated.size() - 500).clear();
            }
            return Collections.unmodifiableList(updated);
        });

        double TotalWeight = computeWeight(PlayerId);
        AlertLevel Level   = resolveAlertLevel(TotalWeight);

        return new AggregationResult(PlayerId, Level, TotalWeight, Reports);
    }

    public void clearPlayer(UUID PlayerId) {
        EvidenceStore.remove(PlayerId);
    }

    private double computeWeight(UUID PlayerId) {
        List<ViolationReport> Reports = EvidenceStore.getOrDefault(PlayerId, Collections.emptyList());
        double Total = 0.0;
        for (ViolationReport Report : Reports) {
            Total += tierWeight(Report.Tier()) * Report.Evidence().Confidence();
        }
        return Total;
    }

    // switch on enum — Java gives us exhaustiveness check here
    private double tierWeight(CheckTier Tier) {
        return switch (Tier) {
            case LOW      -> LOW;
            case MEDIUM   -> MEDIUM;
            case HIGH     -> HIGH;
            case CRITICAL -> CRITICAL;
        };
    }

    private AlertLevel resolveAlertLevel(double Weight) {
        if (Weight >= ActionThreshold)    return AlertLevel.ACTION;
        if (Weight >= HardAlertThreshold) return AlertLevel.HARD_ALERT;
        if (Weight >= SoftAlertThreshold) return AlertLevel.SOFT_ALERT;
        return AlertLevel.CLEAN;
    }

    public double getPlayerWeight(UUID PlayerId) {
        return computeWeight(PlayerId);
    }

    public Map<UUID, List<ViolationReport>> getAllEvidence() {
        return Collections.unmodifiableMap(EvidenceStore);
    }
}
