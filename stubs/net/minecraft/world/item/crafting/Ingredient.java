// Stand-in for the game's class of the same name (the game is not served): only what the mod calls.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.Item;

/** What a recipe accepts: any one of {@code items}. */
public record Ingredient(List<Item> items) {
    public static Ingredient of(Item... items) {
        return new Ingredient(List.of(items));
    }
}
