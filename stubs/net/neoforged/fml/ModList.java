// Stand-in for FML's ModList: which mods are present; with the host, the game, NeoForge, the loaded mod and the mods stubs/ stands in for (JEI, Ponder, GuideME, RTS Building, Create).
package net.neoforged.fml;

import java.util.HashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new HashSet<>(Set.of("minecraft", "neoforge", "jei", "ponder", "guideme", "rtsbuilding", "create"));

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    void add(String modId) { loaded.add(modId); }
}
