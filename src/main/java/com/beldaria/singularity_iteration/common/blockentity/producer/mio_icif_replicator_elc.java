package com.beldaria.singularity_iteration.common.blockentity.producer;

import com.beldaria.singularity_iteration.common.block.environment.fluid.mio_icif_fluids;
import com.beldaria.singularity_iteration.common.processing.UuReferenceCatalog;
import com.beldaria.singularity_iteration.common.processing.UuReplicationOverrides;
import com.beldaria.singularity_iteration.common.recipe.generic.ReplicatorRecipe;
import com.beldaria.singularity_iteration.common.recipe.generic.ReplicatorRecipes;
import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;
import com.beldaria.singularity_iteration.core.api.energy.storage.CableTier;
import com.beldaria.singularity_iteration.core.prefab.blockentity.AbstractProcessingMachineBlockEntity;
import com.beldaria.singularity_iteration.core.prefab.inventory.SlotLayout;
import com.beldaria.singularity_iteration.core.runtime.uu.IndependentUuValueIndex;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/**
 * The electric replicator: makes the items ordered from it out of UU matter and EU, one replicator recipe's result
 * at a time, at the UU price the reference catalog gives the item and {@link UuReplicationOverrides#STANDARD_EU_PER_MB}
 * EU per mB. It takes one order at a time; the made items wait in its output slots.
 */
public class mio_icif_replicator_elc extends AbstractProcessingMachineBlockEntity {
    public static final int BATTERY_SLOT = 0;
    public static final int OUTPUT_SLOTS = 9;
    public static final int TANK_MB = 16_000;
    public static final int TICKS_PER_RUN = 20;
    /**
     * Slot 0 is the battery and slots 1-9 are the outputs; the loops below rely on this order.
     */
    private static final SlotLayout LAYOUT = SlotLayout.builder().battery().extra(OUTPUT_SLOTS).build();

    /**
     * The tank accepts only UU matter, and every change marks the block entity for saving.
     */
    private final FluidTank uu = new FluidTank(TANK_MB, f -> f.getFluid().isSame(mio_icif_fluids.UUMATTER.get())) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };
    private Item orderItem = Items.AIR;
    private int orderLeft;
    private int runTicks;

    public mio_icif_replicator_elc(BlockPos pos, BlockState state) {
        super(pos, state, mio_icif_block_entities.REPLICATOR.get(), 2_000_000L, 2_048L, 0L, TICKS_PER_RUN, LAYOUT, 0L, CableTier.HV);
    }

    public FluidTank getUuTank() {
        return uu;
    }

    /** The recipe making the item (its ingredient takes the item as the pattern), if the catalog prices the result. */
    @Nullable
    private ReplicatorRecipe recipeFor(ItemStack want) {
        if (level == null || want.isEmpty()) return null;
        for (RecipeHolder<ReplicatorRecipe> holder : level.getRecipeManager().getAllRecipesFor(ReplicatorRecipes.REPLICATOR_TYPE.get())) {
            ReplicatorRecipe recipe = holder.value();
            ItemStack result = recipe.getResultItem(level.registryAccess());
            // The first recipe matching all three tests wins. An item the catalog does not price
            // is never replicated, even with a recipe.
            if (result.is(want.getItem()) && recipe.getIngredients().get(0).test(want) && price(result.getItem()) != null) {
                return recipe;
            }
        }
        return null;
    }

    @Nullable
    private static Double price(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        return UuReferenceCatalog.current().prices().get(new IndependentUuValueIndex.Key(id));
    }

    /** Whether the item can be replicated here now: it has a priced recipe and no other order is open. */
    public boolean canTakeOrder(ItemStack want) {
        // With no open order any priced item is accepted. While an order is open, only more of the
        // same item is.
        return (orderLeft <= 0 || want.is(orderItem)) && recipeFor(want) != null;
    }

    /** Adds {@code count} of the item to the open order. */
    public boolean placeOrder(ItemStack want, int count) {
        if (count <= 0 || !canTakeOrder(want)) return false;
        // Only a new order sets the item; otherwise the count is added to the open order.
        if (orderLeft <= 0) orderItem = want.getItem();
        orderLeft += count;
        setChanged();
        return true;
    }

    /** How many of the item are ordered and not made yet. */
    public int orderLeft(Item item) {
        return orderLeft > 0 && item == orderItem ? orderLeft : 0;
    }

    /** How many of the item wait in the output slots. */
    public int outputCount(Item item) {
        int n = 0;
        for (int i = 1; i <= OUTPUT_SLOTS; i++) {
            if (itemHandler.getStackInSlot(i).is(item)) n += itemHandler.getStackInSlot(i).getCount();
        }
        return n;
    }

    /** Takes up to {@code max} of the item from the output slots. */
    public ItemStack takeOutput(Item item, int max) {
        ItemStack out = ItemStack.EMPTY;
        for (int i = 1; i <= OUTPUT_SLOTS && out.getCount() < max; i++) {
            if (!itemHandler.getStackInSlot(i).is(item)) continue;
            ItemStack taken = itemHandler.extractItem(i, max - out.getCount(), false);
            // The first stack taken becomes the result and later ones add to it. Returns EMPTY if
            // no slot holds the item.
            if (out.isEmpty()) out = taken; else out.grow(taken.getCount());
        }
        return out;
    }

    @Override
    protected void tickProduction() {
        // The recipe and price are looked up again every tick, so an item that loses its price
        // stops the order.
        ReplicatorRecipe recipe = orderLeft > 0 ? recipeFor(new ItemStack(orderItem)) : null;
        if (recipe == null) {
            runTicks = 0;
            return;
        }
        ItemStack result = recipe.getResultItem(level.registryAccess()).copy();
        // The catalog keeps prices in buckets.
        double priceMb = price(result.getItem()) * 1000.0D * result.getCount();
        int uuCost = Math.max(1, (int) Math.ceil(priceMb));
        long euCost = (long) Math.ceil(priceMb * UuReplicationOverrides.STANDARD_EU_PER_MB);
        // If UU, EU or output room is short, the tick ends without resetting runTicks, so progress
        // waits instead of restarting.
        if (uu.getFluidAmount() < uuCost || apiGetStoredEnergy() < euCost || !toOutputs(result, true).isEmpty()) {
            return;
        }
        // Costs are paid only on the tick that completes TICKS_PER_RUN ready ticks.
        if (++runTicks < TICKS_PER_RUN) return;
        runTicks = 0;
        uu.drain(uuCost, net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE);
        apiConsumeEnergy(euCost);
        toOutputs(result, false);
        // A whole result is always made: 1 left with a result of 2 still gives 2, and orderLeft is
        // clamped to 0.
        orderLeft = Math.max(0, orderLeft - result.getCount());
        setChanged();
    }

    /** Puts the stack into the output slots; returns what did not fit. */
    private ItemStack toOutputs(ItemStack stack, boolean simulate) {
        ItemStack rest = stack.copy();
        for (int i = 1; i <= OUTPUT_SLOTS && !rest.isEmpty(); i++) {
            rest = itemHandler.insertItem(i, rest, simulate);
        }
        return rest;
    }

    @Override
    protected int[] getSlotsForDirection(Direction side) {
        // Every side sees only the output slots; the battery slot is never exposed.
        return new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9};
    }

    @Override
    protected int[] getOutputSlots() {
        return new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9};
    }

    @Override
    protected int getBatterySlot() {
        return BATTERY_SLOT;
    }

    @Override
    public boolean isItemValidForSlot(int slot, ItemStack stack) {
        return slot == BATTERY_SLOT ? isBattery(stack) : slot > 0 && slot <= OUTPUT_SLOTS;
    }

    @Override
    protected boolean canWork() {
        // Runs on its own schedule in tickProduction, with the cost of the ordered item.
        return false;
    }

    @Override
    protected void doWork() {
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Uu", uu.writeToNBT(registries, new CompoundTag()));
        // runTicks is not saved, so a run in progress starts again from 0 after loading.
        tag.putString("OrderItem", BuiltInRegistries.ITEM.getKey(orderItem).toString());
        tag.putInt("OrderLeft", orderLeft);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        uu.readFromNBT(registries, tag.getCompound("Uu"));
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("OrderItem"));
        // An unreadable id loads as AIR, which no order can match.
        orderItem = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
        orderLeft = tag.getInt("OrderLeft");
    }
}
