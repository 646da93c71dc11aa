// Stand-in for the Paper API (org.bukkit), written for GraceAC's stand-in server: not Paper's code.
package org.bukkit.scheduler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.plugin.java.JavaPlugin;

// Tasks wait for the next tick, which the console thread runs.
public class BukkitScheduler {

    private final Queue<Runnable> Pending = new ConcurrentLinkedQueue<>();

    public void runTask(JavaPlugin Plugin, Runnable Task) {
        Pending.add(Task);
    }

    // one tick: run what is waiting
    public void runPending() {
        Runnable Task;
        while ((Task = Pending.poll()) != null) Task.run();
    }
}
