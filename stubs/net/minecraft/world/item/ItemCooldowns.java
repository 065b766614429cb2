// Stand-in for Minecraft's ItemCooldowns: the items a player may not use until their cooldown has run out, counted in the player's ticks.
package net.minecraft.world.item;

public class ItemCooldowns {
    private final java.util.Map<Item, Integer> ends = new java.util.HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) { return ends.getOrDefault(item, 0) > tickCount; }
    public void addCooldown(Item item, int ticks) { ends.put(item, tickCount + ticks); }

    /** One of the player's ticks: the cooldowns run on, and those run out are forgotten. */
    public void tick() {
        tickCount++;
        ends.values().removeIf(end -> end <= tickCount);
    }
}
