package com.beldaria.singularity_iteration.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Single source of truth for "may this player change this block?", combining the vanilla gates:
 * <ul>
 *   <li>{@link Player#mayUseItemAt} — spawn protection, adventure restrictions and similar;</li>
 *   <li>{@link Level#mayInteract} — the level's built-in protected-area hook;</li>
 *   <li>{@link ServerPlayer#blockActionRestricted} — the game-mode based restriction.</li>
 * </ul>
 * Destructive edits additionally post a {@link BlockEvent.BreakEvent} on the NeoForge bus, but only
 * once the cheap vanilla gates have passed.
 */
public final class BlockEditPermission {

    private BlockEditPermission() {}

    /** Whether {@code player} may edit the block at {@code pos} in {@code level} at all. */
    public static boolean canEdit(Player player, Level level, BlockPos pos,
                                  @Nullable Direction face, ItemStack tool) {
        // Client levels and spectators are refused before any world lookup, so every later gate
        // runs only on the server for a player who can act.
        if (!(level instanceof ServerLevel) || player.isSpectator()) return false;
        // Unloaded or out-of-border positions fail early; nothing past this point ever touches a
        // chunk that is not loaded.
        if (!level.isLoaded(pos) || !level.getWorldBorder().isWithinBounds(pos)) return false;
        // A null face is passed as UP, so callers without a clicked face still get the
        // spawn-protection and adventure checks.
        if (!player.mayUseItemAt(pos, face == null ? Direction.UP : face, tool)) return false;
        if (!level.mayInteract(player, pos)) return false;
        // Only server players carry a game mode; any other player passes this last gate.
        return !(player instanceof ServerPlayer sp)
                || !sp.blockActionRestricted(level, pos, sp.gameMode.getGameModeForPlayer());
    }

    /** {@link #canEdit} plus the {@link BlockEvent.BreakEvent} bus check, for destructive edits. */
    public static boolean canBreak(Player player, Level level, BlockPos pos,
                                   BlockState state, @Nullable Direction face, ItemStack tool) {
        if (!canEdit(player, level, pos, face, tool)) return false;
        // The break event is posted only after the vanilla gates pass, so listeners never see a
        // break that would have been refused anyway.
        return !NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled();
    }
}
