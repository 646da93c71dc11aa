// Stand-in for the Paper API (org.bukkit), written for GraceAC's stand-in server: not Paper's code.
package org.bukkit.command;

// The console or a player.
public interface CommandSender {

    void sendMessage(String Message);

    boolean hasPermission(String Permission);
}
