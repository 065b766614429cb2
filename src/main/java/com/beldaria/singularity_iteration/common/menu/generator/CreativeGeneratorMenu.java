/*
 * Container menu with no item slots that lets a permitted player change a generator's output rate
 * and on/off state. Nine synced integers back it: the rate and the last sent value are read
 * through the generator class's join helper, starting at indices 0 and 5, and index 4 holds the
 * enabled flag. Button ids sent from the client reach clickMenuButton, which picks a preset,
 * multiplies or divides the rate by ten, or toggles output. Every change goes through the
 * generator's configure method after a permission check. parseRate turns typed text such as 2.5k
 * into a rate, or into -1 if the text cannot be read.
 */
package com.beldaria.singularity_iteration.common.menu.generator;

import com.beldaria.singularity_iteration.common.block.generator.mio_icif_block_creative_generator;
import com.beldaria.singularity_iteration.common.blockentity.generator.mio_icif_creative_generator;
import com.beldaria.singularity_iteration.common.registry.mio_icif_menus;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class CreativeGeneratorMenu extends AbstractContainerMenu {
    /**
     * Button ids 0 to 7 select these presets, and the extra ids follow them: times ten is 8,
     * divide by ten is 9 and switch is 10.
     */
    public static final long[] PRESETS = {32L, 128L, 512L, 2048L, 8192L, 32768L, 131072L, 1000000L};
    public static final int BUTTON_TIMES_TEN = PRESETS.length;
    public static final int BUTTON_DIVIDE_TEN = PRESETS.length + 1;
    public static final int BUTTON_SWITCH = PRESETS.length + 2;

    @Nullable
    private final mio_icif_creative_generator generator;
    private final ContainerData data;
    @Nullable
    private BlockPos pos;

    public CreativeGeneratorMenu(int containerId, Inventory inventory, @Nullable RegistryFriendlyByteBuf buffer) {
        // On the client there is no generator, so values arrive through data sync, and the block
        // position is read from the opening buffer when one is supplied.
        this(containerId, inventory, null, new SimpleContainerData(9));
        if (buffer != null) {
            this.pos = buffer.readBlockPos();
        }
    }

    public CreativeGeneratorMenu(
            int containerId,
            Inventory inventory,
            @Nullable mio_icif_creative_generator generator,
            ContainerData data
    ) {
        super(mio_icif_menus.CREATIVE_GENERATOR_MENU_TYPE.get(), containerId);
        // Throws if the data holds fewer than nine values.
        checkContainerDataCount(data, 9);
        this.generator = generator;
        this.data = data;
        if (generator != null) {
            this.pos = generator.getBlockPos();
        }
        addDataSlots(data);
    }

    @Nullable
    public BlockPos pos() {
        return pos;
    }

    public long rate() {
        return mio_icif_creative_generator.join(data, 0);
    }

    public boolean enabled() {
        return data.get(4) != 0;
    }

    public long lastSent() {
        return mio_icif_creative_generator.join(data, 5);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Client menus have no generator, so clicks are applied only on the server, and only for
        // players the block allows.
        if (generator == null || !mio_icif_block_creative_generator.allowed(player)) {
            return false;
        }
        // The rate is read once before branching. For example, times ten turns 5 into 50 and 0
        // into 1 through Math.max, and any rate above 100 billion snaps to one trillion, the same
        // ceiling parseRate enforces.
        long current = generator.rate();
        if (id >= 0 && id < PRESETS.length) {
            // Choosing a preset always turns output on.
            generator.configure(PRESETS[id], true);
        } else if (id == BUTTON_TIMES_TEN) {
            // Clamp to the maximum rate instead of overflowing past it
            generator.configure(
                    current > 100_000_000_000L
                            ? 1_000_000_000_000L
                            : Math.max(1L, current * 10L),
                    generator.enabled());
        } else if (id == BUTTON_DIVIDE_TEN) {
            // Integer division truncates, so 15 becomes 1 and 9 becomes 0; the enabled flag is
            // kept.
            generator.configure(current / 10L, generator.enabled());
        } else if (id == BUTTON_SWITCH) {
            // Keeps the rate and flips only the enabled flag.
            generator.configure(current, !generator.enabled());
        } else {
            // Unknown ids are reported as unhandled.
            return false;
        }
        return true;
    }

    public void applyRate(Player player, long rate) {
        if (generator != null && mio_icif_block_creative_generator.allowed(player)) {
            // Uses the same guards as button clicks and leaves the enabled flag as it was.
            generator.configure(rate, generator.enabled());
        }
    }

    public static long parseRate(String text) {
        if (text == null) {
            return -1L;
        }
        // Separators such as 1,000 or 1_000 and all spaces are removed before parsing.
        String value = text.replace(",", "").replace("_", "").replace(" ", "").trim();
        if (value.isEmpty()) {
            return -1L;
        }
        long scale = 1L;
        // A trailing k, m, g or t in either case sets a power-of-ten multiplier and is then
        // stripped.
        char suffix = Character.toLowerCase(value.charAt(value.length() - 1));
        switch (suffix) {
            case 'k' -> scale = 1_000L;
            case 'm' -> scale = 1_000_000L;
            case 'g' -> scale = 1_000_000_000L;
            case 't' -> scale = 1_000_000_000_000L;
            default -> {}
        }
        if (scale != 1L) {
            value = value.substring(0, value.length() - 1);
        }
        // Allows up to 13 integer digits and an optional fraction of up to 12 digits. Signs and
        // exponents fail the pattern, so negative input yields -1, as does a lone suffix such as
        // "k".
        if (value.isEmpty() || !value.matches("\\d{1,13}(\\.\\d{1,12})?")) {
            return -1L;
        }
        try {
            // For example, "2.5k" gives 2.5 × 1000 = 2500.
            BigDecimal result = new BigDecimal(value).multiply(BigDecimal.valueOf(scale));
            // Anything above one trillion is refused rather than clamped.
            if (result.compareTo(BigDecimal.valueOf(1_000_000_000_000L)) > 0) {
                return -1L;
            }
            // Fractions are truncated, so "1.9" gives 1 and "0.5k" gives 500.
            return result.setScale(0, RoundingMode.DOWN).longValueExact();
        } catch (ArithmeticException | NumberFormatException exception) {
            return -1L;
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Without a generator, as on the client, this check never closes the menu.
        if (generator == null) {
            return true;
        }
        // Closes when the block entity is gone, sits in a different level, or the player loses
        // permission.
        if (generator.isRemoved() || generator.getLevel() != player.level() || !mio_icif_block_creative_generator.allowed(player)) {
            return false;
        }
        BlockPos at = generator.getBlockPos();
        // Compares squared distance from the block's centre, so 64 means within 8 blocks.
        return player.distanceToSqr(at.getX() + 0.5D, at.getY() + 0.5D, at.getZ() + 0.5D) <= 64.0D;
    }
}
