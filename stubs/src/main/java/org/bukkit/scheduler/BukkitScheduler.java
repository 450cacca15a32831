/* Stand-in for the Bukkit server: its scheduler, which runs tasks on the tick thread when their tick comes. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private static final class Task {
        final int id;
        final Runnable runnable;
        final long period;
        long nextTick;

        Task(int id, Runnable runnable, long nextTick, long period) {
            this.id = id;
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }
    }

    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int lastId = 0;
    private long currentTick = 0;
    private volatile Thread tickThread;

    /**
     * @return the task id; a period of 0 or less runs the task once.
     */
    public synchronized int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.put(++lastId, new Task(lastId, task, currentTick + Math.max(1, delay), period));
        return lastId;
    }

    /**
     * Runs the task on the next tick; safe from any thread.
     */
    public int runTask(JavaPlugin plugin, Runnable task) {
        return scheduleSyncRepeatingTask(plugin, task, 1, 0);
    }

    public synchronized void cancelTask(int id) {
        tasks.remove(id);
    }

    /**
     * One tick of the server: runs each task whose tick has come on the calling thread, which
     * becomes the tick thread.
     */
    public void tick() {
        tickThread = Thread.currentThread();
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : tasks.values())
                if (task.nextTick <= currentTick)
                    due.add(task);
        }
        for (Task task : due) {
            synchronized (this) {
                // A task run earlier in this tick may have cancelled this one.
                if (tasks.get(task.id) != task)
                    continue;
                if (task.period > 0)
                    task.nextTick = currentTick + task.period;
                else
                    tasks.remove(task.id);
            }
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isTickThread() {
        return Thread.currentThread() == tickThread;
    }
}
