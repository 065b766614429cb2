/*
 * Hooks SI crop sticks into Ender IO's farming station using reflection only. It looks up the farm
 * API classes, methods and enum constants by name, and any failure there is logged and leaves the
 * integration off. On success it wraps plant and harvest in dynamic proxies of FarmTask and adds a
 * listener that registers both when the registration event fires. Each task acts on the block
 * above the position the machine passes, which must hold an IPlanter block entity. A task returns
 * FINISHED when it planted or harvested, and IGNORED otherwise.
 */
package com.beldaria.singularity_iteration.common.integration;

import com.beldaria.singularity_iteration.common.item.crop.CropSeedItem;
import com.beldaria.singularity_iteration.core.api.crop.IPlanter;
import com.beldaria.singularity_iteration.core.api.crop.PlantType;
import com.beldaria.singularity_iteration.core.api.item.ICropSeedItem;
import com.beldaria.singularity_iteration.core.runtime.crop.PlantRegistry;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;

import org.slf4j.Logger;

/**
 * SI 作物竹签接入 Ender IO 作物站（farming station）的种植与收获工作循环。
 *
 * <p>接入点是 EIO 的 {@code RegisterFarmTasksEvent}：种植侧按机器暂存的种子试种，作物侧直接复用 SI 自身的
 * {@link PlantType} 判断成熟，再调用 {@code IPlanter#doHarvest} 收获。
 */
public final class EnderIOFarmIntegration {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Package prefix joined with simple class names; every lookup in register depends on it.
     */
    private static final String API = "com.enderio.enderio.api.farm.";

    /**
     * Logic run by a proxied task; its result is the FarmInteraction constant handed back to the
     * machine.
     */
    private interface Body {
        Object run(BlockPos pos, BlockEntity machine);
    }

    private EnderIOFarmIntegration() {
    }

    /**
     * All lookups happen once here, so a missing class or method stops the integration before any
     * listener is added.
     */
    public static void register(IEventBus modEventBus) {
        try {
            Class<? extends Event> eventClass = (Class<? extends Event>) Class.forName(
                    API + "RegisterFarmTasksEvent");
            Class<?> taskClass = Class.forName(API + "FarmTask");
            Class<?> typeClass = Class.forName(API + "FarmTaskType");
            Class<?> machineClass = Class.forName(API + "FarmingMachine");
            Class<?> interactionClass = Class.forName(API + "FarmInteraction");
            Method registerTask = eventClass.getMethod("register", typeClass, taskClass);
            // Resolved once and reused by every plant call.
            Method seedsForPos = machineClass.getMethod("getSeedsForPos", BlockPos.class);
            Object finished = enumConstant(interactionClass, "FINISHED");
            Object ignored = enumConstant(interactionClass, "IGNORED");
            Object plantType = enumConstant(typeClass, "PLANT");
            Object harvestType = enumConstant(typeClass, "HARVEST");
            // The two proxies are built once, and these same instances are registered each time
            // the event fires.
            Object plantTask = task(taskClass, (pos, machine) -> plant(pos, machine, seedsForPos) ? finished : ignored);
            Object harvestTask = task(taskClass, (pos, machine) -> harvest(pos, machine) ? finished : ignored);

            // If the first invoke succeeds and the second fails, the plant task stays registered
            // and only a warning is logged.
            modEventBus.addListener(EventPriority.NORMAL, false, eventClass, event -> {
                try {
                    registerTask.invoke(event, plantType, plantTask);
                    registerTask.invoke(event, harvestType, harvestTask);
                    LOGGER.info("[SI] Ender IO Farming Station: crop stick plant and harvest tasks registered");
                } catch (ReflectiveOperationException failure) {
                    LOGGER.warn("[SI] Ender IO farm task registration failed", failure);
                }
            });
        } catch (ReflectiveOperationException | LinkageError failure) {
            // LinkageError is caught too, so class-loading errors are logged instead of
            // propagating out of register.
            LOGGER.warn("[SI] Ender IO farm API not found; crop stick support for the Farming Station is off",
                    failure);
        }
    }

    /** EIO 的 {@code FarmTask} 是 {@code (BlockPos, BlockEntity) -> FarmInteraction} 的接口。 */
    private static Object task(Class<?> taskClass, Body body) {
        return Proxy.newProxyInstance(
                EnderIOFarmIntegration.class.getClassLoader(),
                new Class<?>[]{taskClass},
                (proxy, method, args) -> {
                    // Only a two-argument process call with a BlockPos and a BlockEntity reaches
                    // the body; every other call falls to the switch.
                    if ("process".equals(method.getName()) && args != null && args.length == 2
                            && args[0] instanceof BlockPos pos && args[1] instanceof BlockEntity machine) {
                        return body.run(pos, machine);
                    }
                    return switch (method.getName()) {
                        case "hashCode" -> System.identityHashCode(proxy);
                        // Equality is identity; args is null for calls without arguments.
                        case "equals" -> proxy == (args == null ? null : args[0]);
                        case "toString" -> "SI crop stick farm task";
                        // Any other interface method returns null.
                        default -> null;
                    };
                });
    }

    private static Object enumConstant(Class<?> type, String name) {
        return Enum.valueOf((Class<Enum>) type, name);
    }

    /**
     * Plants into an empty, non-hybrid stick above soil, on the server only, and returns true only
     * when plantFromMachine reports success.
     */
    static boolean plant(BlockPos soil, BlockEntity machine, Method seedsForPos) {
        Level level = machine.getLevel();
        if (level == null || level.isClientSide) {
            return false;
        }
        // The crop stick sits one block above the soil position the machine passes.
        BlockPos stick = soil.above();
        // An unloaded position is skipped before its block entity is queried.
        if (!level.isLoaded(stick) || !(level.getBlockEntity(stick) instanceof IPlanter planter)) {
            return false;
        }
        if (planter.getPlant() != null || planter.isHybridBase()) {
            return false;
        }
        try {
            // A null or empty stack from the machine means there is nothing to plant.
            ItemStack seeds = (ItemStack) seedsForPos.invoke(machine, soil);
            if (seeds == null || seeds.isEmpty()) {
                return false;
            }
            // SI 种子（作物袋）：不在注册表里的不种；其余交给 CropSeedItem.plantFromMachine 处理。
            if (seeds.getItem() instanceof ICropSeedItem seed
                    && PlantRegistry.instance.getPlant(seed.cropModId(seeds), seed.cropId(seeds)) == null) {
                // An SI seed whose mod and crop id pair is missing from PlantRegistry is refused;
                // other items go on to plantFromMachine.
                return false;
            }
            return CropSeedItem.plantFromMachine(level, planter, seeds);
        } catch (ReflectiveOperationException failure) {
            // A reflective failure plants nothing, so the machine gets IGNORED.
            return false;
        }
    }

    /**
     * Harvests a stick whose plant type reports it harvestable, hands the drops to the machine,
     * and drops any leftovers in the world.
     */
    static boolean harvest(BlockPos soil, BlockEntity machine) {
        Level level = machine.getLevel();
        if (level == null || level.isClientSide) {
            return false;
        }
        BlockPos stick = soil.above();
        if (!level.isLoaded(stick) || !(level.getBlockEntity(stick) instanceof IPlanter planter)) {
            return false;
        }
        PlantType plant = planter.getPlant();
        // Maturity is judged by SI's own PlantType, not by the machine.
        if (plant == null || !plant.isHarvestable(planter)) {
            return false;
        }
        // If the list is empty, doHarvest has already run but the machine still gets IGNORED.
        List<ItemStack> drops = new ArrayList<>(planter.doHarvest());
        if (drops.isEmpty()) {
            return false;
        }
        try {
            // collectDrops is looked up on the machine's runtime class on every harvest.
            Method collect = machine.getClass().getMethod("collectDrops", List.class, BlockPos.class);
            collect.invoke(machine, drops, stick);
        } catch (ReflectiveOperationException ignored) {
            // 由下面的兜底把没进机器的部分掉到地上。
        }
        // Any stack still non-empty here, or all drops if collectDrops failed, spawns centered on
        // the stick block.
        for (ItemStack rest : drops) {
            if (!rest.isEmpty()) {
                // A copy, so the spawned entity does not share the stack held in the list.
                level.addFreshEntity(new ItemEntity(level, stick.getX() + 0.5, stick.getY() + 0.5,
                        stick.getZ() + 0.5, rest.copy()));
            }
        }
        // Returns true even when some or all drops went to the ground.
        return true;
    }
}
