// Stand-in for NeoForge's FMLPaths: the game folder (the working directory, or the folder the system property mio_icif.gameDir names).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    public Path get() { return Path.of(System.getProperty("mio_icif.gameDir", ".")).toAbsolutePath().normalize(); }
}
