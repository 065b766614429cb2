package com.beldaria.singularity_iteration.common.armory;

import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SuitRegistry;
import com.beldaria.singularity_iteration.core.api.armory.ArmoryEvent;
import com.beldaria.singularity_iteration.core.runtime.energy.CustomEUEnergyStorage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side control surface for wingmen: deploying a set, ordering the
 * squad, and recalling on logout.
 */
@EventBusSubscriber(modid = "mio_icif")
public final class WingmanService {

    /** HUD-facing snapshot of one wingman: everything the panel draws. */
    public record View(
            int set,
            int mode,
            int state,
            float health,
            float energy,
            List<ItemStack> items
    ) {
        /**
         * @param buf buffer encoded into
         */
        void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(set);
            buf.writeByte(mode);
            buf.writeByte(state);
            buf.writeFloat(health);
            buf.writeFloat(energy);
            // Always writes exactly one stack per armory column, padding with EMPTY when the list
            // is shorter, so read() can decode a fixed count without a length prefix. Entries
            // beyond the column count are dropped.
            for (int i = 0; i < ArmoryPiece.COLUMNS.length; i++) {
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf,
                        i < items.size() ? items.get(i) : ItemStack.EMPTY);
            }
        }

        /**
         * @param buf buffer decoded from
         * @return the snapshot read
         */
        static View read(RegistryFriendlyByteBuf buf) {
            int set = buf.readVarInt();
            // Mode and state travel as single bytes and come back unsigned, so only values 0 to
            // 255 survive the round trip unchanged.
            int mode = buf.readUnsignedByte();
            int state = buf.readUnsignedByte();
            float health = buf.readFloat();
            float energy = buf.readFloat();
            List<ItemStack> items = new ArrayList<>();
            for (int i = 0; i < ArmoryPiece.COLUMNS.length; i++) {
                items.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
            }
            return new View(set, mode, state, health, energy, items);
        }
    }

    private WingmanService() {
    }

    /** Most live wingmen one player may have out at once. */
    public static final int MAX_PER_PLAYER = 4;

    /**
     * Per-owner index of live wingmen, keyed by owner UUID; an owner's list is removed once it
     * empties, so anyTracked() means some owner has at least one entry.
     */
    private static final Map<UUID, List<WingmanEntity>> BY_OWNER = new HashMap<>();

    /**
     * Within this straight-line distance a same-dimension deploy launches
     * from the rig; beyond it the wingman arrives above the wearer.
     */
    static final double LAUNCH_RANGE = 128.0;

    /**
     * Register a wingman the moment it enters the server world, renumbering
     * its owner's squad.
     *
     * @param w the wingman
     */
    static void track(WingmanEntity w) {
        UUID owner = w.owner();
        if (owner == null) {
            return;
        }
        List<WingmanEntity> list = BY_OWNER.computeIfAbsent(owner, k -> new ArrayList<>());
        // Guards against a second join of the same entity, which would otherwise list it twice and
        // skew slot numbering.
        if (!list.contains(w)) {
            list.add(w);
        }
        renumber(list);
        // Alive again, so the ledger must not still list it as sleeping.
        var roster = WingmanRoster.get(w.level().getServer());
        if (roster != null) {
            roster.remove(w.getUUID());
        }
    }

    /**
     * A wingman left the server world. When it was unloaded with its chunk
     * it is written to the {@link WingmanRoster}; any other removal drops it
     * from the roster.
     *
     * @param w the wingman
     */
    static void untrack(WingmanEntity w) {
        if (w.owner() == null) {
            return;
        }
        var roster = WingmanRoster.get(w.level().getServer());
        if (roster != null) {
            // Only a chunk unload keeps the wingman on record as sleeping, with its dimension,
            // position and set; death, discard or dimension change all clear it.
            if (w.getRemovalReason() == Entity.RemovalReason.UNLOADED_TO_CHUNK) {
                roster.put(new WingmanRoster.Entry(w.getUUID(), w.owner(),
                        w.level().dimension(), w.position(), w.set()));
            } else {
                // Any other removal reason: no longer listed as unloaded.
                roster.remove(w.getUUID());
            }
        }
        // The roster is updated before this early return, so a wingman missing from the index
        // still has its roster entry settled.
        List<WingmanEntity> list = BY_OWNER.get(w.owner());
        if (list == null) {
            return;
        }
        list.remove(w);
        if (list.isEmpty()) {
            BY_OWNER.remove(w.owner());
        } else {
            renumber(list);
        }
    }

    /**
     * Whether any wingman is tracked.
     *
     * @return {@code true} while at least one wingman is tracked
     */
    static boolean anyTracked() {
        return !BY_OWNER.isEmpty();
    }

    /**
     * Whether another live wingman of this owner already carries the given
     * sortie token.
     *
     * @param owner the owner's id
     * @param token the sortie token
     * @param self  the requesting wingman (excluded)
     * @return {@code true} when a live sibling carries the token
     */
    static boolean flying(@Nullable UUID owner, UUID token, WingmanEntity self) {
        List<WingmanEntity> list = owner == null ? null : BY_OWNER.get(owner);
        if (list == null) {
            return false;
        }
        for (WingmanEntity w : list) {
            // Removed entities may linger in the list until untrack runs, so they are skipped to
            // avoid matching a token on a dead body.
            if (w != self && !w.isRemoved() && token.equals(w.sortie())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reassign slots in entity-id order so a removed wingman does not leave
     * a gap.
     *
     * @param list the owner's squad
     */
    private static void renumber(List<WingmanEntity> list) {
        // Sorting by entity id gives a stable order independent of join order; for example, three
        // wingmen with ids 40, 12, 77 get slots 1, 0, 2, each told the squad size 3.
        list.sort(Comparator.comparingInt(Entity::getId));
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSlot(i, list.size());
        }
    }

    /**
     * The player's live wingmen, in entity-id order.
     *
     * @param player the owner
     * @return the live wingmen
     */
    public static List<WingmanEntity> of(ServerPlayer player) {
        List<WingmanEntity> list = BY_OWNER.get(player.getUUID());
        if (list == null) {
            return List.of();
        }
        List<WingmanEntity> out = new ArrayList<>();
        for (WingmanEntity w : list) {
            // Filters out dead or removed entries still held in the index, so callers and the
            // MAX_PER_PLAYER check see only live wingmen.
            if (w.isAlive() && !w.isRemoved()) {
                out.add(w);
            }
        }
        return out;
    }

    /**
     * Build the panel's view of the player's squad.
     *
     * @param player the owner
     * @return one view per live wingman
     */
    public static List<View> views(ServerPlayer player) {
        List<View> out = new ArrayList<>();
        for (WingmanEntity w : of(player)) {
            List<ItemStack> items = new ArrayList<>();
            for (ItemStack s : w.items()) {
                // Copies are taken so the view never shares mutable stacks with the entity's
                // inventory.
                items.add(s.copy());
            }
            out.add(new View(w.set(), w.mode().ordinal(), w.state(),
                    w.getHealth() / Math.max(1f, w.getMaxHealth()),
                    w.energyFraction(), items));
        }
        return out;
    }

    /**
     * Deploy a wingman carrying a specific loadout set.
     *
     * @param player the wearer
     * @param armory the rig
     * @param set    the set to deploy
     * @param mode   the behaviour to deploy in
     * @return user-facing result text
     */
    public static Component deploy(ServerPlayer player, mio_icif_armory armory, int set, WingmanMode mode) {
        if (!armory.isOwner(player)) {
            return Component.translatable("message.mio_icif.armory.not_owner");
        }
        if (armory.isBusy()) {
            return Component.translatable("message.mio_icif.armory.busy");
        }
        // Set indices run 0 to 5; anything else is rejected before any piece lookup.
        if (set < 0 || set >= 6) {
            return Component.translatable("message.mio_icif.armory.failed");
        }
        if (!(armory.getLevel() instanceof ServerLevel home) || !player.isAlive() || player.isSpectator()) {
            return Component.translatable("message.mio_icif.armory.failed");
        }
        // The limit counts only live wingmen, so dead ones awaiting removal do not block a new
        // deploy.
        if (of(player).size() >= MAX_PER_PLAYER) {
            return Component.translatable("message.mio_icif.wingman.limit", MAX_PER_PLAYER);
        }

        int armor = 0;
        int pieces = 0;
        for (ArmoryPiece p : ArmoryPiece.VALUES) {
            if (!armory.piece(set, p).isEmpty()) {
                pieces++;
                if (p.isArmor()) {
                    armor++;
                }
            }
        }
        // A set with no armor piece is rejected outright.
        if (armor == 0) {
            return Component.translatable("message.mio_icif.wingman.no_armor", armory.setName(set));
        }

        // The event is posted after validation but before energy is taken, so a cancelling
        // listener costs the player nothing.
        if (NeoForge.EVENT_BUS.post(new ArmoryEvent.WingmanDeploy(
                player, armory.getBlockPos(), set, mode.name())).isCanceled()) {
            return Component.translatable("message.mio_icif.armory.cancelled");
        }

        // Same-dimension deploys are priced by straight-line distance from the
        // launch top; other dimensions pass -1.
        boolean sameDimension = player.level() == home;
        // A value of -1 marks cross-dimension, which cost() receives alongside the sameDimension
        // flag.
        double straight = sameDimension ? player.position().distanceTo(armory.launchTop()) : -1.0;

        long cost = mio_icif_armory.cost(pieces, straight, sameDimension);
        CustomEUEnergyStorage.InternalPayment tx = armory.getEnergyStorageInternal().scexReserveInternal(cost);
        if (tx == null) {
            return Component.translatable("message.mio_icif.armory.no_energy",
                    cost, armory.getEnergyStorage().getAmount());
        }
        // Energy is committed before items are extracted and the entity spawned; if the spawn
        // later fails, the energy is not refunded here.
        tx.commit();

        // Lift the set's equipment out of the rig for the wingman to carry.
        ItemStack[] items = new ItemStack[ArmoryPiece.VALUES.length];
        IItemHandler handler = armory.getItemHandler();
        for (ArmoryPiece p : ArmoryPiece.VALUES) {
            // Each slot is emptied with up to 64 items, keeping items[] indexed by piece ordinal
            // to match the wingman's layout.
            items[p.ordinal()] = handler.extractItem(mio_icif_armory.slotOf(set, p), 64, false);
        }
        armory.markStorageChanged();

        ServerLevel level = player.serverLevel();
        // For example, a wearer 100 blocks from the launch top in the same dimension is launched
        // from the rig, while one at 128 or more, or in another dimension, gets an arrival 18
        // blocks above the wearer.
        boolean launch = sameDimension && straight >= 0.0 && straight < LAUNCH_RANGE;
        Vec3 at = launch
                ? armory.launchTop().add(0.0, 0.5, 0.0)
                // Otherwise the wingman arrives high above the wearer.
                : player.position().add(0.0, 18.0, 0.0);

        WingmanEntity w = WingmanEntity.create(level, player,
                GlobalPos.of(home.dimension(), armory.getBlockPos()), set, mode, items, at);
        // When the world refuses the entity, the already-extracted gear would otherwise exist
        // nowhere, so secure() is called before failing.
        if (!level.addFreshEntity(w)) {
            // The world refused the body; secure its gear.
            w.secure();
            return Component.translatable("message.mio_icif.armory.failed");
        }

        if (launch) {
            home.playSound(null, armory.getBlockPos(), mio_icif_sounds.ARMORY_HATCH.get(),
                    SoundSource.BLOCKS, 1.0F, 1.0F);
            home.playSound(null, armory.getBlockPos(), mio_icif_sounds.ARMORY_LAUNCH.get(),
                    SoundSource.BLOCKS, 1.0F, 0.9F);
        } else {
            level.playSound(null, at.x, at.y, at.z, mio_icif_sounds.ARMORY_FLYBY.get(),
                    SoundSource.NEUTRAL, 1.5F, 0.9F);
        }
        return Component.translatable("message.mio_icif.wingman.deployed",
                armory.setName(set), Component.translatable(mode.key()), cost);
    }

    /**
     * Change how the player's squad behaves. Wingmen with an individual mode
     * or not in their default state keep their mode.
     *
     * @param player the owner
     * @param mode   the new squad mode
     * @return user-facing result text
     */
    public static Component setMode(ServerPlayer player, WingmanMode mode) {
        // Persist the squad mode even when no wingman is out.
        player.getData(SuitRegistry.WINGMAN_COMMAND).squadMode =
                mode.ordinal();

        List<WingmanEntity> list = of(player);
        if (list.isEmpty()) {
            return Component.translatable("message.mio_icif.wingman.none");
        }
        for (WingmanEntity w : list) {
            // Only wingmen in state 0 that have no individual mode follow the squad order.
            if (w.state() == 0 && !w.individual()) {
                w.setMode(mode);
            }
        }
        return Component.translatable("message.mio_icif.wingman.mode",
                Component.translatable(mode.key()));
    }

    /**
     * Recall one wingman by HUD card index, or the whole squad when the index
     * is out of range.
     *
     * @param player the owner
     * @param index  the HUD card index
     * @return user-facing result text
     */
    public static Component recall(ServerPlayer player, int index) {
        List<WingmanEntity> list = of(player);
        if (list.isEmpty()) {
            return Component.translatable("message.mio_icif.wingman.none");
        }

        // Indexes follow of() order, which is entity-id order, matching the HUD cards; a negative
        // or too-large index recalls everyone.
        if (index >= 0 && index < list.size()) {
            list.get(index).startReturn(null);
            return Component.translatable("message.mio_icif.wingman.recalled", 1);
        }

        for (WingmanEntity w : list) {
            w.startReturn(null);
        }
        return Component.translatable("message.mio_icif.wingman.recalled", list.size());
    }

    // -----------------------------------------------------------------------

    /**
     * Secure and remove the owner's wingmen when the owner logs out.
     *
     * @param event the log-out event
     */
    @SubscribeEvent
    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        for (WingmanEntity w : of(player)) {
            // Gear is secured before discard, since discarding ends the entity along with what it
            // carries.
            w.secure();
            w.discard();
        }
    }

    /**
     * Clear the static index so it does not carry into the next server
     * session.
     *
     * @param event the server shutdown event
     */
    @SubscribeEvent
    static void onServerStopped(ServerStoppedEvent event) {
        // The map is static and would otherwise keep entity references and owners from a stopped
        // world into the next one started in the same process.
        BY_OWNER.clear();
    }

    // -----------------------------------------------------------------------
    // Protection
    // -----------------------------------------------------------------------

    /**
     * Cancel a wingman's entry into a server level when it is not admitted.
     *
     * @param event the join event
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof WingmanEntity w)) {
            return;
        }
        // Runs at highest priority so a refused wingman is cancelled before other listeners react
        // to its join.
        if (!w.admit()) {
            event.setCanceled(true);
        }
    }

    /** Swallow item-in-hand interaction with a wingman. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // Only interactions with a non-empty hand are swallowed, and CONSUME ends handling there;
        // empty-hand interaction passes through to the entity.
        if (event.getTarget() instanceof WingmanEntity && !event.getItemStack().isEmpty()) {
            event.setCancellationResult(InteractionResult.CONSUME);
            event.setCanceled(true);
        }
    }

    /** Swallow item-in-hand interaction at a point on a wingman. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    static void onInteractAt(PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.getTarget() instanceof WingmanEntity && !event.getItemStack().isEmpty()) {
            event.setCancellationResult(InteractionResult.CONSUME);
            event.setCanceled(true);
        }
    }

}
