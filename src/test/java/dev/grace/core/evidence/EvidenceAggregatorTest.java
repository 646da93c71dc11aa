/*
 * Feeds batches of reports to one EvidenceAggregator and checks the alert level each ingest
 * returns. Evidence is kept per player and adds up over successive ingests. The trailing figures
 * are Steve's running weight: LOW plus MEDIUM give 1.5 (CLEAN), HIGH at 0.75 adds 1.5 for 3.0,
 * CRITICAL at 0.75 adds 3 for 6.0, and CRITICAL at 1.0 adds 4 for 10.0. Alex's single HIGH stays
 * at 2.0, and clearing Steve leaves Alex's total untouched.
 */
package dev.grace.core.evidence;

import dev.grace.api.check.CheckCategory;
import dev.grace.api.check.CheckTier;
import dev.grace.api.violation.EvidenceWeight;
import dev.grace.api.violation.ViolationReport;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class EvidenceAggregatorTest {

    @Test
    void levelsRiseAtTheThresholdsOfEachPlayersOwnWeightedEvidence() {
        EvidenceAggregator Aggregator = new EvidenceAggregator();
        UUID Steve = UUID.randomUUID();
        UUID Alex  = UUID.randomUUID();

        // tier weight x confidence: LOW 0.5, MEDIUM 1, HIGH 2, CRITICAL 4
        assertEquals(AlertLevel.CLEAN, ingest(Aggregator, Steve, CheckTier.LOW, 1.0, CheckTier.MEDIUM, 1.0));
        assertEquals(AlertLevel.SOFT_ALERT, ingest(Aggregator, Steve, CheckTier.HIGH, 0.75));       // 3.0
        assertEquals(AlertLevel.HARD_ALERT, ingest(Aggregator, Steve, CheckTier.CRITICAL, 0.75));   // 6.0
        assertEquals(AlertLevel.ACTION, ingest(Aggregator, Steve, CheckTier.CRITICAL, 1.0));        // 10.0
        assertEquals(AlertLevel.CLEAN, ingest(Aggregator, Alex, CheckTier.HIGH, 1.0));              // 2.0

        // Resets only Steve's total, to 0.0.
        Aggregator.clearPlayer(Steve);
        assertEquals(0.0, Aggregator.getPlayerWeight(Steve));
        assertEquals(2.0, Aggregator.getPlayerWeight(Alex));
    }

    // pairs of tier and confidence, one report each
    private static AlertLevel ingest(EvidenceAggregator Aggregator, UUID Id, Object... TierConfidence) {
        List<ViolationReport> Reports = new java.util.ArrayList<>();
        // Arguments are read in pairs, so an odd count ends with ArrayIndexOutOfBoundsException.
        for (int I = 0; I < TierConfidence.length; I += 2) {
            CheckTier Tier = (CheckTier) TierConfidence[I];
            // The cast needs a boxed Double, so an int literal such as 1 would throw
            // ClassCastException.
            double Confidence = (double) TierConfidence[I + 1];
            // The name is the same for every Id; Steve's and Alex's reports differ only by Id.
            Reports.add(new ViolationReport(Id, "Steve", "Test", CheckCategory.MOVEMENT, Tier,
                new EvidenceWeight("Test", Confidence, Tier, ""), "", 0L));
        }
        // Returns the level reached after this batch.
        return Aggregator.ingest(Id, Reports).Level();
    }
}
