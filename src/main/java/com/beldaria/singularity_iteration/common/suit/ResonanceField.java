package com.beldaria.singularity_iteration.common.suit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Resonance Field: while the wearer walks, the server breaks up to {@link #MAX_PER_TICK}
 * blocks around the feet each tick ({@link #MAX_PER_TICK_MK2} at MK2, in a wider ring).
 * Skipped are air, liquids, unbreakable blocks and blocks harder than {@link #MAX_HARDNESS},
 * blocks with a block entity and blocks in the {@link #IMMUNE} tag. Blocks are harvested as
 * with a matching netherite tool and the drops go into the inventory. Every block costs EU —
 * no energy, no field.
 */
@EventBusSubscriber(modid = "mio_icif")
public final class ResonanceField {
    private ResonanceField() {}

    public static final double RADIUS = 2.5;
    public static final int MAX_PER_TICK = 6;
    public static final float MAX_HARDNESS = 30f;

    /** Energy is checked before the break: base cost plus a share per point of hardness. */
    public static final long BASE_EU = 60;
    public static final long EU_PER_HARDNESS = 40;

    /** Block tag: breakable in the harvest sense but immune to the field. */
    public static final TagKey<Block> IMMUNE = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("mio_icif", "resonance_immune"));

    public static final double RADIUS_MK2 = 3.75;
    /** MK1 6 → MK2 9. */
    public static final int MAX_PER_TICK_MK2 = 9;

    /**
     * Last tick position per player, used to detect walking; cleared on logout and on server stop.
     */
    private static final Map<UUID, Vec3> LAST = new HashMap<>();
    private static final List<BlockPos> OFFSETS = offsets(RADIUS);
    private static final List<BlockPos> OFFSETS_MK2 = offsets(RADIUS_MK2);

    private static List<BlockPos> offsets(double radius) {
        List<BlockPos> out = new ArrayList<>();
        // Rounds the radius up for the scan box, e.g. 2.5 gives r = 3, so dx and dz run from -3 to
        // 3.
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++) for (int dy = 0; dy <= 3; dy++) for (int dz = -r; dz <= r; dz++) {
            // Distance is measured from one block above the feet, so dy = 1 is the centre and dy
            // from 0 to 3 covers feet level up to head height and above.
            double cy = dy - 1.0;
            if (dx * dx + (cy * cy) + dz * dz <= radius * radius) out.add(new BlockPos(dx, dy, dz));
        }
        // Nearest-first, so the per-tick cap takes the closest blocks first.
        out.sort((a, b) -> Integer.compare(a.distManhattan(BlockPos.ZERO.above()),
                b.distManhattan(BlockPos.ZERO.above())));
        return out;
    }

    @SubscribeEvent
    static void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) return;
        Vec3 now = player.position();
        Vec3 last = LAST.put(player.getUUID(), now);
        // The first tick only records a position, since there is no previous one to compare
        // against.
        if (last == null || player.isShiftKeyDown() || player.isSpectator() || !player.mayBuild()) return;
        double moved = Math.hypot(now.x - last.x, now.z - last.z);
        // Drift under 0.02 blocks does not count as walking, and jumps over 4 blocks, such as
        // teleports, do not trigger the field.
        if (moved < 0.02 || moved > 4.0) return;

        if (!SuitModules.isActive(player, SuitModuleType.RESONANCE_FIELD)) return;
        ItemStack piece = SuitModules.wornPieceWith(player, SuitModuleType.RESONANCE_FIELD);
        BlockPos feet = player.blockPosition();

        // Only tier 2 or higher switches to the wider ring and the cap of 9.
        boolean mk2 = SuitModules.tier(piece, SuitModuleType.RESONANCE_FIELD.id()) >= 2;
        int limit = mk2 ? MAX_PER_TICK_MK2 : MAX_PER_TICK;
        int broken = 0;
        for (BlockPos off : (mk2 ? OFFSETS_MK2 : OFFSETS)) {
            if (broken >= limit) break;
            BlockPos pos = feet.offset(off);
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || (!state.getFluidState().isEmpty() && state.getBlock() instanceof LiquidBlock)) continue;
            float hardness = state.getDestroySpeed(level, pos);
            if (hardness < 0f || hardness > MAX_HARDNESS) continue; // bedrock, obsidian-class, unbreakables
            if (state.hasBlockEntity() || state.is(IMMUNE)) continue; // never eat inventories/function

            // For example, hardness 1.5 costs 60 + ceil(1.5 × 40) = 120 EU, and hardness 30 costs
            // 1260 EU.
            long cost = BASE_EU + (long) Math.ceil(hardness * EU_PER_HARDNESS);
            // Lack of energy stops the whole tick, while a protection refusal skips only that one
            // block.
            if (!SuitModules.canPay(player, piece, cost)) break; // dry charge: the field goes quiet
            if (!level.mayInteract(player, pos)) continue;
            if (player.blockActionRestricted(level, pos, player.gameMode.getGameModeForPlayer())) continue; // adventure maps
            // Protection mods answer through the normal block-break event.
            if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) continue;
            // Energy is drawn only after every permission check and the break event have passed.
            SuitModules.extract(player, piece, cost);
            shatter(level, player, pos, state);
            broken++;
        }
        // Sparks appear at most every third tick, and only on a tick that broke at least one
        // block.
        if (broken > 0 && player.tickCount % 3 == 0) {
            // Sparks circling the wearer once the field has broken something.
            for (int i = 0; i < 12; i++) {
                // Twelve points spaced π/6 apart form a full ring that rotates by 0.3 radians per
                // tick.
                double a = i * Math.PI / 6 + player.tickCount * 0.3;
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        now.x + Math.cos(a) * 1.3, now.y + 0.1, now.z + Math.sin(a) * 1.3, 1, 0, 0.02, 0, 0);
            }
        }
    }

    private static void shatter(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) {
        ItemStack tool = toolFor(state);
        // Drops and XP are computed before the block is removed, because both need the state still
        // in place.
        List<ItemStack> drops = Block.getDrops(state, level, pos, null, player, tool);
        int xp = state.getExpDrop(level, pos, null, player, tool);

        level.levelEvent(2001, pos, Block.getId(state)); // stock break particles+sound for free
        level.removeBlock(pos, false);

        for (ItemStack drop : drops) {
            if (drop.isEmpty()) continue;
            ItemStack rest = drop.copy();
            // Anything that does not fit in the inventory drops at the player's feet instead of at
            // the broken block.
            if (!player.getInventory().add(rest) && !rest.isEmpty()) Block.popResource(level, player.blockPosition(), rest);
        }
        if (xp > 0) ExperienceOrb.award(level, Vec3.atCenterOf(pos), xp);
    }

    /** A netherite tool matching the block's mineable tag, or no tool. */
    static ItemStack toolFor(BlockState state) {
        // The checks run in order, so a block in several mineable tags gets the pickaxe first.
        if (state.is(BlockTags.MINEABLE_WITH_PICKAXE)) return new ItemStack(Items.NETHERITE_PICKAXE);
        if (state.is(BlockTags.MINEABLE_WITH_SHOVEL)) return new ItemStack(Items.NETHERITE_SHOVEL);
        if (state.is(BlockTags.MINEABLE_WITH_AXE)) return new ItemStack(Items.NETHERITE_AXE);
        if (state.is(BlockTags.MINEABLE_WITH_HOE)) return new ItemStack(Items.NETHERITE_HOE);
        return ItemStack.EMPTY;
    }

    @SubscribeEvent
    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    static void onStopped(ServerStoppedEvent event) {
        LAST.clear();
    }
}
