// Stand-in for the Bukkit API's scheduled task: a timer that runs until it is cancelled.
package org.bukkit.scheduler;

public class BukkitTask {

    private final Runnable task;
    private final long period;
    private long nextTick;
    private boolean cancelled;

    BukkitTask(Runnable task, long firstTick, long period) {
        this.task = task;
        this.nextTick = firstTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    void runIfDue(long tick) {
        if (!cancelled && tick >= nextTick) {
            nextTick = tick + period;
            task.run();
        }
    }
}
