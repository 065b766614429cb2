// Stand-in for NeoForge's FMLPaths: the game folder (the working directory, or the folder the system property mio_icif.gameDir names) and its config folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    public Path get() {
        Path game = Path.of(System.getProperty("mio_icif.gameDir", ".")).toAbsolutePath().normalize();
        return this == CONFIGDIR ? game.resolve("config") : game;
    }
}
