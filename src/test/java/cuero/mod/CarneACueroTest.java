/*
 * Finds the main entrypoint through fabric.mod.json, as the loader would, and checks that
 * initializing it writes the default rules to a missing config file, holds them as the current
 * config and logs the ready line with one active rule.
 */
package cuero.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cuero.mod.config.CarneACueroConfig;

import java.nio.file.Files;

import net.fabricmc.api.ModInitializer;

import org.junit.jupiter.api.Test;

class CarneACueroTest {

    @Test
    void startWritesTheDefaultsAndHoldsThem() throws Exception {
        // Removing any earlier file forces the defaults path; a leftover file would be loaded as
        // it is instead.
        Files.deleteIfExists(CarneACuero.configFile());
        String entrypoint = Fixtures.resource("fabric.mod.json")
                .getAsJsonObject("entrypoints").getAsJsonArray("main").get(0).getAsString();
        ModInitializer initializer = (ModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance();

        // Captures what the initializer writes to System.err.
        String log = Fixtures.log(initializer::onInitialize);

        assertEquals(CarneACueroConfig.defaultRules(), CarneACueroConfig.load(CarneACuero.configFile()).rules());
        assertEquals(CarneACueroConfig.defaultRules(), CarneACuero.config().rules());
        assertTrue(log.contains("Ready. Curing is enabled with 1 active rule(s)."), log);
    }
}
