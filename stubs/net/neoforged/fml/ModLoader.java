// Stand-in for FML's ModLoader: the host's part of loading the mod (bootstrap the game, find, construct, subscribe, post the mod-bus events in order; on a client gather Ponder's scenes after client setup and start JEI when recipes arrive).
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Plays FML's loading for the single mod whose META-INF/neoforge.mods.toml is on the classpath, in
 * one synchronous call that bootstraps the game, constructs the mod, registers its subscribers and
 * posts the lifecycle events one after another, whereas FML loads every mod in the mod files it
 * finds and runs some stages in parallel across mods.
 */
public final class ModLoader {
    private ModLoader() {}

    /** What the loader did for the mod, for the start's report. */
    public record LoadedMod(ModContainer container, Object instance, List<Class<?>> gameSubscribers,
                            List<Class<?>> modSubscribers) {}

    private static LoadedMod loaded;
    private static List<Class<?>> modClasses = List.of();

    /** Every class of the loaded mod, as the loader's scan found them (JEI looks for its plugins among them). */
    public static List<Class<?>> modClasses() { return modClasses; }

    /** Loads the one mod found through its META-INF/neoforge.mods.toml, once per game. */
    public static synchronized LoadedMod load(Dist dist) {
        if (loaded != null) return loaded;
        net.neoforged.fml.loading.FMLEnvironment.dist = dist;
        net.minecraft.server.Bootstrap.bootStrap();
        try {
            URL toml = ModLoader.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
            if (toml == null) throw new IllegalStateException("no META-INF/neoforge.mods.toml on the classpath");
            String text;
            try (InputStream in = toml.openStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Only the first modId in the file is read, by pattern match, where FML parses the
            // TOML and takes each mods entry.
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
            if (!m.find()) throw new IllegalStateException("no modId in " + toml);
            String modId = m.group(1);
            ModList.get().add(modId);
            Path root = Path.of(toml.toURI()).getParent().getParent();

            Class<?> modClass = null;
            List<Class<?>> subscribers = new ArrayList<>();
            modClasses = scan(root);
            for (Class<?> c : modClasses) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(dist)) modClass = c;
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId))
                        && Arrays.asList(sub.value()).contains(dist)) subscribers.add(c);
            }
            if (modClass == null) throw new IllegalStateException("no @Mod(\"" + modId + "\") class under " + root);

            IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            ModContainer container = new ModContainer(modId, modBus);
            Object instance = construct(modClass, modBus, container);
            List<Class<?>> game = new ArrayList<>(), modSide = new ArrayList<>();
            for (Class<?> c : subscribers) {
                if (c.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD) {
                    modBus.register(c);
                    modSide.add(c);
                } else {
                    NeoForge.EVENT_BUS.register(c);
                    game.add(c);
                }
            }
            for (ModConfig config : container.getConfigs()) {
                config.getSpec().acceptConfig();
                modBus.post(new ModConfigEvent.Loading(config));
            }
            for (Registry<?> registry : net.neoforged.neoforge.registries.NeoForgeRegistries.ORDER) modBus.post(new RegisterEvent(registry));
            for (Registry<?> registry : BuiltInRegistries.ORDER) modBus.post(new RegisterEvent(registry));
            modBus.post(new net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent());
            var capabilities = new net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent();
            net.neoforged.neoforge.capabilities.CapabilityHooks.registerVanillaProviders(capabilities);
            modBus.post(capabilities);
            modBus.post(new net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent());
            modBus.post(new net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent());
            modBus.post(new net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent());
            modBus.post(new FMLCommonSetupEvent());
            modBus.post(new com.enderio.enderio.api.farm.RegisterFarmTasksEvent()); // Ender IO's stand-in asks for farm tasks
            if (dist.isClient()) {
                modBus.post(new net.neoforged.fml.event.lifecycle.FMLClientSetupEvent());
                modBus.post(new net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent());
                modBus.post(new net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent());
                modBus.post(new net.neoforged.neoforge.client.event.RegisterMenuScreensEvent());
                modBus.post(new net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers());
                modBus.post(new net.neoforged.neoforge.client.event.EntityRenderersEvent.AddLayers());
                modBus.post(new net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent());
                modBus.post(new net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent());
                modBus.post(new net.neoforged.neoforge.client.event.RegisterGuiLayersEvent());
                modBus.post(new net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent());
                modBus.post(new net.neoforged.neoforge.client.event.RegisterShadersEvent());
                modBus.post(new net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent());
                net.createmod.ponder.foundation.PonderIndex.registerAll(); // Ponder, present beside the mod, gathers its plugins' scenes
                // JEI, present beside the mod, starts each time the client receives the recipes.
                NeoForge.EVENT_BUS.addListener(net.neoforged.neoforge.client.event.RecipesUpdatedEvent.class,
                        event -> mezz.jei.library.startup.JeiStarter.start(modClasses));
            }
            loaded = new LoadedMod(container, instance, List.copyOf(game), List.copyOf(modSide));
            return loaded;
        } catch (ReflectiveOperationException | IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("mod loading failed", e);
        }
    }

    private static Object construct(Class<?> modClass, IEventBus modBus, ModContainer container)
            throws ReflectiveOperationException {
        for (Constructor<?> c : modClass.getDeclaredConstructors()) {
            Class<?>[] p = c.getParameterTypes();
            Object[] args = new Object[p.length];
            boolean ok = true;
            for (int i = 0; i < p.length; i++) {
                if (p[i] == IEventBus.class) args[i] = modBus;
                else if (p[i] == ModContainer.class) args[i] = container;
                else if (p[i] == Dist.class) args[i] = Dist.CLIENT;
                else ok = false;
            }
            if (ok) {
                c.setAccessible(true);
                return c.newInstance(args);
            }
        }
        throw new IllegalStateException(modClass + " has no constructor the loader can call");
    }

    /** Every class under the mod's root, loaded without running its static initialisers. */
    private static List<Class<?>> scan(Path root) throws IOException {
        List<Class<?>> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                String rel = root.relativize(f).toString().replace('\\', '/');
                if (rel.startsWith("net/") || rel.startsWith("mezz/") || rel.startsWith("guideme/")
                        || rel.startsWith("com/mojang/")) continue;
                try {
                    // Each class file is loaded to read its annotations, though not initialised,
                    // where FML finds @Mod and @EventBusSubscriber in its scan data without
                    // loading the classes.
                    out.add(Class.forName(rel.substring(0, rel.length() - 6).replace('/', '.'), false,
                            ModLoader.class.getClassLoader()));
                } catch (ClassNotFoundException | LinkageError e) {
                    throw new IllegalStateException("cannot load " + rel, e);
                }
            }
        }
        return out;
    }
}
