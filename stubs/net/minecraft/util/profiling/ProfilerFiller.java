// Stand-in for Minecraft's ProfilerFiller: accepts profiler sections and records nothing.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    default void push(String name) {}
    default void pop() {}
}
