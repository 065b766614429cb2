// Stand-in for FML's ModList: which mods are present; with the host, the game, NeoForge, the loaded mod and the mods stubs/ stands in for (JEI, Ponder, GuideME, RTS Building, Create, SlashBlade Resharped), each found by id with its display name.
package net.neoforged.fml;

import java.util.HashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new HashSet<>(Set.of("minecraft", "neoforge", "jei", "ponder", "guideme", "rtsbuilding", "create", "slashblade"));
    /** Display names where they differ from the id. */
    private static final java.util.Map<String, String> NAMES = java.util.Map.of("slashblade", "SlashBlade: Resharped");

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    void add(String modId) { loaded.add(modId); }

    /** A present mod's container (a plain one, without a bus, for the mods the host stands in for). */
    public java.util.Optional<ModContainer> getModContainerById(String modId) {
        // Even the loaded mod gets a new bus-less container, unlike FML.
        return loaded.contains(modId) ? java.util.Optional.of(new ModContainer(modId, null)) : java.util.Optional.empty();
    }

    static String displayName(String modId) { return NAMES.getOrDefault(modId, modId); }
}
