package cuero.mod.config;

import static cuero.mod.curing.CuringDevice.BLAST_FURNACE;
import static cuero.mod.curing.CuringDevice.CAMPFIRE;
import static cuero.mod.curing.CuringDevice.FURNACE;
import static cuero.mod.curing.CuringDevice.SMOKER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
        CarneACueroConfig config = load("""
                {"version": 2, "debug": "yes", "rules": [
                  {"id": "jerky", "ingredients": ["minecraft:beef", " porkchop "], "result": "leather", "resultCount": 2,
                   "experience": 0.5, "cookingTime": 100, "devices": ["Furnace", " SMOKER ", "oven"],
                   "deviceSettings": {"Smoker": {"cookingTime": 50}, "oven": {"cookingTime": 1}}},
                  {"id": "kelp", "ingredients": ["kelp"], "result": "dried_kelp", "cookingTime": "300",
                   "devices": ["blast_furnace", "Campfire"]}]}""");

        assertTrue(config.enabled());
        assertFalse(config.debug());
        assertEquals(List.of(
                new CuringRule("jerky", true, List.of(item("beef"), item("porkchop")), item("leather"), 2, 0.5f, 100,
                        Set.of(FURNACE, SMOKER), Map.of(SMOKER, new DeviceSettings(50, 0.5f))),
                new CuringRule("kelp", true, List.of(item("kelp")), item("dried_kelp"), 1, 0.35f, 200,
                        Set.of(BLAST_FURNACE, CAMPFIRE))),
                config.rules());
    }
}
