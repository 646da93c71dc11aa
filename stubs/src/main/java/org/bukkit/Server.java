// Stand-in for the Paper API (org.bukkit), written for GraceAC's stand-in server: not Paper's code.
package org.bukkit;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

// The server's state: online players, ban list, water blocks, plugin commands, listeners and scheduler.
// What it shows a player or the console, and what happens to players, prints on Out.
public class Server {

    private final PrintStream          Out;
    private final PluginManager        Plugins   = new PluginManager(this);
    private final BukkitScheduler      Scheduler = new BukkitScheduler();
    private final Map<String, Player>  Online    = new LinkedHashMap<>();  // by lower-case name
    private final Map<String, String>  Bans      = new HashMap<>();        // lower-case name -> reason
    private final Map<String, Command> Commands  = new HashMap<>();
    private final Set<String>          Water     = new HashSet<>();        // "x y z" of each water block

    private final CommandSender Console = new CommandSender() {
        @Override public void sendMessage(String Message)        { print("[console] " + Message); }
        @Override public boolean hasPermission(String Permission) { return true; }
    };

    public Server(PrintStream Out) {
        this.Out = Out;
    }

    public PluginManager   getPluginManager() { return Plugins; }
    public BukkitScheduler getScheduler()     { return Scheduler; }
    public CommandSender   getConsoleSender() { return Console; }

    public Player getPlayer(UUID Id) {
        return Online.values().stream().filter(P -> P.getUniqueId().equals(Id)).findFirst().orElse(null);
    }

    public Player getPlayerExact(String Name) {
        return Online.get(Name.toLowerCase());
    }

    // one line on the console, colour codes left out
    public void print(String Line) {
        Out.println(Line.replaceAll("\u00A7.", ""));
    }

    // a water block where the console's water line places one; every other block is dry
    public void setWater(int X, int Y, int Z) {
        Water.add(X + " " + Y + " " + Z);
    }

    public boolean isWater(int X, int Y, int Z) {
        return Water.contains(X + " " + Y + " " + Z);
    }

    // a command that plugin.yml names
    public void registerCommand(String Name) {
        Commands.put(Name.toLowerCase(), new Command());
    }

    public Command getCommand(String Name) {
        return Commands.get(Name.toLowerCase());
    }

    // a player joins, standing on the ground at 0 64 0 — refused if banned
    public Player join(String Name) {
        String Reason = Bans.get(Name.toLowerCase());
        if (Reason != null) {
            print(Name + " is banned and cannot join: " + Reason);
            return null;
        }
        Player Joined = new Player(this, Name);
        Online.put(Name.toLowerCase(), Joined);
        print(Name + " joined (" + Joined.getUniqueId() + ")");
        Plugins.callEvent(new PlayerJoinEvent(Joined));
        return Joined;
    }

    // the player leaves — left, kicked or banned — and the quit event fires
    public void quit(Player Leaving, String How) {
        if (Online.remove(Leaving.getName().toLowerCase()) == null) return;
        print(Leaving.getName() + " " + How);
        Plugins.callEvent(new PlayerQuitEvent(Leaving));
    }

    // the server's own ban, or a command that a plugin registered
    public boolean dispatchCommand(CommandSender Sender, String CommandLine) {
        String[] Words = CommandLine.trim().split("\\s+");
        String[] Args  = Arrays.copyOfRange(Words, 1, Words.length);
        // A ban with no reason stores an empty one; vanilla's ban gives a default reason.
        if (Words[0].equalsIgnoreCase("ban") && Args.length > 0 && Sender.hasPermission("minecraft.command.ban")) {
            ban(Args[0], String.join(" ", Arrays.copyOfRange(Args, 1, Args.length)));
            return true;
        }
        Command Target = getCommand(Words[0]);
        if (Target == null) {
            Sender.sendMessage("Unknown command: " + Words[0]);
            return false;
        }
        // A command that throws gives a message and false here; Bukkit wraps the exception in a
        // CommandException and throws it.
        try {
            return Target.execute(Sender, Words[0], Args);
        } catch (RuntimeException Ex) {
            Sender.sendMessage("An internal error occurred running " + Words[0] + ": " + Ex);
            return false;
        }
    }

    private void ban(String Name, String Reason) {
        Bans.put(Name.toLowerCase(), Reason);
        print(Name + " was banned: " + Reason);
        Player Banned = getPlayerExact(Name);
        if (Banned != null) Banned.kickPlayer(Reason);
    }
}
