/*
 * Drives RecipeManagerMixin as a data pack load would, finding it through the mixin config
 * resource and using the real config file under the working directory's config folder. Each call
 * re-reads that file, so writing it between calls changes the next result, and deleting it brings
 * back the default rule. The prepared map holds one foreign recipe and one stale carne-a-cuero
 * recipe, which every load must drop.
 */
package cuero.mod.mixin;

import static cuero.mod.Fixtures.describe;
import static cuero.mod.Fixtures.smelting;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import cuero.mod.CarneACuero;
import cuero.mod.Fixtures;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.world.item.crafting.RecipeMap;

import org.junit.jupiter.api.Test;

/** Data pack loads, each handing the prepared map to the mixin that carne-a-cuero.mixins.json names. */
class RecipeManagerMixinTest {
    private static final String OTHER =
            "minecraft:cooked_beef SmeltingRecipe [minecraft:beef] -> minecraft:cooked_beef x1 200t 0.1xp";

    /**
     * The stale id is one that no config here produces, so its absence from every result shows
     * that old mod recipes are removed.
     */
    private final RecipeMap prepared = RecipeMap.create(List.of(
            smelting("minecraft:cooked_beef", "beef", "cooked_beef"),
            smelting("carne-a-cuero:stale_from_furnace", "beef", "leather")));

    @Test
    void contributesOneRecipePerDeviceWithItsSettingsAndDropsStaleOnes() throws Exception {
        // With no file, the default rule applies: rotten flesh becomes leather by furnace at 200
        // ticks, smoker at 120 and campfire at 400.
        Files.deleteIfExists(CarneACuero.configFile());

        assertEquals(List.of(OTHER,
                "carne-a-cuero:rotten_flesh_from_furnace SmeltingRecipe [minecraft:rotten_flesh] -> minecraft:leather x1 200t 0.35xp",
                "carne-a-cuero:rotten_flesh_from_smoker SmokingRecipe [minecraft:rotten_flesh] -> minecraft:leather x1 120t 0.35xp",
                "carne-a-cuero:rotten_flesh_from_campfire CampfireCookingRecipe [minecraft:rotten_flesh] -> minecraft:leather x1 400t 0.35xp"),
                describe(dataPackLoad(prepared)));
    }

    @Test
    void eachLoadFollowsTheEditedFile() throws Exception {
        // A rule-level cookingTime of 100 replaces the 200-tick default for the furnace.
        writeConfig("""
                {"rules": [{"id": "jerky", "ingredients": ["beef"], "result": "leather", "cookingTime": 100, "devices": ["furnace"]}]}""");
        assertEquals(List.of(OTHER,
                "carne-a-cuero:jerky_from_furnace SmeltingRecipe [minecraft:beef] -> minecraft:leather x1 100t 0.35xp"),
                describe(dataPackLoad(prepared)));

        // resultCount 2 applies to every device of the rule. The blast furnace override sets 50
        // ticks, while the furnace keeps 200.
        writeConfig("""
                {"rules": [{"id": "jerky", "ingredients": ["beef"], "result": "leather", "resultCount": 2,
                  "devices": ["furnace", "blast_furnace"], "deviceSettings": {"blast_furnace": {"cookingTime": 50}}},
                  {"id": "kelp", "ingredients": ["kelp"], "result": "dried_kelp", "devices": ["smoker"]}]}""");
        assertEquals(List.of(OTHER,
                "carne-a-cuero:jerky_from_furnace SmeltingRecipe [minecraft:beef] -> minecraft:leather x2 200t 0.35xp",
                "carne-a-cuero:jerky_from_blast_furnace BlastingRecipe [minecraft:beef] -> minecraft:leather x2 50t 0.35xp",
                "carne-a-cuero:kelp_from_smoker SmokingRecipe [minecraft:kelp] -> minecraft:dried_kelp x1 200t 0.35xp"),
                describe(dataPackLoad(prepared)));

        // Disabling leaves only the foreign recipe; the stale one is still removed.
        writeConfig("{\"enabled\": false}");
        assertEquals(List.of(OTHER), describe(dataPackLoad(prepared)));
    }

    @Test
    void debugEchoesEachRecipeAndTheRuleSettings() throws Exception {
        // Only debug is set, so the rules come from the defaults, which the log lines below echo.
        writeConfig("{\"debug\": true}");

        String log = Fixtures.log(() -> dataPackLoad(prepared));

        assertTrue(log.contains("  -> rotten_flesh_from_furnace (minecraft:rotten_flesh -> minecraft:leather, 200t, 0.35 xp)"), log);
        assertTrue(log.contains("  -> rotten_flesh_from_smoker (minecraft:rotten_flesh -> minecraft:leather, 120t, 0.35 xp)"), log);
        assertTrue(log.contains("  -> rotten_flesh_from_campfire (minecraft:rotten_flesh -> minecraft:leather, 400t, 0.35 xp)"), log);
        // The summary lists each device of the rule as ticks/xp.
        assertTrue(log.contains("Rule 'rotten_flesh' effective settings: furnace=200t/0.35xp, smoker=120t/0.35xp, campfire=400t/0.35xp"), log);
    }

    /** What the woven RecipeManager.apply does at its head, with the mixin the config names. */
    private static RecipeMap dataPackLoad(RecipeMap recipes) {
        // Takes the first entry of the config's mixins list. The cast then fails unless that entry
        // names RecipeManagerMixin.
        JsonObject mixins = Fixtures.resource("carne-a-cuero.mixins.json");
        String name = mixins.get("package").getAsString() + "." + mixins.getAsJsonArray("mixins").get(0).getAsString();
        try {
            return ((RecipeManagerMixin) Class.forName(name).getDeclaredConstructor().newInstance()).injectCuringRecipes(recipes);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, so the helper needs no checked
            // exception and can run inside Fixtures.log.
            throw new AssertionError(e);
        }
    }

    private static void writeConfig(String json) throws IOException {
        // The config directory may not exist yet when this test runs first.
        Files.createDirectories(CarneACuero.configFile().getParent());
        Files.writeString(CarneACuero.configFile(), json);
    }
}
