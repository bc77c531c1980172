// Stand-in for the game's class of the same name (the game is not served): only what the mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;

/** Keys of the registries. */
public final class Registries {
    public static final ResourceKey<Registry<Recipe<?>>> RECIPE =
            new ResourceKey<>(Identifier.withDefaultNamespace("root"), Identifier.withDefaultNamespace("recipe"));

    private Registries() {
    }
}
