/*
 * Tests CuringRule validation and CuringRecipes.inject without going through the mixin. Rule
 * problems come back as readable messages, and a disabled config strips only recipes in the
 * carne-a-cuero namespace. Rules that cannot be built are skipped with a warning while the rest
 * still produce recipes. Maps are compared as Fixtures.describe lines.
 */
package cuero.mod.curing;

import static cuero.mod.Fixtures.describe;
import static cuero.mod.Fixtures.smelting;
import static cuero.mod.curing.CuringDevice.FURNACE;
import static cuero.mod.curing.CuringDevice.SMOKER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cuero.mod.Fixtures;
import cuero.mod.config.CarneACueroConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.RecipeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CuringRecipesTest {
    /**
     * The describe line for the beef recipe that Fixtures.smelting builds with 200 ticks and 0.1
     * xp; it must survive every injection.
     */
    private static final String OTHER =
            "minecraft:cooked_beef SmeltingRecipe [minecraft:beef] -> minecraft:cooked_beef x1 200t 0.1xp";

    @TempDir
    Path dir;

    /**
     * Files.writeString returns the path it wrote, so load reads exactly the file just written.
     */
    private CarneACueroConfig config(String json) throws IOException {
        return CarneACueroConfig.load(Files.writeString(dir.resolve(CarneACueroConfig.FILE_NAME), json));
    }

    /**
     * Only the id, the result count and the overrides vary. The devices set holds only FURNACE, so
     * an override for any other device counts as a problem.
     */
    private static CuringRule rule(String id, int resultCount, Map<CuringDevice, DeviceSettings> overrides) {
        return new CuringRule(id, true, List.of(Identifier.withDefaultNamespace("beef")),
                Identifier.withDefaultNamespace("leather"), resultCount, 0f, 1, Set.of(FURNACE), overrides);
    }

    @Test
    void problemsCatchBadIdsCountsAndOverridesOfUnlistedDevices() {
        // Together with the next three lines, this shows resultCount is accepted from 1 to 64
        // inclusive, so 0 and 65 each yield exactly one message that quotes the bad value.
        assertTrue(rule("jerky", 1, Map.of()).isUsable());
        assertTrue(rule("jerky", 64, Map.of(FURNACE, new DeviceSettings(5, 1f))).isUsable());
        assertEquals(List.of("'resultCount' must be between 1 and 64 (was 0)"), rule("jerky", 0, Map.of()).problems());
        assertEquals(List.of("'resultCount' must be between 1 and 64 (was 65)"), rule("jerky", 65, Map.of()).problems());
        // An id with a capital letter and a space fails the [a-z0-9_]+ check.
        assertEquals(List.of("'id' must be non-empty and match [a-z0-9_]+ (was 'Beef Jerky')"),
                rule("Beef Jerky", 1, Map.of()).problems());
        // The override is for SMOKER while only FURNACE is listed, so it is reported as having no
        // effect.
        assertEquals(List.of("'deviceSettings.smoker' has no effect because that device is not listed in 'devices'"),
                rule("jerky", 1, Map.of(SMOKER, new DeviceSettings(5, 1f))).problems());
    }

    @Test
    void disabledStripsOnlyOurRecipesAndLeavesAnUntouchedMapAsItIs() throws IOException {
        CarneACueroConfig disabled = config("{\"enabled\": false}");
        // The second recipe is in the mod's namespace, as if left over from an earlier load.
        RecipeMap withStale = RecipeMap.create(List.of(smelting("minecraft:cooked_beef", "beef", "cooked_beef"),
                smelting("carne-a-cuero:rotten_flesh_from_furnace", "rotten_flesh", "leather")));
        RecipeMap withoutStale = RecipeMap.create(List.of(smelting("minecraft:cooked_beef", "beef", "cooked_beef")));

        assertEquals(List.of(OTHER), describe(CuringRecipes.inject(withStale, disabled)));
        // When there is nothing to strip, inject returns the same map instance rather than a copy.
        assertSame(withoutStale, CuringRecipes.inject(withoutStale, disabled));
    }

    @Test
    void skipsWhatCannotBeBuiltAndKeepsTheRest() throws IOException {
        RecipeMap original = RecipeMap.create(List.of(smelting("minecraft:cooked_beef", "beef", "cooked_beef")));
        // ghost has an unknown result, big has a count over 64, and the first jerky names one
        // unknown ingredient. The second jerky reuses that id.
        CarneACueroConfig config = config("""
                {"rules": [
                  {"id": "ghost", "ingredients": ["beef"], "result": "unobtainium", "devices": ["furnace"]},
                  {"id": "big", "ingredients": ["beef"], "result": "leather", "resultCount": 65, "devices": ["furnace"]},
                  {"id": "jerky", "ingredients": ["beef", "mystery_meat"], "result": "leather", "devices": ["furnace"]},
                  {"id": "jerky", "ingredients": ["porkchop"], "result": "leather", "devices": ["furnace", "smoker"]}]}""");

        // Ids take the form rule id, then "_from_", then the device name, in the carne-a-cuero
        // namespace. The duplicate check works per recipe id: the first jerky keeps furnace with
        // beef only, while the second jerky still adds its smoker recipe with porkchop. Unset
        // values default to 200 ticks and 0.35 xp.
        String log = Fixtures.log(() -> assertEquals(List.of(OTHER,
                "carne-a-cuero:jerky_from_furnace SmeltingRecipe [minecraft:beef] -> minecraft:leather x1 200t 0.35xp",
                "carne-a-cuero:jerky_from_smoker SmokingRecipe [minecraft:porkchop] -> minecraft:leather x1 200t 0.35xp"),
                describe(CuringRecipes.inject(original, config))));

        assertTrue(log.contains("Skipping rule 'ghost': unknown result item 'minecraft:unobtainium'."), log);
        assertTrue(log.contains("Skipping rule 'big': 'resultCount' must be between 1 and 64 (was 65)"), log);
        assertTrue(log.contains("Rule 'jerky' references unknown item 'minecraft:mystery_meat'; it will be ignored."), log);
        assertTrue(log.contains("Rule id 'jerky' is used more than once; ignoring the duplicate 'jerky_from_furnace'."), log);

        // A rule whose only ingredient is unknown builds nothing. Since it is the sole enabled
        // rule, the summary warning follows and only OTHER remains.
        CarneACueroConfig nothingBuilt = config("""
                {"rules": [{"id": "ghost", "ingredients": ["unobtainium"], "result": "leather", "devices": ["furnace"]}]}""");
        log = Fixtures.log(() -> assertEquals(List.of(OTHER), describe(CuringRecipes.inject(original, nothingBuilt))));
        assertTrue(log.contains("Skipping rule 'ghost': none of its ingredients exist in this game."), log);
        assertTrue(log.contains("1 rule(s) are enabled but no recipe could be built"), log);
    }
}
