// Stand-in for the game's class of the same name (the game is not served): only what the mod calls.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** The id of an entry of the registry named by {@code registry}. */
public record ResourceKey<T>(Identifier registry, Identifier identifier) {

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier identifier) {
        return new ResourceKey<>(registry.identifier(), identifier);
    }
}
