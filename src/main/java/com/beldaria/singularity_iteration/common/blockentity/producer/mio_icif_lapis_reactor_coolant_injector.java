/*
 * Coolant injector that gives AbstractReactorCoolantInjector its block entity type, lapis lazuli
 * as the coolant item and the lapis condensator as the reactor component. It opens the shared
 * ReactorCoolantInjectorMenu under the lapis injector's own menu type.
 */
package com.beldaria.singularity_iteration.common.blockentity.producer;

import com.beldaria.singularity_iteration.common.item.reactor.mio_icif_reactors;
import com.beldaria.singularity_iteration.common.menu.producer.ReactorCoolantInjectorMenu;
import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;
import com.beldaria.singularity_iteration.common.registry.mio_icif_menus;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 青金石冷却注入器：以青金石为冷却剂，复原反应堆里的青金石冷凝器。
 */
public class mio_icif_lapis_reactor_coolant_injector extends AbstractReactorCoolantInjector {
    public mio_icif_lapis_reactor_coolant_injector(BlockPos pos, BlockState state) {
        // The coolant and condenser items are fixed here and handed to the base constructor.
        super(mio_icif_block_entities.LAPIS_REACTOR_COOLANT_INJECTOR.get(), pos, state, Items.LAPIS_LAZULI,
                mio_icif_reactors.LAPIS_CONDENSATOR.get());
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The shared menu class is given this injector's registered menu type together with this
        // block entity.
        return new ReactorCoolantInjectorMenu(mio_icif_menus.LAPIS_REACTOR_COOLANT_INJECTOR_MENU_TYPE.get(), containerId,
                inventory, this);
    }
}
