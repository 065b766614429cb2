/*
 * Models a sticky explosive that falls under gravity with drag until its first collision in any
 * direction, then freezes in place. Its fuse, stuck and remote flags live in synced entity data,
 * so the server and clients see the same values, and they are written to and read back from saved
 * data. A non-remote charge counts its fuse down each tick and explodes on the server when the
 * fuse reaches zero. A remote charge has no countdown and goes off only when detonate() is called.
 */
package com.beldaria.singularity_iteration.common.entity.dynamite;

import com.beldaria.singularity_iteration.common.entity.mio_icif_entities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class mio_icif_sticky_dynamite_entity extends Entity implements TraceableEntity {
	/**
	 * Ticks left before a non-remote charge explodes, synced so both sides count the same fuse.
	 */
	private static final EntityDataAccessor<Integer> DATA_FUSE = SynchedEntityData.defineId(mio_icif_sticky_dynamite_entity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Boolean> DATA_STUCK = SynchedEntityData.defineId(mio_icif_sticky_dynamite_entity.class, EntityDataSerializers.BOOLEAN);
	private static final EntityDataAccessor<Boolean> DATA_REMOTE = SynchedEntityData.defineId(mio_icif_sticky_dynamite_entity.class, EntityDataSerializers.BOOLEAN);

	/**
	 * 50 ticks is about 2.5 seconds at the standard 20 ticks per second.
	 */
	private static final int DEFAULT_FUSE = 50;
	private static final float EXPLOSION_POWER = 2.0F;
	/**
	 * Kept only in memory and never saved, so this is null after the entity is reloaded from disk.
	 */
	@Nullable
	private LivingEntity owner;

	public mio_icif_sticky_dynamite_entity(
			EntityType<? extends mio_icif_sticky_dynamite_entity> entityType, Level level
	) {
		super(entityType, level);
		// Makes the entity obstruct block placement in the space it occupies.
		this.blocksBuilding = true;
	}

	public mio_icif_sticky_dynamite_entity(
			Level level,
			double x,
			double y,
			double z,
			@Nullable LivingEntity owner,
			boolean remote
	) {
		// Resolves the registered entity type, then overwrites the fuse and remote defaults set in
		// defineSynchedData.
		this(mio_icif_entities.STICKY_DYNAMITE_ENTITY.get(), level);
		this.setPos(x, y, z);
		this.setFuse(DEFAULT_FUSE);
		this.setRemote(remote);
		this.owner = owner;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(DATA_FUSE, DEFAULT_FUSE);
		builder.define(DATA_STUCK, false);
		builder.define(DATA_REMOTE, false);
	}

	@Override
	protected MovementEmission getMovementEmission() {
		return MovementEmission.NONE;
	}

	@Override
	public boolean isPickable() {
		return !this.isRemoved();
	}

	@Override
	protected double getDefaultGravity() {
		// Gravity 0.04 applies only while loose; a stuck charge skips movement in tick and gets no
		// pull here either.
		return this.isStuck() ? 0.0 : 0.04;
	}

	@Override
	public void tick() {
		// Example: starting velocity y = -0.5 becomes -0.54 after gravity, moves, then scales by
		// 0.98 to -0.5292; on landing, verticalCollision sets stuck and zeroes the velocity.
		if (!this.isStuck()) {
			this.applyGravity();
			this.move(MoverType.SELF, this.getDeltaMovement());
			this.setDeltaMovement(this.getDeltaMovement().scale(0.98));
			if (this.horizontalCollision || this.verticalCollision) {
				this.setStuck(true);
				this.setDeltaMovement(Vec3.ZERO);
			}
		}

		if (!this.isRemote()) {
			// Example: with fuse 50, the 50th tick brings it to 0 and triggers the explosion.
			int fuse = this.getFuse() - 1;
			this.setFuse(fuse);
			if (fuse <= 0) {
				// Both sides discard the entity, but only the server creates the explosion; return
				// skips the particle and fluid steps for a removed entity.
				this.discard();
				if (!this.level().isClientSide) {
					this.explode();
				}
				return;
			}
		}

		// Runs even when stuck, so fluid state stays updated.
		this.updateInWaterStateAndDoFluidPushing();
		if (this.level().isClientSide) {
			this.level().addParticle(ParticleTypes.SMOKE, this.getX(), this.getY() + 0.3, this.getZ(), 0.0, 0.0, 0.0);
		}
	}

	/**
	 * Ignores both the fuse and the remote flag; on a client this only removes the local copy.
	 */
	public void detonate() {
		this.discard();
		if (!this.level().isClientSide) {
			this.explode();
		}
	}

	protected void explode() {
		// Centres the blast at 1/16 of the entity's height, with no custom damage calculator, no
		// fire, and TNT-style block interaction.
		this.level().explode(
				this,
				Explosion.getDefaultDamageSource(this.level(), this),
				null,
				this.getX(),
				this.getY(0.0625),
				this.getZ(),
				EXPLOSION_POWER,
				false,
				Level.ExplosionInteraction.TNT
		);
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag compound) {
		// The fuse is stored as a short, so it must fit in 16 bits to survive a save.
		compound.putShort("fuse", (short) this.getFuse());
		compound.putBoolean("stuck", this.isStuck());
		compound.putBoolean("remote", this.isRemote());
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag compound) {
		// A missing key reads as 0, so a non-remote charge without a saved fuse explodes on its
		// next tick.
		this.setFuse(compound.getShort("fuse"));
		this.setStuck(compound.getBoolean("stuck"));
		this.setRemote(compound.getBoolean("remote"));
	}

	/**
	 * Null when the entity was built through the type-only constructor or loaded from disk.
	 */
	@Nullable
	@Override
	public LivingEntity getOwner() {
		return this.owner;
	}

	public void setFuse(int fuse) {
		this.entityData.set(DATA_FUSE, fuse);
	}

	public int getFuse() {
		return this.entityData.get(DATA_FUSE);
	}

	public void setStuck(boolean stuck) {
		this.entityData.set(DATA_STUCK, stuck);
	}

	public boolean isStuck() {
		return this.entityData.get(DATA_STUCK);
	}

	public void setRemote(boolean remote) {
		this.entityData.set(DATA_REMOTE, remote);
	}

	public boolean isRemote() {
		return this.entityData.get(DATA_REMOTE);
	}
}
