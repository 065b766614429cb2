/*
 * Declares the Armory's content in five deferred registers under the mio_icif namespace, and
 * register attaches them and two listeners to the mod bus. Entries are built lazily by their
 * suppliers when registry events fire, so a supplier can call get() on an entry from a registry
 * filled earlier, as the item and the block entity type do with ARMORY. Once the wingman type
 * exists, attributes gives it its attribute set, and capabilities exposes the Armory block
 * entity's item handler to neighbouring blocks.
 */
package com.beldaria.singularity_iteration.common.armory;

import com.beldaria.singularity_iteration.common.block.producer.mio_icif_block_armory;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The Armory block and its block entity, the wingman's entity type and attributes, and the wingman particles. */
public final class ArmoryRegistry {
    /**
     * Holds only static registrations, so it has no instances.
     */
    private ArmoryRegistry() {
    }

    /**
     * The namespace is written as a literal and must equal Singularity_Iteration.MODID.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("mio_icif");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mio_icif");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            "mio_icif");
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "mio_icif");
    public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, "mio_icif");

    /**
     * Hardness 3 and blast resistance 6. The block and its item share the id
     * "producer/block_armory".
     */
    public static final DeferredBlock<mio_icif_block_armory> ARMORY = BLOCKS.register("producer/block_armory",
            () -> new mio_icif_block_armory(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.0F, 6.0F)
                    .sound(SoundType.METAL)));
    /**
     * ARMORY.get() resolves inside the supplier because blocks are registered before items.
     */
    public static final DeferredItem<BlockItem> ARMORY_ITEM = ITEMS.register("producer/block_armory",
            () -> new BlockItem(ARMORY.get(), new Item.Properties()));
    /**
     * The block entity type is valid only on the ARMORY block. build(null) passes no data fixer
     * type, and the annotation silences the nullness warning on that argument.
     */
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<mio_icif_armory>> ARMORY_ENTITY =
            BLOCK_ENTITIES.register("armory", () -> BlockEntityType.Builder.of(mio_icif_armory::new, ARMORY.get()).build(null));

    /**
     * The wingman's hitbox is 0.6 wide and 1.8 high; MISC keeps it out of natural mob spawning.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WingmanEntity>> WINGMAN =
            ENTITY_TYPES.register("wingman", () -> EntityType.Builder.<WingmanEntity>of(
                    WingmanEntity::new, MobCategory.MISC).sized(0.6F, 1.8F).build("wingman"));

    /**
     * false means these particles obey the client's particle limits rather than always being
     * shown.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> THRUST =
            PARTICLES.register("thrust", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TRAIL =
            PARTICLES.register("trail", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CORE =
            PARTICLES.register("core", () -> new SimpleParticleType(false));

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        ENTITY_TYPES.register(modBus);
        PARTICLES.register(modBus);
        // Both listeners are mod-bus events; without attributes, the living entity type has no
        // attribute set.
        modBus.addListener(ArmoryRegistry::attributes);
        modBus.addListener(ArmoryRegistry::capabilities);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(WINGMAN.get(), WingmanEntity.createAttributes().build());
    }

    private static void capabilities(RegisterCapabilitiesEvent event) {
        // The side is ignored, so every face, and a null side, sees the same item handler over all
        // six sets.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ARMORY_ENTITY.get(), (armory, side) -> armory.getItemHandler());
    }
}
