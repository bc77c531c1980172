/*
 * Rebuilds a recipe map so that it holds cooking recipes generated from the configured curing
 * rules. inject first drops every entry whose namespace equals CarneACuero.MOD_ID and records the
 * ids it keeps. If curing is enabled, it then appends the output of build and skips any id that is
 * already taken. build checks each enabled rule, resolves its items in the item registry, and
 * calls create once for each listed device. describe formats the per-device settings for the log.
 * All working state is local to a single call, so repeated calls do not affect each other.
 */
package cuero.mod.curing;

import cuero.mod.CarneACuero;
import cuero.mod.config.CarneACueroConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.SmokingRecipe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds curing recipes from the loaded configuration and merges them into the
 * recipe map.
 */
public final class CuringRecipes {

    private static final Logger LOGGER = LoggerFactory.getLogger("carne-a-cuero/recipes");

    private CuringRecipes() {
    }

    /**
     * Merges the configured recipes into {@code original} and returns the
     * result.
     *
     * <p>Recipes already in our namespace are dropped first and rebuilt. A
     * generated recipe whose id is already defined by another source is not
     * added; the existing one is kept.</p>
     *
     * <p>When curing is disabled we only strip out our own recipes, and when
     * nothing of ours was present to strip we return the map unchanged.</p>
     */
    public static RecipeMap inject(RecipeMap original, CarneACueroConfig config) {
        // merged keeps the map's order: the surviving foreign recipes come first and the generated
        // ones follow.
        List<RecipeHolder<?>> merged = new ArrayList<>();
        // knownIds starts with the ids of the surviving foreign recipes and also gains each
        // generated id as it is accepted, so a foreign recipe wins any id collision.
        Set<ResourceKey<Recipe<?>>> knownIds = new HashSet<>();
        boolean removedStale = false;

        // Recipes from an earlier injection are discarded so they are rebuilt from the current
        // configuration instead of lingering; removedStale records whether any were found.
        for (RecipeHolder<?> holder : original.values()) {
            if (isOwnRecipe(holder.id())) {
                removedStale = true;
                continue;
            }
            knownIds.add(holder.id());
            merged.add(holder);
        }

        // With curing off, a new map is built only when something was stripped; otherwise merged
        // would hold exactly the original entries, so the original object is returned.
        if (!config.enabled()) {
            if (removedStale) {
                LOGGER.debug("Curing is disabled in the configuration; contributed no recipes.");
                return RecipeMap.create(merged);
            }
            LOGGER.debug("Curing is disabled in the configuration; recipes left untouched.");
            return original;
        }

        // before counts the kept foreign recipes. For example, with 10 kept recipes and 4 built,
        // one of which collides, contributed is 13 - 10 = 3.
        int before = merged.size();
        for (RecipeHolder<?> holder : build(config)) {
            if (knownIds.add(holder.id())) {
                merged.add(holder);
            } else {
                LOGGER.debug("Not contributing {} because another source already defines it.",
                        holder.id().identifier());
            }
        }

        int contributed = merged.size() - before;
        // This counts enabled rules whether or not they are valid, so the figure can exceed the
        // number of rules that produced recipes.
        long enabledRules = config.rules().stream().filter(CuringRule::enabled).count();

        if (contributed > 0) {
            LOGGER.info("Contributed {} curing recipe(s) from {} enabled rule(s).", contributed, enabledRules);
            for (CuringRule rule : config.rules()) {
                // isUsable repeats the validation that build applies first, so rules skipped for
                // problems are left out of this listing.
                if (rule.enabled() && rule.isUsable()) {
                    LOGGER.info("  {} -> {}", rule.id(), describe(rule));
                }
            }
        } else if (enabledRules > 0) {
            // Reached when enabled rules exist but every one was rejected, had no resolvable
            // ingredient, or lost all of its ids to collisions.
            LOGGER.warn("{} rule(s) are enabled but no recipe could be built; see the warnings above.", enabledRules);
        } else {
            LOGGER.debug("No rule is enabled; contributed nothing.");
        }
        return RecipeMap.create(merged);
    }

    /**
     * Returns holders in rule order, then in CuringDevice declaration order within each rule;
     * collisions with the existing map are handled by inject, not here.
     */
    private static List<RecipeHolder<?>> build(CarneACueroConfig config) {
        List<RecipeHolder<?>> holders = new ArrayList<>();
        // seenIds holds namespace-less paths across all rules, so when two rules produce the same
        // id plus "_from_" plus device name, the later one is skipped.
        Set<String> seenIds = new HashSet<>();

        for (CuringRule rule : config.rules()) {
            if (!rule.enabled()) {
                continue;
            }
            // Validation runs before any registry lookup; a rule with any problem contributes
            // nothing for any device.
            List<String> problems = rule.problems();
            if (!problems.isEmpty()) {
                LOGGER.warn("Skipping rule '{}': {}", rule.id(), String.join("; ", problems));
                continue;
            }
            Optional<Item> result = BuiltInRegistries.ITEM.getOptional(rule.result());
            if (result.isEmpty()) {
                LOGGER.warn("Skipping rule '{}': unknown result item '{}'.", rule.id(), rule.result());
                continue;
            }
            // Unknown ingredients are dropped one at a time; the rule still builds if at least one
            // of them resolves.
            List<Item> ingredients = new ArrayList<>();
            for (Identifier ingredient : rule.ingredients()) {
                Optional<Item> item = BuiltInRegistries.ITEM.getOptional(ingredient);
                if (item.isPresent()) {
                    ingredients.add(item.get());
                } else {
                    LOGGER.warn("Rule '{}' references unknown item '{}'; it will be ignored.", rule.id(), ingredient);
                }
            }
            if (ingredients.isEmpty()) {
                LOGGER.warn("Skipping rule '{}': none of its ingredients exist in this game.", rule.id());
                continue;
            }
            // Walking the enum instead of rule.devices() gives a fixed order, because devices is a
            // Set.copyOf whose iteration order is unspecified.
            for (CuringDevice device : CuringDevice.values()) {
                if (!rule.devices().contains(device)) {
                    continue;
                }
                String recipePath = rule.recipeId(device);
                if (!seenIds.add(recipePath)) {
                    LOGGER.warn("Rule id '{}' is used more than once; ignoring the duplicate '{}'.",
                            rule.id(), recipePath);
                    continue;
                }
                // Falls back to the rule's base cookingTime and experience when no override exists
                // for this device.
                DeviceSettings settings = rule.settingsFor(device);
                if (config.debug()) {
                    LOGGER.info("  -> {} ({} -> {}, {}t, {} xp)", recipePath,
                            String.join("+", rule.ingredients().stream().map(Identifier::toString).toList()),
                            rule.result(), settings.cookingTime(), settings.experience());
                }
                holders.add(create(rule, device, settings,
                        Ingredient.of(ingredients.toArray(Item[]::new)),
                        new ItemStackTemplate(result.get(), rule.resultCount())));
            }
            if (config.debug()) {
                LOGGER.info("Rule '{}' effective settings: {}", rule.id(), describe(rule));
            }
        }
        return holders;
    }

    /**
     * Produces one "name=Tt/Xxp" entry per listed device in enum order; for example, cookingTime
     * 200 and experience 0.35 give name=200t/0.35xp.
     */
    private static String describe(CuringRule rule) {
        StringBuilder builder = new StringBuilder();
        for (CuringDevice device : CuringDevice.values()) {
            if (!rule.devices().contains(device)) {
                continue;
            }
            DeviceSettings settings = rule.settingsFor(device);
            // The separator is added only before the second and later entries, so there is no
            // leading comma; a rule with no devices yields an empty string.
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(device.serializedName()).append('=')
                    .append(settings.cookingTime()).append("t/")
                    .append(settings.experience()).append("xp");
        }
        return builder.toString();
    }

    /**
     * Every branch builds its key the same way, namespacing recipeId(device) through
     * CarneACuero.id, and passes experience before cookingTime.
     */
    private static RecipeHolder<AbstractCookingRecipe> create(CuringRule rule, CuringDevice device,
            DeviceSettings settings, Ingredient ingredient, ItemStackTemplate result) {
        Recipe.CommonInfo common = new Recipe.CommonInfo(false);
        AbstractCookingRecipe.CookingBookInfo book =
                new AbstractCookingRecipe.CookingBookInfo(CookingBookCategory.MISC, rule.id());

        // This switch expression has no default branch, so adding a CuringDevice constant will not
        // compile until a matching case is written here.
        return switch (device) {
            case FURNACE -> new RecipeHolder<>(
                    ResourceKey.create(Registries.RECIPE, CarneACuero.id(rule.recipeId(device))),
                    new SmeltingRecipe(common, book, ingredient, result,
                            settings.experience(), settings.cookingTime()));
            case BLAST_FURNACE -> new RecipeHolder<>(
                    ResourceKey.create(Registries.RECIPE, CarneACuero.id(rule.recipeId(device))),
                    new BlastingRecipe(common, book, ingredient, result,
                            settings.experience(), settings.cookingTime()));
            case SMOKER -> new RecipeHolder<>(
                    ResourceKey.create(Registries.RECIPE, CarneACuero.id(rule.recipeId(device))),
                    new SmokingRecipe(common, book, ingredient, result,
                            settings.experience(), settings.cookingTime()));
            case CAMPFIRE -> new RecipeHolder<>(
                    ResourceKey.create(Registries.RECIPE, CarneACuero.id(rule.recipeId(device))),
                    new CampfireCookingRecipe(common, book, ingredient, result,
                            settings.experience(), settings.cookingTime()));
        };
    }

    /** True for a recipe in the namespace CarneACuero.id puts on generated recipes. */
    private static boolean isOwnRecipe(ResourceKey<Recipe<?>> key) {
        // Only the namespace is compared, so any recipe in this namespace, from whatever source,
        // is treated as generated and stripped by inject.
        return CarneACuero.MOD_ID.equals(key.identifier().getNamespace());
    }
}
