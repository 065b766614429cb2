// Stand-in for NeoForge's NeoForgeMod: the attributes NeoForge adds.
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class NeoForgeMod {
    private NeoForgeMod() {}

    public static final Holder<Attribute> SWIM_SPEED = new Holder.Direct<>(new Attribute("neoforge.swim_speed", 1.0));
}
