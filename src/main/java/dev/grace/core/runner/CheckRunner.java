package dev.grace.core.runner;

import dev.grace.api.check.CheckCategory;
import dev.grace.api.check.ICheck;
import dev.grace.api.player.IGracePlayer;
import dev.grace.api.violation.ViolationReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Drives checks against player state.
// Swappable check registry - checks can be registered and removed at runtime.
// Each check implements ICheck and receives an IGracePlayer.
public final class CheckRunner {

    private final List<ICheck>  RegisteredChecks = new ArrayList<>();
    private final Set<String>   DisabledChecks    = new HashSet<>();

    // Register a check
    public void registerCheck(ICheck Check) {
        RegisteredChecks.add(Check);
    }

    // Remove a check by name (case-insensitive)
    public void unregisterCheck(String CheckName) {
        RegisteredChecks.removeIf(C -> C.getName().equalsIgnoreCase(CheckName));
    }

    // Enable or disable a check by name
    public void setCheckEnabled(String CheckName, boolean Enabled) {
        if (Enabled) {
            DisabledChecks.remove(CheckName.toLowerCase());
        } else {
            DisabledChecks.add(CheckName.toLowerCase());
        }
    }

    // Check if a specific check is enabled
    public boolean isCheckEnabled(String CheckName) {
        return !DisabledChecks.contains(CheckName.toLowerCase());
    }

    // Run all registered and enabled checks against a player.
    // Returns all violations produced - empty if player is clean.
    public List<ViolationReport> runChecks(IGracePlayer Player) {
        List<ViolationReport> Reports = new ArrayList<>();

        for (ICheck Check : RegisteredChecks) {
            if (!isCheckEnabled(Check.getName())) {
                continue;
            }
            try {
                Check.evaluate(Player).ifPresent(Reports::add);
            } catch (Exception Ex) {
                // Individual check failure must never crash the engine
                logCheckFailure(Check.getName(), Player.getName(), Ex);
            }
        }

        return Collections.unmodifiableList(Reports);
    }

    // Run checks for a specific category only - useful for targeted re-checks
    public List<ViolationReport> runChecksForCategory(IGracePlayer Player,
                                                       CheckCategory Category) {
        List<ViolationReport> Reports = new ArrayList<>();

        for (ICheck Check : RegisteredChecks) {
            if (Check.getCategory() != Category) {
                continue;
            }
            if (!isCheckEnabled(Check.getName())) {
                continue;
            }
            try {
                Check.evaluate(Player).ifPresent(Reports::add);
            } catch (Exception Ex) {
                logCheckFailure(Check.getName(), Player.getName(), Ex);
            }
        }

        return Collections.unmodifiableList(Reports);
    }

    // Return a read-only view of all registered checks
    public Collection<ICheck> getRegisteredChecks() {
        return Collections.unmodifiableList(RegisteredChecks);
    }

    public int getCheckCount() {
        return RegisteredChecks.size();
    }

    private void logCheckFailure(String CheckName, String PlayerName, Exception Ex) {
        // Intentionally not throwing - runner must survive individual check failures
        System.err.println("[Grace] Check '" + CheckName + "' threw on player '"
            + PlayerName + "': " + Ex.getMessage());
    }
}
