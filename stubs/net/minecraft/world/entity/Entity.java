// Stand-in for Minecraft's Entity: identity, level, position, motion, look direction, invulnerability and glowing, sneaking, tracked data, bounding box and how far it is drawn, fall distance, data attachments, gravity and whole-block collision, the per-tick hook; removal reasons, tags, passengers, interaction and the hooks a mob overrides.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId;
    private final EntityType<?> type;
    /**
     * A plain static counter; the game counts with an atomic integer.
     */
    private int id = ++nextId;
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float xRot, yRot;
    private boolean removed;
    private boolean invulnerable;
    private boolean glowing;
    public int tickCount;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        var data = new net.minecraft.network.syncher.SynchedEntityData.Builder(this);
        defineSynchedData(data);
        entityData = data.build();
    }

    protected final net.minecraft.network.syncher.SynchedEntityData entityData;
    protected boolean blocksBuilding;
    public boolean horizontalCollision, verticalCollision;

    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {}
    protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {}
    protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {}

    public enum MovementEmission { NONE, ALL }
    protected MovementEmission getMovementEmission() { return MovementEmission.ALL; }
    public boolean isPickable() { return false; }

    /** The eyes stand at 0.85 of the type's height. */
    public Vec3 getEyePosition() { return position.add(0, type.getHeight() * 0.85, 0); }
    /** Between last tick's position and this one's, by the partial tick. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick, zo + (getZ() - zo) * partialTick);
    }
    public Vec3 getEyePosition(float partialTick) { return getPosition(partialTick).add(0, type.getHeight() * 0.85, 0); }

    /** The unit vector of the look, from the pitch and yaw. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** A hit: a living entity loses the health; any other entity takes no harm. False when nothing landed. */
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (isInvulnerable() || !(this instanceof LivingEntity living) || !living.isAlive()) return false;
        living.setHealth(living.getHealth() - amount);
        return true;
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() { return new net.minecraft.world.damagesource.DamageSources(); }

    /** The height above the feet at the given fraction of the type's height. */
    public double getY(double scale) { return position.y + type.getHeight() * scale; }

    protected double getDefaultGravity() { return 0.0; }
    public double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }
    protected void applyGravity() { if (getGravity() != 0.0) deltaMovement = deltaMovement.add(0, -getGravity(), 0); }

    /** The block under the feet whose friction moves the entity. */
    public BlockPos getBlockPosBelowThatAffectsMyMovement() { return BlockPos.containing(getX(), getY() - 0.5000001, getZ()); }
    public int getBlockX() { return (int) Math.floor(getX()); }
    public int getBlockY() { return (int) Math.floor(getY()); }
    public int getBlockZ() { return (int) Math.floor(getZ()); }
    public boolean isInWater() { return level.getFluidState(blockPosition()).is(net.minecraft.tags.FluidTags.WATER); }
    public boolean isInLava() { return level.getFluidState(blockPosition()).is(net.minecraft.tags.FluidTags.LAVA); }

    /** Whether the entity stands in water (the stand-in pushes nothing). */
    public boolean updateInWaterStateAndDoFluidPushing() {
        return level.getFluidState(blockPosition()).is(net.minecraft.tags.FluidTags.WATER);
    }

    /**
     * Moves by the motion one axis at a time (up/down, then x, then z); an axis that would take the entity's feet into a block
     * with collision stops there, a fall landing on top of the block.
     */
    public void move(MoverType type, Vec3 motion) {
        horizontalCollision = verticalCollision = false;
        Vec3 at = position;
        for (int axis : new int[] {1, 0, 2}) {
            double d = axis == 0 ? motion.x : axis == 1 ? motion.y : motion.z;
            if (d == 0) continue;
            Vec3 next = at.add(axis == 0 ? d : 0, axis == 1 ? d : 0, axis == 2 ? d : 0);
            BlockPos pos = new BlockPos((int) Math.floor(next.x), (int) Math.floor(next.y), (int) Math.floor(next.z));
            if (!level.getBlockState(pos).isCollisionShapeFullBlock(level, pos)) {
                at = next;
            } else if (axis == 1) {
                verticalCollision = true;
                if (d < 0) at = new Vec3(at.x, pos.getY() + 1, at.z);
            } else {
                horizontalCollision = true;
            }
        }
        position = at;
    }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    /** The client takes the id the server gave the entity. */
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public Vec3 position() { return position; }
    /** The box height: a whole block, as the stand-in collides by whole blocks. */
    public float getBbHeight() { return 1.0F; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public net.minecraft.world.level.ChunkPos chunkPosition() {
        return new net.minecraft.world.level.ChunkPos(blockPosition().getX() >> 4, blockPosition().getZ() >> 4);
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(position.x), (int) Math.floor(position.y), (int) Math.floor(position.z));
    }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean hasGlowingTag() { return glowing; }
    public void setGlowingTag(boolean glowing) { this.glowing = glowing; }

    public double distanceToSqr(net.minecraft.world.phys.Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.getX(), other.getY(), other.getZ()); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** The horizontal facing of the yaw. */
    public net.minecraft.core.Direction getDirection() {
        net.minecraft.core.Direction[] byYaw = {net.minecraft.core.Direction.SOUTH, net.minecraft.core.Direction.WEST,
                net.minecraft.core.Direction.NORTH, net.minecraft.core.Direction.EAST};
        return byYaw[Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4)];
    }
    public void setXRot(float pitch) { xRot = pitch; }
    public void setYRot(float yaw) { yRot = yaw; }

    /** The axis direction of the look: up or down when the pitch is steep, else the horizontal facing of the yaw. */
    public net.minecraft.core.Direction getNearestViewDirection() {
        if (xRot <= -45F) return net.minecraft.core.Direction.UP;
        if (xRot >= 45F) return net.minecraft.core.Direction.DOWN;
        net.minecraft.core.Direction[] byYaw = {net.minecraft.core.Direction.SOUTH, net.minecraft.core.Direction.WEST,
                net.minecraft.core.Direction.NORTH, net.minecraft.core.Direction.EAST};
        return byYaw[Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4)];
    }

    public net.minecraft.server.MinecraftServer getServer() {
        return level instanceof net.minecraft.server.level.ServerLevel server ? server.getServer() : null;
    }

    private boolean shiftKeyDown;
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }
    public void discard() { remove(RemovalReason.DISCARDED); }

    public void tick() {
        yRotO = getYRot();
        xo = getX();
        yo = getY();
        zo = getZ();
        tickCount++;
        if (vehicle != null) {
            Vec3 at = vehicle.position().add(vehicle.getPassengerAttachmentPoint(this, null, 1.0F));
            setPos(at.x, at.y, at.z);
        }
    }

    // The wingman's part: removal reasons, tags, passengers, silence, the previous position and the hooks a mob overrides.
    public double xo, yo, zo;
    public float yRotO;
    private RemovalReason removalReason;
    private final java.util.Set<String> tags = new java.util.HashSet<>();
    private final java.util.List<Entity> passengers = new java.util.ArrayList<>();
    private Entity vehicle;
    private boolean silent;

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }

    /** Leaves the level for the reason: the riders get off, and the entity hears it left. */
    public void remove(RemovalReason reason) {
        if (removed) return;
        removed = true;
        removalReason = reason;
        ejectPassengers();
        // Every reason drops the vehicle here; the game leaves it only for reasons that destroy
        // the entity.
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
        onRemovedFromLevel();
    }

    public RemovalReason getRemovalReason() { return removalReason; }

    /** Called once the entity is in its level. */
    public void onAddedToLevel() {}

    /** Called once the entity has left its level. */
    public void onRemovedFromLevel() {}

    public java.util.Set<String> getTags() { return tags; }

    /** The entity's name: its type's translated name. */
    public net.minecraft.network.chat.Component getDisplayName() {
        net.minecraft.resources.ResourceLocation id = EntityType.getKey(type);
        // No custom name, team colour or hover text, unlike the game's.
        return net.minecraft.network.chat.Component.translatable(id == null ? String.valueOf(type) : "entity." + id.getNamespace() + "." + id.getPath());
    }
    public boolean addTag(String tag) { return tags.add(tag); }

    public boolean isSilent() { return silent; }
    /** A sound at the entity, unless it is silent; the stand-in plays no sound. */
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {}
    public void setSilent(boolean silent) { this.silent = silent; }

    /** The server moves its entities; a client only those it controls. */
    public boolean isControlledByLocalInstance() { return !level.isClientSide; }

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    /** A player's use of a hand on the entity; a plain entity does nothing with it. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }
    public boolean isCrouching() { return isShiftKeyDown(); }
    public boolean isPushable() { return false; }
    public boolean canUsePortal(boolean allowPassengers) { return true; }

    /** No fall is counted by the stand-in's whole-block movement; the hooks stay for mobs to override. */
    public boolean causeFallDamage(float distance, float multiplier, net.minecraft.world.damagesource.DamageSource source) { return false; }
    protected void checkFallDamage(double y, boolean onGround, net.minecraft.world.level.block.state.BlockState state, BlockPos pos) {}

    public java.util.List<Entity> getPassengers() { return java.util.List.copyOf(passengers); }
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public Entity getVehicle() { return vehicle; }
    public LivingEntity getControllingPassenger() { return null; }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }

    /** Where a rider sits, from the vehicle's feet: on top of it. */
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0, getBbHeight(), 0);
    }

    /** Gets on the vehicle if it takes the rider (or when forced), off any other first. */
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle || !force && !vehicle.canAddPassenger(this)) return false;
        if (this.vehicle != null) this.vehicle.passengers.remove(this);
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void ejectPassengers() {
        for (Entity e : getPassengers()) e.vehicle = null;
        passengers.clear();
    }

    /** The stack dropped as an item entity at the feet; null for an empty stack. */
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.item.ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide) return null;
        var item = new net.minecraft.world.entity.item.ItemEntity(level, getX(), getY(), getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    /** The box the type's width and height make around the feet. */
    public net.minecraft.world.phys.AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new net.minecraft.world.phys.AABB(getX() - w, getY(), getZ() - w, getX() + w, getY() + getBbHeight(), getZ() + w);
    }
    public float getBbWidth() { return type.getWidth(); }

    /** Near enough to the camera to be drawn: within 64 times the box's mean edge, as at the default view scale. */
    public boolean shouldRender(double camX, double camY, double camZ) {
        net.minecraft.world.phys.AABB box = getBoundingBox();
        double size = (box.maxX - box.minX + box.maxY - box.minY + box.maxZ - box.minZ) / 3.0;
        if (Double.isNaN(size)) size = 1.0;
        size *= 64.0;
        double dx = getX() - camX, dy = getY() - camY, dz = getZ() - camZ;
        return dx * dx + dy * dy + dz * dz < size * size;
    }
    public float getEyeHeight() { return (float) (getEyePosition().y - getY()); }
    public double getEyeY() { return getEyePosition().y; }
    private boolean invisible;
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }
    public void moveTo(double x, double y, double z, float yaw, float pitch) { setPos(x, y, z); setYRot(yaw); setXRot(pitch); }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public Vec3 getViewVector(float partialTick) { return getLookAngle(); }
    public double distanceTo(Entity other) { return Math.sqrt(distanceToSqr(other)); }

    public float fallDistance;
    public boolean hurtMarked;
    private boolean noGravity;
    private int ticksFrozen;
    public void resetFallDistance() { fallDistance = 0F; }
    /** Standing on a block with collision right below the feet. */
    public boolean onGround() {
        BlockPos below = BlockPos.containing(getX(), getY() - 0.01, getZ());
        return level.getBlockState(below).isCollisionShapeFullBlock(level, below);
    }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    /**
     * Always false here, even while riding; the game's is true whenever there is a vehicle.
     */
    public boolean isPassenger() { return false; }
    private final net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create();
    public net.minecraft.util.RandomSource getRandom() { return random; }
    /** A random point of the entity's box: x and z within scale of the half-width, y over the height. */
    public double getRandomX(double scale) { return getX() + (2.0 * random.nextDouble() - 1.0) * type.getWidth() / 2 * scale; }
    public double getRandomY() { return getY() + type.getHeight() * random.nextDouble(); }
    public double getRandomZ(double scale) { return getZ() + (2.0 * random.nextDouble() - 1.0) * type.getWidth() / 2 * scale; }
    public net.minecraft.network.chat.Component getName() { return getDisplayName(); }
    private boolean sprinting;
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isSpectator() { return false; }
    public int getTicksFrozen() { return ticksFrozen; }
    public void setTicksFrozen(int ticks) { ticksFrozen = ticks; }
    /**
     * Sets hurtMarked here; the game's push sets hasImpulse instead.
     */
    public void push(double x, double y, double z) { deltaMovement = deltaMovement.add(x, y, z); hurtMarked = true; }
    /** On one team: the stand-in has no teams, so only an entity is allied to itself. */
    public boolean isAlliedTo(Entity other) { return other == this; }

    // Data attachments (NeoForge's IAttachmentHolder): one value per type, made by the type's default on first getData.
    private final java.util.Map<net.neoforged.neoforge.attachment.AttachmentType<?>, Object> attachments = new java.util.HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getData(net.neoforged.neoforge.attachment.AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.create(this));
    }
    public <T> T getData(java.util.function.Supplier<net.neoforged.neoforge.attachment.AttachmentType<T>> type) { return getData(type.get()); }
    @SuppressWarnings("unchecked")
    public <T> T getExistingDataOrNull(net.neoforged.neoforge.attachment.AttachmentType<T> type) { return (T) attachments.get(type); }
    public <T> T getExistingDataOrNull(java.util.function.Supplier<net.neoforged.neoforge.attachment.AttachmentType<T>> type) {
        return getExistingDataOrNull(type.get());
    }
    public <T> java.util.Optional<T> getExistingData(java.util.function.Supplier<net.neoforged.neoforge.attachment.AttachmentType<T>> type) {
        return java.util.Optional.ofNullable(getExistingDataOrNull(type.get()));
    }
    public boolean hasData(java.util.function.Supplier<? extends net.neoforged.neoforge.attachment.AttachmentType<?>> type) {
        return attachments.containsKey(type.get());
    }
}
