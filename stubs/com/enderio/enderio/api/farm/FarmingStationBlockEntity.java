// Stand-in for Ender IO's farming station: one seed slot and an output, working a soil position with the registered plant, then harvest tasks, until one finishes.
package com.enderio.enderio.api.farm;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class FarmingStationBlockEntity extends BlockEntity implements FarmingMachine {
    private static final BlockEntityType<FarmingStationBlockEntity> TYPE =
            new BlockEntityType<>(FarmingStationBlockEntity::new, Set.of(Blocks.STONE));

    public ItemStack seeds = ItemStack.EMPTY;
    public final List<ItemStack> output = new ArrayList<>();

    public FarmingStationBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    @Override
    public ItemStack getSeedsForPos(BlockPos soil) {
        return seeds;
    }

    /** Takes the drops into the output; what it takes leaves the list. */
    public void collectDrops(List<ItemStack> drops, BlockPos pos) {
        for (ItemStack drop : drops) output.add(drop.copy());
        drops.clear();
    }

    /** One operation at the soil position: the first task that finishes ends it. */
    public FarmInteraction farm(BlockPos soil) {
        for (FarmTaskType type : FarmTaskType.values()) {
            for (FarmTask task : RegisterFarmTasksEvent.TASKS.getOrDefault(type, List.of())) {
                if (task.process(soil, this) == FarmInteraction.FINISHED) return FarmInteraction.FINISHED;
            }
        }
        return FarmInteraction.IGNORED;
    }
}
