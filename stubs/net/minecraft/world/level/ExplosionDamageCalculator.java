// Stand-in for Minecraft's ExplosionDamageCalculator: a blast's rules for blocks and entities (the stand-in's explosion keeps its own).
package net.minecraft.world.level;

/**
 * Empty, unlike Minecraft's, which holds blast rules.
 */
public class ExplosionDamageCalculator {
}
