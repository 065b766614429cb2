// Stand-in for Minecraft's LargeFireball: a self-propelled shot; only its class is kept.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class LargeFireball extends AbstractHurtingProjectile {
    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) { super(type, level); }
}
