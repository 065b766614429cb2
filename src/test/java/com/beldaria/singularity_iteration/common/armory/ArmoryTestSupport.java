/*
 * Builds armory test fixtures through the player's own actions. An armory is placed by a player
 * and then given an exact energy value. A player can be equipped as a commander, and a numbered
 * set can be stocked with a nano helmet, a nano chestplate and, optionally, a main-hand item.
 */
package com.beldaria.singularity_iteration.common.armory;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.UnitRef;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** An Armory placed by the player, holding a nano set in set 0 and the given EU. */
public final class ArmoryTestSupport {
    private ArmoryTestSupport() {}

    public static mio_icif_armory armory(ServerPlayer owner, BlockPos pos, long energy) {
        // The block is placed through the player's use-item path with yaw 0; its block entity
        // exists only after this, so the lookup must follow.
        PlayerActions.place(owner, pos, ArmoryRegistry.ARMORY_ITEM.get(), 0F);
        // The cast relies on the placement at pos having produced an armory block entity.
        mio_icif_armory armory = (mio_icif_armory) owner.serverLevel().getBlockEntity(pos);
        // Setting the energy after placement makes the stored EU exactly the requested value.
        armory.getEnergyStorageInternal().setEnergy(energy);
        return armory;
    }

    /** The player wears a charged quantum chestplate with an entanglement relay: a wingman commander. */
    static void commander(ServerPlayer player) {
        ItemStack chest = new ItemStack(mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get());
        // The chestplate is charged to 10,000,000 before the module is installed and the piece is
        // worn.
        mio_icif_items_armors.ARMOR_QUANTUM_CHESTPLATE.get().setEnergy(chest, 10_000_000);
        SuitModules.install(chest, UnitRef.of(SuitModuleType.ENTANGLEMENT_RELAY), 1);
        PlayerActions.wear(player, chest);
    }

    public static void fillSet(mio_icif_armory armory, int set, ItemStack mainHand) {
        armory.store(set, ArmoryPiece.HEAD, new ItemStack(mio_icif_items_armors.ARMOR_NANO_HELMET.get()));
        armory.store(set, ArmoryPiece.CHEST, new ItemStack(mio_icif_items_armors.ARMOR_NANO_CHESTPLATE.get()));
        // An empty stack leaves the MAINHAND slot of the set untouched.
        if (!mainHand.isEmpty()) armory.store(set, ArmoryPiece.MAINHAND, mainHand);
    }
}
