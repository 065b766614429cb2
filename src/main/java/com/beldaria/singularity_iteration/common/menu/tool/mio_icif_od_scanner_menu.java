/*
 * Holds one scan's ore counts, keyed by name, for a result page that has no slots. The counts
 * travel as a count followed by name and value pairs, written by write and parsed by read. This
 * happens both when the page opens through Provider's extra data and when a later packet replaces
 * the counts. A TreeMap keeps them sorted by key on arrival.
 */
package com.beldaria.singularity_iteration.common.menu.tool;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The OD scanner's result page: the ore counts of one scan (ore name key to count), no slots.
 */
public class mio_icif_od_scanner_menu extends AbstractContainerMenu {
    /**
     * The map is final and filled in place, and getResults hands out this same map, so a holder of
     * it sees later updates.
     */
    private final Map<String, Integer> results = new TreeMap<>();

    public mio_icif_od_scanner_menu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, read(extraData));
    }

    public mio_icif_od_scanner_menu(int containerId, Map<String, Integer> results) {
        super(mio_icif_tool_menus.OD_SCANNER_MENU.get(), containerId);
        setResults(results);
    }

    /** The counts by ore name key, sorted by key. */
    public Map<String, Integer> getResults() {
        return results;
    }

    public void setResults(Map<String, Integer> counts) {
        // Clearing first makes names missing from the new scan disappear instead of keeping old
        // counts.
        results.clear();
        results.putAll(counts);
    }

    public static Map<String, Integer> read(RegistryFriendlyByteBuf buf) {
        Map<String, Integer> counts = new TreeMap<>();
        // A count of zero or less gives an empty map; a repeated name keeps its last value.
        for (int n = buf.readVarInt(); n > 0; n--) counts.put(buf.readUtf(), buf.readVarInt());
        return counts;
    }

    public static void write(RegistryFriendlyByteBuf buf, Map<String, Integer> counts) {
        // Pairs follow the map's own order; read sorts them again on arrival.
        buf.writeVarInt(counts.size());
        counts.forEach((name, count) -> {
            buf.writeUtf(name);
            buf.writeVarInt(count);
        });
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // No block or held item is checked, so the page stays open until the player closes it.
        return true;
    }

    /**
     * Builds the server copy from the results, and writeExtraData emits the same map in the form
     * the client constructor reads.
     */
    public static class Provider implements MenuProvider {
        private final Map<String, Integer> results;

        public Provider(Map<String, Integer> results) {
            // The map is kept as given; the menu copies its entries when it is built.
            this.results = results;
        }

        public void writeExtraData(RegistryFriendlyByteBuf buf) {
            write(buf, results);
        }

        @Override
        public Component getDisplayName() {
            return Component.translatable("gui.mio_icif.od_scanner.title");
        }

        @Override
        public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
            return new mio_icif_od_scanner_menu(containerId, results);
        }
    }
}
