// Stand-in for Minecraft's Attributes: the living-entity attributes the mod changes.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    private Attributes() {}

    public static final Holder<Attribute> ARMOR = attribute("attribute.name.generic.armor", 0.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = attribute("attribute.name.generic.knockback_resistance", 0.0);
    public static final Holder<Attribute> EXPLOSION_KNOCKBACK_RESISTANCE = attribute("attribute.name.generic.explosion_knockback_resistance", 0.0);
    public static final Holder<Attribute> MAX_HEALTH = attribute("attribute.name.generic.max_health", 20.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = attribute("attribute.name.generic.attack_damage", 2.0);
    public static final Holder<Attribute> FOLLOW_RANGE = attribute("attribute.name.generic.follow_range", 32.0);
    public static final Holder<Attribute> LUCK = attribute("attribute.name.generic.luck", 0.0);
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = attribute("attribute.name.player.block_interaction_range", 4.5);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = attribute("attribute.name.player.entity_interaction_range", 3.0);
    public static final Holder<Attribute> BLOCK_BREAK_SPEED = attribute("attribute.name.player.block_break_speed", 1.0);
    public static final Holder<Attribute> SUBMERGED_MINING_SPEED = attribute("attribute.name.player.submerged_mining_speed", 0.2);
    public static final Holder<Attribute> SNEAKING_SPEED = attribute("attribute.name.player.sneaking_speed", 0.3);
    public static final Holder<Attribute> MINING_EFFICIENCY = attribute("attribute.name.player.mining_efficiency", 0.0);
    public static final Holder<Attribute> SWEEPING_DAMAGE_RATIO = attribute("attribute.name.player.sweeping_damage_ratio", 0.0);
    public static final Holder<Attribute> ATTACK_SPEED = attribute("attribute.name.generic.attack_speed", 4.0);
    public static final Holder<Attribute> FLYING_SPEED = attribute("attribute.name.generic.flying_speed", 0.4);
    public static final Holder<Attribute> MOVEMENT_EFFICIENCY = attribute("attribute.name.generic.movement_efficiency", 0.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = attribute("attribute.name.generic.movement_speed", 0.7);
    public static final Holder<Attribute> STEP_HEIGHT = attribute("attribute.name.generic.step_height", 0.6);
    public static final Holder<Attribute> WATER_MOVEMENT_EFFICIENCY = attribute("attribute.name.generic.water_movement_efficiency", 0.0);

    /**
     * Each attribute is a bare Attribute with no bounds in a direct holder outside any registry;
     * Minecraft registers every one as a RangedAttribute with a minimum and maximum and hands out
     * registry reference holders.
     */
    private static Holder<Attribute> attribute(String id, double def) {
        return new Holder.Direct<>(new Attribute(id, def));
    }
}
