// Stand-in for the Bukkit API.
package org.bukkit.scheduler;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

	private ScheduledFuture<?> task;

	/** On the main thread, at 20 ticks a second. */
	public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
		task = Bukkit.server.main.scheduleAtFixedRate(this, delay * 50, period * 50, TimeUnit.MILLISECONDS);
	}

	/** Off the main thread. */
	public void runTaskAsynchronously(JavaPlugin plugin) {
		ForkJoinPool.commonPool().execute(this);
	}

	public void cancel() {
		task.cancel(false);
	}
}
