// Stand-in for the Bukkit API.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

import standin.StandInServer;

public abstract class BukkitRunnable implements Runnable {
    private boolean cancelled;

    /** Runs this after delay ticks (one at the least), then every period ticks. */
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        return ((StandInServer) plugin.getServer()).schedule(this, delay, period);
    }

    /**
     * This stub only sets a flag; Bukkit throws where the task was never scheduled.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
