package com.beldaria.singularity_iteration.common.armory;

import com.beldaria.singularity_iteration.common.Singularity_Iteration;
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_electric_plasma_gun;
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_nanosaber;
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_rocket_launcher;
import com.beldaria.singularity_iteration.common.item.tools.mio_icif_tool_elc;
import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SuitEnergyPool;
import com.beldaria.singularity_iteration.common.suit.core.LegacyArmor;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumConfig;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumSynergies;
import com.beldaria.singularity_iteration.core.api.MioIcifAPI;
import com.beldaria.singularity_iteration.core.api.item.IItemAPI;
import com.beldaria.singularity_iteration.core.api.item.IWeaponItem;
import com.beldaria.singularity_iteration.core.runtime.energy.CustomEUEnergyStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.Tags;

import org.jetbrains.annotations.Nullable;

/**
 * A Wingman: a flying drone that wears a suit set taken from an Armory and fights beside its owner.
 * When it is done, it flies home and hands the set back to the Armory.
 */
public class WingmanEntity extends Mob {
    /** Upkeep drawn every second, EU. */
    public static final long UPKEEP_EU = 160L;
    /** Cost of one fulton catch, EU, paid by the Armory. */
    public static final long FULTON_EU = 4000L;
    /** Seconds the upkeep may go unpaid before the Wingman flies home. */
    public static final int LOW_POWER_LIMIT = 5;

    /** Entity types a fulton may never catch, on top of the boss tag. */
    public static final TagKey<EntityType<?>> FULTON_IMMUNE = TagKey.create(Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("mio_icif", "wingman/fulton_immune"));

    public static final byte ACTIVE = 0;
    public static final byte RETURNING = 1;
    /** Fulton lift: the Wingman has caught a passenger and is climbing with it. */
    public static final byte LIFTING = 2;

    private static final double CRUISE = 0.9;
    private static final double COMBAT = 1.15;
    private static final double ACCEL = 0.14;
    private static final double SCAN_RANGE = 24.0;
    private static final double LEASH = 28.0;
    private static final double CATCH_UP = 64.0;

    private static final EntityDataAccessor<Byte> DATA_MODE =
            SynchedEntityData.defineId(WingmanEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(WingmanEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Integer> DATA_TARGET =
            SynchedEntityData.defineId(WingmanEntity.class, EntityDataSerializers.INT);
    /** Counted up once per shot fired, so the clients can tell when a shot leaves the hull. */
    private static final EntityDataAccessor<Integer> DATA_SHOTS =
            SynchedEntityData.defineId(WingmanEntity.class, EntityDataSerializers.INT);
    /** Counted up once per boost, so every client can show it. */
    private static final EntityDataAccessor<Integer> DATA_BOOSTS =
            SynchedEntityData.defineId(WingmanEntity.class, EntityDataSerializers.INT);
    /** Set while the drone stands on the ground. */
    private static final EntityDataAccessor<Boolean> DATA_LANDED =
            SynchedEntityData.defineId(WingmanEntity.class, EntityDataSerializers.BOOLEAN);
    /** Which blade stroke fired — (count &lt;&lt; 2) | kind, so a repeat of the same stroke still reads. */
    private static final EntityDataAccessor<Integer> DATA_SLASH =
            SynchedEntityData.defineId(WingmanEntity.class, EntityDataSerializers.INT);

    /** {@code kind} values of the slash stroke, for rendering. */
    public static final int SLASH_COMBO = 0;
    public static final int SLASH_DASH = 1;
    public static final int SLASH_ARTS = 2;

    @Nullable
    private UUID owner;
    @Nullable
    private GlobalPos armory;
    private int set;
    /** The {@linkplain WingmanSorties sortie} this hull belongs to; opened when the hull is created. */
    @Nullable
    private UUID sortie;
    @Nullable
    private LivingEntity target;
    private int attackCooldown;
    /** Ticks until escort may deflect the next projectile (separate from the strike rhythm). */
    private int deflectCooldown;
    /** Consecutive seconds the upkeep could not be paid. */
    private int lowPowerSeconds;
    private int stateTicks;
    /** This drone's place in its squad. */
    private int slot;
    private int slotCount = 1;
    private int strafeSign = 1;
    /** Ticks of back-off left after a melee strike. */
    private int retreatTicks;
    /** Ticks of forced run-in left after a blade dash. */
    private int dashTicks;
    /** Ticks until the drone may use the slash arts again. */
    private int artsCooldown;
    /** Consecutive ticks the firing line was blocked. */
    private int blockedTicks;

    /** Minimum ticks between two slash arts. */
    private static final int ARTS_INTERVAL = 200;
    /** The fulton's last catch, excluded so the same entity is not caught again. */
    private int lastFulton = -1;
    /** Set once the items have been sent home; the drone does nothing after that. */
    private boolean secured;
    /** Set after a would-be death, so damage is ignored until the drone is home. */
    private boolean protectedReturn;
    /** The current firing station, re-picked on a short timer, not every tick. */
    @Nullable
    private Vec3 station;
    private int stationTicks;
    /** Ticks until the boost is ready again. */
    private int boostCooldown;

    /** How many ticks one station is held before it is re-evaluated. */
    private static final int STATION_TICKS = 8;
    /** Cooldown of the boost impulse. */
    private static final int BOOST_COOLDOWN = 26;
    /** Whether the current mode was chosen for this drone alone rather than for the squad. */
    private boolean individual;
    private WingmanOrder order = WingmanOrder.NONE;
    /** Anchor of the order — where the player stood, or was pointing. */
    @Nullable
    private Vec3 orderPos;
    private int orderTarget = -1;
    private int orderAge;

    /** Quiet ticks before a drone lands. */
    private static final int LAND_DELAY = 40;
    /** How far the owner may move before a landed drone takes off again. */
    private static final double LAND_STAY = 3.5;

    /** Whether idle() ran this tick; if not, a landed drone takes off. */
    private boolean idleThisTick;
    private int quietTicks;
    /** Consecutive ticks the owner has stood still on the ground. */
    private int ownerStill;
    @Nullable
    private Vec3 ownerLast;
    @Nullable
    private Vec3 landSpot;
    /** The post the landing spot was found for; if the post moves, the spot is searched again. */
    @Nullable
    private Vec3 landPost;
    /** Where the owner stood when the landing spot was found. */
    @Nullable
    private Vec3 landOwner;

    /** Height and spread of the posts around an order's anchor. */
    private static final double ORDER_HEIGHT = 2.6;
    private static final double ORDER_SPREAD = 2.4;
    @Nullable
    private Projectile lastThreat;
    private float flight;
    private float flightO;
    private float land;
    private float landO;

    public WingmanEntity(EntityType<? extends WingmanEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.setPersistenceRequired();
        this.setCanPickUpLoot(false);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.setDropChance(slot, 0.0F);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.ATTACK_SPEED, 4.0)
                .add(Attributes.FLYING_SPEED, 0.6)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.LUCK)
                .add(Attributes.BLOCK_INTERACTION_RANGE, 4.5)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 3.0)
                .add(Attributes.BLOCK_BREAK_SPEED)
                .add(Attributes.SUBMERGED_MINING_SPEED)
                .add(Attributes.SNEAKING_SPEED)
                .add(Attributes.MINING_EFFICIENCY)
                .add(Attributes.SWEEPING_DAMAGE_RATIO);
    }

    static WingmanEntity create(ServerLevel level, ServerPlayer owner, GlobalPos armory, int set,
                                WingmanMode mode, ItemStack[] items, Vec3 at) {
        WingmanEntity w = new WingmanEntity(ArmoryRegistry.WINGMAN.get(), level);
        w.owner = owner.getUUID();
        w.armory = armory;
        w.set = set;
        w.setMode(mode);
        for (ArmoryPiece p : ArmoryPiece.VALUES) {
            ItemStack stack = items[p.ordinal()];
            if (stack != null && !stack.isEmpty()) {
                w.setItemSlot(p.slot, stack);
            }
        }
        // The drone starts facing the owner's yaw, level.
        w.moveTo(at.x, at.y, at.z, owner.getYRot(), 0.0F);
        // Open a sortie for this hull in the ledger.
        WingmanSorties ledger = WingmanSorties.get(level.getServer());
        // Without a ledger the hull has no sortie; admit() adopts one with a fresh id when it
        // joins the world.
        if (ledger != null) {
            w.sortie = ledger.open(w.getUUID());
        }
        return w;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_MODE, (byte) 0);
        builder.define(DATA_STATE, ACTIVE);
        builder.define(DATA_TARGET, -1);
        builder.define(DATA_SHOTS, 0);
        builder.define(DATA_BOOSTS, 0);
        builder.define(DATA_LANDED, false);
        builder.define(DATA_SLASH, 0);
    }

    public WingmanMode mode() {
        return WingmanMode.byId(entityData.get(DATA_MODE));
    }

    public void setMode(WingmanMode mode) {
        // Mode changes drop the current target so the new mode picks its own.
        entityData.set(DATA_MODE, (byte) mode.ordinal());
        this.target = null;
    }

    public byte state() {
        return entityData.get(DATA_STATE);
    }

    private void setState(byte state) {
        entityData.set(DATA_STATE, state);
        stateTicks = 0;
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    @Nullable
    LivingEntity currentTarget() {
        return target;
    }

    public int lockedTargetId() {
        return entityData.get(DATA_TARGET);
    }

    public int shotCount() {
        return entityData.get(DATA_SHOTS);
    }

    public int boostCount() {
        return entityData.get(DATA_BOOSTS);
    }

    public boolean landed() {
        return entityData.get(DATA_LANDED);
    }

    public int set() {
        return set;
    }

    @Nullable
    GlobalPos armory() {
        return armory;
    }

    @Nullable
    UUID sortie() {
        return sortie;
    }

    /** Places this drone in its squad's formation. */
    void setSlot(int slot, int count) {
        this.slot = slot;
        // The count is kept at least 1, since it divides the ring angle.
        this.slotCount = Math.max(1, count);
    }

    /** True while the mode was chosen for this drone alone. */
    public boolean individual() {
        return individual;
    }

    public WingmanOrder order() {
        return order;
    }

    /** The order's anchor, or {@code null} for orders without one. */
    @Nullable
    public Vec3 orderPos() {
        return orderPos;
    }

    /** The focused entity's id while the order is FOCUS, otherwise {@code -1}. */
    public int orderTargetId() {
        return orderTarget;
    }

    /** This drone's place in its squad. */
    public int squadSlot() {
        return slot;
    }

    /** Sets the mode; {@code individual} records whether it was chosen for this drone alone. */
    public void setMode(WingmanMode mode, boolean individual) {
        setMode(mode);
        this.individual = individual;
    }

    /**
     * Issues an order. {@link WingmanOrder#FOCUS} needs a target; without one the order becomes
     * {@link WingmanOrder#NONE}.
     */
    public void order(WingmanOrder order, @Nullable Vec3 pos, @Nullable LivingEntity focus) {
        // A FOCUS order without a target is turned into NONE, so the focus is never dereferenced
        // when null.
        if (order == WingmanOrder.FOCUS && focus == null) {
            order = WingmanOrder.NONE;
        }
        this.order = order;
        // Anchored orders without a given position anchor where the drone is.
        this.orderPos = order.anchored() ? (pos != null ? pos : position()) : null;
        this.orderTarget = order == WingmanOrder.FOCUS ? focus.getId() : -1;
        this.orderAge = 0;
        this.target = order == WingmanOrder.FOCUS ? focus : null;
        this.station = null;
    }

    public void clearOrder() {
        this.order = WingmanOrder.NONE;
        this.orderPos = null;
        this.orderTarget = -1;
        this.target = null;
        this.station = null;
    }

    /** Turns toward {@code at} and counts a shot, so the clients show it firing. */
    public void entangledShot(Vec3 at) {
        face(at);
        entityData.set(DATA_SHOTS, entityData.get(DATA_SHOTS) + 1);
    }

    /** Does not restart a swing that is still running. */
    @Override
    public void swing(InteractionHand hand, boolean updateSelf) {
        // A swing already running is not restarted, so quick repeated strikes do not reset the
        // animation.
        if (this.swinging) {
            return;
        }
        super.swing(hand, updateSelf);
    }

    /** Stored over maximum energy of the worn electric armour, or -1 when there is none. */
    public float energyFraction() {
        IItemAPI api = MioIcifAPI.instance().getItemAPI();
        long stored = 0L;
        long capacity = 0L;
        for (ArmoryPiece p : ArmoryPiece.VALUES) {
            ItemStack s = this.getItemBySlot(p.slot);
            if (s.isEmpty() || !api.isElectricArmor(s)) {
                continue;
            }
            stored += Math.max(0L, api.getElectricArmorStored(s));
            capacity += Math.max(0L, api.getElectricArmorMaxEnergy(s));
        }
        // -1 means no electric armour is worn, which sets it apart from an empty pool, 0.
        return capacity <= 0L ? -1.0F : stored / (float) capacity;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Nothing runs on the client or after the suit was handed back.
        if (!(this.level() instanceof ServerLevel world) || secured) {
            return;
        }
        stateTicks++;
        // Once a second, worn head and chest pieces in the old format are converted; what cannot
        // be worn any more is dropped.
        if (stateTicks % 20 == 1) {
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST}) {
                ItemStack worn = this.getItemBySlot(slot);
                if (!LegacyArmor.isLegacy(worn)) {
                    continue;
                }
                LegacyArmor.Result result = LegacyArmor.convert(worn);
                if (result == null) {
                    continue;
                }
                // A converted piece stays worn only if it is still armour; otherwise the slot is
                // emptied and the stack dropped.
                this.setItemSlot(slot, result.stack().getItem() instanceof ArmorItem ? result.stack() : ItemStack.EMPTY);
                if (!(result.stack().getItem() instanceof ArmorItem)) {
                    this.spawnAtLocation(result.stack());
                }
                for (ItemStack extra : result.extras()) {
                    this.spawnAtLocation(extra);
                }
            }
        }
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        if (deflectCooldown > 0) {
            deflectCooldown--;
        }
        if (boostCooldown > 0) {
            boostCooldown--;
        }
        syncTarget(world);
        if (artsCooldown > 0) {
            artsCooldown--;
        }

        if (state() == ACTIVE) {
            SlashBladeCombat.tick(this);
        }
        // Runs every tick, so a held Nano Saber is switched off exactly DISARM_TICKS ticks after
        // the target is lost.
        disarmIdle();

        ServerPlayer player = owner == null ? null : world.getServer().getPlayerList().getPlayer(owner);
        // Offline, dead, spectating or in another dimension all count as the owner being gone.
        boolean ownerHere = player != null
                && player.isAlive()
                && player.level() == world
                && !player.isSpectator();
        // Any loss of the owner sends an active or lifting drone home; a return already under way
        // is left alone.
        if (state() != RETURNING && !ownerHere) {
            startReturn(null);
        }
        // Upkeep is charged once a second and not while returning.
        if (tickCount % 20 == 0 && state() != RETURNING) {
            upkeep(world, player);
        }
        if (ownerHere) {
            trackOwner(player);
        }
        // Cleared before the state work; idle() sets it again when the drone spends the tick
        // idling.
        idleThisTick = false;

        try {
            switch (this.state()) {
                case RETURNING -> tickReturn(world);
                case LIFTING -> tickLift(world, player);
                default -> {
                    // An active drone with no owner present has already been sent home above.
                    if (!ownerHere) {
                        return;
                    }
                    if (order != WingmanOrder.NONE) {
                        tickOrder(world, player);
                    } else {
                        // Too far behind: jump back to the owner.
                        if (this.distanceToSqr(player) > CATCH_UP * CATCH_UP) {
                            catchUp(player);
                        }
                        switch (this.mode()) {
                            case OFFENSIVE -> tickOffensive(player);
                            case DISPERSAL -> tickDispersal(player);
                            case ESCORT -> tickEscort(world, player);
                            case FULTON -> tickFulton(world, player);
                            default -> { }
                        }
                    }
                }
            }
        } finally {
            // Any tick not spent idling restarts the quiet count and lifts a landed drone.
            if (!idleThisTick) {
                quietTicks = 0;
                if (this.landed()) {
                    takeOff();
                }
            }
        }
    }

    /** Counts the consecutive ticks the owner has stood still on the ground. */
    private void trackOwner(ServerPlayer player) {
        Vec3 p = player.position();
        // Still means on the ground, neither gliding nor flying, with under 0.06 blocks of
        // horizontal and 0.1 of vertical movement since the last tick.
        boolean still = ownerLast != null
                && player.onGround()
                && !player.isFallFlying()
                && !player.getAbilities().flying
                && p.subtract(ownerLast).horizontalDistanceSqr() < 0.0036
                && Math.abs(p.y - ownerLast.y) < 0.1;
        ownerStill = still ? ownerStill + 1 : 0;
        ownerLast = p;
    }

    /**
     * Holds {@code post} while there is nothing to do: after a quiet spell the drone looks for ground
     * below the post, lands there, and takes off again once the post or the owner moves.
     */
    private void idle(Vec3 post, ServerPlayer player, boolean anchored) {
        idleThisTick = true;
        quietTicks++;
        if (this.landed()) {
            // At an anchored post the drone stays while the post is within 2 blocks of where it
            // landed; at the owner it stays while the owner is within LAND_STAY of where they
            // stood and is not flying.
            boolean stay = anchored
                    ? landPost != null && post.distanceToSqr(landPost) < 2.0 * 2.0
                    : landOwner != null
                    && player.position().distanceToSqr(landOwner) < LAND_STAY * LAND_STAY
                    && !player.isFallFlying()
                    && !player.getAbilities().flying;
            if (stay) {
                holdLanded(player);
                return;
            }
            takeOff();
        }
        // A drone carrying a passenger never lands, and a drone escorting the owner lands only
        // once the owner has also stood still for LAND_DELAY ticks.
        boolean wantLand = quietTicks >= LAND_DELAY && getPassengers().isEmpty()
                && (anchored || ownerStill >= LAND_DELAY);
        if (wantLand) {
            // Search again when the post has moved.
            if (landSpot == null || landPost == null || landPost.distanceToSqr(post) > 1.0) {
                landSpot = findLanding(post);
                landPost = post;
                landOwner = player.position();
            }
            if (landSpot != null) {
                Vec3 to = landSpot.subtract(position());
                if (to.lengthSqr() < 0.25 * 0.25) {
                    touchDown();
                    holdLanded(player);
                    return;
                }
                if (to.horizontalDistanceSqr() > 0.4 * 0.4) {
                    // Far from the spot horizontally, it first closes in at least 1.2 blocks above
                    // the spot so it does not scrape the ground.
                    steer(new Vec3(landSpot.x, Math.max(getY(), landSpot.y + 1.2), landSpot.z), 0.63, player);
                } else {
                    // Directly above the spot it sinks at between 0.03 and 0.14 blocks per tick,
                    // slowing as it nears the floor.
                    double down = Math.min(0.14, Math.max(0.03, -to.y * 0.35));
                    setDeltaMovement(to.x * 0.4, to.y < 0 ? -down : Math.min(0.1, to.y), to.z * 0.4);
                }
                return;
            }
        }
        steer(post, CRUISE, player);
    }

    /**
     * Where under {@code post} a drone can land, or {@code null} if there is no solid floor within
     * eight blocks. Only the one column is searched.
     */
    @Nullable
    private Vec3 findLanding(Vec3 post) {
        Level level = this.level();
        BlockPos start = BlockPos.containing(post);
        for (int dy = 0; dy <= 8; dy++) {
            BlockPos feet = start.below(dy);
            BlockPos below = feet.below();
            // An unloaded block proves nothing, so the search gives up there.
            if (!level.isLoaded(below) || !free(level, feet) || !free(level, feet.above())) {
                return null;
            }
            VoxelShape floor = level.getBlockState(below).getCollisionShape(level, below);
            if (!floor.isEmpty()) {
                double top = below.getY() + floor.max(Direction.Axis.Y);
                // A floor that reaches above the feet block, such as a full block, leaves no room,
                // so the spot is refused.
                return top > feet.getY() + 0.01 ? null : new Vec3(post.x, top, post.z);
            }
            if (!level.getFluidState(below).isEmpty()) {
                return null; // no landing on fluids
            }
        }
        return null;
    }

    private static boolean free(Level level, BlockPos pos) {
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                && level.getFluidState(pos).isEmpty();
    }

    private void touchDown() {
        if (landSpot != null) {
            setPos(landSpot.x, landSpot.y, landSpot.z);
        }
        setDeltaMovement(Vec3.ZERO);
        entityData.set(DATA_LANDED, true);
        if (level() instanceof ServerLevel world) {
            world.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.05, getZ(), 6, 0.25, 0.02, 0.25, 0.02);
            world.playSound(null, getX(), getY(), getZ(), SoundEvents.ARMOR_EQUIP_IRON.value(),
                    SoundSource.NEUTRAL, 0.5F, 0.8F);
        }
    }

    /** Holds a landed drone still and slowly turns it to its owner's facing. */
    private void holdLanded(ServerPlayer player) {
        setDeltaMovement(Vec3.ZERO);
        setYaw(getYRot() + Mth.clamp(Mth.wrapDegrees(player.getYRot() - getYRot()), -6.0F, 6.0F));
        setXRot(getXRot() * 0.8F);
    }

    private void takeOff() {
        entityData.set(DATA_LANDED, false);
        this.landSpot = null;
        this.landPost = null;
        this.quietTicks = 0;
        setDeltaMovement(getDeltaMovement().add(0.0, 0.22, 0.0));
    }

    /**
     * Pays the upkeep from the worn electric armour first, then from the Armory. A Wingman that
     * cannot pay for {@link #LOW_POWER_LIMIT} seconds in a row flies home.
     */
    private void upkeep(ServerLevel world, @Nullable ServerPlayer player) {
        long due = UPKEEP_EU;
        IItemAPI api = MioIcifAPI.instance().getItemAPI();
        for (EquipmentSlot s : SuitEnergyPool.ARMOR_SLOTS) {
            ItemStack piece = this.getItemBySlot(s);
            if (!piece.isEmpty() && api.isElectricArmor(piece) && SuitEnergyPool.available(this, piece) > 0L) {
                // Each electric piece pays what it can, in the order of
                // SuitEnergyPool.ARMOR_SLOTS, until the due amount is covered.
                due -= SuitEnergyPool.payPart(this, piece, due);
                if (due <= 0L) {
                    break;
                }
            }
        }
        if (due > 0L) {
            mio_icif_armory home = loadedArmory(world);
            // The Armory is charged only for the whole remaining amount; if it cannot cover all of
            // it, nothing is taken from it.
            CustomEUEnergyStorage.InternalPayment payment = home == null
                    ? null : home.getEnergyStorageInternal().scexReserveInternal(due);
            if (payment != null) {
                payment.commit();
                due = 0L;
            }
        }
        if (due <= 0L) {
            lowPowerSeconds = 0;
            return;
        }
        // The count starts over after any second fully paid. Example: with LOW_POWER_LIMIT 5, five
        // unpaid seconds in a row send the drone home.
        if (++lowPowerSeconds >= LOW_POWER_LIMIT) {
            startReturn(player == null ? null : Component.translatable("message.mio_icif.wingman.low_power"));
        }
    }

    /** The bound Armory, only if its level exists and its position is loaded. */
    @Nullable
    private mio_icif_armory loadedArmory(ServerLevel world) {
        if (armory == null) {
            return null;
        }
        ServerLevel level = world.getServer().getLevel(armory.dimension());
        if (level == null || !level.isLoaded(armory.pos())) {
            return null;
        }
        return level.getBlockEntity(armory.pos()) instanceof mio_icif_armory a ? a : null;
    }

    private void tickOffensive(ServerPlayer player) {
        // The owner's own mark takes priority over the drone's pick.
        LivingEntity focus = ownerFocus(player);
        // A fresh mark from the owner replaces the current target at once; otherwise the target is
        // re-picked every 5 ticks or when it is lost.
        if (focus != null && focus != target) {
            this.target = focus;
        } else if (focus == null && (tickCount % 5 == 0 || !valid(target, player, LEASH))) {
            this.target = WingmanTactics.select(this, player, player.position(),
                    SCAN_RANGE,
                    valid(target, player, LEASH) ? target : null,
                    e -> valid(e, player, LEASH));
        }
        if (this.target != null) {
            engage(target, player);
        } else {
            idle(formation(player), player, false);
        }
    }

    private void tickDispersal(ServerPlayer player) {
        // Each drone holds its own station on a ring around the owner.
        double angle = Math.toRadians(player.getYRot()) + slot * (2.0 * Math.PI / slotCount);
        Vec3 station = player.position()
                .add(-Math.sin(angle) * 10.0, 3.5, Math.cos(angle) * 10.0);
        if (tickCount % 10 == 0 || !valid(target, player, LEASH)) {
            target = WingmanTactics.select(this, player, station, 14.0,
                    valid(target, player, LEASH) ? target : null,
                    e -> valid(e, player, LEASH));
            // Hostiles near the station that target the owner are turned on this drone instead.
            for (Mob mob : level().getEntitiesOfClass(Mob.class,
                    new AABB(station, station).inflate(12.0),
                    m -> m instanceof Enemy && m.getTarget() == player)) {
                mob.setTarget(this);
            }
        }
        if (target != null) {
            engage(target, player);
        } else {
            idle(station, player, false);
        }
    }

    private void tickEscort(ServerLevel world, ServerPlayer player) {
        // A projectile headed for the owner is intercepted before anything else.
        Projectile threat = deflectCooldown > 0 ? null : nearestThreat(player);
        if (threat != null) {
            steer(threat.position(), COMBAT * 1.3, player);
            if (distanceToSqr(threat) < 2.6 * 2.6) {
                world.sendParticles(ParticleTypes.ELECTRIC_SPARK, threat.getX(), threat.getY(), threat.getZ(),
                        10, 0.15, 0.15, 0.15, 0.2);
                world.playSound(null, threat.getX(), threat.getY(), threat.getZ(), SoundEvents.SHIELD_BLOCK,
                        SoundSource.NEUTRAL, 0.8F, 1.3F);
                // The projectile is removed outright, not reflected.
                threat.discard();
                deflectCooldown = 3;
            }
            return;
        }
        if (tickCount % 5 == 0 || !valid(target, player, 10.0)) {
            target = WingmanTactics.select(this, player, player.position(), 10.0,
                    valid(target, player, 10.0) ? target : null,
                    e -> valid(e, player, 10.0) && ((e instanceof Mob m && m.getTarget() == player)
                            || e == player.getLastHurtByMob()
                            || e instanceof Creeper && e.distanceTo(player) < 7.0F));
            if (target == null) {
                target = hunterOf(player, 6.0);
            }
        }
        if (target != null) {
            engage(target, player);
        } else {
            idle(formation(player), player, false);
        }
    }

    private void tickFulton(ServerLevel world, ServerPlayer player) {
        // Only every 10 ticks is the catch re-picked, and only when the current one is no longer a
        // candidate.
        if (tickCount % 10 == 0 && !fultonCandidate(target, player)) {
            target = pickFulton(player);
        }
        if (target == null) {
            idle(formation(player), player, false);
            return;
        }
        steer(target.position().add(0.0, target.getBbHeight() + 0.7, 0.0), COMBAT, player);
        face(target.position());
        // Catch once the drone is right above the target's head.
        if (distanceToSqr(target.position().add(0.0, target.getBbHeight(), 0.0)) < 1.9 * 1.9) {
            // The bound Armory pays for the catch; without one in this dimension there is no catch.
            mio_icif_armory home = fultonArmory(world);
            if (home == null) {
                player.displayClientMessage(
                        Component.translatable("message.mio_icif.wingman.fulton_no_armory"), true);
                target = null;
                return;
            }
            // The reservation is all or nothing; the catch only happens once the full FULTON_EU is
            // paid.
            CustomEUEnergyStorage.InternalPayment payment = home.getEnergyStorageInternal().scexReserveInternal(FULTON_EU);
            if (payment == null) {
                player.displayClientMessage(Component.translatable("message.mio_icif.armory.no_energy",
                        FULTON_EU, home.storedEnergy()), true);
                target = null;
                return;
            }
            payment.commit();
            // Remembered so the same entity cannot be caught again straight after its release.
            lastFulton = target.getId();
            target.startRiding(this, true);
            world.playSound(null, getX(), getY(), getZ(), mio_icif_sounds.ARMORY_LATCH.get(),
                    SoundSource.NEUTRAL, 1.0F, 0.8F);
            setState(LIFTING);
        }
    }

    /** The bound Armory if it is in this dimension, else nothing. */
    @Nullable
    private mio_icif_armory fultonArmory(ServerLevel world) {
        // The fulton only works with an Armory in the drone's own dimension; the catch is
        // teleported within that level.
        if (armory == null || armory.dimension() != world.dimension()) {
            return null;
        }
        return world.getBlockEntity(armory.pos()) instanceof mio_icif_armory a ? a : null;
    }

    private void tickLift(ServerLevel world, @Nullable ServerPlayer player) {
        Entity cargo = getFirstPassenger();
        if (cargo == null) {
            setState(ACTIVE);
            return;
        }
        setDeltaMovement(getDeltaMovement().scale(0.6).add(0.0, 0.18, 0.0));
        if (stateTicks % 3 == 0) {
            world.sendParticles(ParticleTypes.CLOUD, getX(), getY() - 0.4, getZ(), 2, 0.2, 0.1, 0.2, 0.02);
        }
        // The drone climbs for 30 ticks before the catch is delivered.
        if (stateTicks < 30) {
            return;
        }
        mio_icif_armory home = fultonArmory(world);
        // The drop point is looked up before the passenger is let go.
        Vec3 drop = home == null ? null : dropPoint(world, home.getBlockPos(), cargo);
        ejectPassengers();
        if (drop != null) {
            cargo.teleportTo(drop.x, drop.y, drop.z);
            cargo.fallDistance = 0.0F;
            if (cargo instanceof Mob mob) {
                mob.setPersistenceRequired();
            }
            world.playSound(null, drop.x, drop.y, drop.z, mio_icif_sounds.ARMORY_SEAL.get(),
                    SoundSource.NEUTRAL, 1.0F, 1.0F);
            if (player != null) {
                player.displayClientMessage(Component.translatable("message.mio_icif.wingman.fulton_done",
                        cargo.getDisplayName()), true);
            }
        } else if (player != null) {
            // No Armory to deliver to: the catch is brought to the owner instead.
            cargo.teleportTo(player.getX(), player.getY(), player.getZ());
        }
        target = null;
        if (player != null && player.level() == world) {
            catchUp(player);
        }
        setState(ACTIVE);
    }

    /**
     * Finds a spot to set a catch down beside the Armory: a solid floor with room for the catch on
     * rings 2 to 4 blocks out, a little above and below. Falls back to just above the Armory.
     */
    @Nullable
    private static Vec3 dropPoint(ServerLevel world, BlockPos home, Entity cargo) {
        int height = Math.max(1, Mth.ceil(cargo.getBbHeight()));
        for (int r = 2; r <= 4; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Only the outer ring at distance r is tested; inner cells were covered by
                    // smaller rings.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }
                    for (int dy = -1; dy <= 2; dy++) {
                        BlockPos feet = home.offset(dx, dy, dz);
                        // A spot needs a sturdy top face below, and free collision space for the
                        // catch's height rounded up to whole blocks.
                        if (!world.getBlockState(feet.below()).isFaceSturdy(world, feet.below(), Direction.UP)) {
                            continue;
                        }
                        boolean free = true;
                        for (int h = 0; h < height && free; h++) {
                            free = world.getBlockState(feet.above(h)).getCollisionShape(world, feet.above(h)).isEmpty();
                        }
                        if (free) {
                            return Vec3.atBottomCenterOf(feet);
                        }
                    }
                }
            }
        }
        // With no ring spot found, the catch is placed 1.2 blocks above the Armory's centre.
        return Vec3.atCenterOf(home).add(0.0, 1.2, 0.0);
    }


    /** Carries out the player's current order. */
    private void tickOrder(ServerLevel world, ServerPlayer player) {
        orderAge++;

        if (order == WingmanOrder.FOCUS) {
            Entity e = world.getEntity(orderTarget);
            // A focus that is gone, out of range or no longer fair ends the order.
            if (!(e instanceof LivingEntity focus) || !focusValid(focus, player)) {
                clearOrder();
                return;
            }
            target = focus;
            engage(focus, player);
            return;
        }

        Vec3 anchor = orderPos != null ? orderPos : position();
        boolean suppress = order == WingmanOrder.SUPPRESS;
        double radius = suppress
                ? QuantumConfig.suppressRadius()
                : QuantumConfig.holdRadius();

        // Each drone takes its own post around the anchor.
        Vec3 post;
        if (suppress) {
            // Suppressing drones circle slowly above the anchor.
            double a = orderAge * 0.025 + slot * Math.PI * 2.0 / slotCount;
            post = anchor.add(Math.cos(a) * radius * 0.65, 5.0, Math.sin(a) * radius * 0.65);
        } else {
            double a = slot * Math.PI * 2.0 / slotCount;
            double spread = slotCount > 1 ? ORDER_SPREAD : 0.0;
            post = anchor.add(Math.cos(a) * spread, ORDER_HEIGHT, Math.sin(a) * spread);
        }
        // A MOVE still far from its post only travels and picks no fights.
        boolean travelling = order == WingmanOrder.MOVE && target == null
                && position().distanceToSqr(post) > 36.0;

        // Targets are searched within the radius but kept until they stray 6 blocks beyond it, so
        // a target at the edge is not dropped and picked up again.
        if (!travelling && (tickCount % 5 == 0 || !guards(target, player, anchor, radius + 6.0))) {
            target = WingmanTactics.select(this, player, anchor, radius,
                    guards(target, player, anchor, radius + 6.0) ? target : null,
                    e -> guards(e, player, anchor, radius + 6.0), anchor);
        }
        if (target != null && !travelling) {
            engage(target, player);
        } else if (travelling || suppress) {
            // Travelling and suppressing drones keep flying; they never land.
            steer(post, travelling ? COMBAT : CRUISE, player);
        } else {
            idle(post, player, true);
        }
    }

    /** Whether {@code e} is a fair target within {@code radius} of the order's anchor. */
    private boolean guards(@Nullable LivingEntity e, ServerPlayer player, Vec3 anchor, double radius) {
        return e != null && e.isAlive() && e.level() == this.level() && !e.isRemoved()
                && e != player && !(e instanceof Player) && !(e instanceof WingmanEntity)
                && e.distanceToSqr(anchor) < radius * radius
                && !player.isAlliedTo(e)
                && !(e instanceof OwnableEntity own && player.getUUID().equals(own.getOwnerUUID()));
    }

    /** Whether a focused target is still a fair target within focus range of this drone. */
    boolean focusValid(LivingEntity e, ServerPlayer player) {
        double range = QuantumConfig.focusRange();
        return e.isAlive() && !e.isRemoved() && e.level() == this.level() && !(e instanceof Player)
                && !(e instanceof WingmanEntity) && e.distanceToSqr(this) < range * range
                && !player.isAlliedTo(e)
                && !(e instanceof OwnableEntity own && player.getUUID().equals(own.getOwnerUUID()));
    }

    private boolean valid(@Nullable LivingEntity e, ServerPlayer player, double leash) {
        return e != null && e.isAlive() && e.level() == this.level() && !e.isRemoved()
                && e != player && !(e instanceof Player) && !(e instanceof WingmanEntity)
                && e.distanceToSqr(player) < leash * leash
                // Never the owner's allies.
                && !player.isAlliedTo(e)
                // Never anything the owner owns.
                && !(e instanceof OwnableEntity own && player.getUUID().equals(own.getOwnerUUID()));
    }

    @Nullable
    private LivingEntity pickOffensive(ServerPlayer player) {
        LivingEntity marked = player.getLastHurtMob();
        if (marked != null && player.tickCount - player.getLastHurtMobTimestamp() < 200
                && valid(marked, player, LEASH)) {
            return marked;
        }
        LivingEntity attacker = player.getLastHurtByMob();
        if (attacker != null && player.tickCount - player.getLastHurtByMobTimestamp() < 200
                && valid(attacker, player, LEASH)) {
            return attacker;
        }
        return nearestHostile(player.position(), SCAN_RANGE, player);
    }

    @Nullable
    private LivingEntity nearestHostile(Vec3 around, double range, ServerPlayer player) {
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (Mob mob : level().getEntitiesOfClass(Mob.class,
                new AABB(around, around).inflate(range), m -> m instanceof Enemy)) {
            if (!valid(mob, player, LEASH)) {
                continue;
            }
            double d = mob.distanceToSqr(around);
            if (d < bestD) {
                bestD = d;
                best = mob;
            }
        }
        return best;
    }

    /** Tick of the last full projectile scan; the result is reused for the next tick. */
    private int threatScanAt = -10;

    /** The closest projectile headed for the owner that neither the owner nor a Wingman shot. */
    @Nullable
    private Projectile nearestThreat(ServerPlayer player) {
        // A scan made this tick or last tick is reused, so the box search over projectiles runs at
        // most every other tick; the kept projectile is still re-checked for removal, dimension
        // and course.
        if (tickCount >= threatScanAt && tickCount - threatScanAt < 2) {
            Projectile kept = lastThreat;
            return kept != null && !kept.isRemoved() && kept.level() == this.level()
                    && incoming(kept, player) ? kept : null;
        }
        threatScanAt = tickCount;
        Projectile best = null;
        double bestD = Double.MAX_VALUE;
        for (Projectile p : level().getEntitiesOfClass(Projectile.class,
                player.getBoundingBox().inflate(8.0))) {
            if (!incoming(p, player)) {
                continue;
            }
            double d = p.distanceToSqr(this);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        lastThreat = best;
        return best;
    }

    /**
     * Whether {@code p} will pass close to the owner within the next 20 ticks on its current
     * course. Shots of the owner or of a Wingman never count.
     */
    private static boolean incoming(Projectile p, ServerPlayer player) {
        Entity shooter = p.getOwner();
        if (shooter == player || shooter instanceof WingmanEntity) {
            return false;
        }
        Vec3 c = player.getBoundingBox().getCenter();
        Vec3 v = p.getDeltaMovement();
        double v2 = v.lengthSqr();
        // A projectile moving slower than 0.1 blocks per tick is treated as no threat, which also
        // keeps the division by v2 away from zero.
        if (v2 < 0.01) {
            return false;
        }
        Vec3 rel = c.subtract(p.position());
        // Time of closest approach along the projectile's straight path: the projection of the
        // offset to the owner's centre on the velocity, in ticks. Example: 10 blocks away at 1
        // block per tick gives t = 10, which is inside the 20-tick window.
        double t = rel.dot(v) / v2;
        if (t <= 0.0 || t > 20.0) {
            return false;
        }
        // The projectile counts when its position at that time is within 2.2 blocks of the owner's
        // centre; gravity and drag are not modelled.
        return p.position().add(v.scale(t)).distanceToSqr(c) <= 2.2 * 2.2;
    }

    private boolean fultonCandidate(@Nullable LivingEntity e, ServerPlayer player) {
        // A catch must be alive, in this level, not riding or carrying, not the last catch, not a
        // boss or immune type, at most 1.6 wide and 2.8 tall, and within LEASH of the owner.
        if (e == null || !e.isAlive() || e.level() != this.level() || e instanceof Player || e instanceof WingmanEntity
                || e.isPassenger() || e.isVehicle() || e.getId() == lastFulton
                || e.getType().is(Tags.EntityTypes.BOSSES)
                || e.getType().is(FULTON_IMMUNE)
                || e.getBbWidth() > 1.6F
                || e.getBbHeight() > 2.8F
                || e.distanceToSqr(player) > LEASH * LEASH) {
            return false;
        }
        // Entities owned by someone else are never caught; unowned ones and the owner's own are.
        if (e instanceof OwnableEntity own && own.getOwnerUUID() != null && !player.getUUID().equals(own.getOwnerUUID())) {
            return false;
        }
        // Hostiles only once they are down to half health.
        return !(e instanceof Enemy) || e.getHealth() <= e.getMaxHealth() * 0.5F;
    }

    @Nullable
    private LivingEntity pickFulton(ServerPlayer player) {
        // Whatever the owner just hit comes first.
        LivingEntity marked = player.getLastHurtMob();
        // The owner's last hit counts if it was under 100 ticks ago.
        if (marked != null && player.tickCount - player.getLastHurtMobTimestamp() < 100
                && fultonCandidate(marked, player)) {
            return marked;
        }
        // Otherwise only while the owner sneaks: the entity in the crosshair.
        if (!player.isCrouching()) {
            return null;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(SCAN_RANGE));
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, end,
                player.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0),
                e -> e instanceof LivingEntity && !e.isSpectator(), SCAN_RANGE * SCAN_RANGE);
        return hit != null && hit.getEntity() instanceof LivingEntity l && fultonCandidate(l, player) ? l : null;
    }

    /** How engage() fights, by the main hand item. */
    enum WeaponKind {
        MELEE,
        BLADE,   // a SlashBlade
        RANGED,
    }

    WeaponKind weaponKind() {
        return kindOf(getMainHandItem());
    }

    /** A SlashBlade is checked first, before the ranged test. */
    static WeaponKind kindOf(ItemStack w) {
        // Blades are checked first because a blade may also pass the ranged test.
        if (SlashBladeCombat.isBlade(w)) {
            return WeaponKind.BLADE;
        }
        return WingmanPose.ranged(w) ? WeaponKind.RANGED : WeaponKind.MELEE;
    }

    private void engage(LivingEntity enemy, ServerPlayer player) {
        switch (weaponKind()) {
            case BLADE -> engageBlade(enemy, player);
            case RANGED -> engageRanged(enemy, player);
            default -> engageMelee(enemy, player);
        }
    }

    private void engageMelee(LivingEntity enemy, ServerPlayer player) {
        // Aim at the middle of the body, not at the feet.
        Vec3 aim = enemy.position().add(0.0, enemy.getBbHeight() * 0.5, 0.0);
        faceSmooth(enemy.getEyePosition(), 35.0F);
        if (retreatTicks > 0) {
            // Back off to the side after a strike.
            retreatTicks--;
            Vec3 side = sideOf(enemy).scale(3.2).add(0.0, 1.6, 0.0);
            steer(aim.add(side), COMBAT, player);
            return;
        }
        // Lead a moving target; from further out, also come in from behind and the side.
        Vec3 approach = aim.add(enemy.getDeltaMovement().scale(4.0));
        if (distanceToSqr(enemy) > 4.5 * 4.5) {
            Vec3 look = enemy.getViewVector(1.0F);
            approach = approach.add(new Vec3(-look.x, 0.0, -look.z).scale(1.5)).add(sideOf(enemy).scale(1.5));
        }
        steer(approach, COMBAT, player);
        armElectric();
        if (attackCooldown == 0 && isWithinMeleeAttackRange(enemy)) {
            swing(InteractionHand.MAIN_HAND);
            this.doHurtTarget(enemy);
            double speed = Math.max(0.5, getAttributeValue(Attributes.ATTACK_SPEED));
            // Example: an attack speed of 4 gives ceil(20 / 4) = 5 ticks between strikes; speeds
            // below 0.5 count as 0.5, so the longest gap is 40 ticks.
            attackCooldown = Mth.ceil(20.0 / speed);
            if (enemy instanceof Creeper) {
                // Push a creeper away from the owner.
                Vec3 away = enemy.position().subtract(player.position());
                // The knockback vector is negated because knockback pushes against the given
                // direction; this sends the creeper away from the owner.
                enemy.knockback(1.6, -away.x, -away.z);
            }
            boost(position().subtract(enemy.position()).add(sideOf(enemy).scale(0.8)));
            retreatTicks = 10;
            // Switch sides on every pass.
            strafeSign = -strafeSign;
        }
    }

    /**
     * A plain mob attack, except for an electric tool: its attribute modifiers are applied to this
     * drone, its damage bonus is added and it gets its own hurtEnemy call.
     */
    @Override
    public boolean doHurtTarget(Entity target) {
        ItemStack weapon = getMainHandItem();
        if (weapon.getItem() instanceof mio_icif_tool_elc tool) {
            // The tool's main-hand modifiers are added to this drone's attributes before the
            // damage is read, so its attack damage counts.
            weapon.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
                AttributeInstance instance = this.getAttribute(attribute);
                if (instance != null) {
                    instance.addOrUpdateTransientModifier(modifier);
                }
            });
            float base = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
            DamageSource source = damageSources().mobAttack(this);
            float damage = base + tool.getAttackDamageBonus(target, base, source);
            if (level() instanceof ServerLevel world) {
                damage = EnchantmentHelper.modifyDamage(world, weapon, target, source, damage);
            }
            boolean hit = target.hurt(source, damage);
            if (hit) {
                float knock = this.getKnockback(target, source);
                if (knock > 0.0F && target instanceof LivingEntity living) {
                    living.knockback(knock * 0.5F, Mth.sin(getYRot() * Mth.DEG_TO_RAD),
                            -Mth.cos(getYRot() * Mth.DEG_TO_RAD));
                    setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
                }
                if (level() instanceof ServerLevel world) {
                    EnchantmentHelper.doPostAttackEffects(world, target, source);
                }
                if (target instanceof LivingEntity living) {
                    tool.hurtEnemy(weapon, living, this);
                }
                this.setLastHurtMob(target);
            }
            return hit;
        }
        return super.doHurtTarget(target);
    }

    /** Switches a held Nano Saber on before a fight, if it has the energy. */
    private void armElectric() {
        // Being in a fight restarts the idle count that switches the saber off.
        idleTicks = 0;
        ItemStack weapon = getMainHandItem();
        if (weapon.getItem() instanceof mio_icif_nanosaber saber && !mio_icif_nanosaber.isActive(weapon)
                && saber.hasEnoughEnergy(weapon, 16L)) {
            mio_icif_nanosaber.setActive(weapon, true);
            this.playSound(mio_icif_sounds.NANO_HF_SYNC.get(), 0.6F, 1.3F);
        }
    }

    /** Ticks without a target so far. */
    private int idleTicks;
    /** Ticks without a target before a held Nano Saber is switched off. */
    private static final int DISARM_TICKS = 60;

    private void disarmIdle() {
        if (target != null) {
            idleTicks = 0;
            return;
        }
        // The saber is switched off exactly once, on the tick the count reaches DISARM_TICKS.
        if (++idleTicks != DISARM_TICKS) {
            return;
        }
        ItemStack weapon = getMainHandItem();
        if (weapon.getItem() instanceof mio_icif_nanosaber && mio_icif_nanosaber.isActive(weapon)) {
            mio_icif_nanosaber.setActive(weapon, false);
        }
    }

    /** Ticks of one combo stroke. */
    static final int BLADE_COMBO_TICKS = 8;

    private void slash(int kind) {
        // Raises the count in the upper bits and stores the kind in the low two bits, so two
        // strokes of the same kind still change the synced value. Example: 0b1000 (count 2, combo)
        // plus a dash becomes 0b1101 (count 3, kind 1).
        entityData.set(DATA_SLASH, (((entityData.get(DATA_SLASH) >>> 2) + 1) << 2) | (kind & 3));
    }

    /** The synced stroke word — (count &lt;&lt; 2) | kind. */
    public int slashData() {
        return entityData.get(DATA_SLASH);
    }

    /**
     * Fights with a SlashBlade: slash arts when close and ready, a dash attack from mid range, and
     * combo strokes at striking distance.
     */
    private void engageBlade(LivingEntity enemy, ServerPlayer player) {
        Vec3 aim = enemy.position().add(0.0, enemy.getBbHeight() * 0.5, 0.0);
        faceSmooth(enemy.getEyePosition(), 45.0F);
        double d = distanceTo(enemy);
        if (dashTicks > 0) {
            dashTicks--;
            Vec3 to = aim.subtract(position());
            if (to.lengthSqr() > 1.0E-4) {
                setDeltaMovement(to.normalize().scale(1.6));
            }
        } else {
            steer(aim.add(enemy.getDeltaMovement().scale(3.0)).add(sideOf(enemy).scale(0.8)),
                    COMBAT, player);
        }
        // Movement runs every tick; only the strikes wait for the cooldown.
        if (attackCooldown > 0) {
            return;
        }
        // Slash arts need the arts cooldown clear, range under 7 blocks and a clear line; they
        // also start a 20-tick attack cooldown and a boost away.
        if (artsCooldown == 0 && d < 7.0 && hasLineOfSight(enemy)
                && SlashBladeCombat.slashArts(this, enemy) != null) {
            slash(SLASH_ARTS);
            artsCooldown = ARTS_INTERVAL;
            attackCooldown = 20;
            boost(position().subtract(enemy.position()));
            return;
        }
        // Between 3.5 and 9 blocks a dash attack runs the drone in at 1.6 blocks per tick for 5
        // ticks.
        if (d > 3.5 && d < 9.0 && hasLineOfSight(enemy)
                && SlashBladeCombat.attack(this, enemy,
                SlashBladeCombat.Command.FORWARD, SlashBladeCombat.Command.SPRINT) != null) {
            slash(SLASH_DASH);
            dashTicks = 5;
            attackCooldown = 12;
            return;
        }
        if (d <= 3.5) {
            if (SlashBladeCombat.attack(this, enemy) != null) {
                slash(SLASH_COMBO);
                attackCooldown = BLADE_COMBO_TICKS;
            } else if (isWithinMeleeAttackRange(enemy)) {
                // The blade could not strike: fall back to a plain hit.
                swing(InteractionHand.MAIN_HAND);
                this.doHurtTarget(enemy);
                attackCooldown = Mth.ceil(20.0 / Math.max(0.5, getAttributeValue(Attributes.ATTACK_SPEED)));
            }
        }
    }

    /**
     * Fights with a ranged weapon from a station in the weapon's range band, firing only with a clear
     * line that does not pass the owner.
     */
    private void engageRanged(LivingEntity enemy, ServerPlayer player) {
        ItemStack weapon = getMainHandItem();
        double[] band = rangeBand(weapon);
        // Boost away from a mob that comes too close.
        Mob danger = WingmanTactics.danger(this, Math.max(3.5, band[0] * 0.55));
        if (danger != null && boostCooldown == 0) {
            boost(position().subtract(danger.position()));
            station = null;
        }
        // The station is re-picked when missing, every STATION_TICKS ticks, or after more than 10
        // blocked ticks; after a block the old station is not offered back.
        if (station == null || --stationTicks <= 0 || blockedTicks > 10) {
            station = WingmanTactics.station(this, enemy, player, band,
                    blockedTicks > 10 ? null : station);
            stationTicks = STATION_TICKS;
            if (blockedTicks > 10) {
                blockedTicks = 0;
            }
        }
        // Sway sideways around the station.
        Vec3 stand = station.add(sideOf(enemy).scale(0.9 * Mth.sin(tickCount * 0.09F)));
        steer(stand, 1.035, player);
        Vec3 muzzle = getEyePosition();
        Vec3 aim = lead(enemy, muzzle, projectileSpeed(weapon));
        faceSmooth(aim, 40.0F);
        boolean clear = hasLineOfSight(enemy) && !ownerInLine(player, muzzle, aim);
        if (!clear) {
            // Blocked for too long: try the other side.
            if (++blockedTicks > 20) {
                strafeSign = -strafeSign;
                blockedTicks = 0;
            }
            return;
        }
        blockedTicks = 0;
        // The shot waits until the aim is within 12 degrees of yaw and pitch error combined.
        if (attackCooldown > 0 || facingError(aim) > 12.0) {
            return;
        }
        // No splash weapons at targets close to the owner.
        if (splash(weapon) && enemy.distanceToSqr(player) < 5.5 * 5.5) {
            return;
        }
        int cooldown = fire(weapon, aim.subtract(muzzle), enemy);
        if (cooldown >= 0) {
            entityData.set(DATA_SHOTS, entityData.get(DATA_SHOTS) + 1);
        }
        // A negative cooldown means nothing was fired.
        if (cooldown >= 0) {
            // A cooldown is always at least 2 ticks, even for a weapon that reports less.
            attackCooldown = Math.max(2, cooldown);
        } else {
            // A weapon that could not fire waits 20 ticks before it tries again.
            attackCooldown = 20;
        }
    }

    /** Fires the held weapon along {@code dir}; returns the cooldown in ticks, negative if nothing fired. */
    private int fire(ItemStack weapon, Vec3 dir, LivingEntity enemy) {
        Item item = weapon.getItem();
        if (item instanceof IWeaponItem gun) {
            return gun.fireFrom(weapon, this, dir, true);
        }
        if (item instanceof TridentItem) {
            ThrownTrident trident = new ThrownTrident(level(), this, weapon.copyWithCount(1));
            trident.shoot(dir.x, dir.y, dir.z, 2.5F, 1.0F);
            trident.pickup = AbstractArrow.Pickup.DISALLOWED;
            level().addFreshEntity(trident);
            this.playSound(SoundEvents.TRIDENT_THROW.value(), 1.0F, 1.0F);
            return 30;
        }
        AbstractArrow arrow = ProjectileUtil.getMobArrow(this, new ItemStack(Items.ARROW), 1.0F, weapon);
        // Aim a little higher with distance to make up for the arrow's drop.
        double flat = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
        // Crossbows fire faster and flatter: 3.15 with 5% lift per horizontal block, against 2.4
        // and 11% for bows.
        float speed = item instanceof CrossbowItem ? 3.15F : 2.4F;
        arrow.shoot(dir.x, dir.y + flat * (item instanceof CrossbowItem ? 0.05 : 0.11), dir.z, speed, 1.0F);
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        level().addFreshEntity(arrow);
        this.playSound(item instanceof CrossbowItem ? SoundEvents.CROSSBOW_SHOOT : SoundEvents.ARROW_SHOOT,
                1.0F, 1.0F / (this.getRandom().nextFloat() * 0.4F + 0.8F));
        return item instanceof CrossbowItem ? 22 : 16;
    }

    /** {@code {near, far}} distances the drone keeps from its target with this weapon. */
    private static double[] rangeBand(ItemStack weapon) {
        Item item = weapon.getItem();
        if (item instanceof IWeaponItem gun) {
            return gun.engagementRange();
        }
        if (item instanceof CrossbowItem) {
            return new double[]{9.0, 16.0};
        }
        if (item instanceof TridentItem) {
            return new double[]{6.0, 12.0};
        }
        return new double[]{8.0, 16.0};
    }

    /** Launch speed of the weapon's projectile, for leading the target. */
    private static double projectileSpeed(ItemStack weapon) {
        Item item = weapon.getItem();
        if (item instanceof IWeaponItem gun) {
            return gun.projectileSpeed();
        }
        if (item instanceof CrossbowItem) {
            return 3.15;
        }
        if (item instanceof TridentItem) {
            return 2.5;
        }
        return 2.4;
    }

    /** Weapons whose shots hurt an area (rockets, the plasma gun). */
    private static boolean splash(ItemStack weapon) {
        return weapon.getItem() instanceof mio_icif_rocket_launcher
                || weapon.getItem() instanceof mio_icif_electric_plasma_gun;
    }

    /**
     * Leads a target moving at constant velocity: flight time by three passes of fixed-point
     * iteration, then the displacement. Downward motion is capped.
     */
    private static Vec3 lead(LivingEntity enemy, Vec3 from, double speed) {
        Vec3 at = enemy.position().add(0.0, enemy.getBbHeight() * 0.55, 0.0);
        if (speed <= 0.0) {
            return at;
        }
        Vec3 v = enemy.getDeltaMovement();
        double t = 0.0;
        for (int i = 0; i < 3; i++) {
            // Each pass recomputes flight time to where the target will be after the previous
            // estimate; three passes settle well when the projectile is much faster than the
            // target.
            t = at.add(v.scale(t)).distanceTo(from) / speed;
        }
        // The downward speed is capped at -0.5 so a falling target is not led into the ground.
        return at.add(v.x * t, Math.max(-0.5, v.y) * t, v.z * t);
    }

    /** Whether the owner is close to the line of fire from {@code from} to {@code to}. */
    private static boolean ownerInLine(ServerPlayer owner, Vec3 from, Vec3 to) {
        Vec3 seg = to.subtract(from);
        double len2 = seg.lengthSqr();
        if (len2 < 1.0E-4) {
            return false;
        }
        Vec3 c = owner.getBoundingBox().getCenter();
        // Nearest point on the firing segment to the owner's centre, clamped so only the stretch
        // between muzzle and aim counts; the owner behind the muzzle or past the target is
        // ignored.
        double t = Mth.clamp(c.subtract(from).dot(seg) / len2, 0.0, 1.0);
        return from.add(seg.scale(t)).distanceToSqr(c) < 1.3 * 1.3;
    }

    /** Strafe direction: level and across the line to the target, on the side of {@link #strafeSign}. */
    private Vec3 sideOf(LivingEntity enemy) {
        Vec3 to = enemy.position().subtract(position());
        Vec3 flat = new Vec3(to.x, 0.0, to.z);
        // Right on top of the target, the strafe goes along the x axis on the side of strafeSign.
        if (flat.lengthSqr() < 1.0E-4) {
            return new Vec3(strafeSign, 0.0, 0.0);
        }
        flat = flat.normalize();
        return new Vec3(-flat.z * strafeSign, 0.0, flat.x * strafeSign);
    }

    /** Sum of yaw and pitch error, in degrees, between the facing and the line to {@code at}. */
    private double facingError(Vec3 at) {
        Vec3 d = at.subtract(getEyePosition());
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
        return Math.abs(Mth.wrapDegrees(yaw - getYRot())) + Math.abs(pitch - getXRot());
    }

    /** Turns toward {@code at} by at most {@code maxStep} degrees per axis. */
    private void faceSmooth(Vec3 at, float maxStep) {
        Vec3 d = at.subtract(getEyePosition());
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
        float dy = Mth.clamp(Mth.wrapDegrees(yaw - getYRot()), -maxStep, maxStep);
        setYaw(getYRot() + dy);
        setXRot(getXRot() + Mth.clamp(pitch - getXRot(), -maxStep, maxStep));
    }

    /**
     * The owner's current mark: whatever the owner hit in the last 40 ticks, else what
     * {@link QuantumSynergies#mark} reports.
     */
    @Nullable
    private LivingEntity ownerFocus(ServerPlayer player) {
        LivingEntity marked = player.getLastHurtMob();
        if (marked != null && player.tickCount - player.getLastHurtMobTimestamp() < 40
                && valid(marked, player, LEASH)) {
            return marked;
        }
        LivingEntity sighted = QuantumSynergies.mark(player);
        // A sighted mark may be up to twice the usual leash from the owner.
        return sighted != null && valid(sighted, player, LEASH * 2.0) ? sighted : null;
    }

    @Nullable
    private LivingEntity hunterOf(ServerPlayer player, double range) {
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (Mob mob : level().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(range), m -> m instanceof Enemy && m.getTarget() == player)) {
            if (!valid(mob, player, range + 2.0)) {
                continue;
            }
            double d = mob.distanceToSqr(player);
            if (d < bestD) {
                bestD = d;
                best = mob;
            }
        }
        return best;
    }

    /** The push away from nearby Wingmen, measured at most every other tick. */
    private Vec3 separationPush = Vec3.ZERO;
    private int separationAt = -10;

    private Vec3 separation() {
        // Like the threat scan, the push is measured at most every other tick and reused in
        // between.
        if (tickCount >= separationAt && tickCount - separationAt < 2) {
            return separationPush;
        }
        separationAt = tickCount;
        separationPush = measureSeparation();
        return separationPush;
    }

    /** The closer another Wingman, the stronger the push away from it. */
    private Vec3 measureSeparation() {
        Vec3 push = Vec3.ZERO;
        for (WingmanEntity other : level().getEntitiesOfClass(WingmanEntity.class,
                getBoundingBox().inflate(2.2), w -> w != this)) {
            Vec3 away = position().subtract(other.position());
            double d = away.length();
            if (d < 1.0E-3) {
                // Two drones at the same spot are split by id parity, so they push in opposite
                // directions.
                away = new Vec3(getId() % 2 == 0 ? 1.0 : -1.0, 0.0, 0.0);
            }
            push = push.add(away.normalize().scale(
                    (2.2 - Math.min(2.2, d)) * 0.08));
        }
        return push;
    }

    /** This drone's hover slot around the owner, turned with the owner's facing. */
    private Vec3 formation(ServerPlayer player) {
        double[][] offsets = {
                // {side, up, forward}
                {-1.6, 1.2, -1.8}, {1.6, 1.2, -1.8},
                {-2.9, 1.7, -0.6}, {2.9, 1.7, -0.6}
        };
        // Only four slots are defined; slot 4 reuses slot 0's offset.
        double[] o = offsets[Math.floorMod(slot, offsets.length)];
        // Pulled in closer while the owner is below 40% health.
        double k = player.getHealth() < player.getMaxHealth() * 0.4F ? 0.6 : 1.0;
        o = new double[]{o[0] * k, o[1], o[2] * k};
        double yaw = Math.toRadians(player.getYRot());
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        double rx = -Math.cos(yaw);
        double rz = -Math.sin(yaw);
        return player.position().add(rx * o[0] + fx * o[2], o[1], rz * o[0] + fz * o[2]);
    }

    /**
     * Flies toward {@code goal} at up to {@code speed}, slowing on arrival, with a capped change of
     * velocity per tick. Without a target the drone faces its flight direction, or its owner's facing
     * when nearly still; {@code player} may be {@code null}.
     */
    private void steer(Vec3 goal, double speed, @Nullable ServerPlayer player) {
        Vec3 to = goal.subtract(position());
        double dist = to.length();
        // Speed falls to 30% of the remaining distance near the goal, so the drone slows instead
        // of overshooting. Example: 2 blocks out gives 0.6.
        Vec3 want = dist < 1.0E-3 ? Vec3.ZERO : to.scale(Math.min(speed, dist * 0.3) / dist);
        want = WingmanTactics.avoid(this, want.add(separation()));
        Vec3 v = getDeltaMovement();
        Vec3 dv = want.subtract(v);
        // The change of velocity per tick is capped at ACCEL, so turns and stops are smooth.
        if (dv.lengthSqr() > ACCEL * ACCEL) {
            dv = dv.normalize().scale(ACCEL);
        }
        v = v.add(dv);
        if (horizontalCollision) {
            // Climb over whatever blocked the last move.
            v = v.add(0.0, 0.3, 0.0);
        }
        setDeltaMovement(v);
        if (target == null) {
            if (v.horizontalDistanceSqr() > 0.02) {
                faceSmooth(getEyePosition().add(v.x, 0.0, v.z), 20.0F);
            } else if (player != null) {
                setYaw(getYRot() + Mth.clamp(Mth.wrapDegrees(player.getYRot() - getYRot()), -15.0F, 15.0F));
            }
        }
    }

    /** Turns straight toward a point. */
    private void face(Vec3 at) {
        Vec3 d = at.subtract(getEyePosition());
        setYaw((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
    }

    /** Sets the yaw of the entity, its body and its head together. */
    private void setYaw(float yaw) {
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
    }

    /** A short burst of speed along {@code dir} with a little lift, then a cooldown. */
    private void boost(Vec3 dir) {
        if (boostCooldown > 0) {
            return;
        }
        Vec3 flat = new Vec3(dir.x, 0.0, dir.z);
        if (flat.lengthSqr() < 1.0E-4) {
            flat = new Vec3(strafeSign, 0.0, 0.0);
        }
        Vec3 impulse = WingmanTactics.avoid(this, flat.normalize().scale(1.1).add(0.0, 0.38, 0.0));
        setDeltaMovement(getDeltaMovement().scale(0.3).add(impulse));
        boostCooldown = BOOST_COOLDOWN;
        entityData.set(DATA_BOOSTS, entityData.get(DATA_BOOSTS) + 1);
        level().playSound(null, getX(), getY(), getZ(), mio_icif_sounds.WINGMAN_BOOST.get(),
                SoundSource.NEUTRAL, 0.7F, 0.95F + getRandom().nextFloat() * 0.1F);
    }

    /** Publishes the current target to the clients only when it changes, and plays the lock sound. */
    private void syncTarget(ServerLevel world) {
        // Only an active drone publishes a target; returning or lifting shows none.
        int id = target != null && target.isAlive() && state() == ACTIVE ? target.getId() : -1;
        if (id == entityData.get(DATA_TARGET)) {
            return;
        }
        entityData.set(DATA_TARGET, id);
        // A new target needs a new station.
        this.station = null;
        if (id >= 0) {
            world.playSound(null, getX(), getY(), getZ(), mio_icif_sounds.WINGMAN_LOCK.get(),
                    SoundSource.NEUTRAL, 0.5F, 1.0F);
        }
    }

    private void catchUp(ServerPlayer player) {
        Vec3 at = formation(player).add(0.0, 2.0, 0.0);
        this.teleportTo(at.x, at.y, at.z);
        setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Sends the Wingman home: it drops any cargo, forgets its order and flies back to the Armory.
     * {@code message}, if given, is shown to the owner.
     */
    void startReturn(@Nullable Component message) {
        // Runs only once per return, and never after the suit was handed back.
        if (state() == RETURNING || secured) {
            return;
        }
        dropCargo();
        clearOrder();
        setState(RETURNING);
        if (message != null && level() instanceof ServerLevel world && owner != null) {
            ServerPlayer player = world.getServer().getPlayerList().getPlayer(owner);
            if (player != null) {
                player.displayClientMessage(message, true);
            }
        }
    }

    private void tickReturn(ServerLevel world) {
        mio_icif_armory home = loadedArmory(world);
        // Within 160 blocks of a loaded Armory in the same level the drone flies back to the pad;
        // otherwise it climbs and vanishes after 30 ticks.
        boolean near = home != null && home.getLevel() == world
                && home.launchTop().distanceToSqr(position()) < 160.0 * 160.0;
        if (near) {
            // Fly to the top of the launch pad and latch on there, or give up waiting after 400 ticks.
            Vec3 top = home.launchTop();
            steer(top, CRUISE, null);
            // The drone also latches after 400 ticks, so a blocked path cannot keep it out
            // forever.
            if (top.distanceToSqr(position()) < 2.0 * 2.0 || stateTicks > 400) {
                world.playSound(null, top.x, top.y, top.z, mio_icif_sounds.ARMORY_LATCH.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
                // The suit is secured before discard() so the items are stored before removal.
                secure();
                discard();
            }
            return;
        }
        // Far away: climb out, then a flash, and home.
        setDeltaMovement(getDeltaMovement().scale(0.8).add(0.0, 0.12, 0.0));
        if (stateTicks > 30) {
            world.sendParticles(ParticleTypes.FLASH, getX(), getY() + 1.0, getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            world.playSound(null, getX(), getY(), getZ(), mio_icif_sounds.ARMORY_LAUNCH.get(), SoundSource.NEUTRAL, 1.0F, 1.2F);
            secure();
            discard();
        }
    }

    /** Lets go of any passenger; living ones get slow falling. */
    private void dropCargo() {
        for (Entity cargo : getPassengers()) {
            if (cargo instanceof LivingEntity living) {
                living.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 200));
            }
        }
        ejectPassengers();
    }

    /**
     * Hands the suit back exactly once: closes the sortie, drops the cargo and stores every piece in
     * the Armory. What the Armory cannot take goes to the owner's inventory, and the rest is dropped.
     */
    void secure() {
        if (secured || !(level() instanceof ServerLevel world)) {
            return;
        }
        // Set before any work, so a second call from die(), remove() or a failure inside this
        // method never returns the suit twice.
        secured = true;
        WingmanSorties ledger = WingmanSorties.get(world.getServer());
        if (ledger != null) {
            // The sortie is closed before the items move, so a later load of a saved copy of this
            // hull is refused by admit().
            ledger.close(sortie);
        }
        try {
            dropCargo();
        } catch (RuntimeException e) {
            Singularity_Iteration.LOGGER.error("Wingman {}: dropping the cargo failed", getUUID(), e);
        }
        mio_icif_armory home = null;
        try {
            if (armory != null) {
                ServerLevel level = world.getServer().getLevel(armory.dimension());
                // Unlike loadedArmory(), only the world bounds are checked here, so the Armory's
                // block entity is reached even if its chunk is not loaded.
                if (level != null && level.isInWorldBounds(armory.pos())
                        && level.getBlockEntity(armory.pos()) instanceof mio_icif_armory a) {
                    home = a;
                }
            }
        } catch (RuntimeException e) {
            Singularity_Iteration.LOGGER.error("Wingman {}: the Armory at {} cannot be reached",
                    getUUID(), armory, e);
        }
        ServerPlayer player = owner == null ? null : world.getServer().getPlayerList().getPlayer(owner);
        for (ArmoryPiece p : ArmoryPiece.VALUES) {
            ItemStack stack = getItemBySlot(p.slot);
            if (stack.isEmpty()) {
                continue;
            }
            // The slot is emptied before the stack is handed on, so the same stack is never both
            // worn and stored.
            setItemSlot(p.slot, ItemStack.EMPTY);
            ItemStack rest = home != null ? home.store(set, p, stack) : stack;
            // Leftovers go to the owner's inventory, and whatever still does not fit is dropped at
            // the hull.
            if (!rest.isEmpty() && player != null) {
                player.getInventory().add(rest);
            }
            if (!rest.isEmpty()) {
                spawnAtLocation(rest);
            }
        }
        if (home != null) {
            home.markStorageChanged();
        }
    }

    /**
     * Checks this Wingman against the sortie ledger when it enters the world. A copy whose sortie is
     * closed, or whose sortie already has a Wingman in flight, is stripped of its items and refused.
     */
    boolean admit() {
        // An entity that is already secured is refused; on the client there is no ledger to check,
        // so it is let in.
        if (secured || !(level() instanceof ServerLevel world)) {
            return !secured;
        }
        WingmanSorties ledger = WingmanSorties.get(world.getServer());
        if (ledger == null) {
            return true;
        }
        // A hull saved without a sortie is given a fresh one and adopted, so it is tracked from
        // now on.
        if (sortie == null) {
            sortie = UUID.randomUUID();
            ledger.adopt(sortie, getUUID());
            return true;
        }
        WingmanSorties.Status status = ledger.status(sortie);
        boolean twin = WingmanService.flying(owner, sortie, this);
        // Only a sortie that is not closed and has no other Wingman in flight may take this hull;
        // an unknown sortie is adopted, a known one rebound to this hull.
        if (status != WingmanSorties.Status.CLOSED && !twin) {
            if (status == WingmanSorties.Status.UNKNOWN) {
                ledger.adopt(sortie, getUUID());
            } else {
                ledger.rebind(sortie, getUUID());
            }
            return true;
        }
        // Anything else is a duplicate: it is stripped of its items so the suit cannot exist
        // twice.
        voidCopy(world, twin ? "a Wingman of this sortie is in flight" : "the suit of this sortie went home");
        return false;
    }

    private void voidCopy(ServerLevel world, String reason) {
        // Marked secured first so secure() and the AI do nothing for this copy and no items are
        // stored or dropped.
        secured = true;
        setSilent(true);
        for (EquipmentSlot s : EquipmentSlot.values()) {
            setItemSlot(s, ItemStack.EMPTY);
        }
        Singularity_Iteration.LOGGER.warn("Wingman {} (owner {}, sortie {}) is a copy and was turned away without its items: {}",
                getUUID(), owner, sortie, reason);
        ServerPlayer player = owner == null ? null : world.getServer().getPlayerList().getPlayer(owner);
        if (player != null) {
            player.displayClientMessage(Component.translatable("message.mio_icif.wingman.copy_removed"), false);
        }
    }

    /** Removes the Wingman after an error and tells the owner. */
    void fault(Throwable error) {
        if (level().isClientSide || isRemoved()) {
            return;
        }
        if (level() instanceof ServerLevel world && owner != null) {
            ServerPlayer player = world.getServer().getPlayerList().getPlayer(owner);
            if (player != null) {
                player.displayClientMessage(Component.translatable("message.mio_icif.wingman.fault"), false);
            }
        }
        discard();
    }

    /**
     * Ignores damage during a protected return and damage from the owner or the owner's other
     * Wingmen.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // While returning after a would-be death, only damage that bypasses invulnerability lands.
        if (protectedReturn && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        Entity attacker = source.getEntity();
        // Hits from the owner or from a Wingman of the same owner are ignored, so crossfire never
        // harms the squad.
        if (attacker != null && owner != null
                && (owner.equals(attacker.getUUID())
                || (attacker instanceof WingmanEntity w && owner.equals(w.owner)))) {
            return false;
        }
        return super.hurt(source, amount);
    }

    /**
     * Instead of dying, the drone keeps one health and flies home protected. Only damage that
     * bypasses invulnerability, or a drone already secured, dies for real.
     */
    @Override
    public void die(DamageSource source) {
        // On the server, any death that does not bypass invulnerability is turned into a protected
        // return at one health; a secured drone dies for real.
        if (!level().isClientSide && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && !secured) {
            setHealth(1.0F);
            protectedReturn = true;
            startReturn(Component.translatable("message.mio_icif.wingman.damaged"));
            return;
        }
        // The suit is handed back before the death runs, so nothing reaches the normal drop logic.
        secure();
        super.die(source);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // A destroyed Wingman still sends the suit home; a failure there must not stop the removal.
        try {
            if (!level().isClientSide && reason.shouldDestroy()) {
                // Destroying removals (killed, discarded) hand the suit back first; an unload for
                // a chunk or server stop does not, so a saved Wingman keeps its items and resumes
                // on load.
                secure();
            }
        } catch (RuntimeException e) {
            Singularity_Iteration.LOGGER.error("Wingman {}: sending the suit home failed", getUUID(), e);
        } finally {
            super.remove(reason);
        }
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        // A flying drone takes no fall damage.
    }

    /** Moves by the velocity alone; steering sets it. */
    @Override
    public void travel(Vec3 input) {
        // Movement runs only where this instance controls the entity; the velocity set by steering
        // is applied unchanged, with no gravity or input.
        if (this.isControlledByLocalInstance()) {
            this.move(MoverType.SELF, this.getDeltaMovement());
        }
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canUsePortal(boolean allowPassengers) {
        return false;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    public boolean canTakeItem(ItemStack stack) {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Nullable
    @Override
    public LivingEntity getControllingPassenger() {
        return null;
    }

    /** Only one passenger, and only while active. */
    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Passengers are only added while active, so a returning drone never picks up a catch.
        return getPassengers().isEmpty() && state() == ACTIVE;
    }

    /** The carried entity hangs below the hull. */
    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger,
                                               EntityDimensions dimensions, float scale) {
        // The passenger's top sits 0.15 below the hull's origin.
        return new Vec3(0.0, -passenger.getBbHeight() - 0.15, 0.0);
    }


    /** Allied with its owner and the owner's other Wingmen. */
    @Override
    public boolean isAlliedTo(Entity other) {
        // The owner and every Wingman of the same owner count as allies; everything else follows
        // the usual team rules.
        if (owner != null && (owner.equals(other.getUUID())
                || (other instanceof WingmanEntity w && owner.equals(w.owner)))) {
            return true;
        }
        return super.isAlliedTo(other);
    }

    /**
     * The owner, sneaking with an empty hand, recalls the Wingman. Any other use with an item is
     * consumed without effect.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (owner != null && owner.equals(player.getUUID()) && player.isSecondaryUseActive()
                && player.getItemInHand(hand).isEmpty()) {
            if (!level().isClientSide) {
                startReturn(Component.translatable("message.mio_icif.wingman.recalled", 1));
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // Any use with an item in hand is swallowed, so items are never given to or used on the
        // drone.
        if (!player.getItemInHand(hand).isEmpty()) {
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    // ==== presentation (client side) ====

    /** Last-seen {@link #DATA_SHOTS} (detects a new shot). */
    private int seenShots = Integer.MIN_VALUE;
    private int lastShot = -100;
    /** Last-seen stroke word, start tick and kind of the current stroke. */
    private int seenSlash = Integer.MIN_VALUE;
    private int slashStart = -100;
    private int slashKind;
    private float combat;
    private float combatO;
    private float recoil;
    private float recoilO;
    /** Ticks the recoil is held after a shot. */
    private static final int RECOIL_HOLD = 8;

    /** Client-only: eases the pose blends and notices new shots and strokes. */
    private void tickAnimation() {
        flightO = flight;
        landO = land;
        combatO = combat;
        recoilO = recoil;
        boolean down = landed();
        double dx = getX() - xo;
        double dz = getZ() - zo;
        // The flight blend follows horizontal speed: 0.625 blocks per tick or more gives full
        // flight, and a landed drone none.
        float want = down ? 0.0F : (float) Mth.clamp(Math.sqrt(dx * dx + dz * dz) * 1.6, 0.0, 1.0);
        flight += (want - flight) * 0.2F;
        land += ((down ? 1 : 0) - land) * 0.2F;
        combat += ((lockedTargetId() >= 0 ? 1 : 0) - combat) * 0.25F;

        // A changed shot counter means a new shot; the first value seen only sets the baseline.
        int shots = entityData.get(DATA_SHOTS);
        if (shots != seenShots) {
            // The first value seen only sets the baseline, so a drone coming into view does not
            // replay an old shot.
            if (seenShots != Integer.MIN_VALUE) {
                lastShot = tickCount;
            }
            seenShots = shots;
        }
        recoil += ((tickCount - lastShot <= RECOIL_HOLD ? 1 : 0) - recoil) * 0.35F;

        int s = entityData.get(DATA_SLASH);
        if (s != seenSlash) {
            // As with shots, the first stroke word seen is taken as the baseline and starts no
            // animation.
            if (seenSlash != Integer.MIN_VALUE) {
                slashStart = tickCount;
                // The low two bits carry the kind; the count above them only makes each stroke a
                // new value.
                slashKind = s & 3;
            }
            seenSlash = s;
        }
    }

    public float combat(float partialTick) {
        return Mth.lerp(partialTick, combatO, combat);
    }

    public float recoil(float partialTick) {
        return Mth.lerp(partialTick, recoilO, recoil);
    }

    public float flight(float partialTick) {
        return Mth.lerp(partialTick, flightO, flight);
    }

    public float landBlend(float partialTick) {
        return Mth.lerp(partialTick, landO, land);
    }

    /** 0→1 through the current stroke, or -1 when no stroke is running. */
    public float slashProgress(float partialTick) {
        // Stroke lengths in ticks by kind: arts 14, dash 7, combo BLADE_COMBO_TICKS; outside that
        // window the progress is -1.
        int ticks = slashKind == SLASH_ARTS ? 14 : slashKind == SLASH_DASH ? 7 : BLADE_COMBO_TICKS;
        float t = (tickCount - slashStart + partialTick) / ticks;
        return t < 0.0F || t > 1.0F ? -1.0F : t;
    }

    public int slashKind() {
        return slashKind;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide || !isAlive()) {
            return;
        }
        tickAnimation();
        // A landed drone shows no thrust.
        if (landed()) {
            return;
        }
        Vec3 v = getDeltaMovement();
        // One thruster on each side of the body.
        double yaw = Math.toRadians(yBodyRot);
        double rx = -Math.cos(yaw) * 0.13;
        double rz = -Math.sin(yaw) * 0.13;
        for (int side = -1; side <= 1; side += 2) {
            level().addParticle(ArmoryRegistry.THRUST.get(), getX() + rx * side, getY() + 0.05, getZ() + rz * side,
                    -v.x * 0.3, -0.22 - Math.max(0, v.y) * 0.4, -v.z * 0.3);
        }
        if (tickCount % 3 == 0 && v.lengthSqr() > 0.3) {
            level().addParticle(ArmoryRegistry.TRAIL.get(), getX(), getY() + 0.9, getZ(), 0.0, 0.0, 0.0);
        }
    }

    // ==== persistence ====

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        if (armory != null) {
            // The Armory position is saved only if the codec can encode it; otherwise the drone
            // loads without a home.
            GlobalPos.CODEC.encodeStart(NbtOps.INSTANCE, armory).result().ifPresent(t -> tag.put("Armory", t));
        }
        tag.putInt("Set", set);
        if (sortie != null) {
            tag.putUUID("Sortie", sortie);
        }
        tag.putByte("Mode", entityData.get(DATA_MODE));
        tag.putByte("State", state());
        tag.putBoolean("Protected", protectedReturn);
        tag.putBoolean("Individual", individual);
        // Only anchored orders are saved; a FOCUS order refers to an entity id and is not saved.
        if (order.anchored() && orderPos != null) {
            tag.putByte("Order", (byte) order.ordinal());
            tag.putDouble("OrderX", orderPos.x);
            tag.putDouble("OrderY", orderPos.y);
            tag.putDouble("OrderZ", orderPos.z);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        armory = tag.contains("Armory")
                ? GlobalPos.CODEC.parse(NbtOps.INSTANCE, tag.get("Armory")).result().orElse(null)
                : null;
        set = tag.getInt("Set");
        sortie = tag.hasUUID("Sortie") ? tag.getUUID("Sortie") : null;
        entityData.set(DATA_MODE, tag.getByte("Mode"));
        entityData.set(DATA_STATE, tag.getByte("State"));
        protectedReturn = tag.getBoolean("Protected");
        individual = tag.getBoolean("Individual");
        WingmanOrder saved = tag.contains("Order")
                ? WingmanOrder.byId(tag.getByte("Order")) : WingmanOrder.NONE;
        if (saved.anchored() && tag.contains("OrderX")) {
            this.order = saved;
            this.orderPos = new Vec3(tag.getDouble("OrderX"), tag.getDouble("OrderY"), tag.getDouble("OrderZ"));
        } else {
            this.order = WingmanOrder.NONE;
            this.orderPos = null;
        }
        // Gravity is switched off again after loading, in case the loaded data turned it on.
        setNoGravity(true);
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        if (!level().isClientSide) {
            // Tracking runs server side only; WingmanService.flying() in admit() uses it to find a
            // twin in flight.
            WingmanService.track(this);
        }
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        if (!level().isClientSide) {
            WingmanService.untrack(this);
        }
    }

    /** The worn items, one per Armory column. */
    List<ItemStack> items() {
        List<ItemStack> out = new ArrayList<>();
        for (ArmoryPiece p : ArmoryPiece.COLUMNS) {
            out.add(getItemBySlot(p.slot));
        }
        return out;
    }
}
