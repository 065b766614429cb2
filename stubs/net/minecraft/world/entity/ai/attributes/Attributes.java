// Stand-in for Minecraft's Attributes: the living-entity attributes the mod changes.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    private Attributes() {}

    public static final Holder<Attribute> ARMOR = attribute("attribute.name.generic.armor", 0.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = attribute("attribute.name.generic.knockback_resistance", 0.0);
    public static final Holder<Attribute> EXPLOSION_KNOCKBACK_RESISTANCE = attribute("attribute.name.generic.explosion_knockback_resistance", 0.0);
    public static final Holder<Attribute> MAX_HEALTH = attribute("attribute.name.generic.max_health", 20.0);

    private static Holder<Attribute> attribute(String id, double def) {
        return new Holder.Direct<>(new Attribute(id, def));
    }
}
