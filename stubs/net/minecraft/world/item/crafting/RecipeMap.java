// Stand-in for the game's class of the same name (the game is not served): only what the mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The recipes a data pack load has prepared. */
public record RecipeMap(Collection<RecipeHolder<?>> values) {
    public static RecipeMap create(Iterable<RecipeHolder<?>> recipes) {
        List<RecipeHolder<?>> values = new ArrayList<>();
        recipes.forEach(values::add);
        return new RecipeMap(List.copyOf(values));
    }
}
