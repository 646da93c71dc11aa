/*
 * Handles the /grace command for senders holding grace.command, sending the first argument
 * case-insensitively to a status, player, inspect, ban-history or reload handler, and showing help
 * for anything else. The inspect, banhistory and reload handlers also require grace.admin. Player
 * lookups scan the engine's tracked players by name, ignoring case. Ban history is found by
 * matching a stored record's player name, then fetching that UUID's full record list from the
 * punishment manager. All output goes back to the sender as coloured chat lines.
 */
package dev.grace.paper.command;

import dev.grace.api.violation.ViolationReport;
import dev.grace.core.GraceEngine;
import dev.grace.core.punishment.BanRecord;
import dev.grace.core.state.GracePlayer;
import dev.grace.paper.punishment.PaperPunishmentManager;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public final class GracePaperCommand implements CommandExecutor
{
    private final GraceEngine               Engine;
    private final PaperPunishmentManager    Punishment;
    private final JavaPlugin                Plugin;

    public GracePaperCommand(GraceEngine Engine, PaperPunishmentManager Punishment, JavaPlugin Plugin)
    {
        this.Engine     = Engine;
        this.Punishment = Punishment;
        this.Plugin     = Plugin;
    }

    @Override
    public boolean onCommand(CommandSender Sender, Command Cmd, String Label, String[] Args)
    {
        // Every path returns true, including a denied sender, so Bukkit never prints the
        // plugin.yml usage text; handlers report their own errors.
        if (!Sender.hasPermission("grace.command"))
        {
            Sender.sendMessage(ChatColor.RED + "No permission.");
            return true;
        }

        if (Args.length == 0) { sendHelp(Sender); return true; }

        // Lower-casing makes subcommands case-insensitive, so "STATUS" and "status" both reach the
        // status handler.
        switch (Args[0].toLowerCase())
        {
            case "status"       -> handleStatus(Sender);
            case "player"       -> handlePlayer(Sender, Args);
            case "inspect"      -> handleInspect(Sender, Args);
            case "banhistory"   -> handleBanHistory(Sender, Args);
            case "reload"       -> handleReload(Sender);
            default             -> sendHelp(Sender);
        }

        return true;
    }

    private void handleStatus(CommandSender Sender)
    {
        Sender.sendMessage(ChatColor.GOLD + "--- Grace Status ---");
        Sender.sendMessage(ChatColor.YELLOW + "Engine: " + (Engine.isRunning()
            ? ChatColor.GREEN + "RUNNING" : ChatColor.RED + "STOPPED"));
        Sender.sendMessage(ChatColor.YELLOW + "Checks: " + ChatColor.WHITE
            + Engine.getRunner().getCheckCount() + " registered");
        Sender.sendMessage(ChatColor.YELLOW + "Tracking: " + ChatColor.WHITE
            + Engine.getStateManager().getPlayerCount() + " players");
        // The null check comes first, so an engine without an ML client reports "offline" instead
        // of throwing.
        Sender.sendMessage(ChatColor.YELLOW + "ML: " + ChatColor.WHITE
            + (Engine.getMLClient() != null && Engine.getMLClient().isConnected()
               ? "connected" : "offline"));
    }

    private void handlePlayer(CommandSender Sender, String[] Args)
    {
        if (!checkArg(Sender, Args, "player")) return;
        // Only players currently held by the state manager can match, and the first name equal
        // ignoring case wins.
        Optional<GracePlayer> PlayerOpt = Engine.getStateManager()
            .getAllPlayers().stream()
            .filter(P -> P.getName().equalsIgnoreCase(Args[1]))
            .findFirst();
        if (PlayerOpt.isEmpty())
        {
            Sender.sendMessage(ChatColor.RED + "Player not found or not tracked.");
            return;
        }
        GracePlayer Player = PlayerOpt.get();
        Sender.sendMessage(ChatColor.GOLD + "--- Player: " + Player.getName() + " ---");
        Sender.sendMessage(ChatColor.YELLOW + "Violations: "
            + ChatColor.WHITE + Player.getViolations().size());
        Sender.sendMessage(ChatColor.YELLOW + "Ping: "
            + ChatColor.WHITE + Player.getPing() + "ms");
    }

    private void handleInspect(CommandSender Sender, String[] Args)
    {
        if (!Sender.hasPermission("grace.admin"))
        {
            Sender.sendMessage(ChatColor.RED + "No permission.");
            return;
        }
        if (!checkArg(Sender, Args, "inspect")) return;
        Optional<GracePlayer> PlayerOpt = Engine.getStateManager()
            .getAllPlayers().stream()
            .filter(P -> P.getName().equalsIgnoreCase(Args[1]))
            .findFirst();
        if (PlayerOpt.isEmpty())
        {
            Sender.sendMessage(ChatColor.RED + "Player not found or not tracked.");
            return;
        }
        GracePlayer Player = PlayerOpt.get();
        List<ViolationReport> Violations = Player.getViolations();
        Sender.sendMessage(ChatColor.GOLD + "--- Inspect: " + Player.getName()
            + " (" + Violations.size() + " violations) ---");
        // Skipping size minus 10 keeps only the newest ten entries. With 25 violations it skips 15
        // and shows 16 to 25. With 4 violations max clamps the skip to 0 and all four show.
        // Confidence is scaled to a whole percent, so 0.876 prints as "88%".
        Violations.stream()
            .skip(Math.max(0, Violations.size() - 10))
            .forEach(V -> Sender.sendMessage(
                ChatColor.GRAY + V.CheckName()
                + ChatColor.DARK_GRAY + " | " + ChatColor.YELLOW + V.Tier()
                + ChatColor.DARK_GRAY + " | " + ChatColor.WHITE
                + String.format("%.0f%%", V.Evidence().Confidence() * 100)
            ));
    }

    private void handleBanHistory(CommandSender Sender, String[] Args)
    {
        if (!Sender.hasPermission("grace.admin"))
        {
            Sender.sendMessage(ChatColor.RED + "No permission.");
            return;
        }
        if (!checkArg(Sender, Args, "banhistory")) return;
        String Name = Args[1];
        // The name only locates the UUID. When several UUIDs hold a matching record, the first in
        // the map's iteration order is used.
        Optional<UUID> UuidOpt = Punishment.getBanHistory().getAll().entrySet()
            .stream()
            .filter(E -> E.getValue().stream()
                .anyMatch(R -> R.PlayerName().equalsIgnoreCase(Name)))
            .map(Map.Entry::getKey)
            .findFirst();
        if (UuidOpt.isEmpty())
        {
            Sender.sendMessage(ChatColor.RED + "No ban history found for " + Name);
            return;
        }
        // The whole history for that UUID is listed, including records stored under a different
        // player name.
        List<BanRecord> Records = Punishment.getBanHistory().getHistory(UuidOpt.get());
        Sender.sendMessage(ChatColor.GOLD + "--- Ban History: " + Name
            + " (" + Records.size() + ") ---");
        Records.forEach(R -> Sender.sendMessage(
            ChatColor.GRAY + R.formattedTime()
            + ChatColor.DARK_GRAY + " | " + ChatColor.YELLOW + R.CheckName()
            + ChatColor.DARK_GRAY + " | " + ChatColor.RED + R.Reason()
        ));
    }

    private void handleReload(CommandSender Sender)
    {
        if (!Sender.hasPermission("grace.admin"))
        {
            Sender.sendMessage(ChatColor.RED + "No permission.");
            return;
        }
        // Bukkit re-reads the plugin's config file from disk here.
        Plugin.reloadConfig();
        Sender.sendMessage(ChatColor.GREEN + "Grace config reloaded.");
    }

    /**
     * Requires at least one argument after the subcommand. Extra arguments are ignored. On failure
     * it prints a usage line built from SubCmd and returns false so the caller stops.
     */
    private boolean checkArg(CommandSender Sender, String[] Args, String SubCmd)
    {
        if (Args.length < 2)
        {
            Sender.sendMessage(ChatColor.RED + "Usage: /grace " + SubCmd + " <player>");
            return false;
        }
        return true;
    }

    private void sendHelp(CommandSender Sender)
    {
        Sender.sendMessage(ChatColor.GOLD + "--- Grace Commands ---");
        Sender.sendMessage(ChatColor.YELLOW + "/grace status" + ChatColor.GRAY + " — engine status");
        Sender.sendMessage(ChatColor.YELLOW + "/grace player <name>" + ChatColor.GRAY + " — player summary");
        Sender.sendMessage(ChatColor.YELLOW + "/grace inspect <name>" + ChatColor.GRAY + " — violation history [admin]");
        Sender.sendMessage(ChatColor.YELLOW + "/grace banhistory <name>" + ChatColor.GRAY + " — ban history [admin]");
        Sender.sendMessage(ChatColor.YELLOW + "/grace reload" + ChatColor.GRAY + " — reload config [admin]");
    }
}
