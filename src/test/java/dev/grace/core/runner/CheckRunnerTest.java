/*
 * Tests CheckRunner's toggling and fault isolation with three Flagging checks that report on any
 * player. Reports come back in registration order. Broken throws on every run and yields nothing,
 * while the other checks still report. Toggling by name ignores case: "FLY" disables Fly and "fly"
 * enables it again.
 */
package dev.grace.core.runner;

import dev.grace.api.check.CheckCategory;
import dev.grace.api.check.CheckTier;
import dev.grace.api.check.ICheck;
import dev.grace.api.player.IGracePlayer;
import dev.grace.api.violation.EvidenceWeight;
import dev.grace.api.violation.ViolationReport;
import dev.grace.core.state.GracePlayer;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CheckRunnerTest {

    @Test
    void skipsDisabledChecksByAnyCaseAndSurvivesOneThatThrows() {
        CheckRunner Runner = new CheckRunner();
        Runner.registerCheck(new Flagging("Broken"));
        Runner.registerCheck(new Flagging("Speed"));
        Runner.registerCheck(new Flagging("Fly"));
        GracePlayer Steve = new GracePlayer(UUID.randomUUID(), "Steve");

        // Only Speed should report here: Fly is disabled, and Broken throws, so the runner has to
        // catch the exception and carry on with the checks after it.
        Runner.setCheckEnabled("FLY", false);
        assertEquals(List.of("Speed"), names(Runner.runChecks(Steve)));

        Runner.setCheckEnabled("fly", true);
        // Once re-enabled, Fly reports after Speed, in registration order.
        assertEquals(List.of("Speed", "Fly"), names(Runner.runChecks(Steve)));
    }

    private static List<String> names(List<ViolationReport> Reports) {
        return Reports.stream().map(ViolationReport::CheckName).toList();
    }

    // flags every player; "Broken" throws instead
    private static final class Flagging implements ICheck {
        private final String Name;

        Flagging(String Name) { this.Name = Name; }

        @Override public String getName() { return Name; }
        @Override public CheckCategory getCategory() { return CheckCategory.MOVEMENT; }
        @Override public CheckTier getMaxTier() { return CheckTier.LOW; }

        @Override
        public Optional<ViolationReport> evaluate(IGracePlayer Player) {
            // Throws on every call, so each runChecks meets one failing check before the others.
            if (Name.equals("Broken")) throw new IllegalStateException("broken");
            // Always a LOW report at confidence 1.0.
            return Optional.of(new ViolationReport(Player.getUuid(), Player.getName(), Name,
                getCategory(), CheckTier.LOW, new EvidenceWeight(Name, 1.0, CheckTier.LOW, ""), "", 0L));
        }
    }
}
