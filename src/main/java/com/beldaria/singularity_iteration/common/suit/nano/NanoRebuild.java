package com.beldaria.singularity_iteration.common.suit.nano;

import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.SuitRegistry;
import com.beldaria.singularity_iteration.common.suit.UnitRef;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * When a QUANTUM suit piece is crafted from a nano piece, the nano piece's
 * modules move into it. Units the quantum piece refuses come back to the
 * player as items, as do the nano piece's Lattice Densifier levels.
 */
@EventBusSubscriber(modid = "mio_icif")
public final class NanoRebuild {

  private NanoRebuild() {}

  @SubscribeEvent
  public static void onCrafted(PlayerEvent.ItemCraftedEvent event) {
    ItemStack result = event.getCrafting();
    // Crafting events also fire on the logical client; the transfer runs only on the server so
    // items are not moved or duplicated there.
    if (event.getEntity().level().isClientSide) return;
    if (!SuitModules.isQuantumPiece(result)) return;

    // Find the first nano piece in the grid carrying modules or lattice
    // levels and move them onto the crafted piece.
    Container grid = event.getInventory();
    for (int i = 0; i < grid.getContainerSize(); i++) {
      ItemStack in = grid.getItem(i);
      if (!SuitModules.isNanoPiece(in)) continue;
      // Pieces with no modules and no lattice levels are skipped, so a later nano piece in the
      // grid that does carry something is used instead.
      if (SuitModules.installed(in).ids().isEmpty()
          && SuitModules.latticeLevel(in) == 0) continue;
      Player player = event.getEntity();
      transfer(in, result, stack -> {
        // Items that do not fit in the inventory are dropped at the player rather than lost.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
      });
      // Only the first matching nano piece is transferred, even if the grid holds several.
      return;
    }
  }

  /**
   * Move every unit from the nano piece into the quantum piece. Units that
   * fail to install are handed back as items, and the nano piece's densifier
   * levels are handed back as Lattice Densifier items.
   *
   * @return the surplus stacks that were handed back
   */
  public static List<ItemStack> transfer(ItemStack nano, ItemStack quantum, Consumer<ItemStack> giveBack) {
    List<ItemStack> back = new ArrayList<>();
    for (UnitRef unit : SuitModules.installed(nano).units()) {
      // A tier below 1 is raised to 1, so installation and the returned item always use a real
      // tier.
      int tier = Math.max(1, SuitModules.tier(nano, unit.key()));
      if (SuitModules.install(quantum, unit, tier)) {
        continue;
      } else {
        ItemStack item = unit.unitStack(tier);
        // Units whose item form is empty are not returned at all.
        if (!item.isEmpty()) back.add(item);
      }
    }
    // Lattice Densifier levels are not moved onto the quantum piece; they
    // come back as items.
    int densifiers = SuitModules.latticeLevel(nano);
    if (densifiers > 0) {
      back.add(new ItemStack(SuitRegistry.LATTICE_DENSIFIER.get(), densifiers));
    }
    // The consumer gets copies, so the returned list still holds stacks with their original counts
    // after the player inventory takes some or all of the given items.
    for (ItemStack stack : back) giveBack.accept(stack.copy());
    return back;
  }
}
