/*
 * Turns anticheat aggregation results into punishments driven by a swappable configuration.
 * evaluate ignores clean and soft alerts and sets back hard-alert players. It passes ACTION
 * results to handleAction, which counts them per player and can kick. Past a threshold it can also
 * ban through the console, record the ban and reset the count.
 */
package dev.grace.paper.punishment;

import dev.grace.core.evidence.AggregationResult;
import dev.grace.core.evidence.AlertLevel;
import dev.grace.core.punishment.BanHistory;
import dev.grace.core.punishment.BanRecord;

import java.time.Instant;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class PaperPunishmentManager
{
    private final JavaPlugin                    Plugin;
    private       FileConfiguration             Config;
    private final Logger                        Log;
    private final BanHistory                    History;
    /**
     * Counts ACTION results per player since the last ban or clearPlayer call; merge and remove
     * are atomic per key.
     */
    private final Map<UUID, Integer>            ActionCounts = new ConcurrentHashMap<>();

    public PaperPunishmentManager(JavaPlugin Plugin, FileConfiguration Config, Logger Log)
    {
        this.Plugin  = Plugin;
        this.Config  = Config;
        this.Log     = Log;
        this.History = new BanHistory();
    }

    public void evaluate(UUID PlayerId, String PlayerName, AggregationResult Result)
    {
        // Punishment is on when the key is absent, and CLEAN or SOFT_ALERT results never reach any
        // punishment.
        if (!Config.getBoolean("punishment.enabled", true)) return;
        if (Result.Level() == AlertLevel.CLEAN)             return;
        if (Result.Level() == AlertLevel.SOFT_ALERT)        return;

        Player Target = Bukkit.getPlayer(PlayerId);
        // A player who is offline gives null, so the result is dropped without being counted.
        if (Target == null) return;

        if (Result.Level() == AlertLevel.HARD_ALERT)
        {
            // Teleport the player to their own location to set them back
            Target.teleport(Target.getLocation());
            return;
        }

        if (Result.Level() == AlertLevel.ACTION)
            handleAction(Target, PlayerName, Result);
    }

    private void handleAction(Player Target, String PlayerName, AggregationResult Result)
    {
        // merge returns the new total, which is 1 for a player's first ACTION; with the default
        // threshold of 3, the third ACTION reaches the ban check.
        int Count = ActionCounts.merge(Target.getUniqueId(), 1, Integer::sum);

        if (Config.getBoolean("punishment.kick-on-action", true))
        {
            String KickMsg = Config.getString("punishment.kick-message",
                "Kicked by Grace Anticheat.");
            Target.kickPlayer(KickMsg);
            Log.info("Kicked " + PlayerName + " for ACTION tier (count: " + Count + ")");
        }

        if (Config.getBoolean("punishment.ban-on-action", false)
            && Count >= Config.getInt("punishment.ban-threshold", 3))
        {
            // Only the first triggering report names the check, and an empty list is recorded as
            // unknown.
            String CheckName = Result.TriggeringReports().isEmpty()
                ? "unknown"
                : Result.TriggeringReports().get(0).CheckName();
            String BanMsg  = Config.getString("punishment.ban-message",
                "Banned by Grace Anticheat.");

            // runTask defers the console ban to the server thread on a later tick, so it runs
            // after the kick above.
            Bukkit.getScheduler().runTask(Plugin, () ->
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                    "ban " + PlayerName + " " + BanMsg));

            History.record(new BanRecord(
                Target.getUniqueId(), PlayerName, BanMsg, CheckName, Instant.now()
            ));
            // After this reset, the player's next ACTION counts from 1 again.
            ActionCounts.remove(Target.getUniqueId());
            Log.info("Banned " + PlayerName + " (check: " + CheckName + ")");
        }
    }

    // the plugin hands in the new config after a reload
    public void setConfig(FileConfiguration Config)
    {
        this.Config = Config;
    }

    public void clearPlayer(UUID PlayerId)
    {
        ActionCounts.remove(PlayerId);
    }

    public BanHistory getBanHistory() { return History; }

    /**
     * The view is live and read-only, so it reflects later counter changes rather than a snapshot.
     */
    public Map<UUID, Integer> getActionCounts()
    {
        return Collections.unmodifiableMap(ActionCounts);
    }
}
