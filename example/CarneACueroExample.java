/*
 * Reads fabric.mod.json from the class path, creates each class named under entrypoints.main and
 * calls its onInitialize, then builds a two-recipe RecipeMap. That map is passed through every
 * @ModifyVariable method of every mixin class named in each mixin config the mod file lists. Each
 * handler's returned map replaces the one it was given, so any later handler sees the earlier
 * one's output. Last, one aligned line is printed per recipe in the final map.
 */
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.fabricmc.api.ModInitializer;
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
import net.minecraft.world.item.crafting.SmokingRecipe;

import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Does the host's part, and no more: starts the mod as Fabric Loader would, then runs one data
 * pack load through the mod's mixin and prints every recipe that comes back. The config file is
 * config/carne-a-cuero.json under the working directory; edit it and run again.
 */
public final class CarneACueroExample {

    public static void main(String[] args) throws Exception {
        JsonObject mod = resource("fabric.mod.json");
        // Each entry must name a class that has a no-argument constructor and implements
        // ModInitializer. The initializers all run before any handler is called.
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        }

        // What the game's own data packs prepared before the mod's turn.
        RecipeMap recipes = RecipeMap.create(List.of(
                vanilla("cooked_beef", new SmeltingRecipe(new Recipe.CommonInfo(true),
                        new AbstractCookingRecipe.CookingBookInfo(CookingBookCategory.MISC, ""),
                        Ingredient.of(item("beef")), new ItemStackTemplate(item("cooked_beef"), 1), 0.35f, 200)),
                vanilla("dried_kelp_from_smoking", new SmokingRecipe(new Recipe.CommonInfo(true),
                        new AbstractCookingRecipe.CookingBookInfo(CookingBookCategory.MISC, ""),
                        Ingredient.of(item("kelp")), new ItemStackTemplate(item("dried_kelp"), 1), 0.1f, 100))));

        // Mixin does not weave here, so each handler of each listed mixin is called as the woven
        // RecipeManager.apply would call it.
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            // Each string under the mod file's mixins array is itself a class-path resource name,
            // read the same way as fabric.mod.json.
            JsonObject mixins = resource(config.getAsString());
            for (JsonElement name : mixins.getAsJsonArray("mixins")) {
                // The class name joins the config's package and the list entry. For example,
                // cuero.mod.mixin plus RecipeManagerMixin gives
                // cuero.mod.mixin.RecipeManagerMixin.
                Class<?> mixin = Class.forName(mixins.get("package").getAsString() + "." + name.getAsString());
                for (Method handler : mixin.getDeclaredMethods()) {
                    // Only annotated methods are called. Each one is expected to take one
                    // RecipeMap and return a RecipeMap; otherwise invoke or the cast fails.
                    if (handler.isAnnotationPresent(ModifyVariable.class)) {
                        // Needed because a handler such as injectCuringRecipes has no access
                        // modifier and sits in another package.
                        handler.setAccessible(true);
                        // A new mixin instance is made for every handler call, and the result
                        // becomes the map that the next handler and the printing loop use.
                        recipes = (RecipeMap) handler.invoke(mixin.getDeclaredConstructor().newInstance(), recipes);
                    }
                }
            }
        }

        for (RecipeHolder<?> holder : recipes.values()) {
            // The cast throws ClassCastException if the map holds any recipe that is not a cooking
            // recipe.
            AbstractCookingRecipe recipe = (AbstractCookingRecipe) holder.value();
            // The id is padded to 45 columns and the class name to 22. For the seeded beef recipe
            // the line ends "-> minecraft:cooked_beef x1, 0.35 xp, 200 ticks".
            System.out.printf("%-45s %-22s %s -> %s x%d, %s xp, %d ticks%n", holder.id().identifier(),
                    recipe.getClass().getSimpleName(), recipe.ingredient().items(), recipe.result().item(),
                    recipe.result().count(), recipe.experience(), recipe.cookingTime());
        }
    }

    /**
     * The named resource must be on the class path; otherwise getResourceAsStream gives null and
     * the reader cannot be built.
     */
    private static JsonObject resource(String name) throws Exception {
        try (Reader reader = new InputStreamReader(
                CarneACueroExample.class.getClassLoader().getResourceAsStream(name), StandardCharsets.UTF_8)) {
            // Throws IllegalStateException when the top-level JSON value is not an object.
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * Puts the path in the minecraft namespace under the recipe registry key, so "cooked_beef"
     * becomes minecraft:cooked_beef.
     */
    private static RecipeHolder<?> vanilla(String path, AbstractCookingRecipe recipe) {
        return new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, Identifier.withDefaultNamespace(path)), recipe);
    }

    /**
     * orElseThrow raises NoSuchElementException for any path that the item registry does not hold.
     */
    private static net.minecraft.world.item.Item item(String path) {
        return BuiltInRegistries.ITEM.getOptional(Identifier.withDefaultNamespace(path)).orElseThrow();
    }
}
