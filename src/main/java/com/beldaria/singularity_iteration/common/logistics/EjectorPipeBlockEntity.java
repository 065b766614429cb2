/*
 * Block entity for an ejector that pulls items and fluids from the block behind it and sends them
 * out of its facing side. Other blocks can also push into its one-slot item buffer and 1000 mB
 * tank through insert-only handlers, offered on every side except the front. serverTick runs only
 * on the server and only while the block is unpowered; it calls tickItems every eight ticks and
 * tickFluid every twenty, and each of these first refills from behind when there is room. Items
 * leave as thrown item entities in shots of up to sixteen, while fluid leaves only as a full 1000
 * mB placed as a source block in front. The buffer and tank are kept in the block's saved data.
 */
package com.beldaria.singularity_iteration.common.logistics;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class EjectorPipeBlockEntity extends BlockEntity {
    public static final int ITEMS_PER_SHOT = 16;
    public static final int ITEM_PERIOD = 8;
    public static final int FLUID_PERIOD = 20;
    public static final int TANK = 1000;
    public static final double ITEM_SPEED = 0.55;

    /**
     * Single slot, filled either by tickItems pulling from behind or by neighbours inserting
     * through input; each change marks the block entity dirty so it gets saved.
     */
    private final ItemStackHandler buffer = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };
    /**
     * Holds one fluid up to TANK mB; tickFluid only places fluid when this is completely full.
     */
    private final FluidTank tank = new FluidTank(TANK) {
        @Override
        protected void onContentsChanged() {
            setChanged();
        }
    };
    /**
     * Insert-only view of buffer handed to other blocks: extraction always returns empty so
     * nothing can be pulled back out, and inserts go straight into buffer under its normal
     * stacking rules.
     */
    private final IItemHandler input = new IItemHandler() {
        @Override
        public int getSlots() {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return buffer.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return buffer.insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 64;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return true;
        }
    };
    /**
     * Insert-only fluid view: both drains always return empty, and fill rejects any fluid that has
     * no placeable block.
     */
    private final IFluidHandler fluidInput = new IFluidHandler() {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int t) {
            return tank.getFluid();
        }

        @Override
        public int getTankCapacity(int t) {
            return TANK;
        }

        @Override
        public boolean isFluidValid(int t, FluidStack stack) {
            // A fluid is accepted only if its default state turns into a non-air block, meaning it
            // can be placed in the world; tickFluid applies the same check before pulling.
            return stack.getFluid().defaultFluidState().createLegacyBlock().getBlock() != Blocks.AIR;
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            return isFluidValid(0, resource) ? tank.fill(resource, action) : 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return FluidStack.EMPTY;
        }
    };

    public EjectorPipeBlockEntity(BlockPos pos, BlockState state) {
        super(LogisticsRegistry.EJECTOR_ENTITY.get(), pos, state);
    }

    private Direction front() {
        // Falls back to NORTH when the current state has no FACING property.
        return getBlockState().hasProperty(EjectorPipeBlock.FACING) ? getBlockState().getValue(EjectorPipeBlock.FACING) : Direction.NORTH;
    }

    /**
     * The front face exposes nothing, so the output side can never be used as an input; every
     * other side, and a null side, gets the insert-only handler.
     */
    public @Nullable IItemHandler itemCapability(@Nullable Direction side) {
        return side == front() ? null : input;
    }

    /**
     * Same face rule as itemCapability.
     */
    public @Nullable IFluidHandler fluidCapability(@Nullable Direction side) {
        return side == front() ? null : fluidInput;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, EjectorPipeBlockEntity be) {
        // Nothing runs on the client or while the block receives redstone power.
        if (!(level instanceof ServerLevel world) || level.hasNeighborSignal(pos)) {
            return;
        }
        // Offset by position so neighbouring ejectors don't all fire on the same tick.
        long t = world.getGameTime() + (pos.asLong() & 7L);
        // The low three bits of the packed position add 0 to 7 ticks. For example, at game time
        // 100 with offset 3, t is 103, so this ejector fires items when game time mod 8 is 5 and
        // places fluid when game time mod 20 is 17.
        if (t % ITEM_PERIOD == 0L) be.tickItems(world);
        if (t % FLUID_PERIOD == 0L) be.tickFluid(world);
    }

    private void tickItems(ServerLevel world) {
        Direction front = front();
        // Only refill when the buffer is empty, so a partly fired stack is finished before another
        // item is pulled.
        if (buffer.getStackInSlot(0).isEmpty()) {
            // The block behind is asked for its handler on the face that points at this ejector;
            // the first slot that yields anything fills the buffer with up to ITEMS_PER_SHOT
            // items.
            IItemHandler back = world.getCapability(Capabilities.ItemHandler.BLOCK, worldPosition.relative(front.getOpposite()), front);
            if (back != null) {
                for (int s = 0; s < back.getSlots(); s++) {
                    ItemStack taken = back.extractItem(s, ITEMS_PER_SHOT, false);
                    if (!taken.isEmpty()) {
                        buffer.setStackInSlot(0, taken);
                        break;
                    }
                }
            }
        }
        ItemStack stack = buffer.getStackInSlot(0);
        if (stack.isEmpty()) return;

        BlockPos out = worldPosition.relative(front);
        // A full solid block in front stops firing and leaves the stack buffered for a later tick.
        if (world.getBlockState(out).isCollisionShapeFullBlock(world, out)) return;

        // split cuts the shot off the buffered stack in place, so 40 buffered items fire as 16, 16
        // and then 8 over three item ticks. Writing the remainder back through setStackInSlot
        // records the change.
        ItemStack shot = stack.split(Math.min(stack.getCount(), ITEMS_PER_SHOT));
        buffer.setStackInSlot(0, stack);
        Vec3 dir = Vec3.atLowerCornerOf(front.getNormal());
        // Spawns 0.7 blocks out from the centre along the facing, and 0.1 lower, so the item
        // starts at the front face.
        Vec3 at = Vec3.atCenterOf(worldPosition).add(dir.scale(0.7));
        ItemEntity entity = new ItemEntity(world, at.x, at.y - 0.1, at.z, shot);
        // Launch velocity is 0.55 along the facing, with small random jitter on x and z, plus a
        // 0.06 upward lift except when firing straight down.
        entity.setDeltaMovement(dir.scale(ITEM_SPEED)
                .add(world.random.triangle(0.0, 0.03), front == Direction.DOWN ? 0.0 : 0.06, world.random.triangle(0.0, 0.03)));
        entity.setDefaultPickUpDelay();
        world.addFreshEntity(entity);
        world.sendParticles(ParticleTypes.CLOUD, at.x, at.y, at.z, 3, dir.x * 0.1, dir.y * 0.1, dir.z * 0.1, 0.05);
        world.playSound(null, worldPosition, SoundEvents.DISPENSER_LAUNCH, SoundSource.BLOCKS, 0.6F, 1.3F);
    }

    private void tickFluid(ServerLevel world) {
        Direction front = front();
        // Top up only when the tank has room; the amount requested is exactly the missing space.
        if (tank.getFluidAmount() < TANK) {
            IFluidHandler back = world.getCapability(Capabilities.FluidHandler.BLOCK, worldPosition.relative(front.getOpposite()), front);
            if (back != null) {
                FluidStack sim = back.drain(TANK - tank.getFluidAmount(), IFluidHandler.FluidAction.SIMULATE);
                // The drain is simulated first and executed only if the fluid is placeable and the
                // whole simulated amount fits, so fluid is never taken from behind and then lost.
                // A neighbour that would only partly fit is left alone this tick.
                if (!sim.isEmpty() && fluidInput.isFluidValid(0, sim) && tank.fill(sim, IFluidHandler.FluidAction.SIMULATE) == sim.getAmount()) {
                    tank.fill(back.drain(sim, IFluidHandler.FluidAction.EXECUTE), IFluidHandler.FluidAction.EXECUTE);
                }
            }
        }
        // Placement needs a full TANK of 1000 mB, matching one source block.
        if (tank.getFluidAmount() < TANK) {
            return;
        }
        Fluid fluid = tank.getFluid().getFluid();
        FluidState source = fluid.defaultFluidState();
        BlockState block = source.createLegacyBlock();
        BlockPos out = worldPosition.relative(front);
        BlockState there = world.getBlockState(out);
        // Requires a placeable fluid and a target block that this fluid may replace.
        if (block.isAir() || !there.canBeReplaced(fluid)) return;
        // Places only where there is no fluid or only non-source fluid; an existing source in
        // front leaves the tank full and waiting.
        if (world.getFluidState(out).isEmpty() || !world.getFluidState(out).isSource()) {
            // In an ultra-warm dimension, a fluid that vaporizes on placement is used up by its
            // vaporize effect instead of being placed.
            if (world.dimensionType().ultraWarm() && fluid.getFluidType().isVaporizedOnPlacement(world, out, tank.getFluid())) {
                fluid.getFluidType().onVaporize(null, world, out, tank.getFluid());
                tank.drain(TANK, IFluidHandler.FluidAction.EXECUTE);
                return;
            }
            // If the block cannot be set, the tank keeps its fluid and the attempt repeats on the
            // next fluid tick.
            if (!world.setBlock(out, block, 11)) return;
            tank.drain(TANK, IFluidHandler.FluidAction.EXECUTE);
            Vec3 at = Vec3.atCenterOf(out);
            world.sendParticles(ParticleTypes.SPLASH, at.x, at.y, at.z, 12, 0.3, 0.2, 0.3, 0.2);
            // Uses the fluid type's bucket-empty sound, falling back to the vanilla one when the
            // type has none.
            world.playSound(null, out, fluid.getFluidType().getSound(SoundActions.BUCKET_EMPTY) != null
                    ? fluid.getFluidType().getSound(SoundActions.BUCKET_EMPTY) : SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 0.8F, 1.1F);
        }
    }

    /**
     * Drops the buffered item stack at the block's centre and empties the slot; fluid in the tank
     * is not released here.
     */
    void dropContents(Level level) {
        ItemStack stack = buffer.getStackInSlot(0);
        if (!stack.isEmpty()) {
            Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, stack);
        }
        buffer.setStackInSlot(0, ItemStack.EMPTY);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Stored under Buffer and Tank, the same keys loadAdditional reads.
        tag.put("Buffer", buffer.serializeNBT(registries));
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys leave the buffer or tank as it was constructed.
        if (tag.contains("Buffer")) buffer.deserializeNBT(registries, tag.getCompound("Buffer"));
        if (tag.contains("Tank")) tank.readFromNBT(registries, tag.getCompound("Tank"));
    }
}
