// Stand-in for the game's class of the same name (the game is not served): only what the mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStackTemplate;

/** A recipe that cooks one ingredient into a result over {@code cookingTime} ticks, giving {@code experience}. */
public abstract class AbstractCookingRecipe implements Recipe<Object> {
    private final Ingredient ingredient;
    private final ItemStackTemplate result;
    private final float experience;
    private final int cookingTime;

    protected AbstractCookingRecipe(CommonInfo common, CookingBookInfo book, Ingredient ingredient,
                                    ItemStackTemplate result, float experience, int cookingTime) {
        this.ingredient = ingredient;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public Ingredient ingredient() {
        return ingredient;
    }

    public ItemStackTemplate result() {
        return result;
    }

    public float experience() {
        return experience;
    }

    public int cookingTime() {
        return cookingTime;
    }

    /** Where the recipe book shows the recipe, and the group it is listed with. */
    public record CookingBookInfo(CookingBookCategory category, String group) {
    }
}
