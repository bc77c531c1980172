// Stand-in for the game's class of the same name (the game is not served): only what the mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStackTemplate;

/** A recipe cooked in a blast furnace. */
public class BlastingRecipe extends AbstractCookingRecipe {
    public BlastingRecipe(CommonInfo common, CookingBookInfo book, Ingredient ingredient,
            ItemStackTemplate result, float experience, int cookingTime) {
        super(common, book, ingredient, result, experience, cookingTime);
    }
}
