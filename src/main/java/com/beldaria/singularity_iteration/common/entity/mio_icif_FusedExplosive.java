/*
 * Base for lit charges. Each tick applies gravity, moves, damps the velocity and counts the fuse
 * down by one. At zero or below, the entity discards itself and, only on the server, calls the
 * subclass's explode. The fuse is kept in synched entity data, so clients count down too, and it
 * is saved as a short. The owner is set only by the spawning constructor and is not written to the
 * save.
 */
package com.beldaria.singularity_iteration.common.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A lit charge: it falls and slides to a stop, and when its fuse runs out it is gone and the server sets off
 * its blast.
 */
public abstract class mio_icif_FusedExplosive extends Entity implements TraceableEntity {
    /**
     * Synched fuse counter, read and written through getFuse and setFuse.
     */
    private static final EntityDataAccessor<Integer> DATA_FUSE = SynchedEntityData.defineId(mio_icif_FusedExplosive.class, EntityDataSerializers.INT);

    @Nullable
    private LivingEntity owner;

    protected mio_icif_FusedExplosive(EntityType<? extends mio_icif_FusedExplosive> type, Level level) {
        super(type, level);
        // Marks the entity as occupying its space, so blocks can't be placed into it.
        this.blocksBuilding = true;
    }

    protected mio_icif_FusedExplosive(EntityType<? extends mio_icif_FusedExplosive> type, Level level, double x, double y, double z,
                                      @Nullable LivingEntity owner, int fuse) {
        this(type, level);
        this.setPos(x, y, z);
        // The fuse is set after this(type, level), because the synched data it writes is defined
        // during the Entity constructor.
        this.setFuse(fuse);
        this.owner = owner;
    }

    /** Sets off the blast; called once, on the server, when the fuse has run out. */
    protected abstract void explode();

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Default fuse used when nothing sets one, such as for an entity made by the type factory
        // and not loaded from a save.
        builder.define(DATA_FUSE, 80);
    }

    @Override
    protected double getDefaultGravity() {
        // Downward speed added each tick by applyGravity.
        return 0.04;
    }

    @Override
    public void tick() {
        this.applyGravity();
        this.move(MoverType.SELF, this.getDeltaMovement());
        // Air drag: keeps 98% of the velocity each tick.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.98));
        if (this.verticalCollision) {
            // On the ground it slides less and stops bouncing.
            this.setDeltaMovement(this.getDeltaMovement().x * 0.7, 0.0, this.getDeltaMovement().z * 0.7);
        }
        // For example, a fuse of 50 reaches 0 on the 50th tick. A saved fuse of 0 or less fires on
        // the next tick.
        int fuse = this.getFuse() - 1;
        this.setFuse(fuse);
        if (fuse <= 0) {
            // Discarding first means the entity is already removed when explode runs; explode
            // still reads its last position.
            this.discard();
            if (!this.level().isClientSide) {
                this.explode();
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
        // Stored as a short, so fuses above 32767 would wrap. The fuses set here, 50 and 600, fit.
        compound.putShort("fuse", (short) this.getFuse());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
        // A missing tag reads as 0, so such a charge goes off on its first tick.
        this.setFuse(compound.getShort("fuse"));
    }

    @Nullable
    @Override
    public LivingEntity getOwner() {
        // Null for any charge loaded from a save, and for any charge spawned without an owner.
        return this.owner;
    }

    public void setFuse(int fuse) {
        this.entityData.set(DATA_FUSE, fuse);
    }

    public int getFuse() {
        return this.entityData.get(DATA_FUSE);
    }
}
