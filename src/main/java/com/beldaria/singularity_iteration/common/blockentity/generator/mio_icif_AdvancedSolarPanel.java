/*
 * Solar generator block entity that passes fixed day and night output, capacity and tier, along
 * with its registered entity type, to the parent generator. It then builds a layout of four extra
 * slots and an item handler from that layout. Opening it gives an AdvancedSolarPanelMenu bound to
 * this entity.
 */
package com.beldaria.singularity_iteration.common.blockentity.generator;

import com.beldaria.singularity_iteration.common.menu.generator.AdvancedSolarPanelMenu;
import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;
import com.beldaria.singularity_iteration.core.prefab.inventory.SlotLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * 高级太阳能发电机
 * 白天: 8 IF/t, 夜晚: 1 IF/t
 */
public class mio_icif_AdvancedSolarPanel extends mio_icif_AdvancedSolarGenerator {

    public static final int DAY_POWER = 8;
    public static final int NIGHT_POWER = 1;
    /**
     * At the daytime rate of 8 per tick, an empty buffer fills in 32000 / 8 = 4000 ticks.
     */
    public static final long CAPACITY = 32000;
    public static final int TIER = 1;
    public static final int SLOT_COUNT = 4;

    public mio_icif_AdvancedSolarPanel(BlockPos pos, BlockState blockState) {
        super(pos, blockState, DAY_POWER, NIGHT_POWER, CAPACITY, TIER,
                mio_icif_block_entities.ADVANCED_SOLAR_PANEL_ENTITY_TYPE.get());

        // The layout is assigned only after super returns, so the parent constructor cannot rely
        // on it.
        this.slotLayout = SlotLayout.builder()
                .extra(SLOT_COUNT)
                .build();

        // This must follow the layout assignment because the handler is built from that layout.
        this.itemHandler = createItemHandler(this.slotLayout);
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new AdvancedSolarPanelMenu(containerId, playerInventory, this);
    }
}
