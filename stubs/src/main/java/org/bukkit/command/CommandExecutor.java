// Stand-in for the Paper API (org.bukkit), written for GraceAC's stand-in server: not Paper's code.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender Sender, Command Cmd, String Label, String[] Args);
}
