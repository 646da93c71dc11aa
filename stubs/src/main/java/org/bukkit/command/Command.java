// Stand-in for the Paper API (org.bukkit), written for GraceAC's stand-in server: not Paper's code.
package org.bukkit.command;

// A command that plugin.yml names, run by the executor that the plugin sets.
public class Command {

    private CommandExecutor Executor;

    public void setExecutor(CommandExecutor Executor) {
        this.Executor = Executor;
    }

    public boolean execute(CommandSender Sender, String Label, String[] Args) {
        return Executor != null && Executor.onCommand(Sender, this, Label, Args);
    }
}
