/*
 * A fused explosive with a 600-tick fuse. Its blast radius is taken from the NuclearBlastProfile
 * calculated for power 500 with a second argument of 1.0. If that profile reports itself disabled,
 * no explosion happens.
 */
package com.beldaria.singularity_iteration.common.entity;

import com.beldaria.singularity_iteration.core.runtime.reactor.NuclearBlastProfile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A lit nuke: a 30-second fuse, then a nuclear blast sized by {@link NuclearBlastProfile} (power 500, radius 40).
 */
public class mio_icif_Entity_Nuke_Primed extends mio_icif_FusedExplosive {
    /**
     * 600 ticks is 30 seconds at 20 ticks per second.
     */
    private static final int DEFAULT_FUSE = 600;
    private static final float BLAST_POWER = 500.0F;

    public mio_icif_Entity_Nuke_Primed(EntityType<? extends mio_icif_Entity_Nuke_Primed> type, Level level) {
        super(type, level);
    }

    public mio_icif_Entity_Nuke_Primed(Level level, double x, double y, double z, @Nullable LivingEntity owner) {
        super(mio_icif_entities.NUKE_PRIMED.get(), level, x, y, z, owner, DEFAULT_FUSE);
    }

    @Override
    protected void explode() {
        NuclearBlastProfile blast = NuclearBlastProfile.calculate(BLAST_POWER, 1.0D);
        // By the time this runs, tick has already discarded the entity. So a disabled profile
        // means the nuke simply vanishes.
        if (blast.disabled()) return;
        // The explosion is centred at half the entity's height, with the profile's radius as its
        // power and BLOCK interaction for terrain.
        this.level().explode(this, this.getX(), this.getY(0.5), this.getZ(), blast.radius(), Level.ExplosionInteraction.BLOCK);
    }
}
