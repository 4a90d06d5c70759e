// Stand-in for Minecraft 1.20.1's BlockableEventLoop: tasks from other threads wait for the game thread.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

public abstract class BlockableEventLoop implements Executor {
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();
    protected volatile Thread thread;

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    /** Runs at once on the game thread, else queues for it. */
    @Override
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else pendingRunnables.add(task);
    }

    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        return CompletableFuture.supplyAsync(task, pendingRunnables::add);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = pendingRunnables.poll()) != null) task.run();
    }
}
