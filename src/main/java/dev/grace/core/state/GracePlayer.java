/*
 * Immutable per-player state. Each with- method copies the relevant history, appends the new entry
 * and drops the oldest once a size cap is exceeded. It returns a new GracePlayer and leaves the
 * old one unchanged. Histories are unmodifiable lists ordered oldest to newest, so the getLatest
 * methods read the last element. Callers must keep the returned instance, since nothing changes in
 * place.
 */
package dev.grace.core.state;

import dev.grace.api.model.CombatSnapshot;
import dev.grace.api.model.MovementSnapshot;
import dev.grace.api.player.IGracePlayer;
import dev.grace.api.violation.ViolationReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class GracePlayer implements IGracePlayer {

    /**
     * Caps are 200 movement, 50 combat and 100 violation entries. Each with- call removes at most
     * one entry, which is enough because each adds exactly one.
     */
    private static final int MaxMovementHistory = 200;
    private static final int MaxCombatHistory   = 50;
    private static final int MaxViolationHistory = 100;

    private final UUID              Uuid;
    private final String            Name;
    private final List<MovementSnapshot>  MovementHistory;
    private final List<CombatSnapshot>    CombatHistory;
    private final List<ViolationReport>   Violations;
    private final int               Ping;
    /**
     * Taken from the latest movement snapshot; combat, violation and ping updates carry it over
     * unchanged.
     */
    private final boolean           OnGround;

    // Initial empty state for a newly registered player
    public GracePlayer(UUID Uuid, String Name) {
        this.Uuid             = Uuid;
        this.Name             = Name;
        // Empty lists start the histories; the first with- call copies the current list into a
        // fresh ArrayList before adding, so these are never written to.
        this.MovementHistory  = Collections.emptyList();
        this.CombatHistory    = Collections.emptyList();
        this.Violations       = Collections.emptyList();
        this.Ping             = 0;
        this.OnGround         = false;
    }

    // Internal constructor for state transitions
    private GracePlayer(UUID Uuid,
                        String Name,
                        List<MovementSnapshot> MovementHistory,
                        List<CombatSnapshot> CombatHistory,
                        List<ViolationReport> Violations,
                        int Ping,
                        boolean OnGround) {
        this.Uuid            = Uuid;
        this.Name            = Name;
        // Wraps the freshly built list without copying it. The with- methods never touch that list
        // again after passing it here, so readers of the view see a fixed history.
        this.MovementHistory = Collections.unmodifiableList(MovementHistory);
        this.CombatHistory   = Collections.unmodifiableList(CombatHistory);
        this.Violations      = Collections.unmodifiableList(Violations);
        this.Ping            = Ping;
        this.OnGround        = OnGround;
    }

    // State transition: appends a movement snapshot, trims history
    public GracePlayer withMovementSnapshot(MovementSnapshot Snapshot) {
        // Each update copies the whole history. At the cap, the 201st movement snapshot makes
        // Updated 201 long, and removing index 0 brings it back to 200 with the oldest entry gone.
        List<MovementSnapshot> Updated = new ArrayList<>(MovementHistory);
        Updated.add(Snapshot);
        if (Updated.size() > MaxMovementHistory) {
            Updated.remove(0);
        }
        // OnGround follows the new snapshot rather than the previous state.
        return new GracePlayer(Uuid, Name, Updated, CombatHistory, Violations, Ping,
            Snapshot.OnGround());
    }

    // State transition: appends a combat snapshot, trims history
    public GracePlayer withCombatSnapshot(CombatSnapshot Snapshot) {
        List<CombatSnapshot> Updated = new ArrayList<>(CombatHistory);
        Updated.add(Snapshot);
        if (Updated.size() > MaxCombatHistory) {
            Updated.remove(0);
        }
        return new GracePlayer(Uuid, Name, MovementHistory, Updated, Violations, Ping,
            OnGround);
    }

    // State transition: appends a violation report, trims history
    public GracePlayer withViolation(ViolationReport Report) {
        List<ViolationReport> Updated = new ArrayList<>(Violations);
        Updated.add(Report);
        if (Updated.size() > MaxViolationHistory) {
            Updated.remove(0);
        }
        return new GracePlayer(Uuid, Name, MovementHistory, CombatHistory, Updated, Ping,
            OnGround);
    }

    // State transition: updates ping value
    public GracePlayer withPing(int NewPing) {
        // Only ping changes; the unmodifiable histories are shared with the previous instance.
        return new GracePlayer(Uuid, Name, MovementHistory, CombatHistory, Violations,
            NewPing, OnGround);
    }

    // IGracePlayer implementation

    @Override public UUID   getUuid() { return Uuid; }
    @Override public String getName() { return Name; }
    @Override public int    getPing() { return Ping; }
    @Override public boolean isOnGround() { return OnGround; }

    @Override
    public List<MovementSnapshot> getMovementHistory() {
        return MovementHistory;
    }

    @Override
    public List<CombatSnapshot> getCombatHistory() {
        return CombatHistory;
    }

    @Override
    public List<ViolationReport> getViolations() {
        return Violations;
    }

    @Override
    public MovementSnapshot getLatestMovement() {
        // A new player with no movement yet gets null here, and callers have to handle that before
        // reading the snapshot.
        if (MovementHistory.isEmpty()) {
            return null;
        }
        return MovementHistory.get(MovementHistory.size() - 1);
    }

    @Override
    public CombatSnapshot getLatestCombat() {
        if (CombatHistory.isEmpty()) {
            return null;
        }
        return CombatHistory.get(CombatHistory.size() - 1);
    }
}
