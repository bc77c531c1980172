/*
 * Loads the mod's JSON configuration from the Fabric config directory at startup and keeps the
 * parsed result in a static volatile field that other code reads through config(). onInitialize
 * calls reloadConfig, which replaces that field, then logs whether curing is on. id builds
 * identifiers under the mod's own namespace.
 */
package cuero.mod;

import cuero.mod.config.CarneACueroConfig;

import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Bootstrap for the Carne a Cuero data-driven curing mod. */
public class CarneACuero implements ModInitializer {
    public static final String MOD_ID = "carne-a-cuero";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** The currently loaded configuration. Replaced atomically when the file is reloaded. */
    private static volatile CarneACueroConfig config = CarneACueroConfig.defaultConfig();

    @Override
    public void onInitialize() {
        CarneACueroConfig loaded = reloadConfig();
        // Counts only rules that pass both enabled() and isUsable(), and the disabled message
        // reports this same count even though the master switch is off.
        long activeRules = loaded.rules().stream().filter(r -> r.enabled() && r.isUsable()).count();
        if (loaded.enabled()) {
            LOGGER.info("Ready. Curing is enabled with {} active rule(s).", activeRules);
        } else {
            LOGGER.info("Ready. Curing is disabled by configuration ({} rule(s) available).", activeRules);
        }
    }

    /** Reloads the configuration from disk. */
    public static synchronized CarneACueroConfig reloadConfig() {
        // Synchronized so two reloads cannot interleave their reads and writes, and the volatile
        // write makes the new config visible to readers of config() at once.
        config = CarneACueroConfig.load(configFile());
        return config;
    }

    public static CarneACueroConfig config() {
        return config;
    }

    public static Path configFile() {
        return FabricLoader.getInstance().getConfigDir().resolve(CarneACueroConfig.FILE_NAME);
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
