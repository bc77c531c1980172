package cuero.mod;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.SmeltingRecipe;

/**
 * What the tests share: recipes of other sources, a readable form of a recipe map, the mod's JSON
 * resources and the log.
 */
public final class Fixtures {

    private Fixtures() {
    }

    /** A furnace recipe with the given full id, as another data pack would define it. */
    public static RecipeHolder<?> smelting(String id, String input, String output) {
        return new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, Identifier.tryParse(id)),
                new SmeltingRecipe(new Recipe.CommonInfo(true),
                        new AbstractCookingRecipe.CookingBookInfo(CookingBookCategory.MISC, ""),
                        Ingredient.of(BuiltInRegistries.ITEM.getOptional(Identifier.tryParse(input)).orElseThrow()),
                        new ItemStackTemplate(BuiltInRegistries.ITEM.getOptional(Identifier.tryParse(output)).orElseThrow(), 1),
                        0.1f, 200));
    }

    /** One line a recipe: id, kind, ingredients -> result and count, ticks, xp. */
    public static List<String> describe(RecipeMap recipes) {
        return recipes.values().stream().map(holder -> {
            AbstractCookingRecipe recipe = (AbstractCookingRecipe) holder.value();
            return holder.id().identifier() + " " + recipe.getClass().getSimpleName() + " "
                    + recipe.ingredient().items() + " -> " + recipe.result().item() + " x" + recipe.result().count()
                    + " " + recipe.cookingTime() + "t " + recipe.experience() + "xp";
        }).toList();
    }

    /** A JSON resource of the mod, as the loader reads it. */
    public static JsonObject resource(String name) {
        try (Reader reader = new InputStreamReader(
                Fixtures.class.getClassLoader().getResourceAsStream(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What slf4j-simple writes to System.err while {@code action} runs. */
    public static String log(Runnable action) {
        PrintStream original = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setErr(original);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }
}
