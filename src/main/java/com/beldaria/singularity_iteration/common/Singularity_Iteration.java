/*
 * Builds the mod when the loader constructs it. The constructor receives the mod event bus and
 * container, registers the common config, and hands the bus to each content class so that class's
 * deferred entries are created when the registry events fire. It also adds game-bus listeners for
 * armour damage and per-player jetpack flight, and queues bootstraps for common setup. On a client
 * it adds the client config, a per-tick jetpack input hook, setup work, screens, a resource reload
 * hook and entity renderers. Config load and reload both go through onConfig, and registerPayloads
 * declares every network packet with its direction and handler.
 */
package com.beldaria.singularity_iteration.common;

import com.beldaria.singularity_iteration.common.armory.ArmoryRegistry;
import com.beldaria.singularity_iteration.common.armory.ArmoryRemoteService;
import com.beldaria.singularity_iteration.common.block.MachineContents;
import com.beldaria.singularity_iteration.common.block.environment.fluid.mio_icif_fluids;
import com.beldaria.singularity_iteration.common.builder.BuilderActionPacket;
import com.beldaria.singularity_iteration.common.builder.BuilderRegistry;
import com.beldaria.singularity_iteration.common.builder.RtsDroneAssist;
import com.beldaria.singularity_iteration.common.client.guide.GuideMeIntegration;
import com.beldaria.singularity_iteration.common.client.armory.WingmanRenderer;
import com.beldaria.singularity_iteration.common.client.item.BatteryEnergyProperty;
import com.beldaria.singularity_iteration.common.client.ponder.PonderIntegration;
import com.beldaria.singularity_iteration.common.client.render.CoreAttachmentModel;
import com.beldaria.singularity_iteration.common.client.render.mio_icif_EnergyBulletRenderer;
import com.beldaria.singularity_iteration.common.client.render.mio_icif_PlasmaBullet;
import com.beldaria.singularity_iteration.common.client.screen.mio_icif_screens;
import com.beldaria.singularity_iteration.common.client.suit.FcsClientConfig;
import com.beldaria.singularity_iteration.common.crop.mio_icif_crops;
import com.beldaria.singularity_iteration.common.energy.ChunkLoaderPolicy;
import com.beldaria.singularity_iteration.common.energy.OwnedChunkTickets;
import com.beldaria.singularity_iteration.common.entity.mio_icif_entities;
import com.beldaria.singularity_iteration.common.integration.EnderIOFarmIntegration;
import com.beldaria.singularity_iteration.common.flight.JetpackInputPacket;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.item.cell.mio_icif_cells;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.item.reactor.mio_icif_reactors;
import com.beldaria.singularity_iteration.common.item.tools.ToolTogglePacket;
import com.beldaria.singularity_iteration.common.item.tools.WeaponChargeFx;
import com.beldaria.singularity_iteration.common.logistics.LogisticsRegistry;
import com.beldaria.singularity_iteration.common.menu.tool.CropScannerPacket;
import com.beldaria.singularity_iteration.common.menu.tool.mio_icif_tool_menus;
import com.beldaria.singularity_iteration.common.network.CreativeGeneratorPacket;
import com.beldaria.singularity_iteration.common.network.ODScannerResultPacket;
import com.beldaria.singularity_iteration.common.recipe.block_cutter.mio_icif_BlockCutterRecipes;
import com.beldaria.singularity_iteration.common.recipe.blast_furnace.mio_icif_BlastFurnaceRecipes;
import com.beldaria.singularity_iteration.common.recipe.canner.canning.CanningRecipes;
import com.beldaria.singularity_iteration.common.recipe.compressor.mio_icif_CompressorRecipes;
import com.beldaria.singularity_iteration.common.recipe.extractor.mio_icif_ExtractorRecipes;
import com.beldaria.singularity_iteration.common.recipe.fermenter.FermenterRecipes;
import com.beldaria.singularity_iteration.common.recipe.generic.ElectricFurnaceRecipes;
import com.beldaria.singularity_iteration.common.recipe.generic.ElectrolyzerRecipes;
import com.beldaria.singularity_iteration.common.recipe.generic.LaserEngraverRecipes;
import com.beldaria.singularity_iteration.common.recipe.generic.LatheRecipes;
import com.beldaria.singularity_iteration.common.recipe.generic.MassFabricatorRecipes;
import com.beldaria.singularity_iteration.common.recipe.generic.NeutronPolymerizerRecipes;
import com.beldaria.singularity_iteration.common.recipe.generic.PlasmaFurnaceRecipes;
import com.beldaria.singularity_iteration.common.recipe.generic.PrecisionAssemblerRecipes;
import com.beldaria.singularity_iteration.common.recipe.generic.ReplicatorRecipes;
import com.beldaria.singularity_iteration.common.recipe.generic.VacuumFreezerRecipes;
import com.beldaria.singularity_iteration.common.recipe.generic.WelderRecipes;
import com.beldaria.singularity_iteration.common.recipe.metal_former.cutting.mio_icif_CuttingRecipes;
import com.beldaria.singularity_iteration.common.recipe.metal_former.extruding.mio_icif_ExtrudingRecipes;
import com.beldaria.singularity_iteration.common.recipe.metal_former.rolling.mio_icif_RollingRecipes;
import com.beldaria.singularity_iteration.common.recipe.mio_icif_PowderRecipes;
import com.beldaria.singularity_iteration.common.recipe.molecular_transformer.mio_icif_MolecularTransformerRecipes;
import com.beldaria.singularity_iteration.common.recipe.washer.mio_icif_WasherRecipes;
import com.beldaria.singularity_iteration.common.network.ReactorAuditPacket;
import com.beldaria.singularity_iteration.common.particle.mio_icif_Particles;
import com.beldaria.singularity_iteration.common.registry.mio_icif_block_entities;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;
import com.beldaria.singularity_iteration.common.registry.mio_icif_data_components;
import com.beldaria.singularity_iteration.common.registry.mio_icif_menus;
import com.beldaria.singularity_iteration.common.registry.mio_icif_recipes;
import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;
import com.beldaria.singularity_iteration.common.suit.SuitPackets;
import com.beldaria.singularity_iteration.common.suit.SuitRegistry;
import com.beldaria.singularity_iteration.common.suit.core.FrameCores;
import com.beldaria.singularity_iteration.common.suit.nano.NanoSuit;
import com.beldaria.singularity_iteration.common.suit.quantum.QuantumCore;
import com.beldaria.singularity_iteration.core.platform.neoforge.CoreDataComponents;
import com.beldaria.singularity_iteration.core.prefab.flight.JetpackFlightController;
import com.beldaria.singularity_iteration.core.prefab.item.AbstractElectricArmor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point: attaches the registers, listeners and config of every part in the build.
 * Classes marked {@code @EventBusSubscriber} are registered by the loader itself.
 */
@Mod(Singularity_Iteration.MODID)
public class Singularity_Iteration {
    /**
     * The namespace of every id the mod registers. ArmoryRegistry writes the same namespace as a
     * literal "mio_icif", so changing this value alone would split the mod's ids across two
     * namespaces.
     */
    public static final String MODID = "mio_icif";
    /**
     * A single shared logger, named after the mod id.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /**
     * Runs once, on the loader's thread. Most calls here only attach registers or listeners to the
     * bus. Registry entries are built, and setup listeners run, later when the bus fires the
     * matching events, so nothing registered here can be read with get() inside this constructor.
     */
    public Singularity_Iteration(IEventBus modBus, ModContainer container) {
        // The common spec is handed to the container before the load and reload listeners are
        // added. Both listeners funnel into onConfig, because these events are fired for each
        // config this mod registers, the client config included.
        container.registerConfig(ModConfig.Type.COMMON, Singularity_Iteration_Config.SPEC);
        modBus.addListener(ModConfigEvent.Loading.class, event -> onConfig(event.getConfig()));
        modBus.addListener(ModConfigEvent.Reloading.class, event -> onConfig(event.getConfig()));

        // Each register(modBus) attaches that class's deferred registers to the bus. Entries from
        // different classes can refer to one another through get() inside their suppliers, because
        // the loader fills registries in its own fixed order, blocks before items.
        CoreDataComponents.register(modBus);
        mio_icif_data_components.register(modBus);
        mio_icif_fluids.register(modBus);
        mio_icif_blocks.register(modBus);
        mio_icif_block_entities.register(modBus);
        mio_icif_menus.register(modBus);
        mio_icif_tool_menus.register(modBus);
        mio_icif_normal.register(modBus);
        mio_icif_cells.register(modBus);
        mio_icif_reactors.register(modBus);
        mio_icif_entities.register(modBus);
        mio_icif_Particles.register(modBus);
        LogisticsRegistry.register(modBus);
        BuilderRegistry.register(modBus);
        ArmoryRemoteService.register(modBus);
        ArmoryRegistry.register(modBus);
        mio_icif_crops.register();
        EnderIOFarmIntegration.register(modBus);
        mio_icif_items_armors.register(modBus);
        mio_icif_sounds.register(modBus);
        SuitRegistry.register(modBus);
        // Armour damage and player ticks are game events, so these listeners go on
        // NeoForge.EVENT_BUS rather than the mod bus; attaching them to the mod bus would mean
        // they never fire.
        NeoForge.EVENT_BUS.addListener(AbstractElectricArmor::onIncomingDamage);
        // The event class is passed explicitly because a lambda does not expose its event type the
        // way a method reference does. Post fires after each player's own tick, for every player
        // on both logical sides.
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, event -> JetpackFlightController.tick(event.getEntity()));
        // The three bootstraps run during common setup, after registries are filled, so they may
        // read registered entries; each is its own listener on the same event.
        modBus.addListener(FMLCommonSetupEvent.class, event -> FrameCores.bootstrap());
        modBus.addListener(FMLCommonSetupEvent.class, event -> NanoSuit.bootstrap());
        modBus.addListener(FMLCommonSetupEvent.class, event -> QuantumCore.bootstrap());
        modBus.addListener(OwnedChunkTickets::register);
        // Runs now, during construction. The limits the policy enforces are handed to it later by
        // applyChunkLoaders, through onConfig, when the common config loads and on each reload.
        ChunkLoaderPolicy.install();
        // Payload types must be declared in RegisterPayloadHandlersEvent, which fires on the mod
        // bus after construction.
        modBus.addListener(Singularity_Iteration::registerPayloads);

        // Recipe types and serializers, one register pair per machine, then the shared extras.
        FermenterRecipes.register(modBus);
        WelderRecipes.register(modBus);
        LaserEngraverRecipes.register(modBus);
        ReplicatorRecipes.register(modBus);
        PlasmaFurnaceRecipes.register(modBus);
        VacuumFreezerRecipes.register(modBus);
        ElectrolyzerRecipes.register(modBus);
        PrecisionAssemblerRecipes.register(modBus);
        LatheRecipes.register(modBus);
        MassFabricatorRecipes.register(modBus);
        NeutronPolymerizerRecipes.register(modBus);
        ElectricFurnaceRecipes.register(modBus);
        mio_icif_ExtrudingRecipes.register(modBus);
        mio_icif_CuttingRecipes.register(modBus);
        mio_icif_RollingRecipes.register(modBus);
        mio_icif_CompressorRecipes.register(modBus);
        mio_icif_PowderRecipes.register(modBus);
        mio_icif_BlockCutterRecipes.register(modBus);
        mio_icif_ExtractorRecipes.register(modBus);
        mio_icif_MolecularTransformerRecipes.register(modBus);
        CanningRecipes.register(modBus);
        mio_icif_WasherRecipes.register(modBus);
        mio_icif_BlastFurnaceRecipes.register(modBus);
        mio_icif_recipes.register(modBus);

        // The physical side is checked so that client-only classes such as Minecraft, the
        // renderers and the screens are touched only in this branch and never run on a dedicated
        // server.
        if (FMLEnvironment.dist.isClient()) {
            // The client config is a separate spec. onConfig compares specs by identity, so load
            // and reload events for this config do not reapply the chunk loader settings.
            container.registerConfig(ModConfig.Type.CLIENT, FcsClientConfig.SPEC);
            // Post fires once per client tick, after the client has ticked.
            NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> JetpackInputPacket.clientTick());
            // Client setup may run alongside other mods' setup, so the item property registration
            // is queued with enqueueWork to run on the main thread later. The clientLookup
            // assignment and the two mod-presence checks run directly inside the listener.
            modBus.addListener(FMLClientSetupEvent.class, event -> {
                // The lookup is re-evaluated on every call. It yields the registry access of
                // whatever client level is current, and null while no level is loaded, so callers
                // must handle null.
                MachineContents.clientLookup = () ->
                        Minecraft.getInstance().level == null ? null : Minecraft.getInstance().level.registryAccess();
                // The battery's model picks its charge band, 0 (empty) to 4 (full).
                event.enqueueWork(() -> ItemProperties.register(mio_icif_normal.BAT.get(),
                        ResourceLocation.fromNamespaceAndPath(MODID, "energy"), new BatteryEnergyProperty()));
                // The guide needs GuideME; without it the mod runs with no guide.
                if (ModList.get().isLoaded("guideme")) {
                    GuideMeIntegration.register();
                }
                // Ponder's scenes need Ponder, which reads its plugins after client setup.
                if (ModList.get().isLoaded("ponder")) {
                    PonderIntegration.register();
                }
            });
            // Screen bindings are attached only on the client, since they name client screen
            // classes.
            mio_icif_screens.register(modBus);
            // The core attachment models are read from the client's resources: a reload reads them anew.
            modBus.addListener(RegisterClientReloadListenersEvent.class, event -> event.registerReloadListener(
                    (ResourceManagerReloadListener) manager -> CoreAttachmentModel.invalidate()));
            // Renderers are bound when this event fires, after the entity types exist, so the
            // get() calls on the three holders resolve here. Each factory is called with the
            // renderer context to build one renderer per type.
            modBus.addListener(EntityRenderersEvent.RegisterRenderers.class, event -> {
                event.registerEntityRenderer(mio_icif_entities.ENERGY_BULLET.get(), mio_icif_EnergyBulletRenderer::new);
                event.registerEntityRenderer(mio_icif_entities.PLASMA_BULLET.get(), mio_icif_PlasmaBullet::new);
                event.registerEntityRenderer(ArmoryRegistry.WINGMAN.get(), WingmanRenderer::new);
            });
        }
    }

    /**
     * Receives whichever config fired the event. Only the common SPEC, matched by reference,
     * triggers applyChunkLoaders. For example, a reload of the client FcsClientConfig arrives
     * here, fails the check, and changes nothing.
     */
    private static void onConfig(ModConfig config) {
        if (config.getSpec() == Singularity_Iteration_Config.SPEC) {
            Singularity_Iteration_Config.applyChunkLoaders();
        }
    }

    /**
     * Every payload below is registered under protocol version "1" for this mod, and the client
     * and server compare that version when they connect.
     */
    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        // playToServer handlers run on the server for packets a client sends; playToClient
        // handlers run on the client for packets the server sends. Each TYPE may be registered
        // only once.
        registrar.playToServer(CreativeGeneratorPacket.TYPE, CreativeGeneratorPacket.CODEC, CreativeGeneratorPacket::handle);
        registrar.playToClient(ReactorAuditPacket.TYPE, ReactorAuditPacket.CODEC, ReactorAuditPacket::handle);
        // The crop scanner has a two-way exchange: SetGene and HudRequest go to the server, and
        // HudReply comes back to the client.
        registrar.playToServer(CropScannerPacket.SetGene.TYPE, CropScannerPacket.SetGene.CODEC, CropScannerPacket::handleSetGene);
        registrar.playToServer(CropScannerPacket.HudRequest.TYPE, CropScannerPacket.HudRequest.CODEC, CropScannerPacket::handleHudRequest);
        registrar.playToClient(CropScannerPacket.HudReply.TYPE, CropScannerPacket.HudReply.CODEC, CropScannerPacket::handleHudReply);
        registrar.playToServer(BuilderActionPacket.TYPE, BuilderActionPacket.CODEC, BuilderActionPacket::handle);
        registrar.playToClient(RtsDroneAssist.Sites.TYPE, RtsDroneAssist.Sites.CODEC, RtsDroneAssist.Sites::handle);
        registrar.playToClient(ODScannerResultPacket.TYPE, ODScannerResultPacket.CODEC, ODScannerResultPacket::handle);
        registrar.playToClient(WeaponChargeFx.Shot.TYPE, WeaponChargeFx.Shot.CODEC, WeaponChargeFx.Shot::handle);
        registrar.playToServer(ToolTogglePacket.TYPE, ToolTogglePacket.CODEC, ToolTogglePacket::handle);
        // SuitPackets adds its own payloads to the same registrar, so they share version "1".
        SuitPackets.register(registrar);
    }
}
