// Stand-in for Ender IO's RegisterFarmTasksEvent: the mod-bus event (posted after common setup) in which mods add farm tasks; it keeps them for the farming stations.
package com.enderio.enderio.api.farm;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterFarmTasksEvent extends Event implements IModBusEvent {
    static final Map<FarmTaskType, List<FarmTask>> TASKS = new EnumMap<>(FarmTaskType.class);

    public void register(FarmTaskType type, FarmTask task) {
        TASKS.computeIfAbsent(type, t -> new ArrayList<>()).add(task);
    }
}
