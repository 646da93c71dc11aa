// Stand-in for the Paper API (org.bukkit), written for GraceAC's stand-in server: not Paper's code.
package org.bukkit;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

// Static access to the one running server.
public final class Bukkit {

    private static Server Current;

    private Bukkit() {
    }

    /**
     * A second call replaces it; Bukkit's throws.
     */
    public static void setServer(Server Server) {
        Current = Server;
    }

    public static Server getServer() {
        return Current;
    }

    public static Player getPlayer(UUID Id) {
        return Current.getPlayer(Id);
    }

    public static BukkitScheduler getScheduler() {
        return Current.getScheduler();
    }

    public static boolean dispatchCommand(CommandSender Sender, String CommandLine) {
        return Current.dispatchCommand(Sender, CommandLine);
    }

    public static CommandSender getConsoleSender() {
        return Current.getConsoleSender();
    }
}
