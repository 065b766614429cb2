// Stand-in for Minecraft's TickTask: work queued on the server for after a given tick.
package net.minecraft.server;

public record TickTask(int tick, Runnable task) implements Runnable {
    @Override public void run() { task.run(); }
}
