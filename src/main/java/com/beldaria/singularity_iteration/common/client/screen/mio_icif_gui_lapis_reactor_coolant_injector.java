/*
 * The lapis variant of the reactor coolant injector screen. It adds nothing of its own: it fixes
 * the menu type to ReactorCoolantInjectorMenu and passes the menu, player inventory and title
 * straight to the shared injector screen.
 */
package com.beldaria.singularity_iteration.common.client.screen;

import com.beldaria.singularity_iteration.common.menu.producer.ReactorCoolantInjectorMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * 青金石冷却注入器界面。
 */
@OnlyIn(Dist.CLIENT)
public class mio_icif_gui_lapis_reactor_coolant_injector extends mio_icif_gui_reactor_coolant_injector<ReactorCoolantInjectorMenu> {
    public mio_icif_gui_lapis_reactor_coolant_injector(ReactorCoolantInjectorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }
}
