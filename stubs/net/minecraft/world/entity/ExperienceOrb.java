// Stand-in for Minecraft's ExperienceOrb: an orb holding experience points, dropped into the world.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private final int value;

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    public int getValue() { return value; }

    /**
     * One orb gets it all; Minecraft splits it over several orbs.
     */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, amount));
    }
}
