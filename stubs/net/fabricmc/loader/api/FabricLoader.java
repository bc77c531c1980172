// Stand-in for Fabric Loader's type of the same name (the loader is not served): only what the mod calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;

/** The running loader. */
public interface FabricLoader {

    static FabricLoader getInstance() {
        return () -> Path.of("config").toAbsolutePath();
    }

    /** {@code config/} under the game directory, which is the working directory. */
    Path getConfigDir();
}
