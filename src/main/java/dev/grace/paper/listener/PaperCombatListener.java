/*
 * Watches player-on-player damage after all other handlers have run and builds a combat snapshot
 * for each hit. The snapshot holds distance, yaw and pitch differences, time since the attacker's
 * previous hit, and a crit guess. The engine checks the snapshot, and its aggregation result goes
 * straight to the plugin's punishment manager. The only state kept between events is each
 * attacker's last hit time.
 */
package dev.grace.paper.listener;

import dev.grace.api.model.CombatSnapshot;
import dev.grace.core.GraceEngine;
import dev.grace.core.evidence.AggregationResult;
import dev.grace.paper.GracePaperPlugin;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class PaperCombatListener implements Listener
{
    private final GraceEngine                     Engine;
    private final JavaPlugin                      Plugin;
    /**
     * Maps attacker UUID to the wall-clock millisecond time of that attacker's last recorded hit.
     * It is a concurrent map, so reads and writes from different threads do not corrupt it.
     */
    private final ConcurrentHashMap<UUID, Long>   LastHitTime = new ConcurrentHashMap<>();

    public PaperCombatListener(GraceEngine Engine, JavaPlugin Plugin)
    {
        this.Engine = Engine;
        this.Plugin = Plugin;
    }

    /**
     * MONITOR with ignoreCancelled means only hits that survived every other listener are
     * measured.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onAttack(EntityDamageByEntityEvent Event)
    {
        if (!(Event.getDamager() instanceof Player Attacker)) return;
        if (!(Event.getEntity() instanceof Player Target))    return;

        long Now            = System.currentTimeMillis();
        // Defaulting to Now makes an attacker's first hit report 0 ms. A previous hit at 1000 and
        // now 1450 gives 450.
        long LastHit        = LastHitTime.getOrDefault(Attacker.getUniqueId(), Now);
        long TimeSinceLast  = Now - LastHit;
        LastHitTime.put(Attacker.getUniqueId(), Now);

        Location AttackerLoc = Attacker.getLocation();
        Location TargetLoc   = Target.getLocation();

        double Distance  = AttackerLoc.distance(TargetLoc);
        // This is the absolute difference of the two players' raw facing yaws, not the angle
        // toward the target. For example, 90 and 30 give 60.
        float  YawDelta  = Math.abs(AttackerLoc.getYaw() - TargetLoc.getYaw());
        float  PitchDelta = Math.abs(AttackerLoc.getPitch() - TargetLoc.getPitch());
        // A crit is approximated as the attacker being airborne with some fall distance.
        boolean WasCrit  = !Attacker.isOnGround() && Attacker.getFallDistance() > 0.0f;

        CombatSnapshot Snapshot = new CombatSnapshot(
            Attacker.getUniqueId(),
            Target.getUniqueId(),
            Distance,
            YawDelta,
            PitchDelta,
            TimeSinceLast,
            WasCrit,
            Now
        );

        // The cast requires the plugin instance to be a GracePaperPlugin, and the attacker's name
        // is passed along for punishment records.
        AggregationResult Result = Engine.onCombat(Attacker.getUniqueId(), Snapshot);
        ((GracePaperPlugin) Plugin).getPunishment().evaluate(Attacker.getUniqueId(), Attacker.getName(), Result);
    }
}
