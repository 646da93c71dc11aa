/*
 * Feeds server events into GraceEngine: a join registers the player by id and name, a quit drops
 * them, and each move becomes a MovementSnapshot. On a move the current ping goes in first, then
 * the snapshot, and the AggregationResult the engine returns goes to the plugin's punishment step.
 * The engine therefore judges each move with the ping read at that moment. All three handlers run
 * at MONITOR priority, after other listeners have acted on the event.
 */
package dev.grace.paper.listener;

import dev.grace.api.model.MovementSnapshot;
import dev.grace.core.GraceEngine;
import dev.grace.core.evidence.AggregationResult;
import dev.grace.paper.GracePaperPlugin;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

// Joins players to the engine and turns each move into a MovementSnapshot
public final class PaperMovementListener implements Listener
{
    private final GraceEngine   Engine;
    private final JavaPlugin    Plugin;

    public PaperMovementListener(GraceEngine Engine, JavaPlugin Plugin)
    {
        this.Engine = Engine;
        this.Plugin = Plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent Event)
    {
        Engine.onPlayerJoin(Event.getPlayer().getUniqueId(), Event.getPlayer().getName());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent Event)
    {
        Engine.onPlayerQuit(Event.getPlayer().getUniqueId());
    }

    /**
     * ignoreCancelled means a move that another listener cancelled is neither sampled nor judged.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent Event)
    {
        Player   Mover = Event.getPlayer();
        Location From  = Event.getFrom();
        Location To    = Event.getTo();

        // The liquid flag tests the block half a block below the destination; at y 64.0 that
        // probes y 63.5, which is the block at floor 63, the one under the feet. The deltas are
        // destination minus origin, and the timestamp is wall-clock milliseconds.
        MovementSnapshot Snapshot = new MovementSnapshot(
            To.getX(), To.getY(), To.getZ(),
            To.getYaw(), To.getPitch(),
            Mover.isOnGround(),
            To.clone().subtract(0, 0.5, 0).getBlock().isLiquid(),
            To.getX() - From.getX(),
            To.getY() - From.getY(),
            To.getZ() - From.getZ(),
            System.currentTimeMillis()
        );

        Engine.onPingUpdate(Mover.getUniqueId(), Mover.getPing());
        // The cast on the next line requires Plugin to be a GracePaperPlugin; any other JavaPlugin
        // passed to the constructor fails there with a ClassCastException on the first move.
        AggregationResult Result = Engine.onMovement(Mover.getUniqueId(), Snapshot);
        ((GracePaperPlugin) Plugin).getPunishment().evaluate(Mover.getUniqueId(), Mover.getName(), Result);
    }
}
