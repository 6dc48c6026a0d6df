// Stand-in for the Bukkit API's scheduler: timers counted in ticks, which pass only when the
// stand-in Server is told to let them pass.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask timer = new BukkitTask(task, currentTick + delay, period);
        tasks.add(timer);
        return timer;
    }

    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            for (int t = 0; t < tasks.size(); t++) {
                tasks.get(t).runIfDue(currentTick);
            }
        }
    }
}
