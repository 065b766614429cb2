// Stand-in for FML's ModContainer: a loaded mod's id and info, its event bus and its registered configs.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() { return modId; }
    public net.neoforged.neoforgespi.language.IModInfo getModInfo() {
        return new net.neoforged.neoforgespi.language.IModInfo(modId, ModList.displayName(modId));
    }
    public IEventBus getEventBus() { return eventBus; }
    public List<ModConfig> getConfigs() { return List.copyOf(configs); }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        ModConfig config = new ModConfig(type, spec, modId);
        // A saved change is picked up as the config file watcher would: a Reloading event on this mod's bus.
        spec.onSave(() -> eventBus.post(new net.neoforged.fml.event.config.ModConfigEvent.Reloading(config)));
        configs.add(config);
    }
}
