/*
 * Exercises CarneACueroConfig.load and save against files in a temporary directory that JUnit
 * makes for each test. The tests cover lenient field parsing with per-field fallbacks, skipping
 * bad rules with warnings that give their position, falling back to the default rules when the
 * file or its rules cannot be read or written, and a save then load round trip. Log text is
 * checked through Fixtures.log.
 */
package cuero.mod.config;

import static cuero.mod.curing.CuringDevice.BLAST_FURNACE;
import static cuero.mod.curing.CuringDevice.CAMPFIRE;
import static cuero.mod.curing.CuringDevice.FURNACE;
import static cuero.mod.curing.CuringDevice.SMOKER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cuero.mod.Fixtures;
import cuero.mod.curing.CuringRule;
import cuero.mod.curing.DeviceSettings;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CarneACueroConfigTest {
    @TempDir
    Path dir;

    private static Identifier item(String path) {
        return Identifier.withDefaultNamespace(path);
    }

    /**
     * Writes the JSON under FILE_NAME in the temp directory and loads it. IOException is wrapped
     * so the helper can run inside a Runnable passed to Fixtures.log.
     */
    private CarneACueroConfig load(String json) {
        Path file = dir.resolve(CarneACueroConfig.FILE_NAME);
        try {
            Files.writeString(file, json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return CarneACueroConfig.load(file);
    }

    @Test
    void readsRulesWithMixedCaseDevicesAndFallsBackOnBadFields() {
        // The input mixes in bad values on purpose: "yes" for debug, the unknown device "oven"
        // with its own settings, a padded and upper-case device name, an ingredient without a
        // namespace, and a quoted cookingTime.
        CarneACueroConfig config = load("""
                {"version": 2, "debug": "yes", "rules": [
                  {"id": "jerky", "ingredients": ["minecraft:beef", " porkchop "], "result": "leather", "resultCount": 2,
                   "experience": 0.5, "cookingTime": 100, "devices": ["Furnace", " SMOKER ", "oven"],
                   "deviceSettings": {"Smoker": {"cookingTime": 50}, "oven": {"cookingTime": 1}}},
                  {"id": "kelp", "ingredients": ["kelp"], "result": "dried_kelp", "cookingTime": "300",
                   "devices": ["blast_furnace", "Campfire"]}]}""");

        // enabled is absent from the file, so it takes its default of true.
        assertTrue(config.enabled());
        assertFalse(config.debug());
        // Expected results: oven and its settings are dropped, " porkchop " becomes
        // minecraft:porkchop, the smoker override inherits the rule's 0.5 experience, and kelp
        // falls back to 1 result, 0.35 xp and 200 ticks because its cookingTime is a string.
        assertEquals(List.of(
                new CuringRule("jerky", true, List.of(item("beef"), item("porkchop")), item("leather"), 2, 0.5f, 100,
                        Set.of(FURNACE, SMOKER), Map.of(SMOKER, new DeviceSettings(50, 0.5f))),
                new CuringRule("kelp", true, List.of(item("kelp")), item("dried_kelp"), 1, 0.35f, 200,
                        Set.of(BLAST_FURNACE, CAMPFIRE))),
                config.rules());
    }

    @Test
    void namesASkippedRuleByItsPositionInTheArray() {
        // Positions count from zero. Index 0 is the string, index 1 is the kept kelp rule, and
        // index 2 is the object without an id, which is reported as #2.
        String log = Fixtures.log(() -> assertEquals(1, load("""
                {"rules": ["not a rule", {"id": "kelp", "ingredients": ["kelp"], "result": "dried_kelp", "devices": ["smoker"]},
                  {"result": "leather"}]}""").rules().size()));

        assertTrue(log.contains("Skipping rule #2 because it has no 'id'."), log);
    }

    @Test
    void aFailedWriteOfTheDefaultsIsNotReportedAsWritten() throws IOException {
        // A plain file stands where the config's parent directory should be, so writing the
        // defaults beneath it has to fail.
        Path blocker = Files.createFile(dir.resolve("not-a-directory"));

        String log = Fixtures.log(() -> assertEquals(CarneACueroConfig.defaultRules(),
                CarneACueroConfig.load(blocker.resolve(CarneACueroConfig.FILE_NAME)).rules()));

        assertTrue(log.contains("Could not write configuration"), log);
        assertFalse(log.contains("Wrote default configuration"), log);
    }

    @Test
    void fallsBackToTheDefaultsWhereTheFileOrItsRulesCannotBeRead() throws IOException {
        // Truncated JSON gives the default rules, and the next line checks that the unreadable
        // file is left as it was rather than overwritten.
        assertEquals(CarneACueroConfig.defaultRules(), load("{\"rules\": [").rules());
        assertEquals("{\"rules\": [", Files.readString(dir.resolve(CarneACueroConfig.FILE_NAME)));

        // A top-level array instead of an object also gives the defaults.
        assertEquals(CarneACueroConfig.defaultRules(), load("[]").rules());

        String log = Fixtures.log(() -> {
            // Version 1 triggers the older-schema warning, " FALSE " is read as false despite its
            // spaces and case, and an object under rules is rejected with a warning in favour of
            // the defaults.
            CarneACueroConfig config = load("{\"version\": 1, \"enabled\": \" FALSE \", \"rules\": {}}");
            assertFalse(config.enabled());
            assertEquals(CarneACueroConfig.defaultRules(), config.rules());
        });
        assertTrue(log.contains("written by an older version of this mod (schema 1 < 2)"), log);
        assertTrue(log.contains("'rules' must be a JSON array"), log);
    }

    @Test
    void savedConfigLoadsBackTheSame() {
        // Every field differs from its default, including a disabled rule, zero experience and a
        // per-device override, so the round trip checks them all.
        CarneACueroConfig saved = new CarneACueroConfig(false, true, List.of(
                new CuringRule("jerky", false, List.of(item("beef"), item("porkchop")), item("leather"), 3, 1.5f, 90,
                        Set.of(FURNACE, BLAST_FURNACE), Map.of(BLAST_FURNACE, new DeviceSettings(45, 2f))),
                new CuringRule("ingots", true, List.of(item("raw_iron")), item("iron_ingot"), 1, 0f, 200, Set.of(CAMPFIRE))));
        // The nested directory does not exist yet, so save returning true shows it creates the
        // parent directories.
        Path file = dir.resolve("nested").resolve(CarneACueroConfig.FILE_NAME);

        assertTrue(saved.save(file));
        CarneACueroConfig loaded = CarneACueroConfig.load(file);

        assertFalse(loaded.enabled());
        assertTrue(loaded.debug());
        assertEquals(saved.rules(), loaded.rules());
    }
}
